/*
 * Plugs the appointment module into the app: register adds this factory under its own class name,
 * and build creates a TermineModule from a page element.
 */
package de.lanribex.beacon.basis.modul.termine;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class TermineFactory extends AbstractFactoryConfig {

    public static void register(BeaconCMSApp app) {
        AbstractFactoryConfig factory = new TermineFactory();
        app.addFactory(getModuleType(), factory);
    }

    @Override
    public AbstractModule build(Element page, String locale) {
        // The title comes from the locale-specific attribute, for example "title_de"; a missing or
        // non-numeric showInMenu or showInStartPage makes Integer.valueOf throw
        // NumberFormatException.
        return new TermineModule(page.getAttribute("icon"), page.getAttribute("title" + "_" + locale), Integer.valueOf(page.getAttribute("showInMenu")), Integer.valueOf(page.getAttribute("showInStartPage")));
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.termine.TermineFactory";
    }
}
