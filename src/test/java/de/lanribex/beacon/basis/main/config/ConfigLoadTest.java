package de.lanribex.beacon.basis.main.config;

import org.junit.Test;

import java.io.File;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import static org.junit.Assert.assertTrue;

public class ConfigLoadTest extends AppTest {

	@Test
	public void firstStartDownloadsConfigAndMedia() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		File current = new File(activity.getFilesDir(), "current");
		assertTrue(String.join(",", current.list()).contains("_station1_de.mp3"));
		assertTrue(BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory").isReady());
	}
}
