/*
 * Recolors the text when a module reports its ready state: the active color when ready, the
 * disabled color otherwise. showDisabled sets the disabled color directly on the calling thread.
 */
package de.lanribex.beacon.basis.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;

public class DynTextView extends TextView implements ModuleReadyStateListener{

	private int disabledColor;
	private int activeColor;

	public DynTextView(Context context) {
		super(context);
		// Both colors start as the current text color, so until setDisabledColor is called a
		// not-ready report changes nothing visible.
		activeColor = this.getCurrentTextColor();
		disabledColor = this.getCurrentTextColor();
	}

	public DynTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		activeColor = this.getCurrentTextColor();
		disabledColor = this.getCurrentTextColor();
	}

	public DynTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activeColor = this.getCurrentTextColor();
		disabledColor = this.getCurrentTextColor();
	}

	@Override
	public final void isReady(ModuleInterface module, boolean ready) {

		// Posts to the main looper so reports from any thread change the view only on the UI
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (ready) {
					DynTextView.this.setTextColor(activeColor);
				} else {
					DynTextView.this.setTextColor(disabledColor);
				}
			}
		});

	}

	public final void setDisabledColor(int disabledColor2) {
		disabledColor = disabledColor2;
	}
	public void showDisabled(){
		setTextColor(disabledColor);
	}

}
