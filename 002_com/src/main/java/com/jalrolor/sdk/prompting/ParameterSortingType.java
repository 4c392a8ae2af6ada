/*
 * Type-safe enumeration of parameter sorting modes, built on private instances with int codes 0 to
 * 6 that convert to and from ints and strings. The alphabetical constants are aliases that share
 * the plain ascending and descending codes and instances, so both names compare equal by
 * reference.
 */
package com.jalrolor.sdk.prompting;

public final class ParameterSortingType {

    /**
     * Fixed at construction; one of the codes 0 to 6 defined below.
     */
    private final int intVal;

    public static final int _noSort = 0;

    public static final int _ascending = 1;

    public static final int _descending = 2;

    /**
     * Same codes as _ascending and _descending, so the alphabetical and plain names are one sort
     * mode.
     */
    public static final int _alphabeticalAscending = 1;

    public static final int _alphabeticalDescending = 2;

    public static final int _numericalAscending = 3;

    public static final int _numericalDescending = 4;

    public static final int _dateTimeAscending = 5;

    public static final int _dateTimeDescending = 6;

    /**
     * Private, so the static instances below are the only ones, and reference comparison between
     * them works.
     */
    private ParameterSortingType(int i) {
        this.intVal = i;
    }

    public final static ParameterSortingType noSort = new ParameterSortingType(_noSort);

    public final static ParameterSortingType ascending = new ParameterSortingType(_ascending);

    public final static ParameterSortingType descending = new ParameterSortingType(_descending);

    /**
     * Aliases rather than new instances: alphabeticalAscending == ascending holds, and value()
     * returns 1 for both.
     */
    public final static ParameterSortingType alphabeticalAscending = ascending;

    public final static ParameterSortingType alphabeticalDescending = descending;

    public final static ParameterSortingType numericalAscending = new ParameterSortingType(
                    _numericalAscending);

    public final static ParameterSortingType numericalDescending = new ParameterSortingType(
                    _numericalDescending);

    public final static ParameterSortingType dateTimeAscending = new ParameterSortingType(
                    _dateTimeAscending);

    public final static ParameterSortingType dateTimeDescending = new ParameterSortingType(
                    _dateTimeDescending);

    /**
     * Each case returns the single shared instance. For example, fromInt(1) returns the instance
     * that is both ascending and alphabeticalAscending. Any code outside 0 to 6 throws.
     */
    public static ParameterSortingType fromInt(int i)
        throws IndexOutOfBoundsException
    {
        switch (i) {
        case _noSort:
            return noSort;

        // Only _ascending and _descending appear as labels, because the alphabetical codes have
        // the same values and Java rejects duplicate case labels.
        case _ascending:
            return alphabeticalAscending;

        case _descending:
            return alphabeticalDescending;

        case _numericalAscending:
            return numericalAscending;

        case _numericalDescending:
            return numericalDescending;

        case _dateTimeAscending:
            return dateTimeAscending;

        case _dateTimeDescending:
            return dateTimeDescending;

        default:
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null sVal throws NullPointerException. There are
     * no separate alphabetical names, so "Ascending" maps to the shared instance.
     */
    public static ParameterSortingType fromString(String sVal)
        throws IndexOutOfBoundsException
    {
        if (sVal.equals("NoSort")) { return noSort; }
        if (sVal.equals("Ascending")) { return alphabeticalAscending; }
        if (sVal.equals("Descending")) { return alphabeticalDescending; }
        if (sVal.equals("NumericalAscending")) { return numericalAscending; }
        if (sVal.equals("NumericalDescending")) { return numericalDescending; }
        if (sVal.equals("DateTimeAscending")) { return dateTimeAscending; }
        if (sVal.equals("DateTimeDescending")) { return dateTimeDescending; }

        throw new java.lang.IndexOutOfBoundsException();
    }

    /**
     * Gives the code that fromInt maps back to the same instance.
     */
    public int value() {
        return intVal;
    }

    /**
     * Gives the name that fromString maps back. For example, alphabeticalDescending has code 2 and
     * prints "Descending".
     */
    public String toString() {
        switch (intVal) {
        case _noSort:
            return "NoSort";

        case _ascending:
            return "Ascending";

        case _descending:
            return "Descending";

        case _numericalAscending:
            return "NumericalAscending";

        case _numericalDescending:
            return "NumericalDescending";

        case _dateTimeAscending:
            return "DateTimeAscending";

        case _dateTimeDescending:
            return "DateTimeDescending";
        }

        // Not reached by any instance this class can create, since every one holds a code from 0
        // to 6.
        return null;
    }
}
