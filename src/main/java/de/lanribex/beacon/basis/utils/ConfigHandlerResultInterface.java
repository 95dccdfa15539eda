/*
 * Declares lookup by id, adding, removing and listing of Challenge objects; adding, removing and
 * listing of Exponat objects; and getChallengePunkteStand returning an int.
 */
package de.lanribex.beacon.basis.utils;

import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.Exponat;

import java.util.List;

public interface ConfigHandlerResultInterface {
	Challenge getChallengeByID(int ID);
	void addExponat(Exponat ex);
	void removeExponat(Exponat ex);
	void addChallenge(Challenge challenge);
	void removeChallenge(Challenge challenge);
	List<Challenge> getChallenges();
	List<Exponat> getExponate();
	int getChallengePunkteStand();
}
