/*
 * Callback that receives a labelled set of marker configurations together with the beacon lists
 * and the proximity action mapped to each list.
 */
package de.lanribex.beacon.basis.modul.map;

import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.manager.BeaconList;

import java.util.Map;
import java.util.Vector;

public interface MapMarkerConsumer
{
    void handleMarkers(Vector<MarkerConfig> markers, String markerSetLabel, Map<BeaconList, ProximityAction> newlistenings);
}
