/*
 * Holds an immutable list of level numbers indexed from 1, where unset entries read as -1.
 * withLevel never changes the receiver: it returns the same instance when nothing changes, or a
 * new one backed by a copied or enlarged array.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

final public class HierarchyLevels 
{
    // levels are numbered from 1; a level that is not set has the value -1
    private static final int[] EMPTY_LEVELS = new int[0];
    /**
     * This is the shared empty instance with no levels set.
     */
    public static final HierarchyLevels ROOT = new HierarchyLevels();
    private final int[] levels;
    
    public HierarchyLevels()
    {
        levels = EMPTY_LEVELS;
    }
    public int getLevel(int number)
    {
        // Converts to a 0-based index; numbers 0 and below, and numbers past the array's end, all
        // read as -1.
        --number;
        
        if (number < 0) return -1;
        if (number < levels.length) return levels[number];
        return -1;
    }
    
    public int size()
    {
        return levels.length;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Hierarchy Levels: [");
        for (int i = 0; i < levels.length; ++i)
        {
            if (i > 0) sb.append(", ");
            sb.append(levels[i]);
        }
        sb.append("]");
        return sb.toString();
    }
    
    private HierarchyLevels(int[] levels)
    {
        this.levels = levels;
    }
    
    public HierarchyLevels withLevel(int number, int level) throws CloneNotSupportedException
    {
        --number;
        
        if (number < 0) return this;
        
        int[] tmp = null;
        
        // Setting a value that is already there returns this without copying.
        if (number < levels.length)
        {
            if (levels[number] == level)
            {
                return this;
            }
            tmp = (int[])levels.clone();
        }
        else
        {
            // Grows the array and fills the gaps with -1: withLevel(3, 5) on an empty instance
            // gives [-1, -1, 5].
            tmp = new int[number + 1];
            for (int i = 0; i < levels.length; ++i) tmp[i] = levels[i];
            for (int i = levels.length; i < tmp.length; ++i) tmp[i] = -1;
        }
        
        Assert.assertTrue(tmp != null);
        tmp[number] = level;
        
        return new HierarchyLevels(tmp);
    }
    
}
