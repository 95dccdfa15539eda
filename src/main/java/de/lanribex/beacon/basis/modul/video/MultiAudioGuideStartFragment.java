/*
 * Builds the audio guide group list from the video module's audioguide configs and shows it in a
 * ListView; tapping an entry opens that group's start screen. For each config,
 * initializeMultiAudioGuide looks up its resource set in the beacon config. It picks each
 * resource's item in the app's default language, or "de" when that is missing, to fill the group's
 * title, text and image path. The resulting groups are stored in the MultiAudioGuide singleton,
 * which both the adapter and the click handler read. The fragment adds itself as back-press
 * listener in onCreate and removes itself in onDestroy.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.IBackPressedListener;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.main.interfaces.IModulData;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.video.model.AudioGuideGroup;
import de.lanribex.beacon.basis.modul.video.model.MultiAudioGuide;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiAudioGuideStartFragment extends Fragment implements IModulData, IBackPressedListener {

    public static final String TAG = MultiAudioGuideStartFragment.class.getSimpleName();
    /**
     * Set only through addModuleInterface; while it is null, onCreateView builds no groups and
     * attaches no adapter.
     */
    private VideoModule videoModule;
    /**
     * Same order as the groups shown in the list, one group per config, so a list position is also
     * an index into this list.
     */
    private List<AudioguideConfig> audioguideConfigList;
    private ListView _multi_audioguide_listView;
    /**
     * Passed on unchanged to the AudioGuideStartFragment opened when an entry is tapped.
     */
    private boolean _startListening;
    private MultiAudioGuide multiAudioGuide;

    /**
     * Used without a module interface; startListening is false and videoModule stays null until
     * addModuleInterface is called.
     */
    public MultiAudioGuideStartFragment() {
        _startListening = false;
    }

    public MultiAudioGuideStartFragment(boolean startListening, ModuleInterface moduleInterface) {
        _startListening = startListening;
        addModuleInterface(moduleInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the share item is taken out.
        setHasOptionsMenu(true);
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
            // The try/catch keeps a menu failure here from breaking this screen.
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception ignore) {
            // do nothing
        }
    }

    @Override
    public Boolean handleBackPressed() {
        // Returns false for every back press; the fragment takes no action of its own.
        return false;
    }

    private void addBackPressedListener() {
        // Registration only happens when the host is a MainMenuFragmentActivity; under any other
        // activity no listener is added or removed.
        if (this.getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity) this.getActivity()).addBackPressListener(this);
        }
    }

    private void removeBackPressedListener() {
        if (this.getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity) this.getActivity()).removeBackPressedListener(this);
        }
    }

    private void initializeMultiAudioGuide() {
        if (videoModule != null) {
            audioguideConfigList = videoModule.getAudioguideConfigList();
            BeaconConfig beaconConfig = videoModule.getBeconConfig();
            // A missing beacon config or an empty config list leaves multiAudioGuide untouched, so
            // no list is shown.
            if ( (beaconConfig != null) && ( (audioguideConfigList != null) && (audioguideConfigList.size() > 0) ) ) {
                multiAudioGuide = MultiAudioGuide.getInstance();
                List<AudioGuideGroup> audioGuideGroupList = new ArrayList<AudioGuideGroup>();
                AudioguideConfig audioguideConfig;
                String title;
                String text;
                String imagePath;
                String defaultLanguage = BeaconCMSApp.getDefaultLang();
                for (int i = 0; i < audioguideConfigList.size(); i++ ) {
                    audioguideConfig = audioguideConfigList.get(i);
                    ResourceSetConfig resourceSetConfig = beaconConfig.getResourceSet(audioguideConfig.getResourceSet());
                    // Reset for each config, so a group whose resources yield nothing gets empty
                    // strings rather than the previous group's values.
                    title = "";
                    text = "";
                    imagePath = "";
                    if (resourceSetConfig != null) {
                        List<Integer> resourceList = resourceSetConfig.getResources();
                        if (resourceList != null) {
                            // Resources are applied in set order and a later one overwrites an
                            // earlier one of the same type. With two TEXT resources, for example,
                            // the second one's title and text win, but only where its values are
                            // non-null.
                            for(int j = 0; j < resourceList.size(); j++) {
                                ResourceConfig resourceConfig = beaconConfig.getResource(resourceList.get(j));
                                if (resourceConfig != null) {
                                    List<ResourceItem> resourceItemList = resourceConfig.getItems();
                                    if (resourceItemList != null) {
                                        ResourceItem resourceItem = null;
                                        // Language lookup: the default language first, then "de".
                                        // If neither is present, this resource adds nothing to the
                                        // group.
                                        int index = getResourceIndex(resourceItemList, defaultLanguage);
                                        if (index != -1) {
                                            resourceItem = resourceItemList.get(index);
                                        } else {
                                            index = getResourceIndex(resourceItemList, "de");
                                            if (index != -1) {
                                                resourceItem = resourceItemList.get(index);
                                            }
                                        }
                                        if (resourceItem != null) {
                                            // Only TEXT and IMAGE resources are used; TEXT fills
                                            // title and text, IMAGE fills the image path from
                                            // getTextOrFile. Other resource types are skipped.
                                            if (resourceConfig.getResType() == RessourceType.TEXT) {
                                                if (resourceItem != null) {
                                                    String value = resourceItem.getTitle();
                                                    if (value != null) {
                                                        title = value;
                                                    }
                                                    value = resourceItem.getTextOrFile();
                                                    if (value != null) {
                                                        text = value;
                                                    }
                                                }
                                            } else if (resourceConfig.getResType() == RessourceType.IMAGE) {
                                                String value = resourceItem.getTextOrFile();
                                                if (value != null) {
                                                    imagePath = value;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Exactly one group is added per config, even when no resource was found. This
                    // keeps list positions matching audioguideConfigList.
                    AudioGuideGroup audioGuideGroup = new AudioGuideGroup(audioguideConfig.getNumItems(), title, text, imagePath);
                    audioGuideGroupList.add(audioGuideGroup);
                }
                // Replaces the singleton's group list on every onCreateView.
                multiAudioGuide.setAudioGuideGroupList(audioGuideGroupList);
            }
        }
    }

    /**
     * Returns the index of the first non-null item whose language matches ignoring case, for
     * example "DE" matches "de", or -1 when none does or the list is empty.
     */
    private int getResourceIndex(List<ResourceItem> resourceItemList, String language) {
        int index = -1;
        for (int i = 0; i < resourceItemList.size(); i++) {
            ResourceItem resourceItem = resourceItemList.get(i);
            if (resourceItem != null) {
                String itemLanguage = resourceItem.getLanguage();
                if ( (itemLanguage != null) && (itemLanguage.equalsIgnoreCase(language)) ) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MultiAudioguide", MultiAudioGuideStartFragment.class.getSimpleName() + ": onCreateView");
        // Runs before inflating so the singleton's group list is current when the adapter is
        // built.
        initializeMultiAudioGuide();
        View view = inflater.inflate(R.layout.fragment_multi_audioguide_start, container, false);
        _multi_audioguide_listView = (ListView)view.findViewById(R.id.multi_audioguide_listview);
        if (_multi_audioguide_listView != null) {
            if (multiAudioGuide != null) {
                List<AudioGuideGroup> audioGuideGroupList = multiAudioGuide.getAudioGuideGroupList();
                MultiAudioguideListViewAdapter  adapter = new MultiAudioguideListViewAdapter(getContext(), R.layout.multichallenge_listview_item, audioGuideGroupList);
                _multi_audioguide_listView.setAdapter(adapter);

                // The tapped config's actions go to the module and the group becomes current. Then
                // the content frame is replaced by a new AudioGuideStartFragment.
                _multi_audioguide_listView.setOnItemClickListener(
                        new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Log.d("MultiAudioguide", MultiAudioGuideStartFragment.class.getSimpleName() + " audio guide selected: " + position);
                                if (videoModule != null) {
                                    // Index by position relies on the one-group-per-config order
                                    // built in initializeMultiAudioGuide.
                                    AudioguideConfig audioguideConfig = audioguideConfigList.get(position);
                                    videoModule.setListActions(audioguideConfig.getActions());
                                    AudioGuideGroup audioGuideGroup = (AudioGuideGroup) parent.getItemAtPosition(position);
                                    if (audioGuideGroup != null) {
                                        multiAudioGuide.setCurrentAudioGuideGroup(audioGuideGroup);
                                        MainMenuFragmentActivity mainMenuFragmentActivity = getMainFragment();
                                        if (mainMenuFragmentActivity != null) {
                                            FragmentTransaction transaction = mainMenuFragmentActivity.getSupportFragmentManager().beginTransaction();
                                            Fragment newFragment = new AudioGuideStartFragment(_startListening);
                                            transaction.replace(R.id.content_frame, newFragment);
                                            // The transaction is committed without being added to
                                            // the back stack.
                                            transaction.commit();
                                        }
                                    }
                                }
                            }
                        }
                );

            }
        }
        return view;
    }

    private MainMenuFragmentActivity getMainFragment() {
        MainMenuFragmentActivity returnValue = null;
        // The activity is taken from the app's current-activity reference, not from getActivity,
        // and used only if it is a MainMenuFragmentActivity or a subclass; otherwise null is
        // returned and no navigation happens.
        AbstractBeaconActivity currentActivity = BeaconCMSApp.getInstance().getCurrentActivity();
        if ( (currentActivity != null) && ( (MainMenuFragmentActivity.class.isAssignableFrom(currentActivity.getClass())) ) ) {
            MainMenuFragmentActivity mainMenuFragmentActivity = (MainMenuFragmentActivity)currentActivity;
            if (mainMenuFragmentActivity != null) {
                returnValue = mainMenuFragmentActivity;
            }
        }
        return returnValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the fragment resumes, the action bar is shown and the screen is locked to
        // portrait.
        getActivity().getActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void addModuleInterface(ModuleInterface moduleInterface) {
        // Any interface that is not a VideoModule, or null, is ignored and the current videoModule
        // is kept.
        if ( (moduleInterface != null) && (moduleInterface instanceof VideoModule) ) {
            try {
                videoModule = (VideoModule) moduleInterface;
            } catch (ClassCastException exception) {
                Log.d("MultiAudioguide", MultiAudioGuideStartFragment.class.getSimpleName() + " addModuleInterface: ClassCastException: " + exception.getMessage());
            }
        }
    }

    /**
     * Builds each row from an AudioGuideGroup: an icon cropped to a square, the title, and a
     * second line with the item count followed by the group text.
     */
    private class MultiAudioguideListViewAdapter extends ArrayAdapter<AudioGuideGroup> {
        private final Context context;
        private List<AudioGuideGroup> audioGuideGroupList = new ArrayList<AudioGuideGroup>();

        public MultiAudioguideListViewAdapter(Context context, int textViewResourceId, List<AudioGuideGroup> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.audioGuideGroupList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AudioGuideGroup audioGuideGroup = audioGuideGroupList.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.multi_audioguide_listview_item, parent, false);
            // setting logo bitmap
            ImageView iv = (ImageView) view.findViewById(R.id.audioguide_icon);
            Bitmap bitmap = getClippedBitmap(audioGuideGroup);
            // When the image cannot be loaded, the icon keeps its layout default.
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                iv.setBackground(bitmapDrawable);
            }
            // first line of text
            TextView titleTextView = (TextView) view.findViewById(R.id.firstLine);
            titleTextView.setText(audioGuideGroup.getAudioGuideGroupTitle());
            // second line of text
            TextView textTextView = (TextView) view.findViewById(R.id.secondLine);
            // Second line reads label, colon, item count, a blank line, then the group text, for
            // example "<label>: 5" followed by the text.
            String text = getContext().getString(R.string.multi_audioguide_num_items) + ": " + audioGuideGroup.getNumItems() + "\n\n";
            text += audioGuideGroup.getAudioGuideGroupText();
            textTextView.setText(text);
            return view;
        }

        /**
         * Crops the group image to a centered square whose side is the shorter edge. A 400x300
         * image gives leftWidth (400-300)/2 = 50, so columns 50 to 349 are kept. A 300x500 image
         * gives topHeight 100 and keeps rows 100 to 399.
         */
        private Bitmap getClippedBitmap(AudioGuideGroup audioGuideGroup) {
            String internalDirectory = PathHelper.getInternalDirectoryPath(getContext());
            String imagePath = audioGuideGroup.getAudioGuideGroupImagePath();
            Bitmap bitmap = createBitmap(internalDirectory, imagePath, getContext());
            if (bitmap == null) {
                return null;
            }
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            // A zero-sized bitmap is returned as loaded, without cropping.
            if ((srcWidth > 0) && (srcHeight > 0)) {
                int topHeight = 0;
                int leftWidth = 0;
                int with = srcWidth;
                int height = srcHeight;
                // landscape format
                if (srcHeight < srcWidth) {
                    leftWidth = (srcWidth - srcHeight) / 2;
                    with = srcHeight;

                } else {
                    // portrait format
                    topHeight = (srcHeight - srcWidth) / 2;
                    height = srcWidth;

                }
                bitmap = Bitmap.createBitmap(bitmap, leftWidth, topHeight, with, height);
                return bitmap;
            }
            return bitmap;
        }
    }

    // Methode, um Bild von internem Speicher zu holen
    private Bitmap createBitmap(String path, String bild, Context context) {
        // Any exception from the helper is logged and null is returned, so callers only need to
        // check for null.
        Bitmap bitmap = null;
        Helper helper = Helper.getInstance(context);
        try {
            bitmap = helper.getBitmapFromInternal(path, bild);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return bitmap;
    }
}
