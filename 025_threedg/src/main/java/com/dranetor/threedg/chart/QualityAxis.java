package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * This class renders a quality axis: a colored strip with arrows.
 * A quality axis can hang off either or both sides of the base axis.
 * The strip can be divided into 2 or 3 segments, and each segment
 * can have a different color. Labels can be assigned to each segment.
 */
public class QualityAxis
{

  // constants for sideCount: which side(s) of the axis get the strip
  public static final int SIDE_NONE = 0;
  public static final int SIDE_FIRST = 1;
  public static final int SIDE_BOTH = 2;
  
  // segment indices
  public static final int SEGMENT_START = 0;
  public static final int SEGMENT_FIRST = 1;
  public static final int SEGMENT_SECOND = 2;
  public static final int SEGMENT_THIRD = 3;
  public static final int SEGMENT_END = 4;

  // constants for labelAlignment = how label is aligned with segment
  public static final int ALIGN_START = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_END = 2;
  // constants for labelPosition = where label is with respect to segment
  public static final int POSITION_NONE = 0;
  public static final int POSITION_ABOVE = 1;
  public static final int POSITION_BELOW = 2;

  // label constants
  public static final int LABEL_NONE = 0;
  public static final int LABEL_ONE = 1;
  public static final int LABEL_TWO = 2;

  /*
   * spec constraints for QualityAxis
   */
  public static final int MIN_LABEL_SIZE = 200;
  public static final int MAX_VALUE_LIMIT = 10000;
  public static final int MIN_VALUE_LIMIT = -5000;
  public static final int MAX_COORD = 10000;
  public static final int LABEL_OFFSET = 300;
  
  ChartCanvas renderer;
  NumericAxis axis;
  boolean hasFirstLabel;
  boolean hasSecondLabel;
  boolean hasThirdLabel;
  boolean hasFirstSegment;
  boolean hasThirdSegment;
  double lowValue;
  double highValue;
  boolean lowValueFixed;
  boolean highValueFixed;
  String firstLabelText;
  String secondLabelText;
  String thirdLabelText;
  boolean reuseSegments;
  boolean drawSegments;
  boolean labelFirstFlag;
  boolean labelThirdFlag;
  int segmentWidth;
  int labelGap;
  int labelAlignment;
  int labelPosition;
  int sideCount;
  Rectangle[][] segmentRects;
  FillStyle[] segments;
  RenderList drawRegion;
  AxisType styles;
  int segmentCount;
  boolean isHorizontal;

  /**Creates a quality axis for the given renderer and axis.
   * Segment values, label texts, flags and sizes are read from the renderer.
   */
  public QualityAxis(ChartCanvas renderer, NumericAxis axis)
  {
    PropertyId values;
    PropertyId propSegment1Value;
    PropertyId propSegment3Value;
    PropertyId propStartLabel;
    PropertyId propMiddleLabel;
    PropertyId propEndLabel;

    AxisType config = axis.getAxis();
    values = config.getAxisId();
    propSegment1Value = config.getQualityLowerId();
    propSegment3Value = config.getQualityHigherId();
    propStartLabel = config.getQualityLabelLowerId();
    propMiddleLabel = config.getQualityLabelMediumId();
    propEndLabel = config.getQualityLabelHigherId();

    this.renderer = renderer;
    this.axis = axis;

    hasFirstLabel = this.renderer.hasProperty(propStartLabel);
    hasSecondLabel = this.renderer.hasProperty(propMiddleLabel);
    hasThirdLabel = this.renderer.hasProperty(propEndLabel);
    hasFirstSegment = this.renderer.hasProperty(propSegment1Value);
    hasThirdSegment = this.renderer.hasProperty(propSegment3Value);

    lowValue = this.renderer.getLowValue(values);
    highValue = this.renderer.getHighValue(values);
    lowValueFixed = this.renderer.isLowFixed(values);
    highValueFixed = this.renderer.isHighFixed(values);

    firstLabelText = this.renderer.getText(propStartLabel);
    secondLabelText = this.renderer.getText(propMiddleLabel);
    thirdLabelText = this.renderer.getText(propEndLabel);
    reuseSegments = this.renderer.isReuseSegments(values);
    drawSegments = this.renderer.isDrawSegments(values);
    labelFirstFlag = this.renderer.isLabelFirst(values);
    labelThirdFlag = this.renderer.isLabelThird(values);
    segmentWidth = this.renderer.getSegmentWidth(values);
    labelGap = this.renderer.getLabelGap(values);
    labelAlignment = this.renderer.getLabelAlignment(values);
    labelPosition = this.renderer.getLabelPosition(values);
    sideCount = this.renderer.getSide(values);


    // numeric axis
    if (!this.axis.isNumeric()) {
      throw new IllegalArgumentException("new QualityAxis: axis must be numeric!");
    }

    // valid value
    if (lowValueFixed) {
      Preconditions.check(!Double.isNaN(lowValue));
    }

    if (highValueFixed) {
      Preconditions.check(!Double.isNaN(highValue));
    }

    // valid label, segment widths
    Preconditions.check(segmentWidth >= MIN_LABEL_SIZE);
    Preconditions.check(segmentWidth <= MAX_VALUE_LIMIT);
    // A negative labelGap moves the strip back toward the axis bounds, or over them.
    Preconditions.check(labelGap >= MIN_VALUE_LIMIT);
    Preconditions.check(labelGap <= MAX_VALUE_LIMIT);

    // valid label alignment, position, nSide
    Preconditions.check(labelAlignment >= ALIGN_START && labelAlignment <= ALIGN_END);
    Preconditions.check(labelPosition >= POSITION_NONE && labelPosition <= POSITION_BELOW);
    Preconditions.check(sideCount >= SIDE_NONE && sideCount <= SIDE_BOTH);

    // Rows are indexed by side: 0 for the false side and 1 for the true side. Columns are indexed
    // by SEGMENT_START through SEGMENT_THIRD. SEGMENT_END is never used as an index.
    segmentRects = new Rectangle[2][4];
    // Uses the same column indexing as segmentRects. Only createSegments fills it.
    segments = new FillStyle[4];

    drawRegion = this.renderer.getRenderList();
    Preconditions.check(drawRegion != null);

    styles = this.axis.getAxis();
    Preconditions.check(styles != null);

    // The middle segment always exists, so segmentCount ranges from 1 to 3.
    segmentCount = 1;

    if (hasFirstSegment) {
      segmentCount++;
    }

    if (hasThirdSegment) {
      segmentCount++;
    }

    isHorizontal = this.axis.isHorizontal();
  }

