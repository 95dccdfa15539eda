/*
 * Builds the map module from XML configuration and registers this factory under its canonical
 * class name. MapFragment later looks the module up by this same name.
 */
package de.lanribex.beacon.basis.modul.map;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class MapFactory extends AbstractFactoryConfig
{
    public static void register(BeaconCMSApp beaconCMSApp)
    {
        beaconCMSApp.addFactory(getModuleType(), new MapFactory());
    }

    @Override
    public final AbstractModule build(Element moduleNode, String language)
    {
        // Besides the common attributes, map_width and map_height are parsed. Each must be an
        // integer string, or Integer.valueOf throws NumberFormatException. MapFragment replaces
        // values of zero or less with a default size.
        return new MapModule(moduleNode.getAttribute("icon"),
                moduleNode.getAttribute("title_" + language),
                Integer.valueOf(moduleNode.getAttribute("showInMenu")),
                Integer.valueOf(moduleNode.getAttribute("showInStartPage")),
                Integer.valueOf(moduleNode.getAttribute("map_width")),
                Integer.valueOf(moduleNode.getAttribute("map_height"))
        );
    }

    public static String getModuleType()
    {
        return MapFactory.class.getCanonicalName();
    }
}
