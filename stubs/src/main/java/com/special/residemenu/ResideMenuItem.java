// Stand-in for the ResideMenu library (fork with group and id; not served by any registry): one menu
// entry, a row with the title text.
package com.special.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    final int group;
    final String mId;
    private final TextView title;

    public ResideMenuItem(Context context, int group, String title, String id) {
        super(context);
        this.group = group;
        this.mId = id;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        this.title = new TextView(context);
        this.title.setText(title);
        this.title.setTextColor(Color.WHITE);
        this.title.setTextSize(18);
        addView(this.title);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        title.setShadowLayer(radius, dx, dy, color);
    }
}
