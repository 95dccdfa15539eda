/*
 * Guards two activity actions behind Android runtime permissions: location for activating the
 * beacon manager, and location plus Bluetooth for starting a scan. Each `*WithPermissionCheck`
 * method runs the action at once when every listed permission is held. Otherwise it requests the
 * permissions under a request code that belongs to that action. The activity must pass its
 * permission result to `onRequestPermissionsResult`, which matches the code and runs the action
 * once the grants pass. Only the beacon-manager path offers a rationale step, through a
 * `PermissionRequest` whose `proceed` and `cancel` either repeat the request or report denial.
 */
package de.lanribex.beacon.basis.main;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainMenuFragmentActivityPermissionsDispatcher {
    /**
     * The request codes tell `onRequestPermissionsResult` which action a result belongs to, so the
     * two codes must stay distinct.
     */
    private static final int REQUEST_ACTIVATEBEACONMANAGER = 1;

    private static final String[] PERMISSION_ACTIVATEBEACONMANAGER = {"android.permission.ACCESS_COARSE_LOCATION",
                                                                      "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_STARTBEACONSCAN = 2;

    /**
     * Scanning is checked against all three permissions together, so lacking any one of them sends
     * the whole set to `requestPermissions`.
     */
    private static final String[] PERMISSION_STARTBEACONSCAN =
        {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
         "android.permission.BLUETOOTH"};

    private MainMenuFragmentActivityPermissionsDispatcher() {
    }

    static void activateBeaconManagerWithPermissionCheck(MainMenuFragmentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ACTIVATEBEACONMANAGER)) {
            target.activateBeaconManager();
        }
        else {
            // When Android says a rationale should be shown, the activity gets a request object
            // instead of an immediate prompt, and its `proceed` or `cancel` decides what happens
            // next.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTIVATEBEACONMANAGER)) {
                target
                    .showRationaleForBeacons(
                        new MainMenuFragmentActivityActivateBeaconManagerPermissionRequest(target));
            }
            else {
                ActivityCompat.requestPermissions(target, PERMISSION_ACTIVATEBEACONMANAGER, REQUEST_ACTIVATEBEACONMANAGER);
            }
        }
    }

    static void startBeaconScanWithPermissionCheck(MainMenuFragmentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBEACONSCAN)) {
            target.startBeaconScan();
        }
        else {
            // Unlike the beacon-manager path, this one has no rationale step and goes straight to
            // the system prompt.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTBEACONSCAN, REQUEST_STARTBEACONSCAN);
        }
    }

    /**
     * Codes other than the two above fall through to `default` and are ignored.
     */
    static void onRequestPermissionsResult(MainMenuFragmentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACTIVATEBEACONMANAGER:
                // If the grant fails and Android no longer wants a rationale, the user has blocked
                // further prompts, so the activity shows the never-ask notice; otherwise it shows
                // the plain denial notice.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.activateBeaconManager();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTIVATEBEACONMANAGER)) {
                    target.showNeverAskForBeacons();
                }
                else {
                    target.showDeniedForBeacons();
                }
                break;
            // A denied scan request only skips the scan and shows no notice.
            case REQUEST_STARTBEACONSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBeaconScan();
                }
                break;
            default:
                break;
        }
    }

    private static final class MainMenuFragmentActivityActivateBeaconManagerPermissionRequest
        implements PermissionRequest {
        /**
         * A weak reference keeps the pending request from holding the activity alive; `proceed`
         * and `cancel` silently do nothing once the activity has been collected.
         */
        private final WeakReference<MainMenuFragmentActivity> weakTarget;

        private MainMenuFragmentActivityActivateBeaconManagerPermissionRequest(MainMenuFragmentActivity target) {
            this.weakTarget = new WeakReference<MainMenuFragmentActivity>(target);
        }

        @Override
        public void proceed() {
            MainMenuFragmentActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Uses the same permission array and code as the direct path, so the result lands in
            // the `REQUEST_ACTIVATEBEACONMANAGER` case.
            ActivityCompat
                .requestPermissions(target, PERMISSION_ACTIVATEBEACONMANAGER, REQUEST_ACTIVATEBEACONMANAGER);
        }

        @Override
        public void cancel() {
            MainMenuFragmentActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the rationale is reported the same way as a denied request.
            target.showDeniedForBeacons();
        }
    }
}