  /**
   * Calculate and draw the quality axis.
   * Segment fills are recreated when segments are reused.
   * @throws ChartException on an internal error
   */
  public void draw()
  {
    // calcValues must run first because createSegments reads lowValue and highValue. The values
    // are also set for getLowValue and getHighValue when drawSegments is false.
    calcValues();
    if ((reuseSegments) && (hasFirstSegment || hasThirdSegment)) {
      createSegments();
    }

    if (!drawSegments) {
      return;
    }
    // SIDE_NONE still draws one strip, on the false side. SIDE_FIRST draws only the true side.
    // getSegmentRect relies on this same mapping.
    switch (sideCount) {
      case SIDE_NONE:
        calcSide(false);
        break;
      case SIDE_FIRST:
        calcSide(true);
        break;
      case SIDE_BOTH:
        calcSide(false);
        calcSide(true);
        break;
      default :
        throw new ChartException("QualityAxis.calc: unknown value for nSide = " + sideCount);
    }
  }
  /**
   * Draw the segments for one side of the axis.
   * @param sideFlag which side, as in {@link #calcSide(boolean) calcSide()}
   * @throws ChartException on an internal error
   */
  public void calcSegments(boolean sideFlag)
  {
    if (hasFirstSegment) {
      calcSegment(sideFlag, SEGMENT_FIRST);
    }
    calcSegment(sideFlag, SEGMENT_SECOND);
    if (hasThirdSegment) {
      calcSegment(sideFlag, SEGMENT_THIRD);
    }
  }
  /**
   * Create gradated fill styles for the segments.
   * With three segments, one fill spans the whole strip and the
   * segment colors are taken from it at the low and high values.
   * With two segments, the missing segment's colors are split at the middle.
   */
  public void createSegments()
  {
    // Four distinct property ids hold the four gradient fills built below, one per entry of
    // segments.
    PropertyId propFill1 = new PropertyId(2008);
    PropertyId propFill2 = new PropertyId(2009);
    PropertyId propFill3 = new PropertyId(2010);
    PropertyId propFill4 = new PropertyId(2011);
    FillStyle seg1 = null;
    FillStyle seg2 = null;
    FillStyle seg3 = null;
    FillStyle seg4 = null;

    Color colorLow = renderer.getFillColor(styles.getQualityLowerId());
    Color colorMid = renderer.getFillColor(styles.getQualityMediumId());
    Color colorHigh = renderer.getFillColor(styles.getQualityHigherId());

    // gradation direction depends on the axis orientation and inversion
    int steps = isHorizontal ? 1 : 4;
    // low and high become fractions of the axis range so they can serve as gradient positions.
    // Example: offset 0, scale 100, low 25 and high 75 give 0.25, 0.75 and mid 0.5.
    double offset = axis.getOffsetValue();
    double range = axis.getScale() - offset;
    double low = (lowValue - offset) / range;
    double high = (highValue - offset) / range;
    double mid = (low + high) / 2D;

    if (axis.isInverted()) {
      steps = isHorizontal ? 2 : 3;
    }

    // With three segments, one three-stop gradient spans the whole strip: the low color at 0, the
    // mid color halfway between the boundaries, and the high color at 1. The per-segment fills are
    // cut from it at low and high, so adjacent segments meet in the same color.
    if (segmentCount == 3) {
      renderer.setKind(propFill1, 2);
      renderer.setSteps(propFill1, steps);
      renderer.setStops(propFill1, 3);
      renderer.setStopPosition(propFill1, 0.0D, 0);
      renderer.setStopPosition(propFill1, mid, 1);
      renderer.setStopPosition(propFill1, 1.0D, 2);
      renderer.setStopFill(propFill1, colorLow, 0);
      renderer.setStopColor(propFill1, colorMid, 1);
      renderer.setStopFill(propFill1, colorMid, 1);
      renderer.setStopColor(propFill1, colorHigh, 2);
      seg1 = new FillStyle(renderer, propFill1);
      Color lowColor = seg1.getGradientColor(low);
      Color highColor = seg1.getGradientColor(high);
      seg2 = createSegment(propFill2, steps, colorLow, lowColor);
      seg3 = createSegment(propFill3, steps, lowColor, highColor);
      seg4 = createSegment(propFill4, steps, highColor, colorHigh);
    }
    else {
      // draw only calls this when a first or third segment exists, so segmentCount here is 2 or 3.
      Preconditions.check(segmentCount == 2);
      if (hasFirstSegment) {
        seg1 = createSegment(propFill1, steps, colorLow, colorMid);
        Color midColor = seg1.getGradientColor(0.5D);
        seg2 = createSegment(propFill2, steps, colorLow, midColor);
        seg3 = createSegment(propFill3, steps, midColor, colorMid);
        // seg4 stays null because the third segment is not drawn when hasThirdSegment is false.
        seg4 = null;
      }
      else if (hasThirdSegment) {
        seg1 = createSegment(propFill1, steps, colorMid, colorHigh);
        Color midColor = seg1.getGradientColor(0.5D);
        // seg2 stays null because the first segment is not drawn when hasFirstSegment is false.
        seg2 = null;
        seg3 = createSegment(propFill3, steps, colorMid, midColor);
        seg4 = createSegment(propFill4, steps, midColor, colorHigh);
      }
    }

    // segments is indexed by the SEGMENT constants that drawSegment receives. Index 0 holds the
    // whole-strip fill, and 1 to 3 hold the fills of the first, second and third segments.
    segments[SEGMENT_START] = seg1;
    segments[SEGMENT_FIRST] = seg2;
    segments[SEGMENT_SECOND] = seg3;
    segments[SEGMENT_THIRD] = seg4;
  }

