package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.style.LineStyle;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState2;
import com.dranetor.reports.formatter.formatter.objectformatter.VisibilityState;
import com.dranetor.reports.formatter.formatter.drawing.BorderRenderer;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * FormattedPage is an area that contains other areas.
 * 
 */
public class FormattedPage extends AreaObject implements FormattedPageInfo
{

    private int pageNumber = 1;
    private int sortKey = 1;
    private boolean complete = false;
    private int sectionOffset = 0;
    /**
     * true if any of this page was different from the last page (so it will show up in
     * the viewer or writer otherwise a blank page).
     */
    private boolean suppressed = false;
    /**
     * No more data will be appended to this page.
     */
    private boolean finalized = false;

    private int verticalOffset = 0;


    private boolean drawBorders = false;

    private TwipSize pageSize;

    /**
     * Margins
     */
    private final Margins margins;

    /**
     * Page internal line offsets, if the page object is bigger than the page size
     */
    private int[] lineOffsets;

    public FormattedPage(FormatState2 pageTop, FormatState2 pageBottom,
        int pageN, int sortKey, TwipSize pageSize, Margins margins)
    {
        super(pageTop, pageBottom, 0);
        pageNumber = pageN;
        this.pageSize = pageSize;
        this.margins = margins;
        this.sortKey = sortKey;
    }

    public String toString()
    {
        return "Formatted page object (pageN = " + pageNumber + ")";
    }

    /**
     * Indicate that this page is now complete (should be called only by whoever created
     * this page).
     */
    void markComplete()
    {
        complete = true;
    }

    /**
     * Is formatting done?
     */
    public boolean isComplete()
    {
        return complete;
    }

    /**
     * Returns the page number.
     */
    public int getRowCount()
    {
        // PageEntryList and PageCache key pages on this value, so it must stay the page number.
        return pageNumber;
    }
    
    /**
     * Returns the display name of this page.
     */
    public String getDisplayName ()
    {
        return "Page" + pageNumber;
    }
    
    /**
     * No user object is attached to a page.
     */
    public Object getUserObject()
    {
        return null;
    }
    
    /**
     * Returns the section offset.
     */
    public int getColumnCount()
    {
        return sectionOffset;
    }

    void setSectionOffset(int offset)
    {
        sectionOffset = offset;
    }


    /**
     * This page is not to be suppressed.
     */
    public boolean hasRows()
    {
        return suppressed;
    }

    /**
     * Is this page both final and complete?
     */
    public boolean isFinalAndComplete()
    {
        // complete means formatting finished; finalized means no more vertical pages follow. Both
        // are needed before the page can be treated as done.
        return finalized && complete;
    }

    /**
     * @param suppressed The suppressed to set.
     */
    void setSuppressed(boolean suppressed)
    {
        this.suppressed = suppressed;
    }

    /**
     * Mark this page as final.
     */
    void markFinal()
    {
        finalized = true;
    }

    /**
     * Is this final? (suppressable).
     */
    public boolean isFinal()
    {
        return finalized;
    }

    /**
     * Returns the sortKey.
     * 
     * @return int
     */
    public int getSortKey()
    {
        return sortKey;
    }

    public int getVerticalOffset()
    {
        return verticalOffset;
    }

    void setVerticalOffset(int verticalOffset)
    {
        this.verticalOffset = verticalOffset;
    }

    public boolean isDrawBorders()
    {
        return drawBorders;
    }

    void setDrawBorders(boolean drawBorders)
    {
        this.drawBorders = drawBorders;
    }

    public void paint(java.awt.Graphics2D g, VisibilityState currentVisibility)
        throws FormatterException
    {
        // draw the separators
        drawSeparators(g);

        // The transform is restored in finally so the margin translation does not leak into the
        // caller's later drawing, even if super.paint throws.
        AffineTransform origTransform = g.getTransform();
        try
        {
            // Null margins mean content is drawn at the page origin.
            int left = (margins == null) ? 0 : margins.getLeft();
            int top = (margins == null) ? 0 : margins.getTop();
            // Since we need to translate the graphics when draw the objects,
            // the
            // bounds should be (0, 0) appropriately.
            g.translate(DimensionUtil.toCoordinate(left), DimensionUtil.toCoordinate(top));
            super.paint(g, currentVisibility);
        }
        finally
        {
            g.setTransform(origTransform);
        }
    }

    /**
     * Returns the displayedSize.
     * 
     */
    public com.dranetor.reports.common.TwipSize getDisplayedSize()
    {
        //the real page size -- including the separators
        return pageSize;
    }


    /**
     * Set the composited page size and reduce the inner width by the margins.
     * 
     */
    void setPageSize(TwipSize newPageSize)
    {
        pageSize = newPageSize;

        // Reduce the formatted page size
        // set the inner page size
        setWidth(pageSize.getWidth() - margins.getLeft() - margins.getRight());
    }

    /**
     * Set the linePositions
     * 
     * @param positions
     */
    void setLineOffsets(int[] positions)
    {
        lineOffsets = positions;
    }

    void drawSeparators(java.awt.Graphics2D g)
    {
        // Separators are drawn before the margin translation, so each offset is measured from the
        // paper's left edge.
        if (lineOffsets == null || lineOffsets.length <= 0)
            return;

        // Keep the original stroke
        Stroke originalStroke = g.getStroke();
        g.setStroke(BorderRenderer.createStroke(LineStyle.SEPARATOR,
            0));
        for (int i = 0; i < lineOffsets.length; i++)
        {
            // Each separator is a full-height vertical line at one offset, converted from layout
            // units to drawing coordinates.
            java.awt.geom.Line2D linePath = new java.awt.geom.Line2D.Double(DimensionUtil.toCoordinate(lineOffsets[i]), 0.0,
                DimensionUtil.toCoordinate(lineOffsets[i]), DimensionUtil.toCoordinate(pageSize.getHeight()));

            g.draw(linePath);
        }

        // Restore the stroke
        g.setStroke(originalStroke);
    }

    /**
     * Get the bounds.
     * 
     * NOTE: the page actual size may be smaller than the formatted page size. We need to
     * set the offset.
     */
    public TwipRect getBounds()
    {
        if (margins == null)
            return new TwipRect(ScreenPoint.ORIGIN, pageSize);

        // The origin is shifted by the negated margins, so content laid out at (0,0) sits inside
        // the margins. Left 100 and top 50 give an origin of (-100,-50).
        return new TwipRect(new ScreenPoint(margins.getLeft() * -1, margins.getTop() * -1),
            pageSize);
    }

    /**
     * Does this object have any children?
     * 
     * @return boolean False.
     */
    public boolean hasChildren()
    {
        return false;
    }

    /**
     * This object can be split.
     * 
     * @return boolean True.
     */
    public boolean isSplittable()
    {
        return true;
    }

    public boolean startsNewPage()
    {
        return false;
    }

    public boolean endsNewPage()
    {
        return false;
    }

    public Margins getMargins()
    {
        return margins;
    }

}
