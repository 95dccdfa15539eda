/*
 * Callback invoked once a highscore upload returns a non-null response.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnAsyncHttpPostCompleted {
    public void onAsyncHttpPostTaskcompleted();
}
