/*
 * Table of levels indexed by a formula index counted from 1, where -1 marks an index with no
 * level. withLevel never changes an instance: it returns a new one with one entry changed, or this
 * one when nothing changes.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class HierarchyLevels
{
    private static final int[] EMPTY_LEVELS;
    public static final HierarchyLevels EMPTY;
    private final int[] levels;
    
    public HierarchyLevels() {
        this.levels = HierarchyLevels.EMPTY_LEVELS;
    }
    
    /**
     * Formula index 1 maps to levels[0]; an index of zero or less, or one past the table, gives
     * -1.
     */
    public int getLevel(int formulaIndex) {
        if (--formulaIndex < 0) {
            return -1;
        }
        if (formulaIndex < this.levels.length) {
            return this.levels[formulaIndex];
        }
        return -1;
    }
    
    public int getCount() {
        return this.levels.length;
    }
    
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder("Hierarchy Levels: [");
        for (int i = 0; i < this.levels.length; ++i) {
            if (i != 0) {
                s.append(", ");
            }
            s.append(this.levels[i]);
        }
        s.append("]");
        return s.toString();
    }
    
    private HierarchyLevels(final int[] levels) {
        this.levels = levels;
    }
    
    /**
     * Copies the table and sets one entry, growing the table and filling gaps with -1 when needed:
     * from an empty table, withLevel(3, 5) gives [-1, -1, 5]. An index of zero or less, or a level
     * already stored, returns this.
     */
    public HierarchyLevels withLevel(int formulaIndex, final int level) {
        if (--formulaIndex < 0) {
            return this;
        }
        int[] newLevels = null;
        if (formulaIndex < this.levels.length) {
            if (this.levels[formulaIndex] == level) {
                return this;
            }
            newLevels = this.levels.clone();
        }
        else {
            final int nextSize = formulaIndex + 1;
            newLevels = new int[nextSize];
            for (int i = 0; i < this.levels.length; ++i) {
                newLevels[i] = this.levels[i];
            }
            for (int i = this.levels.length; i < nextSize; ++i) {
                newLevels[i] = -1;
            }
        }
        CrystalAssert.assertTrue(newLevels != null);
        newLevels[formulaIndex] = level;
        return new HierarchyLevels(newLevels);
    }
    
    static {
        EMPTY_LEVELS = new int[0];
        EMPTY = new HierarchyLevels();
    }
}
