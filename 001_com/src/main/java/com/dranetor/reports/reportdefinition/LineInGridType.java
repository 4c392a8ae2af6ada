package com.dranetor.reports.reportdefinition;

/**
 * The twenty lines of a grid object (cross-tab) that carry their own formatting. The index of each
 * kind is its position here; it matches the numbering of the client SDK's grid line types, so
 * fromValue(i) and that type's value i name the same line.
 */
public enum LineInGridType
{
    rowLabelsVerticalLines,
    rowLabelsHorizontalLines,
    rowLabelsTopBorder,
    rowLabelsBottomBorder,
    rowLabelsLeftBorder,
    rowLabelsRightBorder,
    columnLabelsVerticalLines,
    columnLabelsHorizontalLines,
    columnLabelsTopBorder,
    columnLabelsBottomBorder,
    columnLabelsLeftBorder,
    columnLabelsRightBorder,
    cellsVerticalLines,
    cellsHorizontalLines,
    cellsBottomBorder,
    cellsRightBorder,
    rowGrandTotalCell,
    rowGrandTotalLabel,
    columnGrandTotalCell,
    columnGrandTotalLabel;

    private static final LineInGridType[] allTypes = values();

    /**
     * @return the index of this line kind, 0 to 19.
     */
    public int getIndex()
    {
        return ordinal();
    }

    /**
     * @return every line kind, in index order.
     */
    public static LineInGridType[] getAllTypes()
    {
        return allTypes.clone();
    }

    /**
     * @param index an index from 0 to 19.
     * @return the line kind with that index.
     * @throws IllegalArgumentException when the index names no line kind.
     */
    public static LineInGridType fromIndex(int index)
    {
        if (index < 0 || index >= allTypes.length)
        {
            throw new IllegalArgumentException("Invalid line in grid type: " + index);
        }
        return allTypes[index];
    }

    /**
     * Same as fromIndex: the value of a line kind is its index.
     */
    public static LineInGridType fromValue(int value)
    {
        return fromIndex(value);
    }
}
