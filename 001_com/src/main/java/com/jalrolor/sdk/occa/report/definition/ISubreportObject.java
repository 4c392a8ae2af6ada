/*
 * Extends the report object contract with what a subreport placeholder needs: the name of the
 * subreport it shows, whether it loads on demand together with its on-demand and preview-tab
 * captions, whether a blank subreport is suppressed, a font colour and subreport condition
 * formulas. Position, size, border and section come from IReportObject.
 */
package com.jalrolor.sdk.occa.report.definition;

public abstract interface ISubreportObject
  extends IReportObject
{
  public abstract boolean getEnableOnDemand();
  
  public abstract String getSubreportName();
  
  public abstract String getOnDemandCaption();
  
  public abstract String getPreviewTabCaption();
  
  public abstract void setEnableOnDemand(boolean enableOnDemand);
  
  public abstract void setSubreportName(String subreportName);
  
  public abstract void setOnDemandCaption(String onDemandCaption);
  
  public abstract void setPreviewTabCaption(String previewTabCaption);
  
  public abstract boolean getSuppressBlankSubreport();
  
  public abstract void setSuppressBlankSubreport(boolean suppressBlankSubreport);
  
  public abstract IFontColor getFontColor();
  
  public abstract void setFontColor(IFontColor fontColor);
  
  public abstract SubreportObjectConditionFormulas getSubreportObjectConditionFormulas();
  
  public abstract void setSubreportObjectConditionFormulas(SubreportObjectConditionFormulas formulas);
}
