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

    // A cut position measured relative to an optional parent state (the form that section and
    // span layouts build).
    private int position = 0;

    private FormatState parent = null;

    public FormatState(int position, FormatState parent)
    {
        this.position = position;
        this.parent = parent;
    }

    public FormatState(int position)
    {
        this(position, null);
    }

    public int getPosition()
    {
        return this.position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Adds the positions up the parent chain. For example, a parent at 100 with a child at 20
     * gives 120.
     */
    public int getAbsolutePosition()
    {
        return null != this.parent ? this.parent.getAbsolutePosition() + this.position : this.position;
    }

    /**
     * This base state always reports itself as resolved.
     */
    public boolean isResolved()
    {
        return true;
    }

    public String toString()
    {
        return describe("");
    }

    public String describe(String margin)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(margin).append("cutPosition: ").append(this.position).append("\n");
        return sb.toString();
    }
}
