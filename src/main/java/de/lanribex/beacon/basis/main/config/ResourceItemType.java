/*
 * Maps type identifiers to constants, ignoring case; null or unmatched input gives UNKNOWN, whose
 * toString is null.
 */
package de.lanribex.beacon.basis.main.config;

public enum ResourceItemType {
	UNKNOWN(null), TEXT("text"), FILE("file"), URL("url");

	public static ResourceItemType fromString(String fromString) {
		if (fromString != null) {
			for (ResourceItemType t : ResourceItemType.values()) {
				// UNKNOWN's null identifier never matches, since equalsIgnoreCase returns false
				// for null.
				if (fromString.equalsIgnoreCase(t.identifier)) {
					return t;
				}
			}
		}
		return UNKNOWN;
	}

	private String identifier;

	ResourceItemType(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String toString() {
		return this.identifier;
	}
}
