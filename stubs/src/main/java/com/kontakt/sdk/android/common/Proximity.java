// Stand-in for the Kontakt beacon SDK: proximity zone of a beacon.
package com.kontakt.sdk.android.common;

public enum Proximity {
    IMMEDIATE, NEAR, FAR, UNKNOWN
}
