/*
 * Holds a chart label's font and layout settings and turns them into an AWT Font, optionally
 * through a FontCache. The settings are name, style bits, a fixed or model-scaled size, rotation,
 * alignment, fitting and wrapping. Sizes move between model and device units through a
 * CoordinateMapper: fixedSize decides whether fontSize (device) or scaledSize (model) governs.
 * layout measures a vector of lines against a model-space box and stores the measured device size,
 * which getTextSize converts back and reset clears. paint draws the text with an optional shadow
 * and underline. fitFontSize and layout rewrite the size fields as a side effect.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.BidiTextHelper;
import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.FontCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

public class LabelFormatter
  implements Serializable
{
  private static final int FIT_STEP = 10;
  private static final int MIN_FIT_SIZE = 32;
  private static final int LINE_STEP = 10;
  private static final int MAX_FONT_SIZE_DEFAULT = 32;
  private static final int STYLE_BOLD = 1;
  private static final int STYLE_ITALIC = 2;
  private static final int NO_EXTENT = -1;
  private static final int MAX_SCALED_SIZE_DEFAULT = 200;
  private static final int MAX_POINT_SIZE = 2200;
  private static final int ZERO_INDEX = 0;
  /**
   * 128 and 6000 are the bounds clampFontSize and clampScaledSize apply, written there as
   * literals.
   */
  private static final int MAX_FONT_SIZE = 128;
  private static final int MIN_INDEX = 0;
  private static final int MAX_SCALED_SIZE = 6000;
  /**
   * linePosition places 0 at the left, 2 at the right, and centres any other value.
   */
  public static final int ALIGN_START = 0;
  public static final int ALIGN_MIDDLE = 1;
  public static final int ALIGN_END = 2;
  public static final int VALIGN_TOP = 0;
  public static final int VALIGN_MIDDLE = 1;
  public static final int VALIGN_BOTTOM = 2;
  public static final int UNITS_DEFAULT = 0;
  public static final int UNITS_POINTS = 1;
  public static final int UNITS_PIXELS = 2;
  /**
   * Style bit tested by paint to draw an underline; toFontStyle leaves it out of the Font style.
   */
  public static final int FLAG_UNDERLINE = 4;
  /**
   * Codes read by getRotationRadians and getExtent; ROTATE_ANY falls to their defaults, giving 0
   * radians and an extent of -1.
   */
  public static final int ROTATE_0 = 0;
  public static final int ROTATE_90 = 1;
  public static final int ROTATE_270 = 2;
  public static final int ROTATE_45 = 3;
  public static final int ROTATE_180 = 4;
  public static final int ROTATE_315 = 5;
  public static final int ROTATE_ANY = 6;
  public static final int UNIT_INT = 0;
  public static final int UNIT_BYTE = 1;
  public static final int UNIT_SHORT = 2;
  public static final int UNIT_LONG = 3;
  private String fontName;
  /**
   * When true fontSize is the authoritative size in device points; otherwise scaledSize, in model
   * units, is converted through the mapper at each use.
   */
  private boolean fixedSize;
  private int fontSize;
  private int scaledSize;
  private int fontStyle;
  private int rotation;
  private int horizontalAlign;
  private int verticalAlign;
  /**
   * Kept false whenever fixedSize is true; the constructor, setFitMode and layout all enforce
   * this.
   */
  private boolean autoFit;
  private boolean outlined;
  private boolean wrap;
  /**
   * Device-unit size measured by the last layout; null before the first layout and after reset.
   */
  private Dimension textSize;
  /**
   * May be null, in which case createFont builds a new Font for each request.
   */
  private FontCache fontFactory;
  
  public LabelFormatter(FontCache fontCache, String fontName, int fontStyle, boolean fixedSize, int fontSize, int scaledSize, int rotation, int horizontalAlign, int verticalAlign, boolean autoFit, boolean outlined, boolean wrap)
  {
    fontFactory = fontCache;
    this.fontName = fontName;
    this.fontStyle = fontStyle;
    this.fixedSize = fixedSize;
    this.fontSize = fontSize;
    this.scaledSize = scaledSize;
    // Only the size that will be used is clamped; the other is stored as given and reclamped when
    // read through getFontSize or getScaledSize.
    if (this.fixedSize) {
      this.fontSize = clampFontSize(this.fontSize);
    } else {
      this.scaledSize = clampScaledSize(this.scaledSize);
    }
    this.rotation = rotation;
    this.horizontalAlign = horizontalAlign;
    this.verticalAlign = verticalAlign;
    this.autoFit = (autoFit && (!fixedSize));
    this.outlined = outlined;
    this.wrap = wrap;
  }
  
  /**
   * A formatter whose text has a colour of its own, aligned horizontally only.
   */
  public LabelFormatter(FontCache fontCache, String fontName, int fontStyle, boolean fixedSize, int fontSize, int scaledSize, Color textColor, int horizontalAlign, int rotation, boolean autoFit, boolean outlined, boolean wrap)
  {
    // Vertical alignment is passed as 0, which linePosition treats as top.
    this(fontCache, fontName, fontStyle, fixedSize, fontSize, scaledSize, rotation, horizontalAlign, 0, autoFit, outlined, wrap);
    this.textColor = textColor;
  }

  /**
   * The colour of the text; null where the label's fill gives it.
   */
  private Color textColor;

  public Color getTextColor()
  {
    return textColor;
  }

  /**
   * copyFrom leaves textSize unset, so the copy reports no measured size until it is laid out.
   */
  public LabelFormatter(LabelFormatter formatter)
  {
    copyFrom(formatter);
  }
  
  /**
   * Searches for the largest size whose measured text fits constraints, wrapping at
   * constraints.width when wrap is on. It climbs from 10 in steps of 10 until a size fails, then
   * bisects between the last good size and the failing one. For example, if 30 fits and 40 does
   * not, it tries 35, 37 and so on, ending on the largest fitting size in 30..39. If even 10
   * fails, the result can be 0. It also stores the result in fontSize and its model equivalent in
   * scaledSize.
   */
  private int fitFontSize(Graphics g, String text, Dimension constraints, CoordinateMapper mapper)
  {
    int step = 10;
    int fontSize = 10;
    int lastSize = 0;
    if (text != null)
    {
      // grow in steps until the text no longer fits, then bisect between the last two sizes
      do
      {
        Dimension size = measureText(g, text, fontSize, constraints, null);
        if ((size.width > constraints.width) || (size.height > constraints.height)) {
          break;
        }
        fontSize += step;
        lastSize += step;
      } while (true);
      do
      {
        int middle = lastSize + (fontSize - lastSize) / 2;
        Dimension size = measureText(g, text, middle, constraints, null);
        if ((size.width <= constraints.width) && (size.height <= constraints.height)) {
          lastSize = middle;
        } else {
          fontSize = middle;
        }
      } while (lastSize != fontSize - 1);
      // Reached only for non-null text; for null the fields stay unchanged and 0 is returned.
      this.fontSize = lastSize;
      scaledSize = mapper.toModelHeight(this.fontSize);
    }
    return lastSize;
  }
  
  /**
   * Returns the smallest fitted size over all non-empty String elements, capped at the mapper's
   * device extent height; other element types are skipped. Each fitFontSize call overwrites
   * fontSize and scaledSize, so afterwards those fields hold the last line's fit, not the minimum.
   */
  private int minLineHeight(Graphics g, Vector labels, Dimension constraints, CoordinateMapper mapper)
  {
    int size = 0;
    int fit = mapper.getExtent().height;
    int n = labels.size();
    for (int i = 0; i < n; i++)
    {
      Object label = labels.elementAt(i);
      if ((label != null) && (label.getClass().getName().equals("java.lang.String")))
      {
        String text = (String)label;
        if (text.length() > 0) {
          fit = Math.min(fit, fitFontSize(g, text, constraints, mapper));
        }
      }
    }
    return fit;
  }
  
  public void copyFrom(LabelFormatter formatter)
  {
    // The font cache is shared by reference, and textSize is deliberately not copied.
    fontFactory = formatter.fontFactory;
    fontName = formatter.fontName;
    fontStyle = formatter.fontStyle;
    fixedSize = formatter.fixedSize;
    fontSize = formatter.fontSize;
    scaledSize = formatter.scaledSize;
    rotation = formatter.rotation;
    horizontalAlign = formatter.horizontalAlign;
    verticalAlign = formatter.verticalAlign;
    autoFit = formatter.autoFit;
    outlined = formatter.outlined;
    wrap = formatter.wrap;
    textColor = formatter.textColor;
  }
  
  /**
   * canvas must be a ChartCanvas, since it supplies the bidi helper. Each line is translated,
   * measured unwrapped at the same size and placed by linePosition. Any shadow is drawn first in
   * shadowColor, and the previous colour is restored before the main text so the caller's colour
   * survives.
   */
  public void paint(Graphics g, Component canvas, String text, Rectangle bounds, Color shadowColor, Dimension shadow, CoordinateMapper mapper, int maxLines)
  {
    int fontSize = getFontSize(mapper);
    int style = toFontStyle(fontStyle);
    Font font = createFont(fontName, style, fontSize);
    FontMetrics fontMetrics = g.getFontMetrics(font);
    g.setFont(font);
    Vector lines = new Vector();
    int n = 1;
    if (wrap) {
      // wrapText adds exactly one line per wrapLine call, so n matches the number of elements
      // added.
      n = wrapText(text, lines, bounds.width, fontMetrics);
    } else {
      lines.addElement(text);
    }
    ChartCanvas cc = (ChartCanvas)canvas;
    BidiTextHelper bidi = cc.getBidiTextHelper();
    Point pos = new Point(0, 0);
    Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    Dimension constraints = new Dimension(r.width, r.height);
    for (int m = 0; m < n; m++)
    {
      String string = bidi.translate(cc, (String)lines.elementAt(m));
      // The shadow widens the measured width by shadow.width + 1, so an underline also spans the
      // shadow offset.
      Dimension extent = measureText(g, string, fontSize, constraints, shadow, false);
      pos = linePosition(m, n, fontMetrics, r, extent);
      if (shadow != null)
      {
        Point shadowPos = new Point(pos.x + shadow.width, pos.y + shadow.height);
        Color c = g.getColor();
        g.setColor(shadowColor);
        g.drawString(string, shadowPos.x, shadowPos.y);
        if ((fontStyle & 0x4) != 0) {
          // Underlines are drawn as extent.height / 10 one-pixel rules, starting that far below
          // the baseline. For a 30-pixel line that gives three rules at baseline +3, +4 and +5.
          for (int i = 0; i < extent.height / 10; i++) {
            g.drawLine(shadowPos.x, shadowPos.y + i + extent.height / 10, shadowPos.x + extent.width, shadowPos.y + i + extent.height / 10);
          }
        }
        g.setColor(c);
      }
      g.drawString(string, pos.x, pos.y);
      if ((fontStyle & 0x4) != 0) {
        for (int i = 0; i < extent.height / 10; i++) {
          g.drawLine(pos.x, pos.y + i + extent.height / 10, pos.x + extent.width, pos.y + i + extent.height / 10);
        }
      }
    }
  }
  
  private Point linePosition(int line, int lineCount, FontMetrics fontMetrics, Rectangle r, Dimension extent)
  {
    Point pos = new Point(0, 0);
    switch (horizontalAlign)
    {
    case 0: 
      pos.x = r.x;
      break;
    case 2: 
      pos.x = (r.x + r.width - extent.width);
      break;
    default: 
      pos.x = (r.x + (r.width - extent.width) / 2);
      break;
    }
    switch (verticalAlign)
    {
    case 0: 
      int yOffs = (line + 1) * extent.height;
      pos.y = (r.y + yOffs - fontMetrics.getDescent());
      break;
    case 2: 
      yOffs = (lineCount - line - 1) * extent.height;
      pos.y = (r.y + r.height - yOffs - fontMetrics.getDescent());
      break;
    default: 
      yOffs = (line + 1) * extent.height;
      int yStart = (r.height - lineCount * extent.height) / 2;
      pos.y = (r.y + yStart + yOffs - fontMetrics.getDescent());
    }
    return pos;
  }
  
  // returns 1 if the text is too high and 2 if it is too wide (both may be set)
  public int layout(Graphics g, ChartCanvas canvas, boolean autoFitAllowed, int minFit, int maxFit, int fit, Vector lines, Dimension textSize, CoordinateMapper mapper)
  {
    // Any nonzero rotation code counts as rotated: the model box's width and height are swapped
    // when converted to device units, and swapped back on output.
    boolean rotated = getRotation() != 0;
    Dimension maxSize;
    if (rotated) {
      maxSize = new Dimension(mapper.roundYLength(textSize.height), mapper.roundXLength(textSize.width));
    } else {
      maxSize = mapper.toDeviceDimension(textSize);
    }
    // The autoFitAllowed argument, not the autoFit field, decides this. Fitting stores the clamped
    // model size in scaledSize and turns autoFit off so later calls keep it.
    if ((autoFitAllowed) && (!fixedSize))
    {
      fit = minLineHeight(g, lines, maxSize, mapper);
      fit = mapper.toModelHeight(fit);
      if (fit < minFit) {
        fit = minFit;
      }
      if (fit > maxFit) {
        fit = maxFit;
      }
      scaledSize = fit;
      autoFit = false;
    }
    this.textSize = new Dimension(0, 0);
    int style = toFontStyle(fontStyle);
    // Without fitting, the caller's fit, in model units, sets the measuring font, and scaledSize
    // is left unchanged.
    int size = mapper.roundYLength(fit);
    FontMetrics fontMetrics = g.getFontMetrics(createFont(fontName, style, size));
    int i = 0;
    while (i < lines.size())
    {
      String line = (String)lines.elementAt(i);
      if ((line != null) && (line.length() > 0))
      {
        Dimension d = new Dimension(0, 0);
        Vector wordArray = new Vector();
        if (wrap) {
          wrapText(line, wordArray, maxSize.width, fontMetrics);
        } else {
          wordArray.addElement(line);
        }
        Dimension lineSize = measureLines(wordArray, fontMetrics);
        this.textSize.width = Math.max(this.textSize.width, lineSize.width);
        // Height is the maximum over input lines, not their sum, so the stored size is that of the
        // largest single wrapped line block.
        this.textSize.height = Math.max(this.textSize.height, lineSize.height);
      }
      i++;
    }
    int nLines = 0;
    if (this.textSize.height > maxSize.height) {
      nLines++;
    }
    if (this.textSize.width > maxSize.width) {
      nLines += 2;
    }
    // The caller's textSize is both input and output: it is rewritten as the measured size, capped
    // at the allowed box, in model units.
    maxSize.width = Math.min(maxSize.width, this.textSize.width);
    maxSize.height = Math.min(maxSize.height, this.textSize.height);
    if (rotated)
    {
      textSize.width = mapper.toModelWidth(maxSize.height);
      textSize.height = mapper.toModelHeight(maxSize.width);
    }
    else
    {
      textSize.width = mapper.toModelWidth(maxSize.width);
      textSize.height = mapper.toModelHeight(maxSize.height);
    }
    return nLines;
  }
  
  public Dimension getTextSize(CoordinateMapper mapper)
  {
    Dimension size = null;
    if (textSize != null)
    {
      // Returns a fresh converted copy, so callers cannot change the stored measurement; null
      // before layout or after reset.
      size = new Dimension(textSize);
      size.width = mapper.toModelWidth(textSize.width);
      size.height = mapper.toModelHeight(textSize.height);
    }
    return size;
  }
  
  public Font getFont(CoordinateMapper mapper)
  {
    int size = getFontSize(mapper);
    int style = toFontStyle(fontStyle);
    return createFont(fontName, style, size);
  }
  
  private Font createFont(String fontName, int style, int size)
  {
    Font font;
    if (fontFactory != null) {
      font = fontFactory.get(fontName, style, size);
    } else {
      font = new Font(fontName, style, size);
    }
    return font;
  }
  
  public int getFontSize(CoordinateMapper mapper)
  {
    // Either path is clamped to 1..128; for example a scaled size that maps to 150 device units
    // yields 128.
    int size = fixedSize ? fontSize : mapper.roundYLength(scaledSize);
    size = clampFontSize(size);
    return size;
  }
  
  public int getScaledSize(CoordinateMapper mapper)
  {
    // Clamped to 1..6000 in model units.
    int size = fixedSize ? mapper.toModelHeight(fontSize) : scaledSize;
    size = clampScaledSize(size);
    return size;
  }
  
  public int getHorizontalAlign()
  {
    return horizontalAlign;
  }
  
  public int getRotation()
  {
    return rotation;
  }
  
  /**
   * Codes 1 to 5 map to -90, -270, -45, -180 and -315 degrees; 0, ROTATE_ANY and unknown codes
   * give 0.
   */
  public double getRotationRadians()
  {
    double angle = 0.0D;
    switch (rotation)
    {
    case 1: 
      angle = Math.toRadians(-90.0D);
      break;
    case 2: 
      angle = Math.toRadians(-270.0D);
      break;
    case 3: 
      angle = Math.toRadians(-45.0D);
      break;
    case 4: 
      angle = Math.toRadians(-180.0D);
      break;
    case 5: 
      angle = Math.toRadians(-315.0D);
      break;
    }
    return angle;
  }
  
  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }
  
  /**
   * Returns 1 unless wrap is on, in which case it counts the lines wrapText produces at width with
   * the current font.
   */
  public int countLines(Graphics g, String text, int width, Dimension constraints, CoordinateMapper mapper)
  {
    FontMetrics fontMetrics = getFontMetrics(g, mapper);
    Vector lines = new Vector();
    int n = 1;
    if (wrap) {
      n = wrapText(text, lines, width, fontMetrics);
    }
    return n;
  }
  
  public FontMetrics getFontMetrics(Graphics g, CoordinateMapper mapper)
  {
    int size = getFontSize(mapper);
    int style = toFontStyle(fontStyle);
    return g.getFontMetrics(createFont(fontName, style, size));
  }
  
  /**
   * The returned rectangle is a copy of bounds; the per-line measurement does not change it.
   */
  public Rectangle measureBounds(Graphics g, String text, Rectangle bounds, Dimension shadow, CoordinateMapper mapper)
  {
    int fontSize = getFontSize(mapper);
    FontMetrics fontMetrics = getFontMetrics(g, mapper);
    int leading = fontMetrics.getLeading();
    Vector lines = new Vector();
    if (wrap) {
      wrapText(text, lines, bounds.width, fontMetrics);
    } else {
      lines.addElement(text);
    }
    Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    Dimension constraints = new Dimension(0, 0);
    constraints = new Dimension(r.width, r.height);
    int maxWidth = 0;
    int nLines = lines.size();
    for (int i = 0; i < nLines; i++)
    {
      String textRect = (String)lines.elementAt(i);
      Dimension d = measureText(g, textRect, fontSize, constraints, shadow, false);
      maxWidth = Math.max(d.width, maxWidth);
    }
    return r;
  }
  
  /**
   * These overloads default to the wrap field and use only a width constraint; the height of a
   * Dimension constraint is never applied.
   */
  public Dimension measureText(Graphics g, String text, int fontSize, int widthConstraint, Dimension shadow)
  {
    return measureText(g, text, fontSize, widthConstraint, shadow, wrap);
  }
  
  public Dimension measureText(Graphics g, String text, int fontSize, Dimension sizeConstraint, Dimension shadow)
  {
    return measureText(g, text, fontSize, sizeConstraint.width, shadow, wrap);
  }
  
  public Dimension measureText(Graphics g, String text, int fontSize, int widthConstraint, Dimension extentRequired, boolean wrap)
  {
    Dimension sizeConstraint = new Dimension(widthConstraint, 0);
    return measureText(g, text, fontSize, sizeConstraint, extentRequired, wrap);
  }
  
  /**
   * Core measurement: wraps at sizeConstraint.width if asked, then sums line heights. A shadow
   * adds shadow.width + 1 to the width but nothing to the height.
   */
  public Dimension measureText(Graphics g, String text, int fontSize, Dimension sizeConstraint, Dimension shadow, boolean wrap)
  {
    int style = toFontStyle(fontStyle);
    FontMetrics fontMetrics = g.getFontMetrics(createFont(fontName, style, fontSize));
    Vector wordArray = new Vector();
    if (wrap) {
      wrapText(text, wordArray, sizeConstraint.width, fontMetrics);
    } else {
      wordArray.addElement(text);
    }
    Dimension d = measureLines(wordArray, fontMetrics);
    if (shadow != null) {
      d.width = (d.width + shadow.width + 1);
    }
    return d;
  }
  
  /**
   * Gives the label's length along its reading direction for the current rotation. Diagonal codes
   * use the larger side times the square root of 2, so 30 by 10 gives sqrt(1800), truncated to 42.
   * Codes without a case return -1.
   */
  public int getExtent(Dimension textSize)
  {
    int extent = -1;
    switch (rotation)
    {
    case 0: 
    case 4: 
      extent = textSize.width;
      break;
    case 1: 
    case 2: 
      extent = textSize.height;
      break;
    case 3: 
    case 5: 
      extent = (int)Math.sqrt(2.0D * Math.pow(Math.max(textSize.width, textSize.height), 2.0D));
    }
    return extent;
  }
  
  /**
   * Width is the widest line; height is the line count times ascent plus descent, with leading
   * excluded. An empty vector gives 0 by 0.
   */
  private Dimension measureLines(Vector lines, FontMetrics fontMetrics)
  {
    int n = lines.size();
    Dimension d = new Dimension(0, 0);
    int fitWidth = 0;
    for (int i = 0; i < n; i++)
    {
      String line = (String)lines.elementAt(i);
      fitWidth = fontMetrics.stringWidth(line);
      d.width = Math.max(d.width, fitWidth);
    }
    d.height = (n * (fontMetrics.getAscent() + fontMetrics.getDescent()));
    return d;
  }
  
  /**
   * Size precedence is auto-fit, then fixed size, then scaled size, and the result is clamped to
   * 1..128. autoFit stays on here, so every call refits and rewrites fontSize and scaledSize.
   */
  public Dimension measureFitted(Graphics g, String text, Rectangle r, CoordinateMapper mapper, Dimension shadow)
  {
    int fontSize;
    if (autoFit) {
      fontSize = fitFontSize(g, text, new Dimension(r.width, r.height), mapper);
    } else if (fixedSize) {
      fontSize = this.fontSize;
    } else {
      fontSize = mapper.roundYLength(scaledSize);
    }
    fontSize = clampFontSize(fontSize);
    return measureText(g, text, fontSize, new Dimension(r.width, r.height), shadow);
  }
  
  /**
   * Forgets the text size the last layout measured, so getTextSize is null until layout runs
   * again.
   */
  public void reset()
  {
    this.textSize = null;
  }

  /**
   * Turns fitting on (any mode but 0) or off; a fixed size is never fitted.
   */
  public void setFitMode(int mode)
  {
    this.autoFit = (mode != 0) && (!this.fixedSize);
  }

  public void setHorizontalAlign(int horizontalAlign)
  {
    this.horizontalAlign = horizontalAlign;
  }
  
  public void setVerticalAlign(int verticalAlign)
  {
    this.verticalAlign = verticalAlign;
  }
  
  /**
   * For example 0 or a negative value becomes 1, and 200 becomes 128.
   */
  private int clampFontSize(int fontSize)
  {
    if (fontSize > 128) {
      fontSize = 128;
    }
    if (fontSize <= 0) {
      fontSize = 1;
    }
    return fontSize;
  }
  
  private int clampScaledSize(int scaledSize)
  {
    if (scaledSize > 6000) {
      scaledSize = 6000;
    }
    if (scaledSize <= 0) {
      scaledSize = 1;
    }
    return scaledSize;
  }
  
  // maps the label style bits onto java.awt.Font style constants
  protected static int toFontStyle(int style)
  {
    int fontStyle = 0;
    // Bit 0x1 becomes Font.BOLD and bit 0x2 becomes Font.ITALIC. Bit 0x4 has no Font counterpart
    // and is left for paint to draw.
    fontStyle += ((style & 0x1) != 0 ? 1 : 0);
    fontStyle += ((style & 0x2) != 0 ? 2 : 0);
    return fontStyle;
  }
  
  /**
   * text must not be null. An empty text still yields one empty line, because wrapLine's
   * whole-remainder test passes with zero width.
   */
  public int wrapText(String text, Vector lines, int width, FontMetrics fontMetrics)
  {
    char[] cbuf = text.toCharArray();
    int nlines = 0;
    int pos = 0;
    do
    {
      nlines++;
      
      pos = wrapLine(pos, cbuf, lines, width, fontMetrics);
    } while ((pos > 0) && (pos < cbuf.length));
    return nlines;
  }
  
  // adds one line starting at offset and returns the start of the next one, or -1 when done
  private int wrapLine(int offset, char[] cbuf, Vector lines, int width, FontMetrics fontMetrics)
  {
    boolean pendingSpace = false;
    int next = -1;
    int previous = -1;
    int lineBreak = cbuf.length - 1;
    int lineStart = offset;
    int lineEnd = lineBreak;
    int i = lineBreak;
    // The whole remainder is tested first so the common short case avoids the scan.
    if (fontMetrics.charsWidth(cbuf, lineStart, i - lineStart + 1) <= width)
    {
      lines.add(String.valueOf(cbuf, lineStart, i - lineStart + 1));
      next = -1;
      return next;
    }
    i = lineBreak;
    while (i >= lineStart) {
      if (cbuf[i] == ' ')
      {
        if (!pendingSpace)
        {
          pendingSpace = true;
          if (i + 1 < lineEnd)
          {
            previous = next;
            next = i + 1;
          }
        }
      }
      else if (pendingSpace)
      {
        lineBreak = i;
        pendingSpace = false;
        
        int len = i - lineStart + 1;
        if (fontMetrics.charsWidth(cbuf, lineStart, len) <= width)
        {
          lines.add(String.valueOf(cbuf, lineStart, len));
          return next;
        }
      }
      i--;
    }
    // Nothing fit: the line runs to the leftmost candidate break found, or to the end when there
    // were no spaces.
    lines.add(String.valueOf(cbuf, lineStart, lineBreak - lineStart + 1));
    if (!pendingSpace) {
      return next;
    }
    return previous;
  }
  
  /**
   * A separate word wrapper that clears words, then splits on newlines and spaces; each entry ends
   * with a trailing space. A newline is honoured only when the text before it is narrower than
   * width. Otherwise the text is split at spaces, so the newline can stay inside a word.
   */
  public int wrapWords(String text, Vector words, int width, FontMetrics fontMetrics)
  {
    String t = new String("");
    String b = new String();
    words.removeAllElements();
    int offset = 0;
    int nlines = 0;
    int tempWidth = 0;
    int widthOffset = 0;
    int stringWidth = 0;
    int spaceOffset = 0;
    // A fixed per-word gap is taken from the width of the string "2" rather than a space.
    int spaceWidth = fontMetrics.stringWidth("2");
    
    int nLines = 0;
    while (offset < text.length())
    {
      boolean CRLF = false;
      
      int crlfOffset = text.indexOf('\n', offset);
      int spaceIndex = text.indexOf(' ', offset);
      if (crlfOffset != -1) {
        CRLF = fontMetrics.stringWidth(text.substring(offset, crlfOffset)) < width;
      } else {
        CRLF = false;
      }
      if (CRLF)
      {
        boolean firstString = t.length() == 0;
        if (!firstString)
        {
          words.addElement(t);
          t = new String();
        }
        String myT = text.substring(offset, crlfOffset);
        String myBuf = t.concat(myT).concat(" ");
        spaceOffset = myT.length();
        stringWidth = fontMetrics.stringWidth(myT);
        if (myBuf.length() != 0) {
          words.addElement(myBuf);
        }
        tempWidth = 0;
        t = new String();
        offset += spaceOffset + 1;
      }
      else
      {
        if (spaceIndex != -1) {
          b = text.substring(offset, spaceIndex);
        } else {
          b = text.substring(offset);
        }
        spaceOffset = b.length();
        stringWidth = fontMetrics.stringWidth(b);
        tempWidth += stringWidth + spaceWidth;
        // Words accumulate their width plus the gap. For example, at width 100 with 20-pixel words
        // and a 10-pixel gap, the running total goes 30, 60, 90, 120, so the fourth word starts a
        // new entry. That entry's total restarts at the word width alone.
        if (tempWidth >= width)
        {
          if (t.length() != 0) {
            words.addElement(t);
          }
          tempWidth = stringWidth;
          t = new String();
        }
        t = t.concat(b).concat(" ");
        offset += spaceOffset + 1;
      }
    }
    if (t.length() > 0) {
      words.addElement(t);
    }
    nLines = words.size();
    return nLines;
  }
  
  public boolean isWrapped()
  {
    return wrap;
  }
  
  /**
   * Longer text is cut so the result is exactly length characters including "...", for example
   * "abcdefgh" at 6 gives "abc..."; lengths of 3 or less leave text unchanged.
   */
  public String truncate(String text, int length)
  {
    String truncate = text;
    if ((text.length() > length) && (length > 3)) {
      truncate = text.substring(0, length - 3).concat("...");
    }
    return truncate;
  }
}
