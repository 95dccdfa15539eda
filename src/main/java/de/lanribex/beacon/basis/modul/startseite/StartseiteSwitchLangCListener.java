/*
 * Click handler for the language flag. On each tap it passes the fragment and context it was built
 * with to the language-switch callback.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

public class StartseiteSwitchLangCListener implements View.OnClickListener  {

    private StartseiteSwitchLangCallback callback;
    private Fragment fragment;
    private Context ctxt;

    public StartseiteSwitchLangCListener (StartseiteSwitchLangCallback c, Fragment f, Context ctxt) {
        callback = c;
        fragment = f;
        this.ctxt = ctxt;
    }

    @Override
    public void onClick(View view) {
        callback.clicked(fragment, ctxt);
    }

}
