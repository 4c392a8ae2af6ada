/*
 * Builds a CID system info dictionary from a registry name, an ordering name and a supplement
 * number. It also publishes constants for the Adobe registry, its four orderings, two supplement
 * levels and the horizontal and vertical UCS-2 CMap names. The constructor wraps both names as
 * PdfString values. writeTo copies the three fields into the inherited dictionary entries just
 * before the base class serializes them.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class CidSystemInfo extends PdfDictionary {
  private PdfString registry;
  
  private PdfString ordering;
  
  private int supplement;
  
  public static final String REGISTRY_ADOBE = "Adobe";
  
  public static final String ORDERING_GB1 = "GB1";
  
  public static final String ORDERING_CNS1 = "CNS1";
  
  public static final String ORDERING_JAPAN1 = "Japan1";
  
  public static final String ORDERING_KOREA1 = "Korea1";
  
  public static final int SUPPLEMENT_4 = 4;
  
  public static final int SUPPLEMENT_3 = 3;
  
  public static final int KIND_4 = 4;
  
  public static final int KIND_1 = 1;
  
  public static final int MODE_1 = 1;
  
  public static final int MODE_0 = 0;
  
  public static final int KIND_4B = 4;
  
  public static final int MODE_1B = 1;
  
  public static final String CMAP_GB_H = "UniGB-UCS2-H";
  
  public static final String CMAP_CNS_H = "UniCNS-UCS2-H";
  
  public static final String CMAP_JIS_H = "UniJIS-UCS2-H";
  
  public static final String CMAP_KS_H = "UniKS-UCS2-H";
  
  public static final String CMAP_GB_V = "UniGB-UCS2-V";
  
  public static final String CMAP_CNS_V = "UniCNS-UCS2-V";
  
  public static final String CMAP_JIS_V = "UniJIS-UCS2-V";
  
  public static final String CMAP_KS_V = "UniKS-UCS2-V";
  
  /**
   * The supplement is stored as given, with no range check; for example "Adobe", ORDERING_JAPAN1
   * and SUPPLEMENT_4 describe the Japan1 collection at supplement 4.
   */
  public CidSystemInfo(String registry, String ordering, int supplement) throws PdfExportError {
    this.registry = new PdfString(registry);
    this.ordering = new PdfString(ordering);
    this.supplement = supplement;
  }
  
  /**
   * The three entries must be put before super.writeTo, because the base dictionary serializes
   * only what it holds at that moment. The supplement goes in through putObject as a boxed
   * Integer, while the two strings use putChecked.
   */
  void writeTo(PdfWriter writer) throws PdfExportError {
    putChecked("/Registry", this.registry);
    putChecked("/Ordering", this.ordering);
    putObject("/Supplement", new Integer(this.supplement));
    super.writeTo(writer);
  }
}
