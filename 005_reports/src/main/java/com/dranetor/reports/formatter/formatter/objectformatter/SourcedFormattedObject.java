/*
 * Format state that carries the KeyedState parent, PageBreak data source and index it was created
 * with. The height and top border go to FormatState2, and all three extra fields are fixed at
 * construction.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.PageBreak;

public class SourcedFormattedObject extends FormatState2 {
    private final KeyedState parent;
    private final PageBreak dataSource;
    private final int index;

    SourcedFormattedObject(int height, FormatState2 topBorder, int index, PageBreak source, KeyedState parent) 
	{
        super(height, topBorder);
        this.parent = parent;
        this.dataSource = source;
        this.index = index;
    }

    public PageBreak getDataSource() 
	{
        return this.dataSource;
    }

    public int getIndex() 
	{
        return this.index;
    }

    /**
     * Typed as FormatState2, so callers needing the KeyedState must cast.
     */
    public FormatState2 getParent() 
	{
        return this.parent;
    }
}
