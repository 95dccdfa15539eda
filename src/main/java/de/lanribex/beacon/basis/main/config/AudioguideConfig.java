/*
 * Value holder for one audio guide entry: the constructor stores id, name, action keys, optional
 * resource set id and item count, and the getters return them unchanged, with the list kept by
 * reference.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;

public class AudioguideConfig {
    private int id;
    private String name;
    private List<String> actions;
    /**
     * Integer, so it may be null; a caller that unboxes it to int gets a NullPointerException when
     * no set is assigned.
     */
    private Integer resourceSet;
    private int num_items;

    public AudioguideConfig(int id, String name, List<String> actions, Integer resourceSet, int num_items) {
        this.id = id;
        this.name = name;
        this.actions = actions;
        this.resourceSet = resourceSet;
        this.num_items = num_items;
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

    public int getNumItems() {
        return num_items;
    }
}
