/*
 * Records the removal of a group area pair, with a flag for whether the removal is recursive. It
 * is marked modified when built.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.AreaPair;

public class RemoveGroupAreaData extends ChangeSubAndMainReportData
{
  private AreaPair.GroupAreaPair groupAreaPair;
  private boolean recursive;
  
  public RemoveGroupAreaData(AreaPair.GroupAreaPair areaPair, boolean parRecursive)
  {
    this.groupAreaPair = areaPair;
    this.recursive = parRecursive;
  }
  
  public AreaPair.GroupAreaPair getGroupAreaPair()
  {
    return this.groupAreaPair;
  }
  
  public boolean isRecursive()
  {
    return this.recursive;
  }
}
