/*
 * Feeds a grid of challenges, one cell per list entry, and each cell shows an image, a title and a
 * completion marker. For every cell the adapter asks the challenge preferences whether that
 * challenge's ID is completed. Completed cells show a congratulation text and the found image at
 * half opacity. Other cells show the challenge title and the thumbnail. Images are loaded by a
 * background task that writes into the cell's image view, and cells are recycled through a view
 * holder stored as the view's tag.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;

import java.util.List;

public class PunkteOverviewGridAdapter extends BaseAdapter {

    private final Context _ctxt;
    private final List<Challenge> _cList;
    /**
     * Holder of the cell currently being bound; it is reassigned on every getView call, so it only
     * has meaning within one call.
     */
    private ViewHolder holder;
    private Typeface font;

    private class ViewHolder {
        ImageView imageView;
        ImageView ivFounded;
        TextView tvChallengeTitle;
    }

    public PunkteOverviewGridAdapter(Context context, List<Challenge> list) {
        this._cList = list;
        this._ctxt = context;
        try {
            // If the font asset cannot be loaded, the default typeface is used instead, so the
            // title always gets a font.
            font = Typeface.createFromAsset(context.getAssets(), "Myriad-Condensed.ttf");
        } catch (Exception e) {
            font = Typeface.DEFAULT;
        }
    }

    public final int getCount() {
        return this._cList.size();
    }

    public final Object getItem(int position) {
        return this._cList.get(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Challenge item = this._cList.get(position);
        LayoutInflater inflater = (LayoutInflater)this._ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holder = new ViewHolder();
        // Only a new cell is inflated and has its child views looked up. A recycled cell already
        // carries its holder as tag, which keeps findViewById out of scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_punkte_gridview_item, parent, false);
            holder.ivFounded = (ImageView) convertView.findViewById(R.id.iv_punkte_grid_item_founded);
            holder.tvChallengeTitle = (TextView) convertView.findViewById(R.id.tv_punkte_grid_item);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_punkte_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvChallengeTitle.setTypeface(this.font);
        // Completion is looked up by the challenge's ID, not by its grid position, so the marker
        // follows the challenge if the list order changes.
        if (SharedPreferencesManager.getInstance(this._ctxt).isChallengeCompletedIndex(_cList.get(position).getcID())) {
            // The spoken description numbers cells from 1, so position 0 is read as element 1.
            holder.imageView.setContentDescription(this._ctxt.getString(R.string.tv_challenge_dl_grid_element) + " " + (position + 1));
            holder.ivFounded.setVisibility(View.VISIBLE);
            holder.ivFounded.setContentDescription(this._ctxt.getString(R.string.tv_challenge_dl_solved));
            holder.tvChallengeTitle.setText(this._ctxt.getString(R.string.tv_challenge_founded_congrats));
            // The found image is loaded at alpha 0.5, without blur and rounded.
            loadBitmap(item.getImagePathFounded(), holder.imageView, 0.5f, false, true);
        } else {
            holder.imageView.setContentDescription(this._ctxt.getString(R.string.tv_challenge_dl_grid_element) + " " + (position + 1) + this._ctxt.getString(R.string.tv_challenge_dl_not_solved));
            // Invisible, not gone, so the marker keeps its space and all cells keep the same
            // layout.
            holder.ivFounded.setVisibility(View.INVISIBLE);
            holder.tvChallengeTitle.setText(this._cList.get(position).getTitle());
            // The thumbnail is passed alpha -1.0 instead of the 0.5 used for completed cells; the
            // task decides how that value is applied.
            loadBitmap(item.getImagePathThumb(), holder.imageView, -1.0f, false, true);
        }
        return convertView;
    }

    /**
     * Starts one asset load task per bound cell, giving it the target view, the context and the
     * display options, with the path as its execute argument.
     */
    private void loadBitmap(String imagePath, ImageView imageView, float alpha, boolean blur, boolean rounded) {
        new BitmapLoadFromAssetsTask(imageView, this._ctxt, alpha, blur, rounded).execute(imagePath);
    }

}
