/*
 * Receives a feed task's entries, image file names and cancellation flag.
 */
package de.lanribex.beacon.basis.modul.termine;

import java.util.List;

public interface OnTaskCompletedListener {

    void onTaskCompleted(List<Termin> tList, List<String> fPList, boolean cancelled);

    }
