/*
 * Holds a package-visible range filter reference; the constructor sets no fields.
 */
package de.lanribex.beacon.basis.modul.video;

import de.lanribex.beacon.basis.BaseRangeFilterInterface;

public class VideoRangeWrapper {
    BaseRangeFilterInterface filter;

    public VideoRangeWrapper(long id){
    }


}
