/*
 * Adds, removes and lists the app's tooltips behind one interface.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import java.util.List;

public interface ToolTipResultHandlerInterface
{
	List<ToolTip> getToolTips();
	
	void addToolTip(ToolTip tip);
	void removeToolTip(ToolTip tip);
}
