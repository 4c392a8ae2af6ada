/*
 * Describes new bounds for a report object: a twip rectangle within a section, plus a flag telling
 * whether only the size changes.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;

public class ChangeObjectBoundsData extends ChangeObjectData
{
  private Section section;
  private final TwipRect twipRect;
  private final boolean resizeOnly;
  
  public Section getSection()
  {
    return this.section;
  }
  
  public TwipRect getTwipRect()
  {
    return this.twipRect;
  }
  
  public boolean isResizeOnly()
  {
    return this.resizeOnly;
  }
  
  /**
   * The report object goes to ChangeObjectData, which starts the record out modified. The section,
   * rectangle and flag are then stored as given.
   */
  public ChangeObjectBoundsData(ReportObject reportObject, Section parSection, TwipRect parTwipRect, boolean parResizeOnly)
  {
    super(reportObject);
    this.section = parSection;
    this.twipRect = parTwipRect;
    this.resizeOnly = parResizeOnly;
  }
}