  /**
   * Create one gradated color segment.
   *
   * @param seg PropertyId for this segment
   * @param gradates gradation steps value
   * @param colorLow color at the start
   * @param colorHigh color at the end
   * @throws ChartException on an internal error
   */
  public FillStyle createSegment(PropertyId seg, int gradates, Color colorLow, Color colorHigh)
  {
    renderer.setKind(seg, 2);
    renderer.setSteps(seg, gradates);
    renderer.setStops(seg, 2); // two stops
    renderer.setStopPosition(seg, 0.0D, 0); // position of start
    renderer.setStopPosition(seg, 1.0D, 1); // position of end
    renderer.setStopFill(seg, colorLow, 0); // color for start
    renderer.setStopColor(seg, colorHigh, 1); // color for end
    return new FillStyle(renderer, seg);
  }

  /**
   * Calculate the rectangle for one text label.
   *
   * @param src the label rectangle
   * @param segRect reference segment
   * @param segWhich which SEGMENT constant
   * @return Rectangle for the label
   */
  public Rectangle calcLabelRect(Rectangle src, Rectangle segRect, int segWhich)
  {
    // Works on a copy, so src is left unchanged.
    Rectangle result = new Rectangle(src.x, src.y, src.width ,src.height);

    if (isHorizontal)
    {
      // ALIGN_START keeps the position from src. ALIGN_CENTER moves the first label inside its
      // segment, LABEL_OFFSET from the segment's start edge, and moves the third label inside,
      // LABEL_OFFSET from the end edge. ALIGN_END places them LABEL_OFFSET outside those edges.
      // The second label is moved only by labelPosition. Example: for a third segment at x 2000,
      // width 1500, with a label width of 400, center gives x 2800 and end gives x 3800.
      switch (labelAlignment) {
        case ALIGN_START :
          break;
        case ALIGN_CENTER :
          if (segWhich == SEGMENT_FIRST) {
            result.x = segRect.x + LABEL_OFFSET;
          }
          else if (segWhich == SEGMENT_THIRD) {
            result.x = (segRect.x + segRect.width) - (src.width + LABEL_OFFSET);
          }
          break;
        case ALIGN_END :
          if (segWhich == SEGMENT_FIRST) {
            result.x = segRect.x - (src.width + LABEL_OFFSET);
          }
          else if (segWhich == SEGMENT_THIRD) {
            result.x = (segRect.x + segRect.width) + LABEL_OFFSET;
          }
          break;
        default :
          throw new ChartException("QualityAxis.calcLabelRect: unknown value for nLabelAlignment = " + labelAlignment);
      }

      // POSITION_ABOVE places the label LABEL_OFFSET past the segment's y + height. POSITION_BELOW
      // ends it LABEL_OFFSET before the segment's y. POSITION_NONE keeps the y from centering.
      switch (labelPosition) {
        case POSITION_NONE :
          break;
        case POSITION_ABOVE :
          result.y = (segRect.y + segRect.height) + LABEL_OFFSET;
          break;
        case POSITION_BELOW :
          result.y = segRect.y - (src.height + LABEL_OFFSET);
          break;
        default :
          throw new ChartException("QualityAxis.calcLabelRect: unknown value for m_nLabelPosition = " + labelPosition);
      } // switch labelPosition
    } // horizontal
    else
    { 
      // Follows the same rules as the horizontal branch, with x and y exchanged.
      switch (labelAlignment) {
        case ALIGN_START :
          break;
        case ALIGN_CENTER :
          if (segWhich == SEGMENT_FIRST) {
            result.y = segRect.y + LABEL_OFFSET;
          }
          else if (segWhich == SEGMENT_THIRD) {
            result.y = (segRect.y + segRect.height) - (src.height + LABEL_OFFSET);
          }
          break;
        case ALIGN_END :
          if (segWhich == SEGMENT_FIRST) {
            result.y = segRect.y - (src.height + LABEL_OFFSET);
          }
          else if (segWhich == SEGMENT_THIRD) {
            result.y = (segRect.y + segRect.height) + LABEL_OFFSET;
          }
          break;
        default :
          throw new ChartException("QualityAxis.calcLabelRect: unknown value for nLabelAlignment = " + labelAlignment);
      }

      switch (labelPosition) {
        case POSITION_NONE :
          break;
        case POSITION_ABOVE :
          result.x = (segRect.x + segRect.width) + LABEL_OFFSET;
          break;
        case POSITION_BELOW :
          result.x = segRect.x - (src.width + LABEL_OFFSET);
          break;
        default :
          throw new ChartException("QualityAxis.calcLabelRect: unknown value for m_nLabelPosition = " + labelPosition);
      } // switch labelPosition
    }  // vertical

    return result;
  }

