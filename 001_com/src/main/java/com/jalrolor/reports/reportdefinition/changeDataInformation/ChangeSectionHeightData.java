/*
 * Records a new height for a section as a change that starts out modified. The int height is
 * stored as given, so this class does not reject zero or negative values.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.Section;

public class ChangeSectionHeightData extends ChangeSubAndMainReportData
{
  private Section section;
  
  public Section getSection()
  {
    return this.section;
  }
  
  private int height;
  
  public int getHeight()
  {
    return this.height;
  }
  
  public ChangeSectionHeightData(Section parSection, int parHeight)
  {
    this.section = parSection;
    this.height = parHeight;
  }
}
