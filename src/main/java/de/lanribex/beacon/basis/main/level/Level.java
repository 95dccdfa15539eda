/*
 * Plain holder pairing an int level with a LevelUuid. Build it with the two-argument constructor,
 * or use the empty constructor and then the setters. Nothing is validated, so a null uuid is kept
 * as given.
 */
package de.lanribex.beacon.basis.main.level;

public class Level {
    private int level;
    private LevelUuid uuid;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setUuid(LevelUuid uuid) {
        this.uuid = uuid;
    }

    public LevelUuid getUuid() {
        return this.uuid;
    }

    public Level() {
    }

    public Level(int level, LevelUuid uuid) {
        this.level = level;
        this.uuid = uuid;
    }
}