  /**
   * Draw the text labels for one side of the axis.
   * @param sideFlag which side, as in {@link #calcSide(boolean) calcSide()}
   * @throws ChartException on an internal error
   */
  public void calcLabels(boolean sideFlag)
  {
    if (hasFirstSegment) {
      calcLabel(sideFlag, SEGMENT_FIRST);
    }
    calcLabel(sideFlag, SEGMENT_SECOND);
    if (hasThirdSegment) {
      calcLabel(sideFlag, SEGMENT_THIRD);
    }
  }
  /**
   * Calculate and draw one segment (one colored rect)
   * @param sideFlag per calcSide()
   * @param segWhich which SEGMENT constant
   * @throws ChartException on an internal error.
   * segment rects are already calculated.
   */
  public void calcSegment(boolean sideFlag, int segWhich)
  {
    Rectangle segRect;
    boolean drawArrow;
    PropertyId propSeg;
    // false selects row 0 and true selects row 1 of segmentRects, matching the values of SIDE_NONE
    // and SIDE_FIRST.
    int nSide = sideFlag ? SIDE_FIRST : SIDE_NONE;

    segRect = segmentRects[nSide][segWhich];

    // calcSegmentRects must already have run for this side. A boundary that sits on the strip
    // edge, or a high pixel before the low pixel, gives an empty rect and fails this check.
    Preconditions.check(segRect != null && !segRect.isEmpty());

    switch (segWhich) {
      case SEGMENT_FIRST :
        propSeg = styles.getQualityLowerId();
        drawArrow = labelFirstFlag;
        break;
      case SEGMENT_SECOND :
        propSeg = styles.getQualityMediumId();
        // The middle segment is always drawn as a box, never as an arrow.
        drawArrow = false;
        break;
      case SEGMENT_THIRD :
        propSeg = styles.getQualityHigherId();
        drawArrow = labelThirdFlag;
        break;
      default :
        throw new ChartException("QualityAxis.calcOneSegment: unknown value for nSeg = " + segWhich);
    }

    drawSegment(drawArrow, propSeg, segRect, segWhich);
  }
  /**
   * Calculate and render the text for one label.
   * The segment rects were already calculated.
   * The label is only calculated if it contains text.
   * If the label has its own bounds set, these are used
   * instead of the segment rect.
   *
   * @param sideFlag which side, as in {@link #calcSide(boolean) calcSide()}
   * @param segWhich which SEGMENT to draw
   * @throws ChartException on an internal error.
   */
  public void calcLabel(boolean sideFlag, int segWhich)
  {
    Rectangle segRect;
    boolean hasText;
    PropertyId propFonts;
    String text;
    int nSide = sideFlag ? SIDE_FIRST : SIDE_NONE;

    segRect = segmentRects[nSide][segWhich];
    Preconditions.check(segRect != null && !segRect.isEmpty());

    switch (segWhich) {
      case SEGMENT_FIRST :
        hasText = hasFirstLabel;
        text = firstLabelText;
        propFonts = styles.getQualityLabelLowerId();
        break;
      case SEGMENT_SECOND :
        hasText = hasSecondLabel;
        text = secondLabelText;
        propFonts = styles.getQualityLabelMediumId();
        break;
      case SEGMENT_THIRD :
        hasText = hasThirdLabel;
        text = thirdLabelText;
        propFonts = styles.getQualityLabelHigherId();
        break;
      default :
        throw new ChartException("QualityAxis.calcOneLabel: unknown value for nSeg = " + segWhich);
    } // switch (nSeg)

    // A label is drawn only when its property exists and its text is non-empty.
    if (!hasText || text == null || text.equals("")) {
      return;
    }
    Rectangle bounds = renderer.getLabelBounds(propFonts);
    // Non-empty user bounds are taken as given and skip calcLabelRect below. Otherwise the label
    // starts from the segment rect.
    boolean userBounded = !bounds.isEmpty();
    Rectangle labelRect;

    if (userBounded) {
      labelRect = bounds;
    }
    else {
      // This is a copy, so the centering below leaves the stored segment rect unchanged.
      labelRect = new Rectangle(segRect.x, segRect.y, segRect.width, segRect.height);
    }

    Preconditions.check(labelRect != null && !labelRect.isEmpty());
    FillStyle textFill = new FillStyle(renderer, propFonts);

    LabelFormatter textStyle = createTextStyle(propFonts);

    Graphics g = renderer.getGraphics();

    if (renderer.getTextRotation(propFonts) == 0)
    {
      Dimension dimNeeded = textStyle.measureFitted(g, text, labelRect, renderer.getCoordinateMapper(), new Dimension());
      dimNeeded = renderer.getCoordinateMapper().clampToLimits(dimNeeded);
      // center the rect on the needed size
      if (userBounded || dimNeeded.width < labelRect.width)
      {
        // Shrinks the rect to the needed size while keeping it centered. Example: a width of 1000
        // with 400 needed moves x by 300. With user bounds this also runs when the text needs more
        // room, so the rect grows around its center.
        labelRect.x = labelRect.x + (labelRect.width - dimNeeded.width) / 2;
        labelRect.width = dimNeeded.width;
      }
      if (userBounded || dimNeeded.height < labelRect.height)
      {
        labelRect.y = labelRect.y + (labelRect.height - dimNeeded.height) / 2;
        labelRect.height = dimNeeded.height;
      }
    }
    else
    {
      // rotated text: measure with width and height swapped
      Rectangle osBounds = new Rectangle(labelRect.x, labelRect.y, labelRect.height, labelRect.width);
      // Rotated text is measured against the rect with width and height swapped. The result is
      // swapped back, so the centering below works in the unrotated directions.
      Dimension dimNeeded = textStyle.measureFitted(g,text,osBounds,renderer.getCoordinateMapper(),new Dimension());
      dimNeeded = new Dimension(dimNeeded.height, dimNeeded.width);
      dimNeeded = renderer.getCoordinateMapper().clampToLimits(dimNeeded);
      // center the rect on the needed size
      if (userBounded || dimNeeded.width < labelRect.width)
      {
        labelRect.x = labelRect.x + (labelRect.width - dimNeeded.width) / 2;
        labelRect.width = dimNeeded.width;
      }
      if (userBounded || dimNeeded.height < labelRect.height)
      {
        labelRect.y = labelRect.y + (labelRect.height - dimNeeded.height) / 2;
        labelRect.height = dimNeeded.height;
      }
    }


    // Only segment-derived rects are shifted by alignment and position.
    if (!userBounded) {
      labelRect = calcLabelRect(labelRect, segRect, segWhich);
    }

    new LabelElement(drawRegion, propFonts, text, labelRect, textStyle, textFill, true);
  }

