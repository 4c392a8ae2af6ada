/*
 * Pairs a CRDBJNITable with one DbFieldInfo to present a table column as an IDatabaseField.
 * GetTable and GetInfo return the two constructor arguments as given, GetFullName and GetChildren
 * return null, and Update does nothing.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;

import java.util.List;

public class CRDBJNIDatabaseField
  implements IDatabaseField
{
  protected CRDBJNITable table = null;
  
  protected DbFieldInfo info = null;
  
  public CRDBJNIDatabaseField(CRDBJNITable table_, DbFieldInfo info_)
  {
    table = table_;
    info = info_;
  }
  
  public String GetFullName()
  {
    return null;
  }
  
  public ITable GetTable()
  {
    return table;
  }
  
  public void Update(IDatabaseField newField) {}
  
  public DbFieldInfo GetInfo()
  {
    return info;
  }
  
  public List<IField> GetChildren()
  {
    return null;
  }
}
