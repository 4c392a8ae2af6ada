package com.dranetor.reports.common;

/*
 * This class stores an immutable list of levels, where the ith item in the 
 * list contains the level for record-based group number i+1.
 */
public final class HierarchyLevels {

    /**
     * Immutable. Entry i holds the level for group number i + 1, and -1 means no level.
     */
    static private final int[] EMPTY_LEVELS = new int[0];
    
    public static final HierarchyLevels EMPTY = new HierarchyLevels();
    
    private final int[] levels;

    public HierarchyLevels() {
        this.levels = EMPTY_LEVELS;
    }
    
    /** Returns -1 if the group number is <= 0 or greater than the size of the list represented by 'this' */ 
    public int levelOf(int recordBasedGroupNumber) {
        // Group numbers are 1-based. Numbers 0 and below, or past the end, give -1.
        final int index = recordBasedGroupNumber-1;
        if (index < 0) {
            return -1; 
        } else if (index < levels.length) {
            return levels[index];
        } else {
            return -1;
        }
    }
    
    public int levelCount() {
        return levels.length;
    }
    
    public String toString() {
        StringBuilder buf = new StringBuilder("Hierarchy Levels: [");
        for (int i = 0; i < levels.length; i++) {
            // The separator comes before every element except the first, so the output
            // never starts with "[, ".
            if (i > 0) buf.append(", ");
            buf.append(levels[i]);
        }
        buf.append("]");
        return buf.toString();
    }
    
    /**
     * Takes ownership of the array. Callers pass only arrays that are freshly built.
     */
    private HierarchyLevels(int[] updatedLevels) {
        this.levels = updatedLevels;
    }

    /** Returns another hierarchy levels object with updated data. This object is left unmodified */ 
    public HierarchyLevels withLevel(int recordBasedGroupNumber, int newLevel) {
        // A group number of 0 or less is ignored and returns this unchanged.
        final int level = recordBasedGroupNumber-1;
        if (level < 0) {
            return this;
        } else if (level < levels.length) {
            // Returns this when nothing would change, so that no new object is allocated.
            if (levels[level] == newLevel) {
                return this;
            } else {
                final int[] newLevels = levels.clone();
                newLevels[level] = newLevel;
                return new HierarchyLevels(newLevels);
            }
        } else {
            // Return a new object which encompasses all current levels plus the 
            // extra level; the gap between them is filled with -1
            final int[] newLevels = new int[level+1];
            for (int i = 0; i < levels.length; ++i) {
                newLevels[i] = levels[i];
            }
            for (int i = levels.length; i < newLevels.length-1; ++i) {
                newLevels[i] = -1;
            }
            newLevels[level] = newLevel;
            return new HierarchyLevels(newLevels);
        }
    }
}