  /**
   * Calculate and render one side of a QualityAxis. This
   * includes segments, fills and labels.
   * @param sideFlag true for the side after the axis bounds,
   * false for the side before them
   * @throws ChartException on an internal error.
   */
  public void calcSide(boolean sideFlag)
  {
    calcSegmentRects(sideFlag);
    calcSegments(sideFlag);
    calcLabels(sideFlag);
  }
  /**
   * Calculate segment rects for one side: the whole strip
   * and one rect per segment.
   * These rects are filled later and are also the targets
   * for positioning text labels.
   * @param side which side, as in {@link #calcSide(boolean) calcSide()}
   * @throws ChartException on an internal error.
   */
  public void calcSegmentRects(boolean side)
  {
    Rectangle bounds;
    int lowPixel;
    int highPixel;
    int x, y;
    int width, height;

    // Column 0 is the whole strip across the inner bounds. Columns 1 to 3 split it at the pixel
    // positions of lowValue and highValue.
    bounds = renderer.getInnerBounds(false);
    highPixel = (int) axis.toPixel(highValue);
    lowPixel = (int) axis.toPixel(lowValue);

    int nSide = (side ? SIDE_FIRST : SIDE_NONE);

    if (isHorizontal) //horizontal X axis; y = fixed coordinate
    {
      x = bounds.x;
      // The true side lies labelGap past the bottom edge. The false side ends labelGap before the
      // top edge. Example: bounds y 1000, height 5000, gap 100 and segmentWidth 200 give y 6100 or
      // 700.
      y = side ? (bounds.y + bounds.height) + labelGap : 
                 (bounds.y - labelGap) - segmentWidth;
      width = bounds.width;
      height = segmentWidth;
      segmentRects[nSide][SEGMENT_START] = new Rectangle(x, y, width, height);

      // This branch expects lowPixel to lie after highPixel. The first segment then runs from
      // lowPixel to the far end, and the third from the start to highPixel.
      if (axis.isInverted()) {
        segmentRects[nSide][SEGMENT_FIRST] = new Rectangle(lowPixel, y, (x + width) - lowPixel, height);
        segmentRects[nSide][SEGMENT_SECOND] = new Rectangle(highPixel, y, lowPixel - highPixel, height);
        segmentRects[nSide][SEGMENT_THIRD] = new Rectangle(x, y, highPixel - x, height);
      }
      else {
        segmentRects[nSide][SEGMENT_FIRST] = new Rectangle(x, y, lowPixel - x, height);
        segmentRects[nSide][SEGMENT_SECOND] = new Rectangle(lowPixel, y, highPixel - lowPixel, height);
        segmentRects[nSide][SEGMENT_THIRD] = new Rectangle(highPixel, y, (x + width) - highPixel, height);
      }
    }
    else // vertical Y axis; x = fixed coordinate
    {
      // Placement follows the horizontal case, along x.
      x = side ? (bounds.x + bounds.width) + labelGap : 
    	         (bounds.x - labelGap) - segmentWidth;
      y = bounds.y;
      width = segmentWidth;
      height = bounds.height;
      segmentRects[nSide][SEGMENT_START] = new Rectangle(x, y, width, height);
      
      if (axis.isInverted()) {
        segmentRects[nSide][SEGMENT_FIRST] = new Rectangle(x, lowPixel, width, (y + height) - lowPixel);
        segmentRects[nSide][SEGMENT_SECOND] = new Rectangle(x, highPixel, width, lowPixel - highPixel);
        segmentRects[nSide][SEGMENT_THIRD] = new Rectangle(x, y, width, highPixel - y);
      }
      else {
        segmentRects[nSide][SEGMENT_FIRST] = new Rectangle(x, y, width, lowPixel - y);
        segmentRects[nSide][SEGMENT_SECOND] = new Rectangle(x, lowPixel, width, highPixel - lowPixel);
        segmentRects[nSide][SEGMENT_THIRD] = new Rectangle(x, highPixel, width, (y + height) - highPixel);
      }
    }
  }

