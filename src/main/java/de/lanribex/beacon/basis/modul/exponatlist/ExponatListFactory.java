/*
 * Builds an ExponatListModule from an XML element and registers itself with the app under the type
 * string from getModuleType. build reads icon, the title for the language (for example language
 * "de" reads title_de), and showInMenu and showInStartPage as integers. It passes dynamicConfig as
 * a fifth argument only when that attribute is present. A missing or non-numeric numeric attribute
 * gives an empty or invalid string to Integer.valueOf, which throws NumberFormatException.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class ExponatListFactory extends AbstractFactoryConfig {
	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory";
	}

	public static void register(final BeaconCMSApp app) {
		app.addFactory(ExponatListFactory.getModuleType(),
				new ExponatListFactory());
	}

	@Override
	public final AbstractModule build(Element e, String language) {
		// Without dynamicConfig the four-argument constructor is used.
		if (e.hasAttribute("dynamicConfig")) {
		return new ExponatListModule(e.getAttribute("icon"),
				e.getAttribute("title_" + language), Integer.valueOf(
						e.getAttribute("showInMenu")).intValue(), Integer
						.valueOf(e.getAttribute("showInStartPage")).intValue(), 
						Integer.valueOf(e.getAttribute("dynamicConfig")).intValue());
		} else {
			return new ExponatListModule(e.getAttribute("icon"),
					e.getAttribute("title_" + language), Integer.valueOf(
							e.getAttribute("showInMenu")).intValue(), Integer
							.valueOf(e.getAttribute("showInStartPage")).intValue());

		}
	}

}
