/*
 * Shows a dialog without a title, built from a tooltip layout with a transparent window
 * background, that closes when its close image is tapped. newInstance only calls the no-argument
 * constructor, so no arguments are passed in.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.lanribex.beacon.basis.R;

public class ChallengeToolTippDialog extends DialogFragment {

	private ImageView ivClose;

	public static ChallengeToolTippDialog newInstance() {
		return new ChallengeToolTippDialog();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style is in place before the dialog is built.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View infoDialog = inflater.inflate(R.layout.dl_challenge_tooltip_layout, container, false);

		// Fully transparent, so only the inflated layout is visible and the theme's dialog
		// frame is not.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		this.getDialog().getWindow().setBackgroundDrawable(cd);
		
		// The layout must contain this id. Otherwise findViewById returns null and the next line
		// throws.
		ivClose = (ImageView) infoDialog.findViewById(R.id.dl_iv_challenge_tooltip_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//close Dialog
				ChallengeToolTippDialog.this.getDialog().dismiss();
			}
		});

		return infoDialog;
	}

}
