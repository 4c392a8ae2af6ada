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

/**
 * Exposes explorer nodes as one schema row each, with four 1-based columns in declaration order.
 */
public class ExplorerNodes extends CollectionBase implements ISupportSchemaRowset
{
  protected boolean isValid(Object paramObject)
  {
    return paramObject instanceof IExplorerNode;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    // Column order here fixes the case numbers used by getValue.
    ISupportSchemaRowset.SchemaRowsetInfo localSchemaRowsetInfo = new ISupportSchemaRowset.SchemaRowsetInfo();
    localSchemaRowsetInfo.name = "QEExplorerNodes";
    localSchemaRowsetInfo.description = "";
    localSchemaRowsetInfo.columnNames.add("Name");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("Type");
    localSchemaRowsetInfo.columnTypes.add(ValueType.numberType);
    localSchemaRowsetInfo.columnNames.add("DatabaseDriver");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("Table");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);

    return localSchemaRowsetInfo;
  }

  public CrystalValue getValue(Object paramObject, int paramInt1, int paramInt2)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    try {
      IExplorerNode localIExplorerNode = (IExplorerNode)paramObject;

      // Only one row per node exists, so the row index must be 0.
      CrystalAssert.assertTrue(paramInt2 == 0);
      switch (paramInt1) {
      case 1:
        return StringValue.fromString(localIExplorerNode.getName());
      case 2:
        return NumberValue.fromLong(localIExplorerNode.getNodeType().getCode());
      case 3:
        return StringValue.fromString(localIExplorerNode.getDescription());
      case 4:
        ITable localITable = localIExplorerNode.getTable();
        // A node without a table gives a null cell rather than an empty string.
        return localITable == null ? null : StringValue.fromString(localITable.getTableName());
      }
      CrystalAssert.assertTrue(false);
      return null;
    }
    catch (QueryEngineException localQueryEngineException) {
      // A query engine failure is swallowed after the assertion and the cell comes back null.
      CrystalAssert.assertTrue(false);
    }return null;
  }

  public int getValueCount(Object paramObject)
  {
    // One row per node, in step with the row-index assertion.
    return 1;
  }
}
