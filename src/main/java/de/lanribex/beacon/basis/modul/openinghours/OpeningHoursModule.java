/*
 * Describes the opening hours module. It passes the icon, title and menu and start-page flags to
 * AbstractModule and points to OpeningHoursFragment and its placeholder layout. It opts out of the
 * map by returning no marker consumer and false from both marker checks.
 */
package de.lanribex.beacon.basis.modul.openinghours;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class OpeningHoursModule extends AbstractModule {

    public OpeningHoursModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public final Class<? extends Fragment> getFragment() {

        return OpeningHoursFragment.class;
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_openinghours_dummy;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        // Returns null, which is consistent with isMarkerConsumer returning false.
        return null;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    protected final String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.openinghours.OpeningHoursFactory";
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }
}
