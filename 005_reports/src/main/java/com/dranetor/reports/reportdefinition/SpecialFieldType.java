/*
 * Defines a fixed set of twenty-two special field kinds as shared instances, each holding an
 * integer code from 0 to 21. fromCode turns a code back into its instance, getCode returns it, and
 * toString looks up a display name in NAMES using that same code. The code constants, the
 * instances and the NAMES entries therefore have to stay in one order.
 */
package com.dranetor.reports.reportdefinition;

/**
 * A type safe enumeration of kinds of special fields.
 */
public final class SpecialFieldType
{
    //{ Constants
    public static final int PRINT_DATE_CODE = 0;
    /**
     * Codes run without gaps from 0 upward; toString indexes NAMES directly with them, so any new
     * code must be the next integer and needs a NAMES entry at that position.
     */
    public static final int PRINT_TIME_CODE = 1;
    public static final int MODIFICATION_DATE_CODE = 2;
    public static final int MODIFICATION_TIME_CODE = 3;
    public static final int DATA_DATE_CODE = 4;
    public static final int DATA_TIME_CODE = 5;
    public static final int RECORD_NUMBER_CODE = 6;
    public static final int PAGE_NUMBER_CODE = 7;
    public static final int GROUP_NUMBER_CODE = 8;
    public static final int TOTAL_PAGE_COUNT_CODE = 9;
    public static final int REPORT_TITLE_CODE = 10;
    public static final int REPORT_COMMENTS_CODE = 11;
    public static final int RECORD_SELECTION_CODE = 12;
    public static final int GROUP_SELECTION_CODE = 13;
    public static final int FILENAME_CODE = 14;
    public static final int FILE_AUTHOR_CODE = 15;
    public static final int FILE_CREATION_DATE_CODE = 16;
    public static final int PAGE_N_OF_M_CODE = 17;
    public static final int IN_REPEATED_GROUP_HEADER_CODE = 18;
    public static final int ON_FIRST_RECORD_CODE = 19;
    public static final int ON_LAST_RECORD_CODE = 20;
    public static final int DRILL_DOWN_GROUP_LEVEL_CODE = 21;

    /**
     * The constructor is private, so these are the only instances; two of them can be compared
     * with == as well as by code.
     */
    public static final SpecialFieldType PRINT_DATE = new SpecialFieldType(PRINT_DATE_CODE);
    public static final SpecialFieldType PRINT_TIME = new SpecialFieldType(PRINT_TIME_CODE);
    public static final SpecialFieldType MODIFICATION_DATE = new SpecialFieldType(MODIFICATION_DATE_CODE);
    public static final SpecialFieldType MODIFICATION_TIME = new SpecialFieldType(MODIFICATION_TIME_CODE);
    public static final SpecialFieldType DATA_DATE = new SpecialFieldType(DATA_DATE_CODE);
    public static final SpecialFieldType DATA_TIME = new SpecialFieldType(DATA_TIME_CODE);
    public static final SpecialFieldType RECORD_NUMBER = new SpecialFieldType(RECORD_NUMBER_CODE);
    public static final SpecialFieldType PAGE_NUMBER = new SpecialFieldType(PAGE_NUMBER_CODE);
    public static final SpecialFieldType GROUP_NUMBER = new SpecialFieldType(GROUP_NUMBER_CODE);
    public static final SpecialFieldType TOTAL_PAGE_COUNT = new SpecialFieldType(TOTAL_PAGE_COUNT_CODE);
    public static final SpecialFieldType REPORT_TITLE = new SpecialFieldType(REPORT_TITLE_CODE);
    public static final SpecialFieldType REPORT_COMMENTS = new SpecialFieldType(REPORT_COMMENTS_CODE);
    public static final SpecialFieldType RECORD_SELECTION = new SpecialFieldType(RECORD_SELECTION_CODE);
    public static final SpecialFieldType GROUP_SELECTION = new SpecialFieldType(GROUP_SELECTION_CODE);
    public static final SpecialFieldType FILENAME = new SpecialFieldType(FILENAME_CODE);
    public static final SpecialFieldType FILE_AUTHOR = new SpecialFieldType(FILE_AUTHOR_CODE);
    public static final SpecialFieldType FILE_CREATION_DATE = new SpecialFieldType(FILE_CREATION_DATE_CODE);
    public static final SpecialFieldType PAGE_N_OF_M = new SpecialFieldType(PAGE_N_OF_M_CODE);
    public static final SpecialFieldType IN_REPEATED_GROUP_HEADER = new SpecialFieldType(IN_REPEATED_GROUP_HEADER_CODE);
    public static final SpecialFieldType ON_FIRST_RECORD = new SpecialFieldType(ON_FIRST_RECORD_CODE);
    public static final SpecialFieldType ON_LAST_RECORD = new SpecialFieldType(ON_LAST_RECORD_CODE);
    public static final SpecialFieldType DRILL_DOWN_GROUP_LEVEL = new SpecialFieldType(DRILL_DOWN_GROUP_LEVEL_CODE);

