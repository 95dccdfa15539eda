package de.lanribex.beacon.basis.manager;

import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

/**
 * Manager, der dem AudioGuide sagt, wenn Beacons gefunden wurden.
 */
public class AudioguideBeaconManager
        implements BMWrapper.AdditonalRangingListener
{

    private static final String LOGTAG = "AudioGuide";

    /**
     * Instanz für Singleton-Konstruktion
     */
    private static AudioguideBeaconManager instance = new AudioguideBeaconManager();

    /**
     * Aktuelles Ranging aktiv?
     */
    private boolean activeRanging;

    /**
     * Aktuelle Regionen, in denen gesucht wird
     */
    private List<Region> activeRegions;

    /**
     * BeaconManagerWrapper, der verwendet wird
     */
    private BMWrapper bmWrapper;

    /**
     * Letzte BeaconList, die als aktiv erkannt wurde
     */
    private BeaconList lastActiveList;

    /**
     * Zuletzt als Ranging Region verwendete Region
     */
    private Region lastRangingRegion;

    /**
     * Alle BeaconLists die vom BeaconManager verwaltet
     * bzw. als Region registriert werden
     */
    private List<BeaconList> beaconLists = new Vector<BeaconList>();

    public static AudioguideBeaconManager instance()
    {
        return instance;
    }
    /**
     * bmWrapper stays null until useBeaconManager is called; that must happen before manageRanging
     * sees active regions.
     */
    private AudioguideBeaconManager()
    {
        activeRegions = new Vector<Region>();
    }

    public void addBeaconList(BeaconList bl) {
        if(!beaconLists.contains(bl))
        {
            beaconLists.add(bl);
            List<Region> regionsOut = updateActiveRegions();
            manageRanging(regionsOut);
        }
    }

    /**
     * Berücksichtigt alle aktiven Regionen, die derzeit
     * relevant sind
     *
     * @return Region, die gemonitort werden soll
     */
    private Region bestRegionToListen() {
        // Keeps a field only if every active region agrees on it, and a differing field becomes
        // null. Example: (uuid A, 1, 2) and (uuid A, 1, 3) give uuid A, major 1, minor null.
        // Differing uuids also name the region "---".
        Integer major=null,minor=null;
        String proxUUID = null;
        boolean majorInit = false; // wurde schon mal befüllt
        boolean minorChange = false;
        boolean majorChange = false;
        boolean proxChange = false;

        for (Region r : activeRegions)
        {
            if(!majorInit)
            {
                // erstes Durchlaufen
                major = r.getMajor();
                majorInit = true;
                minor = r.getMinor();
                proxUUID = r.getProximityUUID();
            }
            else
            {
                // auf Änderungen prüfen
                if(!r.getMajor().equals(major))
                    majorChange = true;
                if(!r.getMinor().equals(minor))
                    minorChange = true;
                // Uuids that differ only in letter case count as equal.
                if(!r.getProximityUUID().equalsIgnoreCase(proxUUID))
                    proxChange = true;
            }
        }

        // zufällige UUID wird nur geloggt
        String newUUID = UUID.randomUUID().toString();
        if(proxChange)
            Log.d("BeaconRanging",AudioguideBeaconManager.class.getSimpleName()+" bestRegionToListen: create random uuid: "+newUUID);
        // wirft bei fehlendem Wert eine NullPointerException
        if(!minorChange)
            minor.intValue();
        if(!majorChange)
            major.intValue();
        String regionName = (proxChange ? "---" : proxUUID);
        proxUUID = (proxChange ? null : proxUUID);
        major = (majorChange ? null : major);
        minor = (minorChange ? null : minor);

        return new Region(regionName,proxUUID,major,minor);
    }



    /**
     * Löscht alle gespeicherten Beacon Listen
     */
    public void clearBeaconLists() {
        beaconLists.clear();
        lastActiveList = null;
        manageRanging(updateActiveRegions());

    }

    /**
     * de/aktiviert die Suche nach Beacons. Ohne suchenden Monitor
     * werden keine Beacons gemeldet
     *
     * @param activate wird die Suche aktiviert oder nicht
     */
    public void doRange(boolean activate)
    {
        if(activeRanging == activate)
            return; // keine Änderung

        BMWrapper.instance().updateRanging();
        activeRanging = activate;

        manageRanging(updateActiveRegions());
    }

    /**
     * Ruft methoden von BeaconManager auf, die dafür sorgt, dass alte regionen
     * nicht mehr verfolgt werden und neue regionen in den fokus treten
     */
    private void manageRanging(List<Region> regionsOut)
    {
        // This guard also keeps bestRegionToListen off an empty list, where major and minor stay
        // null and intValue() would throw.
        if(activeRegions==null || activeRegions.size() <= 0)
            return;

        Region regionToListen = bestRegionToListen();

        if( regionToListen == null) {
            try {
                bmWrapper.stopRanging(lastRangingRegion);
                lastRangingRegion = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        try {

            if(activeRanging)
            {
                // bestRegionToListen always returns a new Region, so this identity check holds
                // whenever an earlier region exists.
                if( regionToListen != lastRangingRegion && lastRangingRegion != null)
                        bmWrapper.stopRanging(lastRangingRegion);

                bmWrapper.startRanging(regionToListen, this);

                lastRangingRegion = regionToListen;
            }
            else
            {
                if( regionToListen != lastRangingRegion && lastRangingRegion != null)
                    bmWrapper.stopRanging(lastRangingRegion);
                bmWrapper.stopRanging(regionToListen);

                lastRangingRegion = null;
            }

        } catch (RemoteException e) {
            // A RemoteException leaves lastRangingRegion as it was before the failing call.
            e.printStackTrace();
        }
    }

    /**
     * Such ausgehend von den gefundenen Beacons die
     * relevante beaconListe
     *
     * @param collection gefundene Beacons
     */
    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> collection) {
        BeaconCMSApp.getInstance();

        List<BeaconList> newListSelection = relevantLists(collection);

        if(newListSelection==null || newListSelection.isEmpty())
        {
            // letzter Beacon raus aus der Reichweite
            // wenn derzeit kein sperrendes audio läuft
            if( lastActiveList == null || lastActiveList.isBlocking() || !lastActiveList.outOfSight() )
                return;

            // The active list is dropped only when it no longer blocks and its listener reports it
            // out of sight.
            lastActiveList = null;
            return;
        }

        // sortier ausgesuchte Liste
        SortedMap<Float,BeaconList> sortedlist = new TreeMap<Float, BeaconList>();

        // noch score berechnen
        for(BeaconList l : newListSelection)
        {
            // Only lists with a positive score are candidates, which means at least one beacon
            // passed their proximity filter.
            Float val = l.score(collection);
            if(val > 0f)
                sortedlist.put(val, l);
        }

        if(sortedlist.isEmpty())
        {
            if( lastActiveList == null || lastActiveList.isBlocking()
                    || !lastActiveList.outOfSight() )
                return;

            lastActiveList = null;
            return;
        }

        BeaconList firstBList = sortedlist.get(sortedlist.lastKey());
        if(lastActiveList == firstBList )
        {
            // The same list won again, so its timestamp is refreshed. It stays active only while
            // its listener still listens.
            if( !firstBList.resetTime() ) // aktualisiert Zeit
                lastActiveList = null;
            return;
        }

        if(lastActiveList != null && lastActiveList.isBlocking())
            return; // aktuelles audio darf nicht unterbrochen werden


        // The new list becomes active only if its listener accepted the discovery; otherwise the
        // previous list stays.
        if( firstBList.discovered() )
        {
            lastActiveList = firstBList;
        }

    }

    @Override
    public void onBeaconLost(Beacon beacon)
    {
        // der Beacon wurde verloren, wir müssen schauen, ob ein listener ausgelöst werden muss
        if(beacon == null)
            return;

        Log.d("NewContent", AudioguideBeaconManager.class.getSimpleName()+" onBeaconLost: beacon: "+beacon.toString());

        // Listeners are collected by equals, so a listener shared by several lists is called once
        // per lost beacon. Lists without a listener are skipped.
        List<BeaconListListener> listeners = new ArrayList<BeaconListListener>();

        // listeners kopieren -> gleiche Listener darf es nicht zweimal geben
        if(beaconLists!=null)
        {
            for(BeaconList bl : beaconLists)
            {
                if(bl.listener != null && !listeners.contains(bl.listener))
                {
                    listeners.add(bl.listener);
                }
            }

            // Listener auslösen
            for(BeaconListListener bll : listeners)
            {
                Log.d("NewContent","Call listener: "+bll.getClass().getSimpleName());
                bll.onBeaconLost(beacon);
            }
        }
    }

    private void debugBList(String msg, List<Beacon> collection) {

        if(collection!=null && !collection.isEmpty())
        {
            String blist = "";
            for(Beacon b : collection)
            {
                blist += ", " + b.getUniqueId() +
                        "(" + b.getProximity() + ")" ;
            }
            Log.i("AudioGuide", ((msg==null || msg.length()==0) ? "BLIST: " : msg+": ") + blist);
        }
    }

    /**
     * Ignores proximity; returns an empty list, never null.
     */
    private List<BeaconList> relevantLists(List<Beacon> collection)
    {
        Vector<BeaconList> result = new Vector<BeaconList>();
        for(BeaconList bl : beaconLists)
        {
            if(bl.affectedBy(collection))
                result.add(bl);
        }
        return result;
    }

    public void removeBeaconList(BeaconList bl) {

        if(beaconLists.contains(bl))
        {
            beaconLists.remove(bl);
            manageRanging(updateActiveRegions());
        }

    }

    @Override
    public boolean serviceCanBeStopped() {
        return beaconLists.size() <= 0;
    }

    /**
     * Returns the regions that dropped out. They are computed against the old activeRegions before
     * it is replaced, and regions from all lists are merged by equals.
     */
    private List<Region> updateActiveRegions()
    {
        List<Region> newActiveRegions = new Vector<Region>();
        List<Region> droppedRegions = new Vector<Region>();

        for(BeaconList bl : beaconLists)
        {
            List<Region> regions = bl.buildRegions();

            for(Region r : regions)
            {
                if(!newActiveRegions.contains(r))
                {
                    newActiveRegions.add(r);
                }
            }
        }

        // alle aktuell aktiven regionen die derzeit nicht mehr aktiv sind
        for(Region r : activeRegions)
        {
            if(!newActiveRegions.contains(r))
            {
                droppedRegions.add(r);
            }
        }

        activeRegions = newActiveRegions;

        return droppedRegions;
    }

    @Override
    public void updateRanging() {
        manageRanging(updateActiveRegions());
    }

    @Override
    public void useBeaconManager(BMWrapper bmWrapper) {
        this.bmWrapper = bmWrapper;
    }
}
