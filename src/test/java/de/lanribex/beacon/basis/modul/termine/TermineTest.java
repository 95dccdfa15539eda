/*
 * Robolectric tests of the events module. Each test opens it from the start page through
 * StartseiteTest.open and waits until the list has an adapter. It then checks row texts, teasers,
 * thumbnails cached in the files directory and the stored feed termine_feed.txt. Server failure is
 * set with StandInServer.setTermineFails, and being offline by a null active network; the @After
 * hook clears the server flag for later tests. One test swaps the AsyncTask executor for a
 * PausedExecutorService, so the background read runs only after the screen was left.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFragmentDummy;
import standin.StandInServer;

import static de.lanribex.beacon.basis.modul.startseite.StartseiteTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TermineTest extends AppTest {

	/**
	 * The expected rows, newest first, in the form rows builds: title, a space, then the date.
	 */
	private static final String[] SERVED = {
			"Familiensonntag 01.06.2025 11:00", "Kuratorenführung 10.05.2025 18:00", "Abendvortrag 20.04.2025 19:30"};

	@After
	public void serverAnswers() {
		// The flag is static on the server, so without this reset a failing test would leave later
		// tests without events.
		StandInServer.setTermineFails(false);
	}

	@Test
	public void listShowsServedEventsNewestFirstAndCachesThumbnails() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		File files = activity.getFilesDir();
		// The stale file follows the thumbnail naming, id then timestamp then .jpg, but its event
		// is not served, so loading the list must delete it.
		File stale = new File(files, "9_2020-01-01 10:00:00.jpg");
		assertTrue(stale.createNewFile());
		ListView list = openEvents(activity);
		assertEquals(String.join("|", SERVED), String.join("|", rows(list)));
		// This row's description is longer, so only its opening part, 99 characters here, is the
		// teaser.
		assertEquals("Eine Führung durch die Sonderausstellung mit der Kuratorin. Treffpunkt ist das Foyer, die Teilnahme",
				text(list.getAdapter().getView(1, null, list), R.id.tv_termin_row_desc));
		// a text of at most 100 characters is the whole teaser
		assertEquals("Vortrag zur Geschichte des Hauses.", text(list.getAdapter().getView(2, null, list), R.id.tv_termin_row_desc));
		// By the time the adapter is set, the progress dialog must be dismissed.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		File cached = new File(files, "1_2025-05-10 18:00:00.jpg");
		// Thumbnails are written in the background, so the test waits until two served events are
		// cached and the stale file is gone.
		waitFor(() -> cached.exists() && new File(files, "3_2025-04-20 19:30:00.jpg").exists() && !stale.exists());
		assertTrue(new File(files, "termine_feed.txt").exists());
		// a second visit shows the cached file (here replaced by a wider image) instead of the served thumbnail
		Files.copy(Paths.get("stubs/data/termine/img/i1.png"), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		activity.onBackPressed();
		ListView again = openEvents(activity);
		// thumbnailWidth returns 0 until a bitmap is set, so the wait ends only when the row shows
		// the cached, wider image.
		waitFor(() -> thumbnailWidth(again, 1) == 64);
	}

	@Test
	public void offlineShowsStoredFeed() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		// The first visit is online and stores the feed; the second has neither server nor network
		// and must show the same rows from that file.
		openEvents(activity);
		activity.onBackPressed();
		StandInServer.setTermineFails(true);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView list = openEvents(activity);
		assertEquals(String.join("|", SERVED), String.join("|", rows(list)));
		assertEquals("Vortrag zur Geschichte des Hauses.", text(list.getAdapter().getView(2, null, list), R.id.tv_termin_row_desc));
	}

	@Test
	public void offlineWithStoredFeedWithoutEventsShowsNoList() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		// A stored feed whose items object is empty.
		Files.write(new File(activity.getFilesDir(), "termine_feed.txt").toPath(), "{\"items\": {}}".getBytes(StandardCharsets.UTF_8));
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		open(activity, "Termine");
		TermineFragment events = (TermineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// asyncLocalDates is the task that reads the stored feed; the test waits for its end, then
		// checks that it did not end cancelled.
		waitFor(() -> events.asyncLocalDates.getStatus() == AsyncTask.Status.FINISHED);
		// an exception in the background ends the task as cancelled (on a device it also ends the app)
		assertFalse(events.asyncLocalDates.isCancelled());
		// With no events, no adapter is ever set on the list.
		assertNull(((ListView) activity.findViewById(R.id.list_view)).getAdapter());
	}

	@Test
	public void rowOpensEventDetailAndUpClosesIt() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		ListView list = openEvents(activity);
		// Position 1 is the second event, the curator's tour.
		list.performItemClick(null, 1, 1);
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		// The detail screen is built from the intent the list started, so its title and date come
		// from that intent.
		TermineDetailActivity detail = Robolectric.buildActivity(TermineDetailActivity.class, detailIntent).setup().get();
		assertEquals("Kuratorenführung", text(detail.getWindow().getDecorView(), R.id.tv_termin_detail_title));
		assertEquals("10.05.2025 18:00", text(detail.getWindow().getDecorView(), R.id.tv_termine_detail_date));
		WebView body = detail.findViewById(R.id.tv_termin_detail_description);
		// The description is loaded into a WebView as HTML data, so its markup stays.
		assertTrue(shadowOf(body).getLastLoadData().data.contains("Eine <b>Führung</b>"));
		ImageView image = detail.findViewById(R.id.iv_termine_detail_image);
		// The image becomes visible only after it has loaded; a width of 64 matches the served
		// image.
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void serverErrorShowsToastAndStartPage() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		// The server fails before the module opens, so the very first load fails.
		StandInServer.setTermineFails(true);
		open(activity, "Termine");
		waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		// After the error toast the main screen falls back to the start page.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StartseiteFragmentDummy);
		// the events screen handled the failed load once, as cancelled
		assertEquals(1, ShadowLog.getLogsForTag("Config geladen").size());
		// the start page is the main screen's module now, so one back asks for the second
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_double_back_pressed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingEventsBeforeTheyAreReadKeepsTheStartPage() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		// A stored feed exists and the network is off, so opening the module reads that file in
		// the background.
		Files.copy(Paths.get("stubs/data/termine/feed.json"), new File(activity.getFilesDir(), "termine_feed.txt").toPath());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PausedExecutorService background = new PausedExecutorService();
		// The paused executor holds the background read until runAll, after the screen was already
		// left by back.
		ShadowPausedAsyncTask.overrideExecutor(background);
		open(activity, "Termine");
		activity.onBackPressed();
		// the events screen slides out before the stored feed is read
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		background.runAll();
		idle();
		// The late result must not bring the events screen back over the start page.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StartseiteFragmentDummy);
		background.shutdown();
	}

	private static ListView openEvents(MainMenuFragmentActivity activity) throws Exception {
		open(activity, "Termine");
		ListView list = activity.findViewById(R.id.list_view);
		// Returning only after the adapter is set lets callers read rows straight away.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Title and date of the header and the rows, top down. */
	private static List<String> rows(ListView list) {
		// Each row is inflated with a null convertView, so no row reuses another's texts.
		List<String> rows = new Vector<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.tv_termin_row_title) + " " + text(row, R.id.tv_termin_row_date));
		}
		return rows;
	}

	private static int thumbnailWidth(ListView list, int position) {
		ImageView thumbnail = list.getAdapter().getView(position, null, list).findViewById(R.id.iv_termin_row_thumb);
		// Anything but a BitmapDrawable counts as width 0, so callers keep waiting until a bitmap
		// is set.
		return thumbnail.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static String text(View v, int id) {
		// Throws if the id is missing from the view or does not name a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
