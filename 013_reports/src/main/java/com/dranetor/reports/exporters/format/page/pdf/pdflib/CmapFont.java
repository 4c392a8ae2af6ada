/*
 * Writes a Type0 composite PDF font that wraps one CidWidthTable descendant. The encoding is set
 * once, either from one of ten predefined CMap names or from a PdfAnnotation source, and
 * writeEntries fails if neither was given. showText passes text to the descendant so that its
 * widths are recorded. Metrics, size and bounds queries also go to the descendant, and return null
 * or 0 while no descendant is set. setFont accepts only one descendant.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.FontMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;

public class CmapFont
  extends PdfFontBase
{
  public static final String CMAP_GB_UCS2_H = "UniGB-UCS2-H";
  public static final String CMAP_GB_UCS2_V = "UniGB-UCS2-V";
  public static final String CMAP_CNS_UCS2_H = "UniCNS-UCS2-H";
  public static final String CMAP_CNS_UCS2_V = "UniCNS-UCS2-V";
  public static final String CMAP_JIS_UCS2_H = "UniJIS-UCS2-H";
  public static final String CMAP_JIS_UCS2_V = "UniJIS-UCS2-V";
  public static final String CMAP_KS_UCS2_H = "UniKS-UCS2-H";
  public static final String CMAP_KS_UCS2_V = "UniKS-UCS2-V";
  public static final String CMAP_IDENTITY_H = "Identity-H";
  public static final String CMAP_IDENTITY_V = "Identity-V";
  private CidWidthTable font = null;
  private PdfObject encodingSource = null;
  
  public CmapFont(PdfName encodingName, PdfName baseFontName)
    throws PdfExportError
  {
    // Metrics and render context are null here because measurement is left to the descendant font.
    super(encodingName, baseFontName, null, null);
  }
  
  public void setFont(CidWidthTable descendant)
    throws ProgrammerError
  {
    if (null != font) {
      throw new ProgrammerError();
    }
    font = descendant;
  }
  
  public void setCMapName(String cmapName)
    throws PdfExportError
  {
    if (null != encodingSource) {
      throw new ProgrammerError();
    }
    if (cmapName == null) {
      throw new ProgrammerError();
    }
    // Any name outside the ten constants above is rejected.
    if ((!cmapName.equals("UniGB-UCS2-H")) && (!cmapName.equals("UniGB-UCS2-V")) && (!cmapName.equals("UniCNS-UCS2-H")) && (!cmapName.equals("UniCNS-UCS2-V")) && (!cmapName.equals("UniJIS-UCS2-H")) && (!cmapName.equals("UniJIS-UCS2-V")) && (!cmapName.equals("UniKS-UCS2-H")) && (!cmapName.equals("UniKS-UCS2-V")) && (!cmapName.equals("Identity-H")) && (!cmapName.equals("Identity-V"))) {
      throw new ProgrammerError();
    }
    encodingSource = new PdfName(cmapName);
  }
  
  public void setEncodingSource(PdfAnnotation source)
    throws PdfExportError
  {
    if ((null != encodingSource) || (null == source)) {
      throw new ProgrammerError();
    }
    encodingSource = source;
  }
  
  void writeEntries(PdfWriter writer)
    throws PdfExportError
  {
    putObject("/Subtype", "/Type0");
    if (null == encodingSource) {
      throw new ProgrammerError();
    }
    // A CMap name is put directly, while any other encoding source goes through putWrapped.
    if ((encodingSource instanceof PdfName)) {
      putChecked("/Encoding", encodingSource);
    } else {
      putWrapped("/Encoding", encodingSource);
    }
    // /DescendantFonts is a one-element array holding the descendant.
    FontEncoding descendantFonts = new FontEncoding();
    descendantFonts.add(font);
    putChecked("/DescendantFonts", descendantFonts);
    
    super.writeEntries(writer);
  }
  
  public FontMetrics getMetrics()
  {
    if (null != font) {
      return font.getFontMetrics();
    }
    return null;
  }
  
  public float getFontSize()
  {
    if (null == font) {
      return 0.0F;
    }
    return font.getFontSize();
  }
  
  public Rectangle2D getStringBounds(String text)
  {
    if (null == font) {
      return null;
    }
    return font.getStringBounds(text);
  }
  
  /**
   * The encoding comes from setCMapName or setEncodingSource, so this setter does nothing.
   */
  public void setFontEncoding(FontEncoding fontEncoding) {}
  
  public void showText(String text)
  {
    if (null != font) {
      font.recordChars(text);
    }
  }
  
  public void showGlyphVector(GlyphVector glyphs)
  {
    if (null != font) {
      font.acceptGlyphs(glyphs);
    }
  }
  
  public void showGlyphIndices(short[] indices)
  {
    if (null != font) {
      font.acceptShorts(indices);
    }
  }
}