  /**
   * Compute the low and high segment boundaries that are not fixed,
   * splitting the axis range evenly (logarithmically if the axis is clipped).
   * Without a first or third segment the boundary is the axis end.
   */
  public void calcValues()
  {
    double secondScale = axis.getOffsetValue();
    double finalScale = axis.getScale();
    double linearScale = finalScale - secondScale;
    
    // Unfixed boundaries split the axis range into segmentCount equal parts, with the middle
    // segment always counting as one part. Example: offset 0, scale 90 and three segments give low
    // 30 and high 60. With only a first segment there are two parts, so low is 45 and high stays
    // at the scale, 90. Without a first segment, low is the axis offset.
    if(hasFirstSegment){
      if(!lowValueFixed){
        // Clipped axes are split in log space, so each segment covers the same ratio. Example:
        // offset 1, scale 1000 and three segments give low 10 and high 100.
        if(axis.isClipped()){
          double log = Math.log(secondScale);
          double sixthRootScale = log + (Math.log(finalScale) - log)/(double)segmentCount;
          lowValue = Math.exp(sixthRootScale);
        } else {
          lowValue = secondScale + linearScale/segmentCount;
        }
      }
    } else lowValue = secondScale;
    // Without a third segment, high is the axis scale, so the middle segment runs to the end.
    if(hasThirdSegment){
      if(!highValueFixed){
        if(axis.isClipped()){
          double logScale = Math.log(secondScale);
          double thirdRootScale = Math.log(finalScale) - logScale;
          highValue = Math.exp(logScale + (segmentCount-1)*thirdRootScale/segmentCount);
        } else {
          highValue = secondScale + (segmentCount-1)*linearScale/segmentCount;
        }
      }
    } else highValue = finalScale;
  }

