/*
 * Registers itself under its fully qualified class name and builds a HighscoreModule from an XML
 * feature element, taking the icon, a localized title and two display flags.
 */
package de.lanribex.beacon.basis.modul.highscore;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class HighscoreFactory extends AbstractFactoryConfig {
    
	private final static String moduleType = "de.lanribex.beacon.basis.modul.highscore.HighscoreFactory";
    
    public static void register(BeaconCMSApp app) {
        app.addFactory(HighscoreFactory.getModuleType().toString(), new HighscoreFactory());
    }

    /**
     * showInMenu and showInStartPage must hold integer text, or Integer.valueOf throws
     * NumberFormatException; an absent attribute reads as empty and throws as well.
     */
    @Override
    public final AbstractModule build(Element feature, String language) {
    	//language bestimmt, welches "title_"-Attribut geladen wird
        return new HighscoreModule(feature.getAttribute("icon"),
                feature.getAttribute("title_" + language), Integer.valueOf(feature.getAttribute("showInMenu")),
                Integer.valueOf(feature.getAttribute("showInStartPage")));
    }

    public static String getModuleType() {
        return moduleType;
    }
}
