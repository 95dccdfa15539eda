package de.lanribex.beacon.basis.utils;

/**
 * Outcome of an HTTP request, reported as the progress value of the feed task.
 */
public enum HTTPConnectionResponse {
	SUCCESS, CANCELLED, NETWORK_ERROR, SERVER_ERROR
}
