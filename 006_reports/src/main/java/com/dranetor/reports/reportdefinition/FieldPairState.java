package com.dranetor.reports.reportdefinition;

/**
 * Holds two format holders, each with a flag telling whether it has been set.
 */
public class FieldPairState
{
    private boolean first = false;
    private boolean second = false;
    private FormatHolder caption = null;
    private FormatHolder hintText = null;

    /**
     * The only constructor copies another state. Its holders are wrapped in new FormatHolder
     * objects, so the copy does not share them with src.
     */
    FieldPairState (final FieldPairState src)
    {
        this.first = src.first;
        this.second = src.second;
        this.caption = new FormatHolder (src.caption);
        this.hintText = new FormatHolder (src.hintText);
    }

    /**
     * Returns <code>true</code> if and only if the first object was set.
     * @return <code>true</code> if the first object was set.
     */
    boolean isFirstSet() { return this.first; }

    /**
     * Returns the first object
     * @return the first object
     */
    FormatHolder getFirst() { return this.caption; }

    /**
     * Stores the first formatHolder and marks it as set.
     * @param value The formatHolder to save
     */
    void setFirst (final FormatHolder value)
    {
        // A flag records that the setter was called, not that the value is non-null:
        // setFirst(null) still marks the first as set.
        first = true;
        this.caption = value;
    }

    /**
     * Returns <code>true</code> if and only if the second object was set.
     * @return <code>true</code> if the second object was set.
     */
    boolean isSecondSet() { return this.second; }

    /**
     * Returns the second object
     * @return the second object.
     */
    FormatHolder getSecond() { return this.hintText; }

    /**
     * Stores the second formatHolder and marks it as set.
     * @param value The formatHolder to save
     */
    void setSecond (final FormatHolder value)
    {
        second = true;
        this.hintText = value;
    }

}
