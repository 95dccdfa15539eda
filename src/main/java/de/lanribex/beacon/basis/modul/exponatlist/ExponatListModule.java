/*
 * Builds a beacon-driven list of proximity actions from the "audioguide" module config and shows
 * the media behind a chosen row. acceptConfig hands the config to useConf, which calls
 * fillActionList once per guide. fillActionList groups the actions in multiListActions, records a
 * device identifier for each action, and registers one BeaconList per region with
 * ExponatListBeaconManager. initListView then fills either a guide picker or one guide's action
 * list. A click pushes the current fragment onto videoModule's stack and replaces content_frame
 * with the next fragment. The first beacon discovery hides the start fragment's overlay and stops
 * listening.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.AudioGuideSwitchButtonCallback;
import de.lanribex.beacon.basis.modul.video.AudioGuideSwitchFragment;
import de.lanribex.beacon.basis.modul.video.VideoModule;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jsoup.helper.StringUtil;

public class ExponatListModule extends AbstractModule implements AudioGuideSwitchButtonCallback, BeaconListListener {
    private static final String LOGTAG = "ExponatList";
    /**
     * Holds only the actions of the guide currently shown that have a row, in row order;
     * initListView clears and refills it, and createListRowContent removes the actions without a row.
     */
    List<ProximityAction> actions = new Vector<>();
    /**
     * Keyed by the guide index assigned in useConf (0, 1, ...). Each value pairs a ("Guide:" +
     * (index + 1), resource set id) pair with that guide's proximity actions. The resource set id
     * is -1 when only the module's own action list is used.
     */
    private Map<Integer, Pair<Pair<String, Integer>, List<ProximityAction>>> multiListActions = new HashMap<>();
    /**
     * Holds, for each registered action, the uuid, getMa and getMi values of the first device of
     * its first region, joined with "/". showActionIfPossible passes this string on to the switch
     * fragment.
     */
    private Map<ProximityAction , String> mapActionsToIdents = new HashMap<>();
    /**
     * titleImagePath, listResCfgs and listPActionIds are parallel lists: index i in each describes
     * the same row, so they are appended and cleared together. The same holds for
     * guideTitleImagePath and guideKeys, the multiListActions key of each guide picker row.
     */
    private List<Pair<String, Pair<String, String>>> titleImagePath = new Vector<>();
    private List<Pair<String, Pair<String, String>>> guideTitleImagePath = new Vector<>();
    private List<Integer> guideKeys = new Vector<>();
    private List<ResourceSetConfig> listResCfgs = new Vector<>();
    private List<String> listPActionIds = new Vector<>();
    private BeaconConfig config;
    /**
     * The listeners registered here are told the ready state each time acceptConfig runs.
     */
    private Set<ModuleReadyStateListener> readyStateListeners = new HashSet();
    private VideoModule videoModule;

    /**
     * Set by startListening and cleared by stopListening; doesListen also requires this module to
     * be active.
     */
    private boolean shouldStart;
    /**
     * The fragment last set up by initListView as a list start; onDiscover hides its overlay.
     */
    private ExponatListOverlayHider startFragment;

    /**
     * True only when the constructor got _dynConf == 1; otherwise acceptConfig ignores every
     * config.
     */
    private boolean dynConf = false;
    /**
     * Set once a config with an "audioguide" module config has been used; isReady reports it.
     */
    private boolean dynConfLoaded = false;
    /**
     * Rebuilt by each createSwitchFragment call, index-aligned with the button list it passes to
     * the switch fragment. clicked uses the button index to pick the set to display.
     */
    private List<ResourceSetConfig> buttons = new Vector<>();
    /**
     * The lists built by fillActionList. useConf detaches their listeners and drops them before
     * loading a new config.
     */
    private List<BeaconList> currentBeaconLists = new Vector<>();
    /**
     * Set by useConf when more than one guide was filled; getFragment uses it to choose between
     * the guide picker and the plain list.
     */
    private boolean hasMultipleGuides = false;


    public ExponatListModule(String icon, String title, int showInMenu, int showInStartPage) {
        // Passes _dynConf 0, so a module built this way never loads a config in acceptConfig.
        this(icon, title, showInMenu, showInStartPage, 0);
    }
    public ExponatListModule(String icon, String title, int showInMenu, int showInStartPage, int _dynConf) {
        super(icon, title, showInMenu, showInStartPage);
        dynConf = _dynConf == 1;
        // Looked up once by its factory name. Back handling, fragment pushes and stack clearing
        // all go through this instance.
        videoModule = (VideoModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
    }

    @Override
    public final boolean acceptConfig(BeaconConfig cfg)
    {
        // Every path of this method returns false, whether or not the config was used.
        if(!dynConf)
        {
            return false;
        }
        if(cfg.hasConfigForModule("audioguide"))
        {
            useConf(cfg.getModuleConfig("audioguide"), cfg);
            dynConfLoaded = true;
        }
        // Listeners are notified even when the config had no "audioguide" entry, so they then see
        // the ready state left from earlier.
        for(ModuleReadyStateListener readyStateListener : readyStateListeners) {
            readyStateListener.isReady(this, isReady());
        }

        return false;
    }


    /**
     * One row per guide in ascending key order; guideKeys holds the key of each row. A guide whose
     * header set is not found gets no row.
     */
    private void createGuideListRowContent(Helper helper) {
        BeaconConfig currentCfg = BeaconCMSApp.getInstance().getCurrentConfig();
        int curLangID = BeaconCMSApp.getInstance().getCurLangId();
        Set<Integer> keySet = multiListActions.keySet();
        Vector<Integer> keys  = new Vector<Integer>(keySet);
        keys.sort(Integer::compareTo);
        for(Integer key: keys){
            Pair<Pair<String, Integer>, List<ProximityAction>> pair = multiListActions.get(key);
            // pair.first.second is the resource set id stored by fillActionList, -1 for the
            // single-list case.
            ResourceSetConfig currentResCfg = currentCfg.getResourceSet(pair.first.second);
            String currentTitle = null;
            String currentImgFileName = null;
            String currentImgPath = null;

            if(currentResCfg != null) {
                // When a set holds several TEXT or IMAGE resources, the last of each kind
                // overwrites the earlier ones.
                for (Integer resID : currentResCfg.getResources()) {
                    ResourceConfig currentResource = currentCfg.getResource(resID);
                    if (currentResource.getResType() == RessourceType.TEXT) {
                        try{
                            currentTitle = currentResource.getItems().get(curLangID).getTitle();
                        } catch(Exception e) {
                            //Fall back to the first item if the current language is missing
                            currentTitle = currentResource.getItems().get(0).getTitle();
                        }
                    }
                    else if(currentResource.getResType() == RessourceType.IMAGE) {
                        // Items are indexed by language id here without a fallback, so with two or
                        // more items curLangID must be a valid index.
                        if(currentResource.getItems().size() > 1) {
                            currentImgFileName = currentResource.getItems().get(curLangID).getTextOrFile();
                        }
                        else {
                            //If there is only one image, just take it, whatever language it is!
                            currentResource.getItems().get(0).setInternalFile(true);
                            currentImgFileName = currentResource.getItems().get(0).getTextOrFile();

                        }
                        // The directory and the file name are kept apart in the row pair, as
                        // (title, (directory, file name)).
                        currentImgPath = helper.getDefaultPathInternal() + "current/";
                    }
                }
                // Title or image parts stay null when the set has no TEXT or IMAGE resource, yet
                // the row is still added.
                guideTitleImagePath.add(new Pair<String, Pair<String, String>>(currentTitle, new Pair<String,String>(currentImgPath, currentImgFileName)));
                guideKeys.add(key);
            }
        }
    }

    /**
     * Builds a row per action from its own resources, or else from the AG_MEDIA_SELECT_HEADER set
     * of its first document. Actions with neither get no row and are removed from actions.
     */
    private void createListRowContent(Helper helper)
    {
        BeaconConfig currentCfg = BeaconCMSApp.getInstance().getCurrentConfig();
        int curLangID = BeaconCMSApp.getInstance().getCurLangId();
        List<String> actionsToDel = new Vector<>();
        // An explicit iterator is used so that iter.remove can drop row-less actions while
        // walking, keeping actions aligned with the rows.
        Iterator<ProximityAction> iter = actions.iterator();
        while(iter.hasNext())
        {
            ProximityAction currentAction = iter.next();
            List<Integer> resIDs = currentAction.getResourceIds();
            String currentTitle = null;
            String currentImgFileName = null;
            String currentImgPath = null;
            if(resIDs.size() > 0)
            {
                // A set built on the fly with id -1 and type AG_MEDIA wraps the action's own
                // resources, so the adapter gets one set per row either way.
                ResourceSetConfig currentResCfg = new ResourceSetConfig(-1, ResourceSetType.AG_MEDIA, resIDs);
                if(currentCfg != null) {
                    for (Integer resID : currentResCfg.getResources()) {
                        ResourceConfig currentResource = currentCfg.getResource(resID);
                        if (currentResource.getResType() == RessourceType.TEXT) {
                            try{
                                currentTitle = currentResource.getItems().get(curLangID).getTitle();
                            } catch(Exception e) {
                                //Fall back to the first item if the current language is missing
                                currentTitle = currentResource.getItems().get(0).getTitle();
                            }
                        }
                        else if(currentResource.getResType() == RessourceType.IMAGE)
                        {
                            if(currentResource.getItems().size() > 1) {
                                currentImgFileName = currentResource.getItems().get(curLangID).getTextOrFile();
                            }
                            else{
                                //If there is only one image, just take it, whatever language it is!
                                currentResource.getItems().get(0).setInternalFile(true);
                                currentImgFileName = currentResource.getItems().get(0).getTextOrFile();
                            }
                            currentImgPath = helper.getDefaultPathInternal() + "current/";
                        }
                    }
                }
                // The three parallel lists get one entry each here and in the header branch, so
                // row i, its set and its action id share an index.
                titleImagePath.add(new Pair<String, Pair<String, String>>(currentTitle, new Pair<String,String>(currentImgPath, currentImgFileName)));
                listResCfgs.add(currentResCfg);
                listPActionIds.add(currentAction.getId());
            }
            else
            {
                // Only the first document is looked at, so this branch needs the action to have at
                // least one document id.
                DocumentConfig docCfg = currentCfg.getDocumentConf(currentAction.getDocumentIds().get(0));
                Iterator<Integer> rsIter = docCfg.getResourceSets().iterator();
                ResourceSetConfig audioGuideHeaderRes = null;
                while(rsIter.hasNext())
                {
                    ResourceSetConfig target = currentCfg.getResourceSet(rsIter.next());
                    if(target.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER))
                    {
                        audioGuideHeaderRes = target;
                        // The first AG_MEDIA_SELECT_HEADER set of the document wins.
                        break;
                    }
                }
                if (audioGuideHeaderRes != null)
                {
                    currentTitle = null;
                    currentImgFileName= null;
                    currentImgPath = null;
                    for (Integer resID : audioGuideHeaderRes.getResources())
                    {
                        ResourceConfig currentResource = currentCfg.getResource(resID);
                        if (currentResource.getResType() == RessourceType.TEXT) {
                            try{
                                currentTitle = currentResource.getItems().get(curLangID).getTitle();
                            } catch(Exception e) {
                                //Fall back to the first item if the current language is missing
                                currentTitle = currentResource.getItems().get(0).getTitle();
                            }
                        }
                        else if(currentResource.getResType() == RessourceType.IMAGE)
                        {
                            if(currentResource.getItems().size() > 1) {
                                currentImgFileName = currentResource.getItems().get(curLangID).getTextOrFile();
                            }
                            else {
                                //If there is only one image, just take it, whatever language it is!
                                currentResource.getItems().get(0).setInternalFile(true);
                                currentImgFileName = currentResource.getItems().get(0).getTextOrFile();
                            }
                            currentImgPath = helper.getDefaultPathInternal() + "current/";
                        }
                    }
                    titleImagePath.add(new Pair<String, Pair<String, String>>(currentTitle, new Pair<String,String>(currentImgPath, currentImgFileName)));
                    listResCfgs.add(audioGuideHeaderRes);
                    listPActionIds.add(currentAction.getId());
                }
                else
                {
                    // Removing the action keeps actions.get(i) in step with row i for the click
                    // handler.
                    iter.remove();
                }
            }
        }
    }

    @Override
    public final Class<? extends Fragment> getFragment()
    {
        // The guide picker is the entry fragment only when useConf filled two or more guides.
        if(hasMultipleGuides)
           return ExponatGuideListFragment.class;
        else
           return ExponatListFragment.class;
    }

    @Override
    protected final int getLayout()
    {
        return R.layout.fragment_ag_list_exponate;
    }

    /**
     * Returns null when there is no current activity or it is not a MainMenuFragmentActivity;
     * isMyModuleActive turns that null into false.
     */
    private MainMenuFragmentActivity getMainFragment()
    {
        AbstractBeaconActivity curActivity = BeaconCMSApp.getInstance().getCurrentActivity();
        MainMenuFragmentActivity target = null;
        if(curActivity != null && MainMenuFragmentActivity.class.isAssignableFrom(curActivity.getClass()))
        {
            target = (MainMenuFragmentActivity)curActivity;
        }
        return target;
    }

    //Back button handling is delegated to the video module
    @Override
    public boolean handleOnBackPressed(MainMenuFragmentActivity target) {
        return videoModule.handleOnBackPressed(target);
    }

    /**
     * guideNum is only read in the action-list branch, as the multiListActions key of the guide to
     * show.
     */
    public void initListView(ListView listView, final Context context, final Fragment fragment, int guideNum)
    {
        boolean isGuide;
        if(fragment instanceof ExponatGuideListFragment)
        {
            isGuide = true;
            startFragment =  (ExponatGuideListFragment) fragment;
            videoModule.clearFragmentStack();
        } else {
            isGuide = false;
            // With several guides, this list was opened from the picker by showListFragment, which
            // has already pushed the picker onto the stack. Clearing the stack here would drop
            // that entry, so startFragment also stays the picker.
            if(!hasMultipleGuides) {
                startFragment = (ExponatListFragment) fragment;
                //Make sure the fragment stack is empty for this case, too!
                videoModule.clearFragmentStack();
            }
        }

        if(isGuide)
        {
            // Both parallel lists are cleared before rebuilding so that adapter positions start at
            // index 0 again.
            guideTitleImagePath.clear();
            guideKeys.clear();
            createGuideListRowContent(Helper.getInstance(context));
            ExponatGuideListAdapter cAdapter = new ExponatGuideListAdapter(context, guideTitleImagePath,
                    Helper.getInstance(context));
            listView.setAdapter(cAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //create the list fragment with the appropriate guide number ordering!
                    //list orders set during multilistaction generation
                    Log.e(LOGTAG, "click:" + i);
                    // Guides without a header set get no row, so the position must go through
                    // guideKeys. For example, with keys 0, 1 and 2 where guide 1 has no header,
                    // positions 0 and 1 open guides 0 and 2.
                    showListFragment(guideKeys.get(i), fragment);
                }
            });
        }
        else
        {
            titleImagePath.clear();
            actions.clear();
            listPActionIds.clear();
            listResCfgs.clear();
            // guideNum must be a key that useConf filled, for example 0 for a single list; any
            // other key gives a null pair.
            Pair<Pair<String, Integer>, List<ProximityAction>> pair = multiListActions.get(guideNum);
            List<ProximityAction> listActions = pair.second;
            Iterator<ProximityAction> iter = listActions.iterator();
            while (iter.hasNext())
            {
                // Actions are copied into the shared list so that createListRowContent's removals
                // leave the guide's own list in multiListActions intact.
                actions.add(iter.next());
            }
            createListRowContent(Helper.getInstance(context));
            ExponatListAdapter cAdapter = new ExponatListAdapter(context, titleImagePath, listResCfgs, listPActionIds,
                    Helper.getInstance(context));
            listView.setAdapter(cAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i maps to actions.get(i), which holds only the actions with a row.
                    ProximityAction target = actions.get(i);
                    showActionIfPossible(target, fragment);
                }
            });
        }


    }

    /**
     * Runs only while this module is active in the main activity. The picker is pushed onto
     * videoModule's stack before content_frame is replaced by a list for the chosen guide, with
     * its overlay hidden.
     */
    private void showListFragment(int guideNum, Fragment fragment) {
        MainMenuFragmentActivity target = getMainFragment();
        if(isMyModuleActive(target)) {
            ExponatListFragment realList = new ExponatListFragment();
            realList.hideOverlay();
            realList.setGuideNum(guideNum);
            videoModule.pushFragment(fragment);
            target.disableResideMenu(true);
            FragmentManager fragmentManager = target.getSupportFragmentManager();
            fragmentManager.beginTransaction().
                    replace(R.id.content_frame, realList).commit();
        }
    }



    private void useConf(ModuleConfig modCfg, BeaconConfig config)
    {
        // The beacon manager is added to BMWrapper on every config load and its lists are cleared,
        // so fillActionList starts from an empty manager.
        BMWrapper.instance().addAdditionalManager(ExponatListBeaconManager.instance());
        ExponatListBeaconManager.instance().clearBeaconLists();
        Iterator<BeaconList> iter = currentBeaconLists.iterator();
        while(iter.hasNext())
        {
            // Old lists lose their listener so they no longer report to this module after the
            // reload.
            iter.next().setListener(null);
        }
        currentBeaconLists.clear();
        this.config = config;
        this.multiListActions.clear();
        this.listPActionIds.clear();
        this.listResCfgs.clear();
        this.mapActionsToIdents.clear();

        // The module-level action list is only used when there are no per-guide configs.
        List<String> noPrefActionIds = modCfg.getActions();
        Integer id = 0;
        // Only guides with a non-empty action list get an index, so the indexes stay consecutive.
        // For example, with three guide configs where the second has no actions, the others get
        // keys 0 and 1.
        if(modCfg.getAudioguideConfigs() != null && modCfg.getAudioguideConfigs().size() > 0) {
            id = 0;
            List<AudioguideConfig> guideConfigs = modCfg.getAudioguideConfigs();
            Iterator<AudioguideConfig> guideIter = guideConfigs.iterator();
            while(guideIter.hasNext()){
                AudioguideConfig guideCfg = guideIter.next();
                noPrefActionIds = guideCfg.getActions();
                if(noPrefActionIds != null && noPrefActionIds.size() > 0){
                    fillActionList(config, noPrefActionIds, id, guideCfg.getResourceSet());
                    id += 1;
                }
            }
        }
        else if (noPrefActionIds == null || noPrefActionIds.size() == 0)
        {
            // Returning here skips the hasMultipleGuides update and ranging, so both keep their
            // state from the previous config.
            return;
        }
        else
        {
            // The single list is stored under key 0 with resource set -1, and id stays 0.
            fillActionList(config, noPrefActionIds, id, -1);
        }
        // id counts the filled guides only on the guide path. One filled guide (id 1) or the
        // single list (id 0) both give false.
        hasMultipleGuides = (id>1)?true:false;
        // Ranging is started only when at least one beacon list was built.
        if(currentBeaconLists.size() > 0) {
            BMWrapper.instance().updateRanging();
            ExponatListBeaconManager.instance().doRange(true);
        }
    }

    private void fillActionList(BeaconConfig config, List<String> actionIDs, Integer guideID,
                                Integer resourceSetID) {
        // Any earlier entry under this guideID is replaced by a fresh, empty action list.
        multiListActions.put(guideID, new Pair<Pair<String, Integer>, List<ProximityAction>>(new Pair<String, Integer>("Guide:" + (guideID + 1), resourceSetID), new Vector<ProximityAction>()));
        List<ProximityAction> currentActions = multiListActions.get(guideID).second;
        Iterator<String> iter = actionIDs.iterator();
        while(iter.hasNext())
        {
            AbstractAction action = config.getActionConf(iter.next());
            // Only PROXIMITY actions whose module is "audioguide", compared ignoring case, are
            // kept; other action ids are skipped.
            if(action.getType() == ActionType.PROXIMITY &&
                    action.getModule().equalsIgnoreCase("audioguide"))
            {
                ProximityAction target = (ProximityAction) action;
                if(currentActions == null){return;}
                // An action listed twice in the same guide is added and ranged only once.
                if(!currentActions.contains(target))
                {
                    currentActions.add(target);
                    // This needs the action to have a region and that region to have a device;
                    // only the first of each feeds the identifier.
                    DeviceConfig device = config.getDevice(config.getRegionConf(target.getRegionIds().get(0)).getDeviceIds().get(0));
                    List<String> idents = new Vector<String>(Arrays.asList(device.getUuid(), String.valueOf(device.getMa()), String.valueOf(device.getMi())));
                    String identifier = StringUtil.join(idents, "/");
                    mapActionsToIdents.put(target, identifier);
                    // Each region gets its own BeaconList holding every device of that region,
                    // using the action's activator as the proximity and this module as the
                    // listener with tag "ag".
                    for(Integer regionID : target.getRegionIds())
                    {
                        RegionConfig region = config.getRegionConf(regionID);
                        BeaconList.Builder listBuilder = BeaconList.create().withProximity(target.getActivator()).withTime(3f).
                                withListener(this, "ag");
                        for(Integer beacons :region.getDeviceIds())
                        {
                            listBuilder = listBuilder.withBeacon(config.getDevice(beacons));
                        }
                        BeaconList createdList = listBuilder.build();
                        currentBeaconLists.add(createdList);
                        ExponatListBeaconManager.instance().addBeaconList(createdList);
                    }
                }
            }
        }
    }

    /**
     * Uses the same factory class name that getFactoryClassName returns.
     */
    private boolean isMyModuleActive(MainMenuFragmentActivity target)
    {
        if(target == null)
        {
            return false;
        }
        return target.isModuleActive("de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
    }

    /**
     * Returns false when the main activity is absent or this module is not active. The identifier
     * is null for an action that fillActionList did not register.
     */
    public boolean showActionIfPossible(ProximityAction target, Fragment fragment)
    {
        MainMenuFragmentActivity curActivity = getMainFragment();
        if(isMyModuleActive(curActivity)) {
            return showAction(curActivity, target, mapActionsToIdents.get(target), fragment);
        }

        return false;
    }

    private boolean showAction(final MainMenuFragmentActivity curActivity,
                               final ProximityAction action, final String identifier, Fragment fragment)
    {
        // The region id is read before any branch, so the action must have at least one region.
        String regionID = String.valueOf(action.getRegionIds().get(0));
        String actionID = action.getId();
        List<Integer> docIDs = action.getDocumentIds();
        if(docIDs.size() > 0)
        {
            DocumentConfig cfg = config.getDocumentConf(docIDs.get(0));
            if(cfg != null) {
                // The reside menu is disabled before createSwitchFragment runs, so it is already
                // disabled when a missing header makes this return false.
                curActivity.disableResideMenu(true);
                Fragment toDo = createSwitchFragment(cfg, action, identifier, regionID, actionID);
                if(toDo == null)
                {
                    return false;
                }
                FragmentManager fragmentManager;
                // Any exception from the push or the transaction makes this return false; the push
                // may already have happened by then.
                try {
                    videoModule.pushFragment(fragment);
                    fragmentManager = curActivity.getSupportFragmentManager();
                    fragmentManager.beginTransaction().
                            replace(R.id.content_frame, toDo).commit();
                }catch(Exception e) {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            // An action without documents shows its own resources directly, wrapped in an AG_MEDIA
            // set with id -1.
            curActivity.disableResideMenu(true);
            List<Integer> resIDs = action.getResourceIds();
            ResourceSetConfig currentResCfg = new ResourceSetConfig(-1, ResourceSetType.AG_MEDIA, resIDs);

            // When the activity is finishing, no fragment is shown but the method still returns
            // true.
            if(!curActivity.isFinishing())
            {
                AudioGuideDisplayFragment target = new AudioGuideDisplayFragment(currentResCfg, videoModule, false, true, false, action.getId());
                try {
                    videoModule.pushFragment(fragment);
                    FragmentManager fragmentManager = curActivity.getSupportFragmentManager();
                    fragmentManager.beginTransaction().
                            replace(R.id.content_frame, target).commit();
                } catch(Exception e) {
                    return false;
                }
            }

        }
        return true;
    }

    private Fragment createSwitchFragment(DocumentConfig docCfg, ProximityAction assocAct, String id, String regionID, String actionID) {
        ResourceSetConfig audioMediaSelectHeaderRes = null;
        int counter = 0;
        int curLangID = BeaconCMSApp.getInstance().getCurLangId();
        List<Pair<Integer, String>> buttonList = new Vector<>();
        // buttons and buttonList grow together, one entry per TEXT resource in an AG_MEDIA set. A
        // set with two TEXT resources therefore appears twice in buttons.
        buttons.clear();

        BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
        if(docCfg != null && config != null)
        {
            Iterator<Integer> rsIter = docCfg.getResourceSets().iterator();

            while(rsIter.hasNext())
            {
                ResourceSetConfig target = config.getResourceSet(rsIter.next());
                Log.d("ConfigBug", "rs type: " + target.toString());
                if(target.isType(ResourceSetType.AG_MEDIA))
                {
                    Iterator<Integer> resIter = target.getResources().iterator();
                    while(resIter.hasNext())
                    {
                        ResourceConfig item = config.getResource(resIter.next());
                        if(item.getResType() == RessourceType.TEXT)
                        {
                            List<ResourceItem> items = item.getItems();
                            buttons.add(target);
                            // A single text item is used whatever the language; with more items,
                            // curLangID picks one.
                            if (items.size() == 1) {
                                buttonList.add(new Pair<Integer, String>(counter, items.get(0).getTitle()));
                            } else {
                                buttonList.add(new Pair<Integer, String>(counter, items.get(curLangID).getTitle()));
                            }
                            counter += 1;
                        }
                    }
                }
                if(target.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER))
                {
                    // With no break here, the last AG_MEDIA_SELECT_HEADER set of the document is
                    // the one used.
                    audioMediaSelectHeaderRes = target;
                }
            }
        }
        // Without a header set, and so also for a null docCfg or config, no switch fragment is
        // made and null is returned.
        if(audioMediaSelectHeaderRes != null)
        {
            AudioGuideSwitchFragment target = new AudioGuideSwitchFragment(buttonList, docCfg, audioMediaSelectHeaderRes, this, buttons, assocAct, id);
            target.getTitle().getTitle();

            return target;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void clicked(int item, Fragment fragment, ProximityAction assocAct, String id, String regionID,
                        String actionID) {
        // item is a button index from the last createSwitchFragment call, so it selects the
        // matching AG_MEDIA set.
        ResourceSetConfig toShow = buttons.get(item);
        String region = String.valueOf(assocAct.getRegionIds().get(0));
        MainMenuFragmentActivity curActivity = getMainFragment();
        // Unlike showActionIfPossible, only the presence of the main activity is checked, not
        // whether this module is active.
        if(curActivity != null) {
            curActivity.disableResideMenu(true);
            AudioGuideDisplayFragment target = new AudioGuideDisplayFragment(toShow, videoModule, true, false, true, assocAct.getId());
            videoModule.pushFragment(fragment);
            FragmentManager fragmentManager = curActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction().
                    replace(R.id.content_frame, target).commit();
        }

    }

    public void buildBluetoothDialog() {
        MainMenuFragmentActivity curActivity = getMainFragment();
        Context context = curActivity.getApplicationContext();
        if(context != null) {
            Helper myHelp = Helper.getInstance(context);
            // The dialog appears when either Bluetooth or location is off; it is shown with the
            // tag "bl".
            if (!myHelp.isBluetoothEnabled() || !myHelp.isLocationEnabeld()) {
                //Open Dialog as bluetooth or location is not enabled
                Resources res = context.getResources();
                if (res != null) {
                    String title = res.getString(R.string.dl_bluetooth_title);
                    String msg = res.getString(R.string.dl_bluetooth_tip);
                    Helper.getInstance().buildAppInfoDialog(title, msg)
                            .show(curActivity.getSupportFragmentManager(), "bl");
                }
            }
        }
    }

    public void startListening()
    {
        Iterator<BeaconList> iter = currentBeaconLists.iterator();
        while(iter.hasNext())
        {
            BeaconList cur = iter.next();
            // Listeners are attached again because stopListening and useConf detach them.
            cur.setListener(this);
        }
        shouldStart = true;
        // Connecting and starting ranging happen only when BMWrapper is not connected yet;
        // otherwise only the listeners and the flag change.
        if(!BMWrapper.instance().isConnected())
        {
            BMWrapper.instance().connect();
            BMWrapper.instance().updateRanging();
            ExponatListBeaconManager.instance().doRange(true);
        }
    }

    public void stopListening()
    {
        shouldStart = false;
        Iterator<BeaconList> iter = currentBeaconLists.iterator();
        while(iter.hasNext())
        {
            BeaconList cur = iter.next();
            // Each list loses its listener and has its time reset, and with shouldStart false,
            // doesListen reports false.
            cur.removeListener();
            cur.resetTime();
        }
    }

    @Override
    public void activated(boolean activate)
    {
        if(!activate)
        {
            // Listening stops before the base class handles the deactivation.
            stopListening();
        }
        super.activated(activate);
    }

    @Override
    public boolean doesListen()
    {
        MainMenuFragmentActivity target = getMainFragment();
        return shouldStart && isMyModuleActive(target);
    }

    @Override
    public boolean outOfSight(BeaconList list) {
        // Always returns false for any list.
        return false;
    }

    @Override
    public void onBeaconLost(Beacon beacon) {
        //NOOP
    }

    @Override
    public boolean onDiscover(BeaconList list)
    {
        // The first discovery while a start fragment is set hides its overlay and stops listening.
        // startFragment is kept, so a later startListening can hide it again.
        if(startFragment != null)
        {
            startFragment.hideOverlay();
            stopListening();
        }
        return false;
    }

    @Override
    public void onDiscover(Beacon beacon)
    {
        if(startFragment != null)
        {
            startFragment.hideOverlay();
            stopListening();
        }
    }

    @Override
    public void register(ModuleReadyStateListener listener) {
        // A set holds the listeners, so registering the same listener twice keeps one entry.
        readyStateListeners.add(listener);
    }

    @Override
    public void unRegister(ModuleReadyStateListener listener) {
        readyStateListeners.remove(listener);
    }

    @Override
    public boolean isReady()
    {
        // True once acceptConfig has used an "audioguide" config.
        return dynConfLoaded;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        // This module neither consumes nor provides map markers.
        return null;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer markerConsumer) {
        return false;
    }

    @Override
    protected final String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory";
    }

}
