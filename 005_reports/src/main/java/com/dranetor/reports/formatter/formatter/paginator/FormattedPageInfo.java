package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.dataengine.RowSource2;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;

/**
 * A wrapper to return a page and associated information
 * 
 */
public interface FormattedPageInfo extends LayoutItemList, RowSource2
{

    /**
     * Is the page fully formatted?
     * 
     */
    boolean isComplete();

    /**
     * Is the page final?
     * 
     */
    boolean isFinal();
}
