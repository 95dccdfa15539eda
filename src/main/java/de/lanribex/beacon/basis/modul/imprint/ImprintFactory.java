/*
 * Creates ImprintModule objects from XML config elements and registers itself in the app under the
 * type string that ImprintModule also reports.
 */
package de.lanribex.beacon.basis.modul.imprint;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class ImprintFactory extends AbstractFactoryConfig {

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.imprint.ImprintFactory";
    }

    public static void register(BeaconCMSApp app) {
        app.addFactory(getModuleType(), new ImprintFactory());
    }

    /**
     * The title comes from the language-suffixed attribute, e.g. language de reads title_de. DOM
     * returns an empty string for an absent attribute, so a missing showInMenu or showInStartPage
     * makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public final AbstractModule build(final Element item, final String language) {
        return new ImprintModule(item.getAttribute("icon"),
                item.getAttribute("title_" + language),
                Integer.valueOf(item.getAttribute("showInMenu")),
                Integer.valueOf(item.getAttribute("showInStartPage")));
    }
}
