/*
 * A placeholder fragment that only shows the audio dummy layout; getInstance hands out one shared
 * instance.
 */
package de.lanribex.beacon.basis.modul.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

/**
 * For Audio this fragment is just a dummy bridge.
 */
public class AudioFragment extends Fragment {

	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static AudioFragment instance;
	public static final String TAG = AudioFragment.class.getSimpleName();

	public AudioFragment() {
		super();
	}

	public static AudioFragment getInstance() {
		if (instance == null) {
			instance = new AudioFragment();
		}
		return instance;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across configuration changes instead of recreating it.
		setRetainInstance(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_audio_dummy, container, false);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
