/*
 * Tests the challenge area, which the start page's "Herausforderung" button starts for a result as
 * ChallengeFragmentActivity. Robolectric does not launch the started activity, so each test builds
 * it from the captured intent. The drawer test also feeds the area's result back to the main
 * activity by hand. Beacon finds go through the inherited find helper, which reports minor 7 until
 * the challenge counts.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.punkte.PunkteDummyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeFragmentActivityTest extends ChallengeAppTest {

	@Test
	public void drawerItemZeroReturnsToStartPage() throws Exception {
		MainMenuFragmentActivity main = startWithConfig();
		open(main, "Herausforderung");
		assertTrue(main.isModuleActive("de.lanribex.beacon.basis.modul.challenge.ChallengeFactory"));
		// Taking the intent started for result lets the area be built from it and its result be
		// matched back to this request.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ChallengeFragmentActivity area = Robolectric.buildActivity(ChallengeFragmentActivity.class, started.intent).setup().get();
		// the drawer holds the three submodules; the third, the points game, shows first
		ListView drawer = area.findViewById(R.id.list_slidermenu);
		assertEquals(3, drawer.getAdapter().getCount());
		assertTrue(area.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PunkteDummyFragment);

		// Drawer item 0 finishes the area instead of swapping its content.
		shadowOf(drawer).performItemClick(0);
		assertTrue(area.isFinishing());
		// Hands the area's result code and intent to main, as the framework would on return.
		shadowOf(main).receiveResult(started.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		idle();
		// Main has then switched to the start page module.
		assertTrue(main.isModuleActive("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory"));
	}

	@Test
	public void pointsPageStartsBelowTheActionBar() throws Exception {
		MainMenuFragmentActivity main = startWithConfig();
		open(main, "Herausforderung");
		ChallengeFragmentActivity area = Robolectric.buildActivity(ChallengeFragmentActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		int[] at = new int[2];
		area.findViewById(R.id.tv_punkte_punktestand).getLocationInWindow(at);
		// The points counter's top lies at or below the action bar's height, so the bar does not
		// cover it.
		assertTrue(at[1] >= area.getActionBar().getHeight());
	}

	@Test
	public void pointsPageFindsChallengeByItsBeacon() throws Exception {
		ChallengeFragmentActivity area = openAreaChallenge().get();
		// The challenge dialog is found by its fragment tag "dl_challenge".
		Fragment challenges = area.getSupportFragmentManager().findFragmentByTag("dl_challenge");
		find(challenges, "Blaue Vase", 7);
		// The find is stored in the ChallengesPref preferences as Completed-1.
		assertTrue(area.getSharedPreferences("ChallengesPref", Context.MODE_PRIVATE).getBoolean("Completed-1", false));
		challenges.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		// Back on the points page, the counter shows one of two challenges found.
		assertEquals("1 von 2 gefunden", text(area.getWindow().getDecorView(), R.id.tv_punkte_punktestand));
	}

	@Test
	public void challengeDialogWorksAfterRecreation() throws Exception {
		// e.g. a rotation: the framework recreates the dialog and its pages
		ChallengeFragmentActivity area = openAreaChallenge().recreate().get();
		// Lets the recreated dialog and pages settle before they are searched.
		idle();
		Fragment challenges = area.getSupportFragmentManager().findFragmentByTag("dl_challenge");
		find(challenges, "Blaue Vase", 7);
		challenges.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		assertEquals("1 von 2 gefunden", text(area.getWindow().getDecorView(), R.id.tv_punkte_punktestand));
	}
}
