/*
 * Configuration entry for one module: id, a type string, action keys, levels, challenge entries
 * and audio guide entries, all lists stored and returned as passed. isType compares the type
 * ignoring case, so "Quiz" and "quiz" match.
 */
package de.lanribex.beacon.basis.main.config;

import de.lanribex.beacon.basis.main.level.Level;

import java.util.List;

/**
 * Configeintrag fuer ein Modul.
 * 
 */
public class ModuleConfig{

	private int id;
	private String type;
	private List<String> actions;
	private List<Level> levels;
	private List<ChallengeConfig> challengeConfigs;
	private List<AudioguideConfig> audioguideConfigs;

	public ModuleConfig(int id, String type, List<String> actions, List<Level> levels, List<ChallengeConfig> challengeConfigs, List<AudioguideConfig> audioguideConfigs) {
		this.id = id;
		this.type = type;
		this.actions = actions;
		this.levels = levels;
		this.challengeConfigs = challengeConfigs;
		this.audioguideConfigs = audioguideConfigs;
	}

	public List<AudioguideConfig> getAudioguideConfigs() {
		return audioguideConfigs;
	}

	public List<ChallengeConfig> getChallengeConfigs() {
		return challengeConfigs;
	}

	public List<String> getActions() {
		return actions;
	}

	public List<Level> getLevels() {
		return levels;
	}

	/**
	 * A null argument returns false, but a type constructed as null throws NullPointerException
	 * here.
	 */
	public boolean isType(String type){
		return this.type.equalsIgnoreCase(type);
	}
}
