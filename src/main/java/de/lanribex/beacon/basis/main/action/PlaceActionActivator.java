/*
 * Lists the triggers for a place action, each paired with a lowercase key. `fromString` matches
 * that key ignoring case and returns null for null or unknown input; `toString` returns the key.
 */
package de.lanribex.beacon.basis.main.action;

public enum PlaceActionActivator {
    ENTER("enter"), EXIT("exit"), ENTEREXIT("enterexit");

    public static PlaceActionActivator fromString(String val) {
        if (val != null) {
            for (PlaceActionActivator e : PlaceActionActivator.values()) {
                if (val.equalsIgnoreCase(e.val)) {
                    return e;
                }
            }
        }
        return null; // not found
    }

    private String val;

    PlaceActionActivator(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return this.val;
    }
}
