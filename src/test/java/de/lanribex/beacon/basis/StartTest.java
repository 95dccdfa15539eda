/*
 * Checks that the launcher activity shows one start-page button for each module that the app's
 * modules.xml asset flags for the start page. It also checks for one side-menu ResideMenuItem for
 * each module flagged for the menu. The expected counts are read from that same asset, so they
 * follow its contents.
 */
package de.lanribex.beacon.basis;

import android.view.View;
import android.widget.Button;

import com.special.residemenu.ResideMenuItem;

import org.junit.Test;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsStartPageAndSideMenu() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		int buttons = 0;
		int menuItems = 0;
		NodeList modules = modules(activity);
		for (int i = 0; i < modules.getLength(); i++) {
			Element e = (Element) modules.item(i);
			// getAttribute gives an empty string for a missing attribute, so an absent attribute
			// and "0" both mean no button, while any other value, such as "2", counts as one.
			if (!e.getAttribute("showInStartPage").isEmpty() && !"0".equals(e.getAttribute("showInStartPage"))) {
				buttons++;
			}
			// The menu flag counts only when it is exactly "1".
			if ("1".equals(e.getAttribute("showInMenu"))) {
				menuItems++;
			}
		}
		View page = activity.findViewById(R.id.content_frame);
		assertNotNull(page);
		assertEquals(buttons, find(page, Button.class).size());
		assertEquals(menuItems, find(activity.getWindow().getDecorView(), ResideMenuItem.class).size());
	}

	static NodeList modules(MainMenuFragmentActivity activity) throws Exception {
		try (InputStream in = activity.getAssets().open("modules.xml")) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("module");
		}
	}
}
