/*
 * Callback for handing markers over to a MapMarkerConsumer.
 */
package de.lanribex.beacon.basis.modul.map;

public interface MapMarkerProvider
{
    void giveMarkersTo(MapMarkerConsumer mapMarkerConsumer);
}
