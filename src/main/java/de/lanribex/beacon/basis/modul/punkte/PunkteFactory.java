/*
 * Registers the points module factory with the app and builds a PunkteModule from the module's XML
 * node.
 */
package de.lanribex.beacon.basis.modul.punkte;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class PunkteFactory extends AbstractFactoryConfig {
	public static void register(BeaconCMSApp app) {
		// Keyed by the same string that PunkteModule reports as its factory class name.
		app.addFactory(getModuleType().toString(), new PunkteFactory());
	}
	@Override
	public final AbstractModule build(Element xmlNodeElement, String currentLanguageKey) {
		// The title comes from the attribute for the current language, for example "title_de" for
		// "de". The two flags must parse as integers, or Integer.valueOf throws a
		// NumberFormatException.
		return new PunkteModule(xmlNodeElement.getAttribute("icon"),
				xmlNodeElement.getAttribute("title_" + currentLanguageKey), Integer.valueOf(xmlNodeElement.getAttribute("showInMenu")), Integer.valueOf(xmlNodeElement.getAttribute("showInStartPage")));
	}
	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.punkte.PunkteFactory";
	}
}
