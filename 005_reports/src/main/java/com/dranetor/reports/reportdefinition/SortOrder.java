package com.dranetor.reports.reportdefinition;

/**
 *  A type safe enumeration of sort orders for sortable objects
 */
public final class SortOrder
{
    //{ Constants

    public static final int ASCENDING_VALUE = 0;
    /**
     * The codes are stored values and fromCode maps them back, so they must not be renumbered.
     */
    public static final int DESCENDING_VALUE = 1;
    public static final int ORIGINAL_VALUE = 2;
    public static final int SPECIFIED_VALUE = 3;

    public static final SortOrder ASCENDING = new SortOrder(ASCENDING_VALUE);
    public static final SortOrder DESCENDING = new SortOrder(DESCENDING_VALUE);
    public static final SortOrder ORIGINAL = new SortOrder(ORIGINAL_VALUE);
    public static final SortOrder SPECIFIED = new SortOrder(SPECIFIED_VALUE);

    //} Constants

    //{ Instance Variables

    private final int code;

    //} Instance Variables

    //{ Constructors

    private SortOrder(int code)
    {
        this.code = code;
    }

    //} Constructors

    //{ Operations

    /**
     * Returns the SortOrder indicated by the specified code.<br>
     * Throws IndexOutOfBoundsException if <code>code</code> is not an index of an element of this class.
     */
    public static SortOrder fromCode(int code) throws IndexOutOfBoundsException
    {
        // Only codes 0 to 3 are accepted; any other code throws, so a bad stored value fails at
        // once.
        switch (code)
        {
        case 0:
            return ASCENDING;
        case 1:
            return DESCENDING;
        case 2:
            return ORIGINAL;
        case 3:
            return SPECIFIED;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the code for this SortOrder.
     */
    public int getCode()
    {
        return this.code;
    }

    public String toString()
    {
        switch (this.code)
        {
        case 0:
            return "ascending";
        case 1:
            return "descending";
        case 2:
            return "original order";
        case 3:
            return "specified order";
        default:
            // Only seen for a code outside 0 to 3, which the private constructor never receives
            // from the constants.
            return "???";
        }
    }

    //} Operations
}
