/*
 * Adapts a graphic formatter into a formatted cell. The constructor passes the graphic's bounds to
 * the base cell for sizing. getFormattedObject hands the graphic back, which is how the row layout
 * manager asks the section builder for the child size. addCells and the reported object type need
 * no graphic-specific layout beyond the base behaviour.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicFormatter;

public class GraphicCell extends FormattedCell
{
    private GraphicFormatter graphic;

    public GraphicCell(GraphicFormatter graphic_, RowLayoutManager manager_)
    {
        super(manager_, graphic_.getBounds());
        graphic = graphic_;
    }

    protected FormattedObject getFormattedObject()
    {
        return graphic;
    }

    @Override
    void addCells(CMCellModelOptions options_, int width_, int height_)
    {
        super.addCells(options_, width_, height_);
    }

    FormattedObjectType getObjectType()
    {
        return FormattedObjectType.graphic;
    }
}
