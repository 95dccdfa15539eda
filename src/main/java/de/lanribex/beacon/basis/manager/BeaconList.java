/*
 * Groups configured devices with one listener and judges scanned beacons against them: whether any
 * match, which regions to scan, and a score for ranking lists. Instances come from the nested
 * Builder. resetTime stamps discoveredAt only while the listener's doesListen holds, and
 * discovered calls onDiscover only after such a stamp. isBlocking measures the time since that
 * stamp against blockingTime.
 */
package de.lanribex.beacon.basis.manager;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.beaconwrapper.Utils;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.DeviceConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BeaconList {

	private static final String LOGTAG = "AudioGuide";
	protected List<DeviceConfig> beacons;
	/**
	 * Epoch milliseconds of the last successful resetTime, or 0, which makes the elapsed time huge
	 * and isBlocking false.
	 */
	private long discoveredAt;
	protected BeaconListListener listener;
	/**
	 * Seconds during which isBlocking holds after a stamp; it defaults to 0, so a list built
	 * without withTime never blocks.
	 */
	protected float blockingTime;
	/**
	 * Kleinster Abstand auf den der Beacon angesprochen wird, Default: UNKNOWN
	 */
	protected ProximityActionActivator prox;
	private List<Region> regions;
	protected Map<String, BeaconListListener> listeners;
	
	public ProximityActionActivator getProximity() {
		return prox;
	}

	public static Builder create() {
		return new Builder();
	}
	
	protected BeaconList()
	{
		blockingTime = 0f;
		listeners = new HashMap<String, BeaconListListener>();
		beacons = new Vector<DeviceConfig>();
		prox = ProximityActionActivator.UNK;
	}
	
	/**
	 * Returns true at the first scanned beacon that any configured device matches; an empty scan
	 * or no devices gives false.
	 */
	public boolean affectedBy( List<Beacon> collection)
	{
		for(Beacon senbeac : collection)
		{
			for(DeviceConfig b : beacons) 
			{
				if(b.matchesBeacon(senbeac))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public List<Region> buildRegions()
	{
		// Built once and reused, so devices added through getBeacons later, or removed by clear,
		// do not change the result.
		if(regions == null)
		{
			List<Region> newregions = new Vector<Region>();
			for(DeviceConfig conf : beacons)
			{
				newregions.add(new Region(conf.getUuid(), conf.getUuid(), Integer.valueOf(conf.getMa()), 
						Integer.valueOf(conf.getMi())));
			}
			regions = newregions;
		}
		return regions;
	}

	public void clear() {
		beacons.clear();
		listener = null;
	}

	/**
	 * Wird ausgelöst anhand bestimmter regeln für sich selbst
	 *
	 * @return war der Discover erfolgreich
	 */
	public boolean discovered() {
		// resetTime liefert nur true, wenn der Listener bei doesListen true liefert
		if(listener != null && resetTime())
		{
			// discoveredAt is already stamped at this point, so the blocking window starts even if
			// onDiscover returns false.
			return listener.onDiscover(this);
		}
		return false;
	}
	
	/**
	 * Einer der enthaltenen Beacons wurde verloren
	 */
	public void onBeaconLost(Beacon nearest) {
		if(listener != null)
			listener.onBeaconLost( nearest);
	}
	
	public List<DeviceConfig> getBeacons()
	{
		return beacons;
	}
	
	public boolean isBlocking()
	{
		long now = System.currentTimeMillis();
		// Example: blockingTime 2.5 gives 2500 ms, so the list blocks while fewer than 2500 ms
		// have passed since discoveredAt.
		Long blocktime = (long)(blockingTime * 1000);
		return blocktime > (now-discoveredAt);
	}
	
	private List<Beacon> matching(List<Beacon> collection)
	{
		List<Beacon> result = new Vector<Beacon>();
		for(Beacon senbc : collection)
		{
			for(DeviceConfig b : beacons) 
			{
				// A beacon is added once per matching device, so two matching configs put it in
				// twice and count it twice in score.
				if(b.matchesBeacon(senbc) && prox.proximityGoodEnough(Utils.computeProximity(senbc)))
				{
					result.add(senbc);
				}
			}
		}
		return result;
	}
	
	public boolean outOfSight() {
		// Needs a listener; with none set this throws NullPointerException.
		return listener.outOfSight(this);
	}

	public void removeListener() {
		this.listener = null;
	}

	public boolean resetTime()
	{
		// Every false return also zeroes discoveredAt, which ends a running block at once.
		if(listener == null)
		{
			discoveredAt = 0l;
			return false;
		}
		else if(listener.doesListen())
		{
			discoveredAt = System.currentTimeMillis();
			return true;
		}
		else
		{
			discoveredAt = 0l;
			return false;
		}
	}

	/**
	 * Liefert einen Wert für jede @BeaconList
	 * 
	 * @param collection gescannte Beacons
	 * @return ein Wert, der anzeigt, wie gut die
	 * 		   BeaconList zu den gescannten Beacons passt
	 */
	public Float score(List<Beacon> collection) {
		// Each match weighs maxcount minus its first index in the scan, times 1 for IMMEDIATE or
		// 0.5 for NEAR. Example: with 3 scanned beacons, an IMMEDIATE match at index 0 and a NEAR
		// match at index 2 give 3 + 0.5 = 3.5.
		int maxcount = collection.size();
		List<Beacon> newcol = matching(collection);
		float result = 0f;
		if(newcol != null && newcol.size() > 0)
		{
			for(Beacon b : newcol)
			{
				int index = collection.indexOf(b);
				if(index > -1)
				{
					// multiplizieren mit dem proximity wert um beacons bevorzugen die besser
					// beleuchtet werden
					
					Utils.Proximity nprox = Utils.computeProximity(b);
					float proxmult = 0f;
					switch (nprox) {
					case IMMEDIATE:
						proxmult = 1f;
						break;
					case NEAR:
						proxmult = 0.5f;
						break;
					default:
						// Other proximities weigh 0.1, and continue skips the addition below;
						// index 1 of 4 adds 0.3.
						result += ((float)(maxcount-index))*0.1;
						continue;
					}
					
					result +=((float)(maxcount-index))*proxmult;

				}
			}
		}
		return result;
	}
	
	public void setListener(BeaconListListener listener)
	{
		this.listener = listener;
	}
	

	/**
	 * Builder, um BeaconList Objekte zu constructen
	 * 
	 */
	public static class Builder {
		private BeaconList beaconList;
		
		public Builder() {
			super();
			beaconList = new BeaconList();
		}

		public BeaconList build() {
			BeaconList bl = beaconList;
			// Dropping the reference means one Builder yields one list: a later with* call throws
			// NullPointerException and a second build returns null.
			beaconList = null;
			return bl;
		}
		
		public Builder withBeacon(DeviceConfig conf) {
			if(!beaconList.beacons.contains(conf))
				beaconList.beacons.add(conf);
			return this;
		}

		public Builder withBeacons(List<DeviceConfig> configuredDevices) {
			for(DeviceConfig d : configuredDevices)
			{
				if(!beaconList.beacons.contains(d))
					beaconList.beacons.add(d);
			}
			return this;
		}
		
		public Builder withListener(BeaconListListener listener, String posId) 
		{
			beaconList.listener = listener;
			return this;
		}
		
		public Builder withProximity(ProximityActionActivator p) {
			beaconList.prox = p;
			return this;
		}

		public Builder withProximity(String p)
		{
			beaconList.prox = ProximityActionActivator.fromString(p);
			return this;
		}
		
		/**
		 * Setzt den optionalen Wert, der vorgibt, wie lange
		 * ein geloggter Beacon aktiv ist.
		 *
		 * @param time Aktivzeit in Sekunden
		 */
		public Builder withTime(float time)
		{
			// Not checked; a time of zero or below makes isBlocking false.
			beaconList.blockingTime = time;
			return this;
		}
	}
	
}
