package de.lanribex.beacon.basis.main.config;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigLoadTest extends AppTest {

	private static final String NEWER = "2024-07-01T10:00:00+0200";

	@Test
	public void firstStartDownloadsConfigAndMedia() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		File current = new File(activity.getFilesDir(), "current");
		assertTrue(String.join(",", current.list()).contains("_station1_de.mp3"));
		assertTrue(BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory").isReady());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void declinedFirstLoadWarns() throws Exception {
		// real text measuring; this graphics mode runs in its own class loader, without the stand-in server (not needed here)
		controller = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
		MainMenuFragmentActivity activity = controller.get();
		answerDialog(activity, false);
		assertEquals("Einige Module werden nicht funktionieren", dialogText(activity));
		// the dialog's text view is high enough for all lines of the text
		TextView text = activity.getSupportFragmentManager().findFragmentByTag("bl").getView().findViewById(R.id.tv_dl_appinfo_text);
		assertTrue(text.getLayout().getHeight() <= text.getHeight());
		assertNull(BeaconCMSApp.getInstance().getCurrentConfig());
	}

	@Test
	public void storedConfigReachesModulesOnNextStartWithoutDownload() throws Exception {
		startWithConfig();
		BeaconConfig first = BeaconCMSApp.getInstance().getCurrentConfig();
		// a new process: nothing of the config is in memory, and the CMS cannot be reached
		Field handler = ConfigHandler.class.getDeclaredField("instance");
		handler.setAccessible(true);
		handler.set(null, null);
		StandInServer.setConfigFails(true);
		MainMenuFragmentActivity activity = restartMain();
		BeaconConfig stored = BeaconCMSApp.getInstance().getCurrentConfig();
		assertNotSame(first, stored);
		assertEquals(first.modDate(), stored.modDate());
		// the handed-on config names the stored media file
		ResourceItem audio = stored.getResource(4).getItems().get(0);
		assertTrue(new File(activity.getFilesDir(), "current/" + audio.getTextOrFile()).isFile());
		waitForTasks();
		assertNull(dialogText(activity));
	}

	@Test
	public void updateDialogOnlyForNewerConfig() throws Exception {
		startWithConfig();
		MainMenuFragmentActivity same = restartMain();
		waitForTasks();
		assertNull(dialogText(same));
		StandInServer.setModDate(NEWER);
		MainMenuFragmentActivity activity = restartMain();
		waitFor(() -> "Update vorhanden. Laden?".equals(dialogText(activity)));
		answerDialog(activity, true);
		waitFor(() -> NEWER.equals(BeaconCMSApp.getInstance().getCurrentConfig().modDate()));
	}

	@Test
	public void failedUpdateDownloadShowsError() throws Exception {
		startWithConfig();
		StandInServer.setModDate(NEWER);
		MainMenuFragmentActivity activity = restartMain();
		waitFor(() -> "Update vorhanden. Laden?".equals(dialogText(activity)));
		StandInServer.setConfigFails(true);
		answerDialog(activity, true);
		waitFor(() -> "Update failed.".equals(dialogText(activity)));
	}

	@Test
	public void stagingSwitchDeletesDataAndLoadsOtherStage() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		// as the side menu's licences entry does
		activity.changeFragmentTo("de.lanribex.beacon.basis.modul.licenseadvice.LicenseAdviceFactory");
		idle();
		// touches at the screen position, which the action bar would take if the version lay under it
		View version = activity.findViewById(R.id.versionView);
		int[] at = new int[2];
		version.getLocationInWindow(at);
		assertTrue(at[1] >= activity.getActionBar().getHeight());
		float x = at[0] + version.getWidth() / 2f, y = at[1] + version.getHeight() / 2f;
		for (int i = 0; i < 5; i++) {
			long t = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			idle();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(BeaconCMSApp.getInstance().getStaging());
		assertFalse(new File(activity.getFilesDir(), "config").exists());
		assertFalse(new File(activity.getFilesDir(), "current").exists());
		MainMenuFragmentActivity next = restartMain();
		assertEquals("Weitere Daten müssen geladen werden", dialogText(next));
		answerDialog(next, true);
		// the staging config of the stand-in CMS carries this date
		waitFor(() -> "2024-06-01T10:00:00+0200".equals(BeaconCMSApp.getInstance().getCurrentConfig().modDate()));
	}

	/** Waits until the AsyncTasks started so far have finished and handed their results to the main thread. */
	private static void waitForTasks() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		idle();
	}
}
