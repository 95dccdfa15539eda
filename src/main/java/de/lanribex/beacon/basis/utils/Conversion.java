package de.lanribex.beacon.basis.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Conversion {
    /**
     * Converts dp to px
     *
     * @param dp
     *            Size you want to convert into px
     * @param resources
     *            {@link Resources}
     * @return size/dp in pixel
     */

    public static int pxFromDp(float dp, Resources resources) {
        // The cast truncates: 1.5 dp at density 1.0 gives 1 px, not 2.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources
                .getDisplayMetrics());
        return px;
    }
}
