/*
 * Shows one appointment that arrives in the launching intent under the "termin" extra, with its
 * title, HTML body, date and an image. onCreate sets up an overlay action bar and hands the
 * deserialized object to initUI, which fills the views and chooses the image source by
 * connectivity. Offline, it reads a cached JPEG named after the appointment's id and datetime.
 * Online, it starts AsynTaskLoadContent, which downloads and scales the bitmap in the background
 * and then shows or hides the ImageView. The running task is kept so that back and home navigation
 * can cancel it before the activity finishes.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.lang.ref.WeakReference;

public class TermineDetailActivity extends Activity {
    private ImageView ivTermin;
    private TextView tvTitle;
    private WebView wvDesc;
    private TextView tvDate;
    Helper helper;
    Termin termin;
    /**
     * Set only on the online path with a usable image URL, and null otherwise, which is why
     * clearObjects checks it before cancelling.
     */
    private AsyncTask<String, Void, Bitmap> runningTask;

    @Override
    public void onBackPressed() {
        clearObjects();
        finish();
    }

    private void clearObjects() {
        // Passing true interrupts the download thread, and a cancelled task gets onCancelled
        // instead of onPostExecute, so the ImageView is not touched after leaving.
        if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED) {
            runningTask.cancel(true);
        }
        termin = null;
        helper = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to be called before setContentView, or Android throws; with the background
        // drawable set to null below, the layout shows under the action bar.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setTitle("Termin");
        setContentView(R.layout.scroll_one_parallax);
        helper = Helper.getInstance(this);
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(null);
        ab.setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        // Without extras, initUI is skipped and every view keeps its layout default.
        if (b != null) {
            Termin nF = (Termin) b.getSerializable("termin");
            initUI(nF);
        }
    }

    private void initUI(Termin nF) {
        tvTitle = (TextView) findViewById(R.id.tv_termin_detail_title);
        wvDesc = (WebView) findViewById(R.id.tv_termin_detail_description);
        ivTermin = (ImageView) findViewById(R.id.iv_termine_detail_image);
        tvDate = (TextView) findViewById(R.id.tv_termine_detail_date);
        if (nF.getTitle() != null)
            tvTitle.setText(nF.getTitle());
        if (nF.bodytext != null)
            wvDesc.loadData(nF.bodytext, "text/html; charset=UTF-8", null);
        if (!helper.hasInternetAccess()) {
            Bitmap bmp = null;
            // For example, id 7 and datetime 1400 give the default internal path plus
            // "7_1400.jpg"; if no bitmap is loaded, the image view is left untouched.
            bmp = helper.loadFromFile(helper.getDefaultPathInternal() + nF.id + "_" + nF.datetime + ".jpg");
            if (bmp != null) {
                // Cached images get a fixed height of 300 px in the layout params.
                ivTermin.getLayoutParams().height = 300;
                ivTermin.setImageBitmap(bmp);
            }
        } else {
            String urlImage = nF.getImageURL();
            // A URL shorter than two characters, such as an empty one, counts as "no image" and
            // removes the view from the layout; a null URL leaves the view as it is.
            if (urlImage != null && urlImage.length() < 2) {
                ivTermin.setVisibility(View.GONE);
            } else if (urlImage != null) {
                // INVISIBLE keeps the space reserved while downloading; onPostExecute later
                // switches the view to VISIBLE or GONE.
                ivTermin.setVisibility(View.INVISIBLE);
                // The weak reference keeps the task from holding the ImageView, and with it the
                // activity, alive.
                runningTask = new AsynTaskLoadContent(new WeakReference<ImageView>(ivTermin), helper, this).execute(urlImage);
            }
        }
        if (nF.getDate() != null)
            tvDate.setText(Helper.getInstance().createDateFromString(nF.getDate()));
    }

    private class AsynTaskLoadContent extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> ivTermin;
        private final Resources r;

        public AsynTaskLoadContent(WeakReference<ImageView> ivTermin, Helper helper, Context c) {
            this.ivTermin = ivTermin;
            this.r = c.getResources();
        }

        /**
         * Returns the largest power of two for which both half-dimensions, divided by it, still
         * exceed the request. For a 2000x1500 image and a 400x300 request, the halves are
         * 1000x750: 1 passes, 2 passes (500>400, 375>300), 4 fails (250), so the result is 4 and
         * the decoded size is 500x375.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        /**
         * Decodes twice: first with inJustDecodeBounds to read the dimensions without allocating
         * pixels, then for real with the computed sample size.
         */
        private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            Bitmap temp = null;
            if (params[0] != null) {
                // An OutOfMemoryError while downloading or scaling is swallowed, so bmp stays null
                // and onPostExecute hides the image view.
                try {
                    temp = Helper.getInstance().getBitmapFromURL(params[0]);
                    // A failed download returns null, which also ends up hiding the view.
                    if (temp == null)
                        return null;
                    bmp = Helper.getInstance().scaleDown(temp, 400f, true);
                } catch (java.lang.OutOfMemoryError ex) {
                }

            }
            return bmp;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            WeakReference<ImageView> ref = this.ivTermin;
            if (ref == null) {
                return;
            }
            // The ImageView may already be collected if the activity is gone, in which case
            // nothing is updated.
            ImageView iv = ref.get();
            if (iv != null) {
                if (result != null) {
                    iv.setImageBitmap(result);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the same cancel-and-finish path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
