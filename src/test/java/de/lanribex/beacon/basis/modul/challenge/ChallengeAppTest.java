package de.lanribex.beacon.basis.modul.challenge;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the game tests: the app with its beacon scan allowed, start page buttons, the radio
 * switches and the app's info dialogs.
 */
public abstract class ChallengeAppTest extends AppTest {

	/** beacon_uuid and beacon_major_id of the app */
	protected static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
	protected static final int MAJOR = 1;

	/** Starts the app with the config; the granted permissions let the app start its beacon scan. */
	protected MainMenuFragmentActivity startWithScan() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
		return startWithConfig();
	}

	/** Opens the challenge area from the start page with the radio on and taps its first challenge. */
	protected ActivityController<ChallengeFragmentActivity> openAreaChallenge() throws Exception {
		MainMenuFragmentActivity main = startWithScan();
		open(main, "Herausforderung");
		ActivityController<ChallengeFragmentActivity> area = Robolectric.buildActivity(ChallengeFragmentActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		radioOn(area.get());
		shadowOf((GridView) area.get().findViewById(R.id.gv_punkte_overview_challenges)).performItemClick(0);
		idle();
		return area;
	}

	/** Taps the start page button with this title. */
	protected static void open(MainMenuFragmentActivity main, String title) {
		for (Button b : find(main.findViewById(R.id.content_frame), Button.class)) {
			if (b.getText().toString().equals(title)) {
				b.performClick();
			}
		}
		idle();
	}

	/** Switches Bluetooth and location on. */
	protected static void radioOn(Context context) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Arms the search on the challenge page with this title and walks up to its beacon, then away.
	 * The radio reports it until it counts: a found challenge blocks the others for 3 s.
	 */
	protected static void find(Fragment challenges, String title, int minor) throws InterruptedException {
		for (Fragment f : challenges.getChildFragmentManager().getFragments()) {
			View page = f.getView();
			if (page != null && page.findViewById(R.id.tv_challenge_dl_aufgabe) != null && text(page, R.id.tv_challenge_dl_aufgabe).equals(title)) {
				page.findViewById(R.id.ib_challenge_dl_play).performClick();
				waitFor(() -> SimulatedRadio.deliver(UUID, MAJOR, minor, Proximity.IMMEDIATE, 0.2)
						&& text(page, R.id.tv_challenge_dl_status).equals("Gefunden!"));
				SimulatedRadio.lose(UUID, MAJOR, minor);
				return;
			}
		}
		throw new AssertionError(title);
	}

	/** Title or text (id) of the app's info dialog with this tag in fm. */
	protected static String dialog(FragmentManager fm, String tag, int id) {
		return ((TextView) fm.findFragmentByTag(tag).getView().findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
