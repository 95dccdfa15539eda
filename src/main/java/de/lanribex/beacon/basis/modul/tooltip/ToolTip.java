/*
 * Holds one tooltip: the module id it belongs to, given at construction, and the image paths of
 * its pages in insertion order, which ToolTipPagerAdapter turns into one page each.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import java.util.List;
import java.util.Vector;

public class ToolTip
{
    private final String modulRef;
    private final List<String> iList = new Vector<>();

    public ToolTip(String modulRef)
    {this.modulRef = modulRef;}

    public final void addImagePath(String path)
    {
        iList.add(path);
    }

    public final List<String> getiList()
    {return iList;}

    public final String getModulRef()
    {
        return modulRef;
    }

    @Override
    public final String toString()
    {
        return "ToolTip [modulRef=" + modulRef + ", iList=" + iList + "]";
    }
}
