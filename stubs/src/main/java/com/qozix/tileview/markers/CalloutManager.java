// Stand-in for the TileView library: top layer holding the callouts; any touch on it (including
// a tap on the map) removes all callouts.
package com.qozix.tileview.markers;

import android.content.Context;
import android.view.MotionEvent;

import com.qozix.layouts.AnchorLayout;

public class CalloutManager extends AnchorLayout {
    public CalloutManager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        removeAllViews();
        return false;
    }
}
