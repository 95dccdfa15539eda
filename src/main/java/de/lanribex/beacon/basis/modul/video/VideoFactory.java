/*
 * Builds VideoModule instances from XML config elements and registers itself with the app, using
 * its own class name as the key.
 */
package de.lanribex.beacon.basis.modul.video;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class VideoFactory extends AbstractFactoryConfig {

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.video.VideoFactory";
    }

    public static void register(BeaconCMSApp app) {
        app.addFactory(VideoFactory.getModuleType().toString(), new VideoFactory());
    }

    @Override
    public final AbstractModule build(Element node, String lang) {
        // With a dynamicConfig attribute, the title comes from "title_" plus the language and
        // dynamicConfig is passed as a fourth number. Otherwise the plain "title" is used.
        // Integer.valueOf throws NumberFormatException for any numeric attribute that is absent or
        // not an integer.
        if (node.hasAttribute("dynamicConfig")) {
            return new VideoModule(node.getAttribute("icon"), node.getAttribute("title_" + lang),
                    Integer.valueOf(node.getAttribute("showInMenu")),
                    Integer.valueOf(node.getAttribute("showInStartPage")),
                    Integer.valueOf(node.getAttribute("dynamicConfig")));
        } else {
            return new VideoModule(node.getAttribute("icon"), node.getAttribute("title"),
                    Integer.valueOf(node.getAttribute("showInMenu")),
                    Integer.valueOf(node.getAttribute("showInStartPage")));
        }
    }
}
