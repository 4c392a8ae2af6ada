package com.dranetor.reports.reportdefinition;

/**
 * Holds two formats, each with a flag telling whether it has been set.
 */
public class ValuePair
{
    /**
     * The flags record whether a setter was called, so a null format set explicitly still counts
     * as set.
     */
    private boolean firstSet = false;
    private boolean secondSet = false;

    /**
     * The first format.
     */
    private GridFormat first = null;
    /**
     * The second format.
     */
    private GridFormat second = null;


    /**
     * copy ctor...
     */
    ValuePair(ValuePair vp)
    {
        firstSet = vp.firstSet;
        secondSet = vp.secondSet;
        // Each format is copied through the GridFormat constructor rather than shared, including
        // when the source format is null.
        first = new GridFormat(vp.first);
        second = new GridFormat(vp.second);
    }

    /**
     * is the first format set? 
     * @return true if we have a known first format
     */
    boolean isFirstSet()
    {
        return firstSet;
    }


    /**
     * get the first format 
     * @return the first format
     */
    GridFormat getFirst()
    {
        return first;
    }

    /**
     * set the first format object
     * @param format 
     */
    void setFirst(GridFormat format)
    {
        // Marking before assigning means a null argument still sets the flag.
        firstSet = true;
        first = format;
    }


    /**
     * is the second format set ?
     * @return true if we have a known second format
     */
    boolean isSecondSet()
    {
        return secondSet;
    }

    /**
     * get the second format
     * @return the second format
     */
    GridFormat getSecond()
    {
        return second;
    }
    
    /**
     * set the second format object
     * @param format 
     */
    void setSecond(GridFormat format)
    {
        secondSet = true;
        second = format;
    }
}
