/*
 * Describes a report font by face group, size in twips, italic, underline, strike-out and numeric
 * weight, and converts it to other forms. toFontDesc packs the fields into a FontDesc, which both
 * equals and hashCode compare. getFont builds a java.awt.Font on first use and caches it, and the
 * measuring methods use that font to return bounds in twips. The static weight methods map between
 * the numeric scale and AWT weight constants. The nested Family and Pitch classes wrap small
 * integer codes read through the face group.
 */
package com.dranetor.reports.common;

import com.jalrolor.reports.common.Twip;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class LogicalFont {
   public static final int DEFAULT_WEIGHT = 1638;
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
    * Supplies the face name, family and pitch; those accessors dereference it, so it must be
    * non-null when they run.
    */
   private LogicalFontGroup fontFace;
   private int size;
   private boolean italic;
   private boolean underline;
   private boolean struckOut;
   private int weight;
   /**
    * Built on the first getFont call and reused afterwards; the other fields are set only in the
    * constructor, so the cached font stays in step with them.
    */
   private Font font;

   /**
    * Puts the numeric weight into the AWT band that holds it, each band ending at a multiple of
    * 100; anything at or below 200, including 100, becomes extra light, and anything above 800
    * becomes ultra bold. For example 650 fails the 600 test and passes the 700 test, giving
    * WEIGHT_BOLD.
    */
   public static float toAwtWeight(int weight) {
      if (weight <= 200) {
         return TextAttribute.WEIGHT_EXTRA_LIGHT;
      } else if (weight <= 300) {
         return TextAttribute.WEIGHT_LIGHT;
      } else if (weight <= 400) {
         return TextAttribute.WEIGHT_REGULAR;
      } else if (weight <= 500) {
         return TextAttribute.WEIGHT_MEDIUM;
      } else if (weight <= 600) {
         return TextAttribute.WEIGHT_DEMIBOLD;
      } else if (weight <= 700) {
         return TextAttribute.WEIGHT_BOLD;
      } else {
         return weight <= 800 ? TextAttribute.WEIGHT_EXTRABOLD : TextAttribute.WEIGHT_ULTRABOLD;
      }
   }

   /**
    * Returns the upper bound of the band the AWT weight falls in, so a round trip through
    * toAwtWeight snaps weights to hundreds: 650 becomes WEIGHT_BOLD and then 700, and 100 comes
    * back as 200.
    */
   public static int toFontWeight(float awtWeight) {
      if (awtWeight <= TextAttribute.WEIGHT_EXTRA_LIGHT) {
         return 200;
      } else if (awtWeight <= TextAttribute.WEIGHT_LIGHT) {
         return 300;
      } else if (awtWeight <= TextAttribute.WEIGHT_REGULAR) {
         return 400;
      } else if (awtWeight <= TextAttribute.WEIGHT_MEDIUM) {
         return 500;
      } else if (awtWeight <= TextAttribute.WEIGHT_DEMIBOLD) {
         return 600;
      } else if (awtWeight <= TextAttribute.WEIGHT_BOLD) {
         return 700;
      } else {
         return awtWeight <= TextAttribute.WEIGHT_EXTRABOLD ? 800 : 900;
      }
   }

   public LogicalFont(
      LogicalFontGroup fontFace,
      int size,
      boolean italic,
      boolean underline,
      boolean struckOut,
      int weight
   ) {
      this.fontFace = fontFace;
      this.size = size;
      this.italic = italic;
      this.underline = underline;
      this.struckOut = struckOut;
      this.weight = weight;
   }

   public String getFaceName() {
      return this.fontFace.getName();
   }

   public LogicalFont.Family getFamily() {
      return this.fontFace.getFamily();
   }

   public LogicalFont.Pitch getPitch() {
      return this.fontFace.getPitch();
   }

   public LogicalFontGroup getFontFace() {
      return this.fontFace;
   }

   /**
    * Builds a fresh FontDesc on each call; equals and hashCode depend on it, so any field added
    * here changes equality.
    */
   public FontDesc toFontDesc() {
      String fontName = this.fontFace.getName();
      FontDesc fd = new FontDesc();
      fd.mask = -1610612721;
      fd.faceName = fontName;
      // Family and pitch share one field by bitwise OR; the named family codes are multiples of 16
      // and the named pitch codes are 0 to 2, so their bits don't overlap, e.g. SWISS with
      // VARIABLE gives 34.
      fd.pitchAndFamily = this.getFamily().getValue() | this.getPitch().getValue();
      fd.size = this.getSize();
      // Effects start cleared and each style adds its own bit: 2 for italic, 4 for underline, 8
      // for strike-out, so an italic underlined font gets 6.
      fd.effects = 0;
      fd.weight = this.getWeight();
      if (this.isItalic()) {
         fd.effects |= 2;
      }

      if (this.isUnderline()) {
         fd.effects |= 4;
      }

      if (this.isStruckOut()) {
         fd.effects |= 8;
      }

      return fd;
   }

   public int getSize() {
      return this.size;
   }

   /**
    * The size in points; the size is kept in twips, twenty to a point.
    */
   public int getPointSize() {
      // Integer division truncates, so 250 twips reports 12 points.
      return this.size / 20;
   }

   public boolean isItalic() {
      return this.italic;
   }

   public boolean isUnderline() {
      return this.underline;
   }

   public boolean isStruckOut() {
      return this.struckOut;
   }

   public int getWeight() {
      return this.weight;
   }

   /**
    * Compares every field except the face group, so fonts in different faces can match.
    */
   public boolean matches(int size, boolean italic, boolean underline, boolean struckOut, int weight) {
      return this.size == size
         && this.italic == italic
         && this.underline == underline
         && this.struckOut == struckOut
         && this.weight == weight;
   }

   public Font getFont() {
      if (this.font == null) {
         this.font = this.createFont();
      }

      return this.font;
   }

   /**
    * Only family, size, weight and posture are passed to the AWT font; underline and strike-out
    * are not.
    */
   private Font createFont() {
      Map attributes = new HashMap();
      attributes.put(TextAttribute.FAMILY, this.getFaceName());
      // TextAttribute.SIZE is in points, so the twip size goes through Twip.TwipsToPoints first.
      attributes.put(TextAttribute.SIZE, new Float(Twip.TwipsToPoints(this.size)));
      attributes.put(TextAttribute.WEIGHT, new Float(toAwtWeight(this.weight)));
      attributes.put(TextAttribute.POSTURE, this.italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
      return new Font(attributes);
   }

   /**
    * Measures the largest glyph bounds with anti-aliasing and fractional metrics on, rounds them
    * outward to whole units through getBounds, then converts them to twips.
    */
   public TwipSize getMaxCharSize() {
      Font font = this.getFont();
      if (font == null) {
         return TwipSize.ZERO_SIZE;
      } else {
         FontRenderContext fontRenderContext = new FontRenderContext(font.getTransform(), true, true);
         Rectangle2D rect = font.getMaxCharBounds(fontRenderContext);
         int width = Twip.PointsToTwips(rect.getBounds().getWidth());
         int height = Twip.PointsToTwips(rect.getBounds().getHeight());
         return new TwipSize(width, height);
      }
   }

   public TwipSize getStringSize(char[] array, int offset, int length) {
      Font font = this.getFont();
      if (font == null) {
         return TwipSize.ZERO_SIZE;
      } else {
         FontRenderContext fontRenderContext = new FontRenderContext(font.getTransform(), true, true);
         // getStringBounds takes an end index, hence offset + length; offset 2 with length 3
         // measures indices 2 to 4.
         Rectangle2D rect = font.getStringBounds(array, offset, offset + length, fontRenderContext);
         int width = Twip.PointsToTwips(rect.getBounds().getWidth());
         int height = Twip.PointsToTwips(rect.getBounds().getHeight());
         return new TwipSize(width, height);
      }
   }

   public TwipSize getStringSize(String str) {
      return this.getStringSize(str.toCharArray(), 0, str.length());
   }

   /**
    * Any argument that is not a LogicalFont, null included, is unequal; otherwise the packed
    * descriptions decide, so distinct face group objects with the same name, family and pitch
    * compare equal.
    */
   public boolean equals(Object anObject) {
      return !(anObject instanceof LogicalFont) ? false : this.toFontDesc().equals(((LogicalFont)anObject).toFontDesc());
   }

   /**
    * Uses the same FontDesc as equals, so equal fonts get equal hashes.
    */
   public int hashCode() {
      return 37 * 17 + this.toFontDesc().hashCode();
   }

   public String toString() {
      StringBuilder buf = new StringBuilder("LogicalFont:<");
      buf.append("faceName=").append(this.getFaceName()).append(">");
      buf.append("<").append("pitchString=").append(this.getPitch().toString()).append(">");
      buf.append("<").append("pitchValue=").append(this.getPitch().getValue()).append(">");
      buf.append("<").append("familyString=").append(this.getFamily().toString()).append(">");
      buf.append("<").append("familyValue=").append(this.getFamily().getValue()).append(">");
      buf.append("<").append("fontSize=").append(this.getSize()).append(">");
      buf.append("<").append("italic=").append(this.isItalic()).append(">");
      buf.append("<").append("underline=").append(this.isUnderline()).append(">");
      buf.append("<").append("struckout=").append(this.isStruckOut()).append(">");
      buf.append("<").append("fontweight=").append(this.getWeight()).append(">");
      return buf.toString();
   }

   /**
    * Wraps a family code; fromValue returns the shared constants for the six known codes, and
    * because equals is not overridden, comparisons go by identity.
    */
   public static final class Family {
      private int value;

      private Family() {
      }

      private Family(int value) {
         this.value = value;
      }

      public int getValue() {
         return this.value;
      }

      public static LogicalFont.Family fromValue(int value) {
         switch (value) {
            case 0:
               return ANY;
            case 16:
               return ROMAN;
            case 32:
               return SWISS;
            case 48:
               return MODERN;
            case 64:
               return SCRIPT;
            case 80:
               return DECORATIVE;
            default:
               // With assertions enabled, an unknown code fails here; otherwise a new instance
               // carries it, which matches no constant and prints as Unknown.
               assert false;

               return new LogicalFont.Family(value);
         }
      }

      public String toString() {
         switch (this.value) {
            case 0:
               return "AnyFamily";
            case 16:
               return "Roman";
            case 32:
               return "Swiss";
            case 48:
               return "Modern";
            case 64:
               return "Script";
            case 80:
               return "Decorative";
            default:
               return "Unknown";
         }
      }

      public static final LogicalFont.Family ANY = new LogicalFont.Family(0);
      public static final LogicalFont.Family ROMAN = new LogicalFont.Family(16);
      public static final LogicalFont.Family SWISS = new LogicalFont.Family(32);
      public static final LogicalFont.Family MODERN = new LogicalFont.Family(48);
      public static final LogicalFont.Family SCRIPT = new LogicalFont.Family(64);
      public static final LogicalFont.Family DECORATIVE = new LogicalFont.Family(80);
   }

   public static final class Pitch {
      private int value;

      private Pitch() {
      }

      private Pitch(int value) {
         this.value = value;
      }

      public String toString() {
         switch (this.value) {
            case 0:
               return "DefaultPitch";
            case 1:
               return "FixedPitch";
            case 2:
               return "VariablePitch";
            default:
               return "Unknown";
         }
      }

      public static final LogicalFont.Pitch DEFAULT = new LogicalFont.Pitch(0);
      public static final LogicalFont.Pitch FIXED = new LogicalFont.Pitch(1);
      public static final LogicalFont.Pitch VARIABLE = new LogicalFont.Pitch(2);

      public int getValue() {
         return this.value;
      }

      /**
       * As in Family, unknown codes trip the assertion when assertions are enabled, and otherwise
       * yield a fresh instance that equals no constant.
       */
      public static LogicalFont.Pitch fromValue(int value) {
         switch (value) {
            case 0:
               return DEFAULT;
            case 1:
               return FIXED;
            case 2:
               return VARIABLE;
            default:
               assert false;

               return new LogicalFont.Pitch(value);
         }
      }
   }
}
