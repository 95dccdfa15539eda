/*
 * Value holder for one challenge entry: id, name, action keys and an optional resource set id,
 * stored as passed and returned by getters.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;

public class ChallengeConfig {
    private int id;
    private String name;
    private List<String> actions;
    /**
     * May be null; check before unboxing to int.
     */
    private Integer resourceSet;

    public ChallengeConfig(int id, String name, List<String> actions, Integer resourceSet) {
        this.id = id;
        this.name = name;
        this.actions = actions;
        this.resourceSet = resourceSet;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getActions() {
        return actions;
    }

    public Integer getResourceSet() {
        return resourceSet;
    }
}
