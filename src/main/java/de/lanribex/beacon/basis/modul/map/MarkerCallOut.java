/*
 * Builds a map callout view in code: a rounded, dark gradient bubble holding a bold white title
 * and an optional image, plus a small filled triangle drawn by the nested Nub view. The
 * constructor chooses the layout from isFlipped. Unflipped, the bubble sits at the top of this
 * RelativeLayout and the nub hangs below it, pointing down. Flipped, the bubble sits at the bottom
 * with the nub above it, pointing up. transitionIn pops the view in by scaling from its bottom
 * centre while fading in.
 */
package de.lanribex.beacon.basis.modul.map;

import static de.lanribex.beacon.basis.utils.Conversion.pxFromDp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanribex.beacon.basis.utils.Conversion;

public class MarkerCallOut extends RelativeLayout {
    public MarkerCallOut(Context ctx) {
        this(ctx, "No Title", "No Text", null);
    }

    public MarkerCallOut(Context ctx, String strTitle, String strText,
            Bitmap bitmap) {
        this(ctx, strTitle, strText, bitmap, false);
    }

    public MarkerCallOut(Context ctx, String strTitle, String strText,
            Bitmap bitmap, boolean isFlipped) {
        super(ctx);

        Resources res = getResources();

        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The gradient runs top to bottom from a mostly opaque grey to opaque black, and the 1dp
        // near-black stroke outlines the 6dp rounded corners.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xe6888888, 0xff000000 });
        drawable.setCornerRadius(pxFromDp(6, res));
        drawable.setStroke(pxFromDp(1, res), 0xdd000000);
        linearLayout.setBackground(drawable);

        // The nub's ABOVE and BELOW rules refer to the bubble by id, so the bubble needs a
        // generated id before those rules are added.
        linearLayout.setId(View.generateViewId());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(pxFromDp(8, res), pxFromDp(8, res),
                pxFromDp(8, res), pxFromDp(8, res));

        // add linear layout
        RelativeLayout.LayoutParams linearLayoutLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (isFlipped) {
            linearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            linearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        addView(linearLayout, linearLayoutLp);

        LinearLayout textLayout = new LinearLayout(ctx);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textLayoutLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutLp.setMargins(0, 0, 0, 0);

        linearLayout.addView(textLayout, textLayoutLp);

        // add title
        TextView title = new TextView(getContext());
        title.setTextColor(0xffffffff);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The title wraps once it reaches 200dp, which bounds the callout's width.
        title.setMaxWidth(pxFromDp(200, res));
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        title.setText(strTitle);

        textLayout.addView(title);

        // add icon, if we have one
        if (bitmap != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageBitmap(bitmap);
            icon.setMaxWidth(pxFromDp(200, res));
            icon.setMaxHeight(pxFromDp(200, res));
            // The 200dp caps limit the icon in each direction, and adjustViewBounds lets the view
            // take the bitmap's aspect ratio within them.
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setAdjustViewBounds(true);
            textLayout.addView(icon);
        }

        // add the nub
        Nub nub = new Nub(ctx, isFlipped);
        RelativeLayout.LayoutParams nubLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The nub is centred horizontally, so it points at the middle of the bubble whichever side
        // it is on.
        nubLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (isFlipped) {

            nubLp.addRule(RelativeLayout.ABOVE, linearLayout.getId());

        } else {

            nubLp.addRule(RelativeLayout.BELOW, linearLayout.getId());
        }

        addView(nub, nubLp);
    }

    /**
     * Hides the view at once with no animation; INVISIBLE keeps the view's layout space.
     */
    public void fadeOut() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator, so only the scale overshoots.
     * The scale pivots at the horizontal centre and the bottom edge, so the callout grows out of
     * the point where the unflipped nub sits. The fade ends 50ms before the scale.
     */
    public void transitionIn() {
        AnimationSet transition = new AnimationSet(false);
        Animation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1f);
        scale.setInterpolator(new OvershootInterpolator(1.2f));
        scale.setDuration(250);
        transition.addAnimation(scale);

        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(200);
        transition.addAnimation(alpha);
        startAnimation(transition);
    }


    /**
     * Field initializers run after super(ctx) returns, so getResources() already works when width
     * (20dp) and height (15dp) are computed.
     */
    private static class Nub extends View {
        private Paint paint = new Paint();
        private Path path = new Path();
        final int width = Conversion.pxFromDp(20, getResources());
        final int height = Conversion.pxFromDp(15, getResources());

        public Nub(Context ctx) {
            this(ctx, false);
        }

        public Nub(Context ctx, boolean isFlipped) {

            super(ctx);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff000000);
            paint.setAntiAlias(true);

            // Flipped, the base lies along the bottom edge and the apex is at the top centre.
            // Unflipped, the path starts at the implicit origin (0,0), runs along the top and ends
            // at the bottom centre. For example, at 40 by 30 px the apex is at (20,30).
            if (isFlipped) {
                path.moveTo(0, height);
                path.lineTo(width, height);
                path.lineTo(width / 2, 0);
            } else {
                path.lineTo(width, 0);
                path.lineTo(width / 2, height);

            }
            path.close();
        }

        public void onDraw(Canvas canvas) {

            canvas.drawPath(path, paint);

            super.onDraw(canvas);
        }

        /**
         * Ignores the parent's measure specs and always reports the fixed triangle size, so
         * WRAP_CONTENT gives exactly width by height.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width, height);
        }
    }

}
