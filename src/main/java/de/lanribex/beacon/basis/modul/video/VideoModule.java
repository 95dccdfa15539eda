/*
 * Runs an audio-guide screen flow driven by iBeacon discovery. useConf and setListActions turn
 * each proximity action's regions into BeaconLists registered with AudioguideBeaconManager and
 * keep them in listAction. Discovery callbacks then run doAction, which shows either a switch
 * fragment built from a document or a display fragment built from plain resources. While a display
 * reports playback through showingDocument, switching is blocked: discoveries and losses only
 * update a "new content" baseline and a bar on the display fragment, and handleOnBackPressed lifts
 * the block and pops fragmentStack. The class also feeds map markers, tracking events and
 * favourite toggles from the same stored BeaconConfig.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.BeaconObserver;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Utils;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.AudioguideBeaconManager;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.map.MapMarkerProvider;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.jsoup.helper.StringUtil;

/**
 * de: Audioguide-Modul. Beacons führen je nach Annäherungsphase zu einer Anzeige einer anderen AudioGuide-Version.<br/>
 * en: Audio-guide module. Beacons lead to the display of another AudioGuide version, depending on the proximity phase.<br/>
 */
public class VideoModule extends AbstractModule implements BeaconObserver, BeaconListListener, AudioGuideSwitchButtonCallback, MapMarkerProvider {

    private static final String LOGTAG = "AudioGuide";

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set only by useConf; stays null until an "audioguide" config was accepted, in which case
     * giveMarkersTo and setListActions return early.
     */
    private BeaconConfig beaconConfig;

    private ProximityAction lastAction;

    /**
     * Set by startListening and cleared on deactivation; doesListen needs it together with this
     * module being the active one.
     */
    private boolean shouldStart;
    /**
     * Set through showingDocument and cleared first thing in handleOnBackPressed. While true,
     * maySwitch is false: discoveries only update the new-content state and outOfSight leaves the
     * screen alone.
     */
    private boolean videoPlaying;

    /**
     * Non-null together with null module-level actions selects multi-audioguide mode in useConf.
     */
    private List<AudioguideConfig> audioguideConfigList;

    /**
     * Holds the display fragment most recently created by clicked or doAction; the new-content bar
     * is toggled on this fragment's view.
     */
    private AudioGuideDisplayFragment audioGuideDisplayFragment;

    /**
     * True only when the constructor got exactly 1; otherwise acceptConfig ignores every config.
     */
    private boolean dynConf = false;
    /**
     * Becomes true once an "audioguide" module config was applied and is what isReady reports.
     */
    private boolean dynConfLoaded = false;

    /**
     * Consulted by onDiscover(Beacon) to find the action for a device that matches a single
     * discovered beacon.
     */
    private Map<DeviceConfig, AbstractAction> deviceAction = new HashMap<DeviceConfig, AbstractAction>();

    /**
     * Every listener is told the current readiness after each acceptConfig call.
     */
    private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();

    private AbstractAction currentAction = null;

    /**
     * Resource sets behind the switch buttons, in button order; index i here matches the pair (i,
     * title) passed to the switch fragment, so clicked(position) can read it directly.
     * createSwitchFragment rebuilds it each time.
     */
    private List<ResourceSetConfig> buttons = new Vector<ResourceSetConfig>();
    /**
     * One entry per region of each proximity action, built by setListActions;
     * onDiscover(BeaconList) looks the triggering list up here, and several lists may map to the
     * same action.
     */
    private Map<BeaconList, ProximityAction> listAction = new HashMap<BeaconList, ProximityAction>();

    /**
     * Screens to return to on back: clicked pushes the switch screen, handleOnBackPressed pops it,
     * outOfSight clears it.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();

    /**
     * Picks the multi or single start fragment in getFragment and outOfSight; set by useConf.
     */
    private boolean showMultiAudioGuide = false;

    /**
     * Baseline of beacons seen while switching was allowed; isNewContent compares incoming beacons
     * against it.
     */
    private List<DeviceConfig> lastDiscoveredBeacons = new ArrayList<>();
    /**
     * Beacons found during playback that were not in the baseline; they become the baseline when
     * back is pressed.
     */
    private List<DeviceConfig> newContentDiscoveredBeacons = new ArrayList<>();

    private final Helper helper;

    /**
     * Passes 0 for dynConf, so a module built this way never accepts dynamic configs and never
     * becomes ready.
     */
    public VideoModule(String icon, String title, int showInMenu, int showInStartPage) {
        this(icon, title, showInMenu, showInStartPage, 0);
    }

    public VideoModule(String icon, String title, int showInMenu, int showInStartPage, int dynConf) {
        super(icon, title, showInMenu, showInStartPage);
        // Any value other than 1, e.g. 2, leaves dynamic configuration off.
        this.dynConf = dynConf == 1;
        Context context = BeaconCMSApp.getInstance().getApplicationContext();
        this.helper = Helper.getInstance(context);
    }

