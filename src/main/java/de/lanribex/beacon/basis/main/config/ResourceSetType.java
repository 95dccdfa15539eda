/*
 * Maps set-type identifiers to constants, ignoring case; null or unmatched strings give UNKNOWN,
 * and toString returns the identifier, which is null for UNKNOWN.
 */
package de.lanribex.beacon.basis.main.config;

public enum ResourceSetType {
	UNKNOWN(null), AG_MEDIA("audioguide_media"), AG_MEDIA_SELECT_HEADER(
			"audioguide_media_select_header"), CHALLENGE_QUESTION(
			"challenge_question"), CHALLENGE_REVEAL("challenge_reveal"), CHALLENGE_TITLE_BG(
			"challenge_title_bg"), AG_AR("audioguide_ar"), AG_TITLE(
			"audioguide_title_img");

	public static ResourceSetType fromString(String fromString) {
		if (fromString != null) {
			for (ResourceSetType t : ResourceSetType.values()) {
				if (fromString.equalsIgnoreCase(t.identifier)) {
					return t;
				}
			}
		}
		return UNKNOWN;
	}

	private String identifier;

	ResourceSetType(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String toString() {
		return this.identifier;
	}
}
