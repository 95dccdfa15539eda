/*
 * Supplies grid cells for the items of one challenge group. Each getView inflates or reuses a
 * cell. It then asks the challenge SharedPreferencesManager whether the item, keyed by group id
 * and item id, is completed. A completed item shows congratulations text and its answer image;
 * otherwise the cell shows the item title and its question image. Images are loaded from internal
 * storage and rounded through BitmapHelper, and content descriptions give screen readers the
 * 1-based position and the solved state.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.List;

public class ChallengeGridViewAdapter extends BaseAdapter {

    public static final String TAG = ChallengeGridViewAdapter.class
            .getSimpleName();
    private final Context context;
    private final List<ChallengeGroupItem> challengeGroupItemList;
    private Typeface font;
    private ViewHolder holder;

    public ChallengeGridViewAdapter(Context context,
                                    List<ChallengeGroupItem> challengeGroupItemList) {
        this.challengeGroupItemList = challengeGroupItemList;
        this.context = context;

        // The font is loaded once per adapter. If the asset cannot be loaded, the default typeface
        // is used so cells still render.
        try {
            font = Typeface.createFromAsset(context.getAssets(),
                    "Myriad-Condensed.ttf");
        } catch (Exception ex) {
            font = Typeface.DEFAULT;
        }
    }

    @Override
    public final int getCount() {

        return challengeGroupItemList.size();
    }

    @Override
    public final Object getItem(int position) {
        return challengeGroupItemList.get(position);
    }

    @Override
    public final long getItemId(int position) {

        // Every position reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ChallengeGroupItem challengeGroupItem = challengeGroupItemList
                .get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This fresh holder is used only while inflating; for a recycled view it is replaced by
        // the tag read below.
        holder = new ViewHolder();

        // inflate a new view when there is none to recycle
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.fragment_multichallenge_gridview_item, parent,
                    false);
            holder.ivFounded = (ImageView) convertView
                    .findViewById(R.id.iv_punkte_grid_item_founded);
            holder.tvChallengeTitle = (TextView) convertView
                    .findViewById(R.id.tv_punkte_grid_item);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_punkte_grid_item);

            convertView.setTag(holder);
        }

        // A recycled view carries the holder stored at inflation, so its three child views are
        // reused without new findViewById calls.
        holder = (ViewHolder) convertView.getTag();

        holder.tvChallengeTitle.setTypeface(font);
        final String internalFilePath = PathHelper
                .getInternalDirectoryPath(context);

        // The fully qualified name is needed because this package has its own
        // SharedPreferencesManager class, which would otherwise shadow the challenge one.
        boolean completedChallenge = de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager
                .getInstance(context).isChallengeCompletedIndex(
                        challengeGroupItem.getChallengeGroupId(),
                        challengeGroupItem.getId());

        if (completedChallenge) {

            // For position 2 this reads as the element label, a space, then 3.
            holder.imageView
                    .setContentDescription(context
                            .getString(R.string.tv_challenge_dl_grid_element)
                            + " "
                            + (position + 1));

            holder.ivFounded.setVisibility(View.VISIBLE);
            holder.ivFounded
                    .setContentDescription(context
                            .getString(R.string.tv_challenge_dl_solved));

            holder.tvChallengeTitle.setText(context
                    .getString(R.string.tv_challenge_founded_congrats));

            // createBitmap returns null if loading throws, and roundBitmap returns its input
            // unchanged when BitmapUtils throws.
            Bitmap bitmap = createBitmap(internalFilePath,
                    challengeGroupItem.getAnswerImage(), context);
            // Rounded to a 100 dp circle with a dark gray margin of 5 and a light gray border of
            // 5. The open branch below uses the same values.
            bitmap = BitmapHelper.roundBitmap(bitmap, context, 100,
                    Color.DKGRAY, 5, Color.LTGRAY, 5);
            holder.imageView.setImageBitmap(bitmap);

        } else {

            // The not-solved string is appended directly after the number, with no separator added
            // here.
            holder.imageView.setContentDescription(context
                    .getString(R.string.tv_challenge_dl_grid_element)
                    + " "
                    + (position + 1)
                    + context
                    .getString(R.string.tv_challenge_dl_not_solved));

            // INVISIBLE rather than GONE keeps the marker's layout space, so solved and open cells
            // keep the same shape.
            holder.ivFounded.setVisibility(View.INVISIBLE);

            holder.tvChallengeTitle
                    .setText(challengeGroupItemList.get(position).getTitle());

            Bitmap bitmap = createBitmap(internalFilePath,
                    challengeGroupItem.getQuestionImage(), context);

            bitmap = BitmapHelper.roundBitmap(bitmap, context, 100,
                    Color.DKGRAY, 5, Color.LTGRAY, 5);

            holder.imageView.setImageBitmap(bitmap);
        }

        return convertView;
    }

    /**
     * Returns null when the Helper lookup throws, after logging the message.
     */
    private Bitmap createBitmap(String internalFilePath, String fileName,
                                Context context) {

        Bitmap selectedImage = null;

        Helper helper = Helper.getInstance(context);

        try {

            selectedImage = helper.getBitmapFromInternal(internalFilePath,
                    fileName);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return selectedImage;
    }

    private class ViewHolder {
        ImageView ivFounded;
        TextView tvChallengeTitle;
        ImageView imageView;
    }
}
