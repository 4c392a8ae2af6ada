/*
 * Holds one font setting and turns it into the forms the rest of the code needs. The face name,
 * family and pitch come from a shared face object, while size in twips, the italic, underline and
 * strike-out flags and a 100–900 weight are kept per instance. toFontDesc packs these into a
 * FontDesc, which equality is based on. getFont lazily builds an AWT Font, which the measuring
 * methods use to size characters in twips. The static helpers map the integer weights to and from
 * the TextAttribute float weights, and the nested Pitch and Family types wrap the small integer
 * codes stored in pitchAndFamily.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class LogicalFont {

   public static final int LOGICAL_SCALE = 1638;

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
    * @return An approximate float value for font weight of 'weight'
    */
   public static float weightToFloat(int weight)
   {
       // Each band is closed at its top, so 201–300 gives light and 450 gives medium. There is no
       // thin band: 100, and anything below 200 including negatives, gives extra light, and
       // anything above 800 gives ultrabold.
       if (weight <= WEIGHT_EXTRA_LIGHT)
           return TextAttribute.WEIGHT_EXTRA_LIGHT;
       else if (weight <= WEIGHT_LIGHT)
           return TextAttribute.WEIGHT_LIGHT;
       else if (weight <= WEIGHT_REGULAR)
           return TextAttribute.WEIGHT_REGULAR;
       else if (weight <= WEIGHT_MEDIUM)
           return TextAttribute.WEIGHT_MEDIUM;
       else if (weight <= WEIGHT_DEMIBOLD)
           return TextAttribute.WEIGHT_DEMIBOLD;
       else if (weight <= WEIGHT_BOLD)
           return TextAttribute.WEIGHT_BOLD;
       else if (weight <= WEIGHT_EXTRABOLD)
           return TextAttribute.WEIGHT_EXTRABOLD;
       else
           return TextAttribute.WEIGHT_ULTRABOLD;
   }
   
   /**
    * @return int weight that most closely represents font weight of 'weight'
    */
   public static int floatToWeight(float weight)
   {
       //inverse of weightToFloat()
       if (weight <= TextAttribute.WEIGHT_EXTRA_LIGHT)
           return WEIGHT_EXTRA_LIGHT;
       else if (weight <= TextAttribute.WEIGHT_LIGHT)
           return WEIGHT_LIGHT;
       else if (weight <= TextAttribute.WEIGHT_REGULAR)
           return WEIGHT_REGULAR;
       else if (weight <= TextAttribute.WEIGHT_MEDIUM)
           return WEIGHT_MEDIUM;
       else if (weight <= TextAttribute.WEIGHT_DEMIBOLD)
           return WEIGHT_DEMIBOLD;
       else if (weight <= TextAttribute.WEIGHT_BOLD)
           return WEIGHT_BOLD;
       else if (weight <= TextAttribute.WEIGHT_EXTRABOLD)
           return WEIGHT_EXTRABOLD;
       else
           return WEIGHT_ULTRABOLD;  
   }


   //
   // LogicalFont - internal representation of a window's logical font
   //
   private LogicalFontCache spec;  // font of this logical font
   private int size;  // in twips
   private boolean italic;
   private boolean underline;
   private boolean strikeOut;
   private int weight;    // Win32 LOGFONT weight representation
   
   /**
    * Stays null until getFont is first called and is reused after that. No field that createFont
    * reads is changed after construction in this class, so the cached font stays in step with
    * them.
    */
   private Font font;

   /**
    * Stores the given values as they are, with no range checks. Only code in the same package can
    * create instances.
    */
   LogicalFont(LogicalFontCache faceInfo, int iSize, boolean bItalic,
               boolean bUnderline, boolean bStrikeOut, int iWeight) {
      
      spec = faceInfo;
      size = iSize;
      italic = bItalic;
      underline = bUnderline;
      strikeOut = bStrikeOut;
      weight = iWeight;
   }

   /**
    * A new logical font with the same face, size, style and weight (InsertGroupAreaPairCommand).
    */
   public LogicalFont copy() {
      // The copy shares the same face object but not the cached AWT font, which it builds again on
      // its own first getFont call.
      return new LogicalFont(spec, size, italic, underline, strikeOut, weight);
   }

   public String getFaceName() {
      return spec.getName();
   }
   
   public LogicalFont.Family getFamily() {
      return spec.getFamily();
   }

   public LogicalFont.Pitch getPitch() {
      return spec.getPitch();
   }
   
   public FontDesc toFontDesc() {
      String sFaceName = spec.getName();
      
      FontDesc fdesc = new FontDesc();
      fdesc.mask = -1610612721;  // mask of the fields that are set
      
      fdesc.faceName = sFaceName;
      // Family codes use the high nibble (0x10 to 0x50) and pitch codes are 0 to 2, so OR keeps
      // both. For example, SWISS 0x20 with VARIABLE 2 gives 0x22.
      fdesc.pitchAndFamily = (getFamily().getValue() | getPitch().getValue());
      fdesc.size = getSize();
      // Effects is a bit set: 2 for italic, 4 for underline, 8 for strike-out. An italic,
      // struck-out font gets 2 | 8 = 10.
      fdesc.effects = 0;
      fdesc.weight = getWeight();
      
      // initialize the appropriate bits in the fdesc
      if (isItalic()) {
    	  fdesc.effects |= 2;
      }
      if (isUnderline()) {
    	  fdesc.effects |= 4;
      }
      if (isStrikeOut()) {
    	  fdesc.effects |= 8;
      }
      
      return fdesc;
   }
   
   public int getSize() {
      return size;
   }

   public boolean isItalic() {
      return italic;
   }

   public boolean isUnderline() {
      return underline;
   }

   public boolean isStrikeOut() {
      return strikeOut;
   }   
   
   public int getWeight() {
      return weight;
   }

   /**
    * Tests if logical font matches LOGFONT-type information passed in
    */
   public boolean matches(int iSize, boolean bItalic, boolean bUnderline, 
                          boolean bStrikeOut, int iWeight) {

      // The face is not compared, so two fonts with different faces but equal size, flags and
      // weight match.
      return (size == iSize &&
              italic == bItalic &&
              underline == bUnderline &&
              strikeOut == bStrikeOut &&
              weight == iWeight);
   }

   /**
    * Returns the AWT font for this logical font, creating it on first use.
    */
   public java.awt.Font getFont() {
   
      if ( font == null )
      {
         font = createFont();
      }
      return font;
   
   }

   
   private java.awt.Font createFont()
   {
      // Underline and strike-out are not put into the attributes, so the AWT font and every
      // measurement made with it ignore them. The size goes from twips to points through
      // Twip.TwipsToPoints.
      Map attributes = new HashMap();
      attributes.put( TextAttribute.FAMILY, getFaceName() );
      attributes.put( TextAttribute.SIZE, new Float( Twip.TwipsToPoints(size) ) );
      attributes.put( TextAttribute.WEIGHT, new Float( weightToFloat(this.weight) ) );
      attributes.put( TextAttribute.POSTURE, isItalic() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR );
      return new Font( attributes );
   }

   public TwipSize getMaxCharSize( )
   {
       Font font = getFont();
       if ( font == null )
       {
           return TwipSize.ZERO_SIZE ;
       }
       AffineTransform frtf = font.getTransform();
       // Both flags are true, so antialiasing and fractional metrics are on, and the font's own
       // transform is applied. Results are in points and are changed to twips below.
       FontRenderContext frc = new FontRenderContext( frtf, true, true );
       Rectangle2D sizeInPoints = font.getMaxCharBounds( frc );
       // getBounds widens the floating-point rectangle to whole points before the width and height
       // are converted, so a fractional width is rounded outward.
       int cx = Twip.PointsToTwips( sizeInPoints.getBounds().getWidth() );
       int cy= Twip.PointsToTwips( sizeInPoints.getBounds().getHeight() );
       return new TwipSize( cx, cy );
   }
   
   public TwipSize measureChars( char[] characters, int offset, int count )
   {
       Font font = getFont();
       if ( font == null )
       {
           return TwipSize.ZERO_SIZE ;
       }
       AffineTransform frtf = font.getTransform();
       FontRenderContext frc = new FontRenderContext( frtf, true, true );
       // getStringBounds takes a begin index and a limit, not a count. With offset 2 and count 3
       // it measures characters 2, 3 and 4.
       Rectangle2D sizeInPoints = font.getStringBounds(characters, offset, offset + count, frc );
       int cx = Twip.PointsToTwips( sizeInPoints.getBounds().getWidth() );
       int cy= Twip.PointsToTwips( sizeInPoints.getBounds().getHeight() );
       return new TwipSize( cx, cy );
   }

   public TwipSize measureString( String s )
   {
       // Measures the whole string by handing all of its characters to measureChars.
       return measureChars( s.toCharArray(), 0, s.length() );
   }

   public boolean equals(Object anotherObj)
   {
      if (! (anotherObj instanceof LogicalFont))
         return false;
      else
      {
         LogicalFont thisLogicalFont = this;
         LogicalFont anotherLogicalFont = (LogicalFont)anotherObj;
         // Two fonts are equal when FontDesc.equals says their descriptions from toFontDesc are
         // equal, so face, pitch and family, size, weight and effect bits all take part.
         return thisLogicalFont.toFontDesc().equals(anotherLogicalFont.toFontDesc());
      }
   }

   public int hashCode()
   {
      // Built only from fields that equals compares, so equal fonts hash the same.
      int h = 31 * size + weight;
      // Example: size 240 and weight 400 give 31 * 240 + 400 = 7840, and italic alone then gives
      // 31 * 7840 + 2 = 243042. The face is left out, so fonts that differ only in face hash
      // alike.
      h = 31 * h + (italic ? 2 : 0) + (underline ? 4 : 0) + (strikeOut ? 8 : 0);
      return h;
   }

   public String toString()
   {
      // Writes each property as a name=value pair in angle brackets, in a fixed order. Pitch and
      // family appear both as names and as numeric codes.
      StringBuilder sbDesc = new StringBuilder("LogicalFont:<")
                      .append("faceName")
                      .append("=")
                      .append(getFaceName())
                      .append(">") 
                      .append("<")
                      .append("pitchString")
                      .append("=")
                      .append(getPitch().toString())
                      .append(">")
                      .append("<")
                      .append("pitchValue")
                      .append("=")
                      .append(getPitch().getValue())
                      .append(">")
                      .append("<")
                      .append("familyString")
                      .append("=")
                      .append(getFamily().toString())
                      .append(">")
                      .append("<")
                      .append("familyValue")
                      .append("=")
                      .append(getFamily().getValue())
                      .append(">")
                      .append("<")  
                      .append("fontSize")
                      .append("=")
                      .append(getSize())
                      .append(">")
                      .append("<")
                      .append("italic")
                      .append("=")
                      .append(isItalic())
                      .append(">")
                      .append("<")
                      .append("underline")
                      .append("=")
                      .append(isUnderline())
                      .append(">")
                      .append("<")
                      .append("struckout")
                      .append("=")
                      .append(isStrikeOut())
                      .append(">")
                      .append("<")
                      .append("fontweight")
                      .append("=")
                      .append(getWeight())
                      .append(">");
      
      return sbDesc.toString();   
   }
   
   
   
   //
   // Pitch - fonts pitches
   //
   public static final class Pitch {
      
      /**
       * One of the pitch codes 0, 1 or 2 for the shared constants. fromValue can also create an
       * instance that holds another code.
       */
      private int value;

      public static final Pitch DEFAULT = new Pitch(0);
      public static final Pitch FIXED = new Pitch(1);
      public static final Pitch VARIABLE = new Pitch(2);
      
      private Pitch() {    
      } 
      
      private  Pitch(int iValue) {
         value = iValue;
      }

      /**
       * Any code other than 0, 1 or 2 is shown as Unknown.
       */
      public String toString() {
         String name;
         switch (value) {
            case 0:
               name = "DefaultPitch";
               break;
            case 1:
               name = "FixedPitch";
               break;
            case 2:
               name = "VariablePitch";
               break;
            default:
               name = "Unknown";
         }
         return name;
      }
      
      public int getValue() {
         return value;
      }

      /**
       * Known codes return the shared constants, so comparing them with == works. An unknown code
       * trips the assertion, and if that returns, a new Pitch carrying the code is given back;
       * that object is not == to any constant.
       */
      public static Pitch fromValue(int iValue) {
         switch( iValue ) {
            case 0:
               return DEFAULT;
            case 1:
               return FIXED;
            case 2:
               return VARIABLE;
            default:
               // Shouldn't get here.
                     {
                        CrystalAssert.assertTrue(false);
                        return new Pitch(iValue);
                     }
         }
      }
 
   }

   //
   // Family - font families
   //
   public static final class Family {
      
      /**
       * The codes go up in steps of 0x10 in the high nibble, leaving the low bits free for a pitch
       * code in pitchAndFamily.
       */
      public static final Family ANY = new Family(0x00000000);  // 0H
      public static final Family ROMAN = new Family(0x00000010); // 10H
      public static final Family SWISS = new Family(0x00000020);
      public static final Family MODERN = new Family(0x00000030);
      public static final Family SCRIPT = new Family(0x00000040);
      public static final Family DECORATIVE = new Family(0x00000050);

          
      private int value;

      private Family() {
          
      }
      
      private Family(int iValue) {
         value = iValue;
      }
      
      public int getValue() {
       return value;
      }
      
      /**
       * Same scheme as Pitch.fromValue: shared constants for known codes, and a new instance after
       * a failed assertion for anything else.
       */
      public static Family fromValue(int iValue) {
         switch (iValue) {
            case 0x00000000:   
               return ANY;
            case 0x00000010:  
                return ROMAN;
            case 0x00000020:
               return SWISS;
            case 0x00000030:
               return MODERN;
            case 0x00000040:
               return SCRIPT;
            case 0x00000050:  
               return DECORATIVE;
            default:
               // Shouldn't get here.
               {             
                     CrystalAssert.assertTrue(false);
                     return new Family(iValue);
                  }
         }
      }

      /**
       * Names the six known codes; any other value, such as one from fromValue's fallback, is
       * shown as Unknown.
       */
      public String toString() {
         switch (value) {
            case 0x00000000:  
               return "AnyFamily";
            case 0x00000010: 
               return "Roman";
            case 0x00000020:
               return "Swiss";
            case 0x00000030:
               return "Modern";
            case 0x00000040:
               return "Script";
            case 0x00000050:
               return "Decorative";
            default:
               return "Unknown";
         }
      }
      
   }


}
