/*
 * Carries an area together with the section properties meant for it, as one change record. Because
 * it extends ChangeSubAndMainReportData, it starts out marked modified.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.SectionProperties;

public class ChangeAreaPropertiesData extends ChangeSubAndMainReportData
{
  private Area area;
  
  public Area getArea()
  {
    return this.area;
  }
  
  private SectionProperties sectionProperties;
  
  /**
   * Both references are stored as given, with no null check.
   */
  public ChangeAreaPropertiesData(Area parArea, SectionProperties parSectionProperties)
  {
    this.area = parArea;
    this.sectionProperties = parSectionProperties;
  }
  
  public SectionProperties getSectionProperties()
  {
    return this.sectionProperties;
  }
}
