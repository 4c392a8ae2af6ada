/*
 * Draws one chart axis: its labels, its optional title, its tick and grid lines and, for nested
 * labels, connector ticks that join each group of labels. draw() prepares the LabelPainter and
 * then runs the label pass before the tick pass. drawLabels picks one of three strategies:
 * thinning passes, a fixed skip and start, or all labels in rows. Each strategy ends in
 * measureRows, which measures the texts, lets the subclass place rectangles through layoutAll,
 * aligns them in layoutBlock and adds LabelElement shapes to the render list unless the chart is
 * only measuring. measureRows also records passMode, lastIndex and maxOverlap, which drawTicks
 * reads, so labels must be drawn before ticks.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.event.ChartEventDispatcher;
import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.shapes.ShapeStyle;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class AxisObj implements Serializable
{
    /**
     * Used only by draw, to log a label-pass failure while still letting the tick pass run.
     */
    static final Logger logger = Logger.getLogger("com.dranetor.threedg.pfj.AxisObj");

  public static final int STYLE_NONE = 0;
  public static final int STYLE_ONE = 1;
  public static final int STYLE_TWO = 2;
  public static final int STYLE_FOUR = 4;
  public static final int STYLE_EIGHT = 8;

  protected static final int ALIGN_NEAR = 0;
  protected static final int ALIGN_CENTER = 1;
  protected static final int ALIGN_FAR = 2;

  protected static final int ORDER_FIRST = 0;
  protected static final int ORDER_SECOND = 1;
  protected static final int ORDER_THIRD = 2;
  protected static final int ORDER_FOURTH = 3;
  protected static final int ORDER_FIFTH = 4;

  protected static final int SPACING_DEFAULT = 2300;

  public static final int LABEL_KIND_1 = 1;
  public static final int LABEL_KIND_2 = 2;
  public static final int LABEL_KIND_3 = 3;
  public static final int LABEL_KIND_4 = 4;
  public static final int LABEL_KIND_5 = 5;
  public static final int LABEL_KIND_6 = 6;
  public static final int LABEL_KIND_7 = 7;
  public static final int LABEL_KIND_8 = 8;

  protected static final int STATE_0 = 0;
  protected static final int STATE_1 = 1;
  protected static final int STATE_2 = 2;

  protected static final int OFFSET_STEP_SMALL = 1000;
  protected static final int OFFSET_STEP_LARGE = 2000;
  protected static final int ITEM_STRIDE = 1000;

  /**
   * Supplies fonts, visibility flags, the coordinate mapper and the render list to every drawing
   * method; clearChart and release set it to null, so the axis must not be drawn after either
   * call.
   */
  protected ChartCanvas chart;
  protected ChartRenderer dataSet;
  protected AxisType axis;
  protected boolean inverted;

  /**
   * Sizes the values and offsets arrays, so indexes passed to setValue, getValue, setOffset and
   * getOffset must lie in 0..itemCount-1.
   */
  protected int itemCount;
  protected int firstIndex;

  protected int drawMode;
  protected int orientation;
  protected boolean reversed;
  protected boolean spaced;
  protected int labelType;

  protected boolean visible;
  protected boolean enabled;

  protected double offsetPercent;
  protected double sizePercent;

  /**
   * When true, draw skips the label pass but can still draw ticks; the constructor starts it at
   * false.
   */
  protected boolean hidden;
  /**
   * passMode, lastIndex and maxOverlap are written by measureRows only when its passMode argument
   * is 1 or 2; drawTicks reads them to draw major ticks only under the labels that were kept.
   */
  protected int passMode;
  protected int lastIndex;
  protected int maxOverlap = 0;

  /**
   * Set by drawLabels from the chosen strategy and read by drawTicks together with passMode.
   */
  protected boolean overlapping;

  /**
   * Starts as the chart's minimum text size, raised to at least 10; layoutBlock later overwrites
   * it with the formatter's font size, and getMinSpacing returns whichever value was set last.
   */
  protected int minSpacing;
  /**
   * Nesting level currently being drawn; drawLabelSets steps it through the levels and resets it
   * to 0, and label item ids add 1000 times this value.
   */
  protected int currentIndex;
  /**
   * Last nesting level (level count minus 1) when labels are centered, else 0; measureRows draws
   * the title only when currentIndex equals it and connector ticks only below it.
   */
  protected int totalCount;

  /**
   * Captured once: whether the chart's connector element is visible, which drawTickMarks needs
   * before it draws anything.
   */
  protected boolean hasTail;
  protected ChartContext labelLayout;
  protected LabelPainter painter;
  GraphType chartKind;

  /**
   * Per-item storage of length itemCount, touched only through the value and offset accessors
   * below.
   */
  private double[] values;
  private double[] offsets;

  /**
   * Copies the chart and data settings into fields once, so later changes to the chart's reversed,
   * spaced or text-size settings do not reach an axis that already exists.
   */
  public AxisObj(ChartCanvas chart, ChartRenderer dataSet, AxisType axis, boolean inverted, int scaleAmount, int offsetAmount)
  {
    this.chart = chart;
    this.chartKind = this.chart.getGraphType();
    this.dataSet = dataSet;
    this.axis = axis;
    this.inverted = inverted;

    this.itemCount = dataSet.getItemCount();
    this.firstIndex = dataSet.getViewableRows();
    this.values = new double[this.itemCount];
    this.offsets = new double[this.itemCount];

    this.drawMode = dataSet.getViewableRows();
    this.orientation = dataSet.getDataRows();
    this.reversed = this.chart.isReversed();
    this.spaced = this.chart.isSpaced();
    this.labelType = this.axis.getAxisId().getKind();

    // Both amounts arrive as percentages; for example, a scaleAmount of 150 gives sizePercent 1.5
    // and an offsetAmount of 25 gives offsetPercent 0.25.
    this.offsetPercent = offsetAmount / 100.0D;
    this.sizePercent = scaleAmount / 100.0D;
    this.hidden = false;
    this.visible = true;

    this.minSpacing = this.chart.getMinTextSize();
    // Clamps the spacing from below: a minimum text size of 6 becomes 10, while 12 stays 12.
    if (this.minSpacing <= 10) {
      this.minSpacing = 10;
    }
    this.currentIndex = 0;
    this.labelLayout = this.chart.getChartContext();
    // isCentered reads labelLayout, so labelLayout has to be assigned on the line before this
    // check.
    if (isCentered())
      this.totalCount = (this.labelLayout.getLevelCount() - 1);
    else {
      this.totalCount = 0;
    }
    // Connector visibility is fixed here, so drawTickMarks uses the chart's state at construction
    // time.
    this.hasTail = this.chart.isVisible(this.chart.getConnectorId());
    this.painter = new LabelPainter();
  }

  /**
   * Prepares the painter before either pass, because the label pass (isEndpointsOnly) and the tick
   * check below both query it.
   */
  public void draw()
  {
    this.painter.prepare(this, this.chart);

    if (!this.hidden) {
      // Any Throwable from the label pass is logged with the label id, and drawing continues so
      // that ticks still appear.
      try
      {
        drawLabels();
      }
      catch (Throwable t) {
        logger.error(new StringBuffer().append("Exception during label draw, id = ").append(this.axis.getLabelId()).toString());
      }
    }

    // Ticks need the axis to be enabled through setEnabled and the painter not to hide them.
    if ((this.visible) && (!this.painter.hidesTicks()))
      drawTicks();
  }

  /**
   * Draws minor ticks from getPointValue when the axis has data labels, then one major grid line
   * per series when isFirstVisible allows it; both kinds of tick are thinned to match the labels.
   */
  protected void drawTicks()
  {
    int seriesCount = getSeriesCount();

    // getSeriesCount has already run, but no shape is made for a disabled axis.
    if (!this.visible)
      return;
    ShapeStyle style;
    int tickOffset;
    // Minor ticks scan series slots from -1 to seriesCount inclusive, each with getRowCount
    // positions; tickOffset numbers every position from -3 upward so each id is unique.
    if (hasDataLabels(this.axis)) {
      style = new ShapeStyle(this.chart, this.axis.getMinorGridId(), true);

      tickOffset = -3;
      double item = 0.0D;

      int groupCount = getRowCount();
      PropertyId pid = new PropertyId(this.axis.getMinorGridId());

      // For example, seriesCount 2 and groupCount 3 give 4 × 3 = 12 candidates with items -3
      // through 8.
      for (int i = -1; i <= seriesCount; i++) {
        for (int j = 0; j < groupCount; j++) {
          PropertyId id = new PropertyId(pid);
          id.setItem(tickOffset++);

          item = getPointValue(i, j);

          // Only ratios strictly between 0 and 1 are drawn, so ticks exactly at the axis ends, or
          // outside it, are skipped.
          if ((item > 0.0D) && (item < 1.0D))
          {
            drawNumericTick(id, item, style);
          }
        }
      }

    }

    if (isFirstVisible(this.axis)) {
      style = new ShapeStyle(this.chart, this.axis.getMajorGridId(), true);

      PropertyId pid = new PropertyId(this.axis.getMajorGridId());

      tickOffset = 0;
      int nextTick = 0;

      // One major line per series index, placed at getTickPosition(i) with item i - 3.
      for (int i = 0; i < seriesCount; i++) {
        boolean draw = true;

        // When labels were thinned out, only draw the ticks of the labels that are still shown
        if (((this.passMode == 1) || (this.passMode == 2)) && (this.overlapping))
        {
          // For example, lastIndex 1 and maxOverlap 2 keep the ticks at i = 1, 4, 7 and skip all
          // the others.
          if ((i >= this.lastIndex) && ((i - this.lastIndex) % (this.maxOverlap + 1) == 0)) {
            draw = true;
          }
          else
          {
            draw = false;
          }

        }

        // This chart flag overrides the thinning, so every major tick is drawn.
        if (this.chart.isShowAllTicks()) {
          draw = true;
        }

        if (draw) {
          PropertyId id = new PropertyId(pid);
          id.setItem(i - 3);

          drawNumericLine(id, getTickPosition(i), style);
        }
      }
    }
  }

  /**
   * Chooses how labels are laid out, records whether they were thinned in overlapping, and sends
   * nested labels to drawLabelSets.
   */
  protected void drawLabels()
  {
    if (!this.chart.isVisible(this.axis.getLabelId())) {
      return;
    }

    int labelCount = getLabelCount();
    if (labelCount <= 0) {
      return;
    }
    Graphics gc = this.chart.getRenderGraphics();
    // The subclass's value selects the passes: 0 runs pass 0 only, 1 runs pass 1 only, and 2 runs
    // both.
    int overlapType = getMaxOverlap();
    PropertyId id = this.axis.getLabelId();
    boolean alternate = this.chart.isAutoFit(id);
    // The overlap mode picks the strategy at the switch below: 1 runs thinning passes, 2 uses a
    // fixed skip and start, and any other value draws all labels; an axis with a movable base is
    // forced to 0.
    int numElements = this.chart.getOverlapMode(id);

    if (isCentered()) {
      drawLabelSets(gc, overlapType);
      return;
    }

    Vector rectVector = new Vector(labelCount);
    Vector strVector = getLabelTexts();

    // The subclass's text list must have exactly getLabelCount entries, because later loops index
    // texts and values in parallel.
    Preconditions.check(strVector.size() == labelCount);

    int minSize = 0;
    int maxSize = 0;
    if (this.axis.hasMovableBase()) numElements = 0;

    boolean useText = this.chart.isFontSizeAbsolute(id);
    // With an absolute font size the point size is converted to a model height through the
    // coordinate mapper; otherwise the chart's virtual-coordinate size is used as it is.
    int textHeight = useText ? this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(id)) : this.chart.getFontSizeVC(id);

    LabelFormatter format = new LabelFormatter(this.chart.getFontCache(), this.chart.getFontName(id), this.chart.getFontStyle(id), useText, this.chart.getFontSize(id), textHeight, this.chart.getTextRotation(id), this.chart.getTextJustHoriz(id), this.chart.getTextJustVert(id), false, false, this.chart.getTextWrap(id));

    FillStyle grpFill = new FillStyle(this.chart, id);
    Vector valVector = buildLabelValues(labelCount);

    // Fit resolution runs only for a nonzero label fit mode on an axis that is not horizontal. It
    // returns numElements, which changes only when the measurement replies 0 while numElements is
    // 1; that case becomes 0 and selects the draw-all branch.
    if ((this.chart.getLabelFitMode() != 0) && (!isHorizontal())) {
      numElements = resolveOverlap(gc, 0, labelCount, rectVector, valVector, grpFill, alternate, numElements, minSize, maxSize, textHeight, format, strVector);
    }

    // numElements values other than 1 and 2 (including 0) fall to the default branch and clear
    // overlapping, so drawTicks draws every major tick.
    switch (numElements) {
    case 1:
      this.overlapping = drawLabelPass(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);

      break;
    case 2:
      this.overlapping = true;
      drawOverlapped(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);

      break;
    default:
      this.overlapping = false;
      drawRows(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill, rectVector, strVector);
    }
  }

  /**
   * Lays out every label once for each enabled pass, with no thinning; strVector2 holds the texts
   * and strVector the positions.
   */
  private void drawRows(int overlapType, int labelCount, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle grpFill, Vector rectVector, Vector strVector2)
  {
    int minSize = 0;
    int maxSize = 0;
    Vector strVector = getLabelPositions();

    if (((overlapType == 0) || (overlapType == 2)) && (isPassEnabled(0)))
    {
      int reply = measureRows(gc, 0, labelCount, rectVector, valVector, grpFill, alternate, numElements, minSize, maxSize, textHeight, format, strVector2, strVector);
    }

    // When only endpoints are kept, pass 0 has already cut the shared text and rect vectors down
    // to two entries, so pass 1 must use the reduced size.
    if (this.painter.isEndpointsOnly()) {
      labelCount = strVector2.size();
    }
    if (((overlapType == 1) || (overlapType == 2)) && (isPassEnabled(1)))
      measureRows(gc, 1, labelCount, rectVector, valVector, grpFill, alternate, numElements, minSize, maxSize, textHeight, format, strVector2, strVector);
  }

  /**
   * For each enabled pass, AxisRenderer subclasses use row layouts (vertical rows for a horizontal
   * mode-A axis) and other subclasses use drawWrappedLabels. When both passes run, the value
   * returned is pass 1's overlap result.
   */
  private boolean drawLabelPass(int overlapType, int labelCount, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle grpFill)
  {
    boolean overlap = false;
    if (((overlapType == 0) || (overlapType == 2)) && (isPassEnabled(0)))
    {
      if ((this instanceof AxisRenderer)) {
        if ((isModeA()) && (isHorizontal()))
          overlap = drawVerticalRows(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
        else
          overlap = drawHorizontalRows(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
      }
      else overlap = drawWrappedLabels(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
    }
    if (((overlapType == 1) || (overlapType == 2)) && (isPassEnabled(1)))
    {
      if ((this instanceof AxisRenderer)) {
        if ((isModeA()) && (isHorizontal()))
          overlap = drawVerticalRows(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
        else
          overlap = drawHorizontalRows(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
      }
      else overlap = drawWrappedLabels(overlapType, labelCount, valVector, textHeight, format, gc, alternate, numElements, grpFill);
    }
    return overlap;
  }

  /**
   * Tries increasing skip counts with the chart in measuring mode, so that no shapes are emitted,
   * until the reply of measureRows counts as done. It then restores the previous mode and repeats
   * the last selection once, which produces the real shapes.
   */
  private boolean drawWrappedLabels(int overlapType, int labelCount, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle grpFill)
  {
    boolean overlap = false;
    Vector rectVector = new Vector(labelCount);
    Vector strVector = getLabelTexts();
    Vector strVector2 = getLabelPositions();

    Vector strVector3 = new Vector(labelCount);
    Vector strVector4 = new Vector(labelCount);
    Vector valVector2 = new Vector(labelCount);

    int row = 0;
    int overlapState = 0;
    int x = 0;
    int y = 0;

    int MAX_ATTEMPT = 25;
    boolean modeA = true;

    // Measuring mode makes drawLabelTexts and drawSelectedLabel skip creating LabelElement shapes
    // during the trial layouts.
    boolean oldA = this.chart.isMeasuring();
    this.chart.setMeasuring(modeA);

    // Retry with a growing skip count until the labels no longer collide
    int count = 0;
    while (count < MAX_ATTEMPT)
    {
      count++;

      strVector3.removeAllElements();
      strVector4.removeAllElements();
      valVector2.removeAllElements();
      x = 0;

      for (int i = 0; i < labelCount; i++) {
        strVector3.addElement(strVector.elementAt(i));
        strVector4.addElement(strVector2.elementAt(i));
        valVector2.addElement(valVector.elementAt(i));
        x++;
      }

      int reply = measureRows(gc, overlapType, x, rectVector, valVector2, grpFill, alternate, numElements, row, overlapState, textHeight, format, strVector3, strVector4);

      if (reply != 0)
      {
        // The start index is clamped into the labels and cannot exceed the skip. For example, skip
        // 2 with start 3 resets the start to 0 (labels 0, 3, 6), start 1 keeps 1, 4, 7, and skip 0
        // always starts at 0.
        row = this.chart.getLabelStart(this.axis.getLabelId());
        if (row < 0) row = 0;
        if (row > labelCount - 1) row = labelCount - 1;
        if (overlapState == 0) row = 0;
        if (row > overlapState) row = 0;

        overlap = true;

        strVector3.removeAllElements();
        strVector4.removeAllElements();
        valVector2.removeAllElements();
        x = 0;

        for (int i = 0; i < labelCount; i++) {
          if ((i >= row) && ((i - row) % (overlapState + 1) == 0)) {
            strVector3.addElement(strVector.elementAt(i));
            strVector4.addElement(strVector2.elementAt(i));
            valVector2.addElement(valVector.elementAt(i));
            x++;
          }

        }

        reply = measureRows(gc, overlapType, x, rectVector, valVector2, grpFill, alternate, numElements, row, overlapState, textHeight, format, strVector3, strVector4);
      }

      // Traced by case, reply 0 always ends the loop and reply 3 never does. Reply 1 continues for
      // horizontal unrotated or vertical rotated labels, and reply 2 continues for the other two
      // combinations.
      boolean trimmed = format.getRotation() != 0;

      boolean done;
      if (isHorizontal())
      {
        if (trimmed)
          done = (reply != 2) && (reply != 3);
        else
          done = (reply != 1) && (reply != 3);
      }
      else
      {
        if (trimmed)
          done = (reply != 1) && (reply != 3);
        else
          done = (reply != 2) && (reply != 3);
      }

      // There are at most 25 attempts; overlapState grows by one per retry, so the largest skip
      // tried is 24.
      if ((done) || (count == MAX_ATTEMPT)) {
        break;
      }
      overlapState++;
    }

    // The measuring flag is restored before the final call, so that call renders only if the chart
    // was not measuring before.
    this.chart.setMeasuring(oldA);
    measureRows(gc, overlapType, x, rectVector, valVector2, grpFill, alternate, numElements, row, overlapState, textHeight, format, strVector3, strVector4);

    return overlap;
  }

  /**
   * Runs a fit measurement only for chart kinds that support label or group-label fit, do not
   * report label size, and have a mode-A axis; otherwise the eighth argument is returned
   * unchanged.
   */
  private int resolveOverlap(Graphics gc, int labelCount, int minSize, Vector rectVector, Vector valVector, FillStyle gpaFill, boolean alternate, int maxSize, int overlapType, int numElements, int textHeight, LabelFormatter format, Vector strVector)
  {
    int reply;
    if (((this.chartKind.supportsLabelFit()) || (this.chartKind.supportsGroupLabelFit())) && (!this.chartKind.reportsLabelSize()) && 
      (isModeA()))
    {
      reply = measureLabels(gc, 0, minSize, rectVector, valVector, gpaFill, alternate, maxSize, overlapType, numElements, textHeight, format, strVector);

      Dimension size = format.getTextSize(this.chart.getCoordinateMapper());
      ChartEventDispatcher eventDispatcher = this.chart.getEventDispatcher();

      switch (reply)
      {
      case 0:
        // Reply 0 turns a 1 into 0. Reply 1 sends event 3982 with the text size at zero width, and
        // replies 2 and 3 send it with the full size and apply the chart's label fit mode to the
        // formatter.
        if (maxSize == 1) {
          maxSize = 0;
        }
        break;
      case 1:
        size.width = 0;
        eventDispatcher.fireEvent(this.chart, 3982, size);

        break;
      case 2:
      case 3:
        eventDispatcher.fireEvent(this.chart, 3982, size);

        format.setFitMode(this.chart.getLabelFitMode());

        break;
      }

      new Vector(minSize);
    }

    return maxSize;
  }

  /**
   * Lets the subclass place the label rectangles, finds the smallest rectangle size, and returns
   * the reply of format.layout for that size within the fit font range.
   */
  private int measureLabels(Graphics gc, int labelCount, int minSize, Vector rectVector, Vector valVector, FillStyle gpaFill, boolean alternate, int maxSize, int overlapType, int numElements, int textHeight, LabelFormatter format, Vector strVector)
  {
    // Stays null when the title is invisible, or when the layout is dynamic and the title already
    // has non-empty bounds; otherwise it becomes an empty rectangle at the origin.
    Rectangle containingRect = null;
    Vector labelVector = new Vector(minSize);

    boolean isClipped = false;
    boolean isDynamic = this.chart.isDynamicLayout();

    PropertyId id = null;
    if (this.chart.isVisible(this.axis.getTitleId())) {
      if (isDynamic) {
        id = this.axis.getTitleId();

        Rectangle r = this.chart.getBounds(id);
        if (r == null) {
          isClipped = false;
          containingRect = new Rectangle(0, 0, 0, 0);
        }
        else if ((r.width == 0) && (r.height == 0)) {
          isClipped = false;
          containingRect = new Rectangle(0, 0, 0, 0);
        }
        else {
          isClipped = true;
        }

      }
      else
      {
        containingRect = new Rectangle(0, 0, 0, 0);
      }

    }

    boolean usePrevRect = format.getRotation() != 0;
    layoutAll(labelCount, minSize, rectVector, valVector, labelVector, containingRect, usePrevRect, maxSize, overlapType, numElements, format, null);

    if ((isDynamic) && (isClipped)) {
      Rectangle r = this.chart.getBounds(this.axis.getTitleId());
      Rectangle prospectiveRect = new Rectangle(r);
    }

    // Uses the third parameter as the number of rectangles to scan.
    Dimension maxLabel = minimumSize(rectVector, minSize);

    int minFontSize = getMinLabelSize(alternate);
    int maxFontSize = getMaxLabelSize(alternate);

    return format.layout(gc, this.chart, alternate, minFontSize, maxFontSize, textHeight, strVector, maxLabel, this.chart.getCoordinateMapper());
  }

  /**
   * Lower font bound for auto-fit: fit mode 1 uses the fit font size, and fit mode 2 subtracts the
   * range percentage. For example, size 20 with range 25 gives 15, and 13 with range 10 gives
   * 11.7, cast down to 11. The result never drops below the minimum text size.
   */
  private int getMinLabelSize(boolean alternate)
  {
    int minFontSize = this.chart.getMinTextSize();
    double p;
    if (alternate) {
      switch (this.chart.getFontFitMode())
      {
      case 1:
        minFontSize = this.chart.getFitFontSize();
        break;
      case 2:
        // Other fit modes leave the chart's minimum text size in place.
        double originalValue = this.chart.getFitFontSize();
        p = this.chart.getFitFontRange();

        p /= 100.0D;

        minFontSize = (int)(originalValue - originalValue * p);

        break;
      }

      if (minFontSize < this.chart.getMinTextSize())
      {
        minFontSize = this.chart.getMinTextSize();
      }
    }
    return minFontSize;
  }

  /**
   * Upper bound mirrors getMinLabelSize: size 20 with range 25 gives 25, and the result is capped
   * at the chart's maximum font size; without auto-fit the maximum font size is returned as it is.
   */
  private int getMaxLabelSize(boolean alternate)
  {
    int maxFontSize = this.chart.getMaxFontSize();
    double p;
    if (alternate) {
      switch (this.chart.getFontFitMode())
      {
      case 1:
        maxFontSize = this.chart.getFitFontSize();
        break;
      case 2:
        double originalValue = this.chart.getFitFontSize();
        p = this.chart.getFitFontRange();

        p /= 100.0D;

        maxFontSize = (int)(originalValue + originalValue * p);

        break;
      }

      if (maxFontSize > this.chart.getMaxFontSize())
      {
        maxFontSize = this.chart.getMaxFontSize();
      }
    }
    return maxFontSize;
  }

  /**
   * Width and height are minimised independently, so they can come from different rectangles; with
   * a count of 0 the 1000000 by 1000000 starting values are returned.
   */
  private Dimension minimumSize(Vector rectVector, int minSize)
  {
    Dimension minLabel = new Dimension(1000000, 1000000);
    for (int i = 0; i < minSize; i++) {
      Rectangle r = (Rectangle)rectVector.elementAt(i);
      minLabel.width = Math.min(minLabel.width, r.width);
      minLabel.height = Math.min(minLabel.height, r.height);
    }
    return minLabel;
  }

  /**
   * Runs one layout and draw of a list of labels. The first argument is forwarded as the side, and
   * the third is the number of labels, which sizes labelVector and gapArray. passMode, x and y are
   * recorded for drawTicks; x is the start index and y the skip.
   */
  private int measureRows(Graphics gc, int labelCount, int overlapType, Vector rectVector, Vector valVector, FillStyle gpaFill, boolean alternate, int passMode, int x, int y, int textHeight, LabelFormatter format, Vector strVector, Vector strVector2)
  {
    boolean truncated = format.getRotation() != 0;
    // The same formatter object is reused across passes and retries, so it is reset at the start
    // of every call.
    format.reset();

    Rectangle containingRect = null;
    Vector labelVector = new Vector(overlapType);
    int[] gapArray = new int[overlapType];
    int reply = 0;
    // Title extent used when there is no title container.
    int baseHeight = 1000;

    boolean isClipped = false;
    boolean isDynamic = this.chart.isDynamicLayout();

    PropertyId id = null;
    if (this.chart.isVisible(this.axis.getTitleId())) {
      if (isDynamic) {
        id = this.axis.getTitleId();

        Rectangle r = this.chart.getBounds(id);
        if (r == null) {
          isClipped = false;
          containingRect = new Rectangle(0, 0, 0, 0);
        }
        else if ((r.width == 0) && (r.height == 0)) {
          isClipped = false;
          containingRect = new Rectangle(0, 0, 0, 0);
        }
        else {
          isClipped = true;
        }

      }
      else
      {
        containingRect = new Rectangle(0, 0, 0, 0);
      }

    }

    // Texts are measured against a 20000 by 20000 box; when rotated, the widest and tallest
    // extents are turned into the bounding size at the formatter's angle.
    Dimension dimension = new Dimension(20000, 20000);
    Dimension areaDimension = measureTexts(gc, overlapType, dimension, strVector, textHeight, format, truncated);

    if (truncated) {
      areaDimension = LabelElement.rotatedSize(format.getRotationRadians(), areaDimension.width, areaDimension.height);
    }

    layoutAll(labelCount, overlapType, rectVector, valVector, labelVector, containingRect, truncated, passMode, x, y, format, areaDimension);

    // Each label's extent is taken from its rectangle in device units, and the same index is used
    // later by layoutBlock and drawLabelTexts.
    for (int i = 0; i < overlapType; i++) {
      Rectangle r = (Rectangle)rectVector.get(i);
      Dimension d = r.getSize();
      d = this.chart.getCoordinateMapper().toDeviceDimension(d);
      int gap = format.getExtent(d);
      gapArray[i] = gap;
    }

    // baseHeight comes from the title formatter's extent of the container; for dynamic layouts it
    // is computed before the container is swapped for the title's own bounds below.
    if (containingRect != null) {
      Dimension d = containingRect.getSize();
      d = this.chart.getCoordinateMapper().toDeviceDimension(d);
      baseHeight = createFormatter(labelCount).getExtent(d);
    }

    // With a dynamic layout and real title bounds, those bounds become the container; aspect
    // correction can then widen or stretch it through adjustRectangle.
    if ((isDynamic) && (isClipped)) {
      Rectangle r = this.chart.getBounds(this.axis.getTitleId());
      containingRect = new Rectangle(r);

      if (this.chart.isAspectCorrected()) {
        PropertyId id2 = this.axis.getTitleId();
        adjustRectangle(id2, containingRect);
      }
    }

    Dimension maxLabel = minimumSize(rectVector, overlapType);

    int minFontSize = getMinLabelSize(alternate);
    int maxFontSize = getMaxLabelSize(alternate);

    // The font-fitting layout runs only with auto-fit or swapped axes; otherwise reply stays 0.
    boolean bShouldDrawLabels = (alternate) || (this.chartKind.isSwappedAxes());
    if (bShouldDrawLabels) {
      reply = format.layout(gc, this.chart, alternate, minFontSize, maxFontSize, textHeight, strVector, maxLabel, this.chart.getCoordinateMapper());
    }

    // maxOverlap keeps the largest skip seen over the axis's life. For example, calls with y = 1,
    // 3 and 2 leave it at 3.
    if ((passMode == 1) || (passMode == 2)) {
      this.passMode = passMode;
      this.lastIndex = x;

      if (y > this.maxOverlap) {
        this.maxOverlap = y;
      }
    }

    // Keep only the first and the last label
    if ((this.painter.isEndpointsOnly()) && (overlapType > 2)) {
      // Cuts the caller's rect and text vectors and the label types to two entries, and clears the
      // positions so that drawLabelTexts falls back to the axis label id.
      Object first = rectVector.elementAt(0);
      Object last = rectVector.elementAt(overlapType - 1);
      rectVector.removeAllElements();
      rectVector.addElement(first);
      rectVector.addElement(last);

      first = strVector.elementAt(0);
      last = strVector.elementAt(overlapType - 1);
      strVector.removeAllElements();
      strVector.addElement(first);
      strVector.addElement(last);

      first = labelVector.elementAt(0);
      last = labelVector.elementAt(overlapType - 1);
      labelVector.removeAllElements();
      labelVector.addElement(first);
      labelVector.addElement(last);

      strVector2 = null;
      overlapType = 2;
    }

    layoutBlock(labelCount, overlapType, maxLabel, rectVector, strVector, labelVector, strVector2, textHeight, format, gc, truncated, alternate, gpaFill, gapArray);

    // Because non-nested axes have totalCount 0 and currentIndex 0, the title is drawn on every
    // call for them, and only at the last level for nested labels.
    if ((containingRect != null) && (!containingRect.isEmpty())) {
      if (this.currentIndex == this.totalCount) {
        drawSelectedLabel(labelCount, isClipped, containingRect, rectVector, gc, baseHeight);
      }
    }

    drawLabelTexts(overlapType, rectVector, strVector, strVector2, format, gpaFill, gapArray);

    // Connector ticks need centered labels, a non-measuring chart, a visible connector and a level
    // below the last.
    if ((isCentered()) && (!this.chart.isMeasuring()) && (this.hasTail) && 
      (this.currentIndex < this.totalCount)) {
      drawTickMarks(overlapType, rectVector);
    }
    return reply;
  }

  /**
   * Sizes and places the axis title in its container, then adds the title box and text to the
   * render list when the chart is not measuring and the subclass wants rendering.
   */
  private void drawSelectedLabel(int labelCount, boolean isClipped, Rectangle containingRect, Vector rectVector, Graphics gc, int baseHeight)
  {
    boolean alternate = this.chart.isAutoFit(this.axis.getTitleId());

    // The subclass places the container from the label rectangles only when it did not come from
    // the title's own bounds.
    if (!isClipped) placeLabel(labelCount, rectVector, containingRect);
    LabelFormatter format = createFormatter(labelCount);

    int textHeight = getLabelRowHeight();
    Dimension dimension = new Dimension(containingRect.width, containingRect.height);
    Vector strVector = new Vector();
    strVector.addElement(this.chart.getText(this.axis.getTitleId()));

    if ((alternate) || (this.chartKind.isSwappedAxes()) || (this.chartKind.isTitleFitType()) || (this.chartKind.isTitleWrapType()))
    {
      format.layout(gc, this.chart, alternate, this.chart.getTitleMinFontSize(), this.chart.getTitleMaxFontSize(), textHeight, strVector, dimension, this.chart.getCoordinateMapper());
    }

    if (!isClipped) layoutItem(this.axis.getTitleId(), labelCount, containingRect, dimension);

    FillStyle gpaFill = new FillStyle(this.chart, this.axis.getTitleId());
    if ((!this.chart.isMeasuring()) && (needsRender()))
    {
      PropertyId gpo = this.axis.getTitleBoxId();
      FillStyle gpaFill2 = new FillStyle(this.chart, gpo);

      if (this.chart.isVisible(gpo)) {
        BoundedDrawObject groupRect = new BoundedDrawObject(this.chart.getRenderList(), gpo, containingRect.x, containingRect.y, containingRect.width, containingRect.height, gpaFill2, null, false, true, true);
      }

      LabelElement label = new LabelElement(this.chart.getRenderList(), this.axis.getTitleId(), this.chart.getText(this.axis.getTitleId()), containingRect, baseHeight, format, gpaFill, this.chart.isDynamicLayout());
    }
  }

  /**
   * For each label rectangle at the current level, draws a short tick. When a group ends (its
   * length comes from labelLayout, counted from the viewable group start), it joins the group's
   * first and last tick ends and draws a tick from that line's middle; items i, i + 1000 and i +
   * 2000 keep the three shapes distinct.
   */
  private void drawTickMarks(int overlapType, Vector rectVector) {
    int tickIndex = 0;
    int groupStartY = 0;

    PropertyId id = this.chart.getConnectorId();
    FillStyle tickFillStyle = new FillStyle(this.chart, id);
    int tickH = this.chart.getLineWidth(this.chart.getConnectorId());
    boolean horizontalAxis = isHorizontal();
    int liveFirst = this.chart.getViewableGroupStart();
    int tickCount = 0;

    for (int i = 0; i < overlapType; i++) {
      int labelIndex = i + liveFirst;
      int totalLabelsOnThisAxis = this.labelLayout.getSpanLength(labelIndex, this.currentIndex);
      Rectangle labelRect = (Rectangle)rectVector.elementAt(i);
      if ((labelRect == null) || (labelRect.isEmpty()))
        continue;
      int tickStartX;
      int tickStartY;
      int tickEndX;
      int tickEndY;
      // On a horizontal axis the tick runs left from the middle of the rectangle's left edge by a
      // quarter of its width. For example, x 100, y 40, width 80, height 20 runs from (100, 50) to
      // (80, 50).
      if (horizontalAxis) {
        tickStartX = labelRect.x;
        tickEndX = labelRect.x - labelRect.width / 4;
        tickStartY = tickEndY = labelRect.y + labelRect.height / 2;
      }
      else {
        tickEndX = tickStartX = labelRect.x + labelRect.width / 2;
        tickStartY = labelRect.y;
        tickEndY = labelRect.y - labelRect.height / 4;
      }

      int end1X = tickEndX;
      int end1Y = tickEndY;
      PropertyId arrowId1 = new PropertyId(id);
      arrowId1.setItem(i);
      ArrowLine arrow1 = new ArrowLine(this.chart.getRenderList(), arrowId1, tickStartX, tickStartY, end1X, end1Y, tickFillStyle, null, tickH);

      // Empty or null rectangles are skipped before this point, so they do not advance tickCount
      // within a group.
      if (tickCount == 0) {
        tickIndex = end1X;
        groupStartY = end1Y;
      }

      // Last label of a group: connect the group and draw a tick from its middle
      if (tickCount == totalLabelsOnThisAxis - 1) {
        int end2X = end1X;
        int end2Y = end1Y;

        PropertyId lineId2 = new PropertyId(id);
        lineId2.setItem(i + 1000);
        ArrowLine line2 = new ArrowLine(this.chart.getRenderList(), lineId2, tickIndex, groupStartY, end2X, end2Y, tickFillStyle, null, tickH);

        if (horizontalAxis) {
          tickStartX = tickIndex;
          tickEndX = tickIndex - labelRect.width / 4;
          tickStartY = (groupStartY + end2Y) / 2;
          tickEndY = tickStartY;
        }
        else {
          // For example, first end (60, 30) and last end (180, 30) put the middle tick at x = 120,
          // running up from y 30 by a quarter of the height.
          tickStartX = (tickIndex + end2X) / 2;
          tickEndX = tickStartX;
          tickStartY = (groupStartY + end2Y) / 2;
          tickEndY = tickStartY - labelRect.height / 4;
        }

        int end3X = tickEndX;
        int end3Y = tickEndY;
        PropertyId arrowId2 = new PropertyId(id);
        arrowId2.setItem(i + 2000);
        ArrowLine arrow2 = new ArrowLine(this.chart.getRenderList(), arrowId2, tickStartX, tickStartY, end3X, end3Y, tickFillStyle, null, tickH);

        tickCount = 0;
      }
      else {
        tickCount++;
      }
    }
  }

  /**
   * Shrinks each non-edge rectangle to the widest measured text and shifts it by its alignment
   * code; with rotation, each label is measured on its own at its extent. It also widens a
   * boundary box to the largest result.
   */
  private Dimension layoutBlock(int labelCount, int overlapType, Dimension dimension, Vector rectVector, Vector strVector2, Vector labelVector, Vector strVector, int textHeight, LabelFormatter format, Graphics gc, boolean truncated, boolean alternate, FillStyle gpaFill, int[] gapArray2)
  {
    Dimension boundary = new Dimension(0, 0);

    Dimension dimension2 = measureTexts(gc, overlapType, dimension, strVector2, textHeight, format, truncated);

    Dimension maxSize = this.chart.getCoordinateMapper().toModelDimension(dimension2);
    Dimension minSize = new Dimension(maxSize);

    for (int i = 0; i < overlapType; i++) {
      if (isEdgeLabel(i, overlapType)) {
        continue;
      }
      Rectangle r = (Rectangle)rectVector.elementAt(i);
      int fontHeight;
      // Rotated labels are measured one by one with their own extent and then converted back to
      // model units, so each rectangle gets its own size.
      if (truncated) {
        fontHeight = this.chart.getCoordinateMapper().roundYLength(textHeight);
        Dimension d = format.measureText(gc, (String)strVector2.elementAt(i), fontHeight, gapArray2[i], null);
        d = LabelElement.rotatedSize(format.getRotationRadians(), d.width, d.height);

        d = this.chart.getCoordinateMapper().toModelDimension(d);

        maxSize.width = d.width;
        maxSize.height = d.height;
      }

      // Codes 1, 5 and 3 centre along one axis; r.y + r.height - h keeps the rectangle's far y
      // edge, and r.x + r.width - w keeps its far x edge. For example, code 7 with width 200 and
      // text 120 moves x by 40, and any other code leaves x and y unchanged.
      switch (((Integer)labelVector.elementAt(i)).intValue()) {
      case 6:
        r.x += r.width - maxSize.width;
        break;
      case 3:
        r.x += (r.width - maxSize.width) / 2;
        r.y = (r.y + r.height - maxSize.height);
        break;
      case 4:
        r.x = (r.x + r.width - maxSize.width);
        r.y = (r.y + r.height - maxSize.height);
        break;
      case 2:
        r.y = (r.y + r.height - maxSize.height);
        break;
      case 5:
        r.x = (r.x + r.width - maxSize.width);
        r.y += (r.height - maxSize.height) / 2;
        break;
      case 7:
        r.x += (r.width - maxSize.width) / 2;
        break;
      case 1:
        r.y += (r.height - maxSize.height) / 2;
      }

      r.width = maxSize.width;
      r.height = maxSize.height;
      addLabels(labelCount, overlapType, rectVector);
      // This runs once per label, so minSpacing ends as the formatter's font size after the last
      // label.
      this.minSpacing = format.getFontSize(this.chart.getCoordinateMapper());

      boundary.width = Math.max(boundary.width, r.width);
      boundary.height = Math.max(boundary.height, r.height);
    }

    GraphType plotKind = this.chart.getGraphType();

    // Mode-A axes of chart kinds that report label size send the largest label box in event 3982.
    if ((isModeA()) && (plotKind.reportsLabelSize())) {
      this.chart.getEventDispatcher().fireEvent(this.chart, 3982, boundary);
    }
    return minSize;
  }

  /**
   * Adds one LabelElement per non-edge label, each with its own copy of the formatter. When
   * positions are given, the id carries the position's series and group; otherwise the axis label
   * id is used with item i + 1000 × level.
   */
  private void drawLabelTexts(int overlapType, Vector rectVector, Vector strVector2, Vector strVector, LabelFormatter format, FillStyle gpaFill, int[] gapArray2)
  {
    for (int i = 0; i < overlapType; i++) {
      if (isEdgeLabel(i, overlapType))
        continue;
      LabelFormatter format2 = new LabelFormatter(format);

      Rectangle r = (Rectangle)rectVector.elementAt(i);
      PropertyId id;
      // For example, at level 2 the sixth label (i = 5) gets item 2005, which stays unique while a
      // level holds fewer than 1000 labels.
      if ((!isCentered()) && (strVector != null) && (strVector.elementAt(i) != null)) {
        PropertyId id2 = (PropertyId)strVector.elementAt(i);
        int series = id2.getSeries();
        int group = id2.getGroup();
        id = new PropertyId(this.axis.getLabelId().getKind(), series, group);

        if ((series == -3) && (group == -3))
          id.setItem(i + 1000 * this.currentIndex);
      }
      else
      {
        id = new PropertyId(this.axis.getLabelId());
        id.setItem(i + 1000 * this.currentIndex);
      }
      if ((!this.chart.isMeasuring()) && (needsRender())) {
        LabelElement label = new LabelElement(this.chart.getRenderList(), id, (String)strVector2.elementAt(i), r, gapArray2[i], format2, gpaFill, false);
      }
    }
  }

  /**
   * Only title rotations 1 and 2 are adjusted, by the chart's width-to-height ratio.
   */
  private void adjustRectangle(PropertyId id, Rectangle containingRect)
  {
    int positioning = this.chart.getTextRotation(id);

    if ((positioning == 1) | (positioning == 2)) {
      Dimension size = this.chart.getSize();
      double ratio = (double)size.width / size.height;

      // For example, a 400 by 800 chart has ratio 0.5, so the width doubles.
      if (ratio < 1.0D)
      {
        containingRect.width = ((int)(containingRect.width * (1.0D / ratio)));
      }
      else
      {
        // For example, an 800 by 400 chart with a height of 50 gives a new height of 100; y moves
        // up by 25, and the stored height becomes 105 after the 1.05 factor.
        double newHeight = containingRect.height * ratio;
        double labelPositionOffset = Math.abs(containingRect.height - newHeight) / 2.0D;
        containingRect.y -= (int)labelPositionOffset;
        containingRect.height = (int)(newHeight * 1.0500000000000001D);
      }
    }
  }

  /**
   * Subclass fits the title text of the given element into the area, using the measured size.
   */
  protected abstract void layoutItem(PropertyId prime, int index, Rectangle area, Dimension psSize);

  /**
   * Subclass fills rects with one rectangle per label and types with one Integer alignment code
   * per label, because layoutBlock and the endpoint trimming read both by index.
   */
  protected abstract void layoutAll(int side, int passCount, Vector rects, Vector bounds, Vector types, Rectangle place, boolean forceLayout, int rows, int columns, int gap, LabelFormatter metrics, Dimension fullSize);

  /**
   * Builds the title formatter with auto-fit from the title's setting and rotation from
   * getLabelSide, so the subclass decides the title angle for the given side.
   */
  protected LabelFormatter createFormatter(int labelCount)
  {
    boolean alternate = this.chart.isAutoFit(this.axis.getTitleId());
    int textHeight = getLabelRowHeight();
    boolean truncate = this.chart.isFontSizeAbsolute(this.axis.getTitleId());
    int restrictWidth;
    if (truncate)
      restrictWidth = this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(this.axis.getTitleId()));
    else {
      restrictWidth = this.chart.getFontSizeVC(this.axis.getTitleId());
    }
    return new LabelFormatter(this.chart.getFontCache(), this.chart.getFontName(this.axis.getTitleId()), this.chart.getFontStyle(this.axis.getTitleId()), truncate, this.chart.getFontSize(this.axis.getTitleId()), restrictWidth, getLabelSide(this.axis, labelCount), this.chart.getTextJustHoriz(this.axis.getTitleId()), this.chart.getTextJustVert(this.axis.getTitleId()), alternate, false, this.chart.getTextWrap(this.axis.getTitleId()));
  }

  /**
   * Same rule as drawLabels uses for labels, applied to the title element.
   */
  protected int getLabelRowHeight()
  {
    boolean truncateText = this.chart.isFontSizeAbsolute(this.axis.getTitleId());
    int restrictWidth;
    if (truncateText)
      restrictWidth = this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(this.axis.getTitleId()));
    else {
      restrictWidth = this.chart.getFontSizeVC(this.axis.getTitleId());
    }
    return restrictWidth;
  }

  /**
   * For each nesting level, sets currentIndex and asks the subclass to refresh its labels before
   * measuring, so texts and values belong to that level. passMode 0 keeps drawTicks state
   * untouched, and null positions make drawLabelTexts use the level-based ids.
   */
  private void drawLabelSets(Graphics gc, int labelCount)
  {
    PropertyId id = this.axis.getLabelId();
    boolean alternate = this.chart.isAutoFit(id);

    if (this.labelLayout == null) {
      return;
    }
    boolean truncateText = this.chart.isFontSizeAbsolute(id);
    int restrictWidth;
    if (truncateText)
      restrictWidth = this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(id));
    else {
      restrictWidth = this.chart.getFontSizeVC(id);
    }
    LabelFormatter format = new LabelFormatter(this.chart.getFontCache(), this.chart.getFontName(id), this.chart.getFontStyle(id), truncateText, this.chart.getFontSize(id), restrictWidth, this.chart.getTextRotation(id), this.chart.getTextJustHoriz(id), this.chart.getTextJustVert(id), false, false, this.chart.getTextWrap(id));

    FillStyle gpaFill = new FillStyle(this.chart, id);
    int totalLabels = this.labelLayout.getLevelCount();

    int minSize = 0;
    int maxSize = 0;

    // totalLabels holds the number of levels; each level then uses its own label count from
    // labelLayout.
    for (int i = 0; i < totalLabels; i++) {
      this.currentIndex = i;

      ChartElementIds.nestedLabelId(i);
      refreshLabels();
      int localLabelCount = this.labelLayout.getLabelCount(this.currentIndex);

      Vector rectVector = new Vector(localLabelCount);
      Vector strVector = getLabelTexts();
      Vector valVector = buildLabelValues(localLabelCount);

      if (((labelCount == 0) || (labelCount == 2)) && (isPassEnabled(0)))
      {
        int reply = measureRows(gc, 0, localLabelCount, rectVector, valVector, gpaFill, alternate, 0, minSize, maxSize, restrictWidth, format, strVector, null);
      }

      if (((labelCount == 1) || (labelCount == 2)) && (isPassEnabled(1)))
        measureRows(gc, 1, localLabelCount, rectVector, valVector, gpaFill, alternate, 0, minSize, maxSize, restrictWidth, format, strVector, null);
    }
    // Resets to level 0 and refreshes again, so later callers see the first level's labels.
    this.currentIndex = 0;
    refreshLabels();
  }

  /**
   * Only valid for AxisRenderer, which drawLabelPass checks before calling; the second parameter
   * receives the label count.
   */
  private boolean drawHorizontalRows(int labelCount, int overlapType, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle gpaFill)
  {
    boolean overlap = false;
    Rectangle axisBounds = ((AxisRenderer)this).getAxisRectangle();

    boolean truncated = format.getRotation() != 0;

    int lineHeight = 0;
    int textWidth = 0;
    int numVisible = 0;
    int minVisible = 0;

    // drawLabels returns before reaching here when there are no labels, so this division has a
    // nonzero divisor.
    textWidth = axisBounds.width / overlapType;
    lineHeight = axisBounds.height;
    Dimension newDimension = new Dimension(textWidth, lineHeight);
    newDimension = this.chart.getCoordinateMapper().toDeviceDimension(newDimension);

    Vector strVector = getLabelTexts();

    Dimension cumulativeSize = measureTexts(gc, overlapType, newDimension, strVector, textHeight, format, truncated);

    // The length each label takes along the axis: its width, or its height when rotated; textWidth
    // is then the total for all labels.
    lineHeight = truncated ? cumulativeSize.height : cumulativeSize.width;

    textWidth = lineHeight * overlapType;

    numVisible = this.chart.getLabelStart(this.axis.getLabelId());
    // For example, 10 labels of 60 against an axis of 400 need 600, and a skip of 1 from start 0
    // keeps 5 labels totalling 300, so the skip is 1.
    minVisible = computeStagger(lineHeight, overlapType, numVisible, textWidth, this.chart.getCoordinateMapper().roundXLength(axisBounds.width));

    drawSpacedRows(labelCount, overlapType, valVector, textHeight, format, gc, alternate, numElements, gpaFill, strVector, numVisible, minVisible);

    if (minVisible > 0) {
      overlap = true;
    }
    return overlap;
  }

  /**
   * Vertical counterpart of drawHorizontalRows: slots are cut from the axis height, and label
   * length is the text height, or its width when rotated.
   */
  private boolean drawVerticalRows(int labelCount, int overlapType, Vector v, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle gpaFill)
  {
    boolean overlap = false;
    Rectangle axisBounds = ((AxisRenderer)this).getAxisRectangle();

    boolean truncated = format.getRotation() != 0;

    int lineHeight = 0;
    int textWidth = 0;
    int numVisible = 0;
    int minVisible = 0;

    textWidth = axisBounds.height / overlapType;
    lineHeight = axisBounds.width;

    Dimension newDimension = new Dimension(textWidth, lineHeight);
    newDimension = this.chart.getCoordinateMapper().toDeviceDimension(newDimension);

    Vector strVector = getLabelTexts();

    Dimension cumulativeSize = measureTexts(gc, overlapType, newDimension, strVector, textHeight, format, truncated);

    // Rotated texts are measured by width here because the label's length along a vertical axis
    // swaps with rotation.
    lineHeight = truncated ? cumulativeSize.width : cumulativeSize.height;

    textWidth = lineHeight * overlapType;

    numVisible = this.chart.getLabelStart(this.axis.getLabelId());
    minVisible = computeStagger(lineHeight, overlapType, numVisible, textWidth, this.chart.getCoordinateMapper().roundYLength(axisBounds.height));

    drawSpacedRows(labelCount, overlapType, v, textHeight, format, gc, alternate, numElements, gpaFill, strVector, numVisible, minVisible);

    if (minVisible > 0) {
      overlap = true;
    }
    return overlap;
  }

  // Finds how many labels to skip between shown ones so that they fit into the available length
  private int computeStagger(int lineHeight, int labelCount, int numVisible, int textWidth, int size) {
    // Returns 0 when all labels fit. If a single label is already as long as the axis, it returns
    // labelCount - numVisible, which leaves at most the label at numVisible.
    int minVisible = 0;

    if (textWidth > size)
    {
      if (lineHeight < size) {
        minVisible = 0;
        int totalWidth;
        int adjustedCount;
        do
        {
          totalWidth = 0;
          minVisible++;

          // adjustedCount is the number of labels kept, rounded up; for example, 10 labels with
          // skip 2 gives 4. The loop stops once the kept labels fit or fewer than two would
          // remain.
          adjustedCount = (labelCount + minVisible) / (minVisible + 1);

          for (int i = 0; i < labelCount; i++) {
            int width = 0;

            if ((i >= numVisible) && ((i - numVisible) % (minVisible + 1) == 0)) {
              width = lineHeight;
            }

            totalWidth += width;
          }
        }

        while ((totalWidth > size) && (adjustedCount >= 2));
      }
      else
      {
        minVisible = labelCount - numVisible;
      }
    }

    return minVisible;
  }

  /**
   * Keeps the label at numVisible and every (minVisible + 1)th after it, then lays them out with x
   * and y set to that start and skip, so drawTicks selects the same ticks.
   */
  private void drawSpacedRows(int labelCount, int overlapType, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle gpaFill, Vector strVector, int numVisible, int minVisible)
  {
    int minimumCount = 0;

    Vector strVector2 = getLabelPositions();
    Vector rectVector = new Vector(overlapType);
    Vector valVector2 = new Vector(overlapType);
    Vector strVector3 = new Vector(overlapType);
    Vector strVector4 = new Vector(overlapType);

    for (int i = 0; i < overlapType; i++) {
      // For example, start 1 and skip 2 over 8 labels keep 1, 4 and 7.
      if ((i < numVisible) || ((i - numVisible) % (minVisible + 1) != 0)) {
        continue;
      }
      strVector3.addElement(strVector.elementAt(i));
      strVector4.addElement(strVector2.elementAt(i));
      valVector2.addElement(valVector.elementAt(i));
      minimumCount++;
    }

    int reply = measureRows(gc, labelCount, minimumCount, rectVector, valVector2, gpaFill, alternate, numElements, numVisible, minVisible, textHeight, format, strVector3, strVector4);
  }

  /**
   * Uses the chart's own label skip and start instead of measuring, then lays out the kept labels
   * for each enabled pass.
   */
  private void drawOverlapped(int labelCount, int overlapType, Vector valVector, int textHeight, LabelFormatter format, Graphics gc, boolean alternate, int numElements, FillStyle gpaFill)
  {
    Vector rectVector = new Vector(overlapType);
    Vector strVector = getLabelTexts();
    Vector strVector2 = getLabelPositions();

    Vector strVector3 = new Vector(overlapType);
    Vector strVector4 = new Vector(overlapType);
    Vector valVector2 = new Vector(overlapType);

    int numVisible = 0;
    int maxSize = 0;
    int minVisible = 0;

    int y = this.chart.getLabelSkip(this.axis.getLabelId());
    int x = this.chart.getLabelStart(this.axis.getLabelId());

    // Start is clamped into the labels, and skip is floored at 0; a skip of 0 or a start past the
    // skip resets the start to 0. For example, skip 2 with start 4 keeps 0, 3, 6.
    if (x < 0) x = 0;
    if (x > overlapType - 1) x = overlapType - 1;
    if (y < 0) y = 0;
    if (y == 0) x = 0;
    if (x > y) x = 0;

    minVisible = y + 1;

    for (int i = 0; i < overlapType; i++) {
      if ((i < x) || ((i - x) % minVisible != 0)) {
        continue;
      }
      strVector3.addElement(strVector.elementAt(i));
      valVector2.addElement(valVector.elementAt(i));
      numVisible++;
      strVector4.addElement(strVector2.elementAt(i));
    }

    int reply;
    if (((labelCount == 0) || (labelCount == 2)) && (isPassEnabled(0)))
    {
      reply = measureRows(gc, 0, numVisible, rectVector, valVector2, gpaFill, alternate, numElements, x, y, textHeight, format, strVector3, strVector4);
    }

    if (((labelCount == 1) || (labelCount == 2)) && (isPassEnabled(1)))
      reply = measureRows(gc, 1, numVisible, rectVector, valVector2, gpaFill, alternate, numElements, x, y, textHeight, format, strVector3, strVector4);
  }

  /**
   * With a single label, i = 0 is both first and last, so either flag hides it.
   */
  private boolean isEdgeLabel(int i, int labelCount)
  {
    boolean isEdge = false;
    if ((i == 0) && (this.chart.isFirstLabelHidden(this.axis.getLabelId())))
      isEdge = true;
    if ((i == labelCount - 1) && (this.chart.isLastLabelHidden(this.axis.getLabelId()))) {
      isEdge = true;
    }
    return isEdge;
  }

  /**
   * Whether the labels run against the slots of the axis (buildLabelValues); the risers of the
   * groups stand beside their labels (AxisRenderer.toGroupPixel).
   */
  protected boolean isLabelOrderReversed()
  {
    int yPoints = this.labelType;
    int n = 2001;
    int o = 2002;
    boolean reversedCustomLabels = (yPoints == n) && (!this.reversed);
    boolean reversedTickLabels = (yPoints == o) && (this.spaced);
    boolean reverse = false;

    // When axes are swapped and the category order is not kept, kind 2001 reverses only when the
    // reversed flag is off; otherwise it reverses when the flag is on. Kind 2002 reverses on
    // spaced in both cases, so only kind 2001 depends on the branch.
    if ((this.chartKind.isSwappedAxes()) && (!this.chartKind.keepsCategoryOrder())) {
      reverse = (reversedCustomLabels) || (reversedTickLabels);
    }
    else
    {
      reverse = ((yPoints == n) && (this.reversed)) || ((yPoints == o) && (this.spaced));
    }
    return reverse;
  }

  /**
   * Collects getValueAt for each slot, reading from the end when the label order is reversed.
   */
  private Vector buildLabelValues(int overlapType)
  {
    Vector valVector = new Vector(overlapType);
    boolean reverse = isLabelOrderReversed();

    for (int i = 0; i < overlapType; i++) {
      int swap;
      // For example, with 4 labels the reversed order reads values 3, 2, 1, 0.
      if (reverse)
        swap = overlapType - i - 1;
      else {
        swap = i;
      }
      valVector.addElement(new Double(getValueAt(swap)));
    }
    return valVector;
  }

  public int getMinSpacing()
  {
    return this.minSpacing;
  }

  /**
   * Returns the AxisType's index, not a measured length.
   */
  public int getAxisLength()
  {
    return this.axis.getIndex();
  }

  public AxisType getAxis()
  {
    return this.axis;
  }

  public PropertyId getAxisBounds()
  {
    return this.axis.getAxisId();
  }

  public double getAnimationPosition()
  {
    return this.painter.getPosition();
  }

  public double getAnimationScale()
  {
    return this.painter.getScale();
  }

  public boolean isInverted()
  {
    return this.inverted;
  }

  public boolean isNormal()
  {
    return !this.inverted;
  }

  /**
   * True only with a label layout, nested labels turned on in the chart and a mode-A axis.
   */
  public boolean isCentered()
  {
    if (this.labelLayout == null) {
      return false;
    }
    if (!this.chart.isNestedLabels())
      return false;
    return isModeA();
  }

  /**
   * The mode checks compare the label kind captured from the axis id at construction.
   */
  public boolean isModeA()
  {
    return this.labelType == 2001;
  }

  public boolean isModeB()
  {
    return this.labelType == 2005;
  }

  public boolean isModeC()
  {
    return this.labelType == 2012;
  }

  public boolean isModeD()
  {
    return this.labelType == 2013;
  }

  public boolean isModeE()
  {
    return this.labelType == 2014;
  }

  /**
   * Drops only the chart; release also drops the data set.
   */
  public void clearChart()
  {
    this.chart = null;
  }

  /**
   * Sets visible, not enabled, so it controls whether drawTicks draws.
   */
  public void setEnabled(boolean state)
  {
    this.visible = state;
  }

  /**
   * Returns the largest width and the largest height over the first labelCount texts, taken
   * independently; a count of 0 gives 0 by 0.
   */
  private Dimension measureTexts(Graphics gc, int labelCount, Dimension dimension, Vector strVector, int textHeight, LabelFormatter format, boolean truncated)
  {
    Dimension boundary = new Dimension(0, 0);

    int fontHeight = this.chart.getCoordinateMapper().roundYLength(textHeight);
    Dimension newDimension = this.chart.getCoordinateMapper().toDeviceDimension(dimension);

    for (int i = 0; i < labelCount; i++) {
      String str = (String)strVector.elementAt(i);
      Dimension d = format.measureText(gc, (String)strVector.elementAt(i), fontHeight, newDimension, null);

      if (d.width > boundary.width) {
        boundary.width = d.width;
      }
      if (d.height <= boundary.height) continue;
      boundary.height = d.height;
    }

    return boundary;
  }

  /**
   * The index must be below itemCount, or an ArrayIndexOutOfBoundsException is thrown.
   */
  public void setValue(int index, double value)
  {
    this.values[index] = value;
  }

  public double getValue(int index)
  {
    return this.values[index];
  }

  public void setOffset(int index, double offset)
  {
    this.offsets[index] = offset;
  }

  public double getOffset(int index)
  {
    return this.offsets[index];
  }

  protected abstract boolean isHorizontal();

  /**
   * Subclass positions the title container from the label rectangles for the given side.
   */
  protected abstract void placeLabel(int side, Vector sizes, Rectangle place);

  protected abstract void addLabels(int side, int count, Vector renderers);

  /**
   * Decides whether pass 0 or pass 1 runs; every strategy checks it before each call to
   * measureRows.
   */
  protected abstract boolean isPassEnabled(int index);

  /**
   * Together with the chart's measuring flag, decides whether label and title shapes are added to
   * the render list.
   */
  protected abstract boolean needsRender();

  /**
   * Receives a position ratio for a major line; the minor variant receives ratios strictly between
   * 0 and 1.
   */
  protected abstract void drawNumericLine(PropertyId id, double ratio, ShapeRenderer shape);

  protected abstract void drawNumericTick(PropertyId id, double ratio, ShapeRenderer shape);

  /**
   * Its result selects the passes: 0, 1, or 2 for both.
   */
  protected abstract int getMaxOverlap();

  protected abstract double getValueAt(int index);

  /**
   * Texts must match getLabelCount in size; the positions list holds PropertyId entries (or nulls)
   * in the same order.
   */
  protected abstract Vector getLabelTexts();

  protected abstract Vector getLabelPositions();

  protected abstract boolean isFirstVisible(AxisType axis);

  protected abstract double getTickPosition(int index);

  protected abstract boolean hasDataLabels(AxisType axis);

  protected abstract double getPointValue(int tick, int minor);

  public abstract double getScale();

  public abstract double getOffsetValue();

  /**
   * Called by drawLabelSets before measuring each level, so later calls to getLabelTexts and
   * getValueAt return that level's data.
   */
  protected abstract void refreshLabels();

  protected abstract int getLabelCount();

  protected abstract int getSeriesCount();

  protected abstract int getRowCount();

  /**
   * Its result is used as the rotation of the title formatter.
   */
  protected abstract int getLabelSide(AxisType axisType, int side);

  protected abstract boolean isClipped();

  protected abstract boolean isFlipped();

  protected abstract int getTickIndex(PropertyId id, int count);

  protected abstract int getTickCount(PropertyId id, int round);

  /**
   * Drops the axis's references to the chart and its data; the axis is not used after this.
   */
  public void release()
  {
    this.chart = null;
    this.dataSet = null;
  }
}
