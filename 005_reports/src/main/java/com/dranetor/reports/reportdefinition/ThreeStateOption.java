/*
 * Type-safe enumeration of three options known only by their indexes 0 to 2. The private
 * constructor limits instances to the three constants, so they can be compared with ==.
 */
package com.dranetor.reports.reportdefinition;

public final class ThreeStateOption
{
    public static final int OPTION_0_INDEX = 0;
    public static final int OPTION_1_INDEX = 1;
    public static final int OPTION_2_INDEX = 2;
    public static final ThreeStateOption OPTION_0 = new ThreeStateOption(OPTION_0_INDEX);
    public static final ThreeStateOption OPTION_1 = new ThreeStateOption(OPTION_1_INDEX);
    public static final ThreeStateOption OPTION_2 = new ThreeStateOption(OPTION_2_INDEX);
    /** The option a new setting starts with: index 0, the index a fresh instance holds. */
    public static final ThreeStateOption DEFAULT = OPTION_0;

    /**
     * This initializer is always replaced by the constructor argument.
     */
    private int index = OPTION_0_INDEX;

    private ThreeStateOption(int index) {
        this.index = index;
    }



    /**
     * Returns the shared instance for 0, 1 or 2; any other index, such as 3, throws
     * IndexOutOfBoundsException.
     */
    public static final ThreeStateOption fromIndex(int index)
        throws IndexOutOfBoundsException
    {
        switch (index) {
            case OPTION_0_INDEX:    return OPTION_0;
            case OPTION_1_INDEX:    return OPTION_1;
            case OPTION_2_INDEX:    return OPTION_2;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getIndex() {
        return index;
    }
}
