package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.TotallerException;

import java.util.Comparator;

/**
 * This comparator assumes we are comparing SubtotalNodes.
 *
 * It compares the Summary value in each SubtotalNode.  Unless tie
 * breaking is skipped, a tie is broken by the summary offsets.
 */
public class SummaryValueComparator implements Comparator
{
    private boolean skipTieBreak = false;

    public SummaryValueComparator()
    {
    }

    public void setSkipTieBreak(boolean value)
    {
        skipTieBreak = value;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after every node. Two nulls are equal.
        if (o1 == null)
            return (o2 == null) ? 0 : 1;
        else if (o2 == null)
            return -1;

        SubtotalNode a = (SubtotalNode)o1;
        SubtotalNode b = (SubtotalNode)o2;

        try
        {
            if (a.isAggregate())
            {
                return b.isAggregate() ? 0 : 1;
            }
            else if (b.isAggregate())
                return -1;

            int result = a.getSummaryManager().compareSummaries(a,b);
            // With tie breaking on, non-aggregate nodes never compare equal. The lower summary
            // offset sorts first, and equal offsets give 1.
            if (result == 0
                    && !skipTieBreak
                    && a.getSummaryOffset() < b.getSummaryOffset())
            {
                result = -1;
            }
            else if (result == 0 && !skipTieBreak)
            {
                result = 1;
            }
            return result;
        }
        catch (TotallerException e)
        {
            // A TotallerException from the comparison is passed on to the caller.
            throw new IllegalStateException(e);
        }
    }
}
