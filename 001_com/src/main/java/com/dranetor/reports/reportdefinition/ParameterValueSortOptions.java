/*
 * Immutable set of sort choices for parameter values: a sort method, a descending flag and an
 * optional comparator over strings. Instances come only from the two createSortOptions factories,
 * one of which leaves the comparator null. equals compares all three settings, and isSortable
 * tells whether a value type can be ordered under the chosen method.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;

class ParameterValueSortOptions
{

    private final SortMethod sortMethod;

    /**
     * Whether the values are sorted in descending order.
     */
    private final boolean sortBasedOnDesc;

    /**
     * Optional comparator used to order the values; may be null.
     */
    private final Comparator<String> comparator;

    private ParameterValueSortOptions(
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        Comparator<String> comparator)
    {
        this.sortMethod = sortMethod;
        this.sortBasedOnDesc = sortBasedOnDesc;
        this.comparator = comparator;
    }

    static ParameterValueSortOptions createSortOptions(
        SortMethod sortMethod,
        boolean sortBasedOnDesc)
    {
        return new ParameterValueSortOptions(sortMethod, sortBasedOnDesc, null);
    }

    /**
     * Same as the two-argument form, but it keeps the given comparator, which may be null.
     */
    static ParameterValueSortOptions createSortOptions(
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        Comparator comparator)
    {
        return new ParameterValueSortOptions(sortMethod, sortBasedOnDesc, comparator);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ParameterValueSortOptions))
            return false;

        ParameterValueSortOptions other = (ParameterValueSortOptions) o;

        // The sort method is compared by identity, and comparators match when both are null or
        // when equals says so.
        return sortMethod == other.sortMethod
            &&
            sortBasedOnDesc == other.sortBasedOnDesc
            &&
            (comparator == null ? other.comparator == null : comparator.equals(other.comparator));
    }

    SortMethod getSortMethod()
    {
        return sortMethod;
    }

    boolean isSortBasedOnDesc()
    {
        return sortBasedOnDesc;
    }

    Comparator<String> getComparator()
    {
        return comparator;
    }

    boolean isSortable(ValueType valueType) {

        boolean ok = true;
        // With no sorting, every value type is accepted.
        if (sortMethod == SortMethod.NO_SORT) {
            ok = true;
        }
        else {
            // Otherwise only number, currency, date, time, dateTime and string values can be
            // sorted, and any other type, including a null valueType, gives false.
            if (valueType == ValueType.number ||
                valueType == ValueType.currency ||
                valueType == ValueType.date ||
                valueType == ValueType.time ||
                valueType == ValueType.dateTime ||
                valueType == ValueType.string) {

                ok = true;
            }
            else
                ok = false;
        }

        return ok;
    }

    @Override
    public String toString()
    {
        // The text covers the sort method and the descending flag only; the comparator is left
        // out.
        StringBuilder sb = new StringBuilder();
        sb.append("ParameterValueSortOptions:");

        sb.append("<");
        sb.append("sortMethod=");
        sb.append(sortMethod);
        sb.append(">");

        sb.append("<");
        sb.append("sortBasedOnDesc=");
        sb.append(sortBasedOnDesc);
        sb.append(">");

        return sb.toString();
    }
}
