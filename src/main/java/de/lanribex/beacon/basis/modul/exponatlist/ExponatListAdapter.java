/*
 * Fills list rows with a title and an optional thumbnail in the same way as the guide adapter, and
 * recycles views through a ViewHolder tag. It also holds two lists that run parallel to the title
 * and image list: ids and ResourceSetConfig objects. getItem pairs the id and config at a
 * position, while the row count and row content come from the title and image list. All three
 * lists must therefore have the same order, and the id and config lists at least the same length;
 * otherwise getItem throws for later positions.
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
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class ExponatListAdapter extends BaseAdapter {
	private List<Pair<String, Pair<String, String>>> _titleImgPath;
	/**
	 * Index i belongs to the row at index i of _titleImgPath.
	 */
	private List<ResourceSetConfig> _listResCfgs;
	private List<String> _listPActionIds;
	private Helper helper;

	private LayoutInflater mInflater;

	private ViewHolder holder;

	private class ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
	}

	public ExponatListAdapter(Context context,
			List<Pair<String, Pair<String, String>>> titleImgPath,
			List<ResourceSetConfig> listResCfgs, List<String> listPActionIds, Helper helper) {
		this._titleImgPath = titleImgPath;
		this._listResCfgs = listResCfgs;
		this._listPActionIds = listPActionIds;
		this.helper = helper;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return _titleImgPath.size();
	}

	@Override
	public Pair<String, ResourceSetConfig> getItem(int position) {
		// A new Pair is built on each call from the two parallel lists.
		return new Pair<String, ResourceSetConfig>(
				_listPActionIds.get(position), _listResCfgs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none can be recycled, and caches its child views in the tag.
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
			// Recycled rows carry the holder set when this adapter inflated them.
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing image pair or a null bitmap leaves the image view empty, not with the image of
		// the entry that a recycled row showed before.
		holder.ivImage.setImageDrawable(null);
		if (_titleImgPath.get(position).second != null) {
			Bitmap tempBitmap = helper.getBitmapFromInternal(
					_titleImgPath.get(position).second.first,
					_titleImgPath.get(position).second.second);

			if (tempBitmap != null) {
				holder.ivImage.setImageBitmap(tempBitmap);
			}
		}
		holder.tvTitle.setText(_titleImgPath.get(position).first);
		return convertView;
	}

}
