package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.ScreenSize;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulator;
import com.dranetor.reports.reportdefinition.BorderLine;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.GridStyle;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.totaller.PositionInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.List;

public class LabelBoxFormatter extends AreaObject implements FormattedObjectRenderer
{
    // left, top, right, bottom margins
    int                       leftMargin        = 0;
    int                       topMargin         = 0;
    int                       rightMargin       = 0;
    int                       bottomMargin      = 0;
    private ScreenPoint       offset            = ScreenPoint.ORIGIN;
	private Color             background;
    /**
     * Holds the LabelEdge bits, one per LabelEdge index 0 to 4. Bit 0 is also set by the
     * removable-margins constructor flag, and hasCharEdge reads that same bit.
     */
    BitSet                    flags             = new BitSet(FLAG_COUNT);
    /**
     * Five bits cover LabelEdge indices 0 to 4. The field is static but not final and is declared
     * after flags, so when flags is built it still reads 0; a BitSet grows on demand, so this only
     * affects the initial capacity.
     */
    private static int        FLAG_COUNT        = 5;
    
    
    int                       left;
    int                       top;
    int                       width;
    int                       height;

    // whether the label is in summary mode
    boolean                   summaryMode       = false;

    //  the report label info
    PositionInfo              totals;
    
    FormatDocument            section;

    

    // binary persistence flags
    private static byte       FLAG_SUMMARY      = 1;
    private static byte       FLAG_DETAIL       = 2;
    private static byte       FLAG_UNLINKED     = 4;
    private static byte       FLAG_NO_BORDER    = 8;

    private static final int FORMAT_VERSION = 1;


    LabelBoxFormatter(FormatDocument section_p,
                        FormattedObject child_p, 
                        PositionInfo totals_p)
    {
        // An AreaObject with no definition of its own; the label box only wraps one child and adds
        // margins around it.
        super(null, null, 0, 1);
        CrystalAssert.check(child_p != null);
        addChild(child_p);
        
        section = section_p;
        totals = totals_p;
        
        // A PositionInfo on the right puts the label in summary mode. Every other case is detail
        // mode, and isDetailMode is simply the negation.
        if (totals.isRight())
            summaryMode = true;

        initMargins();

        // The outer size is the child plus both margins on each axis, e.g. a 100x20 child with
        // margins 3 gives 106x26.
        size = new ScreenSize(
            child_p.getSize().width() + leftMargin + rightMargin,
            child_p.getSize().height() + topMargin + bottomMargin);
    }
    
    


    LabelBoxFormatter(FormatDocument section_p,
                        FormattedBox child_p, 
                        PositionInfo totals_p,
                        boolean removableMarginsFlag_p)
    {
        super(null, null, 0, 1);
        CrystalAssert.check(child_p != null);
        addChild(child_p);
        
        section = section_p;
        totals = totals_p;
        
        if (totals.isRight())
            summaryMode = true;

        // Setting bit 0 here means hasCharEdge() will also report true, because both use index 0.
        if (removableMarginsFlag_p)
            flags.set(0);

        // With removable margins the margins stay 0, so the box is exactly the child's size.
        if (!flags.get(0))
            initMargins();

        size = new ScreenSize(
            child_p.getSize().width() + leftMargin + rightMargin,
            child_p.getSize().height() + topMargin + bottomMargin);
    }
    
    


    LabelBoxFormatter(FormatDocument section_p,
                        ScreenSize size_p,
                        PositionInfo totals_p,
                        boolean removableMarginsFlag_p)
    {
        super(null, null, 0, 1);
        section = section_p;
        totals = totals_p;
        
        if (totals.isRight())
            summaryMode = true;

        if (removableMarginsFlag_p)
            flags.set(0);

        // This constructor always resolves margins, even when the removable flag is set, unlike
        // the FormattedBox constructor.
        initMargins();

        size = new ScreenSize(
            size_p.width() + leftMargin + rightMargin,
            size_p.height() + topMargin + bottomMargin);
    }
    

    /** Resolve the margins
     */
    void initMargins()
    {
        CrystalAssert.check(totals != null);
        CrystalAssert.check(section != null);

        // Border width plus padding gives the margin, and the same value is used on both sides of
        // each axis. For example, border 1 and padding 2 give 3 on each side.
        GridHeader gridHeader = totals.getStyle((GridSection)section.getDefinition());
        CrystalAssert.check(gridHeader != null);

        topMargin = bottomMargin = 
            gridHeader.getVerticalBorderWidth() + 
            gridHeader.getVerticalPadding();

        leftMargin = rightMargin = 
            gridHeader.getHorizontalBorderWidth() + 
            gridHeader.getHorizontalPadding();
    }

    

    /** Set the background color.
     */
    void setBackground(Color background_p)
    {
        background = background_p;
    }


	/**
	 *  Gets the background
	 *  @return    the background
	 */
	public Color getBackground() 
    {
		return background;
	}
    


