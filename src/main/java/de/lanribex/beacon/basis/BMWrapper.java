package de.lanribex.beacon.basis;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.BeaconManager;
import de.lanribex.beacon.basis.beaconwrapper.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Wrapper Klasse welche es zulässt mehrere Listener auf dem BeaconManager zu
 * nutzen.
 */
public class BMWrapper implements BeaconManager.RangingListener, BeaconDiscoverEvent, IBeaconListener, OnServiceReadyListener {
	/**
	 * Listener that receives the sorted ranging results and lost-beacon events from the wrapper.
	 * Its serviceCanBeStopped() answer can keep ranging and the connection alive.
	 */
	static public interface AdditonalRangingListener extends BeaconManager.RangingListener {
		public void useBeaconManager(BMWrapper beaconManager);

		public void updateRanging();

		/**
		 * Wird benötigt für Listener welche zwar nicht den Ranwatcher nutzen, aber
		 * dennoch irgendwo Proximity abfragen. Dazu wird vor dem Stop Scanning ein
		 * Callback getätigt welcher dann ein boolean zurückgibt ob das ScannigStoppen
		 * eingeschaltet werden kann, oder ob das eingeschaltet weiter scannen muss.
		 *
		 * @return
		 */
		public boolean serviceCanBeStopped();
	};

	private static BeaconManager beaconManager;
	public static ScanPeriod scanPeriod = ScanPeriod.RANGING;
	/**
	 * The wrapper instance is created when the class loads. The underlying manager is created only
	 * on the first instance() call.
	 */
	private static BMWrapper bmWrapperInstance = new BMWrapper(new HashMap<String, List<BaseRangeFilterInterface>>(), new Vector<BaseRangeFilterInterface>());

	private List<AdditonalRangingListener> additionalManagers = new Vector<>();

	private boolean listHadNoFilters = true;

	/**
	 * Erstellt, oder gibt die Instanz des Beacon Managers zurück
	 *
	 * @return Die Instanz des Wrappers
	 */
	public static BMWrapper instance() {

		Log.d("beaconInit", "BMWrapper instance");
		// Every method that uses beaconManager except connect() depends on instance() having run
		// once first.
		if (beaconManager == null) {
			Log.d("beaconInit", "BMWrapper instance - manager");
			Context context = BeaconCMSApp.getInstance().getAppContext();
			beaconManager = BeaconManager.getInstance(context);
			String uuid = context.getString(R.string.beacon_uuid);
			Log.d("BeaconStart", BMWrapper.class.getSimpleName() + ": instance add default region: Kontakt");
			String majorId = context.getString(R.string.beacon_major_id);
			// If the configured major id cannot be parsed, the default region is registered with
			// major 0.
			int majorIdNumber = 0;
			try {
				majorIdNumber = Integer.parseInt(majorId);
			} catch (Exception e) {
				Log.e("", BMWrapper.class.getSimpleName() + "Invalid MajorId in config: " + majorId + ": " + e.getMessage());
			}
			beaconManager.addRegion("Kontakt", uuid, majorIdNumber);
			for (IBeaconRegion r : beaconManager.getRegions()) {
				Log.d("BeaconStart", BMWrapper.class.getSimpleName() + ": instance added region: " + r.getIdentifier());
			}
		}
		return bmWrapperInstance;
	}

	/**
	 * Contruktor, übernimmt die Filter-Map und die Filter-Liste.
	 *
	 * @param filters
	 * @param filtersList
	 */
	private BMWrapper(Map<String, List<BaseRangeFilterInterface>> filters, List<BaseRangeFilterInterface> filtersList) {

		Log.d("beaconInit", "BMWrapper Contruct");
		this.filters = filters;
		this.filtersList = filtersList;
	}

	/**
	 *
	 * @param listener
	 */
	public void addAdditionalManager(AdditonalRangingListener listener) {

		Log.d("beaconInit", "BMWrapper addAdditionalManager");

		// A listener that is already registered is neither added again nor handed the wrapper
		// again.
		if (!additionalManagers.contains(listener)) {
			additionalManagers.add(listener);
			listener.useBeaconManager(this);
		}

	}

