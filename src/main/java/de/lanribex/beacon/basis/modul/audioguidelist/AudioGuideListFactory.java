/*
 * Registers itself under its own class name string and builds the audio guide list module from a
 * module XML element: icon, the title for the user's language, and two integer flags.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AudioGuideListFactory extends AbstractFactoryConfig {

	public static void register(BeaconCMSApp instance) {
		instance.addFactory(getModuleType().toString(), new AudioGuideListFactory());
	}

	@Override
	public final AbstractModule build(Element moduleElement, String userLang) {
		return new AudioGuideListModule(moduleElement.getAttribute("icon"), moduleElement.getAttribute("title_" + userLang), Integer.valueOf(moduleElement
				.getAttribute("showInMenu")), Integer.valueOf(moduleElement.getAttribute("showInStartPage")));
	}

	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.audioguidelist.AudioGuideListFactory";
	}

}
