/*
 * Defines a closed set of summary operations, each a shared constant that wraps an integer code
 * from 0 to 10. getCode exposes the code for switching on and storing, and fromCode turns a stored
 * code back into the matching shared constant.
 */
package com.dranetor.reports.queryengine;

public final class SummaryOperation {
    /**
     * These codes are the values switches key on and that get stored in archives, so renumbering
     * one changes how previously stored operations are read back.
     */
    public static final int NONE_CODE = 0;
    public static final int SUM_CODE = 1;
    public static final int AVG_CODE = 2;
    public static final int MAX_CODE = 3;
    public static final int MIN_CODE = 4;
    public static final int COUNT_CODE = 5;
    public static final int DISTINCT_COUNT_CODE = 6;
    public static final int STDDEV_CODE = 7;
    public static final int POPULATION_STDDEV_CODE = 8;
    public static final int VARIANCE_CODE = 9;
    public static final int POPULATION_VARIANCE_CODE = 10;

    public static final SummaryOperation NONE =
        new SummaryOperation(NONE_CODE);
    public static final SummaryOperation SUM =
        new SummaryOperation(SUM_CODE);
    public static final SummaryOperation AVG =
        new SummaryOperation(AVG_CODE);
    public static final SummaryOperation MAX =
        new SummaryOperation(MAX_CODE);
    public static final SummaryOperation MIN =
        new SummaryOperation(MIN_CODE);
    public static final SummaryOperation COUNT =
        new SummaryOperation(COUNT_CODE);
    public static final SummaryOperation DISTINCT_COUNT =
        new SummaryOperation(DISTINCT_COUNT_CODE);
    public static final SummaryOperation STDDEV =
        new SummaryOperation(STDDEV_CODE);
    public static final SummaryOperation POPULATION_STDDEV =
        new SummaryOperation(POPULATION_STDDEV_CODE);
    public static final SummaryOperation VARIANCE =
        new SummaryOperation(VARIANCE_CODE);
    public static final SummaryOperation POPULATION_VARIANCE =
        new SummaryOperation(POPULATION_VARIANCE_CODE);

    /**
     * The initial NONE_CODE is overwritten by the constructor.
     */
    private int code = NONE_CODE;

    /**
     * No range check is made here, and each call creates a new object, so reference equality with
     * the constants holds only for values taken from the constants or fromCode.
     */
    public SummaryOperation(int i) {
        code = i;
    }

    public static final SummaryOperation fromCode(int i)
        throws IndexOutOfBoundsException
    {
        // For example, a code of 5 yields COUNT; any value outside 0 to 10 throws
        // IndexOutOfBoundsException rather than falling back to NONE.
        switch (i) {
        case NONE_CODE:
            return NONE;
        case SUM_CODE:
            return SUM;
        case AVG_CODE:
            return AVG;
        case MAX_CODE:
            return MAX;
        case MIN_CODE:
            return MIN;
        case COUNT_CODE:
            return COUNT;
        case DISTINCT_COUNT_CODE:
            return DISTINCT_COUNT;
        case STDDEV_CODE:
            return STDDEV;
        case POPULATION_STDDEV_CODE:
            return POPULATION_STDDEV;
        case VARIANCE_CODE:
            return VARIANCE;
        case POPULATION_VARIANCE_CODE:
            return POPULATION_VARIANCE;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public int getCode() {
        return code;
    }
}
