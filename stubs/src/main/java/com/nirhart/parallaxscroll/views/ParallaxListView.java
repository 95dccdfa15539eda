// Stand-in for the ParallaxScroll library (not served by any registry): a plain ListView; the
// parallaxed header is added as an ordinary header without the parallax effect.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addParallaxedHeaderView(View v) {
        addHeaderView(v);
    }
}
