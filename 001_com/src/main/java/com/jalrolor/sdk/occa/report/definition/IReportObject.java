/*
 * Declares the common contract of an object placed on a report: its integer left, top, width and
 * height, its border and object format, a name, a linked URI, a report part bookmark, replacement
 * condition formulas, and the section it sits in, given both as a section code and a section name.
 * Every property except the kind comes as a getter and setter pair, and the interface extends
 * IClone so implementations can be copied.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;

public abstract interface IReportObject
  extends IClone
{
  public abstract IBorder getBorder();
  
  public abstract ObjectReplacementConditionFormulas getReplacementConditionFormulas();
  
  public abstract IObjectFormat getFormat();
  
  public abstract int getHeight();
  
  /**
   * There is no setKind in this interface, so callers cannot change the kind through it;
   * LineObject fixes its own kind in its constructor instead.
   */
  public abstract ReportObjectKind getKind();
  
  public abstract int getLeft();
  
  public abstract String getLinkedURI();
  
  public abstract String getName();
  
  public abstract IReportPartBookmark getReportPartBookmark();
  
  public abstract int getSectionCode();
  
  public abstract String getSectionName();
  
  public abstract int getTop();
  
  public abstract int getWidth();
  
  public abstract void setBorder(IBorder border);
  
  public abstract void setReplacementConditionFormulas(ObjectReplacementConditionFormulas replacementConditionFormulas);
  
  public abstract void setFormat(IObjectFormat format);
  
  public abstract void setHeight(int height);
  
  public abstract void setLeft(int left);
  
  public abstract void setLinkedURI(String linkedURI);
  
  public abstract void setName(String name);
  
  public abstract void setReportPartBookmark(IReportPartBookmark reportPartBookmark);
  
  public abstract void setSectionCode(int sectionCode);
  
  public abstract void setSectionName(String sectionName);
  
  public abstract void setTop(int top);
  
  public abstract void setWidth(int width);
}
