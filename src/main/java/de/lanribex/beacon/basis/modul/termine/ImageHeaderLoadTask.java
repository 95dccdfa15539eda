package de.lanribex.beacon.basis.modul.termine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.lang.ref.SoftReference;

/**
 * Loads one header image off the main thread and shows it in the referenced view, or the
 * placeholder if loading fails. The image is not cached to a file.
 */
class ImageHeaderLoadTask extends AsyncTask<String, Void, Bitmap> {

    SoftReference<ImageView> ivHeader;
    private LoadTaskCallback callback;
    Helper helper;

    public ImageHeaderLoadTask(SoftReference<ImageView> view, Helper instance, LoadTaskCallback callback) {
        this.callback = callback;
        ivHeader = view;
        helper = instance;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. A null URL gives a null result, which shows the placeholder.
        String newUrl = urls[0];
        Bitmap aBitmap = null;

        if(newUrl != null) {
            aBitmap = helper.getBitmapFromURL(urls[0]);
            if (aBitmap == null) {
                return null;
            }
        }
        return aBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap aBitmap) {

        // A null bitmap counts as failure and the callback gets false. Once the soft reference is
        // cleared there is no view left to show the result in, and only the callback is told.
        ImageView header = ivHeader.get();
        if (aBitmap != null) {
            if (header != null) {
                header.setImageBitmap(aBitmap);
            }
            if (callback != null) {
                callback.loadTaskCompleted(true);
            }
        }
        else
        {
            if (header != null) {
                header.setImageResource(R.drawable.kein_bild);
            }
            if (callback != null) {
                callback.loadTaskCompleted(false);
            }
        }
    }

}
