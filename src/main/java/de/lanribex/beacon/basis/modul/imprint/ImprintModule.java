/*
 * Module entry for the legal notice screen. It forwards icon, title and visibility flags to
 * AbstractModule, reports ImprintFactory's type string, the imprint layout and ImprintFragment,
 * and opts out of map markers.
 */
package de.lanribex.beacon.basis.modul.imprint;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class ImprintModule extends AbstractModule {

    public ImprintModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        // Uses the same method that ImprintFactory.register keys its factory with, so the two
        // names stay equal.
        return ImprintFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_imprint_dummy;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return ImprintFragment.class;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }
}
