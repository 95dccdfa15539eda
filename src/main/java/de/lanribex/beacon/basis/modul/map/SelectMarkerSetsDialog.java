/*
 * Shows a title-less dialog that lists marker sets with checkboxes. Clicking a row flips that
 * entry's Boolean in the list given to getInstance and updates the row's checkbox directly. That
 * same list backs the adapter and is passed to the callback when the okay button is pressed, so
 * the caller sees the changes in place.
 */
package de.lanribex.beacon.basis.modul.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import de.lanribex.beacon.basis.R;

import java.util.List;
import java.util.Map;

public class SelectMarkerSetsDialog extends Dialog {

	private Context ctxt;
	private List<Map.Entry<Pair<String, String>, Boolean>> _selectedSets;
	MarkerSetsSelectedCallback callback;
	

	public static SelectMarkerSetsDialog getInstance(Context ctxt,
			List<Map.Entry<Pair<String, String>, Boolean>> sets, MarkerSetsSelectedCallback callback) {
		return new SelectMarkerSetsDialog(ctxt, sets, callback);
	}

	private SelectMarkerSetsDialog(Context ctxt,
			List<Map.Entry<Pair<String, String>, Boolean>> sets, MarkerSetsSelectedCallback callback) {
		super(ctxt);
		this.ctxt = ctxt;
		_selectedSets = sets;
		this.callback = callback;
	}

	/**
	 * This must run after setContentView, because the list and the button are looked up in the
	 * inflated content.
	 */
	private void initUI() {

		 ListView lv = (ListView) findViewById(R.id.lv_dl_marker_set_selection);
		 lv.setAdapter(new MarkerSetSelectionSimpleAdapter(_selectedSets, ctxt));
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				
				// The entry's value is the source of truth; the checkbox is only set to match it.
				if(_selectedSets.get(pos).getValue())
				{
					((CheckBox) view.findViewById(R.id.cb_dl_marker_set_selection_row)).setChecked(false);
					_selectedSets.get(pos).setValue(false);
				}else
				{
					_selectedSets.get(pos).setValue(true);
					((CheckBox) view.findViewById(R.id.cb_dl_marker_set_selection_row)).setChecked(true);

				}
				
				
			}
		});
		Button okayButton = (Button) findViewById(R.id.btn_dl_app_marker_okay);
		okayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.markerSetsSelected(_selectedSets, ctxt);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which fixes this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_map_marker_sets_selection);
		
		initUI();
	}

}
