/*
 * Per-thread set of four rendering flags: getInstance returns the calling thread's own instance,
 * created on first use. reset sets fontFlag, lineFlag and textFlag to true and pageFlag to false.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

public class RenderFlags {
  static final boolean TRUE_FLAG = true;
  
  static final boolean TRUE_FLAG_2 = true;
  
  static final boolean FALSE_FLAG = false;
  
  static final boolean TRUE_FLAG_3 = true;
  
  boolean fontFlag;
  
  boolean lineFlag;
  
  boolean pageFlag;
  
  boolean textFlag;
  
  private static ThreadLocal instances = new ThreadLocal() {
      protected Object initialValue() { return new RenderFlags(); }
    };
  
  static RenderFlags getInstance() { return (RenderFlags)instances.get(); }
  
  
  void reset() {
    this.fontFlag = true;
    this.lineFlag = true;
    this.pageFlag = false;
    this.textFlag = true;
  }
  
  private RenderFlags() { reset(); }
}
