/*
 * Two constants, PDF_CONTENT and IMAGE_CONTENT, with no fields or methods.
 */
package de.lanribex.beacon.basis.modul.challenge;

public enum ContentEnum {
	PDF_CONTENT,
	IMAGE_CONTENT;
}
