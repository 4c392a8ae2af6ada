package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

/**
 * PdfTrueTypeFont encapsulates a PDF/True Type font.
 */
abstract class PdfTrueTypeFont extends PdfFont
{
   private static final String WIDTHS      = "/Widths";
   private static final String FIRST_CHAR  = "/FirstChar";
   private static final String LAST_CHAR   = "/LastChar";

   private static final String SUBTYPE     = "/Subtype";

   private static final String TRUE_TYPE   = "/TrueType";

   private static final String FONT_DESCRIPTOR = "/FontDescriptor";

   //
   // Constructors
   //-------------------------------------------------------------------------
   /**
    * Create a Pdf True Type Font.
    *
    * @param internalFontName font name in the PDF space.
    * @param encoding   the encoding of the font.
    * @param metrics    the Java Font Metrics object.
    * @param fontRenderContext the font render context.
    * @param properties the font properties.
    * @throws IllegalArgumentException if the font has no metrics.
    */
   public PdfTrueTypeFont(PdfName internalFontName, PdfName encoding, FontMetrics metrics, FontRenderContext fontRenderContext, Object properties)
   {
      super(internalFontName, encoding, metrics, fontRenderContext, properties);

      // The check runs after super so it sees the metrics as the base class stored them; a font
      // without metrics is refused before any dictionary entry is set.
      if (null == getFontMetrics())
      {
         throw new IllegalArgumentException();
      }
      // Every instance is tagged as a TrueType font in its dictionary, whatever the subclass.
      setEntry(SUBTYPE, TRUE_TYPE);
   }

   public void setFontDescriptor(PdfFontDescriptor descriptor)
   {
      putReference(FONT_DESCRIPTOR, descriptor);
   }

   //
   // Overrides of PdfFont functions which are not appropriate
   //-------------------------------------------------------------------------

   /**
    * Ignored by True Type fonts.
    */
   @Override
   public void setUnicodeText(String unicos)
   {
   }

   /**
    * Ignored by True Type fonts.
    */
   @Override
   public void setGlyphVector(GlyphVector glyphs)
   {
   }

   /**
    * Ignored by True Type fonts.
    */
   @Override
   public void setGlyphWidths(short[] glyphWidths)
   {
   }


   //
   // Package Interface
   //-------------------------------------------------------------------------
   /**
    * Set the font width array together with the first and last character
    * codes it covers.
    */
   protected void setWidths(PdfArray widthsArray, int firstCharacter, int lastCharacter)
   {
      // FirstChar and LastChar give the code range the widths array covers, so a range of 32 to
      // 126 expects 95 widths; the sizes are not checked here.
      setEntry(FIRST_CHAR, new Integer(firstCharacter));
      setEntry(LAST_CHAR, new Integer(lastCharacter));
      // The widths array is written as a reference rather than inline.
      putReference(WIDTHS, widthsArray);
   }

}
