/*
 * Maps the four integer kind codes to four shared ActionKind instances, one per code. The of
 * method returns the existing instance for a code, and getValue gives the code back, so instances
 * can be compared by reference.
 */
package com.jalrolor.sdk.occa.report.application;

final class ActionKind
{
    public static final int  RECORD_KIND                = 1;

    public static final int GROUP_KIND                  = 2;

    public static final int GROUP_SORT_KIND             = 3;

    public static final int RECORD_SORT_KIND            = 4;

    /**
     * The of method hands back these constants rather than building new objects.
     */
    public static final ActionKind record = new ActionKind(RECORD_KIND);

    public static final ActionKind group = new ActionKind(GROUP_KIND);

    public static final ActionKind groupSort = new ActionKind(GROUP_SORT_KIND);

    public static final ActionKind recordSort = new ActionKind(RECORD_SORT_KIND);

    // the integer value of the kind
    private int value = RECORD_KIND;

    // private constructor
    private ActionKind(int val)
    {
        this.value = val;
    }

    // factory method
    public static final ActionKind of(int val)
    {
        switch(val)
        {
            case RECORD_KIND:
                return record;
            case GROUP_KIND:
                return group;
            case GROUP_SORT_KIND:
                return groupSort;
            case RECORD_SORT_KIND:
                return recordSort;
            default:
                // Codes outside 1 to 4, such as 0 or 5, throw instead of returning null.
                throw new IndexOutOfBoundsException();
        }

    }

    // gets the value
    public int getValue()
    {
        return this.value;
    }
}
