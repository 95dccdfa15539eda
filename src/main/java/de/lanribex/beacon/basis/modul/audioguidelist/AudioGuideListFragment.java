/*
 * Shows the favorites list screen as one shared fragment instance that is retained across
 * configuration changes. Once the view exists, it looks up the module by the factory's type
 * string; on every resume it asks the module to rebuild the list and shows a short toast when no
 * rows result. An options menu entry asks for confirmation, then clears all favorites and rebuilds
 * the list.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

public class AudioGuideListFragment extends Fragment {
	public static final String TAG = AudioGuideListFragment.class.getSimpleName();
	/**
	 * Shared by getInstance; created on the first call and reused afterwards.
	 */
	private static AudioGuideListFragment instance;

	private ParallaxListView lvExponatActions;
	private AudioGuideListModule agListModule;

	/**
	 * One instance. One instance only.
	 *
	 * @return the instance
	 */
	public static AudioGuideListFragment getInstance() {
		if (instance == null) {
			instance = new AudioGuideListFragment();
		}

		return instance;
	}

	private void createResetDialog() {
		new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.alert_dialog_delete_fav))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is rebuilt right after the reset, so the rows removed from the
						// stored favorites vanish at once.
						agListModule.resetFavorites(getActivity().getApplicationContext());
						agListModule.initListView(lvExponatActions, getActivity(), AudioGuideListFragment.this);
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.menu_ag_list, menu);
		// The share entry is dropped from the inflated menu, so this screen offers only its own
		// items.
		menu.removeItem(R.id.menu_item_share);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ag_list_exponate, container, false);

		lvExponatActions = (ParallaxListView) v.findViewById(R.id.lv_ag_list);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_aglist_reset) {
			createResetDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().show();
		// agListModule is assigned in onViewCreated, which runs before onResume, and the rebuild
		// runs on each resume so favorites changed elsewhere show up.
		agListModule.initListView(lvExponatActions, getActivity(), this);
		if (lvExponatActions.getCount() == 0) {
			Toast.makeText(getActivity(), "Keine Favoriten da", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Uses the same type string the factory registered under.
		agListModule = (AudioGuideListModule) BeaconCMSApp.getInstance().getModule(AudioGuideListFactory.getModuleType());
	}

}
