package de.lanribex.beacon.basis.modul.multichallenge;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.IBackPressedListener;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroup;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengePlayDialogViewModel;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.multichallenge.util.ChallengeGridViewAdapter;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.List;

/**
 * Lists the challenge groups of MultiChallenge. Picking a group shows its items as a grid, and a
 * grid cell opens the ChallengePlayDialogFragment for that item. Back returns from the grid to the
 * group list. MultiChallenge.isPlayMode() is true while the grid is shown.
 */
public class MultichallengeFragment extends Fragment implements IBackPressedListener, DialogInterface.OnDismissListener {

    public static final String TAG = MultichallengeFragment.class.getSimpleName();
    private MultiChallenge multiChallenge;
    private ListView lvGroups;
    private View gridContainer;
    private TextView tvGroupTitle;
    private TextView tvGroupProgress;
    private GridView gvItems;
    private MultichallengeListViewAdapter listAdapter;
    private ChallengeGridViewAdapter gridAdapter;

    public MultichallengeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        multiChallenge = MultiChallenge.getInstance();
        // Ein neu geöffneter Screen beginnt immer mit der Gruppenliste; nur nach einer
        // Neuerstellung (z.B. Drehen) bleibt das Grid offen.
        if (savedInstanceState == null) {
            multiChallenge.setIsPlayMode(false);
        }
        addBackPressedListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBackPressedListener();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // we do not need the "Share" menu item
        try {
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception ignore) {
            // do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multichallenge, container, false);
        lvGroups = (ListView) view.findViewById(R.id.lv_multichallenge_groups);
        gridContainer = view.findViewById(R.id.ll_multichallenge_grid);
        tvGroupTitle = (TextView) view.findViewById(R.id.tv_multichallenge_group_title);
        tvGroupProgress = (TextView) view.findViewById(R.id.tv_multichallenge_group_progress);
        gvItems = (GridView) view.findViewById(R.id.gv_multichallenge_items);

        listAdapter = new MultichallengeListViewAdapter(getContext(), R.layout.multichallenge_listview_item,
                multiChallenge.getChallengeGroupList());
        lvGroups.setAdapter(listAdapter);
        lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("MultiChallenge", TAG + " challenge group selected: " + position);
                ChallengeGroup challengeGroup = (ChallengeGroup) parent.getItemAtPosition(position);
                if (challengeGroup != null) {
                    multiChallenge.setCurrentChallengeGroup(challengeGroup);
                    showGrid();
                }
            }
        });

        gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChallengeGroupItem item = (ChallengeGroupItem) parent.getItemAtPosition(position);
                // The dialog reads its item from the view model, so it is set before the dialog
                // is created. The child fragment manager makes this fragment the dialog's parent,
                // which receives its onDismiss.
                ChallengePlayDialogViewModel.getInstance().setChallengeGroupItem(item);
                new ChallengePlayDialogFragment().show(getChildFragmentManager(), ChallengePlayDialogFragment.TAG);
            }
        });

        if (multiChallenge.isPlayMode() && multiChallenge.getCurrentChallengeGroup() != null) {
            showGrid();
        } else {
            showGroups();
        }
        return view;
    }

    /**
     * Shows the items of the current group as a grid, with the group title and progress above.
     */
    private void showGrid() {
        ChallengeGroup challengeGroup = multiChallenge.getCurrentChallengeGroup();
        multiChallenge.setIsPlayMode(true);
        tvGroupTitle.setText(challengeGroup.getChallengeGroupTitle());
        gridAdapter = new ChallengeGridViewAdapter(getContext(), challengeGroup.getChallengeList());
        gvItems.setAdapter(gridAdapter);
        updateProgress();
        lvGroups.setVisibility(View.GONE);
        gridContainer.setVisibility(View.VISIBLE);
    }

    private void showGroups() {
        multiChallenge.setIsPlayMode(false);
        listAdapter.notifyDataSetChanged();
        gridContainer.setVisibility(View.GONE);
        lvGroups.setVisibility(View.VISIBLE);
    }

    /**
     * Progress as "found/total", e.g. "2/5". Found items are counted from the preferences, the
     * same source the grid uses.
     */
    private String getProgressText(ChallengeGroup challengeGroup) {
        return challengeGroup.getPoints(getContext()) + "/" + challengeGroup.getChallengeList().size();
    }

    private void updateProgress() {
        ChallengeGroup challengeGroup = multiChallenge.getCurrentChallengeGroup();
        if (challengeGroup != null) {
            tvGroupProgress.setText(getProgressText(challengeGroup));
        }
    }

    /**
     * Called by ChallengePlayDialogFragment when it closes; a found item is shown as solved now.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getView() == null) {
            return;
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        listAdapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * Back in the grid returns to the group list. In the group list the activity's default
     * applies.
     */
    @Override
    public Boolean handleBackPressed() {
        if (isResumed() && multiChallenge.isPlayMode()) {
            showGroups();
            return true;
        }
        return false;
    }

    private void addBackPressedListener() {
        if (this.getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity) this.getActivity()).addBackPressListener(this);
        }
    }

    private void removeBackPressedListener() {
        if (this.getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity) this.getActivity()).removeBackPressedListener(this);
        }
    }

    private class MultichallengeListViewAdapter extends ArrayAdapter<ChallengeGroup> {
        private final Context context;
        private final List<ChallengeGroup> challengeGroupList;

        public MultichallengeListViewAdapter(Context context, int textViewResourceId, List<ChallengeGroup> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.challengeGroupList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChallengeGroup challengeGroup = challengeGroupList.get(position);
            View view = inflater.inflate(R.layout.multichallenge_group_row, parent, false);
            // Gruppenbild
            ImageView iv = (ImageView) view.findViewById(R.id.multichallenge_icon);
            Bitmap bitmap = getClippedBitmap(challengeGroup);
            if (bitmap != null) {
                iv.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
            // first line of text
            TextView titleTextView = (TextView) view.findViewById(R.id.firstLine);
            titleTextView.setText(challengeGroup.getChallengeGroupTitle());
            // second line: progress, a blank line, then the group text, e.g. "Gelöst: 2/5\n\n<text>"
            TextView textTextView = (TextView) view.findViewById(R.id.secondLine);
            textTextView.setText("Gelöst: " + getProgressText(challengeGroup) + "\n\n"
                    + challengeGroup.getChallengeGroupText());
            return view;
        }

        /**
         * Crops the group image to a centred square whose side is the shorter edge. Returns null
         * when the image cannot be loaded.
         */
        private Bitmap getClippedBitmap(ChallengeGroup challengeGroup) {
            Bitmap bitmap = null;
            try {
                bitmap = Helper.getInstance(context).getBitmapFromInternal(
                        PathHelper.getInternalDirectoryPath(context), challengeGroup.getChallengeGroupImagePath());
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            if (bitmap == null) {
                return null;
            }
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            if ((srcWidth > 0) && (srcHeight > 0) && (srcWidth != srcHeight)) {
                int side = Math.min(srcWidth, srcHeight);
                bitmap = Bitmap.createBitmap(bitmap, (srcWidth - side) / 2, (srcHeight - side) / 2, side, side);
            }
            return bitmap;
        }
    }
}
