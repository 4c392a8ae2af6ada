/*
 * Pairs a field definition with the name it should take. It extends ChangeData directly, so its
 * constructor does not set the modified flag that ChangeSubAndMainReportData sets.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.ChangeData;
import com.jalrolor.reports.reportdefinition.FieldDefinition;

public class ChangeFieldNameData extends ChangeData
{
  private FieldDefinition fieldDefinition;
  private String newName;
  
  public FieldDefinition getFieldDefinition()
  {
    return this.fieldDefinition;
  }
  
  public String getNewName()
  {
    return this.newName;
  }
  
  /**
   * Neither argument is checked, so a null or empty new name is stored as is.
   */
  public ChangeFieldNameData(FieldDefinition parFieldDefinition, String parNewName)
  {
    this.fieldDefinition = parFieldDefinition;
    this.newName = parNewName;
  }
}
