package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.List;

/**
 * Holds a list, an expanded flag, two indices and a count.
 */
public class FormatState
{
    /**
     * Public mutable fields with no checks; items may be null.
     */
    public List items = null;
	public boolean expanded = false;

    public int rowIndex = 0;
	public int columnIndex = 0;
	public int count = 0;

    /**
     * Constructor
     * @param items_p The items
     * @param expanded_p The expanded flag
     * @param rowIndex_p The row index
     * @param columnIndex_p The column index
     * @param count_p The count
     */
    public FormatState
    (List items_p, 
     boolean expanded_p, 
     int rowIndex_p, 
     int columnIndex_p, 
     int count_p)
    {
        // The list reference is stored as given.
        items = items_p;
        expanded = expanded_p;

		rowIndex = rowIndex_p;
		columnIndex = columnIndex_p;

		count = count_p;
	}
}
