/*
 * Called when the language flag is tapped, with the start-page fragment and the context from which
 * to open the chooser.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface StartseiteSwitchLangCallback {

    public abstract void clicked (Fragment fragment, Context ctxt);

}
