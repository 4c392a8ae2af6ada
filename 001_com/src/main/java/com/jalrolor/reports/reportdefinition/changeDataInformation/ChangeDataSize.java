/*
 * Wraps a single int size as change data, storing it with no range check.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.ChangeData;

public class ChangeDataSize extends ChangeData
{
  private int size;
  
  public ChangeDataSize(int parSize)
  {
    this.size = parSize;
  }
  
  public int getSize()
  {
    return this.size;
  }
}
