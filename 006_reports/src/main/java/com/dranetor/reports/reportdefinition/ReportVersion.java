/*
 * Wraps an int report version and treats any value below CURRENT as legacy. fromInt hands out
 * shared instances for the four named values and a new object for any other value.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Report version identifiers.
 */
public class ReportVersion {
   public final static int ZERO = 0x00000000;
   public final static int MAX = 0x0000FFFF;

   /** The legacy limit. */
   public final static int LEGACY_LIMIT = 0x00000700;

   /** The first non-legacy version. */
   public final static int CURRENT_FIRST = 0x00000701;
   public final static int CURRENT = CURRENT_FIRST;


    public final static ReportVersion ZERO_VERSION = new ReportVersion(ZERO);
    public final static ReportVersion MAX_VERSION = new ReportVersion(MAX);
    public final static ReportVersion LEGACY_VERSION = new ReportVersion(LEGACY_LIMIT);
    public final static ReportVersion CURRENT_VERSION = new ReportVersion(CURRENT);

    public final static ReportVersion DEFAULT_VERSION = CURRENT_VERSION;

    private int value = ZERO;

    private ReportVersion(int i) {value = i;}

    public final static ReportVersion fromInt(int i) {
        switch (i)
        {
            case ZERO:
              return ZERO_VERSION;
            case MAX:
                return MAX_VERSION;
            case LEGACY_LIMIT:
                return LEGACY_VERSION;
            case CURRENT:
                return CURRENT_VERSION;
            default:
                // Each call with an unnamed value makes a distinct object, and this class does not
                // override equals, so compare versions with getValue.
                return new ReportVersion(i);
        }

    }

    public int getValue() {return value;}

    /**
     * Query if the version is a legacy version.
     */
    public final boolean isLegacy() {
        // The test is strictly less than CURRENT: ZERO and LEGACY_LIMIT (0x700) are legacy, while
        // CURRENT (0x701) and MAX are not.
        return value < ReportVersion.CURRENT;
    }
}
