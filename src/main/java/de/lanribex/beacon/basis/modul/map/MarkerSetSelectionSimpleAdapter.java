/*
 * Binds a list of marker-set entries to rows that each hold a checkbox and a label. Each row's
 * check state comes from the entry's Boolean, and its label from the second element of the entry's
 * key pair. Rows are inflated once and then reused, with their child views cached in a ViewHolder
 * stored as the row's tag.
 */
package de.lanribex.beacon.basis.modul.map;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;

import java.util.List;
import java.util.Map;

public class MarkerSetSelectionSimpleAdapter extends BaseAdapter{

	
	private List<Map.Entry<Pair<String, String>, Boolean>> _moduleM;
	private Context _ctxt;
	
	
	
    public MarkerSetSelectionSimpleAdapter(List<Map.Entry<Pair<String, String>, Boolean>> moduleM, Context ctxt){

    	_moduleM = moduleM;
    	_ctxt = ctxt;
    	
    }

	public int getCount() {
		return _moduleM.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	 @Override
	    public boolean isEnabled(int position) {
	        return true;
	    }
	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater)_ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null)
		{
			// With attachToRoot false, the ListView adds the row itself, while the layout params
			// still come from parent.
			convertView = mInflater.inflate(R.layout.dl_map_marker_sets_selection_row, parent, false);
			holder = new ViewHolder();
			holder.cbMapMarkerMod =(CheckBox) convertView.findViewById(R.id.cb_dl_marker_set_selection_row);
			holder.tvCheckboxText = (TextView) convertView.findViewById(R.id.tv_dl_map_marker_val);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches are needed because a reused row still shows the check state of the entry
		// it last displayed.
		if(_moduleM.get(position).getValue()){
			holder.cbMapMarkerMod.setChecked(true);
		}
		else{
			holder.cbMapMarkerMod.setChecked(false);
			
		}

		holder.tvCheckboxText.setText(_moduleM.get(position).getKey().second.toString());
		
		
		return convertView;
	}
	
	 private class ViewHolder
	 {
		 CheckBox cbMapMarkerMod;
		 TextView tvCheckboxText;
	 
	 }
	
}
