/*
 * Describes the appointment module to the app framework: it shows TermineFragment with the
 * fragment_termine layout, names TermineFactory as its factory, allows menu swiping, and opts out
 * of map markers both as consumer and provider.
 */
package de.lanribex.beacon.basis.modul.termine;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class TermineModule extends AbstractModule {

    public TermineModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return TermineFragment.class;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_termine;
    }

    @Override
    protected String getFactoryClassName() {
        // The same string that TermineFactory.getModuleType registers the factory under.
        return "de.lanribex.beacon.basis.modul.termine.TermineFactory";
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        // No consumer, which agrees with isMarkerConsumer returning false.
        return null;
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }
}
