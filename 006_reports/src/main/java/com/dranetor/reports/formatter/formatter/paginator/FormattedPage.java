/*
 * Holds one formatted page or report part: the start and end format states passed to the
 * AreaFormatter superclass, the page number and index, the section size, margins and borders, and
 * status flags. Package-level paginator code fills in those flags after layout;
 * ReportPartFormatter2.formatPart sets the initial position, container count, continuation and
 * depth. To paint, it shifts the graphics by the left and top margins (converted from twips to
 * points), lets the superclass paint the content, restores the transform, and then draws any
 * vertical grid lines.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.LayoutBounds;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Units;
import com.dranetor.reports.common.formatting.Borders;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.BorderPainter;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.formatter.formatter.objectformatter.PrintState;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.List;

public class FormattedPage
  extends AreaFormatter
  implements FormattedPartResult
{
  /**
   * pageNumber is what getLeft, getPageNo and getTypeName report, while pageIndex is the order key
   * that PageList sorts and looks up by; the constructor always overwrites both defaults.
   */
  private int pageNumber = 1;
  private int pageIndex = 1;
  private boolean complete = false;
  /**
   * Reported through getTop; ReportPartFormatter2 sets it to the page number, plus one when the
   * part is incomplete or was not searched forward.
   */
  private int containerCount = 0;
  /**
   * Reported through isVisible; ReportPartFormatter2 copies isComplete into it.
   */
  private boolean initialPosition = false;
  private boolean finished = false;
  private int depth = 0;
  private boolean continuation = false;
  private TwipSize section;
  private final Margins margins;
  private final Borders borders;
  
  public FormattedPage(FormatState startPosition, FormatState endPosition, int pageNumber, int pageIndex, TwipSize section, Margins margins, Borders borders)
  {
    super(startPosition, endPosition, 0);
    this.pageNumber = pageNumber;
    this.pageIndex = pageIndex;
    this.section = section;
    this.margins = margins;
    this.borders = borders;
  }
  
  public String toString()
  {
    return "Formatted page object (pageN = " + this.pageNumber + ")";
  }
  
  void markComplete()
  {
    this.complete = true;
  }
  
  public boolean isComplete()
  {
    return this.complete;
  }
  
  public int getLeft()
  {
    return this.pageNumber;
  }
  
  public int getPageNo()
  {
    return getLeft();
  }
  
  public String getTypeName()
  {
    return "Page" + this.pageNumber;
  }
  
  public Object getDefinition()
  {
    return null;
  }
  
  public int getTop()
  {
    return this.containerCount;
  }
  
  void setContainerCount(int containerCount)
  {
    this.containerCount = containerCount;
  }
  
  public boolean isVisible()
  {
    return this.initialPosition;
  }
  
  public boolean isFinishedAndComplete()
  {
    return (this.finished) && (this.complete);
  }
  
  void setInitialPosition(boolean initialPosition)
  {
    this.initialPosition = initialPosition;
  }
  
  void markFinished()
  {
    this.finished = true;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  public int getPageIndex()
  {
    return this.pageIndex;
  }
  
  public int getDepth()
  {
    return this.depth;
  }
  
  void setDepth(int depth)
  {
    this.depth = depth;
  }
  
  public boolean isContinuation()
  {
    return this.continuation;
  }
  
  void setContinuation(boolean continuation)
  {
    this.continuation = continuation;
  }
  
  public void paint(Graphics2D g, PrintState printState)
    throws FormatterException
  {
    // The transform is saved before the margin shift and restored in finally, so the caller's
    // Graphics2D keeps its transform even if the superclass paint throws.
    AffineTransform oldTx = g.getTransform();
    try
    {
      int mLeft = this.margins == null ? 0 : this.margins.getLeft();
      int mTop = this.margins == null ? 0 : this.margins.getTop();
      g.translate(Units.toPoints(mLeft), 
        Units.toPoints(mTop));
      
      super.paint(g, printState);
    }
    finally
    {
      g.setTransform(oldTx);
    }
    
    // Runs after the transform is restored, so grid line x positions are measured from the page
    // edge rather than from the left margin.
    drawGridLines(g);
  }
  
  public TwipSize getSection()
  {
    return this.section;
  }
  
  void setSection(TwipSize section)
  {
    this.section = section;
    // Passes the section width less the left and right margins to extendHeight; unlike paint and
    // getLayoutBounds, this dereferences margins without a null check.
    extendHeight(
      section.getWidth() - this.margins
      .getLeft() - this.margins
      .getRight());
  }
  
  private int[] gridLines = null;
  
  void setGridLines(int[] gridLines)
  {
    this.gridLines = gridLines;
  }
  
  /**
   * Draws one vertical line per entry, at that twip x converted to points, from y 0 down to the
   * section height, with a width-0 single-line stroke, then restores the previous stroke.
   */
  void drawGridLines(Graphics2D g)
  {
    if ((this.gridLines == null) || (this.gridLines.length <= 0)) {
      return;
    }
    Stroke oldStroke = g.getStroke();
    
    g.setStroke(
      BorderPainter.createStroke(LineStyle.singleLine, 0));
    for (int i = 0; i < this.gridLines.length; i++) {
      g.draw(new Line2D.Double(
        Units.toPoints(this.gridLines[i]), 0.0D, 
        Units.toPoints(this.gridLines[i]), 
        Units.toPoints(this.section.getHeight())));
    }
    g.setStroke(oldStroke);
  }
  
  public LayoutBounds getLayoutBounds()
  {
    if (this.margins == null) {
      return new LayoutBounds(com.dranetor.reports.common.TwipPoint.ZERO_POSITION, this.section);
    }
    // The origin is the negated margins, so for margins of 1440 left and 720 top the bounds start
    // at (-1440, -720) relative to the content origin.
    return new LayoutBounds(
      new com.dranetor.reports.common.TwipPoint(this.margins.getLeft() * -1, this.margins
      .getTop() * -1), 
      this.section);
  }
  
  public boolean hasChildren()
  {
    return false;
  }
  
  public boolean isSuppressible()
  {
    return true;
  }
  
  public boolean isStartingChild()
  {
    return false;
  }
  
  public boolean isEndingChild()
  {
    return false;
  }
  
  public Margins getMargins()
  {
    return this.margins;
  }
  
  public Borders getBorders()
  {
    return this.borders;
  }
  
  public void collectSections(List targetList)
  {
    super.collectSections(targetList);
  }
  
  protected void updateHeight() {}
}
