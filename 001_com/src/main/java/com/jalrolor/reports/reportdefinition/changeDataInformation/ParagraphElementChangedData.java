/*
 * Records a change to one paragraph element: which element, what kind of change, and a value of
 * any type. It extends ChangeData directly, not the base that marks records modified.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.ChangeData;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.reportdefinition.ParagraphElement;

public class ParagraphElementChangedData
  extends ChangeData
{
  private ParagraphElement paragraphElement;
  private ChangeType changeType;
  private Object value;
  
  /**
   * All three arguments are stored as given, and the value may be any object or null.
   */
  public ParagraphElementChangedData(ParagraphElement paragraphElement, ChangeType changeType, Object value)
  {
    this.paragraphElement = paragraphElement;
    this.changeType = changeType;
    this.value = value;
  }
  
  public ParagraphElement getParagraphElement()
  {
    return this.paragraphElement;
  }
  
  public ChangeType getChangeType()
  {
    return this.changeType;
  }
}
