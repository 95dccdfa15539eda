package de.lanribex.beacon.basis.manager;

import de.lanribex.beacon.basis.BeaconObserver;

/**
 * Jedes Reagieren auf Beacons wird via diesesm Interface erledigt
 */
public interface BeaconListListener extends BeaconObserver {
    /**
     * Eine zugeordnete Beaconliste wurde entdeckt
     *
     * @param beaconlist hat ausgelöst
     * @return war die Durchführung erfolgreich
     */
    boolean onDiscover(BeaconList beaconlist);

    /**
     * Prüft, ob die Beaconliste außer Sicht ist
     *
     * @param beaconList zu prüfende Liste
     * @return true, wenn die Liste nicht mehr aktiv bleiben soll
     */
    boolean outOfSight(BeaconList beaconList);

    /**
     * @return ob der Listener derzeit auf Beacons reagiert
     */
    boolean doesListen();
}
