/*
 * Exercises the audio guide's favourites list: a station's film is marked as favourite through the
 * video module, then the list module is opened to check its rows. Beacon sightings are fed in
 * through SimulatedRadio, and idle() follows each step before views are read. markFilmFavourite
 * does the shared marking steps and leaves the app back on the start page.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.video.GuideTest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AudioGuideListTest extends GuideTest {

	/**
	 * Factory class name of the favourites list module, passed to open like the other module
	 * names.
	 */
	private static final String FAVOURITES = "de.lanribex.beacon.basis.modul.audioguidelist.AudioGuideListFactory";

	@Test
	public void favouriteIsListedOpensAndResetEmpties() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.video.VideoFactory");
		markFilmFavourite(activity);
		open(activity, FAVOURITES);
		ListView list = content(activity).getView().findViewById(R.id.lv_ag_list);
		// Exactly one row: the film marked just before.
		assertEquals(1, list.getCount());
		// performItemClick with a null view still reaches the list's item click listener, here for
		// row 0.
		list.performItemClick(null, 0, 0);
		idle();
		View station = content(activity).getView();
		// The row opened the station titled "Film".
		assertEquals("Film", ((TextView) station.findViewById(R.id.tv_ag_display_title)).getText().toString());
		activity.onBackPressed();
		idle();
		// The reset entry of the list's menu asks for confirmation; its positive button empties
		// the list.
		shadowOf(activity).clickMenuItem(R.id.menu_item_aglist_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		list = content(activity).getView().findViewById(R.id.lv_ag_list);
		assertEquals(0, list.getCount());
	}

	@Test
	public void favouriteOfAPickedGuideIsListed() throws Exception {
		// With the multi variant, a guide is picked from multi_audioguide_listview before the film
		// is marked.
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.video.VideoFactory");
		((ListView) activity.findViewById(R.id.multi_audioguide_listview)).performItemClick(null, 0, 0);
		idle();
		markFilmFavourite(activity);
		open(activity, FAVOURITES);
		// The favourite from a picked guide is listed too.
		assertEquals(1, ((ListView) content(activity).getView().findViewById(R.id.lv_ag_list)).getCount());
	}

	/** The guide "Saal" has the vase and station 16, which has an audio resource but no text or image. */
	@Test
	public void favouriteWithoutTextIsListedAndARecycledRowDropsItsImage() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, "de.lanribex.beacon.basis.modul.video.VideoFactory");
		((ListView) activity.findViewById(R.id.multi_audioguide_listview)).performItemClick(null, 2, 2);
		idle();
		markFilmFavourite(activity);
		open(activity, "de.lanribex.beacon.basis.modul.video.VideoFactory");
		((ListView) activity.findViewById(R.id.multi_audioguide_listview)).performItemClick(null, 2, 2);
		idle();
		// Second round in the same guide: listening starts again and a beacon with minor 6 is
		// reported at immediate range, 0.2 away.
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		SimulatedRadio.deliver(UUID, 1, 6, Proximity.IMMEDIATE, 0.2);
		idle();
		// Marks the station shown for that beacon as favourite, then leaves it.
		content(activity).getView().findViewById(R.id.iv_ag_va_fav).performClick();
		activity.onBackPressed();
		idle();
		open(activity, FAVOURITES);
		ListView list = content(activity).getView().findViewById(R.id.lv_ag_list);
		// Two rows: the film and station 16.
		assertEquals(2, list.getCount());
		// scrolling hands the film's row view to the row of station 16
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// Row 1 is given row 0's view to reuse, so it must clear the film's thumbnail rather than
		// keep showing it.
		assertNull(((ImageView) row.findViewById(R.id.iv_ag_list_row_thumb)).getDrawable());
	}

	/** On the audio guide's start screen: listens, finds the vase station and marks its film; back on the start page. */
	private static void markFilmFavourite(MainMenuFragmentActivity activity) {
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		// Minor 2 at NEAR range, 1.0 away, finds the vase station.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		// The second button of the found station is tapped; the favourite icon is then on the page
		// it opens.
		find(content(activity).getView(), Button.class).get(1).performClick();
		idle();
		content(activity).getView().findViewById(R.id.iv_ag_va_fav).performClick();
		// Two back steps lead back to the start page.
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
	}
}