	/**
	 * Fügt einen Filter hinzu, nach welchem die Beacon gesucht werden sollen, da man
	 * mit BaseRangingFiltern immer einen Callback bekommt
	 *
	 * @param brfi Der Filter
	 */
	public final void addFilter(BaseRangeFilterInterface brfi) {

		Log.d("beaconInit", "BMWrapper addFilter");

		// Filters are grouped by getBeaconID() and also kept in one flat list. Both collections
		// skip duplicates.
		if (filters.containsKey(brfi.getBeaconID())) {

			if (!filters.get(brfi.getBeaconID()).contains(brfi)) {
				filters.get(brfi.getBeaconID()).add(brfi);
			}

			if (!filtersList.contains(brfi)) {
				filtersList.add(brfi);
			}
		} else {
			List<BaseRangeFilterInterface> filterList = new Vector<>();
			filtersList.add(brfi);
			filterList.add(brfi);
			filters.put(brfi.getBeaconID(), filterList);
		}

		updateRanging();

	}

	/**
	 * @param beacon
	 * @param filters
	 */
	private void checkFilter(Beacon beacon, List<BaseRangeFilterInterface> filters) {

		Log.d("beaconInit", "BMWrapper checkFilter");

		for (BaseRangeFilterInterface brfi : filters) {
			brfi.testBeaconRegion(beacon);
		}
	}

	/**
	 * Callback für Ranging. Man bekommt eine Liste von Beacons sowie
	 * deren Region.
	 * 
	 * @param iBeacons
	 * @param iRegion
	 */
	@Override
	public void onIBeaconsUpdated(List<IBeaconDevice> iBeacons, IBeaconRegion iRegion) {

		Region region = new Region(iRegion.getIdentifier(), iRegion.getProximity().toString(), iRegion.getMajor(), iRegion.getMinor());
		List<Beacon> beacons = new ArrayList<>();
		for (IBeaconDevice iBeacon : iBeacons) {
			beacons.add(new Beacon(iBeacon));
		}
		// Sorts by distance in ascending order, so filters and listeners see the nearest beacon
		// first. For example, distances 3.2, 0.8, 1.5 become 0.8, 1.5, 3.2.
		Collections.sort(beacons, new Comparator<Beacon>() {
			@Override
			public int compare(Beacon arg0, Beacon arg1) {
				return arg0.getDistance() < arg1.getDistance() ? -1 : arg0.getDistance() > arg1.getDistance() ? 1 : 0;
			}

		});

		for (Beacon beacon : beacons) {

			// This is an exact, case-sensitive key lookup. A filter whose UUID differs only in
			// letter case is never tested.
			if (filters.containsKey(beacon.getProximityUUID())) {

				checkFilter(beacon, filters.get(beacon.getProximityUUID()));
			}
		}

		// Every listener gets the whole sorted list, including beacons that matched no filter.
		for (AdditonalRangingListener listener : additionalManagers) {
			listener.onBeaconsDiscovered(region, beacons);
		}

	}

	@Override
	public void onBeaconLost(Beacon beacon) {

	}

	@Override
	public void onIBeaconDiscovered(IBeaconDevice iBeaconDevice, IBeaconRegion iBeaconRegion) {

	}

	@Override
	public void onIBeaconLost(IBeaconDevice iBeaconDevice, IBeaconRegion iBeaconRegion) {

		Beacon beacon = new Beacon(iBeaconDevice);
		Log.d("Beacon", BMWrapper.class.getSimpleName() + ": " + "onIBeaconLost: beacon: " + beacon.toString() + ", region: " + iBeaconRegion.toString());
		for (AdditonalRangingListener listener : additionalManagers) {
			listener.onBeaconLost(beacon);
		}
	}

	@Override
	public final void onBeaconsDiscovered(Region region, List<Beacon> beacons) {

	}

	/**
	 * entfernt einen Listener wenn dieser nicht mehr genutzt werden soll.
	 *
	 * @param listener
	 */
	public void removeAdditionalManager(BeaconManager.RangingListener listener) {

		// The argument's type is only RangingListener, so any listener that was never added is
		// ignored.
		if (additionalManagers.contains(listener)) {

			additionalManagers.remove(listener);
		}
	}

