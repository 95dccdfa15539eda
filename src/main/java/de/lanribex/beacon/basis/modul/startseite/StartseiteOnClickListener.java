/*
 * Click handler for a start-page button that asks the hosting activity to switch to the fragment
 * of the module with the stored ID.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.view.View;

import de.lanribex.beacon.basis.AbstractBeaconActivity;

public class StartseiteOnClickListener implements View.OnClickListener {
	
	private final AbstractBeaconActivity ctxt;
	private final String iD;

	public StartseiteOnClickListener(String iD, AbstractBeaconActivity ctxt){
		this.iD = iD;
		this.ctxt = ctxt;
	}
	
	@Override
	public final void onClick(View view) {
		ctxt.changeFragmentTo(iD);
	}

}
