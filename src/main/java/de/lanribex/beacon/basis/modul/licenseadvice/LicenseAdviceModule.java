/*
 * Describes the license advice module to the generic module system: the module has no map markers
 * and no marker consumer, and it points to LicenseAdviceFragment and its layout.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class LicenseAdviceModule extends AbstractModule
{
    public LicenseAdviceModule(String icon, String title, int showInMenu, int showInStartPage)
    {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer mapModule)
    {
        // Returns false for any map module, so this module never supplies markers.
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
        return LicenseAdviceFragment.class;
    }

    @Override
    protected final int getLayout()
    {
        return R.layout.fragment_licenseadvice;
    }

    @Override
    protected final String getFactoryClassName()
    {
        // This matches the key LicenseAdviceFactory.register uses, because both call
        // getModuleType.
        return LicenseAdviceFactory.getModuleType();
    }
}
