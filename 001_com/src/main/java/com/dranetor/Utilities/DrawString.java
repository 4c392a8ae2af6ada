package com.dranetor.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GraphicAttribute;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.AttributedString;
import java.util.Map;

/**
 * A class which can draw strings with underline, strikethrough
 * and letter-to-letter tracking.
 */
public class DrawString {

  // PUBLIC data

  public static final boolean useTextLayout = false;

  // PRIVATE data

  private static final int spaceFactor = 10;

  private boolean antiAliasText = true;      // use anti-aliased text
  private boolean useDesktopHints = true;    // use system font anti-aliasing
  private boolean fractionalMetrics = true;  // use fractional size/position
  private final Graphics2D graphics;         // graphics context
  private int drawDepth;                     // depth of draw nesting
  private Map savedHints;                    // RenderingHints array

  /**
   * Create a DrawString which uses the configured rendering hints.
   */
  public DrawString(Graphics2D g) {
    graphics = g;
  }

  /**
   * Create a DrawString which uses the suggested rendering hints.
   */
  public DrawString(Graphics2D g, boolean desktop, boolean antialias,
                    boolean fractional) {
    graphics = g;
    antiAliasText = antialias;
    useDesktopHints = desktop;
    fractionalMetrics = fractional;
  }

  /**
   * Apply configured rendering hints to subsequent operations.
   */
  public void beginDrawing() {
    applyRenderingHints();
  }

  /**
   * Restore original rendering hints after subsequent operations.
   */
  public void endDrawing() {
    restoreRenderingHints();
  }

  /**
   * Get the width of a string in a given font and with the given tracking.
   * @param s String to examine
   * @param font Font to render the string with
   * @param direction Text direction, or null for default
   * @param spacing Advance per character if positive
   * @param characterJustify True to measure character by character (for CJK text)
   * @return Width in points
   */
  public float getWidth(String s, Font font, Boolean direction, float spacing,
                        boolean characterJustify) {
    if (s == null || s.length() == 0) {
      return 0;
    }
    applyRenderingHints();
    graphics.setFont(font);
    float width = measureWidth(s, direction, spacing, characterJustify);
    restoreRenderingHints();
    return width;
  }

  /**
   * Get the width of a string in a given font and with the given tracking.
   * @param ca Characters to examine
   * @param offset Offset of string to examine
   * @param length Length of substring to examine
   * @param font Font to render the string with
   * @param direction Text direction, or null for default
   * @param spacing Advance per character if positive
   * @param characterJustify True to measure character by character (for CJK text)
   * @return Width in points
   */
  public float getWidth(char[] ca, int offset, int length, Font font,
                        Boolean direction, float spacing, boolean characterJustify) {
    if (ca == null || length == 0) {
      return 0;
    }
    String s = new String(ca, offset, length);
    return getWidth(s, font, direction, spacing, characterJustify);
  }

  /**
   * Get the width of a character in a given font and with the given tracking.
   * @param c Character to examine
   * @param font Font to render the string with
   * @param direction Text direction, or null for default
   * @param spacing Advance per character if positive
   * @param characterJustify True to measure character by character (for CJK text)
   * @return Width in points
   */
  public float getWidth(char c, Font font, Boolean direction, float spacing,
                        boolean characterJustify) {
    return getWidth(new String(new char[] {c}), font, direction, spacing,
                    characterJustify);
  }

  /**
   * Draw a string in the given font and color,
   * with track and kern amounts, and optional underline and
   * strikethrough.
   */
  public void draw(String s, float x, float y, Font font, Color color,
                   boolean underline, boolean strikethrough, Boolean direction,
                   float spacing, boolean characterJustify) {
    if (s == null || s.length() == 0) {
      return;
    }
    applyRenderingHints();
    graphics.setFont(font);
    graphics.setColor(color);
    LineMetrics lm = null;
    float width = 0;
    if (underline || strikethrough) {
      lm = font.getLineMetrics(s, graphics.getFontRenderContext());
      width = measureWidth(s, direction, spacing, characterJustify);
    }
    if (underline) {
      drawUnderline(x, y, lm, width);
    }
    drawText(s, x, y, direction, spacing, characterJustify);
    if (strikethrough) {
      drawStrikethrough(x, y, lm, width);
    }
    restoreRenderingHints();
  }