  /**
   * Create the text style for one label from its font properties.
   */
  public LabelFormatter createTextStyle(PropertyId propFonts)
    throws ChartException
  {
    int minFontSize;
    int maxFontSize;
    int nIndex;
    int value;

    minFontSize = this.renderer.getTextJustHoriz(propFonts);
    maxFontSize = this.renderer.getTextJustVert(propFonts);

    Preconditions.check(renderer != null);
    boolean isNumericScale = renderer.isFontSizeAbsolute(propFonts);
    // With an absolute font size, the point size yields the virtual height. Otherwise, the
    // virtual height yields the point size. Either way the formatter gets both.
    if (isNumericScale) {
      nIndex = renderer.getFontSize(propFonts);
      value = renderer.getCoordinateMapper().toModelHeight(nIndex);
    }
    else {
      value = renderer.getFontSizeVC(propFonts);
      nIndex = renderer.getCoordinateMapper().roundYLength(value);
    }

    return new LabelFormatter(renderer.getFontCache(), 
      renderer.getFontName(propFonts), 
      renderer.getFontStyle(propFonts), 
      isNumericScale, 
      nIndex, 
      value, 
      renderer.getTextRotation(propFonts), 
      minFontSize, 
      maxFontSize, 
      false, 
      false, 
      renderer.getTextWrap(propFonts));
  }
  
  /** 
   * Draws a quality axis fill shaped like an arrow. The arrow head
   * of the first segment and that of the third segment point in
   * opposite directions; inverted axes swap them.
   */
  public void drawArrow(PropertyId prop, FillStyle fill, Rectangle segmentRect, int which)
  {
    // Each outline is closed by repeating its first point.
    Polygon pushPin = new Polygon();
    
    int right = segmentRect.x + segmentRect.width;
    int top = segmentRect.y;
    int bottom = segmentRect.y + segmentRect.height;
    int middle = segmentRect.x + segmentRect.width/2;
    int center = segmentRect.y + segmentRect.height/2;
    boolean flip = axis.isInverted();
    int longSide, shortSide;
    boolean first;
    
    // The head takes at most half the segment, with its base at min(x + height, middle). The barbs
    // reach half the strip height beyond the top and bottom. Example: x 0, width 1000, height 200
    // put the base at 200 and the barbs at y - 100 and bottom + 100. A 300-wide segment caps the
    // base at 150.
    if(isHorizontal)  
    { // horizontal arrow
      // Inverted axes swap which segment gets its head at the start edge.
      if(flip) first = (which != SEGMENT_FIRST);
      else first = (which == SEGMENT_FIRST);
      if(first){
        longSide = Math.min(segmentRect.x + segmentRect.height, middle);    
        pushPin.addPoint(segmentRect.x, center);
        pushPin.addPoint(longSide, segmentRect.y-segmentRect.height/2);
        pushPin.addPoint(longSide, top); 
        pushPin.addPoint(right, top);
        pushPin.addPoint(right, bottom);
        pushPin.addPoint(longSide, bottom);
        pushPin.addPoint(longSide, bottom+segmentRect.height/2);
        pushPin.addPoint(segmentRect.x, center);
      }
      else{
        // For horizontal strips, segmentWidth equals the rect height, so this head mirrors the one
        // in the first branch.
        shortSide = Math.max(right-segmentWidth, middle);
        pushPin.addPoint(segmentRect.x, top);
        pushPin.addPoint(shortSide, top);
        pushPin.addPoint(shortSide, top-segmentRect.height/2);
        pushPin.addPoint(right, center);
        pushPin.addPoint(shortSide, bottom+segmentRect.height/2); 
        pushPin.addPoint(shortSide, bottom);
        pushPin.addPoint(segmentRect.x, bottom);
        pushPin.addPoint(segmentRect.x, top);
      }
    }
    else 
    { // vertical arrow; note that right and bottom are boundaries, not sizes!
      if(flip) first = (which != SEGMENT_FIRST);
      else first = (which == SEGMENT_FIRST);
      if(first){
        // Vertical heads are sized by the rect width, capped at half the height.
        longSide =  Math.min(segmentRect.y+segmentRect.width, center);
        pushPin.addPoint(middle, top);
        pushPin.addPoint(right+segmentRect.width/2, longSide);
        pushPin.addPoint(right, longSide);
        pushPin.addPoint(right, bottom);
        pushPin.addPoint(segmentRect.x, bottom);
        pushPin.addPoint(segmentRect.x, longSide);
        pushPin.addPoint(segmentRect.x-segmentRect.width/2, longSide);
        pushPin.addPoint(middle, top);
      }
      else{
        shortSide = Math.max(bottom-segmentRect.width, center);
        pushPin.addPoint(segmentRect.x, top);
        pushPin.addPoint(right, top);
        pushPin.addPoint(right, shortSide);
        pushPin.addPoint(right+segmentRect.width/2, shortSide);
        pushPin.addPoint(middle, bottom);
        pushPin.addPoint(segmentRect.x-segmentRect.width/2, shortSide);
        pushPin.addPoint(segmentRect.x, shortSide);
        pushPin.addPoint(segmentRect.x,top);
      }
    }
    
    new PolygonRenderer(drawRegion, prop, pushPin, fill, 1.0D);
  }
  
