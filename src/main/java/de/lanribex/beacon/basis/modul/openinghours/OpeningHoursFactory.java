/*
 * Registers itself with the app, using its own fully qualified class name as the module type.
 * build creates an OpeningHoursModule from an XML element by reading the icon, the title for the
 * given base language and two integer display flags.
 */
package de.lanribex.beacon.basis.modul.openinghours;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class OpeningHoursFactory  extends AbstractFactoryConfig {

    public static void register(BeaconCMSApp app) {
        app.addFactory(getModuleType(), new OpeningHoursFactory());
    }
    @Override
    public final AbstractModule build(Element element, String baseLang) {
        // Integer.valueOf throws NumberFormatException when either flag attribute is absent or is
        // not a number.
        return new OpeningHoursModule(
                element.getAttribute("icon"),
                element.getAttribute("title_" + baseLang),
                Integer.valueOf(element.getAttribute("showInMenu")),
                Integer.valueOf(element.getAttribute("showInStartPage")));
    }

    public static String getModuleType() {
        // Matches the string returned by OpeningHoursModule.getFactoryClassName; changing one
        // without the other makes them differ.
        return "de.lanribex.beacon.basis.modul.openinghours.OpeningHoursFactory";
    }
}
