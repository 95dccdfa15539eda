/*
 * Represents a proximity-type action: an activator that sets the required proximity, a margin and
 * a marker id, plus region and document ids. The constructor stores these and sets the type to
 * PROXIMITY. `isFavorite` asks `FavoriteAGPreferencesManager` about a key built from this action's
 * id and an index, and `hasDifferentMarkerId` compares an id against the stored marker.
 */
package de.lanribex.beacon.basis.main.action;

import android.content.Context;

import de.lanribex.beacon.basis.modul.video.FavoriteAGPreferencesManager;

import java.util.List;

public class ProximityAction extends AbstractAction {

    // proximity activator
    private final ProximityActionActivator activator;

    private final int margin;

    private int markerId;

    @Override
    protected void setType() {
        this.type = ActionType.PROXIMITY;
    }

    public ProximityAction(ProximityActionActivator activator, int margin, List<Integer> regionIDs,
            List<Integer> documents, int markerId) {
        super();
        this.activator = activator;
        this.margin = margin;
        this.markerId = markerId;
        this.regionIDs = regionIDs;
        this.documents = documents;
        this.setType();
    }

    public ProximityActionActivator getActivator() {
        return this.activator;
    }

    public int getMargin() {
        return this.margin;
    }

    public int getMarkerId() {
        return this.markerId;
    }

    public boolean isFavorite(Context context, int i) {
        // The key is the id, a colon and the index: id "7" with i 2 gives "7:2", and an unset id
        // gives "null:2".
        return FavoriteAGPreferencesManager.getInstance(context).isProxAFavoriteIndex(this.id + ":" + i);
    }

    public boolean hasDifferentMarkerId(int id) {
        return id != markerId;
    }

    @Override
    public final String toString() {
        return "ProximityAction [activator=" + this.activator + ", margin=" + this.margin
                + ", regionIDs=" + this.regionIDs + "ID " + this.id + "]";
    }
}
