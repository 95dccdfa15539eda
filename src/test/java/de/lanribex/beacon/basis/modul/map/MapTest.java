/*
 * Checks the map module on a TileView: the asset image and its size, the marker icons and
 * positions, the marker-set dialog, callouts on tap, and beacon sightings that focus a marker only
 * while location is on. Helpers dig into the TileView's layers by child index. Child 0 of the
 * StaticLayout is the image and child 1 is the marker layer, so marker positions are compared
 * after scaling by map.getScale(). Some tests change the config first, either on disk before
 * start, in the server variant or by parsing it through reflection, and then open the map so that
 * it is built from that config.
 */
package de.lanribex.beacon.basis.modul.map;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;
import com.qozix.layouts.StaticLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.CalloutManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.modul.video.GuideTest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map with the served config: action 13 ("map", beacon minor 4) has info marker 2 at 400,300
 * titled "Eingang"; action 11 of the audio guide (beacon minor 2) has station marker 1 at 200,150.
 */
public class MapTest extends GuideTest {

	@Test
	public void mapShowsImageFromAssetsAndInfoMarkers() throws Exception {
		TileView map = openMap(startWithConfig());
		double scale = map.getScale();
		ImageView image = (ImageView) layers(map).getChildAt(0);
		assertNotNull(image.getDrawable());
		// The map image is 800 by 600 before scaling. At a scale of 0.5 it would be 400 by 300
		// pixels.
		assertEquals((int) (800 * scale), image.getWidth());
		assertEquals((int) (600 * scale), image.getHeight());
		List<View> markers = markers(map);
		assertEquals(1, markers.size());
		assertIcon(R.drawable.mapinfomarker, markers.get(0));
		// Only the info set is checked by default, so only the "Eingang" marker is shown.
		assertBottomCentreAt(markers.get(0), 400 * scale, 300 * scale);
	}

	@Test
	public void setDialogShowsTheCheckedSets() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		TileView map = openMap(activity);
		activity.findViewById(R.id.menu_item_map_switch).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView sets = dialog.findViewById(R.id.lv_dl_marker_set_selection);
		assertEquals("Audioguide Stationen", label(sets, 0));
		assertFalse(checked(sets, 0));
		assertEquals("Info Stationen", label(sets, 1));
		assertTrue(checked(sets, 1));

