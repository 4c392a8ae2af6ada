/*
 * Lays out, paints and serializes one cell of a grid-style container that wraps at most one child
 * section and adds padding-derived margins around it, so the cell size is the child size plus the
 * margins on each axis. Construction reads the padding from the owner's grid definition through
 * the totaller, and the align methods stretch the cell to meet a given edge and then shrink the
 * child to the area inside the margins. Drawing paints the fill, then the children through the
 * superclass, then up to two edge lines chosen from the grid style, the totalled state and the
 * LabelEdge flags. Encapsulation writes a record carrying the inner rectangle and a flag byte
 * around the content, or writes only the content for cells whose edges are suppressed.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.StorageException;
import com.dranetor.reports.common.Units;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;
import com.dranetor.reports.reportdefinition.BorderSpec;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.GridReportObject;
import com.dranetor.reports.reportdefinition.LineMetricKind;
import com.dranetor.reports.reportdefinition.LineMetricKind.Side;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.totaller.TotalInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.List;

// Area formatter for a single cross-tab cell. It holds at most one child
// formatted object and reserves margins around it for the cell's edge lines.
// It also paints the cell fill and the label edge lines and writes the label
// edge information when encapsulated.
public class GridLabelFormatter extends AreaFormatter implements FormattableObject 
{
  /**
   * Margins around the child; the cell size always includes them, which is why each margin setter
   * changes the width or height by the difference between the new and old value.
   */
  int leftMargin	= 0;
	int topMargin 	= 0;
	int rightMargin	= 0;
	int bottomMargin= 0;
  /**
   * Cell origin in the owner's coordinates; the edge and boundary tests compare it with rows,
   * columns and the owner's origin, and getSize returns it.
   */
  private TwipPoint position = TwipPoint.ZERO_POSITION;
  private Color fillColor;
  /**
   * One bit per LabelEdge index (0 to 4); flagCount is a static field, so it is already 5 when
   * this instance field is created.
   */
  BitSet flags = new BitSet(flagCount);
	private static int flagCount = 5;
	/**
	 * Inner rectangle set only by the setters below; it is written during encapsulation and its
	 * left/top pair translates the parent before the content is encapsulated.
	 */
	int innerLeft;
	int innerRight; 
	int innerTop;
	int innerBottom;
  /**
   * Cached from totaller.isTotal() at construction; it picks which sides and style values the
   * label lines and the fill offset use.
   */
  boolean totalled = false;
  TotalInfo totaller;
  ContainerFormatter owner;

  /**
   * Bits of the byte written during encapsulation; exactly one of FLAG_TOTAL and FLAG_FOR is ever
   * set.
   */
  private final static byte FLAG_TOTAL = (byte)(1 << 0);
  private final static byte FLAG_FOR = (byte)(1<<1);
  private final static byte FLAG_EXTENT = (byte)(1 << 2);
  private final static byte FLAG_CLIP = (byte)(1 << 3);
  
  
  /*constructors=================================================================*/
  GridLabelFormatter(ContainerFormatter owner, LayoutSection section, TotalInfo totaller)
  { 
    super(null, null, 0, 1);
    CrystalAssert.assertTrue(section != null);
    addChild(section);
    this.owner = owner;
    this.totaller = totaller;
    // The totaller must be non-null here, because isTotal is called on it before any assertion
    // checks it.
    if (this.totaller.isTotal())
    {
      totalled = true;
    }
    // initMargins reads owner and totaller, so both must be assigned before this call.
    initMargins();
    // Example: a 1000 x 300 section with top 20, bottom 40, left 10 and right 30 padding gets top
    // = bottom = 60 and left = right = 40, giving a 1080 x 420 cell.
    setSize(new TwipSize(section.getWidth() + leftMargin + rightMargin,
      section.getHeight() + topMargin + bottomMargin)); 
  }

  /**
   * Creates a label formatter around a frame; margins are left at 0 when
   * isFrame is set.
   * @param owner
   * @param section
   * @param totaller
   * @param isFrame
   */
  GridLabelFormatter(ContainerFormatter owner, TextFormattedObject section, TotalInfo totaller, boolean isFrame)
  {
    super(null, null, 0, 1);
    CrystalAssert.assertTrue(section != null);
    addChild(section);
    this.owner = owner;
    this.totaller = totaller;
    if (this.totaller.isTotal())
    {
      totalled = true;
    }
    if(isFrame)
    {
      // Index 0 is the LabelEdge.INVALID index, so a frame cell reports hasCharFlag() as true, and
      // the check below leaves its margins at 0 so the cell is exactly the frame's size.
      flags.set(0);
    }
    if (flags.get(0)== false)
    {
      initMargins();
    }  
    setSize(new TwipSize(section.getWidth() + leftMargin + rightMargin,
      section.getHeight() + topMargin + bottomMargin)); 
  }

  /**
   * Takes a size rather than a FormattedObject so a label formatter
   * without a child can be created.
   * @param owner
   * @param size
   * @param totaller
   * @param isFrame
   */
  GridLabelFormatter(ContainerFormatter owner, TwipSize size, TotalInfo totaller, boolean isFrame)
  {
    // No child is added here; getChild returns null until replaceChild supplies one.
    super(null, null, 0, 1);
    this.owner = owner;
    this.totaller = totaller;
    if (this.totaller.isTotal())
    {
      totalled = true;
    }
    if(isFrame)
    {
      flags.set(0);
    }
    // Unlike the frame constructor, this one computes margins even when isFrame is set.
    initMargins();
    setSize(new TwipSize(size.getWidth() + leftMargin + rightMargin,
      size.getHeight() + topMargin + bottomMargin));
  }

  void initMargins()
  {
    /*assign===============================================================*/
    CrystalAssert.assertTrue(totaller != null);
    CrystalAssert.assertTrue( owner != null);
    // The totaller picks the cell's report object from the owner's definition; that definition
    // must be a GridReportObject or the cast throws.
    ReportObject reportObject = totaller.getCellObject((GridReportObject)owner.getDefinition());
    CrystalAssert.assertTrue(reportObject != null);

    /*get margin size======================================================*/
    topMargin = bottomMargin = reportObject.getTopPadding() + reportObject.getBottomPadding();
    leftMargin = rightMargin = reportObject.getLeftPadding() + reportObject.getRightPadding();
  }

  /**
   * Sets the fillColor to paint the cell with
   * @param fillColor
   */
  void setFillColor (Color fillColor)
  {
   this.fillColor = fillColor;
  }

  public Color getFillColor()
  {
    return fillColor;
  }

  /**
   * Sets the left margin of the cell and adjusts the width by the difference
   * @param margin
   */
  void setLeftMargin (int margin)
  {
    // Must run before the field is overwritten, since the old margin is needed; for example, width
    // 1080 with leftMargin 40 set to 100 becomes 1140.
    setWidth(getWidth() + margin - this.leftMargin);
    this.leftMargin = margin;
  }

  /**
   * Sets the right margin of the cell and adjusts the width by the difference
   * @param margin
   */
  void setRightMargin (int margin)
  {
    setWidth(getWidth() + margin - this.rightMargin);
    this.rightMargin = margin;
  }

  /**
   * Sets the top margin of the cell and adjusts the height by the difference
   * @param margin
   */
  void setTopMargin (int margin)
  {
    // Same delta rule as the horizontal setters: height 420 with topMargin 60 set to 0 becomes
    // 360.
    setHeight (getHeight() + margin - this.topMargin);
    this.topMargin = margin;
  }

  /**
   * Sets the bottom margin of the cell and adjusts the height by the difference
   * @param margin
   */
  void setBottomMargin (int margin)
  {
    setHeight (getHeight() + margin - this.bottomMargin);
    this.bottomMargin = margin;
  }

  int getLeftMargin ()
  {
    return leftMargin;
  }

  int getRightMargin ()
  {
    return rightMargin;
  }

  int getTopMargin ()
  {
    return topMargin;
  }

  int getBottomMargin ()
  {
    return bottomMargin;
  }

	/**
	 * Stored as given; nothing here derives the inner rectangle from the margins or the size.
	 */
	void setInnerOrigin(int left, int top) 
  { 
    this.innerLeft = left;
		 this.innerTop = top;
  }
  
	void setInnerExtent(int right, int bottom) 
  { 
    this.innerRight = right;
		 this.innerBottom = bottom;
  }

	void setInnerLeft(int left) { innerLeft = left; }
	void setInnerRight(int right) { innerRight = right; }
	void setInnerTop(int top) { innerTop = top; }
	void setInnerBottom(int bottom) { innerBottom = bottom; }
  public int getInnerTop() {   return innerTop;  }
  public int getInnerBottom() { return innerBottom;  }
  public int getInnerLeft() {   return innerLeft;  }
  public int getInnerRight() {   return innerRight;  }
  
  // Returns the child unless it is present but not a field insert
  LayoutSection getTextChild()
  {
    // A null result therefore means either no child or a child whose definition is not a field
    // insert, and callers treat both the same way.
    LayoutSection child = getChild();
    if (child != null && !(child.getDefinition() instanceof FieldInsertFactory))
    {
      return null;
    }
    else
    {
      return child;
    }
  }
  
  
  
  LayoutSection getChild()
  {
   // The cell holds zero or one child; the assertion enforces the single-child rule before the
   // cast.
   if (hasCount() == 0)
   {
    return null;
    }
   CrystalAssert.assertTrue(hasCount() == 1);
   return (LayoutSection)getChildAt(0);
    }

  // Returns the child only when it is a frame
  TextFormattedObject getFrameChild()
  {
    LayoutSection section = getChild();
    if( section != null)
    {
      // A frame is recognized by its TextObject2 definition, and the section is then cast to
      // TextFormattedObject.
      if(section.getDefinition() instanceof TextObject2)
      {
        return (TextFormattedObject) section;
      }
      else
      {
        return null;//indicates a section has been passed in, but is not a frame
      }
    }
    else
    {
      return null; //indicates no section has been added to the cell
    }
  }

  /**
   * Any existing child is dropped, and the size is recomputed from the new child plus the current
   * margins, discarding any earlier stretch from the align methods.
   */
  void replaceChild(FormattedObject section)
  {
    CrystalAssert.assertTrue(section != null);
    if (getChild() != null)
    {
      removeChild(0);
    }
    addChild(section);
    setSize(new TwipSize(section.getWidth() + leftMargin + rightMargin,
      section.getHeight() + topMargin + bottomMargin));
   }

  TotalInfo getTotaller()
  { return totaller;  }

  /**
   * Returns the size of the cell without its margins
   */
  TwipSize getOffset()
  { 
    // Example: a 1080 x 420 cell with 40/40 and 60/60 margins gives 1000 x 300, the same size
    // adjustChildOffset applies to the child.
    return new TwipSize(getWidth() - (leftMargin + rightMargin),
                      getHeight() - (topMargin + bottomMargin));
  }

	void setPosition(TwipPoint pos) 
  { 
	   CrystalAssert.assertTrue(pos != null);
    this.position = pos;
  }
  
	/**
	 * Returns the position despite its name; isVisible passes it as the origin for the clip test.
	 */
	public TwipPoint getSize() { return position; }

  /**
   * Moves the top while keeping the bottom fixed: y 500, height 300 and newTop 400 give offset
   * 100, height 400, and the bottom stays at 800.
   */
  void alignTop(int newTop) 
  { 
    // Update position
    if (position.y == newTop)
    {
      return;
    }
    int offset = position.y - newTop;
    
    // Update self
    setHeight(getHeight() + offset);
    position = new TwipPoint(position.x, newTop);

    // Update child
    LayoutSection formattedObject = getChild();
    if (formattedObject != null)
    {
      // The child takes the new height minus both vertical margins, so it keeps filling the inner
      // area.
      formattedObject.setHeight(getHeight() - topMargin - bottomMargin);
    }
  }
     
	/**
	 * Moves the left edge while keeping the right edge fixed: x 100, width 200 and newLeft 150
	 * give offset -50 and width 150.
	 */
	void alignLeft(int newLeft) 
  {
		if (position.x == newLeft)
    {
			return;
		}

    int offset = position.x - newLeft;
		
    // Update self
    setWidth(getWidth() + offset);
		position = new TwipPoint(newLeft, position.y);
    
    // Update child
    LayoutSection formattedObject = getChild();
    if (formattedObject != null)
    {
      formattedObject.setWidth(getWidth() - leftMargin - rightMargin);
    }
	}
  
  /**
   * The position is unchanged and only the width grows or shrinks: x 100, width 200 and newRight
   * 350 give deltaX 50 and width 250.
   */
  void alignRight(int newRight) 
  { 
    if (position.x + getWidth() == newRight)
    {
     return;
     }
    int deltaX = (newRight) - (position.x + getWidth()); 
    setWidth(getWidth() + deltaX);
    // and resize children
    LayoutSection formattedObject = getChild(); 
    if(formattedObject != null)
    {
     formattedObject.setWidth(getWidth() - leftMargin - rightMargin);
    }
  }

	/**
	 * The position is unchanged: y 500, height 300 and newBottom 900 give offset 100 and height
	 * 400.
	 */
	void alignBottom(int newBottom) 
  {
		if (position.y + getHeight() == newBottom)
    {
			return;
		}

		int offset = (newBottom) - (position.y + getHeight());
		
    // Update self
    setHeight(getHeight() + offset);
		
    // Update child
    LayoutSection formattedObject = getChild();
		if (formattedObject != null)
    {
			formattedObject.setHeight(getHeight() - topMargin - bottomMargin);
		}
	}

  /**
   * True when the cell's x equals the owner's origin x plus the BOTTOM_INNER style value.
   */
  boolean isAtBottomEdge()
  {
    CrystalAssert.assertTrue(owner != null);
    Object pair = owner.getDefinition(); 
    CrystalAssert.assertTrue(pair instanceof GridReportObject); 
    return 
      ((GridReportObject)pair).getStyleValue(Side.BOTTOM_INNER)  + owner.getOrigin().x 
      == position.x;
  }
  
  /**
   * True when the cell's x equals the x of the owner's first column.
   */
  boolean isAtLeftEdge ()
  {
    CrystalAssert.assertTrue(owner != null);
    ColumnItem column = owner.getColumn(0);
    CrystalAssert.assertTrue(column != null);
    return ((position.x == column.getPosition().x ));
  }

  /**
   * True when the cell's bottom plus the BOTTOM_EDGE style value equals the y of the owner's first
   * column.
   */
  boolean isAtTopEdge()
  {
    CrystalAssert.assertTrue(owner != null);
    Object pairb = owner.getDefinition(); 
    CrystalAssert.assertTrue(pairb instanceof GridReportObject);  
    GridReportObject r1 = (GridReportObject)pairb;
    
    int topEdge = r1.getStyleValue(Side.BOTTOM_EDGE);

    ColumnItem cee = owner.getColumn(0);
    CrystalAssert.assertTrue(cee != null);
    boolean topBoard = position.y + getHeight() + topEdge == cee.getPosition().y;
    return topBoard;

	}

	/**
	 * True when the cell's bottom equals the bottom of the owner's last row; the owner must have
	 * at least one row.
	 */
	boolean isAtRightEdge() 
  {
    CrystalAssert.assertTrue(owner != null);
    int numRows = owner.getRowCount();
    CrystalAssert.assertTrue(numRows > 0);
		RowItem rr = owner.getRow(numRows - 1);
		CrystalAssert.assertTrue(rr != null);
		return (position.y + getHeight() == rr.getPosition().y + rr.getSize().height);
	}  

  /**
   * True when the cell's right side equals the first row's x minus the LEFT_INNER style value.
   */
  boolean isAtRightBoundary()
  {
    CrystalAssert.assertTrue(owner != null);
    Object pair = owner.getDefinition(); 
    CrystalAssert.assertTrue(pair instanceof GridReportObject); 
    int leftInnerEdge = ((GridReportObject)pair).getStyleValue(Side.LEFT_INNER);
     
    RowItem cd = owner.getRow(0);  
    CrystalAssert.assertTrue(cd != null);
    return (position.x + getWidth()) == (cd.getPosition().x - leftInnerEdge );
  }

  /**
   * True when the cell's right side equals the right side of the owner's last column; the owner
   * must have at least one column.
   */
  boolean isAtLeftBoundary ()
  {
    CrystalAssert.assertTrue(owner != null);
    int numColumns = owner.getColumnCount();
    CrystalAssert.assertTrue(numColumns > 0);
    ColumnItem cd = owner.getColumn(numColumns-1);  
    CrystalAssert.assertTrue(cd != null);
    return (position.x + getWidth()) == (cd.getPosition().x + cd.getSize().width ); 
  }

  /**
   * True when the cell's y equals the y of the owner's first row.
   */
  boolean isAtTopBoundary()
  {
    CrystalAssert.assertTrue(owner != null);
    RowItem cd = owner.getRow(0);  
    CrystalAssert.assertTrue(cd != null);
    return 
        position.y == cd.getPosition().y ;    
  }

  /**
   * True when the cell's y equals the owner's origin y plus the END_EDGE style value; unlike the
   * other tests, this one does not assert that owner is non-null.
   */
  boolean isAtEndBoundary()
  {
    Object pair = owner.getDefinition();
    CrystalAssert.assertTrue(pair instanceof GridReportObject);
    int brightBottom = ((GridReportObject)pair).getStyleValue(Side.END_EDGE);
    return position.y == ( owner.getOrigin().y + brightBottom);
  }

  /**
   * Tests bit 0, which is set both through setFlag(INVALID, true) and by the frame constructor.
   */
  boolean hasCharFlag()
  { return hasFlag(LabelEdge.INVALID); }

  boolean hasFlag(LabelEdge flag)
 {  
   // Works only for the shared LabelEdge instances with indices 0 to 4, the range the BitSet was
   // sized for.
   return(flags.get(flag.getValue()));
  }

  void setFlag(LabelEdge flag, boolean set)
  {
   if(set)
    {
    flags.set(flag.getValue());
  }    
   else
   {
   flags.clear(flag.getValue());
   }    	
  }
  
  boolean isTotalled()
  { 
    return totalled;
 }

  boolean isNotTotalled() 
  {
   return !totalled;
  }

  /**
   * Returns the owning container's report object definition
   * @return
   */
  private final GridReportObject getReportObjectDef() 
  {
   CrystalAssert.assertTrue(owner != null);
    Object ros = owner.getDefinition();  
    CrystalAssert.assertTrue(ros instanceof GridReportObject);
    return (GridReportObject)ros;
  }

  /*draw========================================================================*/
  public void draw(Graphics2D gr,PrintState pr)
  throws FormatException {
    /*draw fill============================================================*/
    paintBackground(gr, pr);
    /*draw normally========================================================*/
    super.draw(gr, pr);
    /*draw extra lines===========================*/
    paintLabels(gr, pr);    
  }

  /**
   * Fills the cell rectangle in fillColor, offset so the fill can reach under the edge line on the
   * side the cell's lines use.
   */
  private void paintBackground (Graphics2D gr, PrintState pr)
  {
    GridReportObject myReportObject = getReportObjectDef();

    TwipPoint gl = TwipPoint.ZERO_POSITION;
    /*should we draw fill=================================================*/
    boolean writeFill = false;
    // && binds tighter than ||, so this is true when the suppress setting that matches the cell's
    // totalled state is on; in that case only an empty cell or one with the char flag gets a fill,
    // and otherwise every cell does.
    if(myReportObject.suppressesTotalEdges() && isTotalled() ||
       myReportObject.suppressesDetailEdges() && isNotTotalled())
    {
      if(getChild() == null)
      {
        writeFill = true;
      }
      if(hasCharFlag())
      {
      writeFill = true;
      }
    }
    else
    {
      writeFill = true;
    }
    // A null fillColor means no fill at all, whatever the decision above.
    if( writeFill == true && fillColor != null)
    {
      if(isTotalled())
      {
        int topEdge = myReportObject.getStyleValue(Side.TOP_EDGE);
        if(isAtRightBoundary())
        {
          myReportObject.getStyleValue(Side.LEFT_INNER);
        }
        myReportObject.getStyleValue(Side.TOP_OUTER);
        if(isAtRightEdge())
        {
          myReportObject.getStyleValue(Side.BOTTOM_OUTER);
        }
        // Example: with TOP_EDGE 20, an unclipped totalled cell without a text child whose total
        // edges are not suppressed is filled from y = -20, so the fill extends 20 above the cell
        // origin.
        if (!myReportObject.isFillClipped() && getTextChild() == null && !myReportObject.suppressesTotalEdges())
        {
          gl = gl.addYOffset(-1*topEdge);
        }
      }
      else
      {
        int leftEdge = myReportObject.getStyleValue(Side.LEFT_EDGE);
        myReportObject.getStyleValue(Side.RIGHT_EDGE);
        if(isAtLeftBoundary())
        {
          myReportObject.getStyleValue(Side.RIGHT_INNER);
        }
        if(isAtTopEdge())
        {
          myReportObject.getStyleValue(Side.BOTTOM_EDGE);
        }
        
        // For non-totalled cells the same rule shifts the fill left by LEFT_EDGE instead.
        if (!myReportObject.isFillClipped() && getTextChild() == null && !myReportObject.suppressesDetailEdges())
        {
          gl = gl.addXOffset(-1*leftEdge);
        }  

      }

      // The previous paint is restored after filling, so later drawing is not tinted by the fill
      // color.
      Paint p = gr.getPaint();
      gr.setPaint(fillColor);

      // The rectangle keeps the full cell size and only its origin moves, converted to points with
      // Units.toPoints.
      Shape some_s = new Rectangle2D.Double(Units.toPoints(gl.x),Units.toPoints(gl.y), Units.toPoints(getWidth()), Units.toPoints(getHeight()));
      gr.fill(some_s);
      gr.setPaint(p);
    }
  }

  /**
   * Each line is drawn only when its builder returns a spec; the top spec is passed to
   * drawVerticalLine and the bottom spec to drawHorizontalLine.
   */
  private void paintLabels (Graphics2D g,PrintState ps)
  {
    // Paint labels
    LineSpec line = getTopLabel();
    if (line != null)
    {
      ContainerFormatter.drawVerticalLine(g, line);
    }
    line = getBottomLabel();
    if (line != null)
    {
      ContainerFormatter.drawHorizontalLine(g, line);
    }
  } 

  /**
   * Returns null unless grid lines are shown, the line metrics have the required side, and the
   * suppress rules and flags allow a line; otherwise it delegates to createTopLabel, which can
   * still return null.
   */
  LineSpec getTopLabel()
  {
    GridReportObject myReportObject = getReportObjectDef();

    boolean visible = myReportObject.showsGridLines();
    // Computed before the visibility check, so the owner must be non-null even when no line
    // results.
    boolean guideConnectingTwoRows = owner.isOccupied() || getChild() != null;
    if(visible)
    {
      LineMetricKind lineMetrics = myReportObject.getLineMetrics();
      // Totalled cells need a TOP_EDGE side in the metrics and other cells need a LEFT_EDGE side,
      // or no line is drawn.
      if(isTotalled() && !lineMetrics.hasEdge(Side.TOP_EDGE) ||
         isNotTotalled() && !lineMetrics.hasEdge(Side.LEFT_EDGE))
      {
       return null;       
      }
      // For a totalled cell with suppressed total edges, the char flag falls through to the
      // general rule, a text child gives no line, and anything else builds the line at once.
      if(myReportObject.suppressesTotalEdges() && isTotalled()) 
      {
        if(hasCharFlag())
        {
        }
        else if(getTextChild() != null)
        {
          return null;
        }
        else
        {
          return createTopLabel();
        }
      }
      else if(myReportObject.suppressesDetailEdges() && isNotTotalled() )
      {
        if(hasCharFlag())
        {
        }
        else return null;
      }    

      // General rule: draw when the cell is totalled, the owner is occupied or the cell has a
      // child, and the char flag is clear; or when SUM_LABEL_TOP is set; a non-totalled cell may
      // also draw because of OLAP_LABEL_TOP.
      if(((isTotalled() || guideConnectingTwoRows) && !hasCharFlag()) || hasFlag(LabelEdge.SUM_LABEL_TOP))
      {
         return createTopLabel();
      }  
      else if(isNotTotalled() && hasFlag(LabelEdge.OLAP_LABEL_TOP))
      {
         return createTopLabel();
      } 
    }
    return null;
  }

   /**
    * Mirror of getTopLabel with the suppress branches swapped: here total suppression blocks
    * unless the char flag is set, and detail suppression gives special handling to text children.
    */
   LineSpec getBottomLabel()
  {
    GridReportObject myReportObject = getReportObjectDef();
    
    boolean visible = myReportObject.showsGridLines();
    boolean guideConnectingTwoRows = owner.isOccupied() || getChild() != null;

    if(visible)
    {
      LineMetricKind lineMetrics = myReportObject.getLineMetrics();
      if((isTotalled() && !lineMetrics.hasEdge(Side.TOP_EDGE)) ||
        (isNotTotalled() && !lineMetrics.hasEdge(Side.LEFT_EDGE)))
      {
       return null;       
      }
      if(myReportObject.suppressesTotalEdges() && isTotalled()) 
      {
        if(hasCharFlag())
        {
        }
        else 
        {
        return null;
      }
      }
      else if(myReportObject.suppressesDetailEdges() && isNotTotalled() )
      {
        if(hasCharFlag())
        {
        }
        else if(getTextChild() != null)
        {
          return null;
        }
        else
        {
          return createBottomLabel();
        }
      }    
      // General rule: draw when the cell is non-totalled, the owner is occupied or the cell has a
      // child, and the char flag is clear; or when SUM_LABEL_LEFT is set; a totalled cell may also
      // draw because of OLAP_LABEL_LEFT.
      if(((isNotTotalled() || guideConnectingTwoRows) && !hasCharFlag()) || hasFlag(LabelEdge.SUM_LABEL_LEFT))
      {
        return createBottomLabel();
      }
      else if(isTotalled() && hasFlag(LabelEdge.OLAP_LABEL_LEFT))
      {
        return createBottomLabel();
      } 
    }
    return null;
  }
  
  
  /**
   * Builds a line of the cell's width starting at the cell origin, with left and right extensions
   * taken from style values; totalled cells at the top boundary and non-totalled cells at the end
   * boundary get none.
   */
  LineSpec createTopLabel()
  {
    boolean summationLabel =! totalled;

    if (totalled && isAtTopBoundary() ||
        summationLabel && isAtEndBoundary())
    {
      return null;
    }

    GridReportObject myReportObject = getReportObjectDef();
    LineMetricKind lineMetrics = myReportObject.getLineMetrics();
    // The border spec is applied before the extensions are computed; a missing edge fails the
    // assertion.
    BorderSpec edge =lineMetrics.getEdge(totalled ? Side.TOP_OUTER : Side.LEFT_EDGE);
    CrystalAssert.assertTrue(edge != null);
    edge.apply();    
    // Start
    TwipPoint start = TwipPoint.ZERO_POSITION;
    boolean increasing = true;
    int left = 0;
    int right = 0;
    if (totalled)
    {
      // Example: totalled, TOP_EDGE 15, not at the right boundary and not at the bottom edge gives
      // left = right = 15 with increasing true; at the right boundary, left becomes LEFT_INNER and
      // increasing becomes false.
      int len = myReportObject.getStyleValue(Side.TOP_EDGE);

      if(!isAtRightBoundary())
      {
        left = len;
     }
      else 
      { 
        left = myReportObject.getStyleValue(Side.LEFT_INNER);
        increasing = false;
      }
      
      if (!isAtBottomEdge())
      {
        right = len;
      }
    }
    if(summationLabel)
    {
      int len = myReportObject.getStyleValue(Side.LEFT_OUTER);
      
      if(!isAtLeftBoundary())
      {
        left = len;
     }
      else
      { 
        left = myReportObject.getStyleValue(Side.TOP_INNER);
        increasing = false;
      }
      
      if (!isAtLeftEdge())
      {
        right = len;
      }
    }

    // Length
    int length = getWidth();
        
    // The LineSpec constructor takes right before left.
    return new LineSpec(start, length, right, left, increasing, edge);
  }

  /**
   * Builds a line of the cell's height from the cell origin; totalled cells at the bottom edge and
   * non-totalled cells at the left edge get none.
   */
  LineSpec createBottomLabel()
  {

    boolean summationLabelAboutToBeCreated =! totalled;

    if (totalled && isAtBottomEdge())
      {
        return null;
      }
    if (summationLabelAboutToBeCreated && isAtLeftEdge())
    {
      return null;
    }
    
    CrystalAssert.assertTrue(owner != null);
    GridReportObject myReportObject = getReportObjectDef();
    LineMetricKind lineMetrics = myReportObject.getLineMetrics();

    BorderSpec edge = lineMetrics.getEdge(totalled ? Side.TOP_EDGE : Side.RIGHT_EDGE);
    CrystalAssert.assertTrue(edge != null);
    edge.apply();
    // Start
    TwipPoint start = TwipPoint.ZERO_POSITION;
    int left = 0;
    int right = 0;
    if(totalled)
    {
      // Totalled cells only set the left extension, using TOP_OUTER normally and BOTTOM_OUTER at
      // the right edge, and right stays 0.
      if(!isAtRightEdge())
      {
        int leftSide = myReportObject.getStyleValue(Side.TOP_OUTER);
        left = leftSide;
      }
      else
      {
        int leftSide = myReportObject.getStyleValue(Side.BOTTOM_OUTER);
        left = leftSide;
      }
    }
    if (summationLabelAboutToBeCreated)
    {
      int leftSide = myReportObject.getStyleValue(Side.LEFT_EDGE);
      
      // Example: LEFT_EDGE 10 for a cell that is not at the top edge and not at the end boundary
      // gives left = right = 10; at the top edge, left becomes RIGHT_OUTER while right still uses
      // LEFT_EDGE.
      if(!isAtTopEdge())
      {
        left = leftSide;
      }
      else
      {
        int rightSide = myReportObject.getStyleValue(Side.RIGHT_OUTER);
        left = rightSide;
      }
      if(!isAtEndBoundary())
      {
        right = leftSide;
      }
    }

    // Length
    int length = getHeight();
    
    // This overload takes no increasing argument, unlike the one used for the top line.
    return new LineSpec(start, length, right, left, edge);
  }

  /**
   * Resizes the child to the cell size minus the margins, the same size getOffset reports; nothing
   * happens when there is no child.
   */
  void adjustChildOffset()
  {
    TwipSize child_offset = new TwipSize(getWidth() - (leftMargin + rightMargin),
                                 getHeight() - ( topMargin + bottomMargin));
    LayoutSection formattedObject = getChild();
    if (formattedObject != null)
    {
      formattedObject.setSize(child_offset);
    }
  }

  public boolean isVisible(Graphics2D gr)
  {
    TwipPoint size =getSize();
    // The clip test uses the cell position as the origin together with the extent.
    return AbstractFormatObject.isInClip(gr, size, getExtent());
  }

  /*layout=======================================================================*/
  public LayoutResult layout(TwipPoint pos,List tops) 
  {
    // A result that refers back to this cell is turned into null, so callers never receive the
    // cell itself as the object to continue with.
    LayoutResult lr = super.layout(pos,tops);
    if(lr != null)
    {
      if(equals(lr.formattedObject))
      {
        return null;
      }
    }
    return lr;
  }

  public FormatState createNullResult(int a)
  throws FormatException
  {
    // Always fails the assertion and returns null.
    CrystalAssert.assertTrue(false);
    return null; 
  }

  public void encapsulate ( IFetchTotallerNode parent, ITslvOutputRecordArchive out )
    throws EncapsulationException, ArchiveException
  {
    // Merged edge labels with a text or frame child only write their content
    GridReportObject myReportElement = (GridReportObject)getReportObjectDef();
    // The char flag is part of this test, so a cell with the char flag always gets the full record
    // even when its edges are suppressed.
    if(myReportElement.suppressesTotalEdges() && !hasCharFlag() && isTotalled())
    {
      if(getTextChild() != null || getFrameChild() != null)
      {
        encapsulateContent(parent, out);
        return;
      }
    }
    else if(myReportElement.suppressesDetailEdges() && !hasCharFlag() && isNotTotalled())
    {
      if(getTextChild() != null || getFrameChild() != null)
      {
        encapsulateContent(parent, out);
        return;
      }
    }

    // The record opened here is closed before the content is written, and an empty record after
    // the content completes the pair around it.
    out.startRecord(56, 1360, 2);
    // The stored position is the parent's origin, not this cell's position field.
    TwipPoint pos = TwipPoint.ZERO_POSITION.add(parent.getOrigin());
    try
    {
      pos.store(out);
      getExtent().write(out);
    }
    catch (StorageException xce)
    {
      // The storage failure is reported and then rethrown wrapped, so the record is left
      // unfinished.
      ErrorReporter.report(xce);
      throw new EncapsulationException(xce);
    }

    // The write order here defines the record layout; the inner rectangle appears twice, once as
    // plain 32-bit values and again in compressed form after the flag byte.
    out.storeColour(fillColor);    
    out.storeInt32(innerLeft);
    out.storeInt32(innerTop);
    out.storeInt32(innerRight);
    out.storeInt32(innerBottom);
    
    byte bitmask = 0;
    if (isTotalled())
    {
      bitmask |= FLAG_TOTAL;
    }
    else 
    {
      bitmask |= FLAG_FOR;
    }
    // FLAG_EXTENT marks a cell whose owner is unoccupied and which has no frame or text child.
    if (!owner.isOccupied() && getFrameChild() == null && getTextChild() == null)
    {
      bitmask |= FLAG_EXTENT;
    }
    // Example: a totalled cell with an unoccupied owner, no child and no flags set gets 1 | 4 | 8
    // = 13.
    if ( !hasFlag(LabelEdge.INVALID)  || 
         (isTotalled() && hasFlag(LabelEdge.SUM_LABEL_TOP)  ) ||
         (isNotTotalled() && hasFlag(LabelEdge.SUM_LABEL_LEFT)  ) )
    {
      bitmask |= FLAG_CLIP;
    }

    out.storeInt8u(bitmask);

    out.storeInt32Compressed(innerLeft);
    out.storeInt32Compressed(innerTop);
    out.storeInt32Compressed(innerRight);
    out.storeInt32Compressed(innerBottom);

    out.endRecord();

    // The content goes between the two records and is positioned by the inner origin.
    encapsulateContent(parent, out);

    out.startRecord(57, 1360, 0);
    out.endRecord();
 }

  void encapsulateContent(IFetchTotallerNode parent, ITslvOutputRecordArchive bw)
    throws EncapsulationException, ArchiveException
  {
    // The parent is translated by the inner left/top before the superclass writes the children.
    parent.translate(innerLeft, innerTop);
    super.encapsulate(parent, bw);
  }

  /**
   * The child offset is always the left and top margin; the cached point is reused while the
   * margins match and replaced when they change.
   */
  protected TwipPoint computeOffset(FormattedObject section)
  {
    if (cachedPosition != null)
    {
      if (cachedPosition.x == leftMargin && cachedPosition.y == topMargin)
      {
        return (cachedPosition);
      }
    }

    cachedPosition = new TwipPoint(leftMargin, topMargin);
    return(cachedPosition);
  }

  private TwipPoint cachedPosition = null;

  /**
   * The locations at which an edge label may be drawn for this grid label,
   * each with its own flag index.
   */
  public static final class LabelEdge
  {   
    /**
     * These indices double as bit positions in each formatter's flags, so they must stay within 0
     * to 4.
     */
    static final int EDGE_INVALID=0;
    static final int EDGE_SUM_TOP = 1;
    static final int EDGE_SUM_LEFT = 2;
    static final int EDGE_OLAP_TOP  = 3;
    static final int EDGE_OLAP_LEFT = 4;

    final private int value;
    
    /**
     * 
     * @param value the flag index
     */
    private LabelEdge(int value)
    {
      this.value = value;
    }
        
    /**
     * 
     * @param i the flag index
     * @return the matching edge
     */
    public static LabelEdge of(int i)
    {
      // Maps an index to its shared constant, so the five valid indices always yield the same
      // instances; any other index fails the assertion and gets a fresh, unshared instance.
      switch(i)
      {
        case EDGE_INVALID:
          return INVALID;

        case EDGE_SUM_TOP:
          return SUM_LABEL_TOP;

        case EDGE_SUM_LEFT:
          return SUM_LABEL_LEFT;

        case EDGE_OLAP_TOP:
          return OLAP_LABEL_TOP;

        case EDGE_OLAP_LEFT:
          return OLAP_LABEL_LEFT;

        default:
          CrystalAssert.assertTrue(false);
          return new LabelEdge(i);
      }
    }
 
    /**
     * 
     * @param i
     * @return
     */
    public static boolean isValid(int i)
    {
      // Accepts exactly the indices 0 to 4 that of maps to constants.
      if( i >=0 && i <= 4)
      {
        return true;
      }
      return false;
    }
        
    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      // Indices outside 0 to 4 print as "?".
      String nm = "?";
      switch(value)
      {
        case EDGE_INVALID:
          nm = "invalid";
          break;
        case EDGE_SUM_TOP:
          nm = "sumLabelTopEdge";
          break;
        case EDGE_SUM_LEFT:
          nm = "sumLabelLeftEdge";
          break;
        case EDGE_OLAP_TOP:
          nm = "olapLabelTopEdge";
          break;
        case EDGE_OLAP_LEFT:
          nm = "olapLabelLeftEdge";
          break; 
      }
      return nm;
    }

    /**
     * The shared instances returned by of and passed to hasFlag and setFlag, each built with its
     * own index.
     */
    static final LabelEdge INVALID = new LabelEdge(EDGE_INVALID);
    static final LabelEdge SUM_LABEL_TOP = new LabelEdge(EDGE_SUM_TOP);
    static final LabelEdge SUM_LABEL_LEFT= new LabelEdge(EDGE_SUM_LEFT);
    static final LabelEdge OLAP_LABEL_TOP = new LabelEdge(EDGE_OLAP_TOP);
    static final LabelEdge OLAP_LABEL_LEFT = new LabelEdge(EDGE_OLAP_LEFT);
  }
}
