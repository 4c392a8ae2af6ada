package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

/**
 *  DateTimeFieldFormatConditionFormulaType enumerated type.
 */
public final class DateTimeFieldFormatConditionFormulaType extends ConditionFormulaType {
    /**
     *  Order that the date and time components are displayed.
     */
    public static final int _dateTimeOrder = 0;
    /**
     *  Date and time separator.
     */
    public static final int _dateTimeSeparator = 1;

    /**
     *  Order that the date and time components are displayed.
     */
    public static final DateTimeFieldFormatConditionFormulaType dateTimeOrder = new DateTimeFieldFormatConditionFormulaType(_dateTimeOrder);
    /**
     *  Date and time separator.
     */
    public static final DateTimeFieldFormatConditionFormulaType dateTimeSeparator = new DateTimeFieldFormatConditionFormulaType(_dateTimeSeparator);

    /**
     *  Get the enumerated type from an integer index.
     *
     *  @param i_int int
     *
     *  @return DateTimeFieldFormatConditionFormulaType
     */
    public static final DateTimeFieldFormatConditionFormulaType from_int(int i_int) {
        // Codes outside 0 and 1 throw IndexOutOfBoundsException instead of returning null.
        switch (i_int) {
            case _dateTimeOrder :
                return dateTimeOrder;
            case _dateTimeSeparator :
                return dateTimeSeparator;
            default :
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     *  Get the enumerated type from a string name.
     *
     *  @param i_str java.lang.String
     *
     *  @return DateTimeFieldFormatConditionFormulaType
     */
    public static final DateTimeFieldFormatConditionFormulaType from_string(String i_str) {
        // Matching is exact and case sensitive; these names are the ones toString returns, so the
        // two must stay in step.
        if (i_str.equals("DateTimeOrder")) {
            return dateTimeOrder;
        }
        if (i_str.equals("DateTimeSeparator")) {
            return dateTimeSeparator;
        }
        // Unknown names throw IllegalArgumentException, unlike the other enumerated types here,
        // which throw IndexOutOfBoundsException.
        throw new IllegalArgumentException();
    }

    /**
     *  Get a string representation of this object.
     *
     *  @return String
     */
    @Override public String toString() {
        switch (this.code) {
            case _dateTimeOrder :
                return "DateTimeOrder";

            case _dateTimeSeparator :
                return "DateTimeSeparator";

            default :
                // Only reachable if a code outside the two constants were ever stored; the
                // constructor is private, so the shown code never does that.
                return null;
        }
    }

    /**
     *  Get an integer value representation of this object.
     *
     *  @return int
     */
    public int value() {
        return this.code;
    }

    /**
     * The constructor is private so only the two shared instances exist, which lets callers
     * compare them by reference.
     */
    private DateTimeFieldFormatConditionFormulaType(int code) {
        this.code = code;
    }

    private int code = 0;
}
