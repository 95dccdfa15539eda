/*
 * Document entry: its id, a type string matched case-insensitively by isType, and the resource set
 * ids, returned as the same list that was passed in.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;

public class DocumentConfig{
    private int id;
    private String type;
    private List<Integer> resourcesSets;

    public DocumentConfig(int id, String type, List<Integer> resourcesSets) {
        this.id = id;
        this.type = type;
        this.resourcesSets = resourcesSets;
    }

    public List<Integer> getResourceSets(){
        return resourcesSets;
    }

    public boolean isType(String type){
        return this.type.equalsIgnoreCase(type);
    }

}
