// Stand-in for the TileView library: loads map images from the app's assets.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoderAssets implements BitmapDecoder {
    /** Returns null if the asset is missing or cannot be decoded. */
    @Override
    public Bitmap decode(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
