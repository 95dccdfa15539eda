/*
 * Builds contact modules from XML configuration and registers this factory with the app under its
 * own canonical class name. KontaktModule reports the same key as its factory class name, which is
 * how the module and its factory are tied together.
 */
package de.lanribex.beacon.basis.modul.kontakt;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class KontaktFactory extends AbstractFactoryConfig
{
    public static void register(BeaconCMSApp beaconCMSApp)
    {
        beaconCMSApp.addFactory(getModuleType(), new KontaktFactory());
    }

    @Override
    public final AbstractModule build(Element moduleNode, String language)
    {
        // For a missing attribute getAttribute yields an empty string, so an absent showInMenu or
        // showInStartPage makes Integer.valueOf throw NumberFormatException. The title is read per
        // language, so language "de" reads title_de.
        return new KontaktModule(moduleNode.getAttribute("icon"),
                moduleNode.getAttribute("title_" + language),
                Integer.valueOf(moduleNode.getAttribute("showInMenu")),
                Integer.valueOf(moduleNode.getAttribute("showInStartPage")));
    }

    public static String getModuleType()
    {
        return KontaktFactory.class.getCanonicalName();
    }
}
