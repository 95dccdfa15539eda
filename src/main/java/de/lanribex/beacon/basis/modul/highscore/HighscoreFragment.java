package de.lanribex.beacon.basis.modul.highscore;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

import java.util.List;

/**
 * Shows the ranked highscore list loaded from the highscore server. Rows come from
 * HighscoreBaseAdapter; user photos are downloaded afterwards, row by row.
 */
public class HighscoreFragment extends Fragment implements OnHsAsyncCompletedListener, OnUserImageDownloadCompleted {

    private ListView lvHighscore;
    private ProgressBar pbLoading;

    public HighscoreFragment() {
    }

    /**
     * Load URL of the app's list. The uploads name their list with the form field id =
     * highscore_entity_id_part (HighscorePostAsync); the load request only sends the user, so the
     * list id goes into the query, e.g. "http://localhost:8099/highscore/?id=museum".
     */
    static String getHighscoreUrl(Context context) {
        return context.getString(R.string.url_highscore) + "?id="
                + context.getString(R.string.highscore_entity_id_part);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_highscore_list, container, false);
        lvHighscore = (ListView) v.findViewById(R.id.lv_highscore_list);
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_highscore_list);
        new HighscoreLoadAsync(getActivity().getApplicationContext(), this).execute(getHighscoreUrl(getActivity()));
        return v;
    }

    /**
     * Gets the sorted list (empty on any error). A result arriving after the view is gone is
     * dropped.
     */
    @Override
    public void onHsAsyncCompleted(List<Highscore> data) {
        View v = getView();
        if (!isAdded() || v == null) {
            return;
        }
        pbLoading.setVisibility(View.GONE);
        // Erst nach dem Laden gesetzt, damit "keine Einträge" nicht während des Ladens erscheint.
        lvHighscore.setEmptyView(v.findViewById(R.id.tv_highscore_list_empty));
        HighscoreBaseAdapter adapter = new HighscoreBaseAdapter(getActivity(), data);
        lvHighscore.setAdapter(adapter);
        for (Highscore h : data) {
            h.loadImage(adapter, this);
        }
    }

    /**
     * The adapter is already refreshed by the image task; nothing else to do.
     */
    @Override
    public void userImageDonwloadComplteted() {
    }
}