  /**
   * Draw a string in the given font and color,
   * with track and kern amounts, and optional underline and
   * strikethrough.
   */
  public void draw(char[] ca, int offset, int length, float x, float y,
                   Font font, Color color, boolean underline, boolean strikethrough,
                   Boolean direction, float spacing, boolean characterJustify) {
    if (ca == null || length == 0) {
      return;
    }
    String s = new String(ca, offset, length);
    draw(s, x, y, font, color, underline, strikethrough, direction, spacing,
         characterJustify);
  }

  /**
   * Draw a character in the given font and color,
   * with track and kern amounts, and optional underline and
   * strikethrough.
   */
  public void draw(char c, float x, float y, Font font, Color color,
                   boolean underline, boolean strikethrough, Boolean direction,
                   float spacing, boolean characterJustify) {
    draw(String.valueOf(c), x, y, font, color, underline, strikethrough,
         direction, spacing, characterJustify);
  }

  /**
   * Apply appropriate rendering hints to the graphics.
   */
  private void applyRenderingHints() {
    // Calls nest: only the outermost call saves and changes hints, and printer graphics are never
    // touched. The depth is still counted for printers so the matching restore stays balanced.
    if (drawDepth++ > 0 || Environment.isPrinterGraphics(graphics)) {
      return;
    }
    savedHints = graphics.getRenderingHints();
    if (Environment.java2DCanAntiAliasText()) {
      boolean useTextAA = false;
      boolean useDesktop = false;
      if (useDesktopHints) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Map map =
          (Map)toolkit.getDesktopProperty("awt.font.desktophints");
        if (map != null) {
          graphics.setRenderingHints(map);
          useDesktop = true;
          // Desktop hints that already set text anti-aliasing take priority over antiAliasText.
          useTextAA = map.containsKey(RenderingHints.KEY_TEXT_ANTIALIASING);
        }
      }
      if (antiAliasText && !useTextAA) {
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // General shape anti-aliasing is forced only when no desktop hints were installed.
        if (!useDesktop) {
          graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
      }
      if (fractionalMetrics) {
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                  RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      }
    } else if (antiAliasText) {
      // Without Java2D text anti-aliasing, bold fonts get shape anti-aliasing off and others on;
      // this reads the font already on the graphics, which a caller's later setFont does not
      // affect.
      graphics.setRenderingHint
        (RenderingHints.KEY_ANTIALIASING,
         graphics.getFont().isBold()
         ? RenderingHints.VALUE_ANTIALIAS_OFF
         : RenderingHints.VALUE_ANTIALIAS_ON);
    }
  }

  /**
   * Restore original rendering hints to the graphics.
   */
  private void restoreRenderingHints() {
    // Must be paired one to one with applyRenderingHints; an unmatched call leaves drawDepth off
    // and later calls skip saving or restoring.
    if (--drawDepth > 0
        || Environment.isPrinterGraphics(graphics)) {
      return;
    }
    if (null != savedHints) {
      graphics.setRenderingHints(savedHints);
      savedHints = null;
    }
  }

  // Get the width of a string in a given font and with the given tracking.
  // If characterJustify is true then measure character by character.
  private float measureWidth(String s, Boolean direction, float spacing,
                             boolean characterJustify) {
    // Positive spacing is a fixed advance per character, so width is just count times spacing,
    // e.g. 5 chars at 7.5 give 37.5, whatever the font.
    if (spacing > 0) {
      return s.length() * spacing;
    }
    return characterJustify ? measureChars(s)
      : (float)graphics.getFontMetrics().getStringBounds(s, graphics).getWidth();
  }