	/**
	 *  Sets the leftMargin
	 *  @param leftMargin_p the leftMargin_p
	 */
	void setLeftMargin(int leftMargin_p) 
	{
        // Only the difference from the old margin is applied, so the size stays equal to inner
        // size plus margins. For example, width 106 with left margin 3 set to 5 becomes 108.
        size = new ScreenSize(
            size.cx() + leftMargin_p - leftMargin, 
            size.cy());
        leftMargin = leftMargin_p;
	}



	/**
	 *  Sets the rightMargin
	 *  @param rightMargin_p the rightMargin_p
	 */
	void setRightMargin(int rightMargin_p) 
	{
        // Same delta adjustment as setLeftMargin, applied to the right side.
        size = new ScreenSize(
            size.cx() + rightMargin_p - rightMargin, 
            size.cy());
        rightMargin = rightMargin_p;
	}



	/**
	 *  Sets the topMargin
	 *  @param topMargin_p the topMargin_p
	 */
	void setTopMargin(int topMargin_p) 
	{
        // Same delta adjustment, applied to the height for the top margin.
        size = new ScreenSize(
            size.cx(), 
            size.cy() + topMargin_p - topMargin);
        topMargin = topMargin_p;
	}



	/**
	 *  Sets the bottomMargin
	 *  @param bottomMargin_p the bottomMargin_p
	 */
	void setBottomMargin(int bottomMargin_p) 
	{
        // Same delta adjustment, applied to the height for the bottom margin.
        size = new ScreenSize(
            size.cx(), 
            size.cy() + bottomMargin_p - bottomMargin);
        bottomMargin = bottomMargin_p;
	}



    /**
     *  Gets the leftMargin
     *  @return    the leftMargin
     */
    int getLeftMargin()
    {
        return leftMargin;
    }



    /**
     *  Gets the rightMargin
     *  @return    the rightMargin
     */
    int getRightMargin()
    {
        return rightMargin;
    }



    /**
     *  Gets the topMargin
     *  @return    the topMargin
     */
    int getTopMargin()
    {
        return topMargin;
    }



    /**
     *  Gets the bottomMargin
     *  @return    the bottomMargin
     */
    int getBottomMargin()
    {
        return bottomMargin;
    }
    
    
    
    /** Set the both the left and top position, to be used 
     *  when drawing and encapsulating.
     */
    void setPosition(int left_p, int top_p)
    {
        left = left_p;
        top = top_p;
    }
    
    
    
    /** Set the both the width and height, to be used when 
     *  drawing and encapsulating.
     */
    void setSize(int width_p, int height_p)
    {
        width = width_p;
        height = height_p;
    }
    
    

    /** Set the left edge position to draw the label area.
     *  @param left_p The left edge position
     */
    void setLeft(int left_p)
    {
        left = left_p;
    }



    /** Set the width, used to draw the label area - used when
     *  encapsulating the label area.
     *  @param width_p The width
     */
    void setWidth(int width_p)
    {
        width = width_p;
    }



    /** Set the top edge position to draw the label area.
     *  @param top_p The top edge position
     */
    void setTop(int top_p)
    {
        top = top_p;
    }



    /** Set the height, used to draw the label area - used when
     *  encapsulating the label area.
     *  @param height_p The height
     */
    void setHeight(int height_p)
    {
        height = height_p;
    }



    /** Retrieve the top edge position for drawing the label area.
     *  @return The top edge position
     */
    public int getTop()
    {
        return top;
    }



    /** Retrieve the height to be used for drawing the label area.
     *  @return The height for drawing the label area.
     */
    public int getHeight()
    {
        return height;
    }



    /** Retrieve the left edge position for drawing the label area.
     *  @return The left edge position
     */
    public int getLeft()
    {
        return left;
    }



    /** Retrieve the width to be used for drawing the label area.
     *  @return The width for drawing the label area.
     */
    public int getWidth()
    {
        return width;
    }



    /** Get the reportlabel's text child, null if none.
     */
    FormattedObject getTextChild()
    {
        // Returns the first child only if its definition is a LayoutElement; a child with any
        // other definition yields null.
        FormattedObject a_textChild = getFirstChild();
        if (a_textChild != null && 
            !(a_textChild.getDefinition() instanceof LayoutElement)) 
            a_textChild = null;
        
        return a_textChild;
    }
    


    /**  Return first child, null if none
     */
    FormattedObject getFirstChild()
    {
        if (getChildCount() == 0)
            return null;
        
        // A label box holds at most one child, and every caller relies on getChild(0) being that
        // child.
        CrystalAssert.check(getChildCount() == 1);
        return (FormattedObject) getChild(0);
    }
    


    /**  Return first box, null if none
     */
    FormattedBox getBoxChild()
    {
        FormattedObject a_temp = getFirstChild();
        if (a_temp != null)
        {
            // A child is returned only if its definition is a BoxObject, so getTextChild and
            // getBoxChild can each return null for the same child.
            if (a_temp.getDefinition() instanceof BoxObject)
                return (FormattedBox) a_temp;
            else
                return null;
        }
        else
            return null;
    }
    