    /**
     * Applies the "audioguide" section when present and marks the module ready. Listeners are
     * notified even when the section is missing, then with the unchanged readiness. The method
     * always returns false.
     */
    @Override
    public final boolean acceptConfig(BeaconConfig config) {
        if (!dynConf) return false;
        if (config.hasConfigForModule("audioguide")) {
            ModuleConfig audioguide = config.getModuleConfig("audioguide");
            useConf(audioguide, config);
            dynConfLoaded = true;
        }
        for (ModuleReadyStateListener moduleReadyStateListener : readyStateListeners) {
            moduleReadyStateListener.isReady(this, isReady());
        }
        return false;
    }

    /**
     * On activation, warns through an app info dialog when Bluetooth or location is off and a main
     * menu activity is current; on deactivation only clears shouldStart. The superclass is
     * informed in both cases, after this handling.
     */
    @Override
    public void activated(boolean onOff) {
        if (onOff) {
            MainMenuFragmentActivity displayActivity = getMainFragment();

            if (displayActivity != null) {
                Context c = displayActivity.getApplicationContext();
                if (c != null) {
                    Helper helper = Helper.getInstance(c);
                    if (!helper.isBluetoothEnabled() || !helper.isLocationEnabeld()) {
                        Resources resources = c.getResources();
                        if (resources != null) {
                            // The dialog is shown through the activity's fragment manager under
                            // the tag "bl".
                            helper.getInstance().buildAppInfoDialog(resources.getString(R.string.dl_bluetooth_title), resources.getString(R.string.dl_bluetooth_tip)).show(displayActivity.getSupportFragmentManager(), "bl");
                        }

                    }
                }
            }
        } else {
            shouldStart = false;
        }
        super.activated(onOff);
    }

    public List<AudioguideConfig> getAudioguideConfigList() {
        return audioguideConfigList;
    }

    /**
     * Same Bluetooth and location check and dialog as on activation, callable at any other time;
     * it expects the current activity to be a main menu activity.
     */
    public void buildBluetoothDialog() {
        MainMenuFragmentActivity  displayActivity = getMainFragment();
        Context c = displayActivity.getApplicationContext();
        if (c != null) {
            Helper helper = Helper.getInstance(c);
            if (!helper.isBluetoothEnabled() || !helper.isLocationEnabeld()) {
                Resources resources = c.getResources();
                if (resources != null) {
                    helper.getInstance().buildAppInfoDialog(resources.getString(R.string.dl_bluetooth_title), resources.getString(R.string.dl_bluetooth_tip)).show(displayActivity.getSupportFragmentManager(), "bl");
                }

            }
        }
    }

    /**
     * Opens the display for the button at position. position must index buttons as last filled by
     * createSwitchFragment, and the action needs at least one region id because the first one is
     * tracked.
     */
    @Override
    public void clicked(int position, Fragment back, ProximityAction action, String titleButton, String titleSwitch, String beaconIdent) {
        ResourceSetConfig rsc = buttons.get(position);

        String regionId = String.valueOf(action.getRegionIds().get(0));

        sendAudioGuideTrackEvent(titleSwitch, titleButton, null, String.valueOf(rsc.getId()), regionId, beaconIdent, action.getId());

        MainMenuFragmentActivity displayActivity = getMainFragment();
        if (displayActivity != null) {
            // The new display fragment is kept in the field so the new-content bar can later be
            // toggled on it.
            audioGuideDisplayFragment = new AudioGuideDisplayFragment(rsc, this, true, false, true, action.getId());
            displayActivity.disableResideMenu(true);
            // The switch screen is pushed before it is replaced, so handleOnBackPressed can bring
            // it back; the side menu stays disabled while the display is shown.
            pushFragment(back);
            displayActivity.getSupportFragmentManager()
                           .beginTransaction()
                           .replace(R.id.content_frame, audioGuideDisplayFragment)
                           .commit();
        }
    }

    /**
     * Builds the switch screen for a document. Each AG_MEDIA set adds one button per TEXT
     * resource, so a set with two TEXT resources appears twice, at indices 0 and 1. A fragment is
     * returned only when one of the document's sets is an AG_MEDIA_SELECT_HEADER; otherwise the
     * result is null and no event is tracked.
     */
    private Fragment createSwitchFragment(DocumentConfig dc, ProximityAction action, String deviceId, String regionId, String actionId) {
        int langId = BeaconCMSApp.getInstance().getCurLangId();
        int i = 0;
        List<Pair<Integer, String>> pairList = new Vector<Pair<Integer, String>>();
        // Cleared so button positions restart at 0 and clicked never reads buttons of an earlier
        // document.
        buttons.clear();
        ResourceSetConfig selectHeader = null;
        BeaconConfig bcf = BeaconCMSApp.getInstance().getCurrentConfig();
        if (dc != null && bcf != null) {
            for (Integer id : dc.getResourceSets()) {
                ResourceSetConfig rsc = bcf.getResourceSet(id);
                Log.d("ConfigBug", "rs type: " + rsc.toString());
                if (rsc.isType(ResourceSetType.AG_MEDIA)) {
                    for (Integer resId : rsc.getResources()) {
                        ResourceConfig rc = bcf.getResource(resId);
                        if (rc.getResType() == RessourceType.TEXT) {
                            List<ResourceItem> resItems = rc.getItems();
                            buttons.add(rsc);
                            // A single item is used whatever the language; with several items the
                            // current language id is the list index, e.g. items [de, en] and
                            // langId 1 give the en title.
                            if (resItems.size() == 1) {
                                pairList.add(new Pair<Integer, String>(i, resItems.get(0).getTitle()));
                            } else {
                                pairList.add(new Pair<Integer, String>(i, resItems.get(langId).getTitle()));
                            }
                            i++;
                        }
                    }
                }

                // If several header sets exist, the last one in the document's order is used.
                if (rsc.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
                    selectHeader = rsc;
                }
            }

        }

        Fragment fragment = null;
        if (selectHeader != null) {
            AudioGuideSwitchFragment agsf = new AudioGuideSwitchFragment(pairList, dc, selectHeader, this, buttons, action, deviceId);
            fragment = agsf;
            // Tracks opening the switch screen with the header title as switch title and the
            // header set id as the config id.
            sendAudioGuideTrackEvent(agsf.getTitle()
                                         .getTitle(), null, String.valueOf(selectHeader.getId()), null, regionId, deviceId, actionId);
        }
        return fragment;
    }

