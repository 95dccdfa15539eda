/*
 * Receives outcomes of config loading, update checks and failed updates from BeaconCMSApp.
 */
package de.lanribex.beacon.basis;

public interface  ConfigStateCallback {
	public void configLoaded(boolean hasConfig);
	public void updatedConfigAvailableForDownload(boolean available);
	public void updatingConfigFailed();
}
