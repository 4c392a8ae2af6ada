/*
 * Draws a pie whose selected slice is broken out into a stacked vertical bar beside it, with one
 * segment per column of the selected group. copyParams runs first and fixes the shared sizing
 * state: whether bars are drawn, bar thickness, depth angle and the depth offset. calcSinglePie
 * then builds the value axis, calls calcBar to lay out the segments (recording label boxes and the
 * two line end points), draws the two lines joining the slice edges to the bar, and finally places
 * the segment labels. Each step reads fields the previous one set, so that order is required.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

public class JChart_2D_PieBar extends JChart_2D_Pie {
  /**
   * Value axis running from 0 to the series total; it maps cumulative values to bar pixels and is
   * rebuilt on every calcSinglePie.
   */
  protected NumericAxis y1Axis;
  /**
   * Cumulative label text per column; allocated only when bar labels are visible and reset to null
   * in copyParams.
   */
  protected String[] barLabels;
  /**
   * Front-face rectangle per column, kept only when labels are visible; computeLabelBounds anchors
   * each label on it.
   */
  protected Rectangle[] barBounds;
  /**
   * Bar end points that the connecting lines aim at; calcBar sets them from the last column, so
   * drawConnectingLines must run after it.
   */
  protected Point topLinePoint;
  protected Point bottomLinePoint;
  protected double seriesTotal;
  /**
   * Bar width in model units, capped at a fifth of the plot width by copyParams.
   */
  protected int barThickness;
  protected boolean barsEnabled;
  protected boolean labelsVisible;
  protected int barPercent;
  protected boolean threeDBars;
  /**
   * Depth displacement of the bar's back face: thickness times depth percent, split by the depth
   * angle.
   */
  protected Point barOffset;
  // The angle, in degrees, the bar's depth faces recede at (the chart's depth angle).
  protected int startAngle;
  /**
   * Scale factor that copyParams applies to the riser-width percent (written there as the literal
   * 2000).
   */
  public static final int PIEBAR_RISER_WIDTH = 2000;
  /**
   * Item ids given to the slice-start and slice-end connecting lines in drawConnectingLines.
   */
  public static final int ID_TOPLINE = 300;
  public static final int ID_BOTTOMLINE = 400;

  /**
   * Each column's value in the selected group is clamped at zero and summed in cursor order,
   * giving one running total per column. For values 2, 3 and 5 the totals are 2, 5 and 10, and the
   * bar spans 0 to 10 on the axis. Segment k runs from total k-1 to total k, so the segments stack
   * with no gaps.
   */
  public void calcBar() {
    ColumnCursor columnCursor = new ColumnCursor(this.chart, this.dataSource, true);
    double[] values = new double[this.columnCount];
    double[] cumulative = new double[this.columnCount];
    int[] endPixels = new int[this.columnCount];
    int lastVisited = -1;
    Point point = new Point(this.barOffset.x, this.barOffset.y);
    Preconditions.check(this.selectedGroup >= 0 && this.selectedGroup < this.seriesCount);
    Preconditions.check(this.groupCount > 0);
    Preconditions.check(this.groupTotal > 0.0);
    Preconditions.check(this.y1Axis != null);
    int first = columnCursor.first();
    int last = columnCursor.last();
    while (columnCursor.hasNext()) {
      lastVisited = columnCursor.next();
      Preconditions.check(lastVisited >= 0 && lastVisited < this.columnCount);
      // The previous column in cursor order; it is only meaningful when this column is not the
      // first.
      int previous = columnCursor.previousBefore(lastVisited);
      if (lastVisited != first) {
        Preconditions.check(previous >= 0 && previous < this.columnCount);
      }
      values[lastVisited] = Math.max(this.getDataValueAt(this.selectedGroup, lastVisited).value, 0.0);
      if (lastVisited == first) {
        cumulative[lastVisited] = values[lastVisited];
        continue;
      }
      cumulative[lastVisited] = cumulative[previous] + values[lastVisited];
    }
    // Final running total, or 0 when the cursor gave no columns.
    double total = lastVisited == -1 ? 0.0 : cumulative[lastVisited];
    if (this.labelsVisible) {
      this.barLabels = new String[this.columnCount];
      this.barBounds = new Rectangle[this.columnCount];
      String string = this.chart.getFormatString(this.chart.getLabelKey());
      int labelFormat = this.chart.getFormatType(this.chart.getLabelKey());
      columnCursor.reset();
      while (columnCursor.hasNext()) {
        int column = columnCursor.next();
        Preconditions.check(column >= 0 && column < this.columnCount);
        // Labels show the running total, not the segment's own value; percent formats divide by
        // the grand total, so the example gives 0.2, 0.5 and 1.0.
        double value = ValueFormatter.isPercentFormat(labelFormat) ? cumulative[column] / total : cumulative[column];
        if (this.chart.hasFormat()) {
          this.chart.getFormatter().setState(3, this.selectedGroup, column, -1, -3);
          this.barLabels[column] = this.chart.getFormatter().toString(value);
          continue;
        }
        this.barLabels[column] = ValueFormatter.format(this.chart, labelFormat, value, string);
      }
    }
    int zeroPixel = (int)this.y1Axis.toPixel(0.0);
    int barLength = (int)this.y1Axis.toPixel(total) - zeroPixel;
    // Centres the bar vertically in the pie bounds: a height of 6000 with a bar 4000 long leaves a
    // margin of 1000 on each side.
    int margin = (this.pieBounds.height - barLength) / 2;
    columnCursor.reset();
    while (columnCursor.hasNext()) {
      int colorIndex;
      int column = columnCursor.next();
      Preconditions.check(column >= 0 && column < this.columnCount);
      int previous = columnCursor.previousBefore(column);
      if (column != first) {
        Preconditions.check(previous >= 0 && previous < this.columnCount);
      }
      endPixels[column] = (int)this.y1Axis.toPixel(cumulative[column]);
      // The bar sits flush with the right edge of the pie bounds.
      int left = this.pieBounds.x + this.pieBounds.width - this.barThickness;
      int right = left + this.barThickness;
      int top = column == first ? zeroPixel + margin : endPixels[previous] + margin;
      int bottom = endPixels[column] + margin;
      Rectangle rectangle = new Rectangle(left, top, right - left, bottom - top);
      if (this.labelsVisible) {
        this.barBounds[column] = rectangle;
      }
      if (column == last) {
        this.topLinePoint = new Point(left, bottom);
        this.bottomLinePoint = new Point(left, zeroPixel + margin);
      }
      // Since column is checked to be below columnCount, the colour index is the column itself.
      colorIndex = column % this.columnCount;
      PropertyId propertyId = new PropertyId(331, this.selectedGroup, colorIndex);
      ShapeRenderer shapeRenderer = this.getElementForIndex(new PropertyId(-3, -3, colorIndex));
      // With no depth, or no formatter from the pie, only a flat rectangle is drawn and the depth
      // faces are skipped.
      if (this.barPercent <= 0 || this.labelFormatter == null) {
        new BoundedDrawObject(this.displayList, propertyId, rectangle, shapeRenderer, null);
        continue;
      }
      // For depth angles past 90 the offset's x is negative, so the face is shifted by it here and
      // shifted back just below. Net x is unchanged and only the y shift remains.
      if (this.startAngle > 90) {
        rectangle.x += point.x;
        if (column == last) {
          this.topLinePoint = new Point(rectangle.x, bottom);
          this.bottomLinePoint = new Point(rectangle.x, zeroPixel + margin);
        }
      }
      Point origin = new Point(0, 0);
      // Moves the front face back by the depth offset, so the side and bottom faces, drawn toward
      // plus the offset, end where the unshifted bar was.
      rectangle.x -= point.x;
      rectangle.y -= point.y;
      if (this.threeDBars) {
        double shade = 1.0;
        Polygon polygon = new Polygon();
        polygon.addPoint(rectangle.x, rectangle.y);
        polygon.addPoint(rectangle.x + rectangle.width, rectangle.y);
        polygon.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
        polygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
        polygon.addPoint(rectangle.x, rectangle.y);
        new PolygonRenderer(this.displayList, propertyId, polygon, shapeRenderer, shade);
      } else {
        new BoundedDrawObject(this.displayList, propertyId, rectangle, shapeRenderer, null);
      }
      // side face of the bar, on the side the depth offset points to
      if (this.startAngle != 90) {
        // The side face hangs off the left edge when the depth recedes leftward (angle above 90),
        // else off the right edge; at exactly 90 there is no horizontal depth, so it is skipped.
        int edgeX = this.startAngle > 90 ? rectangle.x : rectangle.x + rectangle.width;
        Polygon polygon = new Polygon();
        polygon.addPoint(edgeX, rectangle.y);
        polygon.addPoint(edgeX, rectangle.y + rectangle.height);
        polygon.addPoint(edgeX + (point.x - origin.x), rectangle.y + rectangle.height + (point.y - origin.y));
        polygon.addPoint(edgeX + (point.x - origin.x), rectangle.y + (point.y - origin.y));
        polygon.addPoint(edgeX, rectangle.y);
        double shade = this.threeDBars ? 0.6 : 1.0;
        PropertyId propertyId2 = new PropertyId(334, this.selectedGroup, colorIndex);
        new PolygonRenderer(this.displayList, propertyId2, polygon, shapeRenderer, shade);
      }
      // bottom face of the bar
      if (this.startAngle != 0 && this.startAngle != 180) {
        Polygon polygon = new Polygon();
        polygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
        polygon.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
        polygon.addPoint(rectangle.x + rectangle.width + (point.x - origin.x), rectangle.y + rectangle.height + (point.y - origin.y));
        polygon.addPoint(rectangle.x + (point.x - origin.x), rectangle.y + rectangle.height + (point.y - origin.y));
        polygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
        double shade = 0.8;
        PropertyId propertyId3 = new PropertyId(335, this.selectedGroup, colorIndex);
        new PolygonRenderer(this.displayList, propertyId3, polygon, shapeRenderer, shade);
      }
    }
  }

  /**
   * Starts with a box of the given size centred on the bottom-middle of bar segment n, then
   * adjusts it by label position. Position 3 lifts it half a height, 1 lowers it half a height,
   * and 0 pushes it along the label's rotation angle (degrees to radians) by gap times 40.
   * Position 5 puts its top at the axis zero pixel, and 4 centres it vertically on the segment;
   * any other value keeps the centred box.
   */
  protected Rectangle computeLabelBounds(int n, Dimension dimension) {
    double angle;
    double radius;
    Point point = new Point(this.barBounds[n].x + this.barBounds[n].width / 2, this.barBounds[n].y + this.barBounds[n].height);
    Rectangle rectangle = new Rectangle(point.x - dimension.width / 2, point.y - dimension.height / 2, dimension.width, dimension.height);
    switch (this.chart.getLabelPosition(this.chart.getLabelKey())) {
      case 3: {
        rectangle.y -= dimension.height / 2;
        break;
      }
      case 1: {
        rectangle.y += dimension.height / 2;
        break;
      }
      case 0: {
        angle = this.chart.getTextRotation(new PropertyId(ChartElementIds.PieBarLabelId, this.selectedGroup, n));
        radius = this.chart.getLabelGap(new PropertyId(ChartElementIds.PieBarLabelId, this.selectedGroup, n));
        rectangle.x += (int)(Math.cos(angle * 0.017453292519943295) * radius * 40.0);
        rectangle.y += (int)(Math.sin(angle * 0.017453292519943295) * radius * 40.0);
        break;
      }
      case 5: {
        rectangle.y = (int)this.y1Axis.toPixel(0.0);
        break;
      }
      case 4: {
        rectangle.y = this.barBounds[n].y + this.barBounds[n].height / 2 - dimension.height / 2;
      }
    }
    return rectangle;
  }

  /**
   * Bars are skipped when copyParams disabled them; otherwise the axis must exist before calcBar,
   * and calcBar must run before the lines and labels that use its results.
   */
  public void calcSinglePie() {
    super.calcSinglePie();
    if (this.barsEnabled) {
      this.y1Axis = null;
      this.createY1Axis();
      this.calcBar();
      this.drawConnectingLines();
      if (this.labelsVisible) {
        this.drawBarLabels();
      }
    }
  }

  protected void copyParams() {
    super.copyParams();
    // Negative totals are treated as zero, so a series with no positive sum draws no bar.
    this.seriesTotal = this.getSeriesTotal(this.selectedGroup);
    if (this.seriesTotal < 0.0) {
      this.seriesTotal = 0.0;
    }
    this.barsEnabled = this.seriesTotal > 0.0;
    AxisLayout axisLayout = new AxisLayout(this.chart, this.dataSource, true);
    // A selected group that the axis layout does not list also gets no bar.
    if (axisLayout.indexOf(this.selectedGroup) == -1) {
      this.barsEnabled = false;
    }
    this.labelsVisible = this.chart.isBarLabelsEnabled();
    this.barLabels = null;
    this.barBounds = null;
    // Riser width is a percent of 2000: 50 gives 1000, which a plot 4000 wide then caps at 800.
    this.barThickness = 2000 * this.chart.getRiserWidth() / 100;
    Rectangle rectangle = this.chart.getPlotBounds(false);
    Preconditions.check(rectangle != null && !rectangle.isEmpty());
    if (this.barThickness > rectangle.width / 5) {
      this.barThickness = rectangle.width / 5;
    }
    this.barPercent = this.chart.getDepthPercent();
    this.threeDBars = this.chart.isBarsThreeD();
    this.startAngle = this.chart.getDepthAngle();
    // Example: thickness 800 at 50 percent gives 400; at 45 degrees both parts become 282 after
    // truncation, and at 0 degrees the offset is (400, 0).
    double d = (double)this.barThickness * (double)this.barPercent / 100.0;
    double d2 = d * Math.cos(this.startAngle * 0.017453292519943295);
    double d3 = d * Math.sin(this.startAngle * 0.017453292519943295);
    this.barOffset = new Point((int)d2, (int)d3);
  }

  protected void createY1Axis() {
    DataRange dataRange = new DataRange(0.0, this.seriesTotal);
    int lowPercent = 0;
    int highPercent = 100;
    int reserved = 0;
    // Axis range is 0 to the series total across the full 0 to 100 percent span; draw() runs at
    // once so toPixel is usable in calcBar.
    this.y1Axis = new MarkerAxis(this.chart, this.dataSource, AxisType.Y1_AXIS, dataRange, true, true, lowPercent, highPercent);
    this.y1Axis.draw();
  }

  /**
   * Joins the selected slice's start point to the bar's last-column end and its end point to the
   * bar's zero end. Subtracting the depth offset aims each line at the front face rather than the
   * raw stored point.
   */
  public void drawConnectingLines() {
    PropertyId propertyId = new PropertyId(ChartElementIds.PieBarConnectLinesId);
    FillStyle fillStyle = new FillStyle(this.chart, propertyId);
    int lineStyle = this.chart.getLineStyle(propertyId);
    int x1 = this.selectedStart.x;
    int y1 = this.selectedStart.y;
    int x2 = this.topLinePoint.x - this.barOffset.x;
    int y2 = this.topLinePoint.y - this.barOffset.y;
    PropertyId propertyId2 = new PropertyId(propertyId);
    propertyId2.setItem(300);
    new ArrowLine(this.displayList, propertyId2, x1, y1, x2, y2, fillStyle, null, lineStyle);
    x1 = this.selectedEnd.x;
    y1 = this.selectedEnd.y;
    x2 = this.bottomLinePoint.x - this.barOffset.x;
    y2 = this.bottomLinePoint.y - this.barOffset.y;
    propertyId2 = new PropertyId(propertyId);
    propertyId2.setItem(400);
    new ArrowLine(this.displayList, propertyId2, x1, y1, x2, y2, fillStyle, null, lineStyle);
  }

  /**
   * All labels are collected in cursor order and laid out together in one 5000 by 1600 box, so
   * they share one font fit. The same Dimension is then passed to computeLabelBounds to size each
   * label's box. Columns without a label are skipped.
   */
  protected void drawBarLabels() {
    ColumnCursor columnCursor = new ColumnCursor(this.chart, this.dataSource, true);
    Graphics graphics = this.chart.getRenderGraphics();
    Vector<String> vector = new Vector<String>(this.groupCount);
    Dimension dimension = new Dimension(5000, 1600);
    PropertyId propertyId = this.chart.getLabelKey();
    boolean rotated = this.chart.isFontSizeAbsolute(propertyId);
    LabelFormatter labelFormatter = new LabelFormatter(this.chart.getFontCache(), this.chart.getFontName(propertyId), this.chart.getFontStyle(propertyId), rotated, this.chart.getFontSize(propertyId), this.chart.getFontSizeVC(propertyId), this.chart.getTextRotation(propertyId), this.chart.getTextJustHoriz(propertyId), this.chart.getTextJustVert(propertyId), false, false, this.chart.getTextWrap(propertyId));
    while (columnCursor.hasNext()) {
      int column = columnCursor.next();
      Preconditions.check(column >= 0 && column < this.columnCount);
      vector.addElement(this.barLabels[column]);
    }
    // Absolute font sizes are converted to model height; otherwise the virtual-coordinate size is
    // used.
    int lineCount = rotated ? this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(propertyId)) : this.chart.getFontSizeVC(propertyId);
    PropertyId fitId = new PropertyId(260, -3, -3);
    labelFormatter.layout(graphics, this.chart, this.chart.isAutoFit(fitId), this.chart.getTitleMinFontSize(), this.chart.getTitleMaxFontSize(), lineCount, vector, dimension, this.chart.getCoordinateMapper());
    FillStyle fillStyle = new FillStyle(this.chart, propertyId);
    columnCursor.reset();
    while (columnCursor.hasNext()) {
      int column = columnCursor.next();
      Preconditions.check(column >= 0 && column < this.columnCount);
      if (this.barLabels[column] == null) continue;
      Rectangle rectangle = this.computeLabelBounds(column, dimension);
      PropertyId propertyId2 = new PropertyId(propertyId.getKind(), this.selectedGroup, column);
      new LabelElement(this.displayList, propertyId2, this.barLabels[column], rectangle, labelFormatter, fillStyle, false, null);
    }
  }

  public int getBarThickness() {
    return this.barThickness;
  }

  // Maps the pie's property ids to the corresponding bar property ids.
  protected int getLabelOffset(int n) {
    switch (n) {
      case 298: {
        return 332;
      }
      case 299: {
        return 333;
      }
    }
    return n;
  }

  /**
   * Sums the positive totals of the layout's series that come before the selected one, stopping at
   * the first series not below it. The result is 0.25 minus that share minus half the selected
   * share. With a grand total of 100, 30 before and 20 selected: 0.25 - 0.3 - 0.1 = -0.15.
   */
  protected double getStartAngle() {
    Preconditions.check(this.selectedGroup >= 0 && this.selectedGroup < this.seriesCount);
    Preconditions.check(this.groupCount > 0);
    Preconditions.check(this.rowCount > 0);
    Preconditions.check(this.groupTotal > 0.0);
    double d = 0.0;
    AxisLayout axisLayout = new AxisLayout(this.chart, this.dataSource, true);
    while (axisLayout.hasNext()) {
      int series = axisLayout.next();
      Preconditions.check(series >= 0 && series < this.seriesCount);
      if (series >= this.selectedGroup) break;
      double total = this.getSeriesTotal(series);
      if (!(total > 0.0)) continue;
      d += total;
    }
    return 0.25 - d / this.groupTotal - this.seriesTotal / this.groupTotal / 2.0;
  }

  /**
   * While a bar is drawn, the pie is asked to draw a single ring.
   */
  protected boolean isSingleRing() {
    return this.barsEnabled;
  }

  public void releaseReferences() {
    // The axis is released before the parent's references, and only if one was built.
    if (this.y1Axis != null) {
      this.y1Axis.release();
    }
    super.releaseReferences();
  }

  public NumericAxis getY1Axis() {
    return this.y1Axis;
  }
}
