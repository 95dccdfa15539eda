/*
 * Robolectric tests of the main screen, driven through the controls a user would touch. Each test
 * starts MainMenuFragmentActivity through the AppTest helpers, then taps start-page buttons and
 * side-menu entries found by their visible text, presses back, swipes or rotates. It then asserts
 * which fragment fills content_frame, which URL a WebView last loaded, which bitmap an ImageView
 * shows, or which dialog is up. The static helpers open, content, url, shows and find are also
 * used by the events tests. Tests that rotate read the new activity from the inherited controller
 * after recreate, because the old instance is gone.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.special.residemenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Vector;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.aboutus.AboutUsFragment;
import de.lanribex.beacon.basis.modul.imprint.ImprintFragment;
import de.lanribex.beacon.basis.modul.kontakt.KontaktFragment;
import de.lanribex.beacon.basis.modul.openinghours.OpeningHoursFragment;
import de.lanribex.beacon.basis.utils.AppDialogFragment;
import de.lanribex.beacon.basis.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTest supplies startMain, startWithConfig, idle, waitFor, answerDialog and the controller
 * field used throughout.
 */
public class StartseiteTest extends AppTest {

	@Test
	public void startPageAndSideMenuOpenModulesAndSecondBackLeaves() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		// without the downloaded config the audio guide is not ready, and its button does nothing
		open(activity, "Audioguide");
		assertTrue(content(activity) instanceof StartseiteFragmentDummy);
		// Kontakt works without the config, unlike the audio guide above, so it replaces the start
		// page.
		open(activity, "Kontakt");
		assertTrue(content(activity) instanceof KontaktFragment);
		activity.onBackPressed();
		assertTrue(content(activity) instanceof StartseiteFragmentDummy);
		// The home item is clicked before Impressum is opened, so that the entry with that title
		// is in the decor view for find to reach.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		open(activity, "Impressum");
		assertTrue(content(activity) instanceof ImprintFragment);
		// The first back leaves Impressum for the start page. The second back only shows the
		// double-back toast and keeps the activity alive. The third back, straight after, finishes
		// it.
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_double_back_pressed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedLanguageRestartsMainScreenInThatLanguage() throws Exception {
		// the other graphics mode runs in its own class loader, without the stand-in server (not needed here)
		controller = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
		MainMenuFragmentActivity activity = controller.get();
		ImageView flag = activity.findViewById(R.id.iv_startseite_flag);
		assertEquals(View.VISIBLE, flag.getVisibility());
		// shows compares pixels with the asset, so German is the language before any pick.
		assertTrue(shows(flag, "flags/de.png"));
		flag.performClick();
		ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dl_start_flag);
		// Position 1 is English, as the flag shown after the restart proves.
		languages.performItemClick(null, 1, 1);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		// The restarted activity is built from the very intent the old one started, so whatever it
		// carries about the language reaches the new screen.
		controller = Robolectric.buildActivity(MainMenuFragmentActivity.class, restart).setup();
		MainMenuFragmentActivity english = controller.get();
		// A button with the English text "Events" in content_frame shows that the strings
		// switched, not only the flag.
		assertNotNull(find(english.findViewById(R.id.content_frame), "Events"));
		assertTrue(shows(english.findViewById(R.id.iv_startseite_flag), "flags/en.png"));
	}

	@Test
	public void tooltipShowsOnFirstVisitOnly() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		open(activity, "Über uns");
		// The tooltip is a DialogFragment added under the tag t_dialog when the module is opened
		// for the first time.
		DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("t_dialog");
		// While the tooltip is up, the About Us module has not yet replaced the start page; it
		// only comes after the tooltip is finished.
		assertFalse(content(activity) instanceof AboutUsFragment);
		assertEquals(2, ((ViewPager) tip.getView().findViewById(R.id.pager_audio_guide_tooltip)).getAdapter().getCount());
		finish(tip);
		assertTrue(content(activity) instanceof AboutUsFragment);
		assertEquals("Über uns", activity.getActionBar().getTitle());
		activity.onBackPressed();
		// The second visit must skip the tooltip and open the module at once.
		open(activity, "Über uns");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("t_dialog"));
		assertTrue(content(activity) instanceof AboutUsFragment);
	}

	@Test
	public void swipeFromLeftEdgeOpensSideMenuExceptOnTheMap() throws Exception {
		MainMenuFragmentActivity activity = startWithConfig();
		// The side menu is located by its type in the decor view, because it wraps the window
		// content.
		ResideMenu menu = find(activity.getWindow().getDecorView(), ResideMenu.class).get(0);
		// On the map the same left-edge swipe must not open the menu; back on the start page it
		// must.
		open(activity, "Karte");
		swipe(activity);
		assertFalse(menu.isOpened());
		activity.onBackPressed();
		swipe(activity);
		assertTrue(menu.isOpened());
	}

	@Test
	public void botLoadsItsPageAndWaitsForConnection() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// The network is switched off before the bot opens, so the page loads but the warning must
		// appear.
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		open(activity, "Chatbot");
		// The query holds the percent-encoded token URL, the project id, the locale de, the
		// percent-encoded avatar URL and the initials, in that order.
		assertEquals("file:///android_asset/bot/index.html?dltokengeturl=http%3A%2F%2Flocalhost%3A8099%2Fbot%2Ftoken"
				+ "&projectId=museum&locale=de&avatarurl=http%3A%2F%2Flocalhost%3A8099%2Fcms%2Ffiles%2Favatar.png&botinitials=MB",
				shadowOf((WebView) activity.findViewById(R.id.botWebView)).getLastLoadedUrl());
		View warning = activity.findViewById(R.id.warningView);
		View cover = activity.findViewById(R.id.hideView);
		// The warning shows asynchronously, so the test waits for it rather than asserting at
		// once; hideView covers the page meanwhile.
		waitFor(() -> warning.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Once connected again, tapping retry must hide both the cover and the warning.
		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		activity.findViewById(R.id.retrybtn).performClick();
		waitFor(() -> cover.getVisibility() == View.GONE);
		assertEquals(View.GONE, warning.getVisibility());
	}

	@Test
	public void infoPagesShowTheirContent() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		open(activity, "Lizenzen");
		assertEquals("file:///android_asset/open_source_licenses_edited.html", url(activity, R.id.licenceAdviceWebView));
		// The version text is matched exactly as the license page renders it.
		assertEquals("1.1.9 (1)", ((TextView) activity.findViewById(R.id.versionView)).getText().toString());
		activity.onBackPressed();
		open(activity, "Kontakt");
		assertEquals(activity.getString(R.string.wb_oeffnungszeiten_url), url(activity, R.id.webView));
		activity.onBackPressed();
		open(activity, "Öffnungszeiten");
		// Opening hours is only checked by fragment type, not by URL.
		assertTrue(content(activity) instanceof OpeningHoursFragment);
		activity.onBackPressed();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		open(activity, "Impressum");
		assertEquals("file:///android_asset/legal_notice.html", url(activity, R.id.imprintWebView));
	}

	@Test
	public void shareItemSharesTheShareUrl() throws Exception {
		// A single share target is registered for ACTION_SEND with text/plain. It is therefore the
		// first entry of the share submenu, and it is exported so it may be started. Its package
		// name is set on both the activity and the application info.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.applicationInfo = new ApplicationInfo();
		target.activityInfo.packageName = target.activityInfo.applicationInfo.packageName = "org.example.share";
		target.activityInfo.name = "org.example.share.ShareActivity";
		target.activityInfo.nonLocalizedLabel = "Teilen";
		target.activityInfo.exported = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		MainMenuFragmentActivity activity = startMain();
		// the action bar builds its menu on the first frame
		activity.invalidateOptionsMenu();
		// Running the main looper for one second lets the invalidated action bar build its menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Menu menu = find(activity.getWindow().getDecorView(), ActionMenuView.class).get(0).getMenu();
		// Performing the share item's action fills its submenu with the targets that resolve the
		// send intent.
		menu.performIdentifierAction(R.id.menu_item_share, 0);
		Menu targets = menu.findItem(R.id.menu_item_share).getSubMenu();
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.share.ShareActivity", shared.getComponent().getClassName());
		// The shared text must be the facebook_share_url string, and the intent must name the
		// registered activity.
		assertEquals(activity.getString(R.string.facebook_share_url), shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the start-page button or the side-menu entry with this title. */
	public static void open(MainMenuFragmentActivity activity, String title) {
		// find walks the tree depth-first and returns the first exact text match. A Button is
		// clicked itself; any other TextView is a side-menu label, so its parent row is clicked.
		// If no view has the title, find returns null, and reading the parent of null throws
		// NullPointerException.
		TextView v = find(activity.getWindow().getDecorView(), title);
		(v instanceof Button ? v : (View) v.getParent()).performClick();
		idle();
	}

	/** A finger goes down at the left edge and moves right. */
	private static void swipe(MainMenuFragmentActivity activity) {
		// The events are a down at x 2, right at the left edge, then a move and an up at x 100,
		// all at y 200, with both times 0 and no meta state.
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 200, 0));
		}
		idle();
	}

	/**
	 * content calls idle first, so a fragment transaction queued by the last click has been
	 * committed before the lookup.
	 */
	static Fragment content(MainMenuFragmentActivity activity) {
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String url(MainMenuFragmentActivity activity, int webView) {
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast throws. Bitmap.sameAs is true only when
	 * size, config and pixels all equal those of the asset.
	 */
	static boolean shows(ImageView view, String asset) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.sameAs(Helper.getInstance(view.getContext()).getBitmapFromAsset(asset));
	}

	static TextView find(View v, String text) {
		// contentEquals also matches styled text such as a Spannable, which equals on a String
		// would not.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		// The instanceof test in the loop condition ends the loop at once for leaf views; a null
		// result from a child just moves on to the next child.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recycledLanguageRowShowsItsOwnFlag() throws Exception {
		// The flag picker is opened on a freshly built activity, as in the language test.
		controller = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
		controller.get().findViewById(R.id.iv_startseite_flag).performClick();
		ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dl_start_flag);
		// scrolling hands the German row to the English one
		View german = languages.getAdapter().getView(0, null, languages);
		// Passing the German row as convertView mimics ListView recycling; the adapter must
		// overwrite the flag instead of keeping German's.
		View english = languages.getAdapter().getView(1, german, languages);
		assertTrue(shows(english.findViewById(R.id.iv_dl_flagrow_flag), "flags/en.png"));
	}

	@Test
	public void infoDialogKeepsItsTextAfterRotation() throws Exception {
		startMain();
		// a question open while rotating stays the only one
		controller.recreate();
		idle();
		// After recreate exactly one AppDialogFragment may exist, so restoring must not add a
		// second copy of the open question.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AppDialogFragment).count());
		// Declining the question leads to the info dialog whose text must survive the next
		// rotation.
		answerDialog(controller.get(), false);
		controller.recreate();
		idle();
		// Every AppDialogFragment's text is collected, as more than one may be present after
		// recreate, and the assertion only needs one match.
		List<String> texts = new Vector<>();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof AppDialogFragment) {
				texts.add(((TextView) f.getView().findViewById(R.id.tv_dl_appinfo_text)).getText().toString());
			}
		}
		assertTrue(texts.contains("Einige Module werden nicht funktionieren"));
	}

	@Test
	public void tooltipSurvivesRotationAndStillOpensItsModule() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		open(activity, "Über uns");
		controller.recreate();
		idle();
		// The activity is read again from the controller; the one from startMain was destroyed by
		// recreate.
		activity = controller.get();
		finish((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("t_dialog"));
		assertTrue(content(activity) instanceof AboutUsFragment);
	}

	/** Pages to the tooltip's last page and taps its finish button. */
	private static void finish(DialogFragment tip) {
		// The pager jumps straight to its last page, and idle lets that page's fragment build its
		// view. All child pages are then checked, because their order in the fragment manager need
		// not match the pager. Only the finish button that is visible gets clicked, which is the
		// one on the last page.
		ViewPager pager = tip.getView().findViewById(R.id.pager_audio_guide_tooltip);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		for (Fragment page : tip.getChildFragmentManager().getFragments()) {
			View finish = page.getView().findViewById(R.id.btn_audioguid_tooltip_finish);
			if (finish.getVisibility() == View.VISIBLE) {
				finish.performClick();
			}
		}
		idle();
	}
}
