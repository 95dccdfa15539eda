/*
 * Callback that hands over image data as a raw byte array.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnGalleryImageSelectedListener {
    void onGalleryImageSelectedListener(byte[] image);
}
