/*
 * Describes the highscore entry in the app's module list. It passes icon, title and visibility
 * flags to AbstractModule and names HighscoreFragment and the highscore list layout as its screen.
 * It refers to its factory by a fully qualified class name string. It takes no part in map markers
 * and disables menu swiping.
 */
package de.lanribex.beacon.basis.modul.highscore;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class HighscoreModule extends AbstractModule {

    public HighscoreModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.highscore.HighscoreFactory";
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_highscore_list;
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
    public Class<? extends Fragment> getFragment() {
        return HighscoreFragment.class;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }

}
