/*
 * Adds and removes range filters in the shared BMWrapper, keeping each filter both in a collection
 * keyed by its beacon id and in one flat list, without duplicates.
 */
package de.lanribex.beacon.basis.unused;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BaseRangeFilterInterface;
import de.lanribex.beacon.basis.BeaconDiscoverEvent;

import java.util.List;
import java.util.Vector;

public class BaseRangingWrapper implements BeaconDiscoverEvent {

	static BMWrapper wrap = BMWrapper.instance();
	
	public BaseRangingWrapper(long beaconID) {
    }
	
	
	@Override
	public final void addFilter(BaseRangeFilterInterface filter) {
		if (wrap.filters.containsKey(filter.getBeaconID())) {
			if (!wrap.filters.get(filter.getBeaconID()).contains(filter))
				wrap.filters.get(filter.getBeaconID()).add(filter);
			if (!wrap.filtersList.contains(filter))
				wrap.filtersList.add(filter);
		} else {
			// First filter for a beacon id: its list is created and updateRanging runs; filters
			// added later for an id already present do not trigger it.
			List<BaseRangeFilterInterface> list = new Vector<BaseRangeFilterInterface>();
			wrap.filtersList.add(filter);
			list.add(filter);
			wrap.filters.put(filter.getBeaconID(), list);
			wrap.updateRanging();
		}
	}

	@Override
	public final void removeFilter(BaseRangeFilterInterface filter) {
		if (wrap.filters.containsKey(filter.getBeaconID())) {
			// The id's entry stays even when its list empties, so re-adding for that id takes the
			// first branch and skips updateRanging.
			wrap.filters.get(filter.getBeaconID()).remove(filter);
			wrap.filtersList.remove(filter);
		}
	}
	@Override
	public void removeFilterList(List<BaseRangeFilterInterface> list) {	
	}
}
