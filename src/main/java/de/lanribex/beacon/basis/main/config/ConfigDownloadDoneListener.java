package de.lanribex.beacon.basis.main.config;

/**
 * Called from onPostExecute on the UI thread, even when the download or the write failed.
 */
public interface ConfigDownloadDoneListener {
	/**
	 * Callback für das Listener Pattern.
	 */
	void configDownloadDone();

}
