/*
 * Draws a circular gauge: a translucent white disc, then a white fill painted only from the bottom
 * up to a level proportional to the percentage, then a white ring on top. setPercentage clamps the
 * value and invalidates the view, so onDraw repaints with it.
 */
package de.lanribex.beacon.basis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that is filled from the bottom up to the set percentage (0-100), with a ring around it.
 */
public class PercentageFilledCircle extends View {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int percentage;

	public PercentageFilledCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		emptyPaint.setColor(Color.argb(70, 255, 255, 255));
		emptyPaint.setStyle(Paint.Style.FILL);
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		// The ring is 2 dp thick, scaled by screen density.
		ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
	}

	/**
	 * Values outside 0..100 are clamped.
	 */
	public void setPercentage(int percentage) {
		// For example, 150 becomes 100 and -5 becomes 0.
		this.percentage = Math.max(0, Math.min(100, percentage));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Half the stroke is taken off so the ring stays inside the padded area; for 100x80
		// content with a 4 px stroke, the radius is 38.
		float radius = Math.min(w, h) / 2f - stroke / 2f;
		// The view is too small to draw anything.
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;

		canvas.drawCircle(cx, cy, radius, emptyPaint);
		if (percentage > 0) {
			// Only the lower part of the circle, up to the fill level, is painted.
			float level = cy + radius - (2f * radius * percentage / 100f);
			// Saving lets restore remove the clip before the ring is drawn.
			canvas.save();
			// With cy 50, radius 38 and 25%, the level is 50 + 38 - 19 = 69, so rows 69 to 88 are
			// filled.
			canvas.clipRect(cx - radius, level, cx + radius, cy + radius);
			canvas.drawCircle(cx, cy, radius, fillPaint);
			canvas.restore();
		}
		// The ring is drawn last, so it covers the edge of both fills.
		canvas.drawCircle(cx, cy, radius, ringPaint);
	}
}
