/*
 * Receives the language picked in the flag dialog, together with the start page's flag view to
 * update and the context the dialog runs in.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.widget.ImageView;

public interface StartseiteLanguageChoosedCallback {

    public abstract void languageChosen (LanguageW lang, ImageView flag, Context ctxt);

}
