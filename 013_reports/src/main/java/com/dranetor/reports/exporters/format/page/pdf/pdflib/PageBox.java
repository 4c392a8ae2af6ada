/*
 * Holds a page rectangle given by four coordinates and writes it as a PDF array of four numbers,
 * each formatted by PdfNumberFormat. Two boxes are equal when all four stored values match
 * exactly. PdfPages relies on this to leave out a crop box that equals the media box.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class PageBox extends PdfRectangleArray {
  public static final int RECT_KIND_0 = 0;
  
  public static final int RECT_KIND_1 = 1;
  
  public static final int RECT_KIND_2 = 2;
  
  public static final int RECT_KIND_3 = 3;
  
  public PageBox(double left, double top, double right, double bottom) throws PdfExportError { super(left, top, right, bottom); }
  
  /**
   * Writes bounds[0] through bounds[3] in index order, separated by single spaces inside "[ " and
   * " ]". Writer errors are checked once, after all the writes.
   */
  void writeTo(PdfWriter writer) throws PdfExportError {
    writer.writeString("[ ");
    writer.writeString(PdfNumberFormat.format(this.bounds[0]));
    writer.writeString(" ");
    writer.writeString(PdfNumberFormat.format(this.bounds[1]));
    writer.writeString(" ");
    writer.writeString(PdfNumberFormat.format(this.bounds[2]));
    writer.writeString(" ");
    writer.writeString(PdfNumberFormat.format(this.bounds[3]));
    writer.writeString(" ]");
    if (writer.hasError())
      throw new ObjectSerializationError(); 
  }
  
  /**
   * Compares with ==, so 0.0 and -0.0 count as equal while a NaN coordinate never matches. An
   * object that is not a PageBox is unequal even if it holds the same four values.
   */
  public boolean equals(Object other) {
    if (null == other)
      return false; 
    if (!(other instanceof PageBox))
      return false; 
    PageBox pageBox = (PageBox)other;
    return (this.bounds[0] == pageBox.bounds[0] && this.bounds[2] == pageBox.bounds[2] && this.bounds[1] == pageBox.bounds[1] && this.bounds[3] == pageBox.bounds[3]);
  }
}
