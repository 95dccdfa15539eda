/*
 * Robolectric tests of the beacon audio guide. startRadio grants the scan permissions and switches
 * Bluetooth on; the guide is then opened through its module factory name. SimulatedRadio.deliver
 * reports a beacon sighting from the UUID, two numbers, a proximity and a distance; "1, 2" is the
 * vase, whose station offers the rows Hörtext and Film, and "1, 3" is the clock. Several tests
 * sleep 3.1 s, because a found station's list blocks other lists for 3 s. Media players are
 * collected through ShadowMediaPlayer's create listener, to check that they are released and that
 * audio focus is given up.
 */
package de.lanribex.beacon.basis.modul.video;

import android.bluetooth.BluetoothAdapter;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Vector;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GuideTest lets the beacon scan run and makes media files last 60000 ms.
 */
public class AudioGuideTest extends GuideTest {

	/**
	 * GuideTest.open looks up this factory's module title and taps the start-page button that has
	 * it.
	 */
	static final String VIDEO = "de.lanribex.beacon.basis.modul.video.VideoFactory";

	@Test
	public void stationBeaconOpensStationAndPlays() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		// A NEAR sighting of the vase at 1.0 opens its station screen of buttons, one per medium.
		assertTrue(SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0));
		idle();
		List<Button> rows = find(content(activity).getView(), Button.class);
		assertEquals("Hörtext", rows.get(0).getText().toString());
		assertEquals("Film", rows.get(1).getText().toString());
		rows.get(0).performClick();
		idle();
		AudioGuideDisplayFragment station = (AudioGuideDisplayFragment) content(activity);
		View v = station.getView();
		assertEquals("Hörtext", ((TextView) v.findViewById(R.id.tv_ag_display_title)).getText().toString());
		assertEquals("Die Vase wurde 1750 gefertigt.", ((TextView) v.findViewById(R.id.tv_vf_einfo_content_text)).getText().toString());
		assertNotNull(((ImageView) v.findViewById(R.id.iv_ag_video_audio_image)).getDrawable());
		// The first ImageButton inside the video controller is play/pause; each click toggles
		// isPlaying.
		ImageButton playPause = find(find(v, VideoControllerView.class).get(0), ImageButton.class).get(0);
		playPause.performClick();
		assertTrue(station.isPlaying());
		playPause.performClick();
		assertFalse(station.isPlaying());
	}

	@Test
	public void bluetoothOffGivesHintInsteadOfListening() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		// Bluetooth is switched off after startRadio had switched it on.
		BluetoothAdapter.getDefaultAdapter().disable();
		open(activity, VIDEO);
		assertEquals(activity.getString(R.string.dl_bluetooth_tip), dialogText(activity));
		answerDialog(activity, true);
		// Tapping the start button again must show the hint again, not start listening.
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		idle();
		assertEquals(activity.getString(R.string.dl_bluetooth_tip), dialogText(activity));
		// With Bluetooth off, no sighting leaves the start fragment.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	@Test
	public void closeReturnsAndLeavingShowsStart() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		// The station's choice screen is kept, so that close can be checked to return to this same
		// instance.
		Fragment switchScreen = content(activity);
		find(switchScreen.getView(), Button.class).get(0).performClick();
		idle();
		content(activity).getView().findViewById(R.id.iv_ag_va_close).performClick();
		idle();
		assertEquals(switchScreen, content(activity));
		// the station's list blocks other lists for 3 s after it was found
		Thread.sleep(3100);
		// A FAR sighting at 5.0 after the block has ended takes the guide back to its start
		// fragment.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.FAR, 5.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	@Test
	public void leavingAfterTheGuideWasClosedKeepsTheOtherScreen() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		// Back leaves the guide for the start page; the later FAR sighting must not pull the guide
		// over it.
		activity.onBackPressed();
		idle();
		Fragment startPage = content(activity);
		// back on the start page, the station's beacon goes out of reach
		Thread.sleep(3100);
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.FAR, 5.0);
		idle();
		assertEquals(startPage, content(activity));
	}

	@Test
	public void actionFiresOnlyNearEnoughForItsActivator() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		// the clock's action needs "imm"
		SimulatedRadio.deliver(UUID, 1, 3, Proximity.NEAR, 1.0);
		idle();
		// NEAR at 1.0 is not near enough for the clock, so the start fragment stays.
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
		// IMMEDIATE at 0.2 fires the clock's action, which opens its display directly.
		SimulatedRadio.deliver(UUID, 1, 3, Proximity.IMMEDIATE, 0.2);
		idle();
		View v = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) v.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	@Test
	public void multiGuideModePicksAGuideFirst() throws Exception {
		// The multi variant serves several guides, so a list to pick one comes before the start
		// button.
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, VIDEO);
		ListView guides = activity.findViewById(R.id.multi_audioguide_listview);
		// Row 1 is the guide "Eingang", which contains the clock.
		assertEquals("Eingang", ((TextView) guides.getAdapter().getView(1, null, guides).findViewById(R.id.firstLine)).getText().toString());
		listenToGuide(activity, 1);
		SimulatedRadio.deliver(UUID, 1, 3, Proximity.IMMEDIATE, 0.2);
		idle();
		View v = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) v.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	@Test
	public void afterChangingGuidesTheNextScanStaysInTheNewGuide() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, VIDEO);
		// Guide 0 holds the vase, so its sighting opens the vase's station.
		listenToGuide(activity, 0);
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		activity.onBackPressed();
		idle();
		open(activity, VIDEO);
		listenToGuide(activity, 1);
		// the vase's list would block others for 3 s after it was found
		Thread.sleep(3100);
		// After switching to guide 1, the same vase sighting must not open anything, as the vase
		// belongs to the old guide.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	/** On the guide picker: picks the guide of the row and listens. */
	private static void listenToGuide(MainMenuFragmentActivity activity, int row) {
		((ListView) activity.findViewById(R.id.multi_audioguide_listview)).performItemClick(null, row, row);
		// The pick is idled before the start button is tapped; idling after the tap is left to the
		// caller.
		idle();
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
	}

	/** The app with its config; the audio guide is open and listens. */
	private MainMenuFragmentActivity startListening() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		open(activity, VIDEO);
		// Tapping the start button begins listening; sightings count only after this.
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		idle();
		return activity;
	}

	@Test
	public void closingAStationReleasesItsPlayerAndAudioFocus() throws Exception {
		List<ShadowMediaPlayer> players = new Vector<>();
		// Every player created from here on is recorded, including those a station makes before it
		// plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainMenuFragmentActivity activity = startListening();
		// the audio station is closed without being played
		station(activity, 0).getView().findViewById(R.id.iv_ag_va_close).performClick();
		idle();
		// Each recorded player must have reached END, that is, it was released, not just stopped.
		for (ShadowMediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
		}
		// Closing must also abandon audio focus, shown by the abandoned listener being recorded.
		assertNotNull(shadowOf(activity.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void videoSurfaceAgainKeepsOnePlayerAndOneOrientationListener() throws Exception {
		List<ShadowMediaPlayer> players = new Vector<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// An accelerometer is added so that the film can register its orientation listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		TextureView video = station(startListening(), 1).getView().findViewById(R.id.surfaceView_audioguide);
		// the film's surface becomes available twice, as when its view is attached again
		for (int i = 0; i < 2; i++) {
			// The same 640 by 360 surface is offered twice.
			video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
			idle();
		}
		// However often the surface arrives, at most one player may remain unreleased and only one
		// sensor listener registered.
		assertEquals(1, players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count());
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void videoControlsWorkAfterAnotherAppTookTheAudio() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		// Row 1 of the vase's station is the film.
		AudioGuideDisplayFragment station = station(activity, 1);
		View v = station.getView();
		v.findViewById(R.id.iv_ag_play_media).performClick();
		VideoControllerView controls = find(v, VideoControllerView.class).get(0);
		// paused on the controller, then another app takes the audio for good; seek and play again
		find(controls, ImageButton.class).get(0).performClick();
		shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
				.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// A DPAD_RIGHT key on the seek bar moves the position forward.
		find(controls, SeekBar.class).get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		v.findViewById(R.id.iv_ag_play_media_overlay).performClick();
		// Playing from the overlay must work again after the loss.
		assertTrue(station.isPlaying());
	}

	@Test
	public void rotationKeepsTheStationsButtons() throws Exception {
		startListening();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		// the device rotates on the station's choice of buttons
		controller.recreate();
		idle();
		List<Button> rows = find(content(controller.get()).getView(), Button.class);
		assertEquals("Film", rows.get(1).getText().toString());
	}

	/** While listening: the vase's beacon comes near and the station's row is tapped. */
	private static AudioGuideDisplayFragment station(MainMenuFragmentActivity activity, int row) {
		// The vase's sighting is delivered first, so that its station screen is up before the row
		// is tapped.
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		find(content(activity).getView(), Button.class).get(row).performClick();
		idle();
		return (AudioGuideDisplayFragment) content(activity);
	}
}
