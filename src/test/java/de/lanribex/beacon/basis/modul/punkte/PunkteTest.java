/*
 * Checks the points screen of the challenge module, driving the app through menu items, grid
 * clicks and simulated beacon sightings. Finding a challenge is stored in the "ChallengesPref"
 * preferences and updates the found count, the percentage in the action bar and the rating bar.
 * Restarting after confirmation clears those preferences and the counters.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.challenge.ChallengeAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PunkteTest extends ChallengeAppTest {

	@Test
	public void findingChallengeStoresItAndRestartClearsIt() throws Exception {
		MainMenuFragmentActivity main = startWithScan();
		open(main, "Punkte");
		FragmentManager fm = main.getSupportFragmentManager();
		TextView score = main.findViewById(R.id.tv_punkte_punktestand);
		TextView percentage = main.getWindow().getDecorView().findViewById(R.id.tv_ab_percentage);
		// Two challenges are served, and none is found at start.
		assertEquals("0 von 2 gefunden", score.getText().toString());
		shadowOf(main).clickMenuItem(R.id.menu_item_challenge_info);
		idle();
		assertEquals(main.getString(R.string.dl_challenge_info_text), dialog(fm, "info", R.id.tv_dl_appinfo_text));

		shadowOf((GridView) main.findViewById(R.id.gv_punkte_overview_challenges)).performItemClick(0);
		idle();
		Fragment challenges = fm.findFragmentByTag("dl_challenge");
		View page = challenges.getView();
		// With the radio off, play does not search. It only shows the Bluetooth tip as child
		// dialog "bl".
		page.findViewById(R.id.ib_challenge_dl_play).performClick();
		idle();
		assertEquals(main.getString(R.string.dl_bluetooth_tip), dialog(challenges.getChildFragmentManager(), "bl", R.id.tv_dl_appinfo_text));
		radioOn(main);
		// Pressing play again with the radio on starts the search, and the status shows the cancel
		// text.
		page.findViewById(R.id.ib_challenge_dl_play).performClick();
		assertEquals("Suche abbrechen", text(page, R.id.tv_challenge_dl_status));
		// level 1 of the served config gives the first challenge minor 7
		SimulatedRadio.deliver(UUID, MAJOR, 7, Proximity.IMMEDIATE, 0.2);
		idle();
		assertEquals("Gefunden!", text(page, R.id.tv_challenge_dl_status));
		SharedPreferences prefs = main.getSharedPreferences("ChallengesPref", Context.MODE_PRIVATE);
		// The first challenge is stored under "Completed-1" as found.
		assertTrue(prefs.getBoolean("Completed-1", false));
		assertEquals("Glückwunsch.\n Du hast „Blaue Vase“ gefunden!", dialog(challenges.getChildFragmentManager(), "cWin", R.id.tv_dl_appinfo_title));

		page.findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		assertEquals("1 von 2 gefunden", score.getText().toString());
		// One of two found gives 1 / 2 = 50%.
		assertEquals("50%", percentage.getText().toString());

		shadowOf(main).clickMenuItem(R.id.menu_item_challenge_restart);
		// Restart asks for confirmation first. Only the positive button clears the stored
		// challenges.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0 von 2 gefunden", score.getText().toString());
		assertEquals("0%", percentage.getText().toString());
		// Restart removes every key, not only the completion flags.
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void ratingShowsFoundChallenges() throws Exception {
		MainMenuFragmentActivity main = startWithScan();
		open(main, "Punkte");
		radioOn(main);
		shadowOf((GridView) main.findViewById(R.id.gv_punkte_overview_challenges)).performItemClick(0);
		idle();
		Fragment challenges = main.getSupportFragmentManager().findFragmentByTag("dl_challenge");
		find(challenges, "Blaue Vase", 7);
		challenges.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		// After one challenge is found, the rating bar shows exactly 1, with zero tolerance.
		assertEquals(1f, ((RatingBar) main.findViewById(R.id.rb_punkte_punktestand)).getRating(), 0f);
		// and when the page opens again
		main.onBackPressed();
		idle();
		open(main, "Punkte");
		// Reopening the page reads the stored state again and shows the same rating.
		assertEquals(1f, ((RatingBar) main.findViewById(R.id.rb_punkte_punktestand)).getRating(), 0f);
	}
}
