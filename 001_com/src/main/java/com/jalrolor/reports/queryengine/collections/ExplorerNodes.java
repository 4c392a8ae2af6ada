/*
 * Presents explorer nodes as the four-column QEExplorerNodes schema rowset, one row per node.
 * getValue maps each 1-based column to a getter on the IExplorerNode, and a node without a table
 * gives a null Table cell.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IExplorerNode;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;

public class ExplorerNodes extends CollectionBase implements ISupportSchemaRowset
{
  protected boolean isValid(Object object)
  {
    return object instanceof IExplorerNode;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    // Names and types are added in pairs, so position i in columnNames and columnTypes describes
    // the same column, and getValue reads it as case i+1.
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEExplorerNodes";
    info.description = "";
    info.columnNames.add("Name");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Type");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("DatabaseDriver");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Table");
    info.columnTypes.add(ValueType.stringType);

    return info;
  }

  /**
   * rowIndex must be 0 because getValueCount reports one row per node.
   */
  public CrystalValue getValue(Object object, int columnIndex, int rowIndex)
  {
    if (object == null) {
      throw new NullPointerException();
    }
    try {
      IExplorerNode node = (IExplorerNode)object;

      CrystalAssert.assertTrue(rowIndex == 0);
      switch (columnIndex) {
      case 1:
        return StringValue.fromString(node.getName());
      case 2:
        // The node type is stored as its numeric code, matching the numberType of the Type column.
        return NumberValue.fromLong(node.getNodeType().getCode());
      case 3:
        return StringValue.fromString(node.getDescription());
      case 4:
        ITable table = node.getTable();
        // A node that is not tied to a table yields null instead of a string value.
        return table == null ? null : StringValue.fromString(table.getTableName());
      }
      CrystalAssert.assertTrue(false);
      return null;
    }
    catch (QueryEngineException e) {
      CrystalAssert.assertTrue(false);
    }return null;
  }

  public int getValueCount(Object object)
  {
    return 1;
  }
}
