// Stand-in for the TileView library: layer that places each child at its map point times the scale,
// shifted by anchor x child size (anchor -0.5/-1 puts the point at the child's bottom centre).
package com.qozix.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AnchorLayout extends ViewGroup {
    private double scale = 1;

    public AnchorLayout(Context context) {
        super(context);
    }

    public void setScale(double scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (int) (lp.x * scale + lp.anchorX * w);
            int top = (int) (lp.y * scale + lp.anchorY * h);
            child.layout(left, top, left + w, top + h);
        }
    }

    /** Map point (unscaled) and anchor of a child. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final double x;
        public final double y;
        public final float anchorX;
        public final float anchorY;

        public LayoutParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
