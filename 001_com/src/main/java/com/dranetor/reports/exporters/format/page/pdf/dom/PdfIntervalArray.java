/*
 * Keeps a list of half-open [start, end) ranges, sorted and non-overlapping, where each range
 * carries the objects that were inserted over it. insert uses findIndex to locate the first range
 * that overlaps or follows the new one. An overlapping insert is refused when the shared matcher
 * reports the object as already present in an overlapping range; otherwise the object is absorbed
 * and coalesce merges every range the new span now touches. A range that overlaps nothing is
 * placed at that index, which keeps the list sorted.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfAssert;

import java.util.ArrayList;
import java.util.List;

class PdfIntervalArray
{
    /**
     * Sorted by start; after each insert, each range's end is at or below the next range's start.
     */
    private List<Interval> intervals;
    /**
     * Decides whether an inserted object equals one already stored; when it is null, no object
     * ever matches, so overlapping inserts are always absorbed.
     */
    private ObjectMatcher matcher;
    private List<Interval> history;

    private static class Interval
    {
        private final ObjectMatcher matcher;
        private final List<Object> items;
        private int start;
        private int end;
        
        Interval(Object item, int start, int end, ObjectMatcher matcher)
        {
            // A null item leaves items null; the history records are built this way and only their
            // bounds are read.
            if (null != item)
            {
                this.items = new ArrayList<Object>();
                items.add(item);
            }
            else
                this.items = null;
            this.start = start;
            this.end = end;
            this.matcher = matcher;
        }
        
        List<Object> getItems()
        {
            return items;
        }
        
        /**
         * Widens the bounds to the union of the old range and the new one, so absorbing [3,9) into
         * [5,12) gives [3,12).
         */
        void absorb(Object item, int start, int end)
        {
            items.add(item);
            if (this.start > start)
                this.start = start;
            if (this.end < end)
                this.end = end;
        }
        
        int getStart()
        {
            return start;
        }
        int getEnd()
        {
            return end;
        }

        // -1: range lies before this interval, 1: after it, 0: overlaps it
        int compareRange(int start, int end)
        {
            // Ranges are half-open, so touching ones do not overlap: [20,30) against [10,20)
            // returns 1.
            if (end <= this.start)
                return -1;
            if (start >= this.end)
                return 1;
            
            return 0;
        }
        
        boolean matches(Object item)
        {
            if (null == matcher)
                return false;
            
            int len = items.size();
            for (int i=0; i<len; i++)
            {
                if (matcher.isMatch(item, items.get(i)))
                    return true;
            }
            return false;
        }
        
        void setStart(int start)
        {
            this.start = start;
        }
        
        void setEnd(int end)
        {
            this.end = end;
        }
    }

    private int insertCount = 0;
    private final int linearThreshold;
    private static boolean verify;
    
    static
    {
        if (PdfDebug.isEnabled())
        {
        }
        // verify ends up false whatever PdfDebug reports, so history stays null and the ordering
        // checks in insert are skipped.
        verify = false;
    }

    public PdfIntervalArray(ObjectMatcher matcher, int linearThreshold)
    {
        this.intervals = new ArrayList<Interval>(64);
        this.matcher = matcher;
        this.history = null;
        this.linearThreshold = linearThreshold;
        if (verify)
            this.history = new ArrayList<Interval>(64);
    }
    
    Interval getInterval(int index)
    {
        return intervals.get(index);
    }
    
    int size()
    {
        return intervals.size();
    }
    
    boolean contains(Object item, int start, int end)
    {
        int se = intervals.size();
        if (0 == se)
            return false;
        
        // findIndex returns the first overlapping range, so the loop below only needs to scan
        // forward while ranges keep overlapping.
        int index = findIndex(start, end);
        if (index >= size())
            return false;
        
        Interval interval = null;
        
        for (int i = index; i < se; i++)
        {
            interval = intervals.get(i);
            if (0 != interval.compareRange(start, end))
                return false;
            
            if (interval.matches(item))
                return true;
        }
        
        return false;
    }

    /**
     * Returns false only when an overlapping range already holds a matching object, and true after
     * any append, merge or new range.
     */
    boolean insert(Object item, int start, int end)
    {
        insertCount++;
        if (verify)
            ((List)history).add(new Interval(null, start, end, null));
        int index = findIndex(start, end);
        // Either the list is empty or the range lies after the last range, so appending keeps the
        // order.
        if (index >= size())
        {
            Interval ivl = new Interval(item, start, end, matcher);
            ((List)intervals).add(ivl);
            return true;
        }
        
        Interval interval = getInterval(index);
        int result = interval.compareRange(start, end);
        if (0 == result)
        {
            // overlapping interval: merge the item into it
            if (contains(item, start, end))
                return false;
            // With [0,5), [8,12), [15,20) and a new [4,16), the item joins [0,5), which becomes
            // [0,16), and coalesce then folds in the other two to give one range [0,20).
            interval.absorb(item, start, end);
            coalesce(index, start, end);
        }
        else
        {
            // shift items up, insert
            int len = intervals.size();
            // Grows the list by one, moves each range at or after index up one slot, then fills
            // index with the new range.
            intervals.add(null);
            int i = len;
            for (; i>index; i--)
            {
                Interval moved = intervals.get(i-1);
                ((List)intervals).set(i, moved);
            }
            ((List)intervals).set(index, new Interval(item, start, end, matcher));
        }
        if (verify)
        {
            boolean cond = verifyOrder();
            PdfAssert.check(cond, "Interval verification failure");
        }
        return true;
    }

    
    /**
     * Returns the index of the first range that overlaps [start, end) or lies after it, or the
     * size when every range lies before it; ranges up to linearThreshold in number are scanned one
     * by one, larger lists are binary searched.
     */
    private int findIndex(int start, int end)
    {
        int se = intervals.size();

        // cond 1: empty
        if (0 == se)
            return 0;
        
        // cond 2: greater than last item
        Interval interval = getInterval(se-1);
        if (1 == interval.compareRange(start, end))
            return se;
        
        // linear search
        if (se <= linearThreshold)
        {
            for (int i=0; i<se; i++)
            {
                interval = getInterval(i);
                int result = interval.compareRange(start, end);
                switch (result)
                {
                    case -1:
                        return i;
                    case 1:
                        break;
                    case 0:
                        return i;
                }
            }
            return se;
        }
        
        // binary search
        int sb = 0;
        // Example: for [0,2), [4,6), [8,10), [12,14) and range [7,8), mid 2 gives -1 so se=2, mid
        // 1 gives 1 so sb=2, and the loop ends returning 2.
        int mid = (se + sb) / 2;
        while (se > sb)
        {
            interval = getInterval(mid);
            int result = interval.compareRange(start, end);
            switch (result)
            {
                case -1:
                    se = mid;
                    break;
                case 1:
                    sb = mid+1;
                    break;
                case 0:
                    // An overlap can span several ranges, so this walks back to the earliest
                    // overlapping one.
                    for (int i=mid; i>0; i--)
                    {
                        interval = getInterval(i-1);
                        int rs = interval.compareRange(start, end);
                        if (0 != rs)
                            return i;
                    }
                    return 0;
                default:
                    throw new ArrayIndexOutOfBoundsException();
            }
            mid = (se + sb) / 2;
        }
        
        return mid;
    }
    
    /**
     * The first parameter is the index of the range that just absorbed the item; the other two are
     * the inserted bounds.
     */
    private void coalesce(int start, int intervalStart, int intervalEnd)
    {
        int end = start;
        // Moves the merge target back to the earliest preceding range that also overlaps the
        // inserted bounds.
        for (int i=start-1; i>=0; i--)
        {
            Interval interval = intervals.get(i);
            int rs = interval.compareRange(intervalStart, intervalEnd);
            if (0 == rs)
                end = i;
            else
                break;
        }
        
        Interval startInterval = intervals.get(end);
        Interval endInterval = startInterval;

        // removal shifts the following intervals down, so the index stays put
        for (int i=end+1; i<intervals.size(); )
        {
            Interval curInterval = intervals.get(i);
            int rs = curInterval.compareRange(intervalStart, intervalEnd);
            if (-1 == rs)
                break;

            // Removing the range shifts the list down, and its items are added to the target
            // range.
            endInterval = intervals.remove(i);
            startInterval.getItems().addAll(endInterval.getItems());
        }
        
        // The merged range runs from the smaller of the two starts to the larger of the last
        // removed range's end and the inserted end.
        int co = endInterval.getEnd();
        if (co < intervalEnd)
            co = intervalEnd;
        int so = startInterval.getStart();
        if (so > intervalStart)
            so = intervalStart;
        startInterval.setStart(so);
        startInterval.setEnd(co);
    }
    
    private boolean verifyOrder()
    {
        if (!verify)
            return true;
        
        int s = intervals.size();
        for (int i=1; i<s; i++)
        {
            Interval i1 = intervals.get(i-1);
            Interval i2 = intervals.get(i);
            // Reports the first pair whose ranges overlap and prints the bounds inserted so far.
            if (i1.getEnd() > i2.getStart())
            {
                dumpHistory();
                return false;
            }
        }
        return true;
    }
    
    private void dumpHistory()
    {
        if (!verify)
            return;

        int s = history.size();
        System.out.println("Insertion order causing error: ");
        for (int i=0; i<s; i++)
        {
            Interval interval = history.get(i);
            StringBuilder sb = new StringBuilder("<");
            sb.append(interval.getStart()).
                append(',').append(interval.getEnd()).append('>');
            System.out.println(sb);
        }
    }
}
