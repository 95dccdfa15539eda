/*
 * Callbacks between the points screen and its challenge dialog: a close notice and a listener
 * handoff.
 */
package de.lanribex.beacon.basis.modul.punkte;

public interface ChallengeCloseListener {
    public void onChallengeDialogClosed();
    public void setChallengeListener(ChallengeListener listener);
}
