package de.lanribex.beacon.basis.modul.challenge;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Zoom-out transition for the challenge pager: pages moving away shrink and fade. The centred page
 * (position 0) stays at full size and opacity.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();

		if (position < -1 || position > 1) {
			// far off-screen to the left or right
			page.setAlpha(0f);
		} else {
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			// Pull the shrunk page back towards the centre so the gap between pages stays small.
			if (position < 0) {
				page.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				page.setTranslationX(-horzMargin + vertMargin / 2);
			}
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
