package de.lanribex.beacon.basis;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kontakt.sdk.android.ble.manager.SimulatedRadio;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts the app as a user would (launcher activity of the manifest) and, after each
 * test, puts back the singletons that the app keeps in static fields, because Robolectric runs all tests
 * of a JVM in one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public abstract class AppTest {

	/** Singletons that the class creates when it loads; all others are created on first use. */
	private static final List<String> EAGER = Arrays.asList(
			"de.lanribex.beacon.basis.manager.AudioguideBeaconManager",
			"de.lanribex.beacon.basis.modul.exponatlist.ExponatListBeaconManager",
			"de.lanribex.beacon.basis.modul.map.MapMarkerBeaconManager",
			"de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager");

	/** Static state that is not a singleton: class, field, value to put back (a collection is emptied). */
	private static final Object[][] STATE = {
			{"de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler", "ready", false},
			{"de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler", "challengeBeaconsInitDone", false},
			{"de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler", "beaconChallengeMap", null},
			{"de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeResultHandler", "ready", false},
			{"de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeResultHandler", "challengeBeaconsInitDone", false},
			{"de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeResultHandler", "beaconChallengeMap", null},
			{"de.lanribex.beacon.basis.modul.tooltip.ToolTipResultHandler", "tList", null},
			{"de.lanribex.beacon.basis.modul.challenge.ChallengeDummyDialogFragment", "map", null},
			{"de.lanribex.beacon.basis.modul.challenge.TabbedFragment", "lastActivePage", null},
			{"de.lanribex.beacon.basis.main.MainMenuFragmentActivity", "backPressed", 0L},
			{"standin.StandInServer", "modDate", null},
			{"standin.StandInServer", "configFails", false},
			{"standin.StandInServer", "variant", null},
	};

	protected ActivityController<MainMenuFragmentActivity> controller;

	/** Starts the stand-in server and the launcher activity, and runs what the main looper has queued. */
	protected MainMenuFragmentActivity startMain() throws java.io.IOException {
		StandInServer.start();
		controller = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
		idle();
		return controller.get();
	}

	/** Closes the main screen and opens it again, as a later start does (files and preferences stay). */
	protected MainMenuFragmentActivity restartMain() throws java.io.IOException {
		controller.pause().stop().destroy();
		return startMain();
	}

	/** Starts the app and answers the first start's "Weitere Daten müssen geladen werden" with OK; returns once the config is handed on. */
	protected MainMenuFragmentActivity startWithConfig() throws Exception {
		MainMenuFragmentActivity activity = startMain();
		assertEquals("Weitere Daten müssen geladen werden", dialogText(activity));
		answerDialog(activity, true);
		waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null);
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while AsyncTasks work in the background. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The views of the given class in the tree, in drawing order. */
	protected static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> found = new Vector<>();
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The text of the app's info dialog that is showing (tag "bl"), or null. */
	protected static String dialogText(FragmentActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("bl");
		if (f == null || f.getView() == null) {
			return null;
		}
		return ((TextView) f.getView().findViewById(R.id.tv_dl_appinfo_text)).getText().toString();
	}

	/** Presses OK (or the other button) of the info dialog that is showing. */
	protected static void answerDialog(FragmentActivity activity, boolean ok) {
		View v = activity.getSupportFragmentManager().findFragmentByTag("bl").getView();
		v.findViewById(ok ? R.id.btn_dl_appinfo_okay : R.id.btn_dl_appinfo_dismiss).performClick();
		idle();
	}

	@After
	public void resetStatics() throws Exception {
		SimulatedRadio.reset();
		ClassLoader loader = getClass().getClassLoader();
		File root = new File("target/classes/de/lanribex/beacon/basis");
		for (String name : classNames(root, "de.lanribex.beacon.basis")) {
			Class<?> c = Class.forName(name, false, loader);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, EAGER.contains(name) ? newInstance(c) : null);
				}
			}
		}
		Class<?> bmw = Class.forName("de.lanribex.beacon.basis.BMWrapper", false, loader);
		Constructor<?> k = bmw.getDeclaredConstructor(Map.class, List.class);
		k.setAccessible(true);
		set(bmw, "bmWrapperInstance", k.newInstance(new HashMap<>(), new Vector<>()));
		set(bmw, "beaconManager", null);
		for (Object[] s : STATE) {
			Field f = Class.forName((String) s[0], false, loader).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			Object v = f.get(null);
			if (v instanceof Collection) {
				((Collection<?>) v).clear();
			} else if (v instanceof Map) {
				((Map<?, ?>) v).clear();
			} else {
				f.set(null, s[2]);
			}
		}
	}

	private static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object newInstance(Class<?> c) throws Exception {
		Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}

	private static List<String> classNames(File dir, String pkg) {
		List<String> names = new Vector<>();
		File[] files = dir.listFiles();
		if (files == null) {
			return names;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				names.addAll(classNames(f, pkg + "." + f.getName()));
			} else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
				names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
		return names;
	}
}
