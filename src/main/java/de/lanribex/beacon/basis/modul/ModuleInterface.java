package de.lanribex.beacon.basis.modul;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSInterface;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Contract for one configurable app module. It covers display data (title, icon, menu and
 * start-page values), the fragment class and layout, a ready state with listeners, CMS install and
 * map marker roles. getId is the key that ModuleResolver.getModule takes. showInMenu and
 * showInStartPage are ints, not booleans, and showInStartPage is described as a page number.
 * allModulesLoaded comes after the whole configuration is read, so cross-module lookups belong
 * there. getConsumer only means something when isMarkerConsumer is true; the modules shown return
 * null otherwise.
 */
public interface ModuleInterface {

	/**
	 * receive an configuration for this module
	 * 
	 * @param beaconConfig reference to the configuration
	 * @return true if this configuration is relevant
	 */
	boolean acceptConfig(BeaconConfig beaconConfig);

	/**
	 * @return true if the menu swipe is allowed
	 */
	boolean isMenuSwipeAllowed();

	/**
	 * @return true if the Module is ready
	 */
	boolean isReady();

	/**
	 * Check whether the module as installed (in the cms also)
	 * 
	 * @return true if installed
	 */
	boolean isInstalled();

	/**
	 * Try to load the configuration for the Module
	 */
	void loadConfig();

	/**
	 * call it to register ready state listener for this module
	 * 
	 * @param readyStateListener to register
	 */
	void register(ModuleReadyStateListener readyStateListener);

	/**
	 * call it to unregister ready state listener for this module
	 * 
	 * @param readyStateListener to unregister
	 */
	void unRegister(ModuleReadyStateListener readyStateListener);

	/**
	 * Let Module know if they are activated or not
	 * 
	 * @param activated true if activated
	 */
	void activated(boolean activated);

	/**
	 * Method to give the module the ability to install it self into the cms.
	 * 
	 * @param cmsUsername       username for cms account
	 * @param cmsPassword       password for cms account
	 * @param beaconCMSInterface interface to the cms client for install
	 */
	void install(final String cmsUsername, final String cmsPassword,
				 final BeaconCMSInterface beaconCMSInterface);

	/**
	 * Called when all modules are loaded form configuration.
	 * 
	 * @param moduleResolver resolve a module while running
	 * @param context        context for this module
	 */
	void allModulesLoaded(final ModuleResolver moduleResolver, final Context context);

	/**
	 * Get the title from the configuration
	 * 
	 * @return title from configuration
	 */
	String getTitle();

	/**
	 * Get the fragment class of this module
	 * 
	 * @return fragment class
	 */
	Class<? extends Fragment> getFragment();

	/**
	 * get the Layout ID for this package
	 * 
	 * @return layout ID
	 */
	int getLayoutFromModule();

	/**
	 * Get the package of the Layout
	 * 
	 * @return packege name
	 */
	String getPackegeTyoe();

	/**
	 * @return show in menu or not
	 */
	int showInMenu();

	/**
	 * @return true if this module has sub-modules
	 */
	boolean hasSubmodule();

	/**
	 * Get the path to the icon of this module
	 * 
	 * @return path to the icon
	 */
	String getIconPath();

	/**
	 * Get the page in the start page
	 * 
	 * @return page number in start
	 */
	int showInStartPage();

	/**
	 * Handle the system back button
	 * 
	 * @return true when handle was handled
	 */
	boolean handleOnBackPressed(final MainMenuFragmentActivity activity);

	/**
	 * Get the id of this module
	 * 
	 * @return module id
	 */
	String getId();

	/**
	 * @return true if this module is a consumer of module-markers
	 */
	boolean isMarkerConsumer();

	/**
	 * @return module-map-marker-consumer if this module is one
	 */
	MapMarkerConsumer getConsumer();

	/**
	 * @param consumer of the markers
	 * @return true if this module provide markers for the consumer
	 */
	boolean isMarkerProviderForMap(final MapMarkerConsumer consumer);

}