    //} Constants

    //{ Instance Variables

    private final int code;

    //} Instance Variables

    //{ Constructors

    private SpecialFieldType(int code)
    {
        this.code = code;
    }

    //} Constructors

    //{ Accessors

    /**
     * Returns the SpecialFieldType indicated by the specified code.
     * <br>
     * Throws IndexOutOfBoundsException if <code>code</code> is not an index of an element of this class.
     */
    public static SpecialFieldType fromCode(final int code) throws IndexOutOfBoundsException
    {
        // Each case returns the instance built from the same constant, so for every instance
        // fromCode(getCode()) gives that instance back; for example 17 gives PAGE_N_OF_M.
        switch (code)
        {
        case PRINT_DATE_CODE:
            return PRINT_DATE;

        case PRINT_TIME_CODE:
            return PRINT_TIME;

        case MODIFICATION_DATE_CODE:
            return MODIFICATION_DATE;

        case MODIFICATION_TIME_CODE:
            return MODIFICATION_TIME;

        case DATA_DATE_CODE:
            return DATA_DATE;

        case DATA_TIME_CODE:
            return DATA_TIME;

        case RECORD_NUMBER_CODE:
            return RECORD_NUMBER;

        case PAGE_NUMBER_CODE:
            return PAGE_NUMBER;

        case GROUP_NUMBER_CODE:
            return GROUP_NUMBER;

        case TOTAL_PAGE_COUNT_CODE:
            return TOTAL_PAGE_COUNT;

        case REPORT_TITLE_CODE:
            return REPORT_TITLE;

        case REPORT_COMMENTS_CODE:
            return REPORT_COMMENTS;

        case RECORD_SELECTION_CODE:
            return RECORD_SELECTION;

        case GROUP_SELECTION_CODE:
            return GROUP_SELECTION;

        case FILENAME_CODE:
            return FILENAME;

        case FILE_AUTHOR_CODE:
            return FILE_AUTHOR;

        case FILE_CREATION_DATE_CODE:
            return FILE_CREATION_DATE;

        case PAGE_N_OF_M_CODE:
            return PAGE_N_OF_M;

        case IN_REPEATED_GROUP_HEADER_CODE:
            return IN_REPEATED_GROUP_HEADER;

        case ON_FIRST_RECORD_CODE:
            return ON_FIRST_RECORD;

        case ON_LAST_RECORD_CODE:
            return ON_LAST_RECORD;

        case DRILL_DOWN_GROUP_LEVEL_CODE:
            return DRILL_DOWN_GROUP_LEVEL;

        default:
            // Negative codes and codes above 21 throw IndexOutOfBoundsException instead of
            // returning null, so a caller passing a stored code gets an unchecked exception for an
            // unknown value.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the code for this SpecialFieldType.
     */
    public int getCode()
    {
        return this.code;
    }

    public String toString()
    {
        // Example: PAGE_N_OF_M has code 17 and NAMES[17] is "PageNofM". Every instance is built
        // with a code from 0 to 21 and NAMES has 22 entries, so the lookup stays in range.
        return (NAMES[getCode()]);
    }

    //} Accessors

    //{ Statics

    private static final String[] NAMES =
    {
        "PrintDate",
        "PrintTime",
        "ModificationDate",
        "ModificationTime",
        "DataDate",
        "DataTime",
        "RecordNumber",
        "PageNumber",
        "GroupNumber",
        "TotalPageCount",
        "ReportTitle",
        "ReportComments",
        "RecordSelection",
        "GroupSelection",
        "Filename",
        "FileAuthor",
        "FileCreationDate",
        "PageNofM",
        "InRepeatedGroupHeader",
        "OnFirstRecord",
        "OnLastRecord",
        "DrillDownGroupLevel"
    };

    //} Statics
}
