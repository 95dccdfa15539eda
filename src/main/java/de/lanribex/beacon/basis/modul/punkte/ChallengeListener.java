/*
 * Receives a discovered challenge and returns whether it was handled.
 */
package de.lanribex.beacon.basis.modul.punkte;

import de.lanribex.beacon.basis.modul.challenge.Challenge;

public interface ChallengeListener {
    public boolean challengeDiscovered(Challenge c);
}
