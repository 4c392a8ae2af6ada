/*
 * Describes a font by face, size in twips, style flags and a numeric weight class, taking the face
 * name, family and pitch from a Registry source. It converts the font into two forms: a
 * LogFontData record with packed family/pitch and effect bits, and a lazily built java.awt.Font
 * used to measure text in twips. Static helpers map between weight classes and AWT TextAttribute
 * weights. Equality compares the LogFontData forms, and the nested PitchType and FamilyType wrap
 * the integer codes OR-ed together in that record.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class LogicalFont
{

  /**
   * Each band is closed at its top: 450 gives medium, anything at or below 200 (including 100 and
   * negatives) gives extra light, and anything above 800 gives ultra bold.
   */
  public static float toAwtWeight(int givenWeight)
  {
    if (givenWeight <= 200)
      return TextAttribute.WEIGHT_EXTRA_LIGHT;
    if (givenWeight <= 300)
      return TextAttribute.WEIGHT_LIGHT;
    if (givenWeight <= 400)
      return TextAttribute.WEIGHT_REGULAR;
    if (givenWeight <= 500)
      return TextAttribute.WEIGHT_MEDIUM;
    if (givenWeight <= 600)
      return TextAttribute.WEIGHT_DEMIBOLD;
    if (givenWeight <= 700)
      return TextAttribute.WEIGHT_BOLD;
    if (givenWeight <= 800)
      return TextAttribute.WEIGHT_EXTRABOLD;
    return TextAttribute.WEIGHT_ULTRABOLD;
  }

  /**
   * Only a weight from 601 to 700 on the face named exactly "Arial Black" takes the special value,
   * so 700 on that face gives ARIAL_BLACK_WEIGHT while 700 on any other face gives bold. The face
   * name is only examined for weights in that band, and it must be non-null there.
   */
  public static float toAwtWeightForFont(int givenWeight, String faceName)
  {
    boolean arialBlack = false;
    if (0 == 0
      && givenWeight > 600
      && givenWeight <= 700
      && faceName.equals("Arial Black"))
      arialBlack = true;

    return arialBlack ? ARIAL_BLACK_WEIGHT : toAwtWeight(givenWeight);
  }

  /**
   * Reverses toAwtWeight for the standard constants by mapping each back to the top of its band,
   * so toWeightClass(toAwtWeight(450)) is 500.
   */
  public static int toWeightClass(float weight)
  {
    if (weight <= TextAttribute.WEIGHT_EXTRA_LIGHT)
      return 200;
    if (weight <= TextAttribute.WEIGHT_LIGHT)
      return 300;
    if (weight <= TextAttribute.WEIGHT_REGULAR)
      return 400;
    if (weight <= TextAttribute.WEIGHT_MEDIUM)
      return 500;
    if (weight <= TextAttribute.WEIGHT_DEMIBOLD)
      return 600;
    if (weight <= TextAttribute.WEIGHT_BOLD)
      return 700;
    if (weight <= TextAttribute.WEIGHT_EXTRABOLD)
      return 800;
    return 900;
  }

  /**
   * Package-private, so fonts are built by code in this package; cachedFont starts null and is
   * filled on the first getFont call.
   */
  LogicalFont(
    Registry source,
    int size,
    boolean italic,
    boolean underline,
    boolean strikeOut,
    int weight)
  {
    this.source = source;
    this.size = size;
    this.italic = italic;
    this.underline = underline;
    this.strikeOut = strikeOut;
    this.weight = weight;
  }

  public String getFaceName()
  {
    return source.getName();
  }

  public LogicalFont.FamilyType getFamily()
  {
    return source.getFirst();
  }

  public LogicalFont.PitchType getPitch()
  {
    return source.getSecond();
  }

  /**
   * Effect bits are 2 for italic, 4 for underline and 8 for strike-out, so an italic underlined
   * font gets 6. Family and pitch codes are OR-ed, so SWISS 32 with VARIABLE_PITCH 2 gives 34.
   */
  public LogFontData toLogFont()
  {
    String faceName = source.getName();
    LogFontData data = new LogFontData();
    data.mask = -1610612721;
    data.faceName = (faceName);
    data.pitchAndFamily = (getFamily().getValue() | getPitch().getValue());
    data.size = (getSize());
    data.effects = (0);
    data.weight = (getWeight());
    if (isItalic()) {
      data.effects |= 2;
    }
    if (isUnderline()) {
      data.effects |= 4;
    }
    if (isStrikeOut()) {
      data.effects |= 8;
    }
    return data;
  }

  public int getSize()
  {
    return size;
  }

  public boolean isItalic()
  {
    return italic;
  }

  public boolean isUnderline()
  {
    return underline;
  }

  public boolean isStrikeOut()
  {
    return strikeOut;
  }

  public int getWeight()
  {
    return weight;
  }

  /**
   * Compares every stored attribute except the face, family and pitch that come from the source.
   */
  public boolean matches(
    int ofSize,
    boolean isItalic,
    boolean isUnderline,
    boolean isStrikeOut,
    int ofWeight)
  {
    return size == ofSize
      && italic == isItalic
      && underline == isUnderline
      && strikeOut == isStrikeOut
      && weight == ofWeight;
  }

  /**
   * Built on first use and reused afterward; no field that feeds the font is assigned outside the
   * constructor, so the cached font stays consistent with this object.
   */
  public Font getFont()
  {
    if (cachedFont == null)
    {
      cachedFont = createAwtFont();
    }
    return cachedFont;
  }

  /**
   * Size is converted from twips to points for the AWT SIZE attribute. Underline and strike-out
   * are not passed to AWT, so they affect only toLogFont and equality.
   */
  private Font createAwtFont()
  {
    Map attrs = new HashMap();

    attrs.put(TextAttribute.FAMILY, getFaceName());
    attrs.put(TextAttribute.SIZE, new Float(Twip.TwipsToPoints(size)));
    attrs.put(
      TextAttribute.WEIGHT,
      new Float(toAwtWeightForFont(weight, getFaceName())));
    attrs.put(
      TextAttribute.POSTURE,
      italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);

    Font font = new Font(attrs);
    return font;
  }

  public TwipSize getMaxCharSize()
  {
    // Bounds are taken with a FontRenderContext that uses the font's transform with anti-aliasing
    // and fractional metrics on, then the integer box is converted from points to twips.
    final Font font = getFont();
    if (font == null)
      return TwipSize.ZERO_SIZE;
    else {
      Rectangle2D r =
        font.getMaxCharBounds(
          new FontRenderContext(font.getTransform(), true, true));
      int w = Twip.PointsToTwips(r.getBounds().getWidth());
      int h = Twip.PointsToTwips(r.getBounds().getHeight());
      return new TwipSize(w, h);
    }
  }

  /**
   * Measures len characters from offset, passing offset + len as the exclusive end index, and
   * converts the enclosing integer box from points to twips.
   */
  public TwipSize getStringSize(char[] text, int offset, int len)
  {
    final Font font = getFont();
    if (font == null)
      return TwipSize.ZERO_SIZE;
    else {
      Rectangle2D r =
        font.getStringBounds(
          text,
          offset,
          offset + len,
          new FontRenderContext(font.getTransform(), true, true));
      int w = Twip.PointsToTwips(r.getBounds().getWidth());
      int h = Twip.PointsToTwips(r.getBounds().getHeight());
      return new TwipSize(w, h);
    }
  }

  public TwipSize getStringSize(String str)
  {
    return getStringSize(str.toCharArray(), 0, str.length());
  }

  public boolean equals(Object obj)
  {
    // Both LogFontData records are rebuilt on every call; fonts with the same attributes are equal
    // even when they are separate objects.
    if (!(obj instanceof LogicalFont))
      return false;
    else {
      // compare the LogFont forms of both fonts
      return toLogFont().equals(((LogicalFont) obj).toLogFont());
    }
  }

  public int hashCode()
  {
    // Only size and weight are used, since equal fonts must agree on both.
    return 31 * size + weight;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("LogicalFont:<");
    sb.append("faceName=");
    sb.append(getFaceName());
    sb.append("><");
    sb.append("pitchString=");
    sb.append(getPitch().toString());
    sb.append("><");
    sb.append("pitchValue=");
    sb.append(getPitch().getValue());
    sb.append("><");
    sb.append("familyString=");
    sb.append(getFamily().toString());
    sb.append("><");
    sb.append("familyValue=");
    sb.append(getFamily().getValue());
    sb.append("><");
    sb.append("fontSize=");
    sb.append(getSize());
    sb.append("><");
    sb.append("italic=");
    sb.append(isItalic());
    sb.append("><");
    sb.append("underline=");
    sb.append(isUnderline());
    sb.append("><");
    sb.append("struckout=");
    sb.append(isStrikeOut());
    sb.append("><");
    sb.append("fontweight=");
    sb.append(getWeight());
    sb.append(">");
    return sb.toString();
  }
  private Registry source;
  private int size;
  private boolean italic;
  private boolean underline;
  private boolean strikeOut;
  private int weight;
  private Font cachedFont;

  private static final float ARIAL_BLACK_WEIGHT = 1.999999F; // Arial Black is a special case
  public static final int SCALE_FACTOR = 1638;
  // font weight classes
  public static final int WEIGHT_THIN = 100;
  public static final int WEIGHT_EXTRA_LIGHT = 200;
  public static final int WEIGHT_LIGHT = 300;
  public static final int WEIGHT_REGULAR = 400;
  public static final int WEIGHT_MEDIUM = 500;
  public static final int WEIGHT_DEMIBOLD = 600;
  public static final int WEIGHT_BOLD = 700;
  public static final int WEIGHT_EXTRABOLD = 800;
  public static final int WEIGHT_ULTRABOLD = 900;
  
  /**
   * Wraps a pitch code. The shared instances cover 0, 1 and 2, and fromValue returns them, so
   * known codes compare with ==. An unknown code fails the assertion; if that does not stop the
   * call, it gets a new instance whose toString is "Unknown".
   */
  public  static final class PitchType
  {

    private PitchType()
    {
    }

    private PitchType(int pitch)
    {
      this.pitch = pitch;
    }

    public String toString()
    {
      switch (pitch)
      {
        case 0 :
          return "DefaultPitch";
        case 1 :
          return "FixedPitch";
        case 2 :
          return "VariablePitch";
      }
      return "Unknown";
    }

    public int getValue()
    {
      return pitch;
    }

    public static LogicalFont.PitchType fromValue(int pitch)
    {
      switch (pitch)
      {
        case 0 :
          return DEFAULT_PITCH;
        case 1 :
          return FIXED_PITCH;
        case 2 :
          return VARIABLE_PITCH;
      }
      Assert.assertTrue(false);
      return new LogicalFont.PitchType(pitch);
    }
    private int pitch;
    public static final LogicalFont.PitchType DEFAULT_PITCH =
      new LogicalFont.PitchType(0);
    public static final LogicalFont.PitchType FIXED_PITCH =
      new LogicalFont.PitchType(1);
    public static final LogicalFont.PitchType VARIABLE_PITCH =
      new LogicalFont.PitchType(2);

  }

  /**
   * Family codes are multiples of 16 from 0 to 80, so they sit above the pitch codes 0 to 2 and
   * can be OR-ed with them in toLogFont without overlap. Unknown codes in fromValue are handled as
   * in PitchType.
   */
  public static final class FamilyType
  {

    private FamilyType()
    {
    }

    private FamilyType(int family)
    {
      this.family = family;
    }

    public int getValue()
    {
      return family;
    }

    public static LogicalFont.FamilyType fromValue(int family)
    {
      switch (family)
      {
        case 0 :
          return ANY_FAMILY;
        case 16 :
          return ROMAN;
        case 32 :
          return SWISS;
        case 48 :
          return MODERN;
        case 64 :
          return SCRIPT;
        case 80 :
          return DECORATIVE;
      }
      Assert.assertTrue(false);
      return new LogicalFont.FamilyType(family);
    }

    public String toString()
    {
      switch (family)
      {
        case 0 :
          return "AnyFamily";
        case 16 :
          return "Roman";
        case 32 :
          return "Swiss";
        case 48 :
          return "Modern";
        case 64 :
          return "Script";
        case 80 :
          return "Decorative";
      }
      return "Unknown";
    }
    private int family;
    public static final LogicalFont.FamilyType ANY_FAMILY =
      new LogicalFont.FamilyType(0);
    public static final LogicalFont.FamilyType ROMAN =
      new LogicalFont.FamilyType(16);
    public static final LogicalFont.FamilyType SWISS =
      new LogicalFont.FamilyType(32);
    public static final LogicalFont.FamilyType MODERN =
      new LogicalFont.FamilyType(48);
    public static final LogicalFont.FamilyType SCRIPT =
      new LogicalFont.FamilyType(64);
    public static final LogicalFont.FamilyType DECORATIVE =
      new LogicalFont.FamilyType(80);

  }

}
