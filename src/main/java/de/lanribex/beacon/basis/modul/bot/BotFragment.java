/*
 * Shows the bot as a local HTML page in a WebView and passes the BotModule settings to it as URL
 * query parameters. A cover view, a loading view and a warning view are toggled by BotModule's
 * connectivity check, which runs on every resume and on the retry button. On success the check
 * reloads the WebView. The menu offers a manual reload, and onStop puts the cover back so the next
 * resume starts covered.
 */
package de.lanribex.beacon.basis.modul.bot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

import java.net.URLEncoder;

public class BotFragment extends Fragment {

	public static final String TAG = BotFragment.class.getSimpleName();
	private WebView botView;
	private boolean hide;
	private BotModule botModule;
	private View hideView;
	private View warningView;
	private View loadingView;

	/**
	 * Shared by all callers of getInstance; creation is not synchronized, so it is meant for use
	 * from the main thread.
	 */
	private static BotFragment instance;

	/**
	 * @return single instance of this class
	 */
	public static BotFragment getInstance() {
		if (instance == null)
			instance = new BotFragment();

		return instance;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_bot, menu);

		// The share entry inflated from menu_bot is dropped, so this screen only offers reload.
		menu.removeItem(R.id.menu_item_share);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_bot_reload) {
			reloadBot();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The key is BotFactory's class name, the same string BotFactory.register uses, so this
		// cast holds only if the bot module was registered by that factory.
		botModule = (BotModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.bot.BotFactory");

		View root = inflater.inflate(R.layout.fragment_bot_main, container, false);

		hide = true;

		return root;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int lang = BeaconCMSApp.getInstance().getCurLangId();
		// Language id 1 selects "en" and every other id selects "de". For example, id 2 gives
		// "&locale=de".
		String locale = lang == 1 ? "en" : "de";

		hideView = view.findViewById(R.id.hideView);
		hideView.setVisibility(View.VISIBLE);
		warningView = view.findViewById(R.id.warningView);
		loadingView = view.findViewById(R.id.loadingView);

		Button retry = (Button) view.findViewById(R.id.retrybtn);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				botModule.onCheckInternet(BotFragment.this);
			}
		});

		botView = (WebView)view.findViewById(R.id.botWebView);

		String urlParams = "";
		try {

			// URLEncoder turns spaces into "+" and escapes reserved characters, so a value such as
			// "a b&c" is sent as "a+b%26c". An empty setting stays empty.
			String dltokengeturl = URLEncoder.encode(botModule.dltokengeturl,"utf-8");
			String projectId = URLEncoder.encode(botModule.projectId,"utf-8");
			String botinitials = URLEncoder.encode(botModule.botinitials,"utf-8");

			// The prefix is assigned only after the first three encodes succeed, so a failure
			// there leaves urlParams as "". A failure encoding avatarUrl keeps the prefix without
			// the avatar parameter, and the page then loads with whatever was assembled.
			urlParams = "?dltokengeturl=" + dltokengeturl + "&projectId=" + projectId + "&locale=" + locale;
			urlParams = urlParams + "&avatarurl=" + URLEncoder.encode(botModule.avatarUrl,"utf-8");

			// The initials parameter is left out when the setting is empty, and all other
			// parameters are always sent.
			if(botinitials != null && botinitials.length() > 0)
				urlParams = urlParams + "&botinitials=" + botinitials;

		} catch (Exception e) {

		}

		botView.getSettings().setJavaScriptEnabled(true);
		botView.getSettings().setBlockNetworkLoads(false);
		// The asset page is loaded from a file URL and needs these settings (script, network
		// loads, cross-origin access from file URLs, DOM storage) to run.
		botView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		botView.getSettings().setDomStorageEnabled(true);
		botView.loadUrl("file:///android_asset/bot/index.html"+urlParams);
	}

	@Override
	public void onStop() {
		super.onStop();
		hide = true;

		if(hideView != null)
			hideView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Starts the connectivity check each time the fragment returns to the foreground. That
		// check shows the cover and the loading view again before it finishes.
		botModule.onFragmentResume(this);
	}

	public void setHide(boolean hide) {
		this.hide = hide;
		if(hideView != null) {
			// true shows the opaque cover over the WebView, and false removes it from layout.
			hideView.setVisibility(hide ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Must only be called after onViewCreated, because loadingView and warningView are null before
	 * that. true shows the warning and hides the loading view, and false does the reverse.
	 */
	public void showNoInternetMessage(boolean yes) {
		loadingView.setVisibility(yes ? View.GONE : View.VISIBLE);
		warningView.setVisibility(yes ? View.VISIBLE : View.GONE);
	}

	public void reloadBot() {
		if(botView != null) {

			botView.reload();
		}
	}
}
