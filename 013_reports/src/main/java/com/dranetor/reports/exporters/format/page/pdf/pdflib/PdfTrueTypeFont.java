/*
 * TrueType font dictionary: the constructor sets /Subtype /TrueType, and the setters attach the
 * encoding, font descriptor and width entries. setWidths writes /FirstChar and /LastChar alongside
 * the widths array. It also hands that same array to the base class through setFontEncoding.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

public class PdfTrueTypeFont extends PdfFontBase {
  public PdfTrueTypeFont(PdfName resourceName, PdfName baseFontName, FontMetrics metrics, FontRenderContext context) throws PdfExportError {
    super(resourceName, baseFontName, metrics, context);
    putObject("/Subtype", "/TrueType");
  }
  
  public void setEncoding(PdfDictionary encoding) throws PdfExportError { putWrapped("/Encoding", encoding); }
  
  
  public void setFontDescriptor(PdfFontDescriptor descriptor) throws PdfExportError { putWrapped("/FontDescriptor", descriptor); }
  
  
  /**
   * Under PDF font rules the list holds one width per code from firstChar to lastChar, so 32 to
   * 126 needs 95 entries.
   */
  public void setWidths(FontEncoding widths, int firstChar, int lastChar) throws PdfExportError {
    putObject("/FirstChar", new Integer(firstChar));
    putObject("/LastChar", new Integer(lastChar));
    putWrapped("/Widths", widths);
    setFontEncoding(widths);
  }
  
  public void showText(String text) {}
  
  public void showGlyphVector(GlyphVector glyphs) {}
  
  public void showGlyphIndices(short[] glyphIndices) {}
}
