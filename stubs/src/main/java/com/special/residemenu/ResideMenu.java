// Stand-in for the ResideMenu library (fork with getMenuItemByMId; not served by any registry):
// a side panel laid over the activity (this view, added on top of the decor view, GONE while
// closed). No swipe gestures and no scaling of the activity; the menu opens by openMenu only.
package com.special.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout itemLayout;
    private final ScrollView panel;
    private final List<ResideMenuItem> items = new ArrayList<>();
    private Activity activity;
    /** True while a touch from the activity is on its way through the window's view tree. */
    private boolean forwarding;

    public ResideMenu(Context context) {
        super(context);
        setVisibility(GONE);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        panel = new ScrollView(context);
        panel.addView(itemLayout);
        addView(panel, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 2 / 3, LayoutParams.MATCH_PARENT));
        // A tap beside the panel closes the menu and does not reach the activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Background of the panel. */
    public void setBackground(int imageResource) {
        panel.setBackgroundResource(imageResource);
    }

    /** No swipe gestures here; kept for the caller. */
    public void setSwipeDirectionDisable(int direction) {
    }

    /** The activity is not scaled here; kept for the caller. */
    public void setScaleValue(float scaleValue) {
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        items.add(menuItem);
        itemLayout.addView(menuItem);
    }

    /** The item added with this group and id, or null. */
    public ResideMenuItem getMenuItemByMId(int group, String id) {
        for (ResideMenuItem item : items) {
            if (item.group == group && item.mId != null && item.mId.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** No swipe gestures here; kept for the caller. */
    public void addIgnoredView(View v) {
    }

    /** No swipe gestures here; kept for the caller. */
    public void removeIgnoredView(View v) {
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    public void openMenu(int direction) {
        setVisibility(VISIBLE);
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    /**
     * The activity hands every touch here. It goes through the window's view tree as usual; while
     * the menu is open this overlay is on top and gets it first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activity == null || forwarding) {
            return super.dispatchTouchEvent(ev);
        }
        forwarding = true;
        try {
            return activity.getWindow().superDispatchTouchEvent(ev);
        } finally {
            forwarding = false;
        }
    }
}
