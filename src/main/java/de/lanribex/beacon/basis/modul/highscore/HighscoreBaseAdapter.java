/*
 * Feeds a ListView with highscore rows in list order, so position 0 shows as rank 1. Each row
 * shows rank, name, points and a rounded user picture, or a shared rounded placeholder when there
 * is none. The first three places get a medal shape, and the row backgrounds alternate. Rows are
 * recycled through a ViewHolder stored as the view tag.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.BitmapUtils;

import java.util.List;
import java.util.Vector;

/**
 * 
 * Adapter für liste zur anzeige von highscores
 * 
 */

public class HighscoreBaseAdapter extends BaseAdapter {

	private final Context ctxt;
	/**
	 * Shared by all getView calls; each call overwrites it.
	 */
	ViewHolder holder;
	Bitmap userimage;
	LayoutInflater mInflater;
	Drawable drawablePlace;
	Drawable drawableFirst;
	Drawable drawableSecond;
	Drawable drawableThird;

	Highscore uHighscore;

	/**
	 * Replaced by the constructor's list, which is kept by reference, so later changes to it show
	 * after notifyDataSetChanged.
	 */
	private List<Highscore> hList = new Vector<Highscore>();

	public HighscoreBaseAdapter(final Context ctxt, final List<Highscore> h) {
		
		this.hList = h;
		this.ctxt = ctxt;
		this.mInflater = LayoutInflater.from(ctxt);
		
		//Standard userbild
		Bitmap tempImage = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.hs_user_placeholder_scaled);
		// The placeholder is rounded once here and reused for every row without a picture.
		userimage = BitmapUtils.createRounded(ctxt, tempImage, Color.LTGRAY, tempImage.getWidth(), Color.WHITE,5,0,0);

		drawablePlace = ctxt.getResources().getDrawable(R.drawable.shape_highscore_place);
		drawableFirst = ctxt.getResources().getDrawable(R.drawable.shape_highscore_first_place);
		drawableSecond = ctxt.getResources().getDrawable(R.drawable.shape_highscore_second_place);
		drawableThird = ctxt.getResources().getDrawable(R.drawable.shape_highscore_third_place);

	}

	@Override
	public final int getCount() {
		return hList.size();
	}

	@Override
	public final Object getItem(int position) {
		return hList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids equal positions.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dl_highscore_list_row, parent, false);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_highscore_row_name);
			holder.tvPunkte = (TextView) convertView.findViewById(R.id.tv_highscore_row_punktestand);
			holder.ivMedal = (ImageView) convertView.findViewById(R.id.iv_highscore_medal);
			holder.tvRank = (TextView) convertView.findViewById(R.id.tv_dl_hs_row_rank);
			holder.userImage = (ImageView) convertView.findViewById(R.id.iv_highscore_row_userpic);
			convertView.setTag(holder);
		}
		// The holder is taken from the tag, so a recycled view keeps the holder it got when first
		// inflated; the one created above is used only for fresh views.
		holder = (ViewHolder) convertView.getTag();
		//Setzt den Namen des Highscores
		if (hList.get(position).getName() != null) {
			// Example: position 0 with the name Anna gives "1. Anna".
			holder.tvName.setText(position + 1 + ". " + hList.get(position).getName());
		}
		//Setzt die Punkte des Highscores
		holder.tvPunkte.setText("Punkte: " + hList.get(position).getPoints());
		
		//User bild
		if (hList.get(position).getUserImage() != null) {
			Bitmap tempImage = hList.get(position).getUserImage();
			// Downloaded pictures are rounded again with a white border on every bind.
			tempImage = BitmapUtils.createRounded(ctxt, tempImage, Color.WHITE, tempImage.getWidth(), Color.WHITE,5,0,0);
			holder.userImage.setImageBitmap(tempImage);
		} else {
			holder.userImage.setImageBitmap(userimage);
		}

		// Positions 0 to 2 get the first, second and third medal shapes. All others get the plain
		// place shape as a resource, so a recycled top-three view is reset.
		switch (position) {

		case 0:
			holder.ivMedal.setBackground(drawableFirst);
			break;

		case 1:
			holder.ivMedal.setBackground(drawableSecond);
			break;

		case 2:
			holder.ivMedal.setBackground(drawableThird);
			break;

		default:
			holder.ivMedal.setBackgroundResource(R.drawable.shape_highscore_place);
			holder.ivMedal.setVisibility(View.VISIBLE);
			break;

		}

		holder.tvRank.setText(position + 1 + " ");

		// Even and odd positions get different background colors, so the rows alternate.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#66888888"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#66BBBBBB"));
		}

		return convertView;
	}

	class ViewHolder {

		TextView tvName;
		TextView tvPunkte;
		TextView tvRank;
		ImageView ivMedal;
		ImageView userImage;

	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

}
