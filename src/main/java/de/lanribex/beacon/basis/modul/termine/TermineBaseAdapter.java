/*
 * Binds the appointment list to list rows showing title, teaser, formatted date and thumbnail.
 * Rows are inflated once and reused, their views kept in a ViewHolder tag. Images arrive later:
 * ImageLoadTask sets the entry's bitmap and calls notifyDataSetChanged, which redraws the row with
 * it instead of the placeholder.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class TermineBaseAdapter extends BaseAdapter {

	private final List<Termin> tList;
	LayoutInflater mInflater;
	/**
	 * Overwritten by every getView call, these hold only the row bound last.
	 */
	Termin t;
	ViewHolder holder;
	int type;
	Helper helper;

	public TermineBaseAdapter(Context ctxt, List<Termin> tList) {
		this.tList = tList;
		this.mInflater = LayoutInflater.from(ctxt);
        helper = Helper.getInstance(ctxt);
	}


    public final int getCount() {
		return tList.size();
	}


    public final Object getItem(int pos) {
		return tList.get(pos);
	}


    /**
     * The position doubles as id, so an id names a row slot, not a particular entry.
     */
    public final long getItemId(int pos) {
		return pos;
	}


    @Override
    public final boolean hasStableIds() {
        return true;
    }


    //es wird eine Row erstellt, mit den Daten vom Server
	public final View getView(int position, View convertView, ViewGroup parent) {
		t = tList.get(position);
		// A row is inflated only when no recycled view is passed; tagging the holder on it lets
		// later reuse skip the findViewById lookups.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_termin_overview_row_new, parent, false);
			convertView.setTag(holder);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_termin_row_title);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_termin_row_desc);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_termin_row_date);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_termin_row_thumb);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(t.getTitle());
		holder.tvDesc.setText(t.getTeaser());
		holder.tvDate.setText(helper.createDateFromString(t.getDate()));
        if (t.getImage() != null) {
            holder.ivImage.setVisibility(View.VISIBLE);
            // Both branches give the image a fixed width of 200 pixels.
            holder.ivImage.getLayoutParams().width = 200;
            holder.ivImage.setImageBitmap(t.getImage());
        }
        else
        {
            holder.ivImage.getLayoutParams().width = 200;
            holder.ivImage.setImageResource(R.drawable.kein_bild);
        }
		return convertView;
	}


	private class ViewHolder {
		TextView tvTitle;
		TextView tvDesc;
		TextView tvDate;
		ImageView ivImage;
	}

}