    /**  Set child
     */
    void setChild(FormattedObject child_p)
    {
        CrystalAssert.check(child_p != null);
        // Adds to any existing child, so calling this twice would break the single-child assertion
        // in getFirstChild. Size is recomputed from the new child plus the current margins.
        addChild(child_p);

        size = new ScreenSize(
            child_p.getSize().width() + leftMargin + rightMargin,
            child_p.getSize().height() + topMargin + bottomMargin);
    }
    


    /**
     * Fetch the PositionInfo object for the label
     * @return The PositionInfo associated with the label
     */
    PositionInfo getTotals()
    {
        return totals;
    }
    


    /** Set the width of the object
     */
    void setOffsetX(int x_p)
    {
        size = new ScreenSize(x_p, size.cy());
    }
    


    /** Set the height of the object
     */
    void setOffsetY(int y_p)
    {
        size = new ScreenSize(size.cx(), y_p);
    }
    


    /** Set horizontal and vertical offset
     */
    void setOffset(ScreenPoint offset_p)
    {
        CrystalAssert.check(offset_p != null);
        offset = offset_p;
    }



    /**
     * Gets the offset (position) of the Object
     * @return the Offset
     */
	public ScreenPoint getOffset()
    {
		return offset;
	}



    /** Apply the given offset to the child
     */
    void applyOffsetToChild(ScreenPoint offset_p)
    {
        FormattedObject a_temp = getFirstChild();
        if (a_temp != null)
            setOffsetOf(a_temp, offset_p);
    }



    /** Return the offset of the child, null if none.
     */
    ScreenPoint getChildOffset()
    {
        FormattedObject a_temp = getFirstChild();
        if (a_temp != null)
            return getOffsetOf((FormattedElement) a_temp);
        
        return null;
    }
    


    /** Move the top edge of the object, keeping the bottom edge.
     *  Effectively sets height
     * @param y_p Top offset
     */
    void setEdgeY(int y_p)
    {
        // see if there is anything to change
        if (offset.y == y_p)
            return;

        // move top edge, constant bottom edge, i.e. height adjusted
        int delta = offset.y - y_p; 
        size = new ScreenSize(size.cx(), size.cy + delta);
        offset = new ScreenPoint(offset.x, y_p);
        
        // update child size
        FormattedObject a_textChild = getFirstChild();
        
        if (a_textChild != null)
        {
            // Fix the child size - since margins may add height
            ScreenSize cs = new ScreenSize(
                a_textChild.getSize().width(),
                size.cy() - topMargin - bottomMargin);
            a_textChild.resize(cs);
        }
    }



    /** Move the left edge of the object, keeping the right edge.
     *  Effectively sets width
     * @param x_p Left offset
     */
    void setEdgeX(int x_p)
    {
        // see if there is anything to change
        if (offset.x == x_p)
            return;

        // move left edge, constant right edge, i.e. width adjusted
        int delta = offset.x - x_p; 
        size = new ScreenSize(size.cx() + delta, size.cy());
        offset = new ScreenPoint(x_p, offset.y);
        
        // update child size
        FormattedObject a_textChild = getFirstChild();
        
        if (a_textChild != null)
        {
            // Fix the child size - since margins may add width
            ScreenSize cs = new ScreenSize(
                size.cx() - leftMargin - rightMargin,
                a_textChild.getSize().height());
            a_textChild.resize(cs);
        }
    }
    

    
    /** Set right edge of object to the input value
     * @param right_p Right offset
     */
    void setEdgeRight(int right_p)
    {
        // see if there is anything to change
        if (offset.x + size.cx == right_p)
            return;

        // move right edge
        int delta = right_p - (offset.x + size.cx); 
        size = new ScreenSize(size.cx() + delta, size.cy());
        
        // update child size
        FormattedObject a_textChild = getFirstChild();
        
        if (a_textChild != null)
        {
            // Fix the child size - since margins may add width
            ScreenSize cs = new ScreenSize(
                size.cx() - leftMargin - rightMargin,
                a_textChild.getSize().height());
            a_textChild.resize(cs);
        }
    }
    


    /** Set bottom edge of object to the input value
     * @param bottom_p Bottom offset
     */
    void setEdgeBottom(int bottom_p)
    {
        // see if there is anything to change
        if (offset.y + size.cy == bottom_p)
            return;

        // move the bottom edge
        int delta = bottom_p - (offset.y + size.cy); 
        size = new ScreenSize(size.cx(), size.cy() + delta);

        // update child size
        FormattedObject a_textChild = getFirstChild();
        
        if (a_textChild != null)
        {
            // Fix the child size - since margins may add height
            ScreenSize cs = new ScreenSize(
                a_textChild.getSize().width(),
                size.cy() - topMargin - bottomMargin);
            a_textChild.resize(cs);
        }
    }
    


    /** Whether the char edge flag is set.
     *  @return True if the flag is set
     */
    boolean hasCharEdge()
    {
        // INVALID has index 0, the same bit the removable-margins flag sets.
        return hasEdge(LabelEdge.INVALID);
    }
    
    

