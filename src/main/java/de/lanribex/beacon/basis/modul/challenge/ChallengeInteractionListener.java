/*
 * Callback a challenge page uses to ask its host to close it.
 */
package de.lanribex.beacon.basis.modul.challenge;

public interface ChallengeInteractionListener {
    void onCDialogCloseBtnPressed();
}
