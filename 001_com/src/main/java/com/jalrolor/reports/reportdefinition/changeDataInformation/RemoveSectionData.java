/*
 * Records the removal of a section plus a recursive flag. The record starts out modified, and the
 * flag's effect depends on the code that reads it.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.Section;

public class RemoveSectionData extends ChangeSubAndMainReportData
{
  private Section section;
  
  public Section getSection()
  {
    return this.section;
  }
  
  private boolean recursive;
  
  public boolean isRecursive()
  {
    return this.recursive;
  }
  
  public RemoveSectionData(Section parSection, boolean parRecursive)
  {
    this.section = parSection;
    this.recursive = parRecursive;
  }
}
