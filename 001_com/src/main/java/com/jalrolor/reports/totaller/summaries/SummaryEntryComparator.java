package com.jalrolor.reports.totaller.summaries;

import java.util.Comparator;

/**
 * This comparator compares CountedValue objects based mainly on the number of times that the
 * values occurred. The most frequent will be first.
 */
class SummaryEntryComparator implements Comparator
{

    public SummaryEntryComparator()
    {
    }

    /**
     * @throws java.lang.ClassCastException when object args passed in are not of type CountedValue
     */
    public int compare(Object o1, Object o2)
    {
        // Higher counts come first, and equal counts fall back to the values' own order. Example:
        // counts 5 and 3 put the 5 first.
        CountedValue entry1 = (CountedValue)o1;
        CountedValue entry2 = (CountedValue)o2;
        // could have either object be null
        if (entry1 == null)
        {
            // Null entries sort after non-null ones.
            return (entry2 == null) ? 0 : 1;
        }
        else if (entry2 == null)
        {
            return -1;
        }
        else if (entry1.getCount() == entry2.getCount())
        {
            // next bit needs to sort from lowest to highest
            return entry1.compareTo(entry2);
        }
        // first bit needs to sort from highest to lowest
        return (entry1.getCount() < entry2.getCount()) ? 1 : -1;
    }

}
