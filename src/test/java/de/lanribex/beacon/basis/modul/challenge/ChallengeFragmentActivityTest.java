package de.lanribex.beacon.basis.modul.challenge;

import android.widget.ListView;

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
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ChallengeFragmentActivity area = Robolectric.buildActivity(ChallengeFragmentActivity.class, started.intent).setup().get();
		// the drawer holds the three submodules; the third, the points game, shows first
		ListView drawer = area.findViewById(R.id.list_slidermenu);
		assertEquals(3, drawer.getAdapter().getCount());
		assertTrue(area.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PunkteDummyFragment);

		shadowOf(drawer).performItemClick(0);
		assertTrue(area.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		idle();
		assertTrue(main.isModuleActive("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory"));
	}
}
