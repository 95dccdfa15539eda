package de.lanribex.beacon.basis.modul.app;

import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Module of the app configuration; it has no layout of its own.
 */
public class AppModule extends AbstractModule {

    /**
     * @param showInMenu    show in menu
     * @param showInStartPage show in start page
     */
    protected AppModule(int showInMenu, int showInStartPage) {
        super(showInMenu, showInStartPage);
    }

    /**
     * 0 stands for no layout resource.
     */
    @Override
    protected int getLayout() {
        return 0;
    }

    /**
     * Uses AppFactory's type string as its id.
     */
    @Override
    protected String getFactoryClassName() {
        return AppFactory.getModuleType();
    }

    /**
     * No map role: not a consumer, no consumer object, provides no markers.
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
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }
}
