/*
 * Sets out the base contract for any object placed in a report. It covers position and size as
 * ints, border, border margins and format, a name, the owning section by code and by name, a
 * linked URI, a report-part bookmark and replacement condition formulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

/**
 *
 * Base interface for all objects in a report
 */
public interface IReportObject extends IClone
{
  IBorder     getBorder();
  /**
   * Border margins have a getter but no setter here.
   */
  BorderMargins getBorderMargins();
  ObjectReplacementConditionFormulas getReplacementConditionFormulas();
  IObjectFormat getFormat();
  int         getHeight();
  /**
   * The kind is read-only through this interface.
   */
  ReportObjectKind getKind();
  int         getLeft();
  String      getLinkedURI();
  String      getName();
  IReportPartBookmark getReportPartBookmark();
  /**
   * The section is held both as a code and as a name, each with its own setter, so callers that
   * change one keep the other in step themselves.
   */
  int         getSectionCode();
  String      getSectionName();
  int         getTop();
  int         getWidth();

  /*
   * property setters
   */
  public void setBorder(IBorder p);
  void setReplacementConditionFormulas(ObjectReplacementConditionFormulas p);
  public void setFormat(IObjectFormat p);
  void setHeight(int p);
  void setLeft(int p);
  void setLinkedURI(String p);
  void setName(String p);
  void setReportPartBookmark(IReportPartBookmark p);
  void setSectionCode(int p);
  void setSectionName(String p);
  void setTop(int p);
  void setWidth(int p);

}
