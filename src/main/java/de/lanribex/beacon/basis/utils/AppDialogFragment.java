/*
 * Shows a message dialog in one of two forms chosen by dismissable. False gives a single OK button
 * that only closes the dialog. True gives OK and dismiss buttons that report true or false, with
 * the tag, to the callback. Cancelling reports false whenever a callback is set. Title, text, tag
 * and form survive re-creation through onSaveInstanceState and onCreate, while the callback is not
 * saved and is taken from the host activity instead.
 */
package de.lanribex.beacon.basis.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.R;

public class AppDialogFragment extends DialogFragment {
	String text = "";
	String title = "";
	private boolean dismissable;
	private AppDialogCallback callback;
	private String tag;

	
	static AppDialogFragment newInstance(String title, String text) {
		return new AppDialogFragment(title, text);
	}

	/**
	 * The framework re-creates the dialog with this constructor; onCreate then takes title, text,
	 * form and tag from the saved state.
	 */
	public AppDialogFragment() {
	}

	/**
	 * Single-OK form: no callback and an empty tag, so cancelling reports nothing.
	 */
	public AppDialogFragment(String title2, String text2) {
		text = text2;
		title = title2;
		dismissable = false;
		callback = null;
		tag = "";
	}
	
	/**
	 * dismiss true selects the two-button form, whose buttons call callback2 without a null check,
	 * so it must be non-null then.
	 */
	public AppDialogFragment(String title2, String text2, boolean dismiss, AppDialogCallback callback2, String TAG) {
		text = text2;
		title = title2;
		dismissable = dismiss;
		callback = callback2;
		tag = TAG;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback !=null)callback.dialogOk(false, tag);		
		super.onCancel(dialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created two-button dialog reports to its activity, the callback every caller of
		// that form passes.
		if (savedInstanceState != null) {
			// Indices 0, 1 and 2 must match the order written in onSaveInstanceState.
			String[] shown = savedInstanceState.getStringArray("appDialog");
			title = shown[0];
			text = shown[1];
			tag = shown[2];
			dismissable = savedInstanceState.getBoolean("dismissable");
			// The cast throws ClassCastException when a re-created two-button dialog sits in an
			// activity that does not implement AppDialogCallback.
			callback = dismissable ? (AppDialogCallback) getActivity() : null;
		}

		// Runs before the view is built; the layouts carry their own title view, so the frame's
		// title is hidden.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("appDialog", new String[] {title, text, tag});
		outState.putBoolean("dismissable", dismissable);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v; 
		if(!dismissable){
			 v = inflater.inflate(R.layout.dl_app_check_layout, container, false);
			((TextView)v.findViewById(R.id.tv_dl_appinfo_title)).setText(title);
			((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setText(text);
			
			v.findViewById(R.id.btn_dl_appinfo_okay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// A null text hides the text view, so only the title and button remain.
			if(text==null){
				((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setText(" ");
				((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setVisibility(View.GONE);
			}
			
		}else{
			v = inflater.inflate(R.layout.dl_app_check2_layout, container, false);
			((TextView)v.findViewById(R.id.tv_dl_appinfo_title)).setText(title);
			((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setText(text);
			
			v.findViewById(R.id.btn_dl_appinfo_okay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.dialogOk(true, tag);
					dismiss();
				}
			});
			v.findViewById(R.id.btn_dl_appinfo_dismiss).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.dialogOk(false, tag);
					dismiss();
				}
			});
			if(text==null){
				((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setText(" ");
				((TextView)v.findViewById(R.id.tv_dl_appinfo_text)).setVisibility(View.GONE);
			}
		}

		return v;
	}
}
