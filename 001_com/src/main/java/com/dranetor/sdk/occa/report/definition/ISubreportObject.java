/*
 * Extends the report-object contract for a subreport. It adds the subreport name, on-demand
 * loading with its caption, a preview tab caption and blank suppression. It also carries a font
 * colour, subreport condition formulas and an import location.
 */
package com.dranetor.sdk.occa.report.definition;

/**
  *
  * Subreport Object in a report.
  */
public interface ISubreportObject extends IReportObject
{
  /*
   * Property getters
   */
   boolean getEnableOnDemand();
   /**
    * Identifies the subreport by name as a String.
    */
   String getSubreportName();
   String getOnDemandCaption();
   String getPreviewTabCaption();

  /**
   * Property setters
   */
   void setEnableOnDemand(boolean onDemand);
   void setSubreportName(String reportName);
   void setOnDemandCaption(String caption);
   void setPreviewTabCaption(String caption);

   /**
    * The blank-suppression flag is separate from the on-demand flag, and each is set on its own.
    */
   boolean getSuppressBlankSubreport();
    void setSuppressBlankSubreport(boolean suppressBlankSubreport);
    IFontColor getFontColor();
    void setFontColor(IFontColor fontColor);

    SubreportObjectConditionFormulas getSubreportObjectConditionFormulas();
    void setSubreportObjectConditionFormulas(SubreportObjectConditionFormulas p);

    /**
     * The import location is a free String, with no format checked at this level.
     */
    String getImportLocation();
    void setImportLocation(String importLocation);

}
