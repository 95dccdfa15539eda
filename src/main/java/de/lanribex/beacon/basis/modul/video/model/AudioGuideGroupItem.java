/*
 * Declares a model type with no fields or methods.
 */
package de.lanribex.beacon.basis.modul.video.model;

public class AudioGuideGroupItem {

}
