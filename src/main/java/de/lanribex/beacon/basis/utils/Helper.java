package de.lanribex.beacon.basis.utils;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helper: internal storage paths and bitmaps, device state (Bluetooth, location,
 * network), toasts, progress and info dialogs.
 */
public class Helper implements HelperInterface {
	private static final String TAG = Helper.class.getSimpleName();

	/**
	 * Placeholder Android returns itself when an app may not read the Bluetooth address.
	 */
	private static final String DEFAULT_BLUETOOTH_ADRESS = "02:00:00:00:00:00";

	private static final String TOOLTIP_SETTINGS = "ToolTipPref";
	private static final String TOOLTIP_STARTED = "ToolTipStarted-";

	/**
	 * Format of the "datetime" field of the events feed. It has a fixed width, so sorting the raw
	 * strings sorts by time.
	 */
	private static final String FEED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy HH:mm";

	private static Helper instance;

	private Context ctxt;

	private Helper(Context context) {
		ctxt = context;
	}

	/**
	 * Keeps the application context, never an activity. A null context (e.g. getActivity() before
	 * attach) returns the existing instance.
	 */
	public static synchronized Helper getInstance(Context context) {
		if (context == null) {
			return getInstance();
		}
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null) {
			instance = new Helper(appContext);
		}
		return instance;
	}

	/**
	 * Returns the instance the app created in onCreate.
	 */
	public static synchronized Helper getInstance() {
		if (instance == null) {
			instance = new Helper(BeaconCMSApp.getInstance().getAppContext());
		}
		return instance;
	}

	/**
	 * Internal files directory with a trailing "/", so callers append "current/" or a file name.
	 */
	public String getDefaultPathInternal() {
		return ctxt.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Null if a part is null, or the file is missing or not an image.
	 */
	public Bitmap getBitmapFromInternal(String dirPath, String fileName) {
		if (dirPath == null || fileName == null) {
			return null;
		}
		File file = new File(dirPath, fileName);
		if (!file.exists()) {
			Log.w(TAG, "Datei fehlt: " + file.getAbsolutePath());
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Null if the asset is missing (an empty path too) or not an image.
	 */
	public Bitmap getBitmapFromAsset(String path) {
		InputStream in = null;
		try {
			in = ctxt.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "Asset nicht lesbar: " + path);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Blocking download; call it off the UI thread. Null on any failure.
	 */
	public Bitmap getBitmapFromURL(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoInput(true);
			connection.connect();
			if (connection.getResponseCode() / 100 != 2) {
				Log.w(TAG, "Bild nicht geladen: " + url + " (" + connection.getResponseCode() + ")");
				return null;
			}
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "Bild nicht geladen: " + url, e);
			return null;
		} finally {
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Null if the file is missing or not an image.
	 */
	public Bitmap loadFromFile(String absPath) {
		if (!fileExists(absPath)) {
			return null;
		}
		return BitmapFactory.decodeFile(absPath);
	}

	public boolean fileExists(String absPath) {
		return absPath != null && new File(absPath).exists();
	}

	/**
	 * Stores the bitmap as JPEG under getDefaultPathInternal() + fileName.
	 */
	public void saveImageToInternal(Bitmap bitmap, String fileName) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getDefaultPathInternal(), fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "Bild nicht gespeichert: " + fileName, e);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Names of the cached feed images (*.jpg) directly in dir. Folders and other files (config,
	 * resources) are left out, because the caller deletes every name it does not expect.
	 */
	public List<String> getListFiles(File dir) {
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files == null) {
			return names;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".jpg")) {
				names.add(f.getName());
			}
		}
		return names;
	}

	/**
	 * Scales so that the longer side is at most maxImageSize, keeping the aspect ratio. Smaller
	 * images are returned unchanged.
	 */
	public Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
		if (ratio >= 1f) {
			return realImage;
		}
		int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
		int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}

	/**
	 * Feed datetime "2025-05-10 18:00:00" becomes "10.05.2025 18:00". Anything else is returned as
	 * it is.
	 */
	public String createDateFromString(String datetime) {
		if (datetime == null) {
			return "";
		}
		SimpleDateFormat in = new SimpleDateFormat(FEED_DATE_FORMAT, Locale.US);
		in.setLenient(false);
		try {
			Date date = in.parse(datetime.trim());
			return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(date);
		} catch (ParseException e) {
			return datetime;
		}
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Not shown yet; the caller sets it up and calls show().
	 */
	public ProgressDialog progress(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Already shown, with the message from the string resource. The caller dismisses it.
	 */
	public ProgressDialog progress(Context context, int msgRes) {
		ProgressDialog dialog = progress(context);
		dialog.setMessage(context.getString(msgRes));
		dialog.show();
		return dialog;
	}

	/**
	 * duration is a Toast duration (Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1).
	 */
	public void message(String text, int duration) {
		Toast.makeText(ctxt, text, duration).show();
	}

	public void message(int resId, int duration) {
		Toast.makeText(ctxt, resId, duration).show();
	}

	public void message(int resId) {
		message(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * Info dialog with one OK button. text may be null.
	 */
	public AppDialogFragment buildAppInfoDialog(String title, String text) {
		return AppDialogFragment.newInstance(title, text);
	}

	/**
	 * With dismissable true there are two buttons and both report to callback with the tag.
	 */
	public AppDialogFragment buildAppInfoDialog(String title, String text, boolean dismissable,
			AppDialogCallback callback, String tag) {
		return new AppDialogFragment(title, text, dismissable, callback, tag);
	}

	/**
	 * Whether the tooltip of the module was shown already (stored per module id).
	 */
	public boolean isToolTipStarted(String moduleId) {
		return ctxt.getSharedPreferences(TOOLTIP_SETTINGS, Context.MODE_PRIVATE)
				.getBoolean(TOOLTIP_STARTED + moduleId, false);
	}

	public void setToolTipStarted(String moduleId, boolean started) {
		SharedPreferences.Editor editor = ctxt.getSharedPreferences(TOOLTIP_SETTINGS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(TOOLTIP_STARTED + moduleId, started);
		editor.commit();
	}

	/**
	 * False if the device has no Bluetooth.
	 */
	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * True if GPS or network location is switched on.
	 */
	public boolean isLocationEnabeld() {
		LocationManager lm = (LocationManager) ctxt.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Only asks the ConnectivityManager (no request), so it may run on the UI thread.
	 */
	public boolean hasInternetAccess() {
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Never null: without Bluetooth, without permission or without an address the placeholder
	 * "02:00:00:00:00:00" is returned.
	 */
	@Override
	public String getBLuetoothAdress() {
		String adress = null;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adress = adapter.getAddress();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "Bluetooth-Adresse nicht lesbar", e);
		}
		if (adress == null || adress.length() == 0) {
			adress = DEFAULT_BLUETOOTH_ADRESS;
		}
		return adress;
	}

	/**
	 * The address BeaconCMSApp stored at start; the placeholder if none is stored.
	 */
	public String getBluetoothAdressFromPrefs() {
		SharedPreferences prefs = ctxt.getSharedPreferences(ctxt.getString(R.string.pref_beacon_app), Context.MODE_PRIVATE);
		return prefs.getString(ctxt.getString(R.string.pref_beacon_app_bluetooth_adress), DEFAULT_BLUETOOTH_ADRESS);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
