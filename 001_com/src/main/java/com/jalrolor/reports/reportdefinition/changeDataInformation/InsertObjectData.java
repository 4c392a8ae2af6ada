/*
 * Records a report object to insert, along with its target section and twip rectangle.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;

public class InsertObjectData extends ChangeObjectData
{
  private Section section;
  
  /**
   * Package-private, like the rectangle getter, so only code in this package can read these values
   * back.
   */
  Section getSection()
  {
    return this.section;
  }
  
  private TwipRect twipRect;
  
  TwipRect getTwipRect()
  {
    return this.twipRect;
  }
  
  public InsertObjectData(ReportObject reportObject, Section parSection, TwipRect parTwipRect)
  {
    super(reportObject);
    this.section = parSection;
    this.twipRect = parTwipRect;
  }
}
