/*
 * Four fixed instances coded 0 to 3 stand for qualifier placements. fromCode turns a code into its
 * shared instance and toString gives that instance's name.
 */
package com.dranetor.reports.queryengine.quoting;

public final class QualifierPosition {
    public static final int UNKNOWN_ID = 0;

    public static final int NO_QUALIFIER_ID = 1;

    public static final int QUALIFIER_AT_START_ID = 2;

    public static final int QUALIFIER_AT_END_ID = 3;

    public static final QualifierPosition UNKNOWN = new QualifierPosition(0);

    public static final QualifierPosition NO_QUALIFIER = new QualifierPosition(1);

    public static final QualifierPosition QUALIFIER_AT_START = new QualifierPosition(2);

    public static final QualifierPosition QUALIFIER_AT_END = new QualifierPosition(3);

    /**
     * Always set by the constructor, so the 0 initializer is overwritten.
     */
    private int code = 0;

    private QualifierPosition(int code) {
        this.code = code;
    }

    /**
     * Codes outside 0 to 3 throw IndexOutOfBoundsException, and this class offers no validity
     * check, so callers converting stored codes must handle the exception.
     */
    public static final QualifierPosition fromCode(int result) throws IndexOutOfBoundsException {
        switch (result) {
        case UNKNOWN_ID:
            return UNKNOWN;

        case NO_QUALIFIER_ID:
            return NO_QUALIFIER;

        case QUALIFIER_AT_START_ID:
            return QUALIFIER_AT_START;

        case QUALIFIER_AT_END_ID:
            return QUALIFIER_AT_END;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public int getCode() {
        return this.code;
    }

    public String toString() {
        switch (this.code) {
        case UNKNOWN_ID:
            return "unknown"; //$NON-NLS-1$
        case NO_QUALIFIER_ID:
            return "noQualifier"; //$NON-NLS-1$
        case QUALIFIER_AT_START_ID:
            return "qualifierAtStart"; //$NON-NLS-1$
        case QUALIFIER_AT_END_ID:
            return "qualifierAtEnd"; //$NON-NLS-1$
        // Unreachable, since only the four listed codes are ever constructed; it falls through to
        // return an empty string without asserting.
        default:
            break;
        }

        return ""; //$NON-NLS-1$
    }
}
