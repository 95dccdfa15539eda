/*
 * Module behind the start page and its language switch. It supplies the start-page fragment and
 * layout and provides or consumes no map markers. It also implements both callbacks of the
 * language flow: clicked opens the flag dialog, and languageChosen stores the choice and restarts
 * the main activity. setCurLangeIv shows the flag of the application's current language.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class StartseiteModule extends AbstractModule implements StartseiteSwitchLangCallback, StartseiteLanguageChoosedCallback {

    private List<LanguageW> langList;
    StartseiteChooseFlagDl dlLanguage;
    /**
     * Dialog opened by clicked. languageChosen dismisses it, so clicked must have run first.
     */
    private StartseiteChooseFlagDl curLanguageDl;

	public StartseiteModule(String icon, String title, int showInMenu, int showInStartPage, List<LanguageW> langlist) {
		super(icon, title, showInMenu, showInStartPage);
        this.langList = langlist;
	}
	
	@Override
	protected final int getLayout() {
		return R.layout.fragment_startseite_dummy;
	}
	
	@Override
	public final Class<? extends Fragment> getFragment() {
		return StartseiteFragmentDummy.class;
	}
	
	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer mc) {
		return false;
	}
	@Override
	public boolean isMarkerConsumer() {
		return false;
	}
	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}
	@Override
	protected final String getFactoryClassName() {
		return StartseiteFactory.getModuleType();
	}
	
	@Override
	public void clicked(Fragment fragment, Context ctxt) {
        View rootView = fragment.getView();
        // A dialog is only opened while the host activity is not finishing.
        if (!fragment.getActivity().isFinishing()) {
            curLanguageDl = StartseiteChooseFlagDl
                    .getInstance((ImageView) rootView.findViewById(R.id.iv_startseite_flag),
                            ctxt, langList, this);
            curLanguageDl.show();
        }

    }


    @Override
    public void languageChosen (LanguageW langW, ImageView ivFlag, Context ctxt) {
        curLanguageDl.dismiss();
        // The chosen language is passed to the application before setCurLangeIv asks the
        // application for the current ID.
        langW.updateCurLanguagePrefs();

        setCurLangeIv(ivFlag, ctxt);
        BeaconCMSApp app = BeaconCMSApp.getInstance();
        // The context must be an Activity, or the cast throws. Its hash code is recorded with the
        // application before the activity finishes.
        Activity act = (Activity) ctxt;
        int hash = act.hashCode();
        Log.d("ENBeacon", "change language: activity hashCode: " + hash);
        app.addActivityHash(hash);
        // reset beacon manager before the activity is finished
        BMWrapper wrapper = BMWrapper.instance();
        // Beacon scanning is stopped and the connection dropped before the activity is finished.
        wrapper.stopScanning();
        wrapper.disconnect();
        act.finish();

        // The application's onCreate is called again directly, and then the main menu activity is
        // started from the finishing activity's context.
        BeaconCMSApp.getInstance().onCreate();
        Intent mainIntent = new Intent(ctxt, MainMenuFragmentActivity.class);
        ctxt.startActivity(mainIntent);
    }

    protected void setCurLangeIv (ImageView iv, Context ctxt) {
        // Every language whose ID matches gets its flag drawn. An unreadable asset leaves the
        // view's image unchanged, and if no ID matches the view is not touched.
        int curId = BeaconCMSApp.getInstance().getCurLangId();
        for (LanguageW w: langList) {
            if (w.isThisTheCurLanguage(curId)) {
                Bitmap bitmap = Helper.getInstance(ctxt).getBitmapFromAsset("flags/" + w.getImagePath());
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }

}
