package de.lanribex.beacon.basis.modul.video;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;


import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the audio guide, exhibit list, favourites and map tests: the app with its config while
 * Bluetooth and location are on, so the beacon scan runs; media files play for a minute.
 */
public abstract class GuideTest extends AppTest {

	public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

	protected MainMenuFragmentActivity startRadio() throws Exception {
		allowScan();
		return startWithConfig();
	}

	/** Grants the scan's permissions and switches Bluetooth on; media files play for a minute. */
	protected static void allowScan() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
		BluetoothAdapter.getDefaultAdapter().enable();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Taps the start page button of the module. */
	protected static void open(MainMenuFragmentActivity activity, String factory) {
		String title = BeaconCMSApp.getInstance().getModule(factory).getTitle();
		for (Button b : find(activity.findViewById(R.id.content_frame), Button.class)) {
			if (title.equals(b.getText().toString())) {
				b.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + title);
	}

	protected static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