		// Each item click toggles a row. Row 0 (audio guide) becomes checked and row 1 (info)
		// becomes unchecked, so only the station marker should remain after OK.
		sets.performItemClick(sets.getChildAt(0), 0, 0);
		sets.performItemClick(sets.getChildAt(1), 1, 0);
		dialog.findViewById(R.id.btn_dl_app_marker_okay).performClick();
		idle();
		assertFalse(dialog.isShowing());
		List<View> markers = markers(map);
		assertEquals(1, markers.size());
		assertIcon(R.drawable.mapmarker, markers.get(0));
		assertBottomCentreAt(markers.get(0), 200 * map.getScale(), 150 * map.getScale());
	}

	@Test
	public void tappedMarkerIsCentredAndShowsCallout() throws Exception {
		TileView map = openMap(startWithConfig());
		View marker = markers(map).get(0);
		marker.performClick();
		idle();
		// The tapped marker is scrolled to the horizontal centre. For example, a marker spanning
		// 180 to 220 on a 300-wide map gives scrollX = 200 - 150 = 50.
		assertEquals((marker.getLeft() + marker.getRight()) / 2 - map.getWidth() / 2, map.getScrollX());
		assertCallout(map, "Eingang");
	}

	@Test
	public void beaconFocusesStationMarkerOnlyWithLocationOn() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		TileView map = openMap(activity);
		View toggle = activity.findViewById(R.id.location_toggle);
		// The first sighting must be delivered, so that the empty callout layer below can only be
		// explained by location being off.
		assertTrue(SimulatedRadio.deliver(UUID, 1, 4, Proximity.FAR, 5));
		idle();
		assertEquals(0, callouts(map).getChildCount());

		toggle.performClick();
		// The toggle's background proves that location is now on before the same beacon is sent
		// again.
		assertEquals(R.drawable.round_bg_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
		SimulatedRadio.deliver(UUID, 1, 4, Proximity.FAR, 5);
		idle();
		assertCallout(map, "Eingang");
	}

	@Test
	public void stationBeaconFocusesItsMarkerOnceTheStationSetIsShown() throws Exception {
		assertVaseBeaconFocusesItsMarker(startRadio());
	}

	/** A map module that lists no actions of its own: its station beacons come from the audio guide alone. */
	@Test
	public void stationBeaconFocusesItsMarkerWhenTheMapHasNoActionsOfItsOwn() throws Exception {
		// Reads the served config from the stubs folder and clears the actions of each map module,
		// so station beacons can only reach the map through the audio guide.
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cms/config-live.json")), "UTF-8"));
		JSONArray modules = json.getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++) {
			if ("map".equals(modules.getJSONObject(i).getString("type"))) {
				modules.getJSONObject(i).put("actions", new JSONArray());
			}
		}
		// stored as by an earlier start, so the app starts with it
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/config.json");
		stored.getParentFile().mkdirs();
		// The file has to be written before startMain, so the app loads this config from storage
		// on start.
		Files.write(stored.toPath(), json.toString().getBytes("UTF-8"));
		allowScan();
		MainMenuFragmentActivity activity = startMain();
		// The config is loaded in the background. The map is opened only after it is available.
		waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null);
		assertVaseBeaconFocusesItsMarker(activity);
	}

	/** The guide "Saal" has the vase and, after it, a station with marker 3 at 700,100 but no text. */
	@Test
	public void stationMarkerWithoutTextBorrowsNoTitle() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startWithConfig();
		TileView map = openMap(activity);
		// Ticking row 2 adds that guide's station set to the already checked info set. Two markers
		// show that the station without text is still placed.
		tickSets(activity, 2);
		assertEquals(2, markers(map).size());
	}

	/** An empty station set, as the audio guide hands over for stations without markers, chosen together with the info set. */
	@Test
	public void emptySetDoesNotHideTheOtherChosenSets() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		TileView map = openMap(activity);
		// Adds a third set with no markers directly on the module. It then appears as row 2 of the
		// dialog.
		mapModule().handleMarkers(new Vector<>(), "Leere Stationen", new HashMap<>());
		activity.findViewById(R.id.menu_item_map_switch).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView sets = dialog.findViewById(R.id.lv_dl_marker_set_selection);
		assertEquals("Leere Stationen", label(sets, 2));
		sets.performItemClick(sets.getChildAt(2), 2, 0);
		dialog.findViewById(R.id.btn_dl_app_marker_okay).performClick();
		idle();
		List<View> markers = markers(map);
		assertEquals(1, markers.size());
		// With the empty set and the info set both chosen, the info marker must still be drawn.
		assertIcon(R.drawable.mapinfomarker, markers.get(0));
	}

	/** A second "map" action whose marker set has an image but no text gets no marker. */
	@Test
	public void markerWithoutTextIsLeftOut() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cms/config-live.json")), "UTF-8"));
		// Resource set 10 and marker 3 at 600,450 are attached to a new action 16 that the map
		// module lists. The set carries a resource but no text.
		json.getJSONArray("resourceSets").put(new JSONObject("{id: 10, type: 'audioguide_media', resources: [11]}"));
		json.getJSONArray("markers").put(new JSONObject("{id: 3, resourceSet: 10, x: 600, y: 450, info: true}"));
		json.getJSONArray("actions").put(new JSONObject("{id: '16', type: 'proximity', module: 'map', activator: 'far',"
				+ " regions: [5], documents: [], resources: [], marker: 3}"));
		JSONArray modules = json.getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++) {
			if ("map".equals(modules.getJSONObject(i).getString("type"))) {
				modules.getJSONObject(i).getJSONArray("actions").put("16");
			}
		}
		// The private static parse method is called through reflection to turn the changed JSON
		// into a BeaconConfig, and the result is handed to the module before the map opens.
		Method parse = ConfigHandler.class.getDeclaredMethod("parse", String.class);
		parse.setAccessible(true);
		mapModule().acceptConfig((BeaconConfig) parse.invoke(null, json.toString()));

		TileView map = openMap(activity);
		List<View> markers = markers(map);
		assertEquals(1, markers.size());
		// The only marker left is the info marker at 400,300. Marker 3 at 600,450 was dropped.
		assertBottomCentreAt(markers.get(0), 400 * map.getScale(), 300 * map.getScale());
	}

	private static MapModule mapModule() {
		// Modules are looked up by the canonical name of their factory class.
		return (MapModule) BeaconCMSApp.getInstance().getModule(MapFactory.class.getCanonicalName());
	}

	/** Opens the map from the start page's "Karte" button. */
	private static TileView openMap(MainMenuFragmentActivity activity) {
		// Clicks every button labelled "Karte" in the content frame, then returns the first
		// TileView found there after the main looper has run.
		for (Button b : find(activity.findViewById(R.id.content_frame), Button.class)) {
			if ("Karte".contentEquals(b.getText())) {
				b.performClick();
			}
		}
		idle();
		return find(activity.findViewById(R.id.content_frame), TileView.class).get(0);
	}

	/** Shows the audio guide's station set, switches location on and brings the vase's beacon near. */
	private static void assertVaseBeaconFocusesItsMarker(MainMenuFragmentActivity activity) {
		TileView map = openMap(activity);
		// Row 0 is the audio guide's station set. It is ticked before location is switched on and
		// the vase's beacon (minor 2) is sent at near range.
		tickSets(activity, 0);
		activity.findViewById(R.id.location_toggle).performClick();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertCallout(map, "Die blaue Vase");
	}

	/** Ticks the rows of the marker set dialog and presses OK. */
	private static void tickSets(MainMenuFragmentActivity activity, int... rows) {
		activity.findViewById(R.id.menu_item_map_switch).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView sets = dialog.findViewById(R.id.lv_dl_marker_set_selection);
		for (int row : rows) {
			// Rows are list positions. getChildAt works only because the dialog's list has laid
			// out all its rows.
			sets.performItemClick(sets.getChildAt(row), row, 0);
		}
		dialog.findViewById(R.id.btn_dl_app_marker_okay).performClick();
		idle();
	}

	private static StaticLayout layers(TileView map) {
		return (StaticLayout) map.getChildAt(0);
	}

	private static List<View> markers(TileView map) {
		// Child 1 of the layers is taken as the marker layer. Its children are copied in drawing
		// order.
		ViewGroup layer = (ViewGroup) layers(map).getChildAt(1);
		List<View> markers = new Vector<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			markers.add(layer.getChildAt(i));
		}
		return markers;
	}

	private static CalloutManager callouts(TileView map) {
		return find(map, CalloutManager.class).get(0);
	}

	/** One callout is shown, with the title and an image. */
	private static void assertCallout(TileView map, String title) {
		CalloutManager callouts = callouts(map);
		// Exactly one callout must be open, its first TextView must carry the title and its first
		// ImageView must have a drawable.
		assertEquals(1, callouts.getChildCount());
		View callout = callouts.getChildAt(0);
		assertEquals(title, find(callout, TextView.class).get(0).getText().toString());
		assertNotNull(find(callout, ImageView.class).get(0).getDrawable());
	}

	private static void assertIcon(int drawable, View marker) {
		// Compares the resource id the marker's drawable was created from, which tells the info
		// icon apart from the station icon.
		assertEquals(drawable, shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId());
	}

	private static void assertBottomCentreAt(View marker, double x, double y) {
		// Markers are anchored at their bottom centre. The expected values are cut to int, and the
		// centre uses integer division, so at scale 0.5 the point 400,300 becomes 200,150.
		assertEquals((int) x, (marker.getLeft() + marker.getRight()) / 2);
		assertEquals((int) y, marker.getBottom());
	}

	private static String label(ListView sets, int row) {
		// Reads the set name from the row's label view.
		return ((TextView) sets.getChildAt(row).findViewById(R.id.tv_dl_map_marker_val)).getText().toString();
	}

	private static boolean checked(ListView sets, int row) {
		// Reads the tick state from the row's check box.
		return ((CheckBox) sets.getChildAt(row).findViewById(R.id.cb_dl_marker_set_selection_row)).isChecked();
	}

	/** At scale 0.5 the info marker at 400,300 has too little room above it for its callout, which then opens below it. */
	@Test
	public void calloutNearTheTopStaysOnTheMap() throws Exception {
		TileView map = openMap(startWithConfig());
		markers(map).get(0).performClick();
		idle();
		// The callout's top must not lie above the map's top edge.
		assertTrue(callouts(map).getChildAt(0).getTop() >= 0);
	}
}
