package com.dranetor.reports.formatter.formatter.objectformatter;

public class FormattedRowObject extends CompositeFormatter
{
    /**
     * The start and end indexes are kept but not read by any method in this class.
     */
    private final int startIndex;
    private final int endIndex;

    /**
     * Class Constructor for the Formatted Row Object
     */
    public FormattedRowObject(FormatState next, FormatState previous, int startIndex, int endIndex)
    {
        super(next, previous);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Returns a description of this object.
     */
    public String toString()
    {
        return "Formatted row object";
    }

    /**
     * Does nothing for rows.
     */
    protected void extendHeight(int newHeight) {}

    /**
     * Method getTypeName ()
     */
    public String getTypeName()
    {
        return "Row";
    }

    /**
     * Returns an empty description.
     */
    public String getDescription()
    {
        return "";
    }

    /**
     * A row has no value.
     */
    public Object getValue()
    {
        return null;
    }
}
