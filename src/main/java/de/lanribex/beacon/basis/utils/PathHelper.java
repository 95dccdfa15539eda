package de.lanribex.beacon.basis.utils;

import android.content.Context;

/**
 * Where the downloaded config resources live.
 */
public class PathHelper {

	/**
	 * The "current/" folder under the internal files path, with a trailing "/". The resource
	 * downloader stores the files of the active config there.
	 */
	public static String getInternalDirectoryPath(Context context) {
		return Helper.getInstance(context).getDefaultPathInternal() + "current/";
	}
}
