/*
 * Contract through which modules and factories reach the app hub: factory and module registries
 * keyed by name and id, loading a config from an asset file, language settings, the analytics
 * tracker and storing the Bluetooth address. BeaconCMSApp implements it, and addModule and
 * removeModule return the interface so calls can be chained.
 */
package de.lanribex.beacon.basis;

import android.content.Context;
import android.content.res.AssetManager;

import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.startseite.LanguageW;
import de.lanribex.beacon.basis.utils.HelperInterface;

import java.util.LinkedHashMap;

import org.matomo.sdk.Tracker;

public interface BeaconCMSInterface extends ModuleResolver {
	int getCurLangId();

	BeaconCMSInterface getApp();

	Context getAppContext();

	AssetManager getAssetManager();

	LinkedHashMap<String, AbstractFactoryConfig> getFactories();

	ModuleInterface getModule(String id);

	LinkedHashMap<String, ModuleInterface> getModules();

	void init(BeaconCMSInterface cMSApp);

	/**
	 * In BeaconCMSApp this returns false when the file cannot be parsed or contains no module
	 * elements.
	 */
	boolean loadConfig(String Filename, AssetManager assetManager);

	BeaconCMSInterface addModule(ModuleInterface module);

	void addFactory(String name, AbstractFactoryConfig factory);

	BeaconCMSInterface removeModule(String id);

	Tracker getPiwikTracker();

	void saveBluetoothAdressInPrefs(HelperInterface helper);

	void updateCurLanguage(LanguageW languageW);
}
