/*
 * Fetches the localized files for a map of resource configs on an AsyncTask background thread and
 * stores them under the helper's internal default path in the download folder. Each item is copied
 * from the backup folder if a file with the same local name exists there; otherwise it is
 * downloaded over HTTP. A first pass sums the item sizes, so progress goes to the callback as
 * done/total bytes. downloadFile reads donebytes and totalbytes to report progress during a
 * transfer. When the background work ends, onPostExecute tells the callback that downloads are
 * done.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ResourceDownloader extends AsyncTask<Void, Void, Void> {

	private Context contxt;
	private final String language;
	private ConfigHandler callback;
	private Map<Integer, ResourceConfig> res;
	private String folder;
	private String currentFolder;

	/**
	 * Sums of ResourceItem.getSize values, not of bytes actually transferred; doInBackground
	 * resets both to zero before each run.
	 */
	private long totalbytes;
	private long donebytes;
	Helper helper;

	public ResourceDownloader(Context contxt,
			Map<Integer, ResourceConfig> res, String lang,
			ConfigHandler callback, String dlFolder, String backupFolder) {
		this.helper = Helper.getInstance(contxt);
		this.contxt = contxt;
		this.language = lang;
		this.callback = callback;
		this.res = res;
		this.folder = dlFolder;
		this.currentFolder = backupFolder;
	}

	/**
	 * Streams the file in chunks of up to 1024 bytes after deleting any existing destination and
	 * creating its parent folders; returns false if the source cannot be opened or any read, write
	 * or close fails.
	 */
	public boolean copy(File src, File dst) {
		// Equal paths return early so the file is not deleted and then read as its own source.
		if (src.compareTo(dst) == 0)
			return true;
		if (dst.exists()) {
			dst.delete();
			Log.i("Config", "FILE EXISTED: " + dst.toString());
		}
		dst.getParentFile().mkdirs();
		if (src.exists()) {
			Log.i("Config", "SRC EXISTED: " + src.toString());
		} else
			Log.i("Config", "SRC NOT AVAILABLE: " + src.toString());
		boolean result = true;
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				try {
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		if (res.size() < 1) {
			// nothing to store
			return null;
		}
		File f = new File(helper.getDefaultPathInternal(), folder);
		// A plain file with the folder's name would stop mkdirs from creating the directory, so it
		// is removed first.
		if (f.exists() && !f.isDirectory()) {
			f.delete();
		}
		f.mkdirs();
		List<ResourceItem> resItems = new Vector<ResourceItem>();

		totalbytes = 0;
		donebytes = 0;

		// Both passes skip ids with no localized item, so the total matches what is later added;
		// for example, sizes 300 and 700 give a total of 1000, and the first report is 300/1000.
		Set<Integer> res_ids = res.keySet();
		for (Integer id : res_ids) {
			ResourceItem item = res.get(id).getLocalizedResItem(language, "de");
			if (item != null) {
				totalbytes += item.getSize();
			} else {
				continue;
			}

		}

		for (Integer id : res_ids) {
			ResourceItem item = res.get(id).getLocalizedResItem(language, "de");
			if (item != null) {
				resItems.add(item);
			} else {
				continue;
			}
			Log.i("Config", "NEED: " + item.toString());
			boolean success = false;
			// The backup name comes from buildLocalFileName, which hashes the mod date and size,
			// so a changed date or size finds no backup and leads to a download.
			File f_oldFile = new File(helper.getDefaultPathInternal(),
					currentFolder + File.separator + item.buildLocalFileName());
			if (f_oldFile.exists() && f_oldFile.isFile()) {
				File f2 = new File(helper.getDefaultPathInternal(), folder
						+ File.separator + item.buildLocalFileName());
				success = copy(f_oldFile, f2);
				Log.i("Config", "COPYING: " + item.toString());
			} else {
				success = downloadFile(
						item.getTextOrFile(),
						folder + File.separator + item.buildLocalFileName());
				Log.i("Config", "DOWNLOAD DONE: " + item.toString());
			}
			// Only success marks the item internal, which rewrites its textOrFile to the local
			// file name.
			item.setInternalFile(success);
			// The size is added even when the transfer failed, so the reported progress still
			// reaches the total.
			donebytes += item.getSize();
			callback.updateNotification(donebytes, totalbytes);
		}

		Log.i(ResourceDownloader.class.getSimpleName(), resItems.toString());
		return null;
	}

	/**
	 * The URL is the beacon_config_path string resource followed by url_cfg; a failing step sets
	 * error but the method carries on, and the result is the negation of that flag.
	 */
	private boolean downloadFile(String url_cfg, String local_path) {
		long start = System.currentTimeMillis();
		boolean error = false;
		URL url = null;
		try {
			url = new URL(
					contxt.getResources().getString(R.string.beacon_config_path) + url_cfg);
			Log.d("SwitchLanguage", "ResourceDownloader.downloadFile: "+url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			error = true;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		try {
			urlConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			error = true;
		}
		urlConnection.setDoOutput(false);

		try {
			urlConnection.connect();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}

		// Any existing target is deleted and its parent folders created before the output stream
		// is opened.
		File f = new File(helper.getDefaultPathInternal(), local_path);
		if (f.exists())
			f.delete();
		f.getParentFile().mkdirs();
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error = true;
		}
		for (File filex : f.getParentFile().listFiles()) {
			Log.i("Config", "Dateien: " + filex.toString() + " / "
					+ filex.length());
		}
		InputStream inputStream = null;
		try {
			inputStream = urlConnection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}

		urlConnection.getContentLength();
		// Progress for this item adds the bytes read so far to donebytes, which does not yet
		// include this item.
		int downloadedSize = 0;
		if (inputStream != null) {
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			int i = 0;
			try {
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					try {
						fileOutput.write(buffer, 0, bufferLength);
					} catch (IOException e) {
						e.printStackTrace();
						error = true;
					}
					downloadedSize += bufferLength;
					// report progress only every 500 chunks
					if (i++ % 500 == 0) {
						callback.updateNotification(
								(donebytes + downloadedSize), totalbytes);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		} else {
			error = true;
		}

		try {
			fileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		Log.i("Config",
				("DOWNLOADTIME: for " + url_cfg + " was " + (System
						.currentTimeMillis() - start)) + "ms");
		return !error;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		callback.downloadsDone();
	}

}
