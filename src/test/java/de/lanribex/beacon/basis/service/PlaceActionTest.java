/*
 * Drives the app under Robolectric through place action 10 and the location-permission rationale,
 * with beacons fed in through SimulatedRadio. enterPlaceRegion grants the permissions, picks
 * English, starts the main activity, runs each queued monitoring service start, waits for the
 * config, optionally restarts, then hands the radio one beacon and returns notification 10. The
 * notification tests replay that notification's content intent into the activity and check the
 * popup and the last tracked event. The rationale tests instead make the system ask for a
 * rationale before the main activity starts.
 */
package de.lanribex.beacon.basis.service;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;
import com.kontakt.sdk.android.common.Proximity;

import org.junit.Test;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.lanribex.beacon.basis.AppTest;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "app" module's place action 10: entering region 1 (device minor 1) notifies, the notification opens the popup.
 */
public class PlaceActionTest extends AppTest {

	/**
	 * Same UUID that the simulated BeaconRegion uses by default, so SimulatedRadio matches beacons
	 * sent with it to the registered regions.
	 */
	private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
	private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void enteringPlaceNotifiesOnFirstRunRightAfterDownload() throws Exception {
		assertNotNull(enterPlaceRegion(false));
	}

	@Test
	public void enteringPlaceNotifiesInCurrentLanguageOncePerHold() throws Exception {
		Notification n = enterPlaceRegion(true);
		assertEquals("Welcome", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Welcome to the museum!", n.extras.getString(Notification.EXTRA_TEXT));
		notifications().cancelAll();
		// out and in again within the hold period
		SimulatedRadio.lose(UUID, 1, 1);
		SimulatedRadio.deliver(UUID, 1, 1, Proximity.NEAR, 1.0);
		idle();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void openingNotificationShowsPopupAndTracks() throws Exception {
		Notification n = enterPlaceRegion(true);
		// The content PendingIntent's saved intent is what a tap would send, so handing it to the
		// running activity as a new intent plays opening the notification.
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals("Popup. ID=place-10", ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
		List<TrackMe> tracked = BeaconCMSApp.getInstance().getPiwikTracker().getTracked();
		assertTrue(tracked.get(tracked.size() - 1).get(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES).contains("place-10"));
	}

	@Test
	public void openingNotificationAgainDismissesTheFirstPopup() throws Exception {
		Intent opened = shadowOf(enterPlaceRegion(true).contentIntent).getSavedIntent();
		controller.newIntent(opened);
		idle();
		PopupWindow first = shadowOf(app).getLatestPopupWindow();
		// Same intent a second time, while the first popup is still showing.
		controller.newIntent(opened);
		idle();
		assertFalse(first.isShowing());
	}

	@Test
	public void laterNotificationOpensWithItsOwnTitle() throws Exception {
		enterPlaceRegion(true);
		SimulatedRadio.lose(UUID, 1, 1);
		// Switched before re-entering, so the notification is built with the German title that the
		// tracked action name is checked for below.
		SharedPreferencesManagerLanguage.getInstance(app).setCurLangTitle("de");
		// the hold of place action 10 has passed
		app.getSharedPreferences("actions", Context.MODE_PRIVATE).edit().putLong("10", 0).commit();
		SimulatedRadio.deliver(UUID, 1, 1, Proximity.NEAR, 1.0);
		idle();
		// The notification is looked up by id 10, the place action's id.
		controller.newIntent(shadowOf(shadowOf(notifications()).getNotification(10).contentIntent).getSavedIntent());
		idle();
		List<TrackMe> tracked = BeaconCMSApp.getInstance().getPiwikTracker().getTracked();
		assertTrue(tracked.get(tracked.size() - 1).get(QueryParams.ACTION_NAME).endsWith("Willkommen"));
	}

	@Test
	public void rationaleDeniedShowsToast() throws Exception {
		askForRationale();
		startMain();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.beacon_permission_reason), shadowOf(rationale).getMessage().toString());
		rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.beacon_permission_deactivate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rationaleAcceptedAndGrantedStartsMonitoring() throws Exception {
		askForRationale();
		MainMenuFragmentActivity activity = startMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Robolectric only records the request, so the test grants it and calls
		// onRequestPermissionsResult itself, with one GRANTED result for each of the two location
		// permissions.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// A started service is only recorded, not run, so the queue shows whether the grant made
		// the activity start monitoring.
		assertEquals(BeaconsMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Location granted, English chosen, the config downloaded: right then, or on the app's next start, the radio hears
	 * the place's beacon.
	 */
	private Notification enterPlaceRegion(boolean restart) throws Exception {
		shadowOf(app).grantPermissions(LOCATION);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
		SharedPreferencesManagerLanguage.getInstance(app).setCurLangTitle("en");
		startMain();
		// Runs the service start the activity queued; SimulatedRadio.deliver only takes a beacon
		// while the proximity manager is connected and scanning.
		runStartedServices();
		answerDialog(controller.get(), true);
		waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null);
		if (restart) {
			restartMain();
		}
		// Drains any start queued since; with restart false the queue may be empty and the loop
		// does nothing.
		runStartedServices();
		// deliver returns false while the radio is off, so a failure here means monitoring never
		// got to scanning.
		assertTrue(SimulatedRadio.deliver(UUID, 1, 1, Proximity.NEAR, 1.0));
		idle();
		return shadowOf(notifications()).getNotification(10);
	}

	/** The system runs the service each time the app starts it. */
	private void runStartedServices() {
		// getNextStartedService takes each recorded start off the queue and gives null once it is
		// empty, which ends the loop.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(BeaconsMonitoringService.class.getName(), started.getComponent().getClassName());
			Robolectric.buildService(BeaconsMonitoringService.class, started).create().startCommand(0, 1);
		}
	}

	private void askForRationale() {
		for (String p : LOCATION) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
