package de.lanribex.beacon.basis.modul.video;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;

import java.util.List;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AudioGuideTest extends GuideTest {

	static final String VIDEO = "de.lanribex.beacon.basis.modul.video.VideoFactory";

	@Test
	public void stationBeaconOpensStationAndPlays() throws Exception {
		MainMenuFragmentActivity activity = startListening();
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
		ImageButton playPause = find(find(v, VideoControllerView.class).get(0), ImageButton.class).get(0);
		playPause.performClick();
		assertTrue(station.isPlaying());
		playPause.performClick();
		assertFalse(station.isPlaying());
	}

	@Test
	public void bluetoothOffGivesHintInsteadOfListening() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		BluetoothAdapter.getDefaultAdapter().disable();
		open(activity, VIDEO);
		assertEquals(activity.getString(R.string.dl_bluetooth_tip), dialogText(activity));
		answerDialog(activity, true);
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		idle();
		assertEquals(activity.getString(R.string.dl_bluetooth_tip), dialogText(activity));
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	@Test
	public void closeReturnsAndLeavingShowsStart() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		Fragment switchScreen = content(activity);
		find(switchScreen.getView(), Button.class).get(0).performClick();
		idle();
		content(activity).getView().findViewById(R.id.iv_ag_va_close).performClick();
		idle();
		assertEquals(switchScreen, content(activity));
		// the station's list blocks other lists for 3 s after it was found
		Thread.sleep(3100);
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.FAR, 5.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	@Test
	public void leavingAfterTheGuideWasClosedKeepsTheOtherScreen() throws Exception {
		MainMenuFragmentActivity activity = startListening();
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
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
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
		SimulatedRadio.deliver(UUID, 1, 3, Proximity.IMMEDIATE, 0.2);
		idle();
		View v = content(activity).getView();
		assertEquals("Die alte Uhr", ((TextView) v.findViewById(R.id.tv_ag_display_title)).getText().toString());
	}

	@Test
	public void multiGuideModePicksAGuideFirst() throws Exception {
		StandInServer.setVariant("multi");
		MainMenuFragmentActivity activity = startRadio();
		open(activity, VIDEO);
		ListView guides = activity.findViewById(R.id.multi_audioguide_listview);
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
		listenToGuide(activity, 0);
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		activity.onBackPressed();
		idle();
		open(activity, VIDEO);
		listenToGuide(activity, 1);
		// the vase's list would block others for 3 s after it was found
		Thread.sleep(3100);
		SimulatedRadio.deliver(UUID, 1, 2, Proximity.NEAR, 1.0);
		idle();
		assertTrue(content(activity) instanceof AudioGuideStartFragment);
	}

	/** On the guide picker: picks the guide of the row and listens. */
	private static void listenToGuide(MainMenuFragmentActivity activity, int row) {
		((ListView) activity.findViewById(R.id.multi_audioguide_listview)).performItemClick(null, row, row);
		idle();
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
	}

	/** The app with its config; the audio guide is open and listens. */
	private MainMenuFragmentActivity startListening() throws Exception {
		MainMenuFragmentActivity activity = startRadio();
		open(activity, VIDEO);
		activity.findViewById(R.id.iv_fragment_start_ag_btn).performClick();
		idle();
		return activity;
	}
}
