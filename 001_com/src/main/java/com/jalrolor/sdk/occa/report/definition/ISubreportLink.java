/*
 * Links a main report field to a subreport field by name, plus a linked parameter name, each
 * readable and writable; links are cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface ISubreportLink
  extends IClone
{
  public abstract String getMainReportFieldName();
  
  public abstract String getSubreportFieldName();
  
  public abstract void setMainReportFieldName(String mainReportFieldName);
  
  public abstract void setSubreportFieldName(String subreportFieldName);
  
  public abstract String getLinkedParameterName();
  
  public abstract void setLinkedParameterName(String linkedParameterName);
}