    /**
     * Shows the content of a proximity action and returns whether the caller should treat the
     * trigger as handled. A document is tried first; when document ids exist, resources are never
     * tried and the result is true only if the switch fragment was committed. Otherwise the
     * resource ids are shown in a display fragment. The trigger needs at least one region id.
     */
    private boolean doAction(MainMenuFragmentActivity displayActivity, ProximityAction trigger, String deviceId) {
        currentAction = trigger;

        // Only the first region id is used for tracking.
        String regionId = String.valueOf(trigger.getRegionIds().get(0));

        String actionId = trigger.getId();

        // first: try document.
        List<Integer> dids = trigger.getDocumentIds();
        if (dids.size() > 0) {
            // Only the first document id is considered; a missing document config yields false.
            DocumentConfig dc = beaconConfig.getDocumentConf(dids.get(0));
            if (dc != null) {
                // The side menu stays usable on the switch screen, unlike on the display screen.
                displayActivity.disableResideMenu(false);
                Fragment frag = createSwitchFragment(dc, trigger, deviceId, regionId, actionId);
                if (frag == null) {
                    return false;
                }
                // A failing commit is caught and falls through to the false below, so the caller
                // sees the action as not handled.
                try {
                    displayActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, frag)
                            .commit();
                    return true;
                } catch (Exception e) {

                }
            }
            return false;
        }

        // then find a resource:
        List<Integer> rids = trigger.getResourceIds();
        // With null or empty resource ids nothing is shown, yet the method returns true.
        if (rids != null) {
            if (rids.size() > 0) {
                displayActivity.disableResideMenu(true);
                // create a resource set
                ResourceSetConfig rs = new ResourceSetConfig(-1, ResourceSetType.AG_MEDIA, rids);
                // When the activity is closing, nothing is shown but true is returned so the
                // trigger counts as handled.
                if (displayActivity.isFinishing()) {
                    return true;
                }
                // use the resource:
                audioGuideDisplayFragment = new AudioGuideDisplayFragment(rs, this, false, true, false, trigger.getId());

                ResourceItem rc = audioGuideDisplayFragment.getTitle();
                // An empty title is tracked when the display has no title item.
                String title = rc==null ? "" : rc.getTitle();
                // The first resource id stands in the button id slot of the tracking event.
                sendAudioGuideTrackEvent(null, title, null, String.valueOf(rids.get(0)), regionId, deviceId, actionId);

                try {

                    displayActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, audioGuideDisplayFragment)
                            .commit();
                } catch (Exception e) {
                    // A failed commit reports false, although the display fragment was already
                    // created and the event tracked.
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean doesListen() {
    // Listens only after startListening and only while this module is the active one in the main
    // menu.
    return shouldStart && isMyModuleActive(getMainFragment());
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        // Multi mode, chosen in useConf, starts on the multi start fragment; otherwise the single
        // start fragment is used.
        if (showMultiAudioGuide) {
            Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": getFragment: " + MultiAudioGuideStartFragment.class.getSimpleName());
            return MultiAudioGuideStartFragment.class;
        }
        Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": getFragment: " + AudioGuideStartFragment.class.getSimpleName());
        return AudioGuideStartFragment.class;
    }

