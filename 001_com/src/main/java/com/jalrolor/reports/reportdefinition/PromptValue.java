/*
 * An immutable set of sort settings: a sort method, a descending flag and an optional comparator.
 * equals and hashCode use all three, so instances can serve as map keys or be compared directly.
 * supportsValueType limits which value types each family of sort methods accepts.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.Objects;

class PromptValue
{
    private final SortMethod sortMethod;
    private final boolean sortDescending;
    /**
     * A raw Comparator that is null when the object comes from create rather than
     * createWithComparator.
     */
    private final Comparator comparator;

    private PromptValue(SortMethod sortMethod, boolean sortDescending, Comparator comparator)
    {
        this.sortMethod = sortMethod;
        this.sortDescending = sortDescending;
        this.comparator = comparator;
    }

    static PromptValue create(SortMethod sortMethod, boolean sortDescending)
    {
        return new PromptValue(sortMethod, sortDescending, null);
    }

    static PromptValue createWithComparator(SortMethod sortMethod, boolean sortDescending, Comparator comparator)
    {
        return new PromptValue(sortMethod, sortDescending, comparator);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof PromptValue))
        {
            return false;
        }
        PromptValue sortOptions = (PromptValue)obj;
        // Objects.equals counts two null comparators as equal. Otherwise, matching depends on the
        // comparator's own equals.
        return sortMethod == sortOptions.sortMethod && sortDescending == sortOptions.sortDescending && Objects.equals(comparator, sortOptions.comparator);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sortMethod, sortDescending, comparator);
    }

    SortMethod getSortMethod()
    {
        return sortMethod;
    }

    boolean isSortDescending()
    {
        return sortDescending;
    }

    Comparator getComparator()
    {
        return comparator;
    }

    /**
     * Numeric methods accept only number and currency types. Date-time methods accept date, time
     * and date-time types. Alphanumeric methods accept only strings. Any other sort method accepts
     * every type. For example, numericAscending with stringType gives false.
     */
    boolean supportsValueType(ValueType valueType)
    {
        if(sortMethod == SortMethod.numericAscending || sortMethod == SortMethod.numericDescending)
        {
            if(valueType != ValueType.numberType && valueType != ValueType.currencyType)
            {
                return false;
            }
        }
        else if(sortMethod == SortMethod.dateTimeAscending || sortMethod == SortMethod.dateTimeDescending)
        {
            if(valueType != ValueType.dateType && valueType != ValueType.timeType && valueType != ValueType.dateTimeType)
            {
                return false;
            }
        }
        else if(sortMethod == SortMethod.alphanumericAscending || sortMethod == SortMethod.alphanumericDescending)
        {
            if(valueType != ValueType.stringType)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The comparator is left out of this text, so two unequal values can print the same.
        StringBuilder b = new StringBuilder();
        b.append("ParameterValueSortOptions:");
        b.append("<sortMethod=");
        b.append(sortMethod);
        b.append(">");
        b.append("<sortBasedOnDesc=");
        b.append(sortDescending);
        b.append(">");
        return b.toString();
    }
}
