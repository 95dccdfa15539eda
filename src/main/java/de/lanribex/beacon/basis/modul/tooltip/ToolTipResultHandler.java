/*
 * Wraps the static tooltip list in the handler interface. Every instance reads and changes the
 * same list, which ToolTipFactory and the fragments also use directly.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import java.util.List;
import java.util.Vector;

public class ToolTipResultHandler implements ToolTipResultHandlerInterface
{
	public static List<ToolTip> tList = new Vector<ToolTip>();
	
	@Override
	public final void addToolTip(ToolTip tip)
	{ToolTipResultHandler.tList.add(tip);}
	
	@Override
	public final List<ToolTip> getToolTips()
	{return ToolTipResultHandler.tList;}

	@Override
	public final void removeToolTip(ToolTip tip)
	{ToolTipResultHandler.tList.remove(tip);}
}
