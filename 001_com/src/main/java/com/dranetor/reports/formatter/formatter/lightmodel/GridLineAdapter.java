package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridLine;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

/**
 * A IFCMGridLine implementation that adapts a FormattedGridLine to the IFCMGridLine interface
 *
 * @see IFCMGridLine
 */
class GridLineAdapter implements IFCMGridLine {
    /** The underlying formatted grid line. */
    private FormattedGridLine gridLine;
    /** An offset for the point. */
    TwipPoint offset;

    /**
     * Creates a new grid line adapter.
     *
     * @param gridLine the underlying formatted grid line
     * @param offset offset to add to the starting and ending points of the grid line
     */
    public GridLineAdapter(FormattedGridLine gridLine, TwipPoint offset) {
        this.gridLine = gridLine;
        this.offset = offset;
    }

    public LineStyle getLineStyle() {
        return gridLine.getLineStyle();
    }

    public Color getColour() {
        return gridLine.getColor();
    }

    /**
     * Returned points are shifted by the offset; the underlying line is left unchanged.
     */
    public TwipPoint getStartPoint() {

        return new TwipPoint(gridLine.getStart().x + offset.x, gridLine.getStart().y + offset.y);
    }

    public TwipPoint getEndPoint() {

        return new TwipPoint(gridLine.getEnd().x + offset.x, gridLine.getEnd().y + offset.y);
    }

    /**
     * Returns the smaller of the x and y extents, e.g. from (0,0) to (500,15) gives 15; this is
     * read as the line thickness.
     */
    public int getLineWidth() {
        if (gridLine.getEnd().x - gridLine.getStart().x > gridLine.getEnd().y
                - gridLine.getStart().y)
            return gridLine.getEnd().y - gridLine.getStart().y;
        return gridLine.getEnd().x - gridLine.getStart().x;
    }

}
