/*
 * Builds the about-us module from its XML element and registers this factory under its own class
 * name.
 */
package de.lanribex.beacon.basis.modul.aboutus;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AboutUsFactory extends AbstractFactoryConfig {

	public static String getModuleType() {
		// Also the module's id, via AboutUsModule.
		return "de.lanribex.beacon.basis.modul.aboutus.AboutUsFactory";
	}

	public static void register(final BeaconCMSApp app) {
		app.addFactory(getModuleType(), new AboutUsFactory());
	}

	@Override
	public final AbstractModule build(final Element module, final String locale) {
		// For locale "de" the title is read from title_de; an absent or non-numeric showInMenu or
		// showInStartPage throws NumberFormatException.
		return new AboutUsModule(module.getAttribute("icon"), module.getAttribute("title_" + locale),
				Integer.valueOf(module.getAttribute("showInMenu")),
				Integer.valueOf(module.getAttribute("showInStartPage")));
	}

}
