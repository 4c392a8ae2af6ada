/*
 * Intermediate node of the page tree. It keeps a list of child nodes and writes a /Pages
 * dictionary with the inherited media and crop boxes, the parent reference, the total page count
 * and the kids array. Page and descendant counts are computed on demand and cached, with -1
 * meaning not yet computed. Adding a kid clears the cache here and in each PdfPages ancestor, so
 * the counts follow the tree as it grows.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class PdfPages extends PdfTreeNode {
  private FontEncoding kids;
  
  int pageCount;
  
  int descendantCount;
  
  private PdfDictionary dict;
  
  public PdfPages(PdfPages parent, PageBox mediaBox, PageBox cropBox, PdfResources resources) throws PdfExportError {
    super(parent, mediaBox, cropBox, resources);
    this.kids = new FontEncoding();
    this.dict = new PdfDictionary();
    this.dict.putObject("/Type", "/Pages");
    // -1 marks both cached counts as stale, so the first getter call computes them.
    this.pageCount = -1;
    this.descendantCount = -1;
  }
  
  int getBaseOffset() { return 0; }
  
  /**
   * The crop box is left out when it equals the media box under PageBox's exact value comparison.
   * /Count comes from getPageCount, so a stale cache is recomputed across the subtree at write
   * time.
   */
  void writeTo(PdfWriter writer) throws PdfExportError {
    if (null != this.mediaBox)
      this.dict.putWrapped("/MediaBox", this.mediaBox); 
    if (null != this.cropBox && !this.cropBox.equals(this.mediaBox))
      this.dict.putWrapped("/CropBox", this.cropBox); 
    this.dict.putWrapped("/Parent", this.parent);
    this.dict.putObject("/Count", new Integer(getPageCount()));
    this.dict.putChecked("/Kids", this.kids);
    this.dict.writeTo(writer);
    if (writer.hasError())
      throw new ObjectSerializationError(); 
  }
  
  void addKid(PdfTreeNode kid) throws PdfExportError {
    if (null == kid)
      return; 
    clearCounts();
    this.kids.add(kid);
  }
  
  protected int getKidCount() { return this.kids.size(); }
  
  
  /**
   * Adds each kid's own kid count to the number of direct kids; for example two kids reporting 3
   * and 4 give 2 + 3 + 4 = 9.
   */
  protected int getDescendantCount() {
    if (-1 == this.descendantCount) {
      int i = this.kids.size();
      int j = i;
      for (int k = 0; k < i; k++) {
        PdfTreeNode kid = (PdfTreeNode)this.kids.get(k);
        j += kid.getKidCount();
      } 
      this.descendantCount = j;
    } 
    return this.descendantCount;
  }
  
  /**
   * Sums getPageCount over the kids, recursing through nested PdfPages nodes; for example kids
   * reporting 3 and 5 pages give 8. A node with no kids caches 0.
   */
  protected int getPageCount() {
    if (-1 == this.pageCount) {
      int i = this.kids.size();
      int j = 0;
      for (int k = 0; k < i; k++) {
        PdfTreeNode kid = (PdfTreeNode)this.kids.get(k);
        j += kid.getPageCount();
      } 
      this.pageCount = j;
    } 
    return this.pageCount;
  }
  
  /**
   * Returns null for an index at or past the end, so callers can walk the kids until null.
   */
  PdfTreeNode getKid(int index) {
    return (index >= this.kids.size()) ? null : (PdfTreeNode)this.kids.get(index);
  }
  
  void release() {
    if (null != this.kids)
      this.kids.release(); 
    this.kids = null;
    if (null != this.dict)
      this.dict.release(); 
    this.dict = null;
    super.release();
  }
  
  // Invalidates the cached counts here and in every ancestor.
  private void clearCounts() {
    this.pageCount = -1;
    this.descendantCount = -1;
    if (null != this.parent && this.parent instanceof PdfPages)
      ((PdfPages)this.parent).clearCounts(); 
  }
}
