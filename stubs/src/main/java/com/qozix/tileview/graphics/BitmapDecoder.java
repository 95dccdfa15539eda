// Stand-in for the TileView library: loads a map image by file name.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapDecoder {
    Bitmap decode(String fileName, Context context);
}