  private float measureChars(String s) {
    Font font = graphics.getFont();
    FontRenderContext frc = graphics.getFontRenderContext();
    float width = 0;
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      CharacterAttribute ca =
        new CharacterAttribute(s.charAt(i), font, 0, true, frc);
      width += ca.getAdvance();
    }
    return width;
  }

  private float measureJustified(String s, Boolean direction,
                                 boolean characterJustify, float justifyGap,
                                 boolean includeLastChar) {
    Font font = graphics.getFont();
    FontRenderContext frc = graphics.getFontRenderContext();
    // Gaps after spaces are spaceFactor (10) times wider, matching the weights in
    // getJustificationScore.
    float spaceGap = justifyGap * spaceFactor;
    float width = 0;
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      int index = i;
      // Reference comparison works because callers pass the TextAttribute Boolean constant.
      if (direction == TextAttribute.RUN_DIRECTION_RTL) {
        index = len - i - 1;  // Render R to L left to right
      }
      char c = s.charAt(index);
      CharacterAttribute attr =
        new CharacterAttribute(c, font, 0, characterJustify, frc);
      width += attr.getAdvance();
      // Add inter-character gap (wider after spaces)
      if (includeLastChar || i < len - 1) {
        width += (c == ' ') ? spaceGap : justifyGap;
      }
    }
    return width;
  }

  // Return a score of how expandable the string is: each space
  // counts 10 and each other character 1.  The last character is
  // only counted if includeLastChar is true.
  public static int getJustificationScore(String s, boolean includeLastChar) {
    int len = s.length();
    // Excluding the last character; a string of length 0 gives len -1 and the loop adds nothing,
    // so the score is 0.
    if (!includeLastChar) --len;
    int space = 0;
    int script = 0;
    for (int i = 0; i < len; ++i) {
      if (s.charAt(i) == ' ') {
        ++space;
      } else {
        ++script;
      }
    }
    // Example: "ab c" with includeLastChar gives 1 space*10 + 3 = 13; without it "ab " gives 10 +
    // 2 = 12.
    return space * spaceFactor + script;
  }

  // Draw text on baseline y starting at x.
  // If characterJustify is true then draw character by character.
  private void drawText(String s, float x, float y, Boolean direction,
                        float spacing, boolean characterJustify) {
    if (spacing > 0) {
      drawSpacedChars(s, x, y, direction, spacing, characterJustify);
    } else {
      if (characterJustify) {
        drawPlain(s, x, y);
      } else {
        graphics.drawString(s, x, y);
      }
    }
  }

  // Draw the text character by character with a fixed advance per character.
  private void drawSpacedChars(String s, float x, float y, Boolean direction,
                               float spacing, boolean characterJustify) {
    Font font = graphics.getFont();
    FontRenderContext frc = graphics.getFontRenderContext();
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      int index = i;
      if (direction == TextAttribute.RUN_DIRECTION_RTL) {
        index = len - i - 1;  // Render R to L left to right
      }
      char c = s.charAt(index);
      CharacterAttribute attr =
        new CharacterAttribute(c, font, spacing, characterJustify, frc);
      // Positions come from i*spacing rather than each character's advance, so all characters sit
      // on a fixed grid.
      attr.draw(graphics, x + i * spacing, y);
    }
  }

  // Draw the text character by character, each with its own advance.
  private void drawPlain(String s, float x, float y) {
    Font font = graphics.getFont();
    FontRenderContext frc = graphics.getFontRenderContext();
    int len = s.length();
    float xx = x;
    for (int i = 0; i < len; ++i) {
      CharacterAttribute attr =
        new CharacterAttribute(s.charAt(i), font, 0, true, frc);
      attr.draw(graphics, xx, y);
      xx += attr.getAdvance();
    }
  }

  // Draw the text character by character to control justification gaps.
  private void drawJustified(String s, float x, float y, Boolean direction,
                             boolean characterJustify, float justifyGap,
                             boolean includeLastChar) {
    Font font = graphics.getFont();
    FontRenderContext frc = graphics.getFontRenderContext();
    float spaceGap = justifyGap * spaceFactor;
    int len = s.length();
    float xx = x;
    for (int i = 0; i < len; ++i) {
      int index = i;
      if (direction == TextAttribute.RUN_DIRECTION_RTL) {
        index = len - i - 1;  // Render R to L left to right
      }
      char c = s.charAt(index);
      CharacterAttribute attr =
        new CharacterAttribute(c, font, 0, characterJustify, frc);
      attr.draw(graphics, xx, y);
      xx += attr.getAdvance();
      // Add inter-character gap (wider after spaces)
      if (includeLastChar || i < len - 1) {
        xx += (c == ' ') ? spaceGap : justifyGap;
      }
    }
  }

  // Create a TextLayout object from this DrawString's state,
  // potentially add per-character placement attributes.
  private TextLayout createTextLayout(String s, Boolean direction,
                                      float spacing, boolean characterJustify) {
    AttributedString as = new AttributedString(s);
    as.addAttribute(TextAttribute.FONT, graphics.getFont());
    as.addAttribute(TextAttribute.FOREGROUND, graphics.getColor());
    if (direction != null) {
      as.addAttribute(TextAttribute.RUN_DIRECTION, direction);
    }
    if (spacing > 0 || characterJustify) {
      addCharacterAttributes(as, 0, s, graphics.getFont(), spacing,
                             characterJustify, graphics.getFontRenderContext());
    }
    return createTextLayoutFrom(as);
  }

  // Create a TextLayout object from an AttributedString object.
  private TextLayout createTextLayoutFrom(AttributedString as) {
    return new TextLayout(as.getIterator(), graphics.getFontRenderContext());
  }

  // Draw an underline as a horizontal line under the text.
  private void drawUnderline(float x, float y, LineMetrics lm, float width) {
    float uo = lm.getUnderlineOffset();
    float ut = lm.getUnderlineThickness();
    // If insane thickness value, substitute reasonable value
    if (ut < lm.getDescent() * 0.2f) {
      ut = lm.getDescent() * 0.2f;
    }
    // Place underline at least the thickness value below the text
    if (uo < ut) {
      uo = ut;
    }
    drawLine(x, y + uo, width, ut);
  }

  // Draw a strikethrough line through the text.
  private void drawStrikethrough(float x, float y, LineMetrics lm,
                                 float width) {
    float so = lm.getStrikethroughOffset();
    float bt = lm.getStrikethroughThickness();
    // If insane thickness value, substitute reasonable value
    if (bt < lm.getDescent() * 0.2f) {
      bt = lm.getDescent() * 0.2f;
    }
    drawLine(x, y + so, width, bt);
  }

  // Draw an horizontal line.
  private void drawLine(float x, float y, float width, float thickness) {
    // The stroke is restored so callers' graphics state is left unchanged.
    Stroke saved = graphics.getStroke();
    graphics.setStroke(new BasicStroke(thickness));
    graphics.draw(new Line2D.Float(x, y, x + width, y));
    graphics.setStroke(saved);
  }

  // Offset added to Ascii and Latin1 characters the font cannot display
  // when the shifted character (U+F000 range) is displayable.
  private static final int symbolOffset = 61440;

  /**
   * Check a string for symbol font compatibility.
   * Each Ascii or Latin1 character which the font cannot display
   * is replaced by the character offset by symbolOffset, if the font
   * can display that one.
   * If no character needs replacing, the string is returned unmodified.
   * @param s The string to walk
   * @param font The font to check map glyphs against
   */
  public static String checkForSymbols(String s, Font font) {
    int len = s.length();
    if (len == 0) {
      return s;
    }

    // Determine if any character needs to be replaced.
    boolean replaceable = false;
    for (int i = 0; i < len; ++i) {
      char ch = s.charAt(i);
      if (font.canDisplay(ch)) {
        continue;
      }
      // Only chars 0..255 are mapped, shifted by symbolOffset into the U+F000 range, and only when
      // the shifted glyph exists.
      if (ch <= 255 && font.canDisplay((char)(ch + symbolOffset))) {
        replaceable = true;
      }
    }
    // The first pass avoids building a copy when nothing changes, so the same String instance is
    // returned.
    if (!replaceable) {
      return s;
    }

    StringBuffer sb = new StringBuffer(len);
    for (int i = 0; i < len; ++i) {
      char ch = s.charAt(i);
      if (font.canDisplay(ch)) {
        sb.append(ch);
        continue;
      }
      if (ch <= 255 && font.canDisplay((char)(ch + symbolOffset))) {
        sb.append((char)(ch + symbolOffset));
      } else {
        sb.append(ch);
      }
    }
    // Replacement is one char for one char, so the length never changes.
    assert s.length() == sb.length();
    return sb.toString();
  }

  /**
   * Check characters for symbol font compatibility.
   * This method just calls checkForSymbols(String,font).
   * @param ca The characters to walk
   * @param offset The starting offset
   * @param length The length of the string to examine
   * @param font The font to check map glyphs against
   */
  public static String checkForSymbols(char[] ca, int offset, int length,
                                       Font font) {
    if (ca == null || length == 0) {
      // Null or empty input gives an empty string rather than null.
      return "";
    }
    String s = new String(ca, offset, length);
    return checkForSymbols(s, font);
  }

  // Return true if the character is a CJK character which is rotated.
  // Halfwidth katakana and fullwidth brackets are excluded.
  private static boolean isCJKIdeograph(char ch) {
    return StringUtil.isCJK(ch)
      && !isHalfwidthKatakana(ch)
      && !isFullwidthBracket(ch);
  }

  // CJK Half/Width Katakana Punctuation
  // 0xFF61 is Halfwidth Ideographic Full Stop
  // 0xFF9F is Halfwidth Katakana Semi-Voiced Sound Mark
  private static boolean isHalfwidthKatakana(char ch) {
    return 0xff61 <= ch && ch <= 0xff9f;
  }

  // Fullwidth brackets and similar symbols which are not rotated
  private static boolean isFullwidthBracket(char ch) {
    return 0x3008 <= ch && ch <= 0x3011    // Angle and Corner Brackets
      || 0x3013 <= ch && ch <= 0x301c      // Tortoise Brackets and others
      || ch == 0xff08 || ch == 0xff09 // Fullwidth Parentheses
      || ch == 0xff1d                     // Fullwidth Equals Sign
      || ch == 0xff3b || ch == 0xff3d // Fullwidth Square Brackets
      || ch == 0xff3f                     // Fullwidth Low Line
      || 0xff5b <= ch && ch <= 0xff5d     // Fullwidth Curly Brackets and Vertical Line
      || ch == 0xFFE3;                    // Fullwidth Macron
  }

  // Return true if the character is a small Japanese kana,
  // which is drawn smaller and moved up when rotated.
  private static boolean isSmallKana(char ch) {
    return ch == 0x3041 || ch == 0x3043 || ch == 0x3045  // small hiragana a,i,u
      || ch == 0x3047 || ch == 0x3049 || ch == 0x3063       // small hiragana e,o,tsu
      || ch == 0x3083 || ch == 0x3085 || ch == 0x3087       // small ya,yu,yo
      || ch == 0x308e                                       // small wa
      || ch == 0x30a1 || ch == 0x30a3 || ch == 0x30a5       // small katakana a,i,u
      || ch == 0x30a7 || ch == 0x30a9 || ch == 0x30c3       // small katakana e,o,tsu
      || ch == 0x30e3 || ch == 0x30e5 || ch == 0x30e7       // small katakana ya,yu,yo
      || ch == 0x30ee || ch == 0x30f5 || ch == 0x30f6       // small wa, small ka, small ke
      || 0xff67 <= ch && ch <= 0xff6f;                      // halfwidth small katakana
  }

  // Return true if the character is a stop punctuation (comma or period),
  // which is moved when rotated.
  private static boolean isStopPunctuation(char ch) {
    return ch == 0x3001 || ch == 0xff0c || ch == 0xff64  // small comma
      || ch == 0x3002 || ch == 0xff0e || ch == 0xff61;      // small period
  }

  // Return true if the character is a double prime quote which
  // is moved right and up when rotated.
  private static boolean isDoublePrimeQuote(char ch) {
    return ch == 0x301e;
  }

  // Return true if the character is a long vowel mark which
  // is moved up and flipped instead of being rotated.
  private static boolean isLongVowelMark(char ch) {
    return ch == 0x3030 || ch == 0x30fc || ch == 0xff5e;
  }

  /**
   * DrawString.Layout carries around DrawString state
   * and all the computation and drawing that entails, so clients
   * can simply compute a layout and then draw it.
   * A Layout built from an AttributedString uses a TextLayout;
   * a Layout built from a plain string is measured and drawn
   * through the DrawString.
   */
  public static class Layout implements Cloneable {

    private final DrawString owner;            // DrawString which created layout
    private final String text;                 // Text to layout and draw
    private final Font font;                   // Non-TextLayout font
    private final Color color;                 // Non-TextLayout color
    private final boolean underline;           // Text underline
    private final boolean strikethrough;       // Text strikethrough
    private final Boolean runDirection;        // LTR, RTL, or null for default
    private final float tracking;              // Tracking to add between letters
    private final boolean cjkRotation;         // CJK text rotation (true if CJK)
    private final AttributedString attributedText;  // TextLayout text and styles
    private TextLayout textLayout;             // TextLayout if using TextLayout,
    //  or justified DrawString layout
    private boolean arabic;                    // Arabic text so treat specially
    private boolean justified;                 // Justified
    private boolean includeLastChar;           // Justifying with last character
    private int justificationScore;            // cached justification score
    private float justifyGap;                  // Justification gap, if justifying
    private LineMetrics lineMetrics;           // Line metrics for drawing lines
    private float cachedWidth;                 // Width of layout, and necessarily,
    //  the size of any justification added

    /**
     * Create a Layout which can be used to measure and draw the text.
     * <br>The underline, strikethrough, direction, tracking,
     * and rotation options are used when measuring and drawing.
     * @param owner The owner DrawString which changes its graphics.
     * @param text The text to layout and possibly draw.
     * @param font The font to compute and draw text in.
     * @param color The color to draw text in.
     * @param underline True to underline the text.
     * @param strikethrough True to strike through the text.
     * @param direction The writing direction of the text.
     * @param tracking The tracking amount (letter-to-letter spacing).
     * @param rotation The rotation to apply for characters (if CJK).
     */
    public Layout(DrawString owner, String text, Font font, Color color,
            boolean underline, boolean strikethrough,
            Boolean direction, float tracking, boolean rotation) {
        this.owner = owner;
        this.text = text;
        this.font = font;
        this.color = color;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.runDirection = direction;
        this.tracking = tracking;
        this.cjkRotation = rotation;
        this.attributedText = null;
        // Fails with a NullPointerException if text is null.
        this.arabic = containsArabic(this.text);
    }

    /**
     * Create a Layout backed by a TextLayout
     * which can be used to measure and draw the text.
     * @param owner The owner DrawString which changes its graphics.
     * @param attributedText The text to layout and possibly draw,
     *  and any inter-character styles.
     * @param text The text which was used to create the AttributedString.
     */
    public Layout(DrawString owner, AttributedString attributedText,
            String text) {
        this.owner = owner;
        this.attributedText = attributedText;
        this.text = text;
        this.font = null;
        this.color = null;
        this.underline = false;
        this.strikethrough = false;
        this.runDirection = null;
        this.tracking = 0;
        this.cjkRotation = false;
        // The TextLayout is built once here; a String-built Layout keeps textLayout null and
        // measures through the owner.
        this.textLayout = createLayout();
        this.arabic = containsArabic(this.text);
    }

    // Helper method for populating the TextLayout depending on how this
    // Layout object was constructed (using String or AttributedString).
    private TextLayout createLayout() {
        owner.applyRenderingHints();
        TextLayout layout;
        if (attributedText == null) {
            owner.graphics.setFont(font);
            owner.graphics.setColor(color);
            layout = owner.createTextLayout(text, runDirection, tracking,
                    cjkRotation);
        } else {
            layout = owner.createTextLayoutFrom(attributedText);
        }
        owner.restoreRenderingHints();
        return layout;
    }

    // Check a string to see if it contains any Arabic characters
    private static boolean containsArabic(String str) {
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            if (StringUtil.isArabic(ch)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: the copy shares owner, text, attributedText and the current
            // textLayout.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public int length() {
        return text.length();
    }

    public float getWidth() {
        // Zero doubles as "not computed", so a truly zero-width layout is measured again on every
        // call.
        if (cachedWidth == 0) {
            owner.applyRenderingHints();
            if (textLayout == null) {
                owner.graphics.setFont(font);
                cachedWidth = justified
                        ? owner.measureJustified(text, runDirection, cjkRotation, justifyGap,
                                includeLastChar)
                        : owner.getWidth(text, font, runDirection, tracking,
                                cjkRotation);
            } else {
                cachedWidth = textLayout.getAdvance();
            }
            owner.restoreRenderingHints();
        }
        return cachedWidth;
    }

    // Return true if this Layout can be justified: it needs enough
    // characters, no Arabic text and no tracking.
    public boolean canJustify(boolean includeLastChar) {
        // Needs at least one character, or two when the last gap is excluded, so there is at least
        // one gap to widen.
        return text.length() >= (includeLastChar ? 1 : 2)
                && !arabic && tracking == 0;
    }

    /**
     * Get the justification score of this Layout.
     */
    public int getJustificationScore(boolean includeLastChar) {
        // The score is cached on first call, ignoring the includeLastChar of later calls; a score
        // of 0 is recomputed each time.
        if (justificationScore == 0) {
            justificationScore = DrawString.getJustificationScore(text,
                    includeLastChar);
        }
        return justificationScore;
    }

    /**
     * Justify this Layout to the given width.
     * Returns a justified copy of this Layout, or this Layout
     * if it cannot or need not be justified.
     */
    public Layout justify(float width, boolean includeLastChar) {
        // Returns this unchanged when justification is impossible, the width is not positive, or
        // already exact.
        if (!canJustify(includeLastChar) || width <= 0 || width == getWidth()) {
            return this;
        }
        Layout justifiedLayout = (Layout) clone();
        owner.applyRenderingHints();
        if (justifiedLayout.textLayout == null) {
            // Spread the extra width over the justification score
            justifiedLayout.includeLastChar = includeLastChar;
            owner.graphics.setFont(justifiedLayout.font);
            // Gap per score point is (target - unpadded width) / score, e.g. (100 - 80) / 13 gives
            // about 1.54; a space then gets about 15.4.
            justifiedLayout.justifyGap =
                    (width
                    - owner.measureJustified(justifiedLayout.text,
                    justifiedLayout.runDirection,
                    justifiedLayout.cjkRotation,
                    0,
                    justifiedLayout.includeLastChar))
                    / justifiedLayout.getJustificationScore(justifiedLayout.includeLastChar);
        } else {
            // Start again from a fresh TextLayout when already justified
            if (justified) {
                // Building from the original text avoids justifying an already justified layout a
                // second time.
                justifiedLayout.textLayout = createLayout();
            }
            justifiedLayout.textLayout = justifiedLayout.textLayout.getJustifiedLayout(width);
        }
        owner.restoreRenderingHints();
        justifiedLayout.justified = true;
        // Reset so getWidth recomputes with the new gap or layout.
        justifiedLayout.cachedWidth = 0;
        return justifiedLayout;
    }

    /**
     * Draw this Layout at the given coordinates.
     */
    public void draw(float x, float y) {
        owner.applyRenderingHints();
        // For a layout built from an AttributedString, font and color are null; setFont with null
        // is ignored, and underline and strikethrough are false there, so line metrics are not
        // needed.
        if (textLayout != null || justified) {
            owner.graphics.setFont(font);
            owner.graphics.setColor(color);
            if ((underline || strikethrough) && lineMetrics == null) {
                lineMetrics = font.getLineMetrics(text,
                        owner.graphics.getFontRenderContext());
            }
            if (underline) {
                owner.drawUnderline(x, y, lineMetrics, getWidth());
            }
            if (textLayout == null) {
                owner.drawJustified(text, x, y, runDirection, cjkRotation,
                        justifyGap, includeLastChar);
            } else {
                textLayout.draw(owner.graphics, x, y);
            }
            if (strikethrough) {
                owner.drawStrikethrough(x, y, lineMetrics, getWidth());
            }
        } else {
            owner.draw(text, x, y, font, color, underline, strikethrough,
                    runDirection, tracking, cjkRotation);
        }
        owner.restoreRenderingHints();
    }
  }

  // Methods to add to an AttributedString the character attributes
  // which render rotation and tracking per character.

  // Add the given track and/or rotation attributes to all the given characters
  // in the AttributedString.  Uses the given font and FRC to generate the
  // desired attribute sizes.
  public static void addCharacterAttributes(AttributedString as, int offset,
          String chars, Font font, float spacing, boolean rotation, FontRenderContext frc) {
    int length = chars.length();
    for (int i = 0; i < length; ++i) {
      addCharacterAttribute(as, offset + i, chars.charAt(i), font, spacing,
              rotation, frc);
    }
  }

  // Add the given track and/or rotation attributes to the given range of
  // characters in the AttributedString.  Uses the given font and FRC to
  // generate the desired attribute sizes.
  public static void addCharacterAttributes(AttributedString as, String chars,
          int offset, int length, Font font, float spacing, boolean rotation, FontRenderContext frc) {
    for (int i = offset; i < offset + length; ++i) {
      addCharacterAttribute(as, i, chars.charAt(i), font, spacing,
              rotation, frc);
    }
  }

  // Add the given track and/or rotation attribute to the given character
  // in the AttributedString.  Uses the given font and FRC to generate the
  // desired attribute size.
  public static void addCharacterAttribute(AttributedString as, int index,
          char ch, Font font, float spacing, boolean rotation, FontRenderContext frc) {
    // An attribute is added only for nonzero spacing or a rotated CJK ideograph; other characters
    // keep normal rendering.
    if (spacing != 0 || rotation && isCJKIdeograph(ch)) {
      DrawString.CharacterAttribute ca = new DrawString.CharacterAttribute(
              ch, font, spacing, rotation, frc);
      as.addAttribute(TextAttribute.CHAR_REPLACEMENT,
              ca, index, index + 1);
    }
  }

  // A graphic attribute which draws a single character with
  // extra spacing and optional CJK rotation.
  public static class CharacterAttribute extends GraphicAttribute {

    // private data objects
    private char character;  // the character represented
    private String text;     // the text (1-character string)
    private Font font;       // the font character was drawn with
    private boolean rotated; // true if character drawn rotated a quarter turn
    private float inkWidth;  // the width of the ink (rotated ink height)
    private float extent;    // the size of the character across the advance
    private float ascent;    // the ascent of the character
    private float descent;   // the descent of the character
    private float leading;   // the leading of the character
    private float advance;   // the total advance to include the track and kern
    private float offset;    // the centering offset of the ink in the advance

    public CharacterAttribute(char ch, Font font, float spacing, boolean rotation,
            FontRenderContext frc) {
      super(GraphicAttribute.ROMAN_BASELINE);
      this.character = ch;
      text = new String(new char[] {character});  // text for this character
      this.font = font;  // save font chosen for this character
      // Rotation applies only to CJK ideographs, never to halfwidth katakana or fullwidth
      // brackets.
      rotated = rotation && isCJKIdeograph(character);
      LineMetrics lm = this.font.getLineMetrics(text, frc);
      ascent = lm.getAscent();
      descent = lm.getDescent();
      leading = lm.getLeading();
      float scale = 1;
      // If spacing is negative, scale advance instead of adding to it
      if (spacing < 0) {
        // Negative spacing is a scale factor: -1.5 means 1.5 times the natural advance.
        scale = -spacing;  // scale is in absolute value
        spacing = 0;
      }
      advance = spacing;
      // Long vowel marks are not rotated
      if (rotated && !isLongVowelMark(character)) {
        // Rotated a quarter turn, the ascent becomes the horizontal ink width and the descent is
        // added as space.
        inkWidth = ascent;  // height since rotated sideways
        extent = (float)this.font.getStringBounds(text, frc).getWidth();
        if (isSmallKana(character)) {
          // Small kana use 75% of the ascent as ink width.
          inkWidth *= 0.75f;
        }
        if (advance == 0) {
          advance = (inkWidth + descent);
        }
      } else {
        inkWidth = (float)this.font.getStringBounds(text, frc).getWidth();
        extent = (ascent + descent);
        if (advance == 0) {
          advance = inkWidth;
        }
      }
      advance *= scale;
      if (spacing > 0 || scale != 1) {
        // Ink is centered only when the advance was set or scaled, e.g. advance 12 and ink 8 give
        // offset 2.
        offset = (advance - inkWidth) / 2f;  // centering offset on advance
      }
    }

    // Draw the character (normally, rotated)
    @Override
    public void draw(Graphics2D g2, float x, float y) {
      // Rotate coordinate system and draw along the origin
      g2.setFont(font);
      x += offset;  // center in advance
      AffineTransform tx = g2.getTransform();
      if (rotated) {
        if (isLongVowelMark(character)) {
          // Move the coordinate system to the long vowel mark,
          // then flip it vertically
          g2.translate(x, y - ascent + descent);
          y = 0;
          x = 0;
          g2.scale(1, -1);
        } else {
          x += inkWidth;  // move to the rotation point
          // Shifts the baseline so the rotated glyph is centered vertically within the line's
          // ascent plus descent.
          y += descent - (ascent + descent - extent) / 2f;  // center the ink on the line
          if (isSmallKana(character)) {
            y -= inkWidth * 0.2f;  // move up 20% of character width
          } else if (isStopPunctuation(character)) {
            // Offset so small comma is centered visually
            x -= inkWidth * 0.7f;  // 70% move to left
            y -= inkWidth * 0.5f;  // 50% move up
          } else if (isDoublePrimeQuote(character)) {
            // Offset so small dbl prime quote is centered visually
            x += inkWidth * 0.7f;  // 70% move to right
            y -= inkWidth * 0.5f;  // 50% move up
          }
          // Turn on the rotating
          g2.rotate(-Math.PI * 0.5, x, y);
        }
      }
      // Draw the character in the post-transformed coordinate system
      g2.drawString(text, x, y);
      // Restore to previous coordinate system (pre-rotation)
      g2.setTransform(tx);
    }

    // Get the advance of this character.  That is, the width of the character
    // combined with any desired spacing (if positive)
    @Override
    public float getAdvance() {
      return advance;
    }

    // Get the ascent of this character graphic.
    @Override
    public float getAscent() {
      return ascent;
    }

    // Get the descent of this character graphic.
    @Override
    public float getDescent() {
      return descent;
    }

    // Get the leading of this character graphic.
    public float getLeading() {
      return leading;
    }

  }
}
