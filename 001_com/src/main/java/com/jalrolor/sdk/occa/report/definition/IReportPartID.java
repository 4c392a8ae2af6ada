/*
 * Identifies a report part by a name and a data context string, both readable and writable, and
 * cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface IReportPartID
  extends IClone
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract String getDataContext();
  
  public abstract void setDataContext(String dataContext);
}
