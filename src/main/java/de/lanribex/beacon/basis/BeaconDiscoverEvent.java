/*
 * Lets callers add and remove range filters, one at a time or as a list.
 */
package de.lanribex.beacon.basis;

import java.util.List;

public interface BeaconDiscoverEvent {
	
	void addFilter(BaseRangeFilterInterface filter);
	
	void removeFilter(BaseRangeFilterInterface filter);
	
	void removeFilterList(List<BaseRangeFilterInterface> action);

}
