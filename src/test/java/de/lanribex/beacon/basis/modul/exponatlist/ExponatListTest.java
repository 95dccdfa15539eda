/*
 * Tests the exhibit list module, opened by factory name from the start page: its overlay, the rows
 * it builds from the audio guides and their stations, and which station each row opens. Several
 * tests edit the served multi-guide config JSON and hand the parsed result to the app through
 * update, as a config update would. Row contents are read in two ways: by building a fresh row
 * view (title) or by scrolling until a real child is laid out (thumb).
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.modul.video.GuideTest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ExponatListTest extends GuideTest {

	@Test
	public void beaconHidesOverlayAndRowOpensStation() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		View list = content(activity).getView();
		// Before any beacon is heard, the overlay covers the list.
		assertEquals(View.VISIBLE, list.findViewById(R.id.exponat_list_overlay).getVisibility());
		// A beacon with minor 2 at NEAR range hides it.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertEquals(View.GONE, list.findViewById(R.id.exponat_list_overlay).getVisibility());
		ListView rows = list.findViewById(R.id.lv_ag_list);
		assertEquals(2, rows.getCount());
		// Row 1, the second row, opens the clock station.
		rows.performItemClick(null, 1, 1);
		idle();
		View station = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) station.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	@Test
	public void severalGuidesArePickedFirst() throws Exception {
		// With the multi variant the list first shows guides to pick from.
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		ListView guides = content(activity).getView().findViewById(R.id.lv_ag_list);
		// Row 1 of the picker is the guide "Eingang", which then lists one station.
		assertEquals("Eingang", title(guides, 1));
		guides.performItemClick(null, 1, 1);
		idle();
		ListView rows = content(activity).getView().findViewById(R.id.lv_ag_list);
		assertEquals(1, rows.getCount());
		assertEquals("Die alte Uhr", title(rows, 0));
	}

	private static String title(ListView list, int row) {
		// Builds a row view from the adapter with no view to reuse, so the title can be read
		// whether or not the row is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_ag_list_row_title)).getText().toString();
	}

	/** The first guide has no header set and so no picker row; the first row still opens the clocks' guide. */
	@Test
	public void guideWithoutPickerRowShiftsNoOtherGuide() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		JSONObject json = config();
		// Drops the first guide's resourceSet, which leaves that guide without a picker row.
		guides(json).getJSONObject(0).remove("resourceSet");
		update(json);
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		((ListView) content(activity).getView().findViewById(R.id.lv_ag_list)).performItemClick(null, 0, 0);
		idle();
		assertEquals("Die alte Uhr", title(content(activity).getView().findViewById(R.id.lv_ag_list), 0));
	}

	/** The clocks' guide starts with an action whose document has no header set and so no row; the clock's row opens the clock. */
	@Test
	public void actionWithoutRowShiftsNoLaterRow() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		JSONObject json = config();
		// Action 17 has document 2 and no resources; it yields no row.
		json.getJSONArray("actions").put(new JSONObject("{id: '17', type: 'proximity', module: 'audioguide', activator: 'imm',"
				+ " regions: [3], documents: [2], resources: [], marker: -1}"));
		// The second guide, the clocks', now starts with action 17, followed by the existing 12.
		guides(json).getJSONObject(1).put("actions", new JSONArray("['17', '12']"));
		update(json);
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		((ListView) content(activity).getView().findViewById(R.id.lv_ag_list)).performItemClick(null, 1, 1);
		idle();
		((ListView) content(activity).getView().findViewById(R.id.lv_ag_list)).performItemClick(null, 0, 0);
		idle();
		View station = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) station.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	/** Ten more guides and, in the last one, ten stations: all with a thumbnail but the last; scrolled there, a recycled row shows none. */
	@Test
	public void recycledRowsShowNoOtherThumbnail() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		JSONObject json = config();
		// Resource set 10 holds only resource 7.
		json.getJSONArray("resourceSets").put(new JSONObject("{id: 10, type: 'audioguide_media_select_header', resources: [7]}"));
		JSONArray stations = new JSONArray();
		// i runs from 20 to 29, adding ten stations and ten guides named Uhren. Every i below 29
		// carries resources 7 and 8 and resource set 4; i = 29 carries only resource 7 and set 10.
		for (int i = 20; i < 30; i++) {
			json.getJSONArray("actions").put(new JSONObject("{id: '" + i + "', type: 'proximity', module: 'audioguide', activator: 'imm',"
					+ " regions: [3], documents: [], marker: -1}").put("resources", new JSONArray(i < 29 ? "[7, 8]" : "[7]")));
			stations.put(String.valueOf(i));
			guides(json).put(new JSONObject().put("id", i).put("name", "Uhren").put("resourceSet", i < 29 ? 4 : 10).put("actions", stations));
		}
		update(json);
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		ListView guides = content(activity).getView().findViewById(R.id.lv_ag_list);
		// The first guide shows a thumbnail; row 12, the guide added last with set 10, shows none.
		assertNotNull(thumb(guides, 0));
		assertNull(thumb(guides, 12));
		// Opening that last guide lists its stations 20 to 29.
		guides.performItemClick(null, 12, 12);
		idle();
		ListView rows = content(activity).getView().findViewById(R.id.lv_ag_list);
		assertNotNull(thumb(rows, 0));
		// Row 9 is station 29, which lacks resource 8 and shows no thumbnail although it is
		// reached by scrolling past rows that had one.
		assertNull(thumb(rows, 9));
	}

	/** Scrolls the list, as a swipe would, until the row shows, and gives its thumbnail. */
	private static Drawable thumb(ListView list, int row) {
		// Scrolls half a list height per step, idling so that the list lays out the rows that
		// became visible.
		while (list.getLastVisiblePosition() < row) {
			list.scrollListBy(list.getHeight() / 2);
			idle();
		}
		// Children exist only for visible rows, so the child index is the row minus the first
		// visible position; for example, row 12 with row 8 first visible is child 4.
		View view = list.getChildAt(row - list.getFirstVisiblePosition());
		return ((ImageView) view.findViewById(R.id.iv_ag_list_row_thumb)).getDrawable();
	}

	/** The served multi-guide config, to change before update hands it on. */
	private static JSONObject config() throws Exception {
		// The path is relative to the working directory.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cms/config-multi.json")), "UTF-8"));
	}

	private static JSONArray guides(JSONObject config) throws Exception {
		// The audio guides are the audioguides array of the second entry of modules.
		return config.getJSONArray("modules").getJSONObject(1).getJSONArray("audioguides");
	}

	/** Hands the app the changed config, as a config update does. */
	private static void update(JSONObject config) throws Exception {
		// ConfigParseTest calls parse directly from the config package; from this package it is
		// reached through reflection and setAccessible.
		Method parse = ConfigHandler.class.getDeclaredMethod("parse", String.class);
		parse.setAccessible(true);
		// parse is static, so invoke takes null as its target; the parsed config goes to the app
		// through configIsReady.
		BeaconCMSApp.getInstance().configIsReady((BeaconConfig) parse.invoke(null, config.toString()));
		// Lets the app's reaction to the new config run before the test goes on.
		idle();
	}
}
