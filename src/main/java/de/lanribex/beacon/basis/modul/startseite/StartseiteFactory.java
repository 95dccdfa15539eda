/*
 * Builds the start-page module from a configuration XML element. It turns every lang element found
 * under it into a LanguageW. It then reads the icon, the localized title and the two display flags
 * from the element's attributes. register adds one factory instance to the application under this
 * class's fully qualified name, and the module reports the same name as its factory key.
 */
package de.lanribex.beacon.basis.modul.startseite;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartseiteFactory extends AbstractFactoryConfig {

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.startseite.StartseiteFactory";
    }

    public static void register(BeaconCMSApp app) {
        app.addFactory(getModuleType(), new StartseiteFactory());
    }

    @Override
    public final AbstractModule build(Element element, String langSuffix) {
        List<LanguageW> langList = new Vector<>();
        // getElementsByTagName searches all descendants, so lang elements nested deeper are
        // collected as well.
        NodeList nLangList = element.getElementsByTagName("lang");
        NodeList childNodesTitle;
        NodeList childNodesShortTitle;
        NodeList childNodesImagePath;
        int tempId;
        for (int temp = 0; temp < nLangList.getLength(); temp++) {
            Node node = nLangList.item(temp);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element tempE = (Element) node;
                // Each lang needs title, shortTitle and imagePath children that contain a text
                // node, plus an integer lId attribute. A missing child or a non-numeric ID throws
                // and ends the build.
                childNodesTitle = ((Element) tempE.getElementsByTagName("title").item(0)).getChildNodes();
                childNodesShortTitle = ((Element) tempE.getElementsByTagName("shortTitle").item(0)).getChildNodes();
                childNodesImagePath = ((Element) tempE.getElementsByTagName("imagePath").item(0)).getChildNodes();
                tempId = Integer.valueOf(tempE.getAttribute("lId"));
                LanguageW tempLangW = new LanguageW(tempId, childNodesTitle.item(0).getNodeValue(), childNodesShortTitle.item(0).getNodeValue(), childNodesImagePath.item(0).getNodeValue());
                langList.add(tempLangW);
            }
        }
        // The title attribute is chosen by language suffix, e.g. title_de for suffix de.
        // showInMenu and showInStartPage must parse as integers.
        return new StartseiteModule(element.getAttribute("icon"), element.getAttribute("title_" + langSuffix), Integer.valueOf(element.getAttribute("showInMenu")), Integer.valueOf(element.getAttribute("showInStartPage")), langList);
    }

}