    /** Return true if box has the given edge
     *  @param label_edge_p the LabelEdge
     *  @return true if edge is set, false otherwise
     */
    boolean hasEdge(LabelEdge label_edge_p)
    {
        return flags.get(label_edge_p.getIndex());
    }


    
    /** Set flag as directed
     * @param label_edge_p the LabelEdge
     * @param on_p The value to set
     */
    void setEdge(LabelEdge label_edge_p, boolean on_p)
    {
        if (on_p)
            flags.set(label_edge_p.getIndex());
        else
            flags.clear(label_edge_p.getIndex());
    }
    


    /**  Check if the box is at left edge of the section, 
     *  taking into account margins
     */
    boolean isAtLeftSectionEdge()
    {
        CrystalAssert.check(section != null);
        Object section_obj = section.getDefinition();
        CrystalAssert.check(section_obj instanceof GridSection);

        int left_margin = 
            ((GridSection)section_obj).getSpacing(GridStyle.Part.SECTION_LEFT);

        // Exact equality: the box counts as at the edge only when its x equals the section x plus
        // the section's left spacing.
        return 
            section.getSectionOffset().x + left_margin == offset.x;
    }
    


    /**  Check if the box's left edge at column 0 left edge
     */
    boolean isAtFirstColumnLeft()
    {
        CrystalAssert.check(section != null);
        ColumnFormatter column = section.getColumn(0);
        CrystalAssert.check(column != null);
        return offset.x == column.getPosition().x;
    }
    


    /** Check if the box's bottom edge plus spacing meets the top 
     *  of column 0.
     */
    boolean isAtLastRowBottom()
    {
        CrystalAssert.check(section != null);
        Object section_obj = section.getDefinition();
        CrystalAssert.check(section_obj instanceof GridSection);

        int bottom_spacing = 
            ((GridSection)section_obj).getSpacing(GridStyle.Part.LAST_ROW_BOTTOM);

        ColumnFormatter column = section.getColumn(0);
        CrystalAssert.check(column != null);
        // The bottom edge plus LAST_ROW_BOTTOM spacing must land exactly on column 0's y.
        return offset.y + size.cy + bottom_spacing == column.getPosition().y;
    }




    /**  Check if the box's bottom edge meets the last row's bottom edge
     */
    boolean isAtLastRowTop()
    {
        CrystalAssert.check(section != null);
        
        int rowCount = section.getRowCount();
        CrystalAssert.check(rowCount > 0);
        
        RowFormatter row = section.getRow(rowCount - 1);
        CrystalAssert.check(row != null);

        // Compares the box bottom with the bottom of the last row; an empty row list fails the
        // assertion.
        return  offset.y + size.cy == row.getPosition().y + row.getExtent().height;
    }
    


    /** Check if the box's right edge meets the first row's left edge, 
     *  taking into account the spacing.
     */
    boolean isAtFirstRowTop()
    {
        CrystalAssert.check(section != null);
        Object section_obj = section.getDefinition();
        CrystalAssert.check(section_obj instanceof GridSection);

        int top_spacing = 
            ((GridSection)section_obj).getSpacing(GridStyle.Part.FIRST_ROW_TOP);
        
        RowFormatter row = section.getRow(0);
        CrystalAssert.check(row != null);
        // Compares the right edge of the box with row 0's x minus FIRST_ROW_TOP spacing.
        return offset.x + size.cx == row.getPosition().x - top_spacing;
    }
    


    /** Check if the box's right edge is at the last column's right edge.
     */
    boolean isAtLastColumnRight()
    {
        CrystalAssert.check(section != null);
        
        int colCount = section.getColumnCount();
        CrystalAssert.check(colCount > 0);
        
        ColumnFormatter col = section.getColumn(colCount - 1);
        CrystalAssert.check(col != null);
        return offset.x + size.cx == col.getPosition().x + col.getExtent().width;
    }
    


    /** Check if the box's top edge is at the first row's top edge.
     */
    boolean isAtFirstRowLeft()
    {
        CrystalAssert.check(section != null);
        
        RowFormatter row = section.getRow(0);
        CrystalAssert.check(row != null);

        return offset.y == row.getPosition().y;
    }


    
    /**  Check if the box's top edge is at the top of the section, 
     *  taking into account margins
     */
    boolean isAtSectionEdgeMatch()
    {
        // Unlike its sibling checks this does not assert that section is non-null before using it.
        Object section_obj = section.getDefinition();
        CrystalAssert.check(section_obj instanceof GridSection);
        
        int top_margin = 
            ((GridSection)section_obj).getSpacing(GridStyle.Part.SECTION_TOP);

        return offset.y == section.getSectionOffset().y + top_margin;
    }
    


    /** Return the summary mode flag.
     * @return true if the box is in summary mode
     */
    boolean isSummaryMode()
    {
        return summaryMode;
    }

   

