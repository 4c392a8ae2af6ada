/*
 * Lays out the child sections of one FormattedAreaObject as rows. getRow creates a
 * RowLayoutManager for a child on first request and caches it by child index. Position queries
 * combine the grid container's position for the area with a fixed offset.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedAreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GridContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.List;

public class CellGrid
{

    private GridContainer container;
    private FormattedAreaObject area;
    private List rows;
    private TwipPoint offset;

    public CellGrid(FormattedAreaObject formattedareaobject, GridContainer griddataobject, TwipPoint formatstate)
    {
        area = formattedareaobject;
        rows = new ArrayList(formattedareaobject.getChildCount());
        container = griddataobject;
        offset = formatstate;
    }

    /**
     * A FormattedPage serves as the grid container here, with no offset.
     */
    public CellGrid(FormattedAreaObject formattedareaobject, FormattedPage formattedpage)
    {
        this(formattedareaobject, formattedpage, TwipPoint.ZERO_POSITION);
    }

    TwipPoint getAbsolutePosition()
    {
        // Example: a container position of (100, 200) with an offset of (10, 20) gives (110, 220).
        TwipPoint formatstate = container.getPosition(area);
        return new TwipPoint(formatstate.x + offset.x, formatstate.y + offset.y);
    }

    int getChildCount()
    {
        return area.getChildCount();
    }

    RowLayoutManager getRow(int i)
    {
        RowLayoutManager rowlayoutmanager = null;
        if(i < rows.size())
            rowlayoutmanager = (RowLayoutManager)rows.get(i);
        if(null == rowlayoutmanager)
        {
            // The child at index i must be a SectionBuilder. The cache is padded with nulls up to
            // i before storing: with two cached rows and i = 4, three nulls are added and slot 4
            // is then set.
            rowlayoutmanager = new RowLayoutManager((SectionBuilder)area.getChild(i), this);
            for(; rows.size() <= i; rows.add(null));
            rows.set(i, rowlayoutmanager);
            return rowlayoutmanager;
        } else
        {
            return rowlayoutmanager;
        }
    }

    TwipPoint getRowPosition(RowLayoutManager rowlayoutmanager)
    {
        return area.getPosition(rowlayoutmanager.getFormatter());
    }
}
