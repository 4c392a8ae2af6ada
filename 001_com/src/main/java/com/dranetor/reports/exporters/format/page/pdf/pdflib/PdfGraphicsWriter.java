/*
 * Writes PDF graphics-state, path, clipping and painting operators into the content stream taken
 * from the shared context, and caches colors, line settings and the dash pattern so that a
 * repeated setting with an unchanged value writes nothing. A pathOpen flag keeps PDF's operator
 * order: moveTo, lineTo, rect and curveTo open a path, painting, endPath and the clip-ending calls
 * close it, and the setters, beginText, saveState, restoreState and drawImage throw
 * IllegalStateException while a path is open. saveState makes a copy of this writer the current
 * child state, and restoreState on that copy detaches it and resets its colors.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Color;

class PdfGraphicsWriter extends PdfContentBase {
  /**
   * Copies the cached state of the writer being saved, so the nested writer starts with the values
   * the viewer has after q. The dash array is cloned so that later setDash calls on one writer
   * cannot alter the other's array.
   */
  private PdfGraphicsWriter(PdfGraphicsWriter p_base) {
    super(p_base);

    fillColor = p_base.fillColor;
    strokeColor = p_base.strokeColor;
    pathOpen = p_base.pathOpen;
    dashArray = p_base.dashArray == null ? null : p_base.dashArray.clone();
    dashPhase = p_base.dashPhase;

    lineWidth = p_base.lineWidth;
    lineJoin = p_base.lineJoin;
    lineCap = p_base.lineCap;
    miterLimit = p_base.miterLimit;
  }

  private static PdfGraphicsWriter copy(PdfGraphicsWriter p_base) {
    return new PdfGraphicsWriter(p_base);
  }

  /**
   * Starts from PDF's initial graphics state (width 1, limit 10, solid line), so the no-change
   * checks in the setters match what the viewer assumes. Colors start as null, meaning unknown, so
   * the first color call always writes its operator.
   */
  PdfGraphicsWriter(PdfContentContext p_context, PdfContentBase parent) {
    super(p_context, parent);

    pathOpen = false;

    fillColor = null;
    strokeColor = null;

    dashArray = null;
    dashPhase = 0;

    lineWidth = 1.0;
    // miter join, butt cap
    lineJoin = 0;
    lineCap = 0;
    miterLimit = 10.0;
  }

  /**
   * Forgets the cached colors so the next color setter always writes its operator, then hands on
   * to the base class reset.
   */
  @Override
  void resetState() {
    fillColor = null;
    strokeColor = null;

    super.resetState();
  }

  /**
   * Only PDF cap styles 0 to 2 are accepted. For example setLineCap(1) after the default 0 writes
   * "1 J", and a second setLineCap(1) writes nothing.
   */
  @Override
  void setLineCap(int p_lineCap) {
    if (pathOpen) throw new IllegalStateException();

    if (p_lineCap < 0
        || p_lineCap > 2)
      throw new IllegalStateException();

    if (lineCap == p_lineCap)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeInt(p_lineCap);
    stream.writeText(SET_LINE_CAP);
    commit(stream);
    lineCap = p_lineCap;
  }

  /**
   * Follows the same pattern as setLineCap for join styles 0 to 2, written with the j operator.
   */
  @Override
  void setLineJoin(int p_lineJoin) {
    if (pathOpen) throw new IllegalStateException();

    if (p_lineJoin < 0
        || p_lineJoin > 2)
      throw new IllegalStateException();

    if (lineJoin == p_lineJoin)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeInt(p_lineJoin);
    stream.writeText(SET_LINE_JOIN);
    commit(stream);
    lineJoin = p_lineJoin;
  }

  /**
   * PDF requires a miter limit of at least 1, so smaller values are rejected. The match against
   * the cached value is exact, so even a tiny difference writes M.
   */
  @Override
  void setMiterLimit(double p_miterLimit) {
    if (pathOpen) throw new IllegalStateException();

    if (p_miterLimit < 1.0) throw new IllegalStateException();

    if (miterLimit == p_miterLimit)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_miterLimit));
    stream.writeText(SET_MITER_LIMIT);
    commit(stream);
    miterLimit = p_miterLimit;
  }

  /**
   * A null color is ignored rather than clearing the fill. Each channel is divided by 255 to give
   * the 0 to 1 operands of rg. For example red 255, green 128, blue 0 becomes 1, about 0.502 and 0
   * before DoubleFormatter formats them.
   */
  @Override
  void setFillColor(Color p_color) {
    if (pathOpen) throw new IllegalStateException();

    if (null == p_color)
      return;

    // A null cached color stands for unknown (a fresh writer, after resetState, or after a pattern
    // was selected), so it never matches.
    if (fillColor != null && p_color.equals(fillColor))
      return;

    int r = p_color.getRed();
    int b = p_color.getBlue();
    int g = p_color.getGreen();

    if (r > 0xff || r < 0 || b > 0xff || b < 0 || g > 0xff || g < 0)
      throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(r / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(g / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(b / 255.0));
    stream.writeText(SET_FILL_COLOR);
    commit(stream);
    fillColor = p_color;
  }

  /**
   * Gives the same output as setFillColor but from raw channels. A new Color is cached so that
   * later calls of either form can be compared with it.
   */
  @Override
  void setFillRgb(int r, int g, int b) {
    if (pathOpen) throw new IllegalStateException();

    if (r > 0xff || g > 0xff || b > 0xff) throw new IllegalStateException();

    if (r < 0 || g < 0 || b < 0) throw new IllegalStateException();

    if (fillColor != null && fillColor.getRed() == r && fillColor.getBlue() == b
        && fillColor.getGreen() == g)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(r / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(g / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(b / 255.0));
    stream.writeText(SET_FILL_COLOR);
    commit(stream);
    fillColor = new Color(r, g, b);
  }

  /**
   * Switches the fill color space to Pattern with cs, then selects the pattern by its resource
   * name with scn. The call is skipped only when no plain fill color is cached and the same
   * pattern object is already selected. After a write, fillColor becomes null so the next rg is
   * never suppressed.
   */
  @Override
  void setFillPattern(PdfPattern p_pattern) {
    if (pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();

    if (null == fillColor && p_pattern == fillPattern)
      return;

    stream.writeText(SET_FILL_PATTERN_SPACE);
    stream.writeText(p_pattern.getName().getValue());
    stream.writeText(SET_FILL_PATTERN);
    commit(stream);
    fillColor = null;
    fillPattern = p_pattern;
  }

  /**
   * Works like setFillColor but writes SC for stroking. A null color is ignored, and an equal
   * cached color writes nothing.
   */
  @Override
  void setStrokeColor(Color p_color) {
    if (pathOpen) throw new IllegalStateException();

    if (null == p_color)
      return;

    if (strokeColor != null && p_color.equals(strokeColor))
      return;

    int r, g, b;
    r = p_color.getRed();
    b = p_color.getBlue();
    g = p_color.getGreen();

    if (r > 0xff || r < 0 || b > 0xff || b < 0 || g > 0xff || g < 0)
      throw new IllegalStateException();
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(r / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(g / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(b / 255.0));
    stream.writeText(SET_STROKE_COLOR);
    commit(stream);

    strokeColor = p_color;
  }

  /**
   * Unlike setFillRgb, this method does not compare against the cached stroke color, so every
   * valid call writes SC. Channels outside 0 to 255 throw.
   */
  @Override
  void setStrokeRgb(int r, int g, int b) {
    if (pathOpen) throw new IllegalStateException();

    if (r > 0xff || g > 0xff || b > 0xff) throw new IllegalStateException();

    if (r < 0 || g < 0 || b < 0) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(r / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(g / 255.0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(b / 255.0));
    stream.writeText(SET_STROKE_COLOR);
    commit(stream);

    strokeColor = new Color(r, g, b);
  }

  @Override
  void setFontObject(Object p_font) {
    if (pathOpen) throw new IllegalStateException();

    assert false;
  }

  /**
   * Writes w only when the width differs exactly from the cached one, which starts at 1.0. No
   * range check is made.
   */
  @Override
  void setLineWidth(double p_lineWidth) {
    if (pathOpen) throw new IllegalStateException();

    if (lineWidth == p_lineWidth)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_lineWidth));
    stream.writeText(SET_LINE_WIDTH);
    commit(stream);
    lineWidth = p_lineWidth;
  }

  /**
   * Makes a text writer, created over the same context with this writer as parent, the current
   * child before BT is written.
   */
  void beginText() {
    if (pathOpen) throw new IllegalStateException();

    current = PdfTextWriter.create(context, this, getLogger());

    PdfPrintStream stream = context.getStream();
    stream.writeText(BEGIN_TEXT);
    commit(stream);
  }

  /**
   * The copy records this writer as its parentState and becomes current, mirroring how q pushes a
   * copy of the graphics state. restoreState must be called on that copy, because only it has
   * parentState set.
   */
  void saveState() {
    if (pathOpen) throw new IllegalStateException();

    PdfGraphicsWriter state = copy(this);

    assert null != state;

    state.parentState = this;
    current = state;

    PdfPrintStream stream = context.getStream();
    stream.writeText(SAVE_STATE);
    commit(stream);
  }

  /**
   * Writes Q, then clears the parent's current child and this writer's link to it. A second
   * restoreState on the same writer therefore throws. resetState then forgets the cached colors.
   */
  void restoreState() {
    if (pathOpen) throw new IllegalStateException();

    if (parentState == null) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(RESTORE_STATE);
    commit(stream);

    parentState.current = null;
    parentState = null;

    resetState();
  }

  /**
   * Skips the identity matrix: every entry must be within 1/10000 of identity. For example m0 =
   * 1.00005 passes (0.00005 * 10000 = 0.5 < 1), but m0 = 1.0002 gives 2.0 and writes cm. The
   * matrix is not cached, because cm composes with the current transform rather than replacing it.
   */
  void concatMatrix(double m0, double m1, double m2, double m3, double m4,
      double m5) {
    if (pathOpen) throw new IllegalStateException();

    if (Math.abs(m0 - 1.0D) * 10000D < 1.0D && Math.abs(m1) * 10000D < 1.0D
        && Math.abs(m2) * 10000D < 1.0D && Math.abs(m3 - 1.0D) * 10000D < 1.0D
        && Math.abs(m4) * 10000D < 1.0D && Math.abs(m5) * 10000D < 1.0D)
      return;

    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(m0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m1));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m2));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m3));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m4));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m5));
    stream.writeText(CONCAT_MATRIX);
    commit(stream);
  }

  /**
   * Builds an identity matrix with e and f as offsets. translate(0, 0) writes nothing because
   * concatMatrix drops the identity.
   */
  void translate(double p0, double p1) {
    concatMatrix(1.0, 0.0, 0.0, 1.0, p0, p1);
  }

  void setFlatness(double p_flatness) {
    if (pathOpen) throw new IllegalStateException();

    assert false;
  }

  /**
   * Converts degrees to radians and builds [cos sin -sin cos 0 0]. For 90 degrees, m0 and m3 are
   * about 6e-17, m1 is 1 and m2 is -1. An angle of 360 still reaches concatMatrix, which drops it
   * as near-identity.
   */
  void rotate(double p_angle) {
    if (p_angle == 0)
      return;

    double alpha = (Math.PI * p_angle) / 180;
    double cosAlpha = Math.cos(alpha);
    double sinAlpha = Math.sin(alpha);

    concatMatrix(cosAlpha, sinAlpha, -sinAlpha, cosAlpha, 0.0, 0.0);
  }

  /**
   * Path-construction calls never check pathOpen, so they can start or extend a path. Each one
   * sets the flag, which allows painting, clipping or endPath and refuses the setters.
   */
  void moveTo(double p_x, double p_y) {
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_x));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_y));
    stream.writeText(MOVE_TO);
    commit(stream);
    pathOpen = true;
  }

  void lineTo(double p_x, double p_y) {
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_x));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_y));
    stream.writeText(LINE_TO);
    commit(stream);
    pathOpen = true;
  }

  /**
   * Requires an open path and clears pathOpen after writing h. A painting call made right after
   * closePath therefore throws.
   */
  void closePath() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLOSE_PATH);
    commit(stream);
    pathOpen = false;
  }

  /**
   * n ends the path without painting it, and so completes a clip set by clip or clipEvenOdd
   * without drawing anything.
   */
  void endPath() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(END_PATH);
    commit(stream);
    pathOpen = false;
  }

  /**
   * re appends a closed rectangle with its corner at (x, y) and the given width and height.
   */
  void rect(double p_x, double p_y, double p_width, double p_height) {
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_x));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_y));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_width));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_height));
    stream.writeText(RECT);
    commit(stream);
    pathOpen = true;
  }

  /**
   * W marks the path as the next clip with the nonzero rule but paints nothing, so pathOpen stays
   * true and a painting call or endPath must follow. clipEnd and clipEvenOddEnd instead write the
   * clip and n together and close the path.
   */
  void clip() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLIP);
    commit(stream);
    pathOpen = true;
  }

  void clipEvenOdd() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLIP_EVEN_ODD);
    commit(stream);
    pathOpen = true;
  }

  void clipEvenOddEnd() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLIP_EVEN_ODD_END);
    commit(stream);
    pathOpen = false;
  }

  void clipEnd() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLIP_END);
    commit(stream);
    pathOpen = false;
  }

  /**
   * Writes a rectangle, W and n in one step, but neither checks nor changes pathOpen.
   */
  void rectClip(double p_x, double p_y, double p_width, double p_height) {
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(p_x));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_y));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_width));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(p_height));
    stream.writeChar(' ');
    stream.writeText(RECT_CLIP_END);
    commit(stream);
  }

  /**
   * c appends a cubic Bezier segment. The pairs (m0, m1) and (m2, m3) are the control points, and
   * (m4, m5) is the end point.
   */
  void curveTo(double m0, double m1, double m2, double m3, double m4, double m5) {
    PdfPrintStream stream = context.getStream();
    stream.writeText(DoubleFormatter.format(m0));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m1));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m2));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m3));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m4));
    stream.writeChar(' ');
    stream.writeText(DoubleFormatter.format(m5));
    stream.writeText(CURVE_TO);
    commit(stream);
    pathOpen = true;
  }

  /**
   * Painting calls need an open path and close it. f* fills with the even-odd rule, and f fills
   * with the nonzero rule.
   */
  void fillEvenOdd() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(FILL_EVEN_ODD);
    commit(stream);
    pathOpen = false;
  }

  void fill() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(FILL);
    commit(stream);
    pathOpen = false;
  }

  /**
   * b* and b close, fill and stroke in one operator, using the even-odd and nonzero rules
   * respectively.
   */
  void closeFillStrokeEvenOdd() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLOSE_FILL_STROKE_EVEN_ODD);
    commit(stream);
    pathOpen = false;
  }

  void closeFillStroke() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLOSE_FILL_STROKE);
    commit(stream);
    pathOpen = false;
  }

  /**
   * S strokes the path as it stands, while s closes it first.
   */
  void stroke() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(STROKE);
    commit(stream);
    pathOpen = false;
  }

  void closeStroke() {
    if (!pathOpen) throw new IllegalStateException();

    PdfPrintStream stream = context.getStream();
    stream.writeText(CLOSE_STROKE);
    commit(stream);
    pathOpen = false;
  }

  /**
   * Paints the image XObject through its resource name with Do. PDF draws an image into the unit
   * square of the current matrix, so its size and position come from earlier concatMatrix calls.
   */
  void drawImage(PdfXImage p_image) {
    if (pathOpen) throw new IllegalStateException();

    PdfName pResourceName = p_image.getName();

    PdfPrintStream stream = context.getStream();
    stream.writeText(pResourceName.getValue());
    stream.writeText(DRAW_XOBJECT);
    commit(stream);
  }

  /**
   * Operator suffixes begin with a space because the operands written before them have no trailing
   * space.
   */
  private static final String SET_LINE_CAP = " J\n";
  private static final String SET_LINE_JOIN = " j\n";
  private static final String SET_MITER_LIMIT = " M\n";
  private static final String SET_FILL_COLOR = " rg\n";
  private static final String SET_FILL_PATTERN_SPACE = "/Pattern cs\n";
  private static final String SET_FILL_PATTERN = " scn\n";
  private static final String SET_STROKE_COLOR = " SC\n";
  private static final String SET_LINE_WIDTH = " w\n";

  private static final String BEGIN_TEXT = "BT\n";

  private static final String SAVE_STATE = "q\n";
  private static final String RESTORE_STATE = "Q\n";

  private static final String CONCAT_MATRIX = " cm\n";

  private static final String MOVE_TO = " m\n";
  private static final String LINE_TO = " l\n";

  private static final String CLOSE_PATH = "h\n";
  private static final String END_PATH = "n\n";

  private static final String RECT = " re\n";

  private static final String CLIP = "W\n";
  private static final String CLIP_EVEN_ODD = "W*\n";
  private static final String CLIP_EVEN_ODD_END = "W* n\n";
  private static final String CLIP_END = "W n\n";
  private static final String RECT_CLIP_END = " re W n\n";

  private static final String CURVE_TO = " c\n";

  private static final String FILL_EVEN_ODD = "f*\n";
  private static final String FILL = "f\n";
  private static final String CLOSE_FILL_STROKE_EVEN_ODD = "b*\n";
  private static final String CLOSE_FILL_STROKE = "b\n";
  private static final String STROKE = "S\n";
  private static final String CLOSE_STROKE = "s\n";

  private static final String DRAW_XOBJECT = " Do\n";

  /**
   * Null means the fill color is unknown or a pattern is selected.
   */
  protected Color fillColor;

  protected Color strokeColor;

  protected PdfPattern fillPattern;

  /**
   * Holds an owned copy of the last dash array written, where null means a solid line. dashPhase
   * holds the phase written with it.
   */
  private int dashArray[];
  private int dashPhase;

  /**
   * Writes d only on a real change. When the phase matches, the arrays are compared first by
   * reference, then by length, then element by element.
   */
  @Override
  public void setDash(int[] dashArray, int phase)
  {
    if(pathOpen) throw new IllegalStateException();
    // If both arrays are null the line is already solid, so nothing is written even when the phase
    // differs.
    if(dashArray == null && this.dashArray == null)
        return;
    if(phase == dashPhase)
    {
        if(dashArray == this.dashArray)
            return;
        boolean hasChanged = false;
        if(this.dashArray != null && dashArray != null)
        {
            if(dashArray.length == this.dashArray.length)
            {
                // Any single differing element marks the pattern as changed.
                for(int i = 0; i < dashArray.length; i++)
                    hasChanged = hasChanged || dashArray[i] != this.dashArray[i];

            } else
            {
                hasChanged = true;
            }
        } else
        {
            hasChanged = true;
        }
        if(!hasChanged)
            return;
    }
    // For example setDash(new int[]{3, 2}, 0) writes "[ 3 2 ] 0 d". A null array writes "[] 0 d",
    // with phase 0 whatever phase was passed.
    PdfPrintStream stream = context.getStream();
    stream.writeText("[");
    if(null != dashArray)
    {
        for(int i = 0; i < dashArray.length; i++)
            stream.writeText(" " + dashArray[i]);

        stream.writeText(" ] " + phase + " d\n");
    } else
    {
        stream.writeText("] 0 d\n");
    }
    commit(stream);
    // Values are copied into an owned array, reusing it when the length matches, so that a caller
    // changing its own array later cannot make the cache disagree with the stream.
    if(null != dashArray)
    {
        if(null == this.dashArray || this.dashArray.length != dashArray.length)
            this.dashArray = new int[dashArray.length];
        for(int i = 0; i < this.dashArray.length; i++)
            this.dashArray[i] = dashArray[i];

    } else
    {
        this.dashArray = null;
    }
    this.dashPhase = phase;
}

  private static final String DASH_START = "[";
  private static final String DASH_END = " ] ";
  private static final String DASH_EMPTY = "] 0 d\n";
  private static final String SET_DASH = " d\n";

  private double lineWidth;

  private int lineJoin;

  private int lineCap;

  private double miterLimit;

  /**
   * True from a path-construction call until a painting call, endPath, closePath or clip-ending
   * call. While it is true, the state setters are refused.
   */
  private boolean pathOpen;

}
