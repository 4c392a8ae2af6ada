/*
 * Models sort orders as a closed set of shared instances. The constructor is private, so each
 * order exists once and callers can compare instances with ==. Each instance holds an int code.
 * fromInt and fromString map a code or a name back to its instance, while value and toString map
 * the other way. The alphabetical names are aliases: alphabeticalAscending is the same object as
 * ascending, and alphabeticalDescending is the same object as descending, so seven distinct
 * instances cover nine names.
 */
package com.dranetor.sdk.prompting;

public final class ParameterSortingType
{
    public static final int _noSort = 0;

    public static final int _ascending = 1;

    public static final int _descending = 2;

    /**
     * This equals _ascending, and _alphabeticalDescending below equals _descending. The switches
     * below therefore list only one label from each pair, because two case labels with the same
     * constant value would not compile.
     */
    public static final int _alphabeticalAscending = 1;

    public static final int _alphabeticalDescending = 2;

    public static final int _numericalAscending = 3;

    public static final int _numericalDescending = 4;

    public static final int _dateTimeAscending = 5;

    public static final int _dateTimeDescending = 6;

    public static final com.dranetor.sdk.prompting.ParameterSortingType noSort = new com.dranetor.sdk.prompting.ParameterSortingType(
        _noSort);

    public static final com.dranetor.sdk.prompting.ParameterSortingType ascending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _ascending);

    public static final com.dranetor.sdk.prompting.ParameterSortingType descending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _descending);

    /**
     * Alias of the ascending instance, not a new object; fromInt(1) and fromString("Ascending")
     * both return this same object.
     */
    public static final com.dranetor.sdk.prompting.ParameterSortingType alphabeticalAscending = ascending;

    public static final com.dranetor.sdk.prompting.ParameterSortingType alphabeticalDescending = descending;

    public static final com.dranetor.sdk.prompting.ParameterSortingType numericalAscending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _numericalAscending);

    public static final com.dranetor.sdk.prompting.ParameterSortingType numericalDescending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _numericalDescending);

    public static final com.dranetor.sdk.prompting.ParameterSortingType dateTimeAscending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _dateTimeAscending);

    public static final com.dranetor.sdk.prompting.ParameterSortingType dateTimeDescending = new com.dranetor.sdk.prompting.ParameterSortingType(
        _dateTimeDescending);

    private final int code;

    private ParameterSortingType(int code)
    {
        this.code = code;
    }

    public static com.dranetor.sdk.prompting.ParameterSortingType fromInt(int i)
        throws IndexOutOfBoundsException
    {
        // Codes outside 0 to 6 throw IndexOutOfBoundsException, for example fromInt(7) or
        // fromInt(-1).
        switch (i)
        {
            case _noSort:
                return noSort;

            case _alphabeticalAscending:
                return alphabeticalAscending;

            case _alphabeticalDescending:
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
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The match is exact and case-sensitive, so "ascending" throws IndexOutOfBoundsException, and
     * a null argument throws NullPointerException at the first equals call. Each name here is
     * exactly what toString returns for the matching code, so fromString(x.toString()) returns x
     * for all seven instances.
     */
    public static ParameterSortingType fromString(String str)
    {
        if (str.equals("NoSort"))
            return noSort;
        if (str.equals("Ascending"))
            return alphabeticalAscending;
        if (str.equals("Descending"))
            return alphabeticalDescending;
        if (str.equals("NumericalAscending"))
            return numericalAscending;
        if (str.equals("NumericalDescending"))
            return numericalDescending;
        if (str.equals("DateTimeAscending"))
            return dateTimeAscending;
        if (str.equals("DateTimeDescending"))
            return dateTimeDescending;
        throw new IndexOutOfBoundsException();
    }

    public int value()
    {
        return code;
    }

    public String toString()
    {
        // Code 1 prints as "Ascending" whichever alias was used, since both aliases are one
        // instance. The default branch returns null, though every instance built here has a code
        // from 0 to 6.
        switch (code)
        {
            case _noSort:
                return ("NoSort");

            case _ascending:
                return ("Ascending");

            case _descending:
                return ("Descending");
            case _numericalAscending:
                return ("NumericalAscending");

            case _numericalDescending:
                return ("NumericalDescending");

            case _dateTimeAscending:
                return ("DateTimeAscending");

            case _dateTimeDescending:
                return ("DateTimeDescending");

            default:
                return null;
        }
    }
}
