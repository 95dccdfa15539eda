package de.lanribex.beacon.basis.main.action;

/**
 * PLACE is set by PlaceAction and PROXIMITY by ProximityAction.
 */
public enum ActionType {
    PLACE, PROXIMITY
}
