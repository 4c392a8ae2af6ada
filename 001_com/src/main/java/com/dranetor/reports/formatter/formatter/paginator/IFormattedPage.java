package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.IFetchPaginationInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.priterio.sdk.enums.PageOrientationType;

/**
 * A page as seen outside the paginator: completion and finalization flags, index, margins and
 * orientation, plus container and pagination-info access.
 */
public interface IFormattedPage extends IFormattedObjectContainer, IFetchPaginationInfo
{
    public boolean isComplete();
    
    public boolean isFinalized();
    
    public int getPageIndex();
    
    public int getHorizontalPageNumber();
    
    public Margins getMargins();
    
    public PageOrientationType getOrientation();

    /**
     * Whether the page was formatted while the page count was unknown, so it must be formatted
     * again before it is shown.
     */
    public boolean needsReformatting();

    /**
     * Whether the page holds any formatted object.
     */
    public boolean hasContent();

    /**
     * The whole page's size, margins included.
     */
    public TwipSize getFullSize();

}
