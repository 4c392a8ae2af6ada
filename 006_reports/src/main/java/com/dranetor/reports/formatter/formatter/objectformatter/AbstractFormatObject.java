/*
 * Holds the geometry of one node in a tree of formatted objects and draws or serializes it.
 * Position and size start at the zero constants and are changed through the setters, each of which
 * swaps in a new point or size object rather than editing fields. Children live in a list that is
 * created on first use. Border specs built from the parent grid's style metrics feed the static
 * line drawing helpers, and the background fill, clip test and write method all read the same
 * position and size, so those must be set before painting or writing.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.Utilities.Twips;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.drawing.StrokeFactory;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.LineMetricKind;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.LineStyle;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFormatObject
{
  protected ContainerFormatter parent;
  protected ReportObject definition;
  /**
   * Stays null until the first addChild, so every reader treats null as an empty child list.
   */
  private List children = null;

  // print metrics
  protected TwipPoint position = TwipPoint.ZERO_POSITION;
  protected TwipSize size = TwipSize.ZERO_SIZE;
  /**
   * Fixed at construction; tells callers how deep in the formatted hierarchy this node sits.
   */
  protected final int level;

  AbstractFormatObject(ContainerFormatter parent, ReportObject gridObject, int level)
  {
    this.parent = parent;
    this.definition = gridObject;
    this.level = level;
  }

  /**
   * @return the level in the formatted object hierarchy at which this node is
   *         located
   */
  public int getLevel()
  {
    return this.level;
  }

  public int getChildCount()
  {
    return children == null ? 0 : children.size();
  }

  public FormatChild getChild(int index)
  {
    // With children present, an index outside 0..count-1 makes ArrayList.get throw rather than
    // return null.
    return children == null ? null : (FormatChild)children.get(index);
  }

  public TwipPoint getPosition()
  {
    return position;
  }

  public TwipSize getSize()
  {
    return size;
  }

  void setSize(TwipSize size)
  {
    this.size = size;
  }

  public int getWidth()
  {
    return size.cx;
  }

  public void setWidth(int width)
  {
    // Keeps the current height and replaces the whole size object, so a caller holding the old
    // TwipSize does not see the change.
    this.setSize(new TwipSize(width, getHeight()));
  }

  public int getHeight()
  {
    return size.cy;
  }

  public void setHeight(int height)
  {
    this.setSize(new TwipSize(getWidth(), height));
  }

  void setY(int y)
  {
    position = new TwipPoint(position.x, y);
  }

  void setX(int x)
  {
    position = new TwipPoint(x, position.y);
  }

  ReportObject getDefinition()
  {
    return definition;
  }

  boolean isContainer()
  {
    return false;
  }

  void addChild(FormatChild fo)
  {

    if (this.children == null)
    {
      this.children = new ArrayList();
    }
    // Duplicates are allowed: adding the same child twice puts it in the list twice.
    this.children.add(fo);
  }

  void removeChild(FormatChild fo)
  {
    if (this.children != null)
    {
      // Removes only the first equal entry, so a child added twice stays in the list once.
      this.children.remove(fo);
    }
  }

  int getTotalHeight()
  {
    CrystalAssert.assertTrue(null != this.definition);
    // Bottom edge taken from the definition, e.g. top 200 and height 300 give 500; the assert
    // requires a definition.
    return this.definition.getTop() + this.definition.getHeight();
  }

  int getTotalWidth()
  {
    CrystalAssert.assertTrue(null != this.definition);
    return this.definition.getLeft() + this.definition.getWidth();
  }

  int getInnerHeight()
  {
    CrystalAssert.assertTrue(null != this.definition);
    return this.definition.getHeight();
  }

  int getInnerWidth()
  {
    CrystalAssert.assertTrue(null != this.definition);
    return this.definition.getWidth();
  }

  FieldInsertFactory getFormat()
  {
    return this.definition.getFieldInsertFactory();
  }

  void drawBorder(Graphics2D g, PrintState ps, LineStyle style)
  {
    LineSpec spec = this.createBorderSpec(style);
    if (spec != null)
    {
      drawHorizontalLine(g, spec);
    }
  }

  LineSpec createBorderSpec(LineStyle style)
  {
    if (this.getChildCount() == 0)
    {
      return null;
    }

    ReportGridBase elem = this.getReportElement();

    int length = elem.getStyleValue(LineMetricKind.Metric.HORIZONTAL);
    TwipPoint pos = this.getPosition();
    int after = size.cx;

    return new LineSpec(pos, after, 0 /* before */, length, style);
  }

  void drawVerticalBorder(Graphics2D g, PrintState ps, LineStyle style)
  {
    LineSpec spec = this.createVerticalBorderSpec(style);
    if (spec != null)
    {
      drawVerticalLine(g, spec);
    }
  }

  LineSpec createVerticalBorderSpec(LineStyle style)
  {
    // Same rule for the vertical border: null without children; otherwise the line length is the
    // object's height, the grid's vertical metric is added after it, and the spec is built with
    // the horizontal flag false.
    if (this.getChildCount() == 0)
    {
      return null;
    }

    ReportGridBase elem = this.getReportElement();

    TwipPoint pos = this.getPosition();
    int before = 0;
    int length = elem.getStyleValue(LineMetricKind.Metric.VERTICAL);
    int after = this.size.cy;

    return new LineSpec(pos, after, before, length, false, style);
  }

  public static void drawHorizontalLine(Graphics2D g, LineSpec spec)
  {
    drawLine(g, spec.area, spec.length, spec.lineStyle, spec.offset, spec.span, true);
  }

  public static void drawVerticalLine(Graphics2D g, LineSpec spec)
  {
    drawLine(g, spec.area, spec.length, spec.lineStyle, spec.offset, spec.span, false);
  }

  /**
     * @param spacingBefore Defines how many units the line should start before the
     *          given position
     * @param spacingAfter Units added to the end of the line
     * @param horizontal Specifies whether a horizontal or a vertical line is drawn
     */
  private static void drawLine(Graphics2D g, TwipPoint pos, int length,
      LineStyle lineStyle, int spacingBefore, int spacingAfter, boolean horizontal)
  {
    // Fixed to true, so spacingAfter always extends the line's end.
    boolean addSpacingAfter = true;

    // The caller's stroke and transform are saved here and restored in the finally block, so the
    // translation and stroke set below never leak out, even if draw throws.
    Stroke initialStroke = g.getStroke();
    AffineTransform tx = g.getTransform();

    int weight = lineStyle.getWeight();
    Stroke stroke = StrokeFactory.createStroke(lineStyle.getStyle(),
        lineStyle.getWeight());
    g.setStroke(stroke);
    try
    {
      if (horizontal)
      {
        // The origin moves back by spacingBefore along the line and by half the weight across it,
        // using integer division: weight 15 shifts by 7. The line then starts at the new origin
        // and ends spacingBefore + length + spacingAfter away.
        g.translate(Twips.toPoints(pos.x - spacingBefore),
            Twips.toPoints(pos.y - weight / 2));
        double endX = Twips.toPoints(spacingBefore + length + (addSpacingAfter ? spacingAfter : 0));
        g.draw(new java.awt.geom.Line2D.Double(0, 0, endX, 0));
      }
      else
      {
        g.translate(Twips.toPoints(pos.x - weight / 2),
            Twips.toPoints(pos.y - spacingBefore));
        double endY = Twips.toPoints(spacingBefore + length + (addSpacingAfter ? spacingAfter : 0));
        g.draw(new java.awt.geom.Line2D.Double(0, 0, 0, endY));
      }
    }
    finally
    {
      g.setTransform(tx);
      g.setStroke(initialStroke);
    }
  }

  public Color getColor()
  {
    return this.definition.getBackgroundColor();
  }

  protected ReportGridBase getReportElement()
  {
    // The parent's report object must be a ReportGridBase; both border specs read their style
    // metrics from it.
    CrystalAssert.assertTrue(this.parent != null);
    CrystalAssert.assertTrue(this.parent.getReportObject() instanceof ReportGridBase);
    return (ReportGridBase)this.parent.getReportObject();
  }

  protected void paintBackground(Graphics2D g, PrintState ps, boolean isDrillDownGrid)
  {
    this.fillBackground(g, ps);
  }

  protected void fillBackground(Graphics2D g, PrintState ps)
  {
    /* Fill background */
    Color background = this.getColor();
    // With no background colour nothing is filled and the paint is left untouched.
    if (null == background)
    {
      return;
    }
    Paint old = g.getPaint();
    g.setPaint(background);
    g.fill(new Rectangle2D.Double(
        Twips.toPoints(getPosition().x),
        Twips.toPoints(getPosition().y),
        Twips.toPoints(this.getWidth()),
        Twips.toPoints(this.getHeight())));
    g.setPaint(old);
  }

  boolean isInClip(Graphics2D gin)
  {
    return hitsClip(gin, this.getPosition(), this.getSize());
  }

  static boolean hitsClip(Graphics2D gin, TwipPoint position, TwipSize size)
  {
    // Each value is converted to whole points before the clip test, so the tested rectangle is
    // rounded.
    return gin.hitClip(
        Twips.toWholePoints(position.x),
        Twips.toWholePoints(position.y),
        Twips.toWholePoints(size.getWidth()),
        Twips.toWholePoints(size.getHeight()));
  }

  public boolean isSuppressed()
  {
    return this.definition.isSuppressed();
  }

  boolean canSplit()
  {
    return false;
  }

  boolean isKeepTogether()
  {
    return false;
  }

  /**
   * Serializes the object to the binary stream.
   *
   * @param encContext
   * @param outStream
   * @throws EncapsulationException
   * @throws ArchiveException
   */
  public void write(EncapsulationInfo encContext, ITslvOutputRecordArchive outStream)
      throws EncapsulationException, ArchiveException
  {

    // What is stored is the position passed through addOffset with the context's available size,
    // not the raw position; position, size and colour are written in that order, which fixes the
    // layout of the record.
    final TwipPoint absPos = this.position.addOffset(encContext.getAvailableSize());
    try
    {
      absPos.store(outStream);
      this.size.store(outStream);
    }
    catch (ReportException e)
    {
      FormatterLog.logException(e);
      // A ReportException from storing is logged and then wrapped, so callers only see
      // EncapsulationException or ArchiveException.
      throw new EncapsulationException(e);
    }
    outStream.storeColour(this.definition.getBackgroundColor());
  }

}
