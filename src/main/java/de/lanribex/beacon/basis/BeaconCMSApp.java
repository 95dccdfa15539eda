/*
 * Application subclass that acts as the shared hub for modules and beacon configuration. On start
 * it parses "modules.xml" from the assets into module elements, loads each element's factory class
 * by reflection and calls its static register method, then builds the modules through the
 * registered factories and tells each module once all are loaded. Config work is passed on to
 * ConfigHandler with this object as listener; the listener methods forward results to the single
 * ConfigStateCallback stored by the last load, update or check call. configIsReady hands each new
 * config to every module and stores it as currentConfig, which enteredRegions and
 * interestedInBeacons read and so need set first. Action hold times are kept in the "actions"
 * preferences; the staging flag and Bluetooth address are kept in the app preference file.
 */
package de.lanribex.beacon.basis;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.BeaconPermissionManager;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.main.config.ConfigStateChangeListener;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.startseite.LanguageW;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;
import de.lanribex.beacon.basis.piwik.BCTrackingManager;
import de.lanribex.beacon.basis.service.BeaconsMonitoringService;
import de.lanribex.beacon.basis.service.NotificationBuilder;
import de.lanribex.beacon.basis.service.RegionManager;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.HelperInterface;
import de.lanribex.beacon.basis.utils.XmlDomParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeaconCMSApp extends Application implements BeaconCMSInterface, ConfigStateChangeListener, ModuleResolver {

	/**
	 * Set by onCreate to the application object the system creates; getInstance constructs a new
	 * object only while this is still null.
	 */
	private static BeaconCMSApp instance;
	/**
	 * Single slot: checkForConfigUpdate, both loadConfig(callback) variants, loadCurrentConfig and
	 * updateConfig each overwrite it, and noUpdateAvailable, updatedConfigAvailable and
	 * updateFailed report to whichever callback was stored last.
	 */
	private ConfigStateCallback callback;
	private BeaconConfig currentConfig;
	private RegionManager theRegionManager;
	private Tracker piwikTracker;
	private BCTrackingManager bcTrackingManager;

	/**
	 * Filled by addActivityHash in call order; being a list, the same hash can appear more than
	 * once.
	 */
	private List<Integer> activityHashList = new ArrayList<>();


	public void setCurrentActivityHashCode(Integer currentActivityHashCode) {
		this.currentActivityHashCode = currentActivityHashCode;
	}

	public Integer getCurrentActivityHashCode(){
		return currentActivityHashCode;
	}


	public static String getDefaultLang(){
		return SharedPreferencesManagerLanguage.getInstance(getInstance().getAppContext()).getCurLangTitle();
	}

	public List<Integer> getActivityHashList() {
		return activityHashList;
	}
	public void clearActivityHashList(){
		activityHashList.clear();
	}
	public void addActivityHash(int hash){
		activityHashList.add(hash);
	}

	private Integer currentActivityHashCode;

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is passed through LocaleHelper with "de" before any resources are read
		// from it.
		super.attachBaseContext(LocaleHelper.onAttach(base, "de"));
	}

	public static BeaconCMSApp getInstance() {
	     if(instance == null) instance = new BeaconCMSApp();
	     return instance;
	}

	
	
	/**
	 * Gets one title per module element from registerFactories, read from the attribute "title_"
	 * plus the current language; DOM returns an empty string when that attribute is absent.
	 */
	private final List<String> titles = new Vector<String>();
	private final List<Element> modulesElements = new Vector<Element>();
	/**
	 * Keyed by the module id as a string; LinkedHashMap keeps insertion order, so configIsReady
	 * and configModules visit modules in the order they were added.
	 */
	private final LinkedHashMap<String, ModuleInterface> modules = new LinkedHashMap<String, ModuleInterface>();
	/**
	 * configModules looks factories up under the element's Id plus "Factory", so a register method
	 * must add its factory under that key for a module to be built.
	 */
	private final LinkedHashMap<String, AbstractFactoryConfig> factories = new LinkedHashMap<String, AbstractFactoryConfig>();		
	private ConfigHandlerResultInterface challengeResultHandler;
    /**
     * Cached copy of the stored staging flag; readStaging refreshes it from preferences.
     */
    private boolean staging;
	
	public final Context getAppContext() {
		return this.getApplicationContext();
	}

	public final AssetManager getAssetManager() {
		return this.getAssets();
	}

	public final ConfigHandlerResultInterface getChallengeResultHandler() {
		return this.challengeResultHandler;
	}

	public final List<Element> getElements() {
		return this.modulesElements;
	}

	public final LinkedHashMap<String, AbstractFactoryConfig> getFactories() {
		return this.factories;
	}

	public final LinkedHashMap<String, ModuleInterface> getModules() {
		return this.modules;
	}

	public final List<String> getTitles() {
		return titles;
	}

	private AbstractBeaconActivity mCurrentActivity = null;

	public final AbstractBeaconActivity getCurrentActivity(){
		return mCurrentActivity;
	}

	public BeaconConfig getCurrentConfig() {
		return currentConfig;
	}

	public void setCurrentActivity(AbstractBeaconActivity currentActivity){

		this.mCurrentActivity = currentActivity;

	}


	public final void addFactory(String name, AbstractFactoryConfig factory) {
		// A second factory with the same name replaces the first.
		this.factories.put(name, factory);
		Log.i("Add Factory","Factory : "+name);
	}

	public final BeaconCMSInterface addModule(ModuleInterface module) {

		// A null module is ignored and the call still returns this, so chained calls keep working.
		if (module == null)
			return this;

		// Re-adding an id replaces the module but keeps its original position in iteration order.
		this.modules.put(module.getId().toString(), module);
		return this;
	}

	/**
	 * 
	 * @param action
	 *            the action to check
	 * @return true if not done in the defined hold period
	 */
	private boolean allowedToPerformAction(PlaceAction action) {
		SharedPreferences pref = getSharedPreferences("actions",
				Context.MODE_PRIVATE);
		boolean allowed = true;
		// An action with no stored timestamp has never run and is always allowed.
		if (pref.contains(action.getId())) {
			long lastPerformed = pref.getLong(action.getId(), 0);
			int hold = action.getHold();
			// The hold is in seconds: values below 1 become 3600 and values from 1 to 59 are
			// raised to 60; for example hold 30 becomes 60, so an action last run 45 seconds ago
			// is refused.
			if (hold < 1)
				hold = 3600;
			if (hold < 60)
				hold = 60;
			allowed = (System.currentTimeMillis() - (hold * 1000)) >= lastPerformed;
		}
		return allowed;

	}




	/**
	 * Stores cb and asks ConfigHandler to check for a newer config; the listener methods below
	 * forward the outcome to cb.
	 */
	public void checkForConfigUpdate(ConfigStateCallback cb) {
		this.callback = cb;
		ConfigHandler h = ConfigHandler.getInstance(this.getAppContext());
		h.useListener(this);
		h.checkForUpdate();
	}

	@Override
	public void configIsReady(BeaconConfig configuration) {
		// With no config a toast is posted to the main looper, so it is shown on the UI thread
		// whatever thread called; currentConfig keeps its previous value.
		if (configuration == null){
			final Handler mHandler = new Handler(Looper.getMainLooper());
			final Runnable mUpdateResults = new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getAppContext(), "Keine Config!", Toast.LENGTH_LONG);
					toast.show();
				}
			};
			new Thread() {
				@Override
				public void run() {
					mHandler.post(mUpdateResults);
				}
			}.start();
			return;
		} else {
			MapMarkerConsumer markerConsumer = null;
			// Every module receives the config first; if more than one module is a marker
			// consumer, the last in module order wins.
			for (ModuleInterface module : this.modules.values()) {
				module.acceptConfig(configuration);
				if (module.isMarkerConsumer()){
					markerConsumer = module.getConsumer();
				}
			}
			
			if (markerConsumer != null){
				// Only after all modules have the new config is every module offered the consumer,
				// so providers register against an up-to-date consumer.
				for (ModuleInterface module : this.modules.values()) {
					module.isMarkerProviderForMap(markerConsumer);
				}
			}
			
			// Stored last, so enteredRegions and interestedInBeacons see the new config only after
			// all modules have been updated.
			this.currentConfig = configuration;
		}
	}

	protected void configModules() {

		for (Element e : this.modulesElements) {
			try {
				// An element whose factory is missing (null lookup) or whose build throws is
				// caught and skipped, leaving no module for it.
				AbstractFactoryConfig factory = this.factories.get(e.getAttribute("Id") + "Factory");
				this.addModule(factory.build(e, getDefaultLang()));
			} catch (Exception ignored) {

			}
		}
		// Called only after every element has been built, so a module can resolve the others
		// through this ModuleResolver.
		for (ModuleInterface module : this.modules.values()) {
			module.allModulesLoaded(this, this.getApplicationContext());
		}
	}

	private void didPerformAction(AbstractAction action) {
		SharedPreferences pref = getSharedPreferences("actions", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// Stores the current time in milliseconds under the action id, which
		// allowedToPerformAction compares against; apply writes in the background but the new
		// value is readable at once.
		prefEdit.putLong(action.getId(),System.currentTimeMillis());
		prefEdit.apply();
		
	}

	// Builds notifications for the place actions of the app module that match the given regions
	public List<NotificationBuilder> enteredRegions(
			List<de.lanribex.beacon.basis.service.Region> entered, boolean isEnter, Region region) {
		// Returns null rather than an empty list here, when there are no actions and when no
		// notification was built, so callers must check for null.
		if (!this.currentConfig.hasConfigForModule("app")) {
			return null;
		}

		List<NotificationBuilder> notifications = new Vector<NotificationBuilder>();
		
		ModuleConfig appModule = this.currentConfig.getModuleConfig("app");
		BeaconConfig cfg = this.currentConfig;

		
		if (appModule.getActions() == null || appModule.getActions().size() == 0) {
			return null;
		}

		for (String action_Id : appModule.getActions()) {
			
			AbstractAction action = cfg.getActionConf(action_Id);
			
			if (action.getType() == ActionType.PLACE) {
				PlaceAction pAction = (PlaceAction) action;
				PlaceActionActivator activator = pAction.getActivator();
				
				// ENTER actions only fire on enter, EXIT only on exit, ENTEREXIT on both.
				if ((activator == PlaceActionActivator.ENTER && isEnter)|| (activator == PlaceActionActivator.EXIT && !isEnter) || (activator == PlaceActionActivator.ENTEREXIT)) {
					for (Integer regionId : action.getRegionIds()) {
						boolean done = false;
						RegionConfig regioncfg = cfg.getRegionConf(regionId);
						for (de.lanribex.beacon.basis.service.Region entry : entered) {
							// Regions are matched by reference between the configured RegionConfig
							// and each entered region's config.
							if (regioncfg == entry.config()) {
								if (allowedToPerformAction(pAction)) {
									// The notification carries the region passed in, not the
									// matched entry, together with the matching region id.
									notifications.add(new NotificationBuilder(pAction, region,regionId));
									done = true;
									didPerformAction(pAction);
									break;
								}
							}
						}
						// After the first notification the action's remaining regions are skipped,
						// so each action yields at most one notification per call.
						if (done) {
							break;
						}
					}
				}
			}
		}
		if (notifications.size() > 0) {
			return notifications;
		}
		return null;
	}

	// True if any place action of the app module covers one of the beacons in range
	public boolean interestedInBeacons(List<Beacon> inRange, boolean isEnter) {
		if (!currentConfig.hasConfigForModule("app")) {
			return false;
		}

		ModuleConfig appModule = currentConfig.getModuleConfig("app");
		BeaconConfig cfg = this.currentConfig;

		// An empty action list also ends in false, as the loop does nothing.
		if (appModule.getActions() == null) {
			return false;
		}

		for (String action_ID : appModule.getActions()) {
			AbstractAction action = cfg.getActionConf(action_ID);
			
			if (action.getType() == ActionType.PLACE) {
				PlaceAction pAction = (PlaceAction) action;
				PlaceActionActivator activator = pAction.getActivator();
				if ((activator == PlaceActionActivator.ENTER && isEnter)|| (activator == PlaceActionActivator.EXIT && !isEnter)
						|| (activator == PlaceActionActivator.ENTEREXIT)) {

					for (Integer regionId : action.getRegionIds()) {
						RegionConfig regioncfg = cfg.getRegionConf(regionId);

						// Returns on the first configured device that matches any beacon in range;
						// unlike enteredRegions, no hold period is checked here.
						for (Integer deviceId : regioncfg.getDeviceIds()) {
							DeviceConfig d = cfg.getDevice(deviceId);
							for (Beacon entry : inRange) {
								if (d.matchesBeacon(entry)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Stores the callback and has ConfigHandler load and save the config, with this object as
	 * listener.
	 */
	public void loadConfig(ConfigStateCallback callback) {
		this.callback = callback;
		ConfigHandler h = ConfigHandler.getInstance(this.getAppContext());
		h.useListener(this);
		h.loadAndSaveConfig();
	}

	@Override
	public final boolean loadConfig(String filename, AssetManager assetManager) {

		XmlDomParser parser = new XmlDomParser(assetManager, filename);
		Document doc = parser.parseData();

		if (doc == null) {
			return false;
		}

		// Every <module> element is appended; elements from earlier calls stay in the list.
		NodeList nodes = doc.getElementsByTagName("module");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			this.modulesElements.add(e);
		}

		// Returns false both when the file cannot be parsed and when it holds no module elements.
		if (this.modulesElements.size() < 1) {
			Log.i(BeaconCMSApp.class.getSimpleName(), "Keine Module vorhanden");
			return false;
		}

		Log.i("Modules gefunden","Gefunden wurden: "+this.modulesElements.size());

		// Reflection registers factories for every collected element; titles gets one entry per
		// element.
		registerFactories(this.modulesElements);



		return true;
	}

	public void loadCurrentConfig(ConfigStateCallback cb) {
		this.callback = cb;
		ConfigHandler h = ConfigHandler.getInstance(this.getAppContext());
		// The stored staging flag is read and handed to ConfigHandler before anything else asks it
		// about config.
		readStaging();
		h.setStaging(staging);

		h.useListener(this);
		// cb learns synchronously whether a stored config exists; the default language is switched
		// afterwards.
		if (!h.hasConfig()) {
			cb.configLoaded(false);
		} else {
			cb.configLoaded(true);
		}

		h.switchDefLang(getDefaultLang());
	}

	@Override
	public void noUpdateAvailable() {
		this.callback.updatedConfigAvailableForDownload(false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set first because getDefaultLang, used by registerFactories and
		// configModules, goes through getInstance.
		if (instance == null) {
			instance = this;
		}
		
		
		this.challengeResultHandler = new ChallengeResultHandler(this.getAppContext());
		
		this.saveBluetoothAdressInPrefs(Helper.getInstance(this.getAppContext()));

		// Must run before configModules, which builds modules from the elements and factories this
		// fills; its return value is ignored, and with no elements configModules builds nothing.
		this.loadConfig("modules.xml", this.getAssets());
		this.configModules();
	}
	
	public static void registerFactories(final List<Element> modules) {
		
		final String defaultLang = getDefaultLang();
		for (Element e : modules) {
			
			getInstance().getTitles().add(e.getAttribute("title_"+defaultLang));
			Log.i("Class names",e.getAttribute("Id")+"Factory");
			Log.i("Menu Titles",e.getAttribute("title"));


			Class<?> factoryClass;
			try {
				// The Id attribute plus "Factory" must be a fully qualified class name for
				// Class.forName to find it.
				factoryClass = Class.forName(e.getAttribute("Id") + "Factory");
				
				Method[] mArray = factoryClass.getMethods();
				for (Method m : mArray) {
					String mName = m.getName();
					// Every public method named register, in any letter case, is invoked with a
					// null receiver and the app as argument, so each such method needs to be
					// static.
					if (mName.equalsIgnoreCase("register")) {
						m.invoke(null, getInstance());
					}
				}				
				
			} catch (ClassNotFoundException e1) {
				// Each reflection failure is printed and the loop goes on with the next element.
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
			
			
			
			
			
		}

	}

	public RegionManager regionManager() {
		// Created once, but build runs on every call with the current config and the BMWrapper
		// instance.
		if (this.theRegionManager == null) {
			this.theRegionManager = new RegionManager();
		}
		this.theRegionManager.build(this.currentConfig, BMWrapper.instance());
		return this.theRegionManager;
	}

	@Override
	public final BeaconCMSInterface removeModule(String id) {
		AbstractModule r = (AbstractModule) this.getModule(id);
		if (r != null) {
			this.modules.remove(r.getId());
		}
		return this;
	}

	@Override
	public final void saveBluetoothAdressInPrefs(HelperInterface helper) {
		// commit writes synchronously, so the address is stored when this method returns.
		SharedPreferences.Editor editor = this.getAppContext().getSharedPreferences(this.getString(R.string.pref_beacon_app),Context.MODE_PRIVATE).edit();
		String mac = helper.getBLuetoothAdress();
		Log.i(BeaconCMSApp.class.getSimpleName(), mac);
		
		editor.putString(this.getString(R.string.pref_beacon_app_bluetooth_adress), mac);

		editor.commit();
	}

	public void setLocale(String lang) {

		myLocale = new Locale(lang);
		// LocaleHelper is applied to the application object with the given language code.
		LocaleHelper.setLocale(this,lang).getResources();
	}

	private Locale myLocale;
	@Override
	public int getCurLangId() {
		return SharedPreferencesManagerLanguage.getInstance(this.getAppContext()).getCurLangId();
	}

	public void showToastMessage(final String msg) {
		// With no current activity the message is dropped.
		if(mCurrentActivity!=null){
			mCurrentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			});

		}
	}

	public void updateConfig(ConfigStateCallback callback) {
		this.callback = callback;
		ConfigHandler h = ConfigHandler.getInstance(this.getAppContext());
		h.useListener(this);
		h.loadAndSaveConfig();
	}

	@Override
	public void updateCurLanguage(LanguageW language) {
		SharedPreferencesManagerLanguage.getInstance(getAppContext()).setCurLangId(language.getId());
		SharedPreferencesManagerLanguage.getInstance(getAppContext()).setCurLangTitle(language.getShortTitle());
		setLocale(language.getShortTitle());
	}

	@Override
	public void updatedConfigAvailable() {
		this.callback.updatedConfigAvailableForDownload(true);
	}

	@Override
	public void updateFailed() {
		this.callback.updatingConfigFailed();
	}

	@Override
	public void init(BeaconCMSInterface cmsApp) {

	}

	@Override
	public final BeaconCMSInterface getApp() {
		return getInstance();
	}

	public <T extends AbstractFactoryConfig> T getFactory (Class<T> factoryType) {
		// Returns the first factory in insertion order that is an instance of the given type,
		// subclasses included, or null if none is.
		for(AbstractFactoryConfig factory : getFactories().values())
			if (factoryType.isInstance(factory))
				return (T) factory;

		return null;
	}

	@Override
	public final ModuleInterface getModule(String id) {
		return modules.get(id);
	}

	@Override
	public synchronized Tracker getPiwikTracker() {
		if (piwikTracker != null) {
			return piwikTracker;
		}
		try {

			piwikTracker = TrackerBuilder.createDefault(getString(R.string.piwik_tracking_url),Integer.parseInt(getString(R.string.piwik_tracker_site_id))).
					build(Matomo.getInstance(this));

			return piwikTracker;
		} catch (Exception e) {
			Log.w("ERROR", "error creating tracker", e );
		}
		return null;
	}

	public BCTrackingManager getTrackingManager(){
		if(bcTrackingManager == null){
			// While the field is null, each call returns a new manager built around the tracker.
			return new BCTrackingManager(getPiwikTracker());
		}
		return bcTrackingManager;
	}

	/**
	 * The monitoring service builds its regions when it is started, so it is started again to
	 * monitor the regions of the new config; as in the main screen, only with beacon permission.
	 */
	@Override
	public void configWasUpdated() {
		if (BeaconPermissionManager.getInstance().hasBeaconPermissions()) {
			startService(new Intent(this, BeaconsMonitoringService.class));
		}
	}

	private void readStaging() {
		SharedPreferences settings = this.getAppContext().getSharedPreferences(this.getString(R.string.pref_beacon_app),
				Context.MODE_PRIVATE);

		// Defaults to false when the flag was never stored.
		this.staging = settings.getBoolean(this.getString(R.string.pref_beacon_app_staging_state), false);
	}


	public void switchStaging() {
		// Toggles the stored value rather than the cached field, so a stale field cannot flip the
		// flag the wrong way.
		readStaging();
		this.staging = !this.staging;

		SharedPreferences.Editor preferenceEditor = this.getAppContext().getSharedPreferences(this.getString(R.string.pref_beacon_app),
				Context.MODE_PRIVATE).edit();


		preferenceEditor.putBoolean(this.getString(R.string.pref_beacon_app_staging_state), this.staging);
		// The new flag is committed synchronously before all config data is deleted, so the next
		// load uses it; the current activity is then finished, which needs one to be set.
		preferenceEditor.commit();

		ConfigHandler h = ConfigHandler.getInstance(this.getAppContext());
		h.deleteAllConfigData();

		this.getCurrentActivity().finish();
	}

	public boolean getStaging(){
		// Rereads preferences so the value reflects the last switchStaging.
		readStaging();
		return this.staging;
	}

}