    /** Return the detail mode flag.
     * @return true if the box is not in summary mode
     */
    boolean isDetailMode()
    {
        return !summaryMode;
    }

    
    
	/**
	 *  Gets the grid section of the section.
	 *  @return the grid section
	 */
	private com.dranetor.reports.reportdefinition.GridSection getReportObject()
	{		
        CrystalAssert.check(section != null);
        Object section_obj = section.getDefinition();
        CrystalAssert.check(section_obj instanceof GridSection);
        return (GridSection) section_obj;
	}
    
    

    /**  Draws the background, the children and the borders.
     */
    public void draw(Graphics2D g, RenderOptions renderOptions_p) 
    throws FormatterException
    {
        // Order matters: background first, then the children over it, then borders on top.
        drawBackground(g, renderOptions_p);
        super.draw(g, renderOptions_p);
        drawBorders(g, renderOptions_p);
    }


    
    /**
     *  Draws the background for the LabelBoxFormatter.
     *  @param g
     *  @param rd
     */
    private void drawBackground(Graphics2D g, RenderOptions rd)
    {
		GridSection gs = getReportObject();
		
        // Drawing is done relative to the origin, not at this.offset, and this local shadows the
        // field.
        ScreenPoint offset = ScreenPoint.ORIGIN;
        
        // In summary mode with a border color, draw only if there 
        // is no child or the char edge is set.
        int drawFlag = 0;
		// In summary mode with a border color, the background is filled only when there is no
		// child or the char-edge bit is set. In every other case drawFlag is 1.
		if (gs.hasBorderColor() &&
            isSummaryMode())
		{
            final int LEFT       = 1;

            if (getFirstChild() == null)
                drawFlag |= LEFT;
            
            drawFlag |= (hasCharEdge()) ? LEFT : 0;
		}
        else
        {
            drawFlag = 1;
        }
		
		// The background may be null even if a char edge
		// is set - just don't draw.
		if (drawFlag != 0 &&
            this.background != null)
		{
			if (isSummaryMode())
			{
				int bottom_spacing = 
					gs.getSpacing(GridStyle.Part.SUMMARY_LINE);
				int top_spacing = bottom_spacing;
				if (isAtFirstRowTop())
				{
					top_spacing = 
						gs.getSpacing(GridStyle.Part.FIRST_ROW_TOP);
				}
				int right_spacing = 
					gs.getSpacing(GridStyle.Part.SUMMARY_CROSS_LINE);
				if (isAtLastRowTop())
				{
					right_spacing = 
						gs.getSpacing(GridStyle.Part.LAST_ROW_TOP);
				}
					
				// Shifts the fill up by the summary-line spacing only for a non-compact grid with
				// no text child and no border color.
				if (!gs.isCompact() &&
					getTextChild() == null && 
					!gs.hasBorderColor())
					offset = offset.offsetY (-1 * bottom_spacing);
			}
			else
			{
				int right_spacing = 
					gs.getSpacing(GridStyle.Part.DETAIL_LINE);
                
                int cross_spacing = 
                    gs.getSpacing(GridStyle.Part.DETAIL_CROSS_LINE);
                
				if (isAtLastColumnRight())
					cross_spacing = 
						gs.getSpacing(GridStyle.Part.LAST_COLUMN_RIGHT);
				int bottom_spacing = right_spacing;
				if (isAtLastRowBottom())
					bottom_spacing = 
						gs.getSpacing(GridStyle.Part.LAST_ROW_BOTTOM);
					
				// In detail mode the fill shifts left by the detail-line spacing when the grid is
				// not compact and there is no text child.
				if (!gs.isCompact() &&
					getTextChild() == null)
					offset = offset.offsetX (-1 * right_spacing);
					    
			}
                        
            // Set colors/fill.
            Paint origPaint = g.getPaint();
            g.setPaint(background);
            g.fill (new Rectangle2D.Double(
                        DimensionUtil.toDrawingUnits(offset.x),
                        DimensionUtil.toDrawingUnits(offset.y),
                        DimensionUtil.toDrawingUnits(getSize().cx),
                        DimensionUtil.toDrawingUnits(getSize().cy)));
            g.setPaint(origPaint);
		}
    }



    /**
     *  Draw the top and bottom borders of this LabelBoxFormatter
     *  @param g
     *  @param rd
     */
    private void drawBorders(Graphics2D g, RenderOptions rd)
    {
		LineDrawParams tb = null;
        LineDrawParams bb = null;

		if ((tb = getTopBorder()) != null)
			FormatDocument.drawTopLine(g, tb);

		if ((bb = getBottomBorder()) != null)
			FormatDocument.drawBottomLine(g, bb);
    }
    
    
    
