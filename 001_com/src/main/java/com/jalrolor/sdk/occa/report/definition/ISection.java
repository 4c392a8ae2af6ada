/*
 * Describes one section of a report area: its kind, name, integer section code, height and width,
 * its section format, and the ReportObjects collection placed in it. Each property is read and
 * written through a getter and setter pair, and IClone makes sections copyable.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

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
  
  public abstract void setFormat(ISectionFormat format);
  
  public abstract void setHeight(int height);
  
  public abstract void setKind(AreaSectionKind kind);
  
  public abstract void setName(String name);
  
  public abstract void setReportObjects(ReportObjects reportObjects);
  
  public abstract void setSectionCode(int sectionCode);
  
  public abstract void setWidth(int width);
}
