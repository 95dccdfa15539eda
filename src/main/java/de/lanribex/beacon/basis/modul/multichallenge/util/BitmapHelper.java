/*
 * Wraps two BitmapUtils image operations so that any exception is logged and the input bitmap is
 * returned unchanged. ChallengeGridViewAdapter uses roundBitmap on its grid images.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import de.lanribex.beacon.basis.utils.BitmapUtils;

public class BitmapHelper {

    /**
     * Takes the tag from ChallengeGridViewAdapter, so this class's errors are logged under that
     * adapter's name.
     */
    public static final String TAG = ChallengeGridViewAdapter.class
            .getSimpleName();

    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {

        Bitmap blurred = bitmap;

        try {
           blurred = BitmapUtils.blurBitmap(bitmap, context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return blurred;
    }

    public static Bitmap roundBitmap(Bitmap bitmap, Context context,
                                     int sizeInDP, int marginColor, int margin, int borderColor,
                                     int borderWidth) {

        // Defaults to the input, so a failed rounding returns the original bitmap, which may be
        // null.
        Bitmap rounded = bitmap;
        try {
            rounded = BitmapUtils.createRounded(context, bitmap, Color.WHITE,
                    sizeInDP, marginColor, margin, borderColor, borderWidth);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return rounded;
    }
}
