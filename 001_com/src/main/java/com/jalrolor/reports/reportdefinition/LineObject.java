package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;

/**
 * A <code>LineObject</code> is a container independent report object.
 * 
 * It represents a line (horizontal or vertical) that has a style.
 */

public class LineObject extends DrawingObject
{
    static final String LINE_NAME = "Line";

	private boolean horizontal = false;
    
    LineObject(Section section)
    {
        super(section);
    }

    /**
     * Defaults to no line style with color black and width 20.
     *
     * @param top the top section for this object
     * @param left the start point for this object
     * @param bottom the bottom section for this object
     * @param right the end point for this object
     */
    LineObject(Section top, TwipPoint left, Section bottom, TwipPoint right)
    {
        // The default width of 20 twips comes with noLine style, so the line stays invisible until
        // a style is set.
        this(top, left, bottom, right, LineStyle.noLine, 20, Color.black, false);
    }
    /**
     * Create an instance of <code>LineObject</code>
     * @param top the top section for this object
     * @param left the start point for this object
     * @param bottom the bottom section for this object
     * @param right the end point for this object
     * @param style line style for this
     * @param width line width in twips for this
     * @param c line color for this
     * @param isFullyAdorned indicates whether the lineobject is fully adorned or not
     */
    LineObject(Section top, TwipPoint left, Section bottom, TwipPoint right, LineStyle style, int width, Color c, boolean isFullyAdorned)
    {
        super(top, left, bottom, right, style, width, c, isFullyAdorned);
        // A line is horizontal only when both ends are in the same section at the same y. Any
        // other shape, including a diagonal, counts as vertical.
        if ((top == bottom) && (left.y == right.y))
        {
            this.horizontal = true;
        }

        // The style is set again after horizontal is known, so that it goes to the correct
        // adornment side.
        setLineStyle(style);
        
        this.adornmentProperties = this.adornmentProperties.withDrawingType(AdornmentProperties.AdornmentDrawingType.line);
        
        // The constructor with only a section passes no sections to the base, so this update is
        // skipped when top is null.
        if (top != null)
        {
            generateName();
        }
    }

    @Override
    public boolean isLineObject()
    {
        return true;
    }

    public boolean isHorizontal()
    {
        return this.horizontal;
    }
    
    public boolean isVertical()
    {
        return !this.horizontal;
    }
    
    /**
     * Gets the line style for this object.
     * 
     * @return the line style for this object.
     */
    @Override
    public LineStyle getLineStyle()
    {
        // A horizontal line keeps its style in the top line; a vertical line keeps it in the left
        // line.
        if (usesTopLine())
        {
            return this.adornmentProperties.getTopLineStyle();
        }
        else
        {
            return this.adornmentProperties.getLeftLineStyle();
        }
    }

    @Override
    void setLineStyle(LineStyle lineStyle)
    {
        if (usesTopLine())
        {
            this.adornmentProperties = this.adornmentProperties.withTopLineStyle(lineStyle);
        }
        else
        {
            this.adornmentProperties = this.adornmentProperties.withLeftLineStyle(lineStyle);
        }
    }
    
    /**
     * The line properties are stored in the adornment properties: in the
     * top line for a horizontal line, otherwise in the left line.
     * 
     * This function tells you whether or not this line object is using the
     * top line or not.  If not, then it is really using the left line
     * properties to render itself.
     */
    public boolean usesTopLine()
    {
        return this.horizontal;
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive arc, ReportDefinition parent)
        throws SaveLoadException, ArchiveException
    {
        // The boolean is written inside the field record, and the contents follow after that
        // record ends.
        arc.startRecord(170, 1792, 1);
        super.writeRecord(arc, parent);
        arc.writeBoolean(this.horizontal);
        arc.endRecord();
        super.writeProperties(arc, parent);
        arc.startRecord(171, 1792, 0);
        arc.endRecord();
    }

    static ReportObject read(ITslvInputRecordArchive arc, ReportDefinition parent, Section container)
        throws SaveLoadException, ArchiveException
    {
        LineObject lob = new LineObject(container);
        lob.readFields(arc, parent, container);
        return lob;
    }
    
    void readFields(ITslvInputRecordArchive arc, ReportDefinition parent, Section container)
        throws SaveLoadException, ArchiveException
    {
        // The opening record start is read by the caller, so only the end of the field record is
        // read here.
        super.readRecord(arc, parent);
        this.horizontal = arc.readBoolean();
        arc.endRecord();
        super.loadContainer(arc, parent, container);
        // Accepts version 101 for the closing record, which is written as version 0.
        arc.startRecord(171, 1792, 101);
        arc.endRecord();
    }

    /**
     * Need to do line object specific things here, ie: enforce horizontal/vertical.
     */
    @Override
    void onReset() 
    {
        super.onReset();
        
        TwipPoint tl = getEndPoint();
        if (this.horizontal) // enforce horizontal rules
        {
            if (tl.y != this.getTop())
            {
                // A horizontal line is flattened to the top y, and its end is moved into the start
                // section.
                tl = new TwipPoint(tl.x, this.getTop());
                setEndPoint(tl);
            }
            if (this.getSection() != this.getEndSection())
            {
                setEndSection(this.getSection());
            }
            // The ends are swapped so that left is never greater than the end x.
            if (tl.x < this.getLeft()) // swap left and right points...
            {
                int tempLeft = this.getLeft();
                setLeft(tl.x);
                
                tl = new TwipPoint(tempLeft, tl.y);
                setEndPoint(tl);
            }
        }
        else // enforce vertical rules
        {
            // A vertical line is forced to the start x.
            if (tl.x != this.getLeft())
            {
                tl = new TwipPoint(this.getLeft(), tl.y);
                setEndPoint(tl);
            }
            
            // Reordering by y only applies within one section, because y values in different
            // sections cannot be compared.
            if (this.getSection() == this.getEndSection()) // same section, fix ordering if need be...
            {
                if (tl.y < this.getTop())
                {
                    int tempTop = this.getTop();
                    setTop(tl.y);                    
                    tl = new TwipPoint(tl.x, tempTop);
                    setEndPoint(tl);
                }
            }
            // Clamps the ends to the section heights. A same-section line whose top is already at
            // or past the height is skipped.
            if (((this.getSection() == this.getEndSection()) && (this.getTop() < this.getSection().getHeight()))
                    || (this.getSection() != this.getEndSection()))
            {
                if (this.getSection().getHeight() < this.getTop())
                { 
                    setTop(this.getSection().getHeight());
                }
                if (this.getEndSection().getHeight() < tl.y)
                {
                    tl = new TwipPoint(tl.x, this.getEndSection().getHeight());
                    setEndPoint(tl);
                }
            }
        }
    }

    @Override
    public void saveContentsIn(IOutputArchive strm) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveContentsIn(strm);
        strm.writeBoolean(this.horizontal);
    }
    
    @Override
    void loadContentsFrom(IInputArchive strm, IReportObjectContainer container) throws ArchiveException, SaveLoadException
    {
        CrystalAssert.assertTrue(container instanceof Section);
        super.loadContentsFrom(strm, container);
        this.horizontal = strm.readBoolean();
    }

    @Override
    protected String getDefaultBaseName()
    {
        return LineObject.LINE_NAME;
    }

    @Override
    protected int getSerialType()
    {
		// This type code identifies the line object kind.
		return 3;
    }
}
