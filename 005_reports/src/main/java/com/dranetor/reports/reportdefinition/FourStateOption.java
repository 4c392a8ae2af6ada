/*
 * Type-safe enumeration of four options known only by their indexes 0 to 3. The constructor is
 * private, so the four constants are the only instances and can be compared with ==.
 */
package com.dranetor.reports.reportdefinition;

public final class FourStateOption
{
    public static final int OPTION_0_INDEX = 0;
    public static final int OPTION_1_INDEX = 1;
    public static final int OPTION_2_INDEX = 2;
    public static final int OPTION_3_INDEX = 3;
    public static final FourStateOption OPTION_0 = new FourStateOption(OPTION_0_INDEX);
    public static final FourStateOption OPTION_1 = new FourStateOption(OPTION_1_INDEX);
    public static final FourStateOption OPTION_2 = new FourStateOption(OPTION_2_INDEX);
    public static final FourStateOption OPTION_3 = new FourStateOption(OPTION_3_INDEX);

    /**
     * This initializer is always replaced by the constructor argument.
     */
    private int index = OPTION_0_INDEX;

    private FourStateOption(int index) {
        this.index = index;
    }



    /**
     * Maps a stored index back to its shared instance; any index outside 0..3, such as 4 or -1,
     * throws IndexOutOfBoundsException.
     */
    public static final FourStateOption fromIndex(int index)
        throws IndexOutOfBoundsException
    {
        switch (index) {
            case OPTION_0_INDEX:    return OPTION_0;
            case OPTION_1_INDEX:    return OPTION_1;
            case OPTION_2_INDEX:    return OPTION_2;
            case OPTION_3_INDEX:    return OPTION_3;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getIndex() {
        return index;
    }
}
