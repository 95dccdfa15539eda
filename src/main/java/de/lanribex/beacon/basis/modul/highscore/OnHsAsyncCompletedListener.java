/*
 * Callback that receives the sorted highscore list when loading completes.
 */
package de.lanribex.beacon.basis.modul.highscore;

import java.util.List;

public interface OnHsAsyncCompletedListener {
    void onHsAsyncCompleted(List<Highscore> data);
}