    /** Get the top border, null if no border.
     */
    LineDrawParams getTopBorder()
    {
        GridSection gs = getReportObject();
        boolean topFrameFlag =
            gs.hasGridLines();
        // True only when the section has no data and the box has no child.
        boolean emptyFlag = 
            (!section.hasData()) && 
                (getFirstChild() == null)
                    ? true
                    : false;

        if (topFrameFlag)
        { 
            GridStyle grid_border = 
                gs.getGridStyle();
            
            // No grid line 
            if ((isSummaryMode() && 
                 !grid_border.hasLine(GridStyle.Part.SUMMARY_LINE)) ||
                (isDetailMode() && 
                 !grid_border.hasLine(GridStyle.Part.DETAIL_LINE)))
            {
                return null;
            }
                        
            // In summary mode with a border color, the top border is drawn only when there is no
            // text child, unless the char-edge bit is set.
            if (gs.hasBorderColor() && 
                isSummaryMode() && 
                !hasCharEdge())
            {
                // No top border when there is a text child
                if (getTextChild() != null)
                    return null;
                
                return getTopEdgeBorder();
            }
            else if (((isSummaryMode() || (!emptyFlag)) && !hasCharEdge()) ||
                hasEdge(LabelEdge.SUM_TOP_EDGE))
            {
                return getTopEdgeBorder();
            }
            else if ((isDetailMode()) && 
                hasEdge(LabelEdge.OLAP_TOP_EDGE))
            {
                return getTopEdgeBorder();
            }
        }
        
        return null;
    }
    
    

    /** Get the bottom border, null if no border.
     */
    LineDrawParams getBottomBorder()
    {
        GridSection gs = getReportObject();
        boolean rightFrameFlag = gs.hasGridLines();
        boolean emptyFlag = 
            (!section.hasData()) && 
                (getFirstChild() == null)
                    ? true
                    : false;

        if (rightFrameFlag)
        { 
            GridStyle grid_border = 
                gs.getGridStyle();
            
            // No grid line 
            if ((isSummaryMode() && 
                 !grid_border.hasLine(GridStyle.Part.SUMMARY_LINE)) ||
                (isDetailMode() && 
                 !grid_border.hasLine(GridStyle.Part.DETAIL_LINE)))
            {
                return null;
            }
                        
            // In summary mode with a border color and no char edge, there is never a bottom
            // border.
            if (gs.hasBorderColor() && 
                isSummaryMode() && 
                !hasCharEdge())
            {
                return null;
            }
            else if (((isDetailMode()) || !emptyFlag) && 
                !hasCharEdge()||
                hasEdge(LabelEdge.SUM_LEFT_EDGE))
            {
                return getBottomEdgeBorder();
            }
            else if ((isSummaryMode()) && 
                hasEdge(LabelEdge.OLAP_LEFT_EDGE))
            {
                return getBottomEdgeBorder();
            }
        }
        
        return null;
    }
    
    
    
    /** Build the parameters to draw the top border.
     *  @return LineDrawParams, null if no border is drawn
     */
    LineDrawParams getTopEdgeBorder()
    {
        boolean olapFlag = (summaryMode == false) ? true : false;
        
        // No top line is drawn where it would coincide with the first row's top (summary) or the
        // section's top edge (detail).
        if ((summaryMode &&
             isAtFirstRowLeft()) ||
            (olapFlag &&
             isAtSectionEdgeMatch()))
        {
            return null;
        }

        GridSection gs = getReportObject();
        
        BorderLine bs = gs.getGridStyle().getLine
            (summaryMode
                ? GridStyle.Part.SUMMARY_CROSS_LINE
                : GridStyle.Part.DETAIL_LINE);
        CrystalAssert.check(bs != null);

        bs.getThickness();
        
        ScreenPoint offset =
            ScreenPoint.ORIGIN;
        int offset_bottom = 0;
        int offset_top = 0;
        int spacing = 0;

        boolean flag = true;
        
        if (summaryMode)
        {
            spacing = gs.getSpacing(GridStyle.Part.SUMMARY_LINE);
            
            // At the first row the line uses FIRST_ROW_TOP spacing and passes flag false to
            // LineDrawParams.
            if (isAtFirstRowTop())
            {
                offset_top = gs.getSpacing(GridStyle.Part.FIRST_ROW_TOP);
                flag = false;
            }
            else
                offset_top = spacing;
                                
            if (isAtLeftSectionEdge())
                offset_bottom = 0;
            else
                offset_bottom = spacing;
        }
        
        if (olapFlag)
        {
            spacing = gs.getSpacing(GridStyle.Part.DETAIL_EDGE_LINE);

            if (isAtLastColumnRight())
            {
                offset_top = gs.getSpacing(GridStyle.Part.LAST_COLUMN_EDGE);
                flag = false;
            }
            else
                offset_top = spacing;
                                
            if (isAtFirstColumnLeft())
            {
                offset_bottom = 0;
            }
            else
                offset_bottom = spacing;
        }
        
        // The line spans the full box width starting at x 0.
        int offset_a =
            size.cx;

        LineDrawParams param = new LineDrawParams ( 
            offset,                 // the offset - x stays 0
            offset_a, 
            offset_bottom,
            offset_top,
            flag,
            bs);
        
        return param;
    }
    
    
  
