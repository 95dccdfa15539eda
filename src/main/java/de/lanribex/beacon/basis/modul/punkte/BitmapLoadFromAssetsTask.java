/*
 * Loads an asset image off the main thread and shows it in an ImageView. doInBackground reads the
 * path given to execute, blurs the bitmap and then rounds it when those flags are set.
 * onPostExecute sets the result on the view only if the bitmap is non-null and the view is still
 * reachable, and applies the stored alpha unless it is -1.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.lang.ref.SoftReference;

public class BitmapLoadFromAssetsTask extends AsyncTask<String, Void, Bitmap> {

	private String filePath;
	/**
	 * Held softly so the pending task does not keep the view alive; if the reference has been
	 * cleared, the update is skipped.
	 */
	private final SoftReference<ImageView> imageViewReference;
	private final Helper helper;
	private float alpha;
    private Context ctxt;
    private boolean blur;
    private boolean rounded;

	/**
	 * Leaves blur and rounded false, so the bitmap is shown exactly as loaded.
	 */
	public BitmapLoadFromAssetsTask(ImageView imageView , Context ctxt) {
		imageViewReference = new SoftReference<ImageView>(imageView);
		helper = Helper.getInstance(ctxt);
		this.ctxt = ctxt;
		// -1 keeps the view's alpha unchanged
		this.alpha = -1;
	}

    public BitmapLoadFromAssetsTask(ImageView imageView,Context ctxt,float alpha,boolean blur,boolean rounded) {
        imageViewReference = new SoftReference<ImageView>(imageView);
        helper = Helper.getInstance(ctxt);
        this.alpha = alpha;
        this.ctxt      = ctxt;
        this.blur      = blur;
        this.rounded   = rounded;
    }

	@Override
	protected final Bitmap doInBackground(String... params) {
		this.filePath = params[0];
        Bitmap bitmap = this.helper.getBitmapFromAsset(filePath);
        if(blur) bitmap = BitmapUtils.blurBitmap(bitmap,ctxt);
        if(rounded) bitmap = BitmapUtils.createRounded(ctxt,bitmap, Color.WHITE, 100, Color.DKGRAY, 5,Color.LTGRAY,5);
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				if( alpha != -1 ) imageView.setAlpha(alpha);
			}
		}
	}
}
