package com.jalrolor.sdk.occa.report.definition;

/**
 * A report object that embeds a named subreport. It adds on-demand behaviour, captions, blank
 * suppression, font colour and its own condition formulas.
 */
public abstract interface ISubreportObject
  extends IReportObject
{
  public abstract boolean getEnableOnDemand();
  
  public abstract String getSubreportName();
  
  public abstract String getOnDemandCaption();
  
  public abstract String getPreviewTabCaption();
  
  public abstract void setEnableOnDemand(boolean paramBoolean);
  
  public abstract void setSubreportName(String paramString);
  
  public abstract void setOnDemandCaption(String paramString);
  
  public abstract void setPreviewTabCaption(String paramString);
  
  public abstract boolean getSuppressBlankSubreport();
  
  public abstract void setSuppressBlankSubreport(boolean paramBoolean);
  
  public abstract IFontColor getFontColor();
  
  public abstract void setFontColor(IFontColor paramIFontColor);
  
  public abstract SubreportObjectConditionFormulas getSubreportObjectConditionFormulas();
  
  public abstract void setSubreportObjectConditionFormulas(SubreportObjectConditionFormulas paramSubreportObjectConditionFormulas);
}
