/*
 * One no-argument callback, named for a dialog's dismissal.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnDialogDismissListener {
    void onDialogDissmis();
}
