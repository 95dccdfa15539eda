/*
 * Connects the challenge configuration to beacon ranging for the multichallenge screen.
 * acceptConfig runs a fixed chain of steps: it picks the "challenge" module config and takes its
 * challenge configs, rebuilds the groups of the shared MultiChallenge singleton with completion
 * state from SharedPreferencesManager, and registers one beacon list per challenge item with
 * ChallengeBeaconManager. The map from beacon list to challenge and the init flags are static
 * fields of ChallengeResultHandler, so they outlive any one module instance, and later instances
 * only rebind the listener. When a list is discovered, onDiscover looks up its Challenge and
 * passes it to the registered ChallengeListener.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ChallengeConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.ChallengeClickCallback;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.multichallenge.model.BeaconDevice;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroup;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;
import de.lanribex.beacon.basis.modul.punkte.PunkteModule;

import java.util.List;

public class MultichallengeModule extends AbstractModule implements ChallengeClickCallback, BeaconListListener {

    private final String TAG = MultichallengeModule.class.getSimpleName();
    private Context context;
    private MultiChallenge multichallenge;
    private List<ChallengeConfig> challengeConfigList;
    private ModuleConfig challengeModuleConfig;
    private BeaconConfig beaconConfig;
    /**
     * Set from outside through setChallengeListener. Until it is set, onDiscover drops every
     * discovery and returns false.
     */
    private ChallengeListener challengeListener;


    /**
     * The challenge and id list parameters are not stored. Apart from the base fields, the
     * constructor keeps only the app context, which is later used to read preferences and string
     * resources.
     */
    public MultichallengeModule(final List<Challenge> challenges, final List<String>
            beaconIdList, final List<String> beaconIdSet,
                                final String title, final String icon, final int showInMenu,
                                final int showInStart) {
        super(icon, title, showInMenu, showInStart);
        context = BeaconCMSApp.getInstance().getAppContext();
    }

    @Override
    public final boolean acceptConfig(final BeaconConfig config) {
        Log.d("MultiChallenge", MultichallengeModule.class.getSimpleName() + ": acceptConfig.");
        beaconConfig = config;
        // The order matters because each setter reads the field that the previous step wrote. With
        // a null config the module and challenge fields keep their earlier values, but the groups
        // are still rebuilt.
        setChallengeModuleConfig();
        setChallengeConfigList();
        setMultichallenge();
        initChallengeBeacons();
        // Returns true even when initChallengeBeacons skipped the beacon setup.
        return true;

    }

    private void setChallengeModuleConfig() {
        if (beaconConfig != null) {
            challengeModuleConfig = beaconConfig.getModuleConfig("challenge");
        }
    }

    private void setChallengeConfigList() {
        if (challengeModuleConfig != null) {
            challengeConfigList = challengeModuleConfig.getChallengeConfigs();
        }
    }

    private void setMultichallenge() {
        multichallenge = MultiChallenge.getInstance();
        // Clearing first keeps a repeated acceptConfig from adding a second copy of each group to
        // the singleton.
        multichallenge.clearChallengeGroup();
        if (challengeConfigList != null) {
            for (ChallengeConfig challengeConfig : challengeConfigList) {
                ChallengeGroup group;
                group = MultiChallenge.createChallengeGroup(challengeConfig, beaconConfig);
                group = initializeChallengeGroupProgresss(group);
                multichallenge.addChallengeGroup(group);
            }
        }
    }

    /**
     * Copies the saved completion state into each item's flag, keyed by group id and item id. The
     * group is changed in place and the same object is returned.
     */
    private ChallengeGroup initializeChallengeGroupProgresss(ChallengeGroup group) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        ChallengeGroupItem challengeGroupItem;
        for (int i = 0; i < group.getChallengeList().size(); i++) {
            challengeGroupItem = group.getChallengeList().get(i);
            challengeGroupItem.setIsCompleted(sharedPreferencesManager.isChallengeCompletedIndex(challengeGroupItem.getChallengeGroupId(),
                    challengeGroupItem.getId()));
        }
        return group;
    }

    public MultiChallenge getMultichallenge() {
        return multichallenge;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MultichallengeFragment.class;
    }

    /**
     * Factory-Concrete-Class.
     *
     * @return FQN of factory-class
     */
    @Override
    protected final String getFactoryClassName() {
        return MultichallengeFactory.getModuleType();
    }


    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_multichallenge;
    }

    @Override
    public void challengeClicked(String id) {
        Log.d(TAG, id);
    }

    public BeaconConfig getBeaconConfig() {
        return this.beaconConfig;
    }

    /**
     * Returns false only when the factory has not set ready yet. The first successful call
     * registers the beacons, and later calls only point the existing lists at this instance.
     */
    private boolean initChallengeBeacons() {
        if (ChallengeResultHandler.challengeBeaconsInitDone) {
            // The lists are already registered, so only their listener is replaced. This sends
            // discoveries to the newest module instead of an earlier one.
            ChallengeResultHandler.updateListeners(this);
            return true;
        }

        // Returning here leaves challengeBeaconsInitDone false, so a later acceptConfig can try
        // again once ready is true.
        if (!ChallengeResultHandler.ready) {
            return false;
        }


        ChallengeBeaconManager additionalBeaconManager = ChallengeBeaconManager.
                instance();
        BMWrapper.instance().addAdditionalManager(additionalBeaconManager);

        String majorIdString = context.getString(R.string.beacon_major_id);
        int majorVal = 0;

        // If the resource is not an integer, the error is logged and setup continues with major 0.
        try {
            majorVal = Integer.parseInt(majorIdString);
        } catch (Exception ex) {
            Log.e("", PunkteModule.class.getSimpleName() + "Invalid MajorId in config: "
                    + majorIdString + ": "
                    + ex.getMessage());

        }
        String uuid = context.getString(R.string.beacon_uuid);


        for (ChallengeGroup challengeGroup : multichallenge.getChallengeGroupList()) {
            for (ChallengeGroupItem challengeGroupItem : challengeGroup.getChallengeList()) {
                // Each item gets its own list, triggered at proximity IMM with a time value of 3
                // and tagged "challenge".
                BeaconList.Builder builder = BeaconList.create()
                        .withProximity(ProximityActionActivator.IMM)
                        .withTime((float) 3)
                        .withListener(this, "challenge");

                // Every item has a beacon device here: MultiChallenge.createChallengeGroup keeps only
                // valid items, and an item whose action named no region has none and is not valid.
                BeaconDevice device = challengeGroupItem.getBeaconDevice();
                // The item id serves as the device config id. The uuid and major come from app
                // resources, and only the minor comes from the item's own device.
                DeviceConfig devConf = new DeviceConfig(challengeGroupItem.getId(), uuid,
                        majorVal, device.getMinorId());
                BeaconList list = builder.withBeacon(devConf).build();
                list.setListener(this);
                additionalBeaconManager.addBeaconList(list);
                Challenge challenge = new Challenge(challengeGroupItem.getTitle(), device.getId(), "", "",
                        "", -1, challengeGroupItem.getId());

                // Keying by list lets onDiscover map the reporting list back to its Challenge. The
                // item id is passed as the Challenge's last argument.
                ChallengeResultHandler.beaconChallengeMap.put(list, challenge);
            }
        }

        // Ranging starts only if at least one list was registered. With no items the flag below is
        // still set, so no retry happens.
        if (ChallengeResultHandler.beaconChallengeMap.size() > 0) {
            BMWrapper.instance().updateRanging();
            ChallengeBeaconManager.instance().doRange(true);
        }

        ChallengeResultHandler.challengeBeaconsInitDone = true;
        return true;
    }

    /**
     * Returns false without an activity. Otherwise it asks the activity whether the module with
     * this factory name is active.
     */
    private boolean isMyModuleActive(final MainMenuFragmentActivity useActivity) {
        if (useActivity == null) {
            return false;
        }
        return useActivity.isModuleActive(getFactoryClassName());
    }

    /**
     * Returns the current activity only if it is a MainMenuFragmentActivity or a subclass of it,
     * and null otherwise.
     */
    private MainMenuFragmentActivity getMainFragment() {
        MainMenuFragmentActivity activity = null;
        AbstractBeaconActivity currentAbstractActivity = BeaconCMSApp.getInstance().getCurrentActivity();
        if (currentAbstractActivity != null && MainMenuFragmentActivity.class.isAssignableFrom(currentAbstractActivity.getClass())) {
            activity = (MainMenuFragmentActivity) currentAbstractActivity;
        }
        if (activity != null) {
            return activity;
        } else {
            return null;
        }
    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    @Override
    public void onDiscover(Beacon beacon) {
        //do nothing
    }

    @Override
    public boolean onDiscover(BeaconList bl) {
        // The challenge is null when the list is not in the map, and it is passed on as is. The
        // listener's answer becomes the result.
        final Challenge challenge = ChallengeResultHandler.beaconChallengeMap.get(bl);
        if (challengeListener != null) {
            return challengeListener.challengeDiscovered(challenge);
        }
        return false;
    }

    @Override
    public void onBeaconLost(Beacon beacon) {
        //do nothing
    }

    @Override
    public boolean outOfSight(BeaconList beaconList) {
        return true;
    }

    @Override
    public boolean doesListen() {
        return true;
    }
}