    @Override
    protected final String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.video.VideoFactory";
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_audioguide_start;
    }

    /**
     * Returns the app's current activity when it is a MainMenuFragmentActivity, otherwise null, so
     * callers have to check.
     */
    private MainMenuFragmentActivity getMainFragment() {
        MainMenuFragmentActivity displayActivity = null;
        AbstractBeaconActivity activity = BeaconCMSApp.getInstance().getCurrentActivity();
        if (activity != null && MainMenuFragmentActivity.class.isAssignableFrom(activity.getClass())) displayActivity = ((MainMenuFragmentActivity) activity);
        return displayActivity;
    }

    /**
     * Module-level actions take precedence and produce one handleMarkers call. Otherwise each
     * audioguide config that has actions produces its own call, captioned with the config name
     * plus " Stationen", so the consumer may get several calls or none.
     */
    @Override
    public void giveMarkersTo(MapMarkerConsumer mmc) {
        // search actions for markers, if we find any, forget about audioguideconfigs.
        // if we find audioguideconfigs, subsequently search each one of those for actions
        // then fing markers.

        if (beaconConfig == null) return;

        ModuleConfig mConfig = beaconConfig.getModuleConfig("audioguide");
        if (mConfig == null) return;

        if (mConfig.getActions() != null && mConfig.getActions().size() > 0) {
            provideMarkerActionsForConsumer(mmc, mConfig.getActions(), "Audioguide Stationen");
            return;
        }

        if (mConfig.getAudioguideConfigs() != null) {
            for (AudioguideConfig audiguideConfig : mConfig.getAudioguideConfigs()) {
                if (audiguideConfig.getActions() != null && audiguideConfig.getActions().size() > 0) {
                    provideMarkerActionsForConsumer(mmc, audiguideConfig.getActions(), audiguideConfig.getName() + " Stationen");
                }
            }
        }
    }

    /**
     * Collects one marker per proximity action. In the document branch the first image of the
     * select-header sets wins; in the resource branch the last image wins. path, fileName and the
     * text item start empty for each action. A marker needs a marker id other than -1 and a text item.
     */
    private void provideMarkerActionsForConsumer(MapMarkerConsumer mmc, List<String> ids, String caption) {
        // Collects one marker per proximity action; missing configs or non-proximity actions add
        // nothing.
        Vector<MarkerConfig> markers = new Vector<MarkerConfig>();
        for (String aId : ids) {
            AbstractAction action = beaconConfig.getActionConf(aId);
            // Only proximity actions can carry a marker id, so other types are skipped.
            if (action.getType() != ActionType.PROXIMITY) {
                continue;
            }

            ProximityAction pr = (ProximityAction) action;

            String path = null;
            String fileName = null;
            ResourceItem textItem = null;

            int langId = BeaconCMSApp.getInstance().getCurLangId();

            List<Integer> dids = pr.getDocumentIds();
            // A document action takes its title, text and image from the document's select-header
            // sets; an action without documents uses its own resources.
            if (dids.size() > 0) {
                DocumentConfig dc = beaconConfig.getDocumentConf(dids.get(0));
                if (dc != null) {
                    if (beaconConfig != null) {
                        for (Integer id : dc.getResourceSets()) {
                            ResourceSetConfig rsc = beaconConfig.getResourceSet(id);
                            if (rsc.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
                                for (Integer resId : rsc.getResources()) {
                                    ResourceConfig rc = beaconConfig.getResource(resId);
                                    if (rc.getResType() == RessourceType.TEXT) {
                                        // When several TEXT resources exist, the last one sets the
                                        // marker text.
                                        if (rc.getItems().size() > 1) {
                                            textItem = rc.getItems().get(langId);
                                        } else {
                                            textItem = rc.getItems().get(0);
                                        }
                                    }
                                    if (rc.getResType() == RessourceType.IMAGE) {
                                        // The fileName check keeps the first image found in the
                                        // header sets.
                                        if (fileName == null) {
                                            if (rc.getItems().size() > 1) {
                                                fileName = rc.getItems().get(langId).getTextOrFile();
                                            } else {
                                                // A single-language image is flagged as an internal
                                                // file before its file name is read.
                                                rc.getItems().get(0).setInternalFile(true);
                                                fileName = rc.getItems().get(0).getTextOrFile();
                                            }
                                            // Images are expected under the "current/" folder of
                                            // the app's internal default path.
                                            path = helper.getDefaultPathInternal() + "current/";

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Here every TEXT and IMAGE resource overwrites the previous one, so the last of
                // each kind is used.
                for (Integer resId : pr.getResourceIds()) {
                    ResourceConfig rc = beaconConfig.getResource(resId);
                    if (rc.getResType() == RessourceType.TEXT) {
                        if (rc.getItems().size() > 1) {
                            textItem = rc.getItems().get(langId);
                        } else {
                            textItem = rc.getItems().get(0);
                        }
                    }
                    if (rc.getResType() == RessourceType.IMAGE) {
                        if (rc.getItems().size() > 1) {
                            fileName = rc.getItems().get(langId).getTextOrFile();
                        } else {
                            rc.getItems().get(0).setInternalFile(true);
                            fileName = rc.getItems().get(0).getTextOrFile();
                        }
                        path = helper.getDefaultPathInternal() + "current/";
                    }
                }
            }

            // A marker is produced only when the action names a marker (id not -1) and some text
            // was found; a missing image just leaves the image unset.
            if (-1 != pr.getMarkerId() && textItem != null) {
                MarkerConfig mc = beaconConfig.getMapMarker(pr.getMarkerId());
                try {
                    mc.setTitle(textItem.getTitle());
                    mc.setText(textItem.getTextOrFile());
                    if (fileName != null && path != null) mc.setImagePathAndFileName(path, fileName);
                } catch (Exception e) {
                    Log.e("MultiAudioguide", "markerConfig Error", e);
                }

                if (pr.getMarkerId() != -1) {
                    markers.add(mc);
                }
            }
        }

        // Only beacon lists whose action has a marker are passed, so the consumer can link lists
        // to markers; the whole listAction map is used whatever caption this call has.
        Map<BeaconList, ProximityAction> working = new HashMap<BeaconList, ProximityAction>();

        for (Map.Entry<BeaconList, ProximityAction> entry : listAction.entrySet()) {
            if (entry.getValue().getMarkerId() != -1) working.put(entry.getKey(), entry.getValue());
        }

        mmc.handleMarkers(markers, caption, working);

        return;
    }

    /**
     * Clearing videoPlaying first makes updateBackPressedNewContentState see that switching is
     * allowed, so beacons found during playback become the new baseline. With an empty stack,
     * false leaves back handling to the caller. Otherwise the top fragment is shown again and true
     * is returned.
     */
    @Override
    public boolean handleOnBackPressed(MainMenuFragmentActivity displayActivity) {
        videoPlaying = false;
        Log.d("NewContent", VideoModule.class.getSimpleName() + " handleOnBackPressed: isAudioGuideDisplayVisible: " + maySwitch());
        updateBackPressedNewContentState();
        if (fragmentStack.isEmpty()) {
            displayActivity.disableResideMenu(false);
            return false;
        }
        if (displayActivity != null) {
            displayActivity.disableResideMenu(false);
            Fragment back = fragmentStack.pop();
            displayActivity.getSupportFragmentManager()
                           .beginTransaction()
                           .replace(R.id.content_frame, back)
                           .commit();
        }
        return true;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    /**
     * Hands the markers to the consumer as a side effect and always returns true.
     */
    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        giveMarkersTo(consumer);
        return true;
    }

    private boolean isMyModuleActive(MainMenuFragmentActivity main) {
        if (main == null) return false;
        // Activity is checked by factory class name, which must stay equal to getFactoryClassName.
        return main.isModuleActive("de.lanribex.beacon.basis.modul.video.VideoFactory");
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }

    @Override
    public boolean isReady() {
        return dynConfLoaded;
    }

    /**
     * Switching screens on discovery is allowed only while no document or video is reported as
     * showing.
     */
    private boolean maySwitch() {
        return !videoPlaying;
    }

    /**
     * Replaces the baseline with a copy of the given beacons; null leaves the baseline unchanged,
     * and an empty list empties it.
     */
    private void setLastDiscoveredBeacon(List<DeviceConfig> beacons) {
        if (beacons != null) {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " setLastDiscoveredBeacon(List)");
            lastDiscoveredBeacons.clear();
            for (DeviceConfig deviceConfig : beacons) {
                lastDiscoveredBeacons.add(deviceConfig);
                Log.d("NewContent", VideoModule.class.getSimpleName() + " setLastDiscoveredBeacon(List): deviceConfig: " + deviceConfig.toString());
            }
        }
    }

    /**
     * True when any incoming beacon with a uuid is missing from the baseline, compared by uuid
     * ignoring case, major and minor. Example: baseline [A/1/2] and incoming [A/1/2, B/1/1] give
     * true because of B. An empty baseline, null input, only known beacons or an exception give
     * false, and beacons without uuid are skipped.
     */
    private boolean isNewContent(List<DeviceConfig> beacons) {
        boolean isNewContent = false;
        try {
            if (beacons != null && lastDiscoveredBeacons.size() > 0) {
                // If recently discovered and last discovered beacons are equal the content by the beacon is not new.
                for (DeviceConfig deviceConfig : beacons) {
                    String uuid = deviceConfig.getUuid();
                    if (uuid != null) {
                        int major = deviceConfig.getMa();
                        int minor = deviceConfig.getMi();
                        boolean beaconFound = false;
                        for (DeviceConfig lastDeviceConfig : lastDiscoveredBeacons) {
                            if (uuid.equalsIgnoreCase(lastDeviceConfig.getUuid()) && major == lastDeviceConfig.getMa() && minor == lastDeviceConfig.getMi()) {
                                // Beacon found in last discovered beacons.
                                beaconFound = true;
                                break;
                            }
                        }
                        // The first unknown beacon decides true; a known beacon resets the flag,
                        // so the loop ends false when all are known.
                        if (!beaconFound) {
                            // Beacon not found in last beacons -> content is new!
                            isNewContent = true;
                            break;
                        } else {
                            isNewContent = false;
                        }
                    }
                }
            } else {
                isNewContent = false;
            }
        } catch (Exception e) {
            isNewContent = false;
            Log.e("NewContent", VideoModule.class.getSimpleName() + " isNewContent Exception: " + e.getMessage());
        }
        return isNewContent;
    }

    /**
     * Replaces the pending new-content beacons with a copy of the given list; null leaves them
     * unchanged.
     */
    private void setNewContentDiscoveredBeacons(List<DeviceConfig> beacons) {
        if (beacons != null) {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " setNewContentDiscoveredBeacons(List)");
            newContentDiscoveredBeacons.clear();
            for (DeviceConfig deviceConfig : beacons) {
                newContentDiscoveredBeacons.add(deviceConfig);
                Log.d("NewContent", VideoModule.class.getSimpleName() + " setNewContentDiscoveredBeacons(List): deviceConfig: " + deviceConfig.toString());
            }
        }
    }

    /**
     * Takes a View visibility constant and applies it to the latest display fragment's new-content
     * view; nothing happens without such a fragment or view, and errors are only logged.
     */
    private void setNewContentBarVisibility(int visibilty) {
        try {
            if (audioGuideDisplayFragment != null) {
                View content = audioGuideDisplayFragment.getNewContentView();
                if (content != null) {
                    Log.d("NewContent", VideoModule.class.getSimpleName() + " setNewContentBarVisibility: " + visibilty);
                    content.setVisibility(visibilty);
                }
            }
        } catch (Exception e) {
            Log.e("NewContent", VideoModule.class.getSimpleName() + " setNewContentBarVisibility Exception: " + e.getMessage());
        }
    }

    /**
     * Wraps the lost beacon's uuid, major and minor in a DeviceConfig with id 0 so it can be
     * compared with the stored beacon lists. Pending new content is dropped when the lost beacon
     * is not in the baseline, and during playback the bar is hidden once no pending beacons
     * remain.
     */
    @Override
    public void onBeaconLost(Beacon beacon) {
        try {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost: " + beacon.toString());
            // Create DeviceConfig from lost beacon.
            String uuid = beacon.getProximityUUID();
            int major = beacon.getMajor();
            int minor = beacon.getMinor();
            // Id 0 is used because only uuid, major and minor matter for the comparisons.
            DeviceConfig lostDeviceConfig = new DeviceConfig(0, uuid, major, minor);
            List<DeviceConfig> devicesConfigs = new ArrayList<>();
            devicesConfigs.add(lostDeviceConfig);
            updateNewContentLostState(devicesConfigs);
            if (!maySwitch()) {
                Log.d("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost: AudioGuideDisplayFragment is visible");
                if (newContentDiscoveredBeacons.size() == 0) {
                    // Lost last beacon, no new Content available
                    Log.d("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost: No new content");
                    setNewContentBarVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on back press after videoPlaying was cleared. If beacons were collected during
     * playback, they replace the baseline so they are not reported again; with none, the old
     * baseline stays.
     */
    private void updateBackPressedNewContentState() {
        if (maySwitch()) {
            if (newContentDiscoveredBeacons.size() > 0) {
                // Update last discovered beacons with all beacons currently available but not active. While in AudioGuideDisplayFragment,
                // the discovered beacons were backed up in newContentDiscoveredBeacons.
                lastDiscoveredBeacons = new ArrayList<DeviceConfig>(newContentDiscoveredBeacons);
                newContentDiscoveredBeacons.clear();
            }
        }
    }

    /**
     * Called only while switching is blocked: unknown beacons are stored as pending and the bar
     * shown, otherwise pending beacons are dropped and the bar hidden.
     */
    private void updateNewContentState(List<DeviceConfig> beacons) {
        if (isNewContent(beacons)) {
            // Set new content flag.
            setNewContentDiscoveredBeacons(beacons);
            setNewContentBarVisibility(View.VISIBLE);
        } else {
            // On the other hand, if discovered beacons are not new, empty the discovered beacons.
            newContentDiscoveredBeacons.clear();
            setNewContentBarVisibility(View.GONE);
        }
    }

    /**
     * A lost beacon outside the baseline is treated as the source of pending new content, so that
     * content is dropped and the bar hidden; known beacons change nothing.
     */
    private void updateNewContentLostState(List<DeviceConfig> beacons) {
        if (isNewContent(beacons)) {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost: Lost beacons are new content.");
            // Reset the new content state.
            newContentDiscoveredBeacons.clear();
            setNewContentBarVisibility(View.GONE);
        } else {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " onBeaconLost: Lost beacons are not new content.");
        }
    }

    /**
     * When switching is allowed, the baseline becomes just this beacon and pending content is
     * cleared; then every configured device matching it runs its proximity action if the computed
     * proximity is good enough. Several matches run doAction several times, and the last committed
     * fragment stays. During playback only the new-content state is updated.
     */
    @Override
    public void onDiscover(Beacon beacon) {
        Log.d("NewContent", VideoModule.class.getSimpleName() + " onDiscover(Beacon): " + beacon.toString());
        // Create DeviceConfig from discovered beacon.
        String uuid = beacon.getProximityUUID();
        int major = beacon.getMajor();
        int minor = beacon.getMinor();
        DeviceConfig deviceConfig = new DeviceConfig(0, uuid, major, minor);
        List<DeviceConfig> beacons = new ArrayList<>();
        beacons.add(deviceConfig);
        if (maySwitch()) {
            // Update to lastly found beacons.
            setLastDiscoveredBeacon(beacons);
            // Empty new content beacons.
            newContentDiscoveredBeacons.clear();

            MainMenuFragmentActivity displayActivity = getMainFragment();
            if (isMyModuleActive(displayActivity)) {
                for (DeviceConfig deviceConfig1 : deviceAction.keySet()) {
                    if (deviceConfig1.matchesBeacon(beacon)) {
                        AbstractAction action = deviceAction.get(deviceConfig1);
                        if (action.getType() == ActionType.PROXIMITY) {
                            ProximityAction proximityAction = (ProximityAction) action;
                            Utils.Proximity proximity = Utils.computeProximity(beacon);
                            if (proximityAction.getActivator()
                                               .proximityGoodEnough(proximity)) {
                                // No device id is passed, so tracking for this path carries a null
                                // device id.
                                doAction(displayActivity, proximityAction, null);
                            }
                        }
                    }
                }
            }
        } else {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " (Beacon) May not switch");
            // Check if discovered beacons are new content.
            updateNewContentState(beacons);
        }
    }

    /**
     * When switching is allowed, the list's beacons become the baseline and, if this module is
     * active, the action registered for this list is run. The result is doAction's answer,
     * otherwise false. The list must be one of listAction's keys and hold at least one beacon.
     */
    @Override
    public boolean onDiscover(BeaconList beacons) {
        Log.d("NewContent", VideoModule.class.getSimpleName() + " onDiscover(BeaconList): ");

        if (maySwitch()) {
            Log.d("Beacon", VideoModule.class.getSimpleName() + " (BL) May switch");

            // Update to lastly found beacons.
            if (beacons != null) {
                setLastDiscoveredBeacon(beacons.getBeacons());
            }
            // Empty new content beacons.
            newContentDiscoveredBeacons.clear();

            MainMenuFragmentActivity displayActivity = getMainFragment();

            if (isMyModuleActive(displayActivity)) {
                Log.d("Beacon", VideoModule.class.getSimpleName() + " (BL) Module is active");
                ProximityAction action = listAction.get(beacons);

                DeviceConfig deviceConfig = beacons.getBeacons()
                                                   .get(0);
                List<String> strings = new Vector<String>(Arrays.asList(deviceConfig.getUuid(), String.valueOf(deviceConfig.getMa()), String.valueOf(
                        deviceConfig.getMi())));
                // The device id is "uuid/major/minor" of the list's first beacon, e.g. uuid "abc"
                // with major 1 and minor 2 gives "abc/1/2".
                String deviceId = StringUtil.join(strings, "/");
                return doAction(displayActivity, action, deviceId);
            } else {
                Log.d("Beacon", VideoModule.class.getSimpleName() + " (BL) Not active");
            }
        } else {
            Log.d("NewContent", VideoModule.class.getSimpleName() + " (BL) May not switch");
            // Check if discovered beacons are new content.
            if (beacons != null) {
                updateNewContentState(beacons.getBeacons());
            }
        }
        return false;
    }

    /**
     * Returns false during playback so the display stays. Under another module it returns true and
     * leaves the screen alone. Otherwise it drops the back stack and returns to the start screen
     * of the current mode.
     */
    @Override
    public boolean outOfSight(BeaconList beaconList) {
        Log.d("NewContent", VideoModule.class.getSimpleName() + " outOfSight: ");
        if (videoPlaying) return false;
        // Under another module the list is only dropped; that module's screen stays.
        if (!isMyModuleActive(getMainFragment())) return true;

        // Cleared so back from the start screen cannot reopen content of a region that is out of
        // sight.
        clearFragmentStack();

        MainMenuFragmentActivity displayActivity = getMainFragment();

        if (showMultiAudioGuide) {
            if (displayActivity != null) {
                FragmentTransaction tta = displayActivity.getSupportFragmentManager()
                                                         .beginTransaction();
                MultiAudioGuideStartFragment startFrag = new MultiAudioGuideStartFragment(true, this);
                tta.replace(R.id.content_frame, startFrag)
                   .commit();
            }
        } else {
            if (displayActivity != null) {
                displayActivity.getSupportFragmentManager()
                               .beginTransaction()
                               .replace(R.id.content_frame, new AudioGuideStartFragment(true))
                               .commit();
            }
        }
        return true;
    }

    private void clearListActions(){
        listAction.clear();
    }

    public void clearFragmentStack() {
        fragmentStack.clear();
    }

    public void pushFragment(Fragment f) {
        fragmentStack.push(f);
    }

    @Override
    public void register(ModuleReadyStateListener moduleReadyStateListener) {
        readyStateListeners.add(moduleReadyStateListener);
    }

    /**
     * The tracking path starts with "de" and "audioguide", followed by switchTitle and mediaTitle
     * when they are not null; e.g. mediaTitle alone gives [de, audioguide, mediaTitle].
     */
    private void sendAudioGuideTrackEvent(String switchTitle, String mediaTitle, String agConfigId, String buttonId, String regionId, String deviceId, String actionId) {
        // Arrays.asList gives a fixed-size list, so it is copied into a Vector before titles are
        // appended.
        List<String> stack = new Vector<String>(Arrays.asList("de", "audioguide"));
        if (switchTitle != null) stack.add(switchTitle);
        if (mediaTitle != null) stack.add(mediaTitle);

            // The ids are passed through unchanged, and the callers in this class leave some of
            // them null.
            BeaconCMSApp.getInstance().getTrackingManager().trackAudioGuideEvent(agConfigId, buttonId, regionId, deviceId, actionId, stack);
    }

    /**
     * Called from the display side; true blocks screen switching until back is pressed.
     */
    public void showingDocument(boolean on) {
        this.videoPlaying = on;
        Log.d("Beacon", VideoModule.class.getSimpleName() + " showingDocument: videoPlaying: " + videoPlaying);
    }

    /**
     * Attaches this module to every registered list and marks it as wanting to listen. Ranging is
     * started here only when the beacon wrapper is not yet connected, so setListActions should
     * have run before for lists to exist.
     */
    public void startListening() {
        for (BeaconList beaconList : listAction.keySet()) {
            beaconList.setListener(this);
        }
        shouldStart = true;

        if (!BMWrapper.instance().isConnected()) {
            BMWrapper.instance().connect();
            BMWrapper.instance().updateRanging();
            AudioguideBeaconManager.instance().doRange(true);
        }
    }

    @Override
    public void unRegister(ModuleReadyStateListener moduleReadyStateListener) {
        readyStateListeners.remove(moduleReadyStateListener);
    }

    /**
     * Toggles the favourite stored under "confId:resourceSetId", e.g. "12:3", and returns the stored state
     * afterwards.
     */
    public boolean updateFavoriteState(int resourceSetId, String activeConfId) {
        // Needs a current main menu activity for the context.
        FavoriteAGPreferencesManager favMan = FavoriteAGPreferencesManager.getInstance(getMainFragment()
                                                                                               .getApplicationContext());
        Boolean curFav = null;
        if (favMan != null) {
            // The key has the form "confId:resourceSetId" and is built identically in all three
            // calls, so the stored entry is the one that is toggled and read back.
            curFav = favMan.isProxAFavoriteIndex(activeConfId + ":" + resourceSetId);
            if (curFav) { //toggle
                favMan.setProxAFavoriteIndex(false, activeConfId+":"+resourceSetId);
            } else {
                favMan.setProxAFavoriteIndex(true, activeConfId+":"+resourceSetId);
            }
        }
        Log.i("Update Favo FROM", "curID" + activeConfId + ":" + resourceSetId + " IsFAv: " + curFav);

        // The state is read back from the store instead of returning the toggled value.
        return favMan.isProxAFavoriteIndex(activeConfId+":"+resourceSetId);
    }

    /**
     * Shows the stored favourite state for "config:resourceSetId" without changing it.
     */
    public void updateFavoriteStateFirst(int resourceSetId, String activeConfig, ImageView iv) {
        FavoriteAGPreferencesManager favMan = FavoriteAGPreferencesManager.getInstance(getMainFragment()
                                                                                               .getApplicationContext());
        // The icon reflects the stored state only; nothing is written here.
        if (favMan.isProxAFavoriteIndex(activeConfig+":"+resourceSetId)){
            iv.setImageResource(R.drawable.ic_fav_true);
        }
        else {
            iv.setImageResource(R.drawable.ic_fav_false);
        }
    }

    /**
     * Registers the audio-guide beacon manager with the wrapper and empties its lists before
     * storing the config. Single mode builds the beacon lists right away from the module-level
     * actions; multi mode builds none here.
     */
    private void useConf(ModuleConfig audioguide, BeaconConfig beaconConfig) {
        BMWrapper.instance()
                 .addAdditionalManager(AudioguideBeaconManager.instance());
        AudioguideBeaconManager.instance()
                               .clearBeaconLists();
        this.beaconConfig = beaconConfig;

        audioguideConfigList = audioguide.getAudioguideConfigs();
        // Multi mode needs both null module-level actions and a non-null audioguide config list;
        // an empty action list still counts as single mode.
        if (audioguide.getActions() == null && audioguideConfigList != null)  {
            Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": Use multi audioguide.");
            showMultiAudioGuide = true;
        } else {
            Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": Use single audioguide.");
            showMultiAudioGuide = false;
            setListActions(audioguide.getActions());
        }
        Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": useConf - listAction.size: " + listAction.size());
    }

    public BeaconConfig getBeconConfig() {
        return beaconConfig;
    }

    /**
     * Rebuilds all beacon lists from the given action ids. Both listAction and the manager's lists
     * are emptied first, so a null or empty list or a missing config leaves no lists at all.
     * Non-proximity actions are skipped.
     */
    public void setListActions(List<String> actionList) {
        Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": setListActions");
        // Remove all current beacon lists.
        clearListActions();
        AudioguideBeaconManager audioguideBeaconManager = AudioguideBeaconManager.instance();
        audioguideBeaconManager.clearBeaconLists();

        if (actionList == null || actionList.size() == 0 || beaconConfig == null) {
            return;
        }

        Log.d("MultiAudioguide", VideoModule.class.getSimpleName() + ": setListActions: new actionList.size: " + actionList.size());
        for (String actionId : actionList) {
            AbstractAction action = beaconConfig.getActionConf(actionId);
            if (action.getType() != ActionType.PROXIMITY) {
                continue;
            }
            ProximityAction proximityAction = (ProximityAction) action;
            // One BeaconList per region, e.g. an action with regions 4 and 7 yields two lists
            // mapped to the same action.
            for (Integer regionId : proximityAction.getRegionIds()) {
                RegionConfig regionConfig = beaconConfig.getRegionConf(regionId);
                BeaconList.Builder builder = BeaconList.create()
                                                       .withProximity(proximityAction.getActivator())
                                                       .withTime(3.0f)
                                                       .withListener(this, "ag");
                // Every device of the region is added, so any of them can trigger the list.
                for (Integer beaconId : regionConfig.getDeviceIds()) {
                    builder = builder.withBeacon(beaconConfig.getDevice(beaconId));
                }

                BeaconList beaconList = builder.build();
                listAction.put(beaconList, proximityAction);
                audioguideBeaconManager.addBeaconList(beaconList);
            }
        }
        // Ranging is refreshed only when at least one list was built.
        if (listAction.size() > 0) {
            BMWrapper.instance()
                     .updateRanging();
            AudioguideBeaconManager.instance()
                                   .doRange(true);
        }
    }
}
