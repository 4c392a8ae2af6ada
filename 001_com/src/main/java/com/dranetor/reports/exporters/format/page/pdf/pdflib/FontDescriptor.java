/*
 * Builds a PDF font descriptor dictionary: the constructor sets /Type and /FontName, and each
 * setter stores one font metric under its own key. The flag constants are single bits of the
 * descriptor's /Flags value. Combine them with bitwise OR before calling setFlags; for example,
 * SERIF | NONSYMBOLIC gives 34.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

class FontDescriptor extends PdfDictionary {

   public static final int FIXED_PITCH = 1;
   public static final int SERIF = 2;
   public static final int SYMBOLIC = 4;
   public static final int SCRIPT = 8;
   public static final int NONSYMBOLIC = 32;
   public static final int ITALIC = 64;
   public static final int ALL_CAPS = 65536;
   public static final int SMALL_CAPS = 131072;
   public static final int FORCE_BOLD = 262144;
   private static final String TYPE_KEY = "/Type";
   private static final String FONT_DESCRIPTOR_VALUE = "/FontDescriptor";
   private static final String FONT_NAME_KEY = "/FontName";
   private static final String ASCENT_KEY = "/Ascent";
   private static final String CAP_HEIGHT_KEY = "/CapHeight";
   private static final String DESCENT_KEY = "/Descent";
   private static final String FLAGS_KEY = "/Flags";
   private static final String FONT_BBOX_KEY = "/FontBBox";
   private static final String ITALIC_ANGLE_KEY = "/ItalicAngle";
   private static final String STEM_V_KEY = "/StemV";
   private static final String FONT_FILE2_KEY = "/FontFile2";
   private static final String MISSING_WIDTH_KEY = "/MissingWidth";


   public FontDescriptor(PdfName fontName) {
      this.put("/Type", "/FontDescriptor");
      this.putChecked("/FontName", fontName);
   }

   public void setAscent(int ascent) {
      this.put("/Ascent", new Integer(ascent));
   }

   public void setCapHeight(int capHeight) {
      this.put("/CapHeight", new Integer(capHeight));
   }

   public void setDescent(int descent) {
      this.put("/Descent", new Integer(descent));
   }

   public void setFlags(int flags) {
      // Zero flags leave /Flags out, so a dictionary built without flags simply has no such key.
      if(0 != flags) {
         this.put("/Flags", new Integer(flags));
      }
   }

   public void setFontBBox(PdfRectangle bbox) {
      this.putWrapped("/FontBBox", bbox);
   }

   /**
    * Stores the angle as an integer under /ItalicAngle.
    */
   public void putItalicAngle(int angle) {
      this.put("/ItalicAngle", new Integer(angle));
   }

   public void setItalicAngle(float angle) {
      // The cast truncates toward zero, so -12.9 is stored as -12 and 0.7 as 0.
      this.putItalicAngle((int)angle);
   }

   public void setStemV(int stemV) {
      this.put("/StemV", new Integer(stemV));
   }

   public void setFontFile2(PdfStream fontFile) {
      this.putWrapped("/FontFile2", fontFile);
   }

   public void setMissingWidth(int missingWidth) {
      this.put("/MissingWidth", Integer.valueOf(missingWidth));
   }
}
