/*
 * Describes the tooltip module to the module framework: ToolTipFragment is the screen it opens and
 * ToolTipFactory is the factory that builds it. The module takes no part in map markers and does
 * not allow menu swiping.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class ToolTipModule extends AbstractModule
{
    public ToolTipModule(String icon, String title, int showInIntialMenu, int showInStartScreen)
    {
        super(icon, title, showInIntialMenu, showInStartScreen);
    }

    @Override
    public final Class<? extends Fragment> getFragment()
    {
        // The framework gets the class, not an instance, so ToolTipFragment is created through its
        // no-arg constructor.
        return ToolTipFragment.class;
    }

    @Override
    protected final int getLayout()
    {
        return R.layout.fragment_audio_guide_tooltip;
    }
    
	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}

    @Override
    protected final String getFactoryClassName()
    {
        return ToolTipFactory.getModuleType();
    }
    
	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer mod) {
		return false;
	}

	@Override
	public boolean isMenuSwipeAllowed() {
		return false;
	}
}
