/*
 * Declares one method that hands back the marker-set entries and their checked flags, along with a
 * context.
 */
package de.lanribex.beacon.basis.modul.map;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.Map;

public interface MarkerSetsSelectedCallback {

	public void  markerSetsSelected(List<Map.Entry<Pair<String, String>, Boolean>> moduleM, Context ctxt );
	
}
