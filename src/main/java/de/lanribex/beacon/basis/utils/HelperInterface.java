package de.lanribex.beacon.basis.utils;

/**
 * What the app needs from the helper when it stores the device's Bluetooth address.
 */
public interface HelperInterface {

	/**
	 * Never null; a device that does not give its address yields a fixed placeholder.
	 */
	String getBLuetoothAdress();
}