	/**
	 * Entfernt einen Element
	 *
	 * @param brfi
	 */
	public final void removeFilter(BaseRangeFilterInterface brfi) {

		Log.d("beaconInit", "BMWrapper removeFilter");

		// This must run before the filter leaves filtersList. removeRanging only stops regions
		// whose filter is still in that list.
		removeRanging(brfi);

		if (filters.containsKey(brfi.getBeaconID())) {
			filters.get(brfi.getBeaconID()).remove(brfi);
		}

		filtersList.remove(brfi);

		updateRanging();
	}

	public final void removeFilterList(List<BaseRangeFilterInterface> brFilterList) {

		Log.d("beaconInit", "BMWrapper removeFilterList");

		// Ranging is stopped before the removal for the same reason. A filter whose id has no map
		// entry stays in filtersList.
		removeRanging(brFilterList);

		for (BaseRangeFilterInterface brfi : brFilterList) {
			if (filters.containsKey(brfi.getBeaconID())) {
				filters.get(brfi.getBeaconID()).remove(brfi);
				filtersList.remove(brfi);
			}
		}

		updateRanging();
	}

	/**
	 * Stoppt den Listener
	 *
	 * @param brfi
	 */
	public void removeRanging(BaseRangeFilterInterface brfi) {

		Log.d("beaconInit", "BMWrapper removeRanging");
		if (filtersList.contains(brfi)) {

			try {
				beaconManager.stopRanging(brfi.buildRegion());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stoppt alle Ranging Listen
	 *
	 * @param brFilters
	 */
	private void removeRanging(List<BaseRangeFilterInterface> brFilters) {

		Log.d("beaconInit", "BMWrapper removeRanging");

		for (BaseRangeFilterInterface brfi : brFilters) {
			if (filtersList.contains(brfi)) {

				try {
					beaconManager.stopRanging(brfi.buildRegion());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * conntectet alle Dienste
	 */

	public final void connect() {

		Log.d("beaconInit", "BMWrapper connect");

		// The null check lets connect() run before instance(). The connected check avoids a second
		// connect.
		if (beaconManager != null && !beaconManager.isConnected()) {
			beaconManager.connect(this);
		}
	}

	@Override
	public void onServiceReady() {
		Log.d("beaconInit", "BMWrapper serviceReady");
		Log.d("BeaconStart", BMWrapper.class.getSimpleName() + ": onServiceReady - updateRanging: isConnected: " + isConnected() + " is scanning: " + isScanning());
		// The wrapper is set as listener before ranging starts, so that it receives the first
		// results.
		beaconManager.setBeaconListener(this);		
		updateRanging();
	}

	/**
	 * 
	 * Stoppt das Ranging aller Filter und trennt die Verbindung, wenn kein
	 * zusätzlicher Listener mehr registriert ist.
	 *
	 */
	public final void stopListen() {

		Log.d("beaconInit", "BMWrapper stopListen");

		try {

			for (BaseRangeFilterInterface brl : filtersList) {
				beaconManager.stopRanging(brl.buildRegion());
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		boolean scanningCanBeStopped = true;

		// Disconnecting requires an empty listener list. While any listener is registered, the
		// connection stays open whatever serviceCanBeStopped() returns.
		for (AdditonalRangingListener listener : additionalManagers) {

			if (!listener.serviceCanBeStopped()) {
				scanningCanBeStopped = false;
			}
		}

		if (scanningCanBeStopped && additionalManagers.size() == 0) {
			beaconManager.disconnect();

		}

	}

	/**
	 * Aktualisiert das Ranging aller RangingFilter.
	 *
	 */
	public void updateRanging() {

		Log.d("beaconInit", "BMWrapper updateRanging");

		// Listeners update first so that their serviceCanBeStopped() answers below reflect the new
		// state.
		for (AdditonalRangingListener listener : additionalManagers) {
			listener.updateRanging();
		}

		boolean additionalNeedsNoRunning = true;

		for (AdditonalRangingListener listener : additionalManagers) {

			if (!listener.serviceCanBeStopped()) {
				additionalNeedsNoRunning = false;
			}
		}

		if (filtersList.size() == 0 && additionalNeedsNoRunning) {

			listHadNoFilters = true;
		} else if (listHadNoFilters) {

			listHadNoFilters = false;
		}

		try {
			for (BaseRangeFilterInterface brfi : filtersList) {
				Log.d("beaconInit", "startRanging: filter: " + brfi.getBeaconID());
				// The wrapper itself is passed as the listener for every filter region.
				startRanging(brfi.buildRegion(), this);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * disconntected alle Dienste
	 */

	public void disconnect() {

		BeaconCMSApp.getInstance();
		Log.d("ENBeacon", "BMWrapper disconnect");
		beaconManager.disconnect();
	}

	/**
	 * Statusabfrage für connected
	 *
	 * @return
	 */

	public boolean isConnected() {
		return beaconManager.isConnected();
	}

	/**
	 * Statusabfrage für scanning
	 *
	 * @return
	 */

	public boolean isScanning() {
		return beaconManager.isScanning();
	}

	/**
	 * startet scanning
	 */

	public void startScanning() {
		if (beaconManager.isScanning()) {
			beaconManager.restartScanning();
		} else {
			beaconManager.startScanning();
		}
	}
	
	public void restartScanning() {
		if (beaconManager.isScanning()) {
			beaconManager.restartScanning();
		} else {
			beaconManager.startScanning();
		}
	}

	/**
	 * stoppt scanning
	 */

	public void stopScanning() {

		BeaconCMSApp.getInstance();
		Log.d("ENBeacon", "BMWrapper stopScanning");
		beaconManager.stopScanning();
	}

	/**
	 * Setzt die ScanPeriod; wird als Hintergrund-ScanPeriod übernommen.
	 *
	 * @param scanPeriod
	 */

	public void setScanPeriod(ScanPeriod scanPeriod) {

		beaconManager.setBackgroundScanPeriod(scanPeriod);
	}

	/**
	 * Setzt den MonitoringListener des BeaconManagers
	 *
	 * @param monitorinListener
	 */

	public void setMonitoringListener(BeaconManager.MonitoringListener monitorinListener) {

		Log.d("beaconInit", "BMWrapper monitoringListener");

		beaconManager.setMonitoringListener(monitorinListener);
	}

	/**
	 * Startet Monitoring für eine Region
	 *
	 * @param region
	 */

	public void startMonitoring(Region region) {

		Log.d("beaconInit", "BMWrapper startMonitoring");

		beaconManager.startMonitoring(region);
	}

	/**
	 * Setzt die ScanPeriod für Hintergrund-Scans
	 *
	 * @param scanPeriod
	 */

	public void setBackgroundScanPeriod(ScanPeriod scanPeriod) {

		Log.d("beaconInit", "BMWrapper scanPeriod");
		beaconManager.setBackgroundScanPeriod(scanPeriod);
	}

	/**
	 * startet ranging für einen Region und Listener Beacon
	 *
	 * @param region
	 * @param rangingListener
	 * @throws RemoteException
	 */

	public void startRanging(Region region, Object rangingListener) throws RemoteException {

		Log.d("beaconInit", "BMWrapper startRanging");
		Log.d("beaconInit", BMWrapper.class.getSimpleName() + ": startRanging: Region: " + region.toString());
		// Only identifier, UUID and major are registered. A scan that is already running is
		// restarted so that it covers the new region.
		beaconManager.addRegion(region.getIdentifier(), region.getProximityUUID(), region.getMajor());
		if (beaconManager.isConnected() && beaconManager.isScanning()) {
			beaconManager.restartScanning();
		} else {
			beaconManager.startScanning();
		}
	}

	/**
	 * stoppt ranging
	 *
	 * @param region
	 * @throws RemoteException
	 */

	public void stopRanging(Region region) throws RemoteException {

		Log.d("beaconInit", "BMWrapper stopRanging");

		beaconManager.stopRanging(region);
	}

	public Map<String, List<BaseRangeFilterInterface>> filters;

	public List<BaseRangeFilterInterface> filtersList;
}
