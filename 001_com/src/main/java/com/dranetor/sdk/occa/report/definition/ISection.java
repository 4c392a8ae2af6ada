package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * a section within an area. i.e. report header section within
  * the report header area, group header section within the group header
  * area, etc.
  */
public interface ISection extends IClone
{
  /**
   * The section's own format; the objects inside it keep formats of their own.
   */
  ISectionFormat getFormat();
  int            getHeight();
  /**
   * Which kind of area section this is, such as a header, detail or footer.
   */
  AreaSectionKind getKind();
  String         getName();
  /**
   * The objects placed in this section.
   */
  ReportObjects  getReportObjects();
  /**
   * Code that report objects use to refer back to their section.
   */
  int            getSectionCode();
  int            getWidth();

  /**
   * Property setters
   */
  void setFormat(ISectionFormat p);
  void setHeight(int p);
  void setKind(AreaSectionKind p);
  void setName(String p);
  void setReportObjects(ReportObjects p);
  void setSectionCode(int p);
  void setWidth(int p);
}
