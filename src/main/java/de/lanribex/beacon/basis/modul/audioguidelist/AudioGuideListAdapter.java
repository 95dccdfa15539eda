/*
 * Displays the favorites rows from four parallel lists that the module hands in: a title with an
 * optional image location, a resource set, an action id and a video flag, all read at the same row
 * position. The row count follows the title list alone. getView inflates a row once, stores its
 * views in a holder kept as the row's tag, and refills them whenever the row is reused. getItem
 * pairs the action id with the resource set for the module's click handler.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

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
import java.util.Vector;

public class AudioGuideListAdapter extends BaseAdapter {

	/**
	 * Holder of the row being filled in the current getView call; it is reassigned on each call,
	 * so it has no meaning between calls.
	 */
	private ViewHolder holder;

	// Pair<title,<internal path, image path>>
	private List<Pair<String, Pair<String, String>>> _titleImgPath = new Vector<Pair<String, Pair<String, String>>>();
	private List<ResourceSetConfig> _listResCfgs = new Vector<ResourceSetConfig>();
	private List<String> _listPActionIds = new Vector<String>();
	private List<Boolean> _listIsVideo = new Vector<Boolean>();
	private LayoutInflater mInflater;
	private Helper helper;

	public AudioGuideListAdapter(Context ctx, List<Pair<String, Pair<String, String>>> titleImgPath, List<ResourceSetConfig> listResCfgs, List<String> listPActionIds,
			List<Boolean> listIsVideo, Helper helper) {
		// Keeps the module's own list objects rather than copies, so when the module clears and
		// refills those lists, this adapter's rows change with them.
		this._titleImgPath = titleImgPath;
		this._listResCfgs = listResCfgs;
		this._listPActionIds = listPActionIds;
		this._listIsVideo = listIsVideo;
		this.helper = helper;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// The other three lists are read at the same positions, so each must be at least as long
		// as the title list.
		return _titleImgPath.size();
	}

	@Override
	public Pair<String, ResourceSetConfig> getItem(int position) {
		// The module's click listener turns this pair of action id and resource set into the
		// display fragment it opens.
		return new Pair<String, ResourceSetConfig>(_listPActionIds.get(position), _listResCfgs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; otherwise its holder is taken
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_ag_list_exponate_row, parent, false);

			// ermöglicht Zugriff auf folgende Objekte innerhalb der ViewHolder-Klasse
			convertView.setTag(holder);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ag_list_row_title);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_ag_list_row_thumb);
			holder.ivIsVideo = (ImageView) convertView.findViewById(R.id.iv_ag_list_display_video_or_audio);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may still show another entry's thumbnail, so it is cleared first and set
		// only when a bitmap actually loads.
		holder.ivImage.setImageDrawable(null);
		if (_titleImgPath.get(position).second != null) {
			// The first part of the inner pair is the directory and the second the file name, as
			// the module builds them.
			Bitmap bmp = helper.getBitmapFromInternal(_titleImgPath.get(position).second.first, _titleImgPath.get(position).second.second);
			if (bmp != null) {
				holder.ivImage.setImageBitmap(bmp);
			}
		}
		holder.tvTitle.setText(_titleImgPath.get(position).first);

		// The last VIDEO or AUDIO resource the module found for the row decides which icon is
		// shown.
		if (_listIsVideo.get(position)) {
			holder.ivIsVideo.setImageResource(R.drawable.icon_video_black);
		} else {
			holder.ivIsVideo.setImageResource(R.drawable.icon_audio_black);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		ImageView ivImage;
		ImageView ivIsVideo;
	}

}
