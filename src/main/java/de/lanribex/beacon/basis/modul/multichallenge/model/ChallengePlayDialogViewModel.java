/*
 * Holds, for the whole process, the ChallengeGroupItem that the play dialog works with. Callers
 * fetch the single instance through getInstance and set or read the item, which stays until it is
 * replaced.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

public class ChallengePlayDialogViewModel {

    private ChallengeGroupItem challengeGroupItem;

    private static ChallengePlayDialogViewModel _instance;

    private ChallengePlayDialogViewModel() {

    }

    public static ChallengePlayDialogViewModel getInstance(){
        // The instance is created on the first call, and later calls return the same object.
        if (_instance == null) {
            _instance = new ChallengePlayDialogViewModel();
            return _instance;
        } else
            return _instance;

    }
    public ChallengeGroupItem getChallengeGroupItem() {
        return challengeGroupItem;
    }

    public void setChallengeGroupItem(ChallengeGroupItem challengeGroupItem) {
        this.challengeGroupItem = challengeGroupItem;
    }

}
