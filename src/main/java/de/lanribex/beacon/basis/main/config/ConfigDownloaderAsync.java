/*
 * Fetches configuration text over HTTP on a background thread, writes it to a file under the
 * helper's internal default path, then notifies the listener on the UI thread. doInBackground
 * takes URL, token and stage in that order. loadConfig adds the stage as a query parameter and
 * returns the response body, or an empty string on failure. The listener is called after every
 * run, successful or not, so it has to check the file itself.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.utils.URIBuilder;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigDownloaderAsync extends AsyncTask<String, Void, Void> {

	private static final String TAG = ConfigDownloaderAsync.class.getSimpleName();
	Helper helper;
	private final String fileName;
	private final ConfigDownloadDoneListener listener;
	Context context;

    public ConfigDownloaderAsync(Helper helper, String fileName, ConfigDownloadDoneListener listener) {
		this.fileName = fileName;
		this.helper = helper;
		this.listener = listener;
	}

	@Override
    protected final Void doInBackground(String... params) {
		if (params[0] == null){
			Log.e(TAG, "Keine URL übergeben");
			return null;
		}
		// At least three values are needed: URL, token and stage.
		if (params.length < 3) {
			Log.e(TAG, "Nicht genug Parameter");
			return null;
		}

		String result = loadConfig(params[0],params[1],params[2]);
		// A body under three characters, including the empty string from a failed request, leaves
		// any existing file in place.
		if (result == null || result.length() < 3) {
			Log.e("Config", "no result!");
			return null;
		}
		// The old file is deleted and the parent directories are created before writing, so the
		// new body replaces the file whole.
		File conFig = new File(helper.getDefaultPathInternal(), fileName);
		if (conFig.exists()) {
			conFig.delete();
		}
		conFig.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(conFig)) {
			fos.write(result.getBytes());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String loadConfig(String url, String token, String stage) {
		StringBuilder builder = new StringBuilder();
		String result = "";
		OkHttpClient httpclient = new OkHttpClient();

		// If only the URIBuilder step fails, this URL without the stage parameter is used; a URL
		// with no query gets "?stage=" plus the stage.
		HttpUrl u = HttpUrl.get(url);
		try {
			u = HttpUrl.get(new URIBuilder(url).addParameter("stage", stage).build());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.e(TAG, u.toString());

		Request request = new Request.Builder()
				.url(u)
				.build();

		try {
			Response response = httpclient.newCall(request).execute();
			// A non-2xx status keeps result as the empty string.
			if (response.isSuccessful()){
				result = response.body().string();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs after doInBackground returns, early returns included.
	 */
	@Override
	protected final void onPostExecute(Void result) {
		listener.configDownloadDone();
	}


}
