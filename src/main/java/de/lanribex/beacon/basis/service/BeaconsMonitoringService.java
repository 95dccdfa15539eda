/*
 * Runs beacon monitoring as a sticky started service and turns region enter and exit events into
 * notifications. Each start takes the RegionManager from the application, registers a monitoring
 * listener on the shared BMWrapper, then starts monitoring all configured devices. The listener
 * passes each beacon event through RegionManager.entered, which collects only the configured
 * regions whose overall entered state flipped; the application turns those into
 * NotificationBuilders, and each one is posted as a notification opening MainMenuFragmentActivity.
 * The regionManager field is assigned before the listener is registered, since the listener reads
 * it for every event.
 */
package de.lanribex.beacon.basis.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.BeaconManager;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import java.util.List;
import java.util.Vector;

public class BeaconsMonitoringService extends Service  {

    private static final String TAG = "estimote";
    private RegionManager regionManager;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Beacons monitoring service created");
    }

    @Override public void onDestroy() {
        Log.i(TAG, "Beacons monitoring service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final BeaconCMSApp app = (BeaconCMSApp)getApplication();
        // Set before the listener is registered and before startMonitoring, both of which use this
        // field.
        regionManager = app.regionManager();
        BMWrapper.instance().setMonitoringListener(new BeaconManager.MonitoringListener() {

            private void makeNotifications(List<NotificationBuilder> nBuilders){
                // build notification
                if (nBuilders != null && nBuilders.size() > 0){
                    for (NotificationBuilder nBuilder : nBuilders){
                        Notification.Builder builder = new Notification.Builder(BeaconsMonitoringService.this);

                        // The returned ID is used as both the PendingIntent request code and the
                        // notification ID, so a later notification for the same place action
                        // replaces the earlier one, and its extras those of the earlier intent.
                        int placeActionId = nBuilder.buildWith(builder);
                        Intent intent = new Intent(BeaconsMonitoringService.this,MainMenuFragmentActivity.class);
                        intent.putExtra("PlaceActionID", placeActionId);
                        intent.putExtra("DeviceID", nBuilder.getRegion().getProximityUUID());
                        // Sent as a String: a regionID of 12 becomes "12", and a null Integer
                        // becomes "null" through String.valueOf(Object).
                        intent.putExtra("RegionID", String.valueOf(nBuilder.getRegionID()));

                        // The title is stored by buildWith, so this check only works after the
                        // call above; a place action with no title adds no extra.
                        if (nBuilder.getTitle() != null){
                            intent.putExtra("TitleNotification",nBuilder.getTitle());
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                BeaconsMonitoringService.this, placeActionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);

                        Notification notification = builder.build();
                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);

                        notificationManager.notify(placeActionId, notification);
                    }
                }
            }

            // Fresh lists per event; only the regions that went from not entered to entered are
            // handed to the application.
            @Override public void onEnteredRegion(de.lanribex.beacon.basis.beaconwrapper.Region region,
                                        List<Beacon> beacons) {
                Log.d(TAG, "entered");
                Vector<Region> enterRegions = new Vector<>();
                Vector<Region> exitRegions = new Vector<>();
                regionManager.entered(region,true,enterRegions,exitRegions);
                List<NotificationBuilder> nBuilders = app.enteredRegions(enterRegions,true,region);
                makeNotifications(nBuilders);
            }

            // Uses the same RegionManager call with enter set to false, and passes the regions
            // that went from entered to not entered.
            @Override public void onExitedRegion(de.lanribex.beacon.basis.beaconwrapper.Region region) {
                Log.d(TAG, "entered");
                Vector<Region> enterRegions = new Vector<>();
                Vector<Region> exitRegions = new Vector<>();
                regionManager.entered(region,false,enterRegions,exitRegions);
                List<NotificationBuilder> nBuilders = app.enteredRegions(exitRegions,false,region);
                makeNotifications(nBuilders);
            }
        });
        // A failed start is only logged; the service still returns START_STICKY.
        try {
            regionManager.startMonitoring();
        } catch (RemoteException e) {
            Log.e(TAG, "startMonitoring failed", e);
        }
        // After the system kills the service it restarts it, possibly with a null intent, which
        // this method does not read.
        return START_STICKY;
    }
}