    /** Build the parameters to draw the bottom border.
     *  @return LineDrawParams, null if no border is drawn
     */
    LineDrawParams getBottomEdgeBorder()
    {
        boolean olapFlag = (summaryMode == false) ? true : false;
        
        // No bottom line at the section's left edge (summary) or at column 0's left edge (detail).
        if ((summaryMode &&
             isAtLeftSectionEdge()) ||
            (olapFlag &&
             isAtFirstColumnLeft()))
        {
            return null;
        }

        CrystalAssert.check(section != null);

        GridSection gs = getReportObject();

        BorderLine bs = gs.getGridStyle().getLine
            (summaryMode
                ? GridStyle.Part.SUMMARY_LINE
                : GridStyle.Part.DETAIL_CROSS_LINE);
        CrystalAssert.check(bs != null);
        
        bs.getThickness();

        ScreenPoint offset =
            ScreenPoint.ORIGIN;
        int offset_bottom = 0 ;
        int offset_top = 0;
        // The bottom line's extent is the full box height.
        int bottom_edge = size.cy;
        int spacing = 0;

        if (summaryMode)
        {
            if (isAtLastRowTop())
                offset_top = gs.getSpacing(GridStyle.Part.LAST_ROW_TOP);
            else
                offset_top = gs.getSpacing(GridStyle.Part.SUMMARY_CROSS_LINE);
        }
        
        if (olapFlag)
        {
            spacing = gs.getSpacing(GridStyle.Part.DETAIL_LINE);

            if (isAtLastRowBottom())
                offset_top = gs.getSpacing(GridStyle.Part.LAST_ROW_EDGE);
            else
                offset_top = spacing;
            
            if (isAtSectionEdgeMatch())
                offset_bottom = 0;
            else
                offset_bottom = spacing;
        }
        
        LineDrawParams param = new LineDrawParams ( 
            offset,                 // the offset - x stays 0
            bottom_edge, 
            offset_bottom,
            offset_top,
            bs);
        
        return param;
    }
    

    
    /** If a child has been specified perform a resize
     * of the child. Resize as per size of the box
     * minus the margin widths.
     */
    void resizeChild()
    {
        // Resize the child
        ScreenSize cs = new ScreenSize(
            getSize().cx - (leftMargin + rightMargin),
            getSize().cy - (topMargin + bottomMargin));

        FormattedObject a_temp = getFirstChild();
        if (a_temp != null)
            a_temp.resize(cs);
    }
    
    
    
    /** Checks the box's offset and size for visibility.
     */
    public boolean isInView(Graphics2D g)
    {
        return FormatBase.isVisible(
            g, 
            getOffset(), 
            getSize());
    }
    

    /** Find the hit at the point; the box itself is never returned.
     */
    public HitContext findChildAt(ScreenPoint point_p, List ancestorList_p)
    {
        HitContext context = 
            super.findChildAt(point_p, ancestorList_p);
            
        if (context == null)
            return null;
        
        else if (equals(context.target))
        {
            return null;
        }
        
        return context;
    }
    
    
    
    /**
     * Not supported for label boxes; asserts and returns null.
     * @param index_p Index to fetch the child node
     * @return null
     */
    public FormatState2 getDescendantAt(int index_p)
    throws FormatterException
    {
        CrystalAssert.check(false);
        
        return null;
   	}


    
    /**  Implementation of interface: encapsulate
	 *  1. Write out the record header
	 *  2. Write out the offset and size of the object
	 *  3. Write out the background color, position, size and flags
	 *  4. Write out the children
     * In summary mode with a border color, only the children of the
     * matching label are written.
     */
    public void encapsulate(FormatEncapsulator f_p,
                            ITslvOutputRecordArchive o_p) 
    throws EncapsulationException, ArchiveException
    {
        GridSection gs = getReportObject();
        // In summary mode with a border color and a child, only the label whose countBefore(i)
        // equals top writes its children, with no record of its own. If none matches, the full
        // record is written.
        if (gs.hasBorderColor() && 
            isSummaryMode() &&
            (getTextChild() != null || getBoxChild() != null))
        {
            int elementCount = gs.getLabelCount();
            for (int i = 0; i < elementCount; i++)
            {
                int countAfter = gs.countBefore(i);
                if (countAfter == top)
                {
                    // This is the correct label, encapsulate
                    encapsulateChildren(f_p, o_p);
                    return;
                }
            }
        }

        // Otherwise write the label box record
        o_p.startRecord(
            56, 
            1360,
            2);

		// 2. Write out the offset and size of the object
		ScreenPoint cof = ScreenPoint.ORIGIN.translate(f_p.getOrigin());
        try
        {
            cof.write(o_p);
            size.write(o_p);
        }
        catch (ArchiveException thme)
        {
            // The save failure is logged and then rethrown as an EncapsulationException.
            ErrorLog.log(thme);
            throw new EncapsulationException(thme);
        }

        
        
        o_p.storeColour(background);
        
		// Written in the order left, top, width, height; readers must use the same order.
		o_p.storeInt32(left);
		o_p.storeInt32(top);
		o_p.storeInt32(width);
		o_p.storeInt32(height);
        
        byte flags_byte = 0x00;
        
        // Set the mode flag
		if (isSummaryMode())
			flags_byte |= FLAG_SUMMARY;
		else
			flags_byte |= FLAG_DETAIL;

        // No child and empty section
		if ((!section.hasData()) &&
            getBoxChild() == null &&
            getTextChild() == null)
		{
			flags_byte |= FLAG_UNLINKED;
        }

        // Set the border flag
        if ((!hasEdge(LabelEdge.INVALID)) ||
            (isSummaryMode() && 
             hasEdge(LabelEdge.SUM_TOP_EDGE)) ||
            (isDetailMode() && 
             hasEdge(LabelEdge.SUM_LEFT_EDGE)))
            flags_byte |= FLAG_NO_BORDER;
        
        o_p.storeInt8u(flags_byte);
        
		o_p.endRecord();
        
        encapsulateChildren(f_p, o_p);
        
		o_p.startRecord(57, 1360, 0);
        o_p.endRecord();
    }
    

    
    /**
     * Encapsulate the children at the box's left and top position
     * @param f_p
     * @param o_p
     */
    void encapsulateChildren(FormatEncapsulator f_p,
        ITslvOutputRecordArchive o_p)
    throws EncapsulationException, ArchiveException
    {
        // The children are written relative to left/top. This overwrites the encapsulator's origin
        // and does not restore it.
        f_p.setOrigin(left, top);
        super.encapsulate(f_p, o_p);
    }



