/*
 * Holds the bot settings parsed by BotFactory and runs the internet check that controls
 * BotFragment's views. A check first resets the fragment to its covered, loading state, then
 * probes the network on a background task. On the main thread it then either uncovers and reloads
 * the bot or shows the warning. The module takes no part in map markers.
 */
package de.lanribex.beacon.basis.modul.bot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BotModule extends AbstractModule {

	private static final String LOG_TAG = "BotModule";
	/**
	 * These are package-private so BotFragment can read them directly when it builds the page URL.
	 */
	final String dltokengeturl;
	final String projectId;
	final String botinitials;
	final String avatarUrl;


	public BotModule(String p_icon, String p_title, int p_showInMenu, int p_showInStartPage, String dltokengeturl, String projectId, String botinitials, String avatarUrl) {
		super(p_icon, p_title, p_showInMenu, p_showInStartPage);
		this.dltokengeturl = dltokengeturl;
		this.projectId = projectId;
		this.botinitials = botinitials;
		this.avatarUrl = avatarUrl;
	}

	@Override
	public final Class<? extends Fragment> getFragment() {
		return BotFragment.class;
	}

	@Override protected final String getFactoryClassName() {
		return BotFactory.class.getName();
	}

	@Override public boolean isMarkerProviderForMap(MapMarkerConsumer forMap) {
		return false;
	}

	@Override public MapMarkerConsumer getConsumer() {
		return null;
	}

	@Override public boolean isMarkerConsumer() {
		return false;
	}

	@Override
	protected final int getLayout() {
		return R.layout.fragment_bot_main;
	}

	public void onFragmentResume(BotFragment botFragment) {
		onCheckInternet(botFragment);
	}

	/**
	 * Resets the views before the task starts, so the user sees the loading state while the probe
	 * runs. The fragment must already have its views, because showNoInternetMessage touches them.
	 */
	public void onCheckInternet(BotFragment fragment) {
		fragment.showNoInternetMessage(false);
		fragment.setHide(true);

		new ConnectionTask(fragment.getContext(), this, fragment).execute();
	}

	/**
	 * doInBackground runs the blocking probe off the main thread, and onPostExecute delivers the
	 * result on the main thread, where the views may be changed. Its references are cleared
	 * afterwards so the finished task holds no context or fragment.
	 */
	private class ConnectionTask extends AsyncTask<Void, Void, Boolean> {

		Context context;
		private BotModule callback;
		private BotFragment fragment;

		public ConnectionTask(Context context, BotModule callback, BotFragment fragment) {
			this.context = context;
			this.callback = callback;
			this.fragment = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return hasActiveInternetConnection(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			callback.hasActiveConnection(result, fragment);

			context = null;
			fragment = null;
			callback = null;
		}
	}

	/**
	 * Online gives: cover removed, warning hidden, page reloaded. Offline gives: cover shown,
	 * warning visible, and no reload.
	 */
	private void hasActiveConnection(Boolean result, BotFragment fragment) {
		fragment.setHide(!result);
		fragment.showNoInternetMessage(!result);
		if(result) {
			fragment.reloadBot();
		}
	}


	/**
	 * Returns true as soon as any network reports CONNECTED. A null context, a missing service or
	 * any exception all give false.
	 */
	static boolean isNetworkAvailable(Context context) {
		if(context == null) return false;

		try {
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(con == null) return false;

			NetworkInfo[] networkInfo = con.getAllNetworkInfo();
			for (NetworkInfo inf : networkInfo) {
				if (inf.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		} catch(Exception e) {
			Log.e(LOG_TAG, "Error checking connectivity", e);
		}
		return false;
    }

	/**
	 * A device network is not enough: the method also fetches the URL in the
	 * connectivity_check_url string resource and returns true only if the response code is 204 No
	 * Content. Any other code, an IOException or no network gives false. Only the connect step has
	 * the 1500 ms timeout.
	 */
	static boolean hasActiveInternetConnection(Context context) {
		if (isNetworkAvailable(context)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) new URL(context.getString(R.string.connectivity_check_url)).openConnection();
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				return (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error checking internet connection", e);
			}
		} else {
			Log.d(LOG_TAG, "No network available!");
		}
		return false;
	}
}
