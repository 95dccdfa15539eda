// Stand-in for the TileView library: told when a marker view is tapped.
package com.qozix.tileview.markers;

import android.view.View;

public interface MarkerEventListener {
    void onMarkerTap(View view, int x, int y);
}
