package de.lanribex.beacon.basis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.special.residemenu.ResideMenuItem;

import org.junit.Test;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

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
			if (!e.getAttribute("showInStartPage").isEmpty() && !"0".equals(e.getAttribute("showInStartPage"))) {
				buttons++;
			}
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

	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> found = new Vector<>();
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return found;
	}
}
