/*
 * Builds a BotModule from an XML module element, taking four bot settings from the element's first
 * "botconfig" descendant and the icon, language-specific title and two integer flags from the
 * element itself. register stores one factory instance under the class name, the same key
 * BotFragment uses to look the module up.
 */
package de.lanribex.beacon.basis.modul.bot;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BotFactory extends AbstractFactoryConfig {

	/**
	 * These hold instance state on the one registered factory, so a later build whose element has
	 * no "botconfig" reuses the values from the previous build.
	 */
	private String dltokengeturl = "";
	private String projectId = "";
	private String botinitials = "";
	private String avatarUrl = "";

	@Override
	public final AbstractModule build(Element p_config, String langcode) {

        NodeList nodes = p_config.getElementsByTagName("botconfig");
        Element botconfig = (Element) nodes.item(0);

        if(botconfig != null)
        {
			dltokengeturl = botconfig.getAttribute("dltokengeturl");
			projectId = botconfig.getAttribute("projectId");
			botinitials = botconfig.getAttribute("botinitials");
			avatarUrl = botconfig.getAttribute("avatarUrl");
        }

		// DOM getAttribute returns "" for a missing attribute, so a missing showInMenu or
		// showInStartPage makes Integer.valueOf throw NumberFormatException. For langcode "en" the
		// title comes from attribute "title_en".
		return new BotModule(p_config.getAttribute("icon"), p_config.getAttribute("title_" 	+ langcode),
				Integer.valueOf(p_config.getAttribute("showInMenu")),
				Integer.valueOf(p_config.getAttribute("showInStartPage")),
				dltokengeturl,
				projectId,
				botinitials,
				avatarUrl);
	}

	public static String getModuleType() {
		return BotFactory.class.getName();
	}

	public static void register(BeaconCMSApp a) {

		a.addFactory(getModuleType(), new BotFactory());

	}

}
