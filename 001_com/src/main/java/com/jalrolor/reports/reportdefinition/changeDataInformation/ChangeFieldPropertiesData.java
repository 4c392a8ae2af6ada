/*
 * Records new field properties for one report object. The object goes up to ChangeObjectData, so
 * the record is marked modified through that base chain.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.ReportObject;

public class ChangeFieldPropertiesData extends ChangeObjectData
{
  private FieldProperties fieldProperties;
  
  public ChangeFieldPropertiesData(ReportObject reportObject, FieldProperties parFieldProperties)
  {
    super(reportObject);
    this.fieldProperties = parFieldProperties;
  }
  
  public FieldProperties getFieldProperties()
  {
    return this.fieldProperties;
  }
}