  /**
   * Prepare to draw one segment.
   */
  public void drawSegment(boolean drawArrow, PropertyId prop, Rectangle rect, int segmentNumber)
  {
    FillStyle fill;
    // With reuse, the gradient fill from createSegments is used. A null entry falls back to the
    // plain fill of the segment's own property.
    if(reuseSegments) {
      fill = segments[segmentNumber];
      if(fill == null){
        fill = new FillStyle(renderer, prop);
      }
    }
    else fill = new FillStyle(renderer, prop);

    if(drawArrow){
      drawArrow(prop, fill, rect, segmentNumber);
      return;
    }

    drawBox(prop, fill, rect);
  }
  
  /**
   * Draws a quality fill shaped like a box.
   */
  public void drawBox(PropertyId prop, FillStyle fill, Rectangle rect)
  {
    Polygon pushPin = new Polygon();
    
    // The fifth point closes the outline back at the top-left corner.
    pushPin.addPoint(rect.x, rect.y);
    pushPin.addPoint(rect.x+rect.width, rect.y);
    pushPin.addPoint(rect.x+rect.width, rect.y+rect.height);
    pushPin.addPoint(rect.x, rect.y+rect.height);
    pushPin.addPoint(rect.x, rect.y);
    
    new PolygonRenderer(drawRegion, prop, pushPin, fill, 1.0D);
  }


  /**
   * Return the most current High value for this axis. 
   * @return high value
   * @throws ChartException on an internal error.
   */
  public double getHighValue() throws ChartException {
    Preconditions.check(!Double.isNaN(highValue));
    return highValue;
  }

  /**
   * Return the most current Low value for this axis.
   * @return low value
   * @throws ChartException on an internal error.
   */
  public double getLowValue() throws ChartException {
    Preconditions.check(!Double.isNaN(lowValue));
    return lowValue;
  }

  /**
   * Return the most current segment rect for this side.
   * @throws ChartException on an internal error.
   */
  public Rectangle getSegmentRect() throws ChartException {
    return getSegmentRect(false);
  }

  /**
   * Return the most current segment rect for this side.
   * @param side which side is wanted when both sides are drawn
   * @throws ChartException on an internal error.
   */
  public Rectangle getSegmentRect(boolean side) throws ChartException {
    int nSide;
    Rectangle result;

    // Mirrors the side mapping in draw. With SIDE_BOTH the argument chooses the row. Otherwise the
    // argument is ignored.
    switch (sideCount) {
      case SIDE_NONE :
        nSide = SIDE_NONE;
        break;
      case SIDE_FIRST :
        nSide = SIDE_FIRST;
        break;
      case SIDE_BOTH :
        nSide = side  ? SIDE_FIRST : SIDE_NONE;
        break;
      default :
        throw new ChartException("QualityAxis.getRect: unknown value for nSide = " + sideCount);
    }

    result = segmentRects[nSide][SEGMENT_START];

    // Fails until draw has calculated the rects for that side.
    Preconditions.check(result != null && !result.isEmpty());

    return result;
  }
}
