/*
 * Static bitmap helpers: a RenderScript blur, a circular avatar with borders, a rounded-corner
 * square crop, a circle badge with text, a top-left crop and a media-store thumbnail lookup.
 * createRounded and getRoundedCornerBitmap both crop the centre square of the shorter side. Sizes
 * given in dp are converted by the display density. Each helper that returns a bitmap other than
 * the lookup draws into a new one, and blurBitmap recycles its input.
 */
package de.lanribex.beacon.basis.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;

public class BitmapUtils {

    /**
     * Blurs into a new bitmap with the RenderScript intrinsic at radius 25, the largest it
     * accepts, then recycles the input, so callers must not use the passed bitmap afterwards; null
     * gives null.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        Bitmap blurredBitmap;
        if (bitmap == null) {
            return null;
        }
        blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Initialize RenderScript
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));

        // Create the input/output Allocations to be blurred
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript,
                blurredBitmap);

        // Blur the input image and output into blurredBitmap
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(blurredBitmap);
        bitmap.recycle();
        renderScript.destroy();
        return blurredBitmap;
    }

    public static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bm) {
        return new BitmapDrawable(res, bm);
    }

    /**
     * Draws a circular avatar of sizeInDP: rings for the outer and inner border, a filled
     * background circle, then the source's centre square clipped to that circle. E.g. 48 dp at
     * density 2 gives size 96; inner 2 dp (4 px) and outer 1 dp (2 px) make totalWidth 6, so the
     * image fills 6..90 and is clipped to radius 42.
     */
    public static Bitmap createRounded(Context context, Bitmap bitmap, int innerBackgroundColor,
                                       int sizeInDP, int borderColor, int innerBorderWidthInDP, int outerBorderColor, int outerBorderWidthInDP) {
        if (bitmap == null)
            return null;

        int squareSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap
                .getWidth();

        int size = (int) BitmapUtils.dipToPx(context, sizeInDP);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        boolean hasOuterBorder;
        // A non-positive outer width drops the outer ring, so the inner border starts at the full
        // radius.
        if (outerBorderWidthInDP <= 0)
            hasOuterBorder = false;
        else
            hasOuterBorder = true;

        float innerBorderWidth = BitmapUtils.dipToPx(context, innerBorderWidthInDP);
        float outerBorderWidth = hasOuterBorder ? BitmapUtils.dipToPx(context, outerBorderWidthInDP) : 0;

        final float totalWidth = innerBorderWidth + outerBorderWidth;

        final Paint paint = new Paint();
        // Centre square of the source: for 200x120, squareSize is 120 and the crop is
        // (40,0)-(160,120).
        final Rect rect = new Rect((bitmap.getWidth() - squareSize) / 2,
                (bitmap.getHeight() - squareSize) / 2, (bitmap.getWidth() + squareSize) / 2,
                (bitmap.getHeight() + squareSize) / 2);

        final RectF rectF = new RectF(totalWidth, totalWidth, size - totalWidth, size
                - totalWidth);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawARGB(0, 0, 0, 0);

        float centerX = (size / 2f);
        float centerY = (size / 2f);
        float radius = (size / 2f);

        if (hasOuterBorder) {
            paint.setColor(outerBorderColor);
            // Outer Border
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        paint.setColor(borderColor);
        // Inner Border
        canvas.drawCircle(centerX, centerY, radius - (hasOuterBorder ? outerBorderWidth : 0), paint);

        // Background and clip share one radius, so the background shows through transparent pixels
        // of the image.
        paint.setColor(innerBackgroundColor);
        // Background BG
        canvas.drawCircle(centerX, centerY, radius - ((hasOuterBorder ? outerBorderWidth : 0) + innerBorderWidth), paint);

        Path clipPath = new Path();
        float cx = size / 2f;
        float cy = size / 2f;
        clipPath.addCircle(cx, cy, radius - (innerBorderWidth + (hasOuterBorder ? outerBorderWidth : 0)), Path.Direction.CW);

        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return output;
    }

    /**
     * A width by height bitmap with a circle of the given radius and color, and black text at the
     * centre.
     */
    public static Bitmap createRoundHighscoreCircle(int width, int height, int radius,
                                                    int color) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setColor(Color.BLACK);
        // With the paint's default left alignment, the text starts at the centre point with its
        // baseline on the centre line; width / 2 and height / 2 are integer divisions.
        canvas.drawText("12%", width / 2, height / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(output, rect, rect, paint);

        return output;
    }

    /**
     * Multiplies dp by the display density, e.g. 10 dp at density 3 is 30 px.
     */
    private static float dipToPx(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                .getDisplayMetrics());

    }

    /**
     * Copies the top-left region of width/4 by height/3 into a new bitmap, e.g. 400x300 gives the
     * 100x100 at the origin; the source is drawn unscaled and clipped by the smaller canvas.
     */
    public static Bitmap getPartOfBitmap(Bitmap bitmap) {
        final Bitmap out = Bitmap.createBitmap(bitmap.getWidth() / 4, bitmap.getHeight() / 3,
                Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(out);
        c.drawBitmap(bitmap, 0, 0, null);
        return out;
    }

    /**
     * Crops the centre square of the shorter side, masks it to a rounded square and outlines it;
     * both dp values are truncated to whole pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerRadiusInDP,
                                                int borderWidthInDP, Context context) {

        int circularSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight()
                : bitmap.getWidth();

        Bitmap output = Bitmap.createBitmap(circularSize, circularSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int borderWidthInDPX = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, borderWidthInDP, context.getResources()
                        .getDisplayMetrics());
        int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerRadiusInDP, context.getResources().getDisplayMetrics());

        final Paint paint = new Paint();
        final Rect rect = new Rect((bitmap.getWidth() - circularSize) / 2,
                (bitmap.getHeight() - circularSize) / 2, (bitmap.getWidth() + circularSize) / 2,
                (bitmap.getHeight() + circularSize) / 2);
        final Rect rectS = new Rect(0, 0, circularSize, circularSize);
        final RectF rectF = new RectF(rectS);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawARGB(0, 0, 0, 0);

        // The white round rect is the mask: SRC_IN draws the image only where it has alpha.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rectS, paint);

        // The paint still uses SRC_IN, so the stroke shows only where the shape already has
        // pixels, which is the half of the stroke inside its edge.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidthInDPX);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return output;
    }

    /**
     * Looks up the image id whose DATA column equals path and returns its MICRO_KIND thumbnail; no
     * matching row gives null.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
            ca.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }

        ca.close();
        return null;

    }
}
