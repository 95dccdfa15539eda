// Stand-in for the TileView library: small map view without tiles or gestures. It shows the
// downsample image at map size x scale, places markers and callouts at map points, reports marker
// taps and centres map points by scrolling. Child 0 is a StaticLayout holding the image, the
// marker layer and the CalloutManager.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.qozix.layouts.AnchorLayout;
import com.qozix.layouts.StaticLayout;
import com.qozix.tileview.graphics.BitmapDecoder;
import com.qozix.tileview.markers.CalloutManager;
import com.qozix.tileview.markers.MarkerEventListener;

import java.util.ArrayList;
import java.util.List;

public class TileView extends android.view.ViewGroup {
    private final StaticLayout clip;
    private final ImageView image;
    private final AnchorLayout markerLayer;
    private final CalloutManager calloutManager;
    private final List<MarkerEventListener> markerEventListeners = new ArrayList<>();
    private BitmapDecoder decoder;
    private int baseWidth;
    private int baseHeight;
    private double scale = 1;
    private double minScale = 0;
    private double maxScale = Double.MAX_VALUE;
    /** Map point to keep centred, set by slideToAndCenter; NaN until then. */
    private double centerX = Double.NaN;
    private double centerY = Double.NaN;

    public TileView(Context context) {
        super(context);
        clip = new StaticLayout(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        markerLayer = new AnchorLayout(context);
        calloutManager = new CalloutManager(context);
        clip.addView(image);
        clip.addView(markerLayer);
        clip.addView(calloutManager);
        addView(clip);
    }

    public void setDecoder(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    /** Map size in pixels at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    /** Tiles are not drawn; the first level's downsample image is shown for every scale. */
    public void addDetailLevel(float scale, String tilePattern, String downsample) {
        if (image.getDrawable() == null && decoder != null && downsample != null) {
            Bitmap bitmap = decoder.decode(downsample, getContext());
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setScale(double scale) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
        markerLayer.setScale(this.scale);
        calloutManager.setScale(this.scale);
        requestLayout();
    }

    public double getScale() {
        return scale;
    }

    public void addMarkerEventListener(MarkerEventListener listener) {
        markerEventListeners.add(listener);
    }

    public View addMarker(final View view, final double x, final double y, float anchorX, float anchorY) {
        markerLayer.addView(view, new AnchorLayout.LayoutParams(x, y, anchorX, anchorY));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MarkerEventListener listener : new ArrayList<>(markerEventListeners)) {
                    listener.onMarkerTap(v, (int) x, (int) y);
                }
            }
        });
        return view;
    }

    /** Views that are not markers of this TileView are ignored. */
    public void removeMarker(View view) {
        markerLayer.removeView(view);
    }

    public View addCallout(View view, double x, double y, float anchorX, float anchorY) {
        calloutManager.addView(view, new AnchorLayout.LayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    /** Scrolls at once (no animation) so that the map point is in the centre, as far as the map reaches. */
    public void slideToAndCenter(double x, double y) {
        centerX = x;
        centerY = y;
        applyCenter();
    }

    private void applyCenter() {
        if (Double.isNaN(centerX) || getWidth() == 0) {
            return;
        }
        int maxX = Math.max(0, clip.getMeasuredWidth() - getWidth());
        int maxY = Math.max(0, clip.getMeasuredHeight() - getHeight());
        int sx = (int) (centerX * scale - getWidth() / 2.0);
        int sy = (int) (centerY * scale - getHeight() / 2.0);
        scrollTo(Math.max(0, Math.min(maxX, sx)), Math.max(0, Math.min(maxY, sy)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (baseWidth * scale);
        int h = (int) (baseHeight * scale);
        clip.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clip.layout(0, 0, clip.getMeasuredWidth(), clip.getMeasuredHeight());
        applyCenter();
    }
}
