/*
 * Builds license advice modules from XML configuration and registers this factory with the app
 * under its canonical class name. LicenseAdviceModule reports the same name as its factory class
 * name.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class LicenseAdviceFactory extends AbstractFactoryConfig
{
    public static void register(BeaconCMSApp beaconCMSApp)
    {
        beaconCMSApp.addFactory(getModuleType(), new LicenseAdviceFactory());
    }

    @Override
    public final AbstractModule build(Element moduleNode, String language)
    {
        // An absent showInMenu or showInStartPage attribute gives an empty string, which makes
        // Integer.valueOf throw NumberFormatException. The title comes from the attribute title_
        // followed by the language, for example title_en.
        return new LicenseAdviceModule(moduleNode.getAttribute("icon"),
                moduleNode.getAttribute("title_" + language),
                Integer.valueOf(moduleNode.getAttribute("showInMenu")),
                Integer.valueOf(moduleNode.getAttribute("showInStartPage")));
    }

    public static String getModuleType()
    {
        return LicenseAdviceFactory.class.getCanonicalName();
    }
}
