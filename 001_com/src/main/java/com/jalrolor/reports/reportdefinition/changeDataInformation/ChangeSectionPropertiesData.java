/*
 * Pairs a section with the section properties to apply to it. Like the area variant, it extends
 * ChangeSubAndMainReportData, so it is already marked modified when built.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionProperties;

public class ChangeSectionPropertiesData extends ChangeSubAndMainReportData
{
  private Section section;
  
  public Section getSection()
  {
    return this.section;
  }
  
  private SectionProperties sectionProperties;
  
  /**
   * Both arguments are kept as plain references, with no null check.
   */
  public ChangeSectionPropertiesData(Section parSection, SectionProperties parSectionProperties)
  {
    this.section = parSection;
    this.sectionProperties = parSectionProperties;
  }
  
  public SectionProperties getSectionProperties()
  {
    return this.sectionProperties;
  }
}
