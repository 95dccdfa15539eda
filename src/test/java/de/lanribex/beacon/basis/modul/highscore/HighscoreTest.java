/*
 * Runs the high-score flow end to end in Robolectric against the HTTP server at URL. Challenges
 * are found through the inherited scan, radio and find helpers, and then the score dialog, its
 * photo picker, the upload and the ranked list are checked on screen. The helpers post, names and
 * photo call the server directly with OkHttp, so the test can set up rivals and compare the app's
 * list with the server's own ranking. A server switch makes uploads fail, so the test can check
 * that the dialog stays open.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.challenge.ChallengeAppTest;
import de.lanribex.beacon.basis.modul.challenge.ChallengeFragmentActivity;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HighscoreTest extends ChallengeAppTest {

	/** url_highscore and the list of the app (highscore_entity_id_part) */
	static final String URL = "http://localhost:8099/highscore/";

	/**
	 * Berta (5) and Carl (1) are posted first, so the two points from the two challenges found
	 * here should rank the new entry second, between them.
	 */
	@Test
	public void submittedScoreAppearsAtItsRank() throws Exception {
		MainMenuFragmentActivity main = startWithScan();
		post("Berta", 5, null);
		post("Carl", 1, photo());
		open(main, "Punkte");
		radioOn(main);
		FragmentManager fm = main.getSupportFragmentManager();
		// Opens the first challenge tile. Its dialog holds both challenges as pages of one pager.
		shadowOf((GridView) main.findViewById(R.id.gv_punkte_overview_challenges)).performItemClick(0);
		idle();
		// both challenges in one dialog; the served levels give them minors 7 and 8
		Fragment challenges = fm.findFragmentByTag("dl_challenge");
		find(challenges, "Blaue Vase", 7);
		((ViewPager) challenges.getView().findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		find(challenges, "Alte Uhr", 8);
		// all found: closing offers the score once, though the back key reports the close twice
		((DialogFragment) challenges).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// Counts dialog fragments by type rather than looking one up by tag, because a second copy
		// added under the same tag would slip past findFragmentByTag.
		assertEquals(1, fm.getFragments().stream().filter(f -> f instanceof HighScoreDialogFragment).count());
		View submit = fm.findFragmentByTag("dl_highscore").getView();
		assertEquals("Du hast 2 Punkte erreicht!", text(submit, R.id.tv_highscore_dl_title));
		// a picked photo that cannot be read closes the progress again
		submit.findViewById(R.id.iv_highscore_dl_userpic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dl_highscore_choice_gallery).performClick();
		// Hands back a gallery result whose content URI has nothing behind it, so reading the
		// picked image fails inside the app.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Records the server's list size before either share click, so the later check can show
		// that the empty-name click sent nothing.
		int posted = names().size();
		submit.findViewById(R.id.iv_highscore_dl_share).performClick();
		assertEquals("Bitte gib einen Namen ein.", ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.et_highscore_dl_name)).setText("Anna");
		submit.findViewById(R.id.iv_highscore_dl_share).performClick();
		// A successful upload replaces the content frame with the high-score screen. Waiting is
		// needed because the upload and the list load run off the main thread.
		waitFor(() -> fm.findFragmentById(R.id.content_frame) instanceof HighscoreFragment);
		ListView list = main.findViewById(R.id.lv_highscore_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("1. Berta", row(list, 0));
		assertEquals("2. Anna", row(list, 1));
		// Anna's row shows her two points, the number of challenges found in this test.
		assertEquals("Punkte: 2", text(list.getAdapter().getView(1, null, list), R.id.tv_highscore_row_punktestand));
		assertEquals("3. Carl", row(list, 2));
		// the empty name posted nothing
		assertEquals(posted + 1, names().size());
		// Carl's photo comes from the server; its round picture is taken from the middle of the wide photo
		waitFor(() -> ((Highscore) list.getAdapter().getItem(2)).getUserImage() != null);
		ImageView carl = list.getAdapter().getView(2, null, list).findViewById(R.id.iv_highscore_row_userpic);
		// photo() makes a 16 by 8 image. The largest centred square has side 8, so its left edge
		// is (16 - 8) / 2 = 4 and its right edge is 4 + 8 = 12, which gives Rect(4, 0 - 12, 8).
		assertTrue(shadowOf(((BitmapDrawable) carl.getDrawable()).getBitmap()).getDescription().contains("taken from Rect(4, 0 - 12, 8)"));
		// a later challenge dialog does not offer the same score again
		main.onBackPressed();
		idle();
		open(main, "Punkte");
		shadowOf((GridView) main.findViewById(R.id.gv_punkte_overview_challenges)).performItemClick(0);
		idle();
		// Leaving a dialog whose challenges are all found would normally offer the score. Since it
		// was already sent, no dl_highscore dialog may appear.
		fm.findFragmentByTag("dl_challenge").getView().findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		assertNull(fm.findFragmentByTag("dl_highscore"));
	}

	/**
	 * Dora is posted so that the server list has at least one entry to show.
	 */
	@Test
	public void pointsScreenShowsListDialog() throws Exception {
		MainMenuFragmentActivity main = startWithConfig();
		post("Dora", 0, null);
		open(main, "Punkte");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Removing the active network makes the app see no connection. The original info is kept
		// so it can be restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
		idle();
		assertEquals("Keine Internetverbindung.", ShadowToast.getTextOfLatestToast());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_highscorelist"));

		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
		idle();
		ListView list = main.getSupportFragmentManager().findFragmentByTag("dialog_highscorelist").getView().findViewById(R.id.lv_dl_highscore_list);
		waitFor(() -> list.getAdapter() != null);
		List<String> names = names();
		// Checks the count and the order of the dialog's rows against what the server returns,
		// rather than against fixed names, because the server list holds whatever has been posted
		// so far.
		assertEquals(names.size(), list.getAdapter().getCount());
		for (int i = 0; i < names.size(); i++) {
			assertEquals((i + 1) + ". " + names.get(i), row(list, i));
		}
	}

	/**
	 * Builds a fresh row view for the position without reusing a view, and reads its name text,
	 * which carries the rank prefix such as "2. ".
	 */
	private static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.tv_highscore_row_name);
	}

	/** Posts a score to the app's list as the app does. */
	private static void post(String name, int points, byte[] photo) throws Exception {
		// The points and the time stamp are sent as JSON strings, and the JSON is MIME
		// Base64-encoded into the "json" form field.
		String json = "{\"name\":\"" + name + "\",\"points\":\"" + points + "\",\"timeStamp\":\"" + System.currentTimeMillis() + "\"}";
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("id", "museum").addFormDataPart("task", "upload")
				.addFormDataPart("json", Base64.getMimeEncoder().encodeToString(json.getBytes("UTF-8")));
		if (photo != null) {
			// The image part is added only when a photo is given, together with a matching
			// "fileName" field. Both use the name plus ".jpg".
			body.addFormDataPart("image", name + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)).addFormDataPart("fileName", name + ".jpg");
		}
		try (Response r = new OkHttpClient().newCall(new Request.Builder().url(URL).post(body.build()).build()).execute()) {
			// Any reply other than HTTP 200 fails the calling test at once.
			assertEquals(200, r.code());
		}
	}

	/** The names of the app's list as the server ranks them. */
	private static List<String> names() throws Exception {
		Request request = new Request.Builder().url(URL + "?id=museum").post(new FormBody.Builder().add("user", "test").build()).build();
		try (Response r = new OkHttpClient().newCall(request).execute()) {
			// Reads data.highscores and keeps the order in which the server returns the entries,
			// which is the ranking the app's list is compared with.
			JSONArray scores = new JSONObject(r.body().string()).getJSONObject("data").getJSONArray("highscores");
			List<String> names = new Vector<>();
			for (int i = 0; i < scores.length(); i++) {
				names.add(scores.getJSONObject(i).getString("name"));
			}
			return names;
		}
	}

	private static byte[] photo() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap twice as wide as it is high, so the app's square crop can be checked for
		// a horizontal offset.
		Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void scoreDialogWorksAfterRecreationAndStaysWhenUploadFails() throws Exception {
		ActivityController<ChallengeFragmentActivity> areaController = openAreaChallenge();
		Fragment challenges = areaController.get().getSupportFragmentManager().findFragmentByTag("dl_challenge");
		find(challenges, "Blaue Vase", 7);
		((ViewPager) challenges.getView().findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		find(challenges, "Alte Uhr", 8);
		// Both challenges are found, so closing the dialog offers the score dialog in the area
		// challenge activity.
		challenges.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
		idle();
		// e.g. a rotation: the framework recreates the offered score dialog
		ChallengeFragmentActivity area = areaController.recreate().get();
		idle();
		FragmentManager fm = area.getSupportFragmentManager();
		// The restored dialog must be found under the same tag and must still react to clicks
		// after recreation.
		View submit = fm.findFragmentByTag("dl_highscore").getView();
		submit.findViewById(R.id.iv_highscore_dl_share).performClick();
		assertEquals("Bitte gib einen Namen ein.", ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.et_highscore_dl_name)).setText("Emil");
		// With failing uploads switched on, the next share click should report an error and keep
		// the dialog open, so the user can try again.
		StandInServer.setHighscoreFails(true);
		submit.findViewById(R.id.iv_highscore_dl_share).performClick();
		waitFor(() -> "Die Punkte konnten nicht gesendet werden.".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.setHighscoreFails(false);
		assertNotNull(fm.findFragmentByTag("dl_highscore"));
		// Once the failure is switched off, sending again from the same dialog should succeed and
		// open the high-score screen.
		submit.findViewById(R.id.iv_highscore_dl_share).performClick();
		waitFor(() -> fm.findFragmentById(R.id.content_frame) instanceof HighscoreFragment);
	}
}