    /**
     * The edge flags of a label box.
     */
    public static final class LabelEdge
    {
        /**
         * The indices are contiguous from 0 to 4; isValidIndex and FLAG_COUNT depend on that.
         */
        static final int INVALID_INDEX = 0;
        static final int SUM_TOP_INDEX = 1;
        static final int SUM_LEFT_INDEX = 2;
        
        final static int OLAP_TOP_INDEX = 3;
        final static int OLAP_LEFT_INDEX = 4;

        /**
         * A fixed set of singletons, so identity comparison works. fromIndex returns these and
         * never creates new instances.
         */
        static final LabelEdge INVALID = new LabelEdge(INVALID_INDEX);
        static final LabelEdge SUM_TOP_EDGE = new LabelEdge(SUM_TOP_INDEX);
        static final LabelEdge SUM_LEFT_EDGE = new LabelEdge(SUM_LEFT_INDEX);
        static final LabelEdge OLAP_TOP_EDGE = new LabelEdge(OLAP_TOP_INDEX);
        static final LabelEdge OLAP_LEFT_EDGE = new LabelEdge(OLAP_LEFT_INDEX);
        

        private final int index;

        /**
         * Private constructor
         *
         * @param inIndex The index to construct from.
         */
        private LabelEdge(int inIndex)
        {
            this.index = inIndex;
        }

        /**
         * Factory method.
         *
         * @param inIndex The index to construct a LabelEdge from.
         *
         * @return The LabelEdge class, or throws a IndexOutOfBounds.
         *
         * @throws IndexOutOfBoundsException If the input int is not valid.
         * @see #isValidIndex(int)
         */
        public static LabelEdge fromIndex(int inIndex) throws IndexOutOfBoundsException
        {
            switch (inIndex)
            {
            case INVALID_INDEX:
                return INVALID;
            case SUM_TOP_INDEX:
                return SUM_TOP_EDGE;
            case SUM_LEFT_INDEX:
                return SUM_LEFT_EDGE;
            case OLAP_TOP_INDEX:
                return OLAP_TOP_EDGE;
            case OLAP_LEFT_INDEX:
                return OLAP_LEFT_EDGE;
            default:
                // Any index outside 0..4 throws instead of returning null.
                throw new IndexOutOfBoundsException();
            } 
        }

        /**
         * Allows testing for a valid index.
         *
         * @param inIndex The integer value to ensure is a valid index.
         *
         * @return True if it is, false if it's not.
         */
        public static boolean isValidIndex(int inIndex)
        {
            return inIndex >= INVALID_INDEX &&
                   inIndex <= OLAP_LEFT_INDEX;
        }
        
        /**
         * Get the index of this class.
         *
         * @return The index for this LabelEdge.
         */
        public int getIndex()
        {
            return index;
        }
        
        /**
         * Gets a string version of the LabelEdge for this class
         *
         * @return A String naming the edge this instance represents.
         */
        public String toString()
        {
            switch (index)
            {
            case INVALID_INDEX:
                return "invalid";
            case SUM_TOP_INDEX:
                return "sumLabelTopEdge";
            case SUM_LEFT_INDEX:
                return "sumLabelLeftEdge";
            case OLAP_TOP_INDEX:
                return "olapLabelTopEdge";
            case OLAP_LEFT_INDEX:
                return "olapLabelLeftEdge";
            default:
                // Not reachable, because the only constructor is private and is used with valid
                // indices.
                return "?";
            }
        }
    }
}
