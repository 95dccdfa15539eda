/*
 * Click listener that captures, when it is built, the values that one switch-button row needs and
 * passes them unchanged to an AudioGuideSwitchButtonCallback on every click, after logging the
 * index. AudioGuideSwitchFragment attaches a single instance to both a row's frame and its button,
 * so a tap on either produces the same callback call.
 */
package de.lanribex.beacon.basis.modul.video;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.action.ProximityAction;

public class AudioGuideSwitchButtonOnClickListener implements View.OnClickListener {

	private String beaconIdent;
	private String titleButton;
	private String titleSwitch;
	private ProximityAction action;

	private int index;
	private AudioGuideSwitchButtonCallback callback;
	private Fragment frag;

	public AudioGuideSwitchButtonOnClickListener(int index, String titleButton,
			AudioGuideSwitchButtonCallback callback, Fragment frag, ProximityAction action, 
			String titleSwitch, String beaconIdent) {

		this.index = index;
		this.callback = callback;
		this.frag = frag;
		this.action = action;
		this.titleButton = titleButton;
		this.titleSwitch = titleSwitch;
		this.beaconIdent = beaconIdent;
	}

	@Override
	public void onClick(View v) {

		Log.i("Clicked", "Index:" + index);
		callback.clicked(index, frag, action, titleButton, titleSwitch, beaconIdent);
	}
}
