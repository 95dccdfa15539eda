/*
 * Parses one small config string with ConfigHandler.parse and checks three rules the modules
 * depend on. Resource items are ordered by the languages list, a module without actions gives
 * null, and a proximity action without a marker gives marker id -1.
 */
package de.lanribex.beacon.basis.main.config;

import org.junit.Test;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.main.action.ProximityAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules of the config format that the modules rest on.
 */
public class ConfigParseTest extends AppTest {

	@Test
	public void itemsInLanguageOrderNoActionsIsNullMissingMarkerIsNone() throws Exception {
		BeaconConfig cfg = ConfigHandler.parse("{'modDate': '2024-05-01T10:00:00+0200', 'languages': ['de', 'en'],"
				+ " 'resources': [{'id': 1, 'type': 'text', 'items': ["
				+ "   {'lang': 'en', 'type': 'text', 'title': 'Vase', 'value': 'The vase'},"
				+ "   {'lang': 'de', 'type': 'text', 'title': 'Vase', 'value': 'Die Vase'}]}],"
				+ " 'actions': [{'id': '11', 'type': 'proximity', 'activator': 'near', 'regions': [1]}],"
				+ " 'modules': [{'id': 2, 'type': 'audioguide', 'audioguides': []}]}");
		// the modules take getItems().get(language id), 0 = de
		assertEquals("Die Vase", cfg.getResource(1).getItems().get(0).getTextOrFile());
		// Index 1 is en, the second language, although the en item comes first in the JSON.
		assertEquals("The vase", cfg.getResource(1).getItems().get(1).getTextOrFile());
		// multi-mode audio guide: no actions of its own
		assertNull(cfg.getModuleConfig("audioguide").getActions());
		// Action '11' has no marker key at all.
		assertEquals(-1, ((ProximityAction) cfg.getActionConf("11")).getMarkerId());
	}
}
