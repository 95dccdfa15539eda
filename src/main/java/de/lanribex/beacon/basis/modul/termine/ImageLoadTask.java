package de.lanribex.beacon.basis.modul.termine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

/*
	Lädt Bilder im Hintergrund laden. Als Param wird die URL des Bildes gesetzt.
	Zuerst wird geschaut ob eine evtl. schon gespeichertes Bild vorhanden ist
	und gibt dieses dann zurück.
	Falls nicht wird das Bild mithilfe der getBitmapFromURL(), wo die URL des
	Bild mitgegeben wird, vom Server runter geladen und als jpg über die methode
	saveImageToInternal() gespeichert.
 */
class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    private final Termin termin;
    String defaultInternal;
    private LoadTaskCallback callback;
    Helper instance;
    String fileName;

    public ImageLoadTask(Termin termin, String fileName, Helper instance, LoadTaskCallback callback) {
        this.termin = termin;
        this.fileName = fileName;
        this.callback = callback;
        this.instance = instance;
        // The internal directory is read once. Cache files are named fileName + "_" + datetime +
        // ".jpg", so fileName "42" with datetime "D" gives "42_D.jpg".
        defaultInternal = instance.getDefaultPathInternal();
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

        try {
            // If a cached file exists but decodes to null, the code falls through to a fresh
            // download, which is saved again under the same name.
            if (instance.fileExists(defaultInternal + fileName + "_" + termin.datetime + ".jpg")) {
                Bitmap aBitmap = instance.loadFromFile(defaultInternal + fileName + "_" + termin.datetime + ".jpg");
                if (aBitmap != null) {
                    Log.i(Termin.class.getSimpleName(), "Bild: " + fileName + "_" + termin.datetime + ".jpg" + ": schon vorhanden. Aus dem Speicher laden");
                    return aBitmap;
                }
            }

            Bitmap bmp = instance.getBitmapFromURL(urls[0]);

            if (bmp != null) {
                // Only a non-null download is saved, so a failed fetch writes nothing.
                instance.saveImageToInternal(bmp, fileName + "_" + termin.datetime + ".jpg");
            }

            return bmp;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Bitmap image) {
        // Success is reported only when an adapter is present to redraw. Without an adapter, the
        // image is still stored on the Termin but the callback is not called.
        if (image != null) {
            termin.image = image;
            if (termin.adapter != null) {
                termin.adapter.notifyDataSetChanged();

                if (callback != null) {
                    callback.loadTaskCompleted(true);

                }
            } else {
                Log.e("ImageLoadTask", "Failed to load " + termin.title + " image");
            }
        } else {
            if (callback != null) {
                callback.loadTaskCompleted(false);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {

    }
}
