/*
 * No-argument callback, named for a finished user image download.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnUserImageDownloadCompleted {
    void userImageDonwloadComplteted();
}
