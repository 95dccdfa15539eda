// Stand-in for the Kontakt beacon SDK: scan error (the stand-in radio never fails).
package com.kontakt.sdk.android.ble.exception;

public class ScanError {
}
