package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;

/**
 * A collection of formattable items.
 */
public interface LayoutItemList extends FormatNode
{
    /**
     * Returns the number of items currently in the layout.
     */
    int getCount();

    /**
     * Retrieves the formatter at a given linear position.
     */
    FormatNode getItem(int index);

    /**
     * Retrieves two dimensional information about the span of an item.
     */
    ScreenPoint getSpan(FormatNode item);

}
