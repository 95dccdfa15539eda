/*
 * Shows the exhibit list. It fetches the module registered under the ExponatListFactory type
 * string and, on every resume, has the module fill the ParallaxListView for guideNum.
 * checkAndStartListening starts listening when Bluetooth and location are both on. Otherwise it
 * shows the overlays and asks the module for its Bluetooth dialog; the restart button repeats this
 * check. The fragment passes itself to initListView, so the module can call hideOverlay, and
 * shouldHideOverlay keeps that choice when the view is rebuilt.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

public class ExponatListFragment extends Fragment implements ExponatListOverlayHider {
	public final static String TAG = ExponatListFragment.class.getSimpleName();
	private static ExponatListFragment instance;

	private ExponatListModule exponatListModule;

	private ParallaxListView lvExponatActions;
	/**
	 * Passed to initListView on each resume; it defaults to 0, while the guide fragment passes -1.
	 */
	private int guideNum = 0;

	public static ExponatListFragment getInstance() {
		if (instance == null) {
			instance = new ExponatListFragment();
		}
		return instance;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps guideNum, the flag and the module across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.removeItem(R.id.menu_item_share);
	}

	private ViewGroup overlay;

	/**
	 * Set by hideOverlay and cleared when the check fails; read when the view is created and on
	 * resume.
	 */
	private boolean shouldHideOverlay = false;

	private Button restartButton;

	private ViewGroup restartOverlay;

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance()
				.getModule(
						"de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		// Create the root view
		final View rootView = inflater.inflate(
				R.layout.fragment_exponat_list, container, false);

		// Initialize the ListView
		lvExponatActions = (ParallaxListView) rootView
				.findViewById(R.id.lv_ag_list);

		// Initializing the overlay
		overlay = (ViewGroup) rootView.findViewById(R.id.exponat_list_overlay);
		if (this.shouldHideOverlay) {
			overlay.setVisibility(View.GONE);
		}

		restartOverlay = (ViewGroup) rootView
				.findViewById(R.id.overlay_restart_layout);
		restartButton = (Button) rootView.findViewById(R.id.overlay_restart_btn);
		// Reruns the Bluetooth and location check so the user can retry after turning them on.
		restartButton.setOnClickListener(ButtonView -> {
				checkAndStartListening();
		});

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().show();

		// Initialize the ListView
		exponatListModule.initListView(lvExponatActions, getActivity(), this, guideNum);
		// Checked right after initListView, so a list with no entries shows a toast.
		if (lvExponatActions.getCount() == 0) {
			Toast.makeText(getActivity(),
					"Keine Exponate gefunden",
					Toast.LENGTH_SHORT).show();
		}

		if (this.shouldHideOverlay) {
			overlay.setVisibility(View.GONE);
		}
		
		// Runs on every resume, so listening begins once the user returns with Bluetooth and
		// location enabled.
		checkAndStartListening();
	}

	private void checkAndStartListening() {
		if (exponatListModule == null) {
			return;
		}
		// Both services must be on; if either is off, the overlays and the Bluetooth dialog appear
		// instead.
		if (Helper.getInstance(getActivity().getApplicationContext())
				.isBluetoothEnabled()
				&& Helper.getInstance(getActivity().getApplicationContext())
						.isLocationEnabeld()) {
			restartOverlay.setVisibility(View.GONE);
			exponatListModule.startListening();
		} else {
			overlay.setVisibility(View.VISIBLE);
			// Clearing the flag stops the next resume from hiding the overlay until hideOverlay
			// runs again.
			this.shouldHideOverlay = false;
			restartOverlay.setVisibility(View.VISIBLE);
			exponatListModule.buildBluetoothDialog();
		}
	}

	@Override
	public final void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance()
				.getModule(
						"de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
	}

	@Override
	public void hideOverlay() {
		this.shouldHideOverlay = true;
		// The overlay is null before onCreateView; the flag then hides it once the view exists.
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

    /**
     * Takes effect at the next onResume, when initListView is called with the new value.
     */
    public void setGuideNum(int num) {
        this.guideNum = num;
    }

}
