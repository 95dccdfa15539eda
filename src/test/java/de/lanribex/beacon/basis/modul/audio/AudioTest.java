/*
 * Opens the audio module on a started app by its factory class name and checks that the content
 * area then holds an AudioFragment.
 */
package de.lanribex.beacon.basis.modul.audio;

import org.junit.Test;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.video.GuideTest;

import static org.junit.Assert.assertTrue;

public class AudioTest extends GuideTest {

	@Test
	public void audioPageOpens() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		open(activity, "de.lanribex.beacon.basis.modul.audio.AudioFactory");
		assertTrue(content(activity) instanceof AudioFragment);
	}
}
