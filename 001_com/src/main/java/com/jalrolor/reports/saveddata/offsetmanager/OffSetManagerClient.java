/*
 * Field manager client that holds one ManagedFieldSet, built from the given field manager at
 * construction and returned as is by getManagedFieldSet.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IFieldManagerClient;
import com.jalrolor.reports.reportdefinition.ManagedFieldSet;

public class OffSetManagerClient
  implements IFieldManagerClient
{
  private ManagedFieldSet fieldSet;

  OffSetManagerClient(IFieldManager fieldManager)
  {
    this.fieldSet = new ManagedFieldSet(fieldManager);
  }

  @Override
  public ManagedFieldSet getManagedFieldSet()
  {
    return this.fieldSet;
  }
}
