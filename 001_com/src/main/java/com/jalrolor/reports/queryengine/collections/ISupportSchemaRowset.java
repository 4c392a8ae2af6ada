/*
 * Describes a collection that can present its items as a table. getSchemaRowsetInfo gives the
 * rowset name and its column names and types, getValueCount gives the rows per item, and getValue
 * gives each cell.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.List;

public abstract interface ISupportSchemaRowset
{
  public abstract SchemaRowsetInfo getSchemaRowsetInfo();

  public abstract CrystalValue getValue(Object item, int column, int row);

  public abstract int getValueCount(Object item);

  public static class SchemaRowsetInfo
  {
    public String name = null;
    public String description = null;
    /**
     * columnNames and columnTypes are parallel lists, filled in matching pairs by the
     * implementations.
     */
    public List columnNames = new ArrayList();
    public List columnTypes = new ArrayList();
  }
}
