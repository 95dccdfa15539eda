// Stand-in for the ResideMenu library (fork with getMenuItemByMId; not served by any registry):
// a side panel laid over the activity (this view, added on top of the decor view, GONE while
// closed). It opens by openMenu or by a rightward swipe that starts near the left edge; there is
// no scaling of the activity.
package com.special.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout itemLayout;
    private final ScrollView panel;
    private final List<ResideMenuItem> items = new ArrayList<>();
    private final Set<Integer> disabledDirections = new HashSet<>();
    private final Set<View> ignoredViews = new HashSet<>();
    private Activity activity;
    /** True while a touch from the activity is on its way through the window's view tree. */
    private boolean forwarding;
    /** Raw x where the current touch went down, if it may open the menu by a swipe; else -1. */
    private float swipeFromX = -1;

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

    /** A swipe no longer opens the menu of this side. */
    public void setSwipeDirectionDisable(int direction) {
        disabledDirections.add(direction);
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

    /** A swipe that starts in this view does not open the menu. */
    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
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
     * the menu is open this overlay is on top and gets it first. A touch that goes down near the
     * left edge, outside the ignored views, and then moves right opens the left menu; the views
     * that had it get a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activity == null || forwarding) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean edge = ev.getRawX() < 30 * getResources().getDisplayMetrics().density;
            swipeFromX = edge && !disabledDirections.contains(DIRECTION_LEFT) && !inIgnoredView(ev) ? ev.getRawX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeFromX >= 0
                && ev.getRawX() - swipeFromX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            swipeFromX = -1;
            openMenu(DIRECTION_LEFT);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        forwarding = true;
        try {
            return activity.getWindow().superDispatchTouchEvent(ev);
        } finally {
            forwarding = false;
        }
    }

    private boolean inIgnoredView(MotionEvent ev) {
        Rect r = new Rect();
        for (View v : ignoredViews) {
            if (v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
