/*
 * Declares an empty final class with no fields or methods.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

public final class SharedPreferencesManager {
}
