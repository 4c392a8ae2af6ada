package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLFilterInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Range of indexes on an axis that is filtered out.
 */
public class FilterInfo
        implements
        IXMLDelegator
{
    /**
     * The class object is cached in filterInfoClass after the first lookup by name.
     */
    private static final ILogger LOGGER = LoggerManager
            .getLogger((FilterInfo.filterInfoClass == null
                    ? (filterInfoClass = loadClass("com.torvevia.visualization.dataexchange.definition.FilterInfo"))
                    : FilterInfo.filterInfoClass).getName());

    private int axisIdx_;

    /**
     * start_ and end_ are both inclusive bounds. The range is never checked, so when start_ is
     * greater than end_ the filter matches no index.
     */
    private int start_;

    private int end_;

    /**
     * Instantiates a new Filter info.
     * 
     * @param axis the axis
     * @param start the start
     * @param end the end
     */
    public FilterInfo(final int axis, final int start, final int end)
    {
        // The guard skips building the debug message when debug logging is off.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("FilterInfo()");
        }

        axisIdx_ = axis;
        start_ = start;
        end_ = end;
    }

    /**
     * Only for serialization purpose.
     * 
     * @param xmlFilterInfo the xml filter info
     * @param sh the sh
     */
    protected FilterInfo(final XMLFilterInfo xmlFilterInfo, SerializationHelper sh)
    {
        axisIdx_ = xmlFilterInfo.m_a_axis;
        start_ = xmlFilterInfo.m_a_start;
        end_ = xmlFilterInfo.m_a_end;
    }

    /**
     * getAxisIndex
     * 
     * @return int
     */
    public int getAxisIndex()
    {
        return axisIdx_;
    }

    /**
     * getStartIndex
     * 
     * @return int
     */
    public int getStartIndex()
    {
        return start_;
    }

    /**
     * getEndIndex
     * 
     * @return int
     */
    public int getEndIndex()
    {
        return end_;
    }

    public void clear()
    {

    }

    public Object getXMLDelegate()
    {
        XMLFilterInfo xmlFilterInfo = new XMLFilterInfo();
        xmlFilterInfo.m_a_axis = axisIdx_;
        xmlFilterInfo.m_a_start = start_;
        xmlFilterInfo.m_a_end = end_;
        return xmlFilterInfo;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
        {
            return true;
        }

        if (!(oThat instanceof FilterInfo))
        {
            return false;
        }

        FilterInfo that = (FilterInfo) oThat;
        // All three bounds are compared, matching the fields that hashCode mixes in.
        return (axisIdx_ == that.getAxisIndex()) && (start_ == that.getStartIndex())
                && (end_ == that.getEndIndex());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int result = 23;
        result = HashCodeHelper.hash(result, axisIdx_);
        result = HashCodeHelper.hash(result, start_);
        result = HashCodeHelper.hash(result, end_);

        return result;
    }

    /**
     * Filters the array according to the filter info
     * 
     * @param values the doubles
     * @param filters the filters
     * @param axisIndex the axis index
     * @return array results
     */
    public static double[] filter(final double[] values, final FilterInfo[] filters, final int axisIndex)
    {
        // Kept values are gathered first, because the size of the result is not known until every
        // index has been tested.
        ArrayList list = new ArrayList<Double>();
        for (int i = 0; i < values.length; i++)
        {
            boolean keep = true;
            // The inner loop stops at the first filter that matches. Filters on other axes are
            // ignored, and overlapping ranges drop an index only once.
            for (int j = 0; j < filters.length && keep; j++)
            {
                // The test is on the position i, not on the value. Example: values {5,6,7,8} with
                // a filter on this axis covering 1 to 2 gives {5,8}.
                if (filters[j].getAxisIndex() == axisIndex && i >= filters[j].getStartIndex()
                        && i <= filters[j].getEndIndex())
                {
                    // Index lies in a filtered range, drop it
                    keep = false;
                }
            }
            if (keep)
            {
                list.add(new Double(values[i]));
            }
        }

        int k = 0;
        double[] res = new double[list.size()];
        Iterator itr = list.iterator();

        while (itr.hasNext())
        {
            res[k++] = ((Double) itr.next()).doubleValue();
        }

        return res;
    }

    /**
     * Filters the map according to the filter info; the result is re-keyed from 0.
     * 
     * @param values the values keyed by Double index
     * @param filters the filters
     * @param axisIndex the axis index
     * @return map results
     */
    public static TreeMap filter(final TreeMap values, final FilterInfo[] filters, final int axisIndex)
    {
        ArrayList list = new ArrayList<Object>();
        // Keys are looked up as Double(0), Double(1) and so on, up to size()-1. A missing key adds
        // a null, and a key that is not a whole number is never read.
        for (int i = 0; i < values.size(); i++)
        {
            boolean keep = true;
            for (int j = 0; j < filters.length && keep; j++)
            {
                if (filters[j].getAxisIndex() == axisIndex && i >= filters[j].getStartIndex()
                        && i <= filters[j].getEndIndex())
                {
                    // Index lies in a filtered range, drop it
                    keep = false;
                }
            }
            if (keep)
            {
                list.add(values.get(new Double(i)));
            }
        }

        int k = 0;
        TreeMap res = new TreeMap();
        Iterator itr = list.iterator();

        while (itr.hasNext())
        {
            // The kept entries are renumbered from 0 with no gaps. Example: with keys 0 to 3 and
            // position 1 filtered out, the old entries 0, 2 and 3 become 0, 1 and 2.
            res.put(new Double(k++), itr.next());
        }

        return res;
    }

    /**
     * Filters the array according to the filter info
     * 
     * @param values the integers
     * @param filters the filters
     * @param axisIndex the axis index
     * @return array results
     */
    public static int[] filter(final int[] values, final FilterInfo[] filters, final int axisIndex)
    {
        ArrayList list = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++)
        {
            boolean keep = true;
            for (int j = 0; j < filters.length && keep; j++)
            {
                if (filters[j].getAxisIndex() == axisIndex && i >= filters[j].getStartIndex()
                        && i <= filters[j].getEndIndex())
                {
                    // Index lies in a filtered range, drop it
                    keep = false;
                }
            }
            if (keep)
            {
                list.add(new Integer(values[i]));
            }
        }

        int k = 0;
        int[] res = new int[list.size()];
        Iterator itr = list.iterator();

        while (itr.hasNext())
        {
            res[k++] = ((Integer) itr.next()).intValue();
        }

        return res;
    }

    /**
     * Filters the array according to the filter info
     * 
     * @param values the objects
     * @param filters the filters
     * @param axisIndex the axis index
     * @return array results
     */
    public static Object filter(final Object[] values, final FilterInfo[] filters, final int axisIndex)
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < values.length; i++)
        {
            boolean keep = true;
            for (int j = 0; j < filters.length && keep; j++)
            {
                if (filters[j].getAxisIndex() == axisIndex && i >= filters[j].getStartIndex()
                        && i <= filters[j].getEndIndex())
                {
                    // Index lies in a filtered range, drop it
                    keep = false;
                }
            }
            if (keep)
            {
                list.add(values[i]);
            }
        }

        Class type = values.getClass().getComponentType();
        // The result array takes the runtime component type of the input, so callers can cast it
        // back to, for example, String[].
        Object[] res = (Object[]) Array.newInstance(type, list.size());
        res = list.toArray(res);

        return res;
    }

    /**
     * Returns index array according to the filter info
     * 
     * @param len the len
     * @param filters the filters
     * @param axisIndex the axis index
     * @return indexes
     */
    public static int[] getIndexes(final int len, final FilterInfo[] filters, final int axisIndex)
    {
        // Builds the identity index array 0..len-1; after filtering, it holds the original
        // positions that survive.
        int[] idx = new int[len];

        // Generate index.
        for (int i = 0; i < len; i++)
        {
            idx[i] = i;
        }

        // A null or empty filter array returns the identity array unchanged. Any other array goes
        // through filter(), which would throw on null.
        if (filters == null || filters.length == 0)
        {
            return idx;
        }
        else
        {
            return filter(idx, filters, axisIndex);
        }
    }

    /**
     * Return true if the given data index is in the filter
     * 
     * @param filters the filters
     * @param axisIdx the axis idx
     * @param dataIdx the data idx
     * @return true if in filter else false
     */
    public static boolean inFilter(final FilterInfo[] filters, final int axisIdx, final int dataIdx)
    {
        // A null filter array means that no index is filtered.
        if (filters == null)
        {
            return false;
        }

        for (int i = 0; i < filters.length; ++i)
        {
            // Both bounds are inclusive, and only filters for the given axis count.
            if (axisIdx == filters[i].getAxisIndex() && dataIdx >= filters[i].getStartIndex()
                    && dataIdx <= filters[i].getEndIndex())
            {
                return true;
            }
        }
        return false;
    }

    static Class filterInfoClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
