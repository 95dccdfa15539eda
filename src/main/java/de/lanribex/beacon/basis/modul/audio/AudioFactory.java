/*
 * Builds the audio module from its XML element and registers this factory under its own class
 * name.
 */
package de.lanribex.beacon.basis.modul.audio;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AudioFactory extends AbstractFactoryConfig {

	public static String getModuleType() {
		// Also the module's id, via AudioModule.
		return "de.lanribex.beacon.basis.modul.audio.AudioFactory";
	}

	public static void register(final BeaconCMSApp app) {
		app.addFactory(getModuleType(), new AudioFactory());
	}

	@Override
	public final AbstractModule build(final Element module, final String locale) {
		// For locale "en" the title is read from title_en; an absent or non-numeric showInMenu or
		// showInStartPage throws NumberFormatException.
		return new AudioModule(module.getAttribute("icon"), module.getAttribute("title_" + locale),
				Integer.valueOf(module.getAttribute("showInMenu")),
				Integer.valueOf(module.getAttribute("showInStartPage")));
	}
}
