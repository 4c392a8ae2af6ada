/*
 * Presents an inner value grid under remapped indices. Level arguments pass through primaryMap and
 * row arguments through secondaryMap before they reach the inner grid. Indices that the inner grid
 * returns come back through unmap, which finds the position holding that inner index. Counts and
 * lookups by GroupPath pass straight through. For example, with primaryMap {2,0,1}, getValueAt(0,
 * r, c) reads inner level 2, and an inner level index of 2 maps back to 0.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IRecordProvider;

/**
 * Value grid that delegates to an inner grid, remapping level and row
 * indices through the given maps (a null map leaves indices unchanged).
 */
public class SwitchedValueGrid implements IRecordProvider.IValueGrid
{
    private final int[] primaryMap;
    private final int[] secondaryMap;

    private final IRecordProvider.IValueGrid inner;

    public SwitchedValueGrid(IRecordProvider.IValueGrid inner, int[] primaryMap, int[] secondaryMap)
    {
        this.inner = inner;
        this.primaryMap = primaryMap;
        this.secondaryMap = secondaryMap;
    }

    /**
     * A map entry holds the inner index for its position. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int mapPrimary(int n)
    {
        if (primaryMap != null)
            return primaryMap[n];
        return n;
    }

    private int mapSecondary(int n)
    {
        if (secondaryMap != null)
            return secondaryMap[n];
        return n;
    }

    /**
     * Searches linearly for the first position whose entry equals index. When the map is null or
     * has no match, the index is returned unchanged. With {2,0,1}, index 1 gives 2 and index 5
     * gives 5.
     */
    private static int unmap(int[] map, int index)
    {
        if (map != null)
            for (int n = 0; n < map.length; n++)
                if (map[n] == index)
                    return n;
        return index;
    }

    @Override
    public int getRowCount()
    {
        // Counts come from the inner grid unmapped. Indices up to these counts reach the map
        // arrays, so each array needs that many entries.
        return inner.getRowCount();
    }

    @Override
    public int getColumnCount()
    {
        return inner.getColumnCount();
    }

    @Override
    public int getLevelCount()
    {
        return inner.getLevelCount();
    }

    @Override
    public Object getValueForPath(GroupPath path)
    {
        // Lookups by path carry no index, so neither map applies.
        return inner.getValueForPath(path);
    }

    @Override
    public Object getValue(GroupPath path)
    {
        return inner.getValue(path);
    }

    @Override
    public Object getValueAt(int level, int row, int column)
    {
        level = mapPrimary(level);
        row = mapSecondary(row);
        return inner.getValueAt(level, row, column);
    }

    @Override
    public int getLevelIndex(GroupPath levelGroupPath)
    {
        // An inner index goes back through the inverse of the map that incoming indices use.
        return unmap(primaryMap, inner.getLevelIndex(levelGroupPath));
    }

    @Override
    public int getRowIndex(GroupPath levelGroupPath)
    {
        return unmap(secondaryMap, inner.getRowIndex(levelGroupPath));
    }

    @Override
    public GroupPath getPathAt(int level)
    {
        level = mapPrimary(level);
        return inner.getPathAt(level);
    }

    @Override
    public GroupPath getPath(int row)
    {
        row = mapSecondary(row);
        return inner.getPath(row);
    }

    /**
     * When atGroupLevelRows is true, the int is treated as a level and goes through primaryMap.
     * Otherwise it is treated as a row and goes through secondaryMap.
     */
    @Override
    public GroupPath getPath(int level, boolean atGroupLevelRows)
    {
        return atGroupLevelRows ? getPathAt(level) : getPath(level);
    }

    /**
     * Either branch reaches the inner grid without remapping.
     */
    @Override
    public Object getValueForPath(GroupPath path, boolean rowPath)
    {
        return rowPath ? getValueForPath(path) : getValue(path);
    }
}
