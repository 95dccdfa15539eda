/*
 * Handles a click on one ResideMenu entry: when the given module reports ready, it closes the menu
 * and asks the activity to switch to the stored fragment id; otherwise it shows a long toast
 * naming that id and leaves the menu open.
 */
package de.lanribex.beacon.basis.main;

import android.view.View;
import android.widget.Toast;

import com.special.residemenu.ResideMenu;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.modul.ModuleInterface;

public class ResideMenuOnClickListener implements View.OnClickListener {

    private final String fragmentId;
	private final AbstractBeaconActivity activity;
	private final ResideMenu menu;
	private final ModuleInterface moduleInterface;

	public ResideMenuOnClickListener(ModuleInterface moduleInterface, ResideMenu menu, String fragmentId, AbstractBeaconActivity activity) {
		this.fragmentId = fragmentId;
		this.activity = activity;
		this.menu = menu;
		this.moduleInterface = moduleInterface;
	}

	@Override
	public void onClick(View view) {
		if (moduleInterface.isReady()) {
			menu.closeMenu();
			activity.changeFragmentTo(fragmentId);
		} else {
			Toast.makeText(activity.getApplicationContext(), "Modul: " + fragmentId + "  is not ready. Wait!", Toast.LENGTH_LONG).show();
		}
	}
}
