/*
 * Shows a start screen with one image button that starts beacon listening through the video module
 * taken from the app's module registry. A tap, or the view being created while the startListening
 * flag is true, runs checkAndStartListening. That method starts listening and swaps the button for
 * a progress spinner only when Bluetooth and location are both enabled; otherwise it asks the
 * module to show its Bluetooth dialog. Resuming shows the action bar and locks the activity to
 * portrait.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

public class AudioGuideStartFragment extends Fragment {

	/**
	 * Looked up again in every onCreateView; if the registry returns null, taps and auto-start do
	 * nothing.
	 */
	VideoModule videoModule;

	private ProgressBar pg;
	private ImageView btnStartAG;
	
	/**
	 * When true, listening is tried as soon as the view exists, without a tap. It is kept in the
	 * arguments, so a fragment that the framework re-creates keeps it.
	 */
	private boolean _startListening = false;
	
	
	public AudioGuideStartFragment() {
		
		Log.d("MultiAudioguide", AudioGuideStartFragment.class.getSimpleName() + ": ctor");
		_startListening = false;
	}

	
	public AudioGuideStartFragment(boolean startListening) {
		
		Log.d("MultiAudioguide", AudioGuideStartFragment.class.getSimpleName() + ": ctor(boolean)");
		_startListening = startListening;
		// The flag also goes into the arguments because the framework re-creates fragments through
		// the no-argument constructor, which resets the field to false; onCreate reads it back
		// from there.
		Bundle args = new Bundle();
		args.putBoolean("startListening", startListening);
		setArguments(args);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		if (getArguments() != null) {
			_startListening = getArguments().getBoolean("startListening");
		}
	}


	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}


	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		try {

			// Removes the share entry from the options menu; any exception thrown here is ignored
			// and the menu stays as it is.
			menu.removeItem(R.id.menu_item_share);

		} catch (Exception e) {
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.fragment_start_audioguide_new, container, false);
		videoModule = (VideoModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
		btnStartAG = (ImageView) view.findViewById(R.id.iv_fragment_start_ag_btn);
		pg = (ProgressBar) view.findViewById(R.id.pg_start_ag);

		// INVISIBLE keeps the spinner's layout space, so revealing it later does not shift the
		// button area.
		pg.setVisibility(View.INVISIBLE);

		btnStartAG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				checkAndStartListening();
			}
		});

		return view;
	}

	
	private void checkAndStartListening() {
		
		if (videoModule != null) {
			
			Helper helper = Helper.getInstance(this.getActivity().getApplicationContext());
			
			// Both must be on; otherwise nothing starts, the button stays visible for another try,
			// and the module's Bluetooth dialog is shown.
			if (helper.isBluetoothEnabled() && helper.isLocationEnabeld()) {

				videoModule.startListening();
				
				pg.setVisibility(View.VISIBLE);
				btnStartAG.setVisibility(View.INVISIBLE);
				
			} else {
				
				videoModule.buildBluetoothDialog();
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		getActivity().getActionBar().show();
		
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Done here, after onCreateView, so pg and btnStartAG already exist when
		// checkAndStartListening changes their visibility.
		if (_startListening) {
			
			checkAndStartListening();
		}
	}


}
