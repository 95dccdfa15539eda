/*
 * Collects challenges and exhibits reported through ConfigHandlerResultInterface into static
 * lists, so every instance, the multichallenge factory and the module share the same data. It also
 * holds the static flags and the map from beacon list to challenge that MultichallengeModule uses
 * to register challenge beacons once and afterwards only rebind listeners.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.content.Context;

import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.Exponat;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChallengeResultHandler implements ConfigHandlerResultInterface {
    private final Context ctxt;
    public static List<Challenge> cList = new Vector<Challenge>();
    public static List<Exponat> eList = new Vector<Exponat>();
    /**
     * ready is set by MultichallengeFactory.build. challengeBeaconsInitDone is set by the module
     * once registration has finished.
     */
    public static boolean ready = false;
    public static boolean challengeBeaconsInitDone = false;
    public static Map<BeaconList, Challenge> beaconChallengeMap = new HashMap<>();


    public ChallengeResultHandler(Context con) {
        this.ctxt = con;
    }

    /**
     * Updates the BeaconListListener in the List of Beaconlists
     */
    public static void updateListeners(BeaconListListener l) {
        // Replaces the listener on each registered list. With an empty map nothing happens.
        for (BeaconList b : beaconChallengeMap.keySet()) {
            b.setListener(l);
        }
    }

    @Override
    public final void addChallenge(Challenge ce) {
        ChallengeResultHandler.cList.add(ce);

    }

    @Override
    public final void addExponat(Exponat exponat) {

        ChallengeResultHandler.eList.add(exponat);

    }


    @Override
    public final Challenge getChallengeByID(int id) {
        // A linear search that returns the first challenge with a matching cID, or null if none
        // matches.
        for (Challenge c : ChallengeResultHandler.cList) {
            if (c.getcID() == id) {
                return c;
            }
        }
        return null;
    }


    @Override
    public final List<Challenge> getChallenges() {

        // Returns the shared list itself, so a caller's changes are seen through every instance.
        return ChallengeResultHandler.cList;

    }

    @Override
    public final List<Exponat> getExponate() {

        return ChallengeResultHandler.eList;

    }

    @Override
    public final void removeChallenge(Challenge ce) {

        ChallengeResultHandler.cList.remove(ce);

    }

    @Override
    public final void removeExponat(Exponat exponat) {

        ChallengeResultHandler.eList.remove(exponat);

    }

    @Override
    public final int getChallengePunkteStand() {
        // Reports a score of 0 whatever the lists contain.
        return 0;
    }

}
