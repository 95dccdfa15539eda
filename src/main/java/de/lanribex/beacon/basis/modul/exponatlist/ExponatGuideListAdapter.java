/*
 * Shows a list of rows, each with a title and an optional thumbnail. getView inflates the row
 * layout only when there is no view to recycle, and keeps the two child views in a ViewHolder
 * stored as the row's tag. Each entry's inner pair of strings goes to Helper.getBitmapFromInternal
 * to load its image. getItem returns the raw entry, and getItemId returns the position.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class ExponatGuideListAdapter extends BaseAdapter{
	/**
	 * Each entry holds the row title first, then a pair of strings for getBitmapFromInternal that
	 * may be null; the list size is the row count.
	 */
	private List<Pair<String, Pair<String, String>>> _titleImgPath;
	private Helper helper;

	private LayoutInflater mInflater;

	private ViewHolder holder;

	/**
	 * Caches a row's child views so that a recycled row needs no findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
	}

	public ExponatGuideListAdapter(Context context,
			List<Pair<String, Pair<String, String>>> titleImgPath, Helper helper) {
		this._titleImgPath = titleImgPath;
		this.helper = helper;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return _titleImgPath.size();
	}

	@Override
	public Pair<String, Pair<String, String>> getItem(int position) {
		return _titleImgPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no row to recycle, the layout is inflated with attachToRoot false, because the
		// ListView adds the row itself.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.fragment_exponat_list_row,
					parent, false);
			convertView.setTag(holder);

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_ag_list_row_title);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_ag_list_row_thumb);
		} else {
			// A recycled row was inflated by this method, so its tag is the holder set at that
			// time.
			holder = (ViewHolder) convertView.getTag();
		}
		// The image view is emptied first, so a recycled row keeps no other entry's image. An
		// entry without an image pair skips the bitmap load.
		holder.ivImage.setImageDrawable(null);
		if (_titleImgPath.get(position).second != null) {
			Bitmap tempBitmap = helper.getBitmapFromInternal(
					_titleImgPath.get(position).second.first,
					_titleImgPath.get(position).second.second);

			// A null bitmap leaves the image view empty.
			if (tempBitmap != null) {
				holder.ivImage.setImageBitmap(tempBitmap);
			}
		}
		holder.tvTitle.setText(_titleImgPath.get(position).first);
		return convertView;
	}

}
