package de.lanribex.beacon.basis.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 date-times as used in the config, e.g. "2024-05-01T10:00:00+0200",
 * "2024-05-01T10:00:00+02:00" or "2024-05-01T08:00:00Z". Fractional seconds are ignored.
 */
public class ISO8601DateParser {

	/**
	 * Throws ParseException for null, a missing zone or any other form.
	 */
	public static Date parse(String input) throws ParseException {
		if (input == null) {
			throw new ParseException("null date", 0);
		}
		String s = input.trim();
		// "Z" means UTC.
		if (s.endsWith("Z") || s.endsWith("z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		} else {
			// "+hh:mm" becomes "+hhmm", which SimpleDateFormat's Z accepts.
			int len = s.length();
			if (len > 6 && s.charAt(len - 3) == ':'
					&& (s.charAt(len - 6) == '+' || s.charAt(len - 6) == '-')) {
				s = s.substring(0, len - 3) + s.substring(len - 2);
			}
		}
		// Drop fractional seconds: "10:00:00.123+0200" -> "10:00:00+0200".
		int dot = s.indexOf('.');
		if (dot > 0) {
			int end = dot + 1;
			while (end < s.length() && Character.isDigit(s.charAt(end))) {
				end++;
			}
			s = s.substring(0, dot) + s.substring(end);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		df.setLenient(false);
		return df.parse(s);
	}
}
