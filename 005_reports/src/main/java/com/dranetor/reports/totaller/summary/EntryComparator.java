/*
 * Orders group entries for sorting. Null entries go last, an others group goes after every normal
 * entry, and the rest are ranked by the first entry's formatter. A TotallerException during the
 * comparison makes the pair compare equal.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

public class EntryComparator implements Comparator
{
    private boolean descending;

    public EntryComparator()
    {
        descending = false;
    }

    public void setDescending(boolean desc)
    {
        descending = desc;
    }

    public int compare(Object obj1, Object obj2)
    {
        if(obj1 == null)
        {
            return obj2 != null ? 1 : 0;
        }
        if(obj2 == null)
        {
            return -1;
        }
        GroupEntry rgrp1 = (GroupEntry)obj1;
        GroupEntry rgrp2 = (GroupEntry)obj2;
        try
        {
            if(rgrp1.isOthers())
            {
                return rgrp2.isOthers() ? 0 : 1;
            }
            if(rgrp2.isOthers())
            {
                return -1;
            }
            int i = rgrp1.getFormatter().compareEntries(rgrp1, rgrp2);
            // In descending mode a formatter tie returns 0 at once. Otherwise ties fall back to
            // start index, so start indexes 3 and 7 give -1, and 7 and 3 give 1.
            if(i != 0 || descending)
            {
                return i;
            }
            if(rgrp1.getStartIndex() < rgrp2.getStartIndex())
            {
                return -1;
            }
            return 1;
        }
        catch(TotallerException e)
        {
            return 0;
        }
    }
}
