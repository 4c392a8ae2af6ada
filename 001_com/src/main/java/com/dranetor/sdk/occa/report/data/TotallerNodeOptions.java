package com.dranetor.sdk.occa.report.data;

/**
 * Exposes properties used to specify the Formulas 
 * <p>
 * This is a ROM enumeration in the Crystal.Report.Data hierarchy. 
 * Not intended for direct use. Used to expose details to compute Formulas
 * that cannot be computed at run time.
 */
public final class TotallerNodeOptions
{
    // ------ Constructors

    /**
     * Constructor
     * 
     * @param value
     *            int
     */
    private TotallerNodeOptions(int value)
    {
        // Only the isLeafNode constant is ever constructed.
        this.value = value;
    }

    // factory methods
    /**
     * Get an instance from the integer form
     * 
     * @param value
     *            int value to convert
     * @return retval instance of this type
     */
    public static final TotallerNodeOptions from_int(int value)
    {
        // Only 1 is valid; any other value, including 0, throws.
        switch (value) {
            case _isLeafNode:
                return isLeafNode;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Get an instance from the string form
     * 
     * @param str
     *            String value to convert
     * @return retval instance of this type
     */
    public static final TotallerNodeOptions from_string(String str)
    {
        // A null str throws NullPointerException, and an unknown string throws
        // IndexOutOfBoundsException.
        if (str.equals("IsLeafNode")) {
            return isLeafNode;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * string form of this object
     * 
     * @return retval string
     */
    public String toString()
    {
        switch (value) {
            case _isLeafNode:
                return "IsLeafNode";
            default:
                return null;
        }
    }

    /**
     * return the int form of this object
     * 
     * @return retval the integer value
     */
    public int value()
    {
        return this.value;
    }

    // ---- data
    /** Node is a leaf node */
    public static final int _isLeafNode = 1;

    /** Node is a leaf node */
    public static final TotallerNodeOptions isLeafNode = new TotallerNodeOptions(
        _isLeafNode);

    /**
     * int value
     */
    private int value = 0;
}
