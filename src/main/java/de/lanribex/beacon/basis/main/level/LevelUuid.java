/*
 * Mutable holder of an int id, a String uuid and two further ints, ma and mi. Set them all at once
 * with the four-argument constructor, or one by one after the empty constructor. No setter checks
 * its argument, so null or negative values are stored unchanged.
 */
package de.lanribex.beacon.basis.main.level;

public class LevelUuid {
    private int id;
    private String uuid;
    private int ma;
    private int mi;

    public LevelUuid(int id, String uuid, int ma, int mi) {
        super();
        this.id = id;
        this.uuid = uuid;
        this.ma = ma;
        this.mi = mi;
    }

    public LevelUuid() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMa(int ma) {
        this.ma = ma;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMa() {
        return ma;
    }

    public int getMi() {
        return mi;
    }
}
