/*
 * Describes the contact module to the generic module system: the module takes no part in map
 * markers, and it points to KontaktFragment and its layout.
 */
package de.lanribex.beacon.basis.modul.kontakt;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class KontaktModule extends AbstractModule
{

    public KontaktModule(String icon, String title, int showInMenu, int showInStartPage)
    {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer mapModule)
    {
        // Returns false for every map module, so this module never supplies markers to a map.
        return false;
    }

    @Override
    public boolean isMarkerConsumer()
    {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer()
    {
        // Returns null, consistent with isMarkerConsumer returning false.
        return null;
    }

    @Override
    public final Class<? extends Fragment> getFragment()
    {
        return KontaktFragment.class;
    }

    @Override
    protected final int getLayout()
    {
        return R.layout.fragment_kontakt_dummy;
    }

    @Override
    protected final String getFactoryClassName()
    {
        // This must equal the key KontaktFactory.register uses, and it does, because both call the
        // same method.
        return KontaktFactory.getModuleType();
    }
}
