/*
 * Holds a paged cell model as the content object that is handed out through the cell content
 * interface, and exposes nothing more.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellContent;

public class CellContentWrapper implements ICMCellContent
{
    private PagedCellModel source;
    public CellContentWrapper(PagedCellModel source_)
    {
        source = source_;
    }
}
