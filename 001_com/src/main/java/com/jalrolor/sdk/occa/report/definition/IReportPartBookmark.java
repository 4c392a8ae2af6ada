/*
 * Pairs a report part identifier with the URI of the report that holds it, both readable and
 * writable, and cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface IReportPartBookmark
  extends IClone
{
  public abstract IReportPartID getReportPartID();
  
  public abstract void setReportPartID(IReportPartID reportPartID);
  
  public abstract String getReportURI();
  
  public abstract void setReportURI(String reportURI);
}
