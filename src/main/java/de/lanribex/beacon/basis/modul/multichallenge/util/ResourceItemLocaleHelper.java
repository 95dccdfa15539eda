/*
 * Uses the app's current language id as an index into the config's item list and falls back to the
 * first item when that lookup throws. For example, language id 2 with only two items throws
 * IndexOutOfBoundsException and yields item 0.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;

public class ResourceItemLocaleHelper {

    public static ResourceItem getLocalizedResourceItem(ResourceConfig resourceConfig) {
        final int langId = BeaconCMSApp.getInstance().getCurLangId();
        ResourceItem resourceItem;
        try {
            resourceItem = resourceConfig.getItems().get(langId);
        } catch (Exception e) {
            // With an empty item list this also throws, and the exception reaches the caller.
            resourceItem = resourceConfig.getItems().get(0);
        }

        return resourceItem;
    }
}
