/*
 * Describes the about-us module: which fragment and layout show it, its id, and that it takes no
 * part in map markers.
 */
package de.lanribex.beacon.basis.modul.aboutus;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class AboutUsModule extends AbstractModule {

	public AboutUsModule(final String icon, final String title, final int showInMenu, final int showInStartPage) {
		super(icon, title, showInMenu, showInStartPage);
	}

	@Override
	protected final String getFactoryClassName() {
		// Makes getId equal the key AboutUsFactory registers under.
		return AboutUsFactory.getModuleType();
	}

	@Override
	public final Class<? extends Fragment> getFragment() {
		return AboutUsFragment.class;
	}

	@Override
	protected final int getLayout() {
		// Same layout that AboutUsFragment inflates.
		return R.layout.fragment_aboutus_dummy;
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
