/*
 * Records where one page begins: the data context of its first record, the formatter state to
 * resume from and its group path position, plus the sub-pages that split that page across. The
 * page start itself is always sub-page 1; later sub-pages are PagePartSource entries sorted by
 * index, so a lookup can fall back to the nearest lower one. PageFormatter sets the horizontal
 * limit and the columnBreakN counter as layout shows how far the page runs across.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Container for a single page starting record and formatter state.
 */
public class PageStart implements PageItem
{
    private final DataContext startRecord;
    private final FormatState objectFormatter;
    private final GroupPath position;
    /**
     * Created on the first added sub-page; while null only sub-page 1 exists.
     */
    private SortedMap subPages = null;
    /**
     * 0 means no limit is known yet.
     */
    private int horizontalPageLimit = 0;
    private int columnBreakN = 0;

    public PageStart( DataContext startRecord, FormatState objectFormatter, GroupPath position )
    {
        this.startRecord = startRecord;
        this.objectFormatter = objectFormatter;
        this.position = position;
    }

    public DataContext getDataHandle()
    {
        return startRecord;
    }

    public int getPageNumber()
    {
        // One more than the start record's page number.
        return startRecord.getPageNumber() + 1;
    }

    public int getKind()
    {
        return 1;
    }

    public FormatState getStartBounds()
    {
        return objectFormatter;
    }

    public FormatState getEndBounds()
    {
        return null;
    }

    public GroupPath getPosition()
    {
        return position;
    }

    public PageStart getPageStart()
    {
        return this;
    }

    public void addSubPage( PagePartSource pagePartSource )
    {
        if ( pagePartSource == null ) throw new NullPointerException();
        // Index 1 is this object itself, so such entries are ignored; a later entry with the same
        // index replaces the earlier one.
        if ( pagePartSource.getKind() == 1 ) return;
        if ( subPages == null ) subPages = new TreeMap();
        subPages.put( new Integer( pagePartSource.getKind() ), pagePartSource );
    }

    public PageItem getSubPage( int n )
    {
        if ( n == 1 ) return this;
        if ( subPages == null ) return null;
        return (PagePartSource) subPages.get( new Integer( n ) );
    }

    /**
     * Example: with sub-pages 2 and 3 and no limit, asking for 5 misses getSubPage and returns
     * sub-page 3 as the last key of headMap(5); with limit 1 it returns this object.
     */
    public PageItem findSubPage( int preferredN )
    {
        int n = preferredN;
        if ( hasHorizontalLimit() )
        {
            if ( horizontalPageLimit == 1 )
                return this;
            if ( n > horizontalPageLimit )
                n = horizontalPageLimit;
        }
        if ( subPages == null || subPages.isEmpty() )
            return this;

        PageItem retrieved = getSubPage( n );
        if ( retrieved != null )
            return retrieved;

        // Otherwise use the closest sub page below n.
        SortedMap headMap = subPages.headMap( new Integer( n ) );
        if ( headMap.isEmpty() )
        {
            // No sub page below n.
            Assertions.check( false, "headMap.isEmpty ()" );
            return this;
        }

        // Make sure we have a good key
        Object key = headMap.lastKey();
        Assertions.check( key != null );

        return (PageItem) headMap.get( key );
    }

    public boolean hasHorizontalLimit()
    {
        return horizontalPageLimit > 0;
    }

    public int getHorizontalLimit()
    {
        return horizontalPageLimit;
    }

    public void setHorizontalLimit( int horizontalPageLimit )
    {
        this.horizontalPageLimit = horizontalPageLimit;
    }

    public int getColumnBreakN()
    {
        return columnBreakN;
    }

    public void setColumnBreakN( int columnBreakN2 )
    {
        this.columnBreakN = columnBreakN2;
    }
}
