package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.dataengine.DataContext;

// the aim of this class is to abstract away from SourceInfo, and just expose PartSource
class PagePartSource implements PartSource
{
    private final SourceInfo source;
    private final int pageNumber;
    private final FormatState currentState;

    /** 
     * @param source  must not be null, the parent source
     * @param pageNumber the page number within this source
     * @param currentState the current format state
     */
    public PagePartSource (SourceInfo source, int pageNumber, FormatState currentState)
    {
        CrystalAssert.check(source != null);
        this.source = source;
        this.pageNumber = pageNumber;
        this.currentState = currentState;

    }

    public SourceInfo getSource()
    {
        return this.source;
    }

    public int getPageNumber()
    {
        return this.pageNumber;
    }

    public FormatState getCurrentState()
    {
        return this.currentState;
    }

    public DataContext getDataContext()
    {
        return this.source.getDataContext();
    }

    public int getSourceId()
    {
        return this.source.getSourceId();
    }

    /**
     * Returns the source's state, which can differ from the state captured in getCurrentState().
     */
    public FormatState getFormatState()
    {
        return this.source.getFormatState();
    }

    public GroupPath getPosition()
    {
        return this.source.getPosition();
    }
}
