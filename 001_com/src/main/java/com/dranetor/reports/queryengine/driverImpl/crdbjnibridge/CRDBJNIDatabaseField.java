/*
 * Pairs a DbFieldInfo with the CRDBJNITable it was fetched for; CRDBJNITable.GetFields creates one
 * per field.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;

import java.util.List;

public class CRDBJNIDatabaseField implements IDatabaseField {
  protected CRDBJNITable table = null;
  protected DbFieldInfo info = null;

  public CRDBJNIDatabaseField(CRDBJNITable table, DbFieldInfo info) {
    this.table = table;
    this.info = info;
  }

  /**
   * No full name or child fields are offered, and Update ignores its argument.
   */
  public String GetFullName() {
    return null;
  }

  public ITable GetTable() {
    return table;
  }

  public void Update(IDatabaseField field) {}

  public DbFieldInfo GetInfo() {
    return info;
  }

  public List<IField> GetChildren() {
    return null;
  }
}
