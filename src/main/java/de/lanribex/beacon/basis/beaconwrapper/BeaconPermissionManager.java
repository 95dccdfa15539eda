/*
 * Holds one process-wide flag, false until setHasBeaconPermission is called, which BeaconManager
 * reads before most SDK calls; it stores whatever value it is given and checks nothing itself.
 */
package de.lanribex.beacon.basis.beaconwrapper;

public final class BeaconPermissionManager {
    private static BeaconPermissionManager instance;
    private boolean hasBeaconPermission = false;

    private BeaconPermissionManager() {}

    public void setHasBeaconPermission(boolean permission) {
         hasBeaconPermission = permission;
    }

    public boolean hasBeaconPermissions() {
        return hasBeaconPermission;
    }

    public static BeaconPermissionManager getInstance() {
        if (instance == null) {
            instance = new BeaconPermissionManager();
        }
        return instance;
    }
}
