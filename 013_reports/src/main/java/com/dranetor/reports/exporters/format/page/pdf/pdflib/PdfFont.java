/*
 * Pooled holder for one run of text with its AWT font, its line metrics and the PdfFontBase used
 * to emit it. The scale is the AWT font size divided by the PDF font's size. The bounds methods
 * multiply the PDF font's string bounds by that scale to express them at the AWT font's size.
 * Instances are filled by the constructor or by initialize, and recycle clears them and hands them
 * back to their FontFallbackLayout.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Font;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

public class PdfFont {
  private String text;
  
  private LineMetrics lineMetrics;
  
  private PdfFontBase pdfFont;
  
  private Font awtFont;
  
  private FontFallbackLayout owner;
  
  /**
   * Ratio of AWT size to PDF font size; for example a 12-point AWT font over a PDF font of size 10
   * gives 1.2, so a string 50 units wide reports 60.
   */
  private double scale;
  
  private boolean bold;
  
  private boolean italic;
  
  protected PdfFont(String text, LineMetrics lineMetrics, PdfFontBase pdfFont, Font font, FontFallbackLayout owner) {
    this.text = text;
    this.lineMetrics = lineMetrics;
    this.pdfFont = pdfFont;
    this.owner = owner;
    this.awtFont = font;
    this.bold = font.isBold();
    this.italic = font.isItalic();
    this.scale = font.getSize2D() / this.pdfFont.getFontSize();
  }
  
  /**
   * Refills a pooled instance with the same steps as the constructor. The PDF font must be
   * non-null and have a non-zero size for the scale to be finite.
   */
  void initialize(String text, LineMetrics lineMetrics, PdfFontBase pdfFont, Font font, FontFallbackLayout owner) {
    this.text = text;
    this.lineMetrics = lineMetrics;
    this.pdfFont = pdfFont;
    this.owner = owner;
    this.awtFont = font;
    this.bold = font.isBold();
    this.italic = font.isItalic();
    this.scale = font.getSize2D() / this.pdfFont.getFontSize();
  }
  
  /**
   * The owner is saved in a local first because the field is cleared before returnFont is called;
   * the instance must not be used after this call.
   */
  public void recycle() {
    FontFallbackLayout fontFallbackLayout = this.owner;
    this.text = null;
    this.lineMetrics = null;
    this.pdfFont = null;
    this.awtFont = null;
    this.owner = null;
    this.scale = 0.0D;
    fontFallbackLayout.returnFont(this);
  }
  
  public PdfFontBase getPdfFont() { return this.pdfFont; }
  
  public String getText() { return this.text; }
  
  public double getUnderlineOffset() { return this.lineMetrics.getUnderlineOffset(); }
  
  public double getUnderlineThickness() { return this.lineMetrics.getUnderlineThickness(); }
  
  public double getStrikethroughOffset() { return this.lineMetrics.getStrikethroughOffset(); }
  
  public double getStrikethroughThickness() { return this.lineMetrics.getStrikethroughThickness(); }
  
  public float[] getBaselineOffsets() { return this.lineMetrics.getBaselineOffsets(); }
  
  public boolean isItalic() { return this.italic; }
  
  public boolean isBold() { return this.bold; }
  
  /**
   * The rectangle from getStringBounds2 is rescaled in place, including its minimum corner, so
   * origin offsets grow with the size as well.
   */
  public Rectangle2D getBounds() {
    Rectangle2D rectangle2D = this.pdfFont.getStringBounds2(this.text);
    rectangle2D.setRect(rectangle2D.getMinX() * this.scale, rectangle2D.getMinY() * this.scale, rectangle2D.getWidth() * this.scale, rectangle2D.getHeight() * this.scale);
    return rectangle2D;
  }
  
  /**
   * Unlike recycle, this keeps the owner and the scale and does not return the instance to the
   * pool.
   */
  public void reset() {
    this.pdfFont = null;
    this.text = null;
    this.awtFont = null;
    this.lineMetrics = null;
    this.italic = false;
    this.bold = false;
  }
  
  /**
   * Measures only the characters from start up to but not including end, then scales them like
   * getBounds. start and end follow String.substring, so out-of-range values throw
   * StringIndexOutOfBoundsException.
   */
  public Rectangle2D getBoundsRange(int start, int end) {
    Rectangle2D rectangle2D = this.pdfFont.getStringBounds2(this.text.substring(start, end));
    double d1 = rectangle2D.getMinX() * this.scale;
    double d2 = rectangle2D.getWidth() * this.scale;
    rectangle2D.setRect(d1, rectangle2D.getMinY() * this.scale, d2, rectangle2D.getHeight() * this.scale);
    return rectangle2D;
  }
}
