/*
 * Checks that finding one item of a multichallenge group updates its progress in three places: the
 * item grid, the group progress text and the group list line. The item is found through the play
 * dialog, which is a child fragment of the content screen, and the simulated radio sends sightings
 * of the item's beacon.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.challenge.ChallengeAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultichallengeTest extends ChallengeAppTest {

	@Test
	public void solvedItemShowsInGroupProgress() throws Exception {
		MainMenuFragmentActivity main = startWithScan();
		open(main, "Rallye");
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView groups = main.findViewById(R.id.lv_multichallenge_groups);
		// Each group row's second line begins with its solved count out of its item count.
		assertTrue(text(groups.getAdapter().getView(0, null, groups), R.id.secondLine).startsWith("Gelöst: 0/2"));
		shadowOf(groups).performItemClick(0);
		assertEquals("0/2", text(main.findViewById(R.id.ll_multichallenge_grid), R.id.tv_multichallenge_group_progress));

		GridView grid = main.findViewById(R.id.gv_multichallenge_items);
		shadowOf(grid).performItemClick(0);
		idle();
		View play = screen.getChildFragmentManager().findFragmentByTag(ChallengePlayDialogFragment.TAG).getView();
		// The radio is switched on only after the play dialog is shown and before play is pressed,
		// so the search can start.
		radioOn(main);
		play.findViewById(R.id.ib_challenge_dl_play).performClick();
		// the first item's action names region 5 (minor 5); it needs the beacon at immediate range
		SimulatedRadio.deliver(UUID, MAJOR, 5, Proximity.NEAR, 1.5);
		idle();
		assertEquals("Suche abbrechen", text(play, R.id.tv_challenge_dl_status));
		SimulatedRadio.deliver(UUID, MAJOR, 5, Proximity.IMMEDIATE, 0.2);
		idle();
		assertEquals("Gefunden!", text(play, R.id.tv_challenge_dl_status));

		play.findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		// Returning from the dialog refreshes the group's progress and shows the found badge on
		// the first grid item.
		assertEquals("1/2", text(main.findViewById(R.id.ll_multichallenge_grid), R.id.tv_multichallenge_group_progress));
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_punkte_grid_item_founded).getVisibility());
		main.onBackPressed();
		idle();
		// Back leaves the grid and shows the group list again, now with the new count.
		assertEquals(View.VISIBLE, groups.getVisibility());
		assertTrue(text(groups.getAdapter().getView(0, null, groups), R.id.secondLine).startsWith("Gelöst: 1/2"));
	}
}
