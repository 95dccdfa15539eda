package de.lanribex.beacon.basis;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base for the beacon screens. It registers itself as the app's current activity while resumed and
 * clears that entry when destroyed.
 */
public abstract class AbstractBeaconActivity extends FragmentActivity {

	protected BeaconCMSApp mMyApp;

	/**
	 * Uses clearReferences() to prevent memory leaks.
	 */
	private void clearReferences() {

		// The entry is cleared only if it still points to this instance. A newer activity that
		// registered in its own onResume is left in place when an older one is destroyed.
		AbstractBeaconActivity currActivity = mMyApp.getCurrentActivity();

		if (currActivity != null && currActivity.equals(this)) {
			mMyApp.setCurrentActivity(null);
		}
	}

	/**
	 * Initialize the GUI via initUI()
	 */

	protected final void init() {

		initUI();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context must be a BeaconCMSApp, or this cast throws. mMyApp is assigned
		// before init() so that subclasses can use it in initUI().
		mMyApp = (BeaconCMSApp) this.getApplicationContext();

		// Stellt ein, dass vollbild erzwungen werden soll
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}

		init();

	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the activity that was resumed last is the one the app holds.
		mMyApp.setCurrentActivity(this);

	}

	protected abstract void initClickListener();

	/**
	 * Initialize the GUI
	 */
	protected abstract void initUI();

	/**
	 * Load a specific Fragment or build it and load it, or delete it
	 *
	 * @param fragment
	 */
	public abstract void changeFragmentTo(String fragment);

	/**
	 * get the Status of a Modul or Fragment, if exist
	 *
	 * @param modulName
	 * @return boolean
	 */
	public abstract boolean isModuleActive(String modulName);

	/**
	 * Stellt fest, ob Menü aktiv ist und schaltet es um
	 */
	protected abstract void switchIsMenuSwipeEnabled();
}
