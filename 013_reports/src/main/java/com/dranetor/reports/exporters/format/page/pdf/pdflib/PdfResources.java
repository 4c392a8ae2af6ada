/*
 * Resource dictionary for a page. Fonts and images are collected in two sub-dictionaries keyed by
 * name, and a /ProcSet array starts with /PDF. The sub-dictionaries and the extra ProcSet names
 * are attached only at writeTo, and only for the kinds actually registered. A page without images
 * therefore gets no /XObject entry.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;

public class PdfResources extends PdfDictionary {
  private PdfDictionary xObjects;
  
  private boolean hasImages;
  
  private PdfDictionary fonts;
  
  private boolean hasFonts;
  
  private FontEncoding procSet;
  
  public PdfResources() throws PdfExportError {
    this.xObjects = new PdfDictionary();
    this.fonts = new PdfDictionary();
    this.procSet = new FontEncoding();
    this.procSet.add("/PDF");
    putChecked("/ProcSet", this.procSet);
  }
  
  /**
   * A null font throws ProgrammerError. The first font registered under a given descriptor string
   * is kept, and later fonts with the same key are ignored.
   */
  void addFont(PdfFontBase font) throws PdfExportError {
    if (null == font)
      throw new ProgrammerError(); 
    this.hasFonts = true;
    String str = font.getFontDescriptor().toString();
    if (null == this.fonts.getValue(str))
      this.fonts.putWrapped(str, font); 
  }
  
  /**
   * Same rule as addFont, keyed by the image's source name.
   */
  void addImage(PdfIndirectObject image) throws PdfExportError {
    if (null == image)
      throw new ProgrammerError(); 
    this.hasImages = true;
    String str = image.getSource().toString();
    if (null == this.xObjects.getValue(str))
      this.xObjects.putWrapped(str, image); 
  }
  
  /**
   * The ProcSet names must be added before super.writeTo, since the list is serialized as part of
   * this dictionary; a page with both fonts and images gets /PDF /Text /ImageB /ImageC /ImageI.
   */
  void writeTo(PdfWriter writer) throws PdfExportError {
    if (this.hasFonts) {
      putChecked("/Font", this.fonts);
      this.procSet.add("/Text");
    } 
    if (this.hasImages) {
      putChecked("/XObject", this.xObjects);
      this.procSet.add("/ImageB");
      this.procSet.add("/ImageC");
      this.procSet.add("/ImageI");
    } 
    super.writeTo(writer);
  }
  
  void release() {
    if (null != this.xObjects)
      this.xObjects.release(); 
    this.xObjects = null;
    if (null != this.fonts)
      this.fonts.release(); 
    this.fonts = null;
    if (null != this.procSet)
      this.procSet.release(); 
    this.procSet = null;
    super.release();
  }
}
