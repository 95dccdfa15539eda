/*
 * Reads a tooltip module from its XML element and fills the shared ToolTipResultHandler.tList with
 * the tooltips of the device's default language. register puts a factory under getModuleType's
 * string. build then walks the tooltipsLang elements and keeps those whose lang attribute matches
 * the default locale's language. It turns each tooltip child of a kept element into a ToolTip of
 * image paths. The returned ToolTipModule carries only the title and the two show flags. The
 * tooltips themselves live in the static list that the fragments read.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolTipFactory extends AbstractFactoryConfig
{
    private static final String LOG_TAG = ToolTipFactory.class.getSimpleName();

    public static void register(BeaconCMSApp app)
    {
        app.addFactory(getModuleType(), new ToolTipFactory());
    }

    @Override
    public final AbstractModule build(Element myNode, String locale)
    {
        // Every tooltipsLang element below this node, at any depth, is found; one whose language
        // does not match is only logged.
        NodeList nl = myNode.getElementsByTagName("tooltipsLang");
        Log.i(LOG_TAG, "Tool tip in " + nl.getLength() + " Sprachen verv\u00fcgbar");
        for(int i = 0; i < nl.getLength(); i++)
        {
                Node nd = nl.item(i);
                if (nd.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element loc = (Element) nd;
                    String lang = loc.getAttribute("lang");
                    // Case is ignored, so lang "DE" matches a default language of "de". When
                    // several elements match, each adds its tooltips and the whole list is logged
                    // after each one.
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase(lang))
                    {
                        Log.i(LOG_TAG, "ToolTip Default Language: " + lang);
                        NodeList nl2 = loc.getElementsByTagName("tooltip");
                        Log.i(LOG_TAG, "Count ToolTips " + nl2.getLength());
                        for(int j = 0; j < nl2.getLength(); j++)
                        {
                            Node ndTip = nl2.item(j);
                            if (nd.getNodeType() == Node.ELEMENT_NODE)
                            {
                                Element e = (Element) ndTip;
                                String ref = e.getAttribute("modRef");
                                ToolTip tTip = new ToolTip(ref);
                                NodeList imgList = e.getElementsByTagName("tipgraphic");

                                for(int k = 0; k < imgList.getLength(); k++)
                                {
                                    Element e2 = (Element) imgList.item(k);
                                    // The path is the value of the tipgraphic element's first
                                    // child node, its text, and the paths keep document order.
                                    tTip.addImagePath(e2.getChildNodes().item(0).getNodeValue());
                                }
                                // The tooltip goes into the static list shared with the fragments,
                                // not into the returned module.
                                ToolTipResultHandler.tList.add(tTip);
                            }
                        }
                        for(ToolTip tip : ToolTipResultHandler.tList)
                        {
                            Log.v(LOG_TAG, tip.toString());
                        }
                    }
                    else
                        Log.i(LOG_TAG, "Keine Tool-Tips f\u00fcr: " + lang + " vorhanden.");
                }
        }
        // The icon is always null. Both show attributes must hold integers, or Integer.valueOf
        // throws NumberFormatException.
        return new ToolTipModule(null, myNode.getAttribute("title"), Integer.valueOf(myNode.getAttribute("showIntMenu")), Integer.valueOf(myNode.getAttribute("showInStartPage")));
    }

    /**
     * This string is the key the factory is registered under, and the module id that
     * ToolTipFragment's no-arg constructor uses.
     */
    public static String getModuleType()
    {return "de.lanribex.beacon.basis.modul.tooltip.ToolTipFactory";}
}
