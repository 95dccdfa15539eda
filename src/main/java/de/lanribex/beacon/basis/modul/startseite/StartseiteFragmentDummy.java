/*
 * Shows the start page: one animated button per module that asks to appear there, plus a language
 * flag and a share menu item. Buttons are kept in a map keyed by module. The fragment registers
 * itself with each module, so that readiness changes recolor the matching button and add or remove
 * its click handler on the main thread. The share intent is built in onCreate but can only be
 * attached once the options menu creates the share provider. Tapping the flag hands control to the
 * module, which opens the language dialog.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ShareActionProvider;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StartseiteFragmentDummy extends Fragment implements ModuleReadyStateListener {

	public static final String TAG = StartseiteFragmentDummy.class.getSimpleName();
	
	private StartseiteModule module;

    /**
     * Maps each module shown on the page to its button. isReady looks buttons up here, so a module
     * without an entry is ignored.
     */
    private final Map<ModuleInterface, Button> buttons = new HashMap<ModuleInterface, Button>();

    private ShareActionProvider mShareActionProvider;

    private Intent shareIntent;

    /**
     * Cached fragment created by getInstance.
     */
    private static StartseiteFragmentDummy instance;

    /**
     * The module argument is used only on the first call; later calls return the cached fragment
     * whatever module is passed.
     */
    public static StartseiteFragmentDummy getInstance(StartseiteModule m){
	    if(instance == null){
		    instance = new StartseiteFragmentDummy(m);
	    }
	    return instance;
	}

    @Override
    public void onViewCreated (View view, Bundle savedInceState) {
        super.onViewCreated(view, savedInceState);

    }

    /**
     * No-argument path used when the system recreates the fragment. The module is fetched from the
     * application by the factory's type key.
     */
    public StartseiteFragmentDummy () {
        super();
        this.module = (StartseiteModule) BeaconCMSApp.getInstance().getModule(StartseiteFactory.getModuleType());
    }
	
    private StartseiteFragmentDummy(StartseiteModule m){
    	this.module = m; 
	}
    

	@Override
	public final void isReady(final ModuleInterface moduleInterface, boolean ready) {
		// Callers may notify from any thread; posting to the main looper keeps every view change
		// on the UI thread.
		Handler mainThread = new Handler(Looper.getMainLooper());

		mainThread.post(new Runnable() {
			@Override
			public void run() {
				final Button button = buttons.get(moduleInterface);
				// guard
				if (button == null) {
					return;
				}
				// State is read from the module when the post runs, not from the ready argument,
				// so the button shows the module's state at that moment.
				if (moduleInterface.isReady()) {
					button.setTextColor(Color.WHITE);
					button.setShadowLayer(3, 2, 2, Color.BLACK);
				} else {
					// Not-ready modules get grey text and a red shadow, and ready ones get white
					// text with a black shadow, matching onCreateView.
					button.setTextColor(Color.rgb(182, 182, 182));
					button.setShadowLayer(3, 2, 2, Color.RED);
				}
				// update listener
				if (moduleInterface.isReady()) {
					button.setOnClickListener(new StartseiteOnClickListener(moduleInterface.getId(), (AbstractBeaconActivity) getActivity()));
				} else {
					// Removing the listener leaves the button of a module that is not ready
					// without any action.
					button.setOnClickListener(null);
				}
			}
		});
	}
    
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Retaining the instance keeps the button map and the share intent across configuration
        // changes.
        setRetainInstance(true);
		// Create an intent to share the content
	    shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.facebook_share_url));
	    // On first creation the provider field is still null, so this call has no effect until
	    // onCreateOptionsMenu repeats it.
	    setShareIntent(shareIntent);
	}

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        // The share provider is only available from this point on, so the intent from onCreate is
        // set here.
        mShareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
        setShareIntent(shareIntent);
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Collection<ModuleInterface> modules;
		Button button;
		// create layout
		View rootView = inflater.inflate(R.layout.fragment_startseite_dummy, container, false);
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ln_startseite_fragment);
		LayoutParams layoutNewBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutNewBtn.setMargins(0, 20, 0, 0);
		layoutNewBtn.gravity=Gravity.CENTER_VERTICAL;
	
		// Modules are visited in the map's value order. A module with showInStartPage 0 is logged
		// but gets no button.
		modules = BeaconCMSApp.getInstance().getModules().values();
		for (ModuleInterface mi : modules) {
			Log.i(StartseiteFragmentDummy.class.getSimpleName(), mi.getTitle());
			if (mi.showInStartPage() == 0) {
				continue;
			}
			button = new Button(getActivity());
			button.setText(mi.getTitle());
			button.setTextSize(25);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.startpage_buttons_layerlist);
			button.setAlpha(0.75f);
			if (mi.isReady()) {
				button.setTextColor(Color.WHITE);
				button.setShadowLayer(3, 2, 2, Color.BLACK);
			} else {
				button.setTextColor(Color.rgb(182, 182, 182));
				button.setShadowLayer(3, 2, 2, Color.RED);
			}
			button.setLayoutParams(layoutNewBtn);
			// A module that is not ready gets no click listener here; isReady adds one when the
			// module reports ready.
			if (mi.isReady()) {
				button.setOnClickListener(new StartseiteOnClickListener(mi.getId(), (AbstractBeaconActivity) getActivity()));
			}
			// Each button slides in from 100 pixels to the left over 700 ms and stays at its end
			// position.
			TranslateAnimation animation = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
			animation.setDuration(700);
			animation.setFillAfter(true);
			button.startAnimation(animation);
			layout.addView(button);
			// Gravity and padding are set inside the loop, so they only apply when at least one
			// button is added.
			layout.setGravity(Gravity.BOTTOM);
			layout.setPadding(0, 0, 0, 50);

			// register for updates
			buttons.put(mi, button);
			// Registering lets the module call isReady on this fragment later.
			mi.register(this);
			
		}

        // show language-chooser, if desired
        ImageView langChooserIv = (ImageView) rootView.findViewById(R.id.iv_startseite_flag);
        String doShowLangChooser = getContext().getString(R.string.config_show_language_chooser);
        // The config string is trimmed and compared without regard to case, so " true " also shows
        // the flag. Any other value leaves the visibility set in the layout.
        if (doShowLangChooser != null && doShowLangChooser.trim().toUpperCase().equals("TRUE")) {
            langChooserIv.setVisibility(View.VISIBLE);
        }
        // The flag image and its click handler are set even when the chooser stays hidden.
        setCurrentFlagIv(langChooserIv);

		return rootView;
	}

    private void setCurrentFlagIv (ImageView iv) {
        Context ctxt = getActivity().getApplicationContext();
        // Draws the current language's flag. The listener sends taps to the module's clicked,
        // which opens the language dialog.
        module.setCurLangeIv(iv, ctxt);
        iv.setOnClickListener(new StartseiteSwitchLangCListener(module, this, getActivity()));
    }

    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // The provider stays null until onCreateOptionsMenu has run.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }
}
