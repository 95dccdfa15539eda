package de.lanribex.beacon.basis.modul.exponatlist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.video.GuideTest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ExponatListTest extends GuideTest {

	@Test
	public void beaconHidesOverlayAndRowOpensStation() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		View list = content(activity).getView();
		assertEquals(View.VISIBLE, list.findViewById(R.id.exponat_list_overlay).getVisibility());
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertEquals(View.GONE, list.findViewById(R.id.exponat_list_overlay).getVisibility());
		ListView rows = list.findViewById(R.id.lv_ag_list);
		assertEquals(2, rows.getCount());
		rows.performItemClick(null, 1, 1);
		idle();
		View station = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) station.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	@Test
	public void severalGuidesArePickedFirst() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		ListView guides = content(activity).getView().findViewById(R.id.lv_ag_list);
		assertEquals("Eingang", title(guides, 1));
		guides.performItemClick(null, 1, 1);
		idle();
		ListView rows = content(activity).getView().findViewById(R.id.lv_ag_list);
		assertEquals(1, rows.getCount());
		assertEquals("Die alte Uhr", title(rows, 0));
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_ag_list_row_title)).getText().toString();
	}
}
