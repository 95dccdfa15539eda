/*
 * Describes the audio module: which fragment and layout show it, its id, and that it takes no part
 * in map markers.
 */
package de.lanribex.beacon.basis.modul.audio;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class AudioModule extends AbstractModule {

	public AudioModule(final String icon, final String title, final int showInMenu, final int showInStartPage) {
		super(icon, title, showInMenu, showInStartPage);
	}

	@Override
	protected final String getFactoryClassName() {
		// Makes getId equal the key AudioFactory registers under.
		return AudioFactory.getModuleType();
	}

	@Override
	public final Class<? extends Fragment> getFragment() {
		return AudioFragment.class;
	}

	@Override
	protected final int getLayout() {
		// Same layout that AudioFragment inflates.
		return R.layout.fragment_audio_dummy;
	}

	/**
	 * Neither consumes nor provides map markers, so getConsumer gives null.
	 */
	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}

	@Override
	public boolean isMarkerProviderForMap(final MapMarkerConsumer consumer) {
		return false;
	}
}
