/*
 * Loads an image picked from the media store in the background, shows a rounded 150x150 preview in
 * the ImageView and hands compressed JPEG bytes to the listener. onPreExecute opens a progress
 * dialog on the UI thread. doInBackground queries the Uri, decodes the image, rotates it per EXIF,
 * compresses it into bArray and builds the preview. onPostExecute sets the preview, closes the
 * dialog and reports bArray. The dialog, bArray and imageUri fields carry state between these
 * steps, and as an AsyncTask each instance runs only once.
 */
package de.lanribex.beacon.basis.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import de.lanribex.beacon.basis.modul.highscore.OnGalleryImageSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {

	/**
	 * Weak, so a pending task does not keep a discarded view alive; onPostExecute checks it for
	 * null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final Activity activity;
	private final OnGalleryImageSelectedListener selectedListener;
	String filePath = null;
	String[] queryColumns = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.MIME_TYPE,
			MediaStore.Images.ImageColumns.DISPLAY_NAME };
	private Uri imageUri;

	byte bArray[];
	ProgressDialog dialog;

	public BitmapLoadTask(ImageView imageView, Activity activity,
			OnGalleryImageSelectedListener selectedListener) {

		imageViewReference = new WeakReference<ImageView>(imageView);
		this.activity = activity;
		this.selectedListener = selectedListener;

	}

	/**
	 * Scales by the shorter side: when either side exceeds its bound, the factor is that side over
	 * its bound, rounded; e.g. 4000x3000 against 1000x1000 gives round(3000/1000) = 3, and an
	 * image within both bounds gives 1.
	 */
	protected final int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if ((height > reqHeight) || (width > reqWidth)) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	@Override
	protected final Bitmap doInBackground(Uri... UriParam) {
		imageUri = UriParam[0];
		Cursor imageCursor = null;
		Bitmap image = null;
		try {
			imageCursor = activity.getApplicationContext().getContentResolver()
					.query(imageUri, queryColumns, null, null, null);
			if (imageCursor.moveToFirst()) {
				final int fileNameColumnID;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					fileNameColumnID = imageCursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					filePath = imageCursor.getString(fileNameColumnID);
				} else {
					fileNameColumnID = imageCursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
					filePath = imageCursor.getString(fileNameColumnID);
				}
				getRotateMatrix(getExifOrientation(filePath));

				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;

				// Before KitKat the DATA path is decoded with inSampleSize 3, a third of each
				// side; from KitKat the full-size image is read through the Uri's file descriptor.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					image = BitmapFactory.decodeFile(filePath, options);
				} else {
					image = getBitmapFromUri(imageUri);
				}

				// getExifOrientation yields 0 or one of the three rotation constants; for 0,
				// rotate returns the bitmap unchanged.
				image = rotate(getExifOrientation(filePath), image);

			}
		} catch (final Exception e) {
			Log.e(BitmapLoadTask.class.getSimpleName(),
					"Error retrieving image");

		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
		// No row, no cursor or an undecodable image: the preview stays and the listener gets null.
		if (image == null) {
			return null;
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 40; these bytes are what the listener receives, and the preview below is
		// decoded back from them rather than from the full bitmap.
		image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		bArray = baos.toByteArray();

		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inMutable = true;

		image = BitmapFactory.decodeByteArray(bArray, 0, bArray.length, option);
		// Centre-crops and scales to 150x150, then rounds the corners with the thumbnail width,
		// 150, as the radius argument in dp and a 10 dp white border.
		image = ThumbnailUtils.extractThumbnail(image, 150, 150);
		image = BitmapUtils.getRoundedCornerBitmap(image, Color.WHITE,
				image.getWidth(), 10, activity.getApplicationContext());

		return image;
	}

	/**
	 * Any exception, such as a failed open, is logged and yields null.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		ParcelFileDescriptor parcelFileDescriptor = null;
		Bitmap image = null;
		try {
			parcelFileDescriptor = activity.getContentResolver()
					.openFileDescriptor(uri, "r");
			final FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
		} catch (final Exception e) {
			image = null;
			Log.e(BitmapLoadTask.class.getSimpleName(),
					"Failed to load image.", e);
		} finally {
			try {
				if (parcelFileDescriptor != null) {
					parcelFileDescriptor.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				Log.e(BitmapLoadTask.class.getSimpleName(),
						"Error closing ParcelFile Descriptor");
			}
		}
		return image;
	}

	private int getExifOrientation(String filePath) {
		ExifInterface exif = null;

		try {
			// From KitKat on filePath is only the display name, so from Nougat on the EXIF data is
			// read from the picked image itself; before Nougat ExifInterface reads only a path.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				exif = new ExifInterface(filePath);
			} else {
				try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
					exif = new ExifInterface(in);
				}
			}
		} catch (final IOException e) {
			// without EXIF data the orientation stays 0
		}

		int orientation = 0;

		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
		}
		// Only the three rotation values pass through; normal, flips and a missing tag (-1) all
		// become 0.
		if (orientation != -1) {
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = ExifInterface.ORIENTATION_ROTATE_90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = ExifInterface.ORIENTATION_ROTATE_180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = ExifInterface.ORIENTATION_ROTATE_270;
			} else {
				orientation = 0;
			}
		} else {
			orientation = 0;
		}
		return orientation;
	}

	/**
	 * Builds the transform for an EXIF orientation code; through rotate only the rotation cases
	 * are reached, since getExifOrientation maps the rest to 0.
	 */
	private Matrix getRotateMatrix(int orientation) {
		final Matrix m = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_UNDEFINED:
			m.setRotate(90);

			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			m.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			m.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			m.setRotate(180);
			m.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			m.setRotate(90);
			m.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:

			m.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			m.setRotate(-90);
			m.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:

			m.setRotate(-90);
			break;

		default:
			break;
		}
		return m;
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		// Relies on onPreExecute having created dialog, so the task must run through execute.
		dialog.dismiss();
		// Called even when no image was decoded; bArray is then still null.
		selectedListener.onGalleryImageSelectedListener(bArray);

	}

	@Override
	protected final void onPreExecute() {
		dialog = Helper.getInstance().progress(activity);
		dialog.setTitle(null);
		dialog.show();

		super.onPreExecute();
	}

	public final Bitmap rotate(int rotation, Bitmap bmpOriginal) {
		if (bmpOriginal == null) {
			return null;
		}

		if (rotation > 0) {
			final Matrix m = getRotateMatrix(rotation);

			final Bitmap bmp = Bitmap.createBitmap(bmpOriginal, 0, 0,
					bmpOriginal.getWidth(), bmpOriginal.getHeight(), m, true);

			// createBitmap can hand back the source itself when nothing changes, hence the
			// identity check before recycling.
			if (bmpOriginal != bmp) {
				bmpOriginal.recycle();
			}

			return bmp;
		}
		return bmpOriginal;
	}

}
