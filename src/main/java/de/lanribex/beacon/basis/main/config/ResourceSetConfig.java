/*
 * Groups resource ids under a set id and a set type; the String constructor parses the type with
 * ResourceSetType.fromString, so unknown names become UNKNOWN.
 */
package de.lanribex.beacon.basis.main.config;

import java.io.Serializable;
import java.util.List;

public class ResourceSetConfig implements Serializable {
	private static final long serialVersionUID = 3762776370353796852L;

	private int id;
	private ResourceSetType type;
	/**
	 * The list is stored as passed and returned as the same object by getResources.
	 */
	private List<Integer> resources;

	public ResourceSetConfig(int id, String type, List<Integer> resources) {
		this.id = id;
		this.type = ResourceSetType.fromString(type);
		this.resources = resources;
	}

	public ResourceSetConfig(int id, ResourceSetType type, List<Integer> resources) {
		this.id = id;
		this.type = type;
		this.resources = resources;
	}

	public int getId() {
		return id;
	}

	public List<Integer> getResources() {
		return resources;
	}

	public boolean isType(ResourceSetType t) {
		return this.type == t;
	}

	@Override
	public String toString() {
		return "RS: " + this.id + " type:" + this.type + " resources:"
				+ this.resources;
	}
}
