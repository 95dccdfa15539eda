/*
 * Lets the module hide a list fragment's overlay on beacon discovery.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

interface ExponatListOverlayHider {
    void hideOverlay();
}
