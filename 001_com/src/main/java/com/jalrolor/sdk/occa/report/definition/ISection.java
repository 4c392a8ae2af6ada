package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * A report area section of a given kind. It owns the report objects placed in it and has its own
 * format, size and section code.
 */
public abstract interface ISection
  extends IClone
{
  public abstract ISectionFormat getFormat();
  
  public abstract int getHeight();
  
  public abstract AreaSectionKind getKind();
  
  public abstract String getName();
  
  public abstract ReportObjects getReportObjects();
  
  public abstract int getSectionCode();
  
  public abstract int getWidth();
  
  public abstract void setFormat(ISectionFormat paramISectionFormat);
  
  public abstract void setHeight(int paramInt);
  
  public abstract void setKind(AreaSectionKind paramAreaSectionKind);
  
  public abstract void setName(String paramString);
  
  public abstract void setReportObjects(ReportObjects paramReportObjects);
  
  public abstract void setSectionCode(int paramInt);
  
  public abstract void setWidth(int paramInt);
}
