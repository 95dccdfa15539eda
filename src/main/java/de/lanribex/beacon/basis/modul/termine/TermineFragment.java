/*
 * Lists appointments. onCreate starts either the local or the HTTP feed task depending on
 * connectivity, and both report back through onTaskCompleted. The first appointment becomes a
 * parallax header and the rest go into TermineBaseAdapter. Cached images that are no longer in the
 * feed are then pruned, and images load one at a time: each Termin.loadImage calls
 * imageLoadingDone, which starts the next one. Tapping a row opens TermineDetailActivity with the
 * chosen Termin.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

public class TermineFragment extends Fragment implements OnTaskCompletedListener, Termin.LoadImageCallback {
    /**
     * getInstance hands out this single shared fragment, creating it on the first call.
     */
    private static TermineFragment instance;
    TerminHttpFeedAsync asyncDates;
    TerminLocalFeedAsync asyncLocalDates;
    TermineBaseAdapter adapter;
    List<Termin> tList = new Vector<Termin>();
    ParallaxListView lvTermine;
    Helper helper;
    private SoftReference<ImageView> softRef;
    Menu menu;
    /**
     * Index into tList of the image that is loading now; loadImages sets it to -1, so the first
     * increment points at 0.
     */
    private int loadIndex;

    public static TermineFragment getInstance() {
        if (instance == null) {
            instance = new TermineFragment();
        }
        return instance;
    }

    @Override
    public void imageLoadingDone(boolean b) {
        // Each call moves to the next item, and the chain ends once loadIndex reaches
        // tList.size(). Index 0 (the header item) gets the header's image reference and true;
        // every later item gets null and false.
        loadIndex = loadIndex + 1;
        if (tList != null && loadIndex < tList.size()) {
            Log.i(TermineFragment.class.getSimpleName(), "Load image: " + loadIndex + " of " + tList.size());
            if (loadIndex == 0) {
                tList.get(loadIndex).loadImage(adapter, softRef, helper, true, this);

            } else
                tList.get(loadIndex).loadImage(adapter, null, helper, false, this);
        }
    }

    private void loadImages(SoftReference<ImageView> softRef) {
        loadIndex = -1;
        this.softRef = softRef;
        imageLoadingDone(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        helper = Helper.getInstance(getActivity());
        // Offline, the feed comes from local storage; online, it comes from the URL in the
        // nf_default_url string resource.
        if (!helper.hasInternetAccess()) {
            asyncLocalDates = new TerminLocalFeedAsync(this, getActivity());
            asyncLocalDates.execute();
        } else {
            asyncDates = new TerminHttpFeedAsync(this, getActivity());
            asyncDates.execute(getResources().getString(R.string.nf_default_url));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_multiple_parallax, container, false);
        lvTermine = (ParallaxListView) v.findViewById(R.id.list_view);
        lvTermine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent(getActivity(), TermineDetailActivity.class);
                try {
                    // The parallax header takes list position 0 and the adapter holds tList from
                    // index 1, so a list position is also the matching tList index. Before data
                    // arrives, get throws and the catch swallows it.
                    i.putExtra("termin", tList.get(position));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

    @Override
    public void onTaskCompleted(List<Termin> tList, List<String> filePathList, boolean cancelled) {
        Log.i("Config geladen", "Config geladen");
        // Once the user has left the screen the fragment is detached, and there is nothing to show
        // the result in or to switch from.
        if (getActivity() == null) {
            return;
        }
        // The cancelled flag switches the activity to the start page module instead of showing a
        // list.
        if (cancelled) {
            ((AbstractBeaconActivity) getActivity()).changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
            return;
        }
        // An empty or null list leaves the screen without header or rows.
        if (tList != null && !tList.isEmpty()) {
            // The full list is kept because click positions and the image chain both index into
            // it, header item included.
            this.tList = tList;
            Termin first = tList.get(0);
            // For five appointments this gives the header plus four rows; subList is a view backed
            // by tList.
            List<Termin> toDisplay = tList.subList(1, tList.size());
            adapter = new TermineBaseAdapter(getActivity().getApplicationContext(), toDisplay);
            View v = View.inflate(getActivity(), R.layout.fragment_termin_overview_row_new_big, null);
            TextView headerText = (TextView) v.findViewById(R.id.tv_termin_row_title);
            TextView headerTextDesc = (TextView) v.findViewById(R.id.tv_termin_row_desc);
            TextView headerDate = (TextView) v.findViewById(R.id.tv_termin_row_date);
            ImageView headerImage = (ImageView) v.findViewById(R.id.iv_termin_row_thumb);
            headerText.setText(first.getTitle());
            headerTextDesc.setText(first.getTeaser());
            headerDate.setText(Helper.getInstance().createDateFromString(first.getDate()));
            SoftReference<ImageView> refTemp;
            refTemp = new SoftReference<ImageView>(headerImage);
            lvTermine.addParallaxedHeaderView(v);
            lvTermine.setAdapter(adapter);
            // Deletes cached images that are not in the new feed's file list, in parallel with the
            // image loading below.
            new TermineImageSyncAsync(getActivity(), filePathList).execute();
            // The header's image view is held through a SoftReference and passed on only to the
            // first loadImage call.
            loadImages(refTemp);
        }
    }

}
