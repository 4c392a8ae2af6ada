package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IForeignKeyInfo;
import com.jalrolor.reports.queryengine.ITable;

/**
 * Foreign keys as a schema rowset where each key yields one row per field pair.
 */
public class ForeignKeyInfoItems extends CollectionBase implements ISupportSchemaRowset
{
  protected boolean isValid(Object paramObject)
  {
    return paramObject instanceof IForeignKeyInfo;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    ISupportSchemaRowset.SchemaRowsetInfo localSchemaRowsetInfo = new ISupportSchemaRowset.SchemaRowsetInfo();
    localSchemaRowsetInfo.name = "QEForeignKeyInfoItems";
    localSchemaRowsetInfo.description = "";
    localSchemaRowsetInfo.columnNames.add("PrimaryKeyName");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("ForeignKeyName");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("PrimaryKeyTable");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("ForeignKeyTable");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("Ordinal");
    // Ordinal is the 1-based position of the field pair within the key.
    localSchemaRowsetInfo.columnTypes.add(ValueType.int32sType);
    localSchemaRowsetInfo.columnNames.add("PrimaryKeyField");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("ForeignKeyField");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    return localSchemaRowsetInfo;
  }

  public CrystalValue getValue(Object paramObject, int paramInt1, int paramInt2)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    IForeignKeyInfo localIForeignKeyInfo = (IForeignKeyInfo)paramObject;
    // Unlike single-row collections, the row index here picks the field pair, so it is not
    // asserted to be 0.
    switch (paramInt1) {
    case 1:
      return StringValue.fromString(localIForeignKeyInfo.getPrimaryKeyName());
    case 2:
      return StringValue.fromString(localIForeignKeyInfo.getForeignKeyName());
    case 3:
      ITable localITable = localIForeignKeyInfo.getPrimaryTable();
      // Tables are named by their qualified name; a missing table gives null.
      return localITable == null ? null : StringValue.fromString(localITable.getQualifiedName());
    case 4:
      localITable = localIForeignKeyInfo.getForeignTable();
      return localITable == null ? null : StringValue.fromString(localITable.getQualifiedName());
    case 5:
      // Row 0 reports ordinal 1, row 1 reports 2, and so on.
      return NumberValue.fromLong(paramInt2 + 1);
    case 6:
      ICollectionBase localICollectionBase = localIForeignKeyInfo.getPrimaryFields();
      // A row past the end of the primary key fields gives null instead of throwing.
      return paramInt2 >= localICollectionBase.size() ? null : StringValue.fromString(((IField)localICollectionBase.get(paramInt2)).getName());
    case 7:
      localICollectionBase = localIForeignKeyInfo.getForeignFields();
      return paramInt2 >= localICollectionBase.size() ? null : StringValue.fromString(((IField)localICollectionBase.get(paramInt2)).getName());
    }
    CrystalAssert.assertTrue(false);
    return null;
  }

  /**
   * The row count is the number of field pairs, with at least one row even for a key without
   * fields.
   */
  public int getValueCount(Object paramObject)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    IForeignKeyInfo localIForeignKeyInfo = (IForeignKeyInfo)paramObject;

    int i = localIForeignKeyInfo.getPrimaryFields().size();
    int j = localIForeignKeyInfo.getForeignFields().size();

    // Both sides are expected to list the same number of fields; if not, the smaller count is used
    // so neither list is read past its end, e.g. 3 and 2 give 2 rows.
    CrystalAssert.assertTrue(i == j);
    int k = i < j ? i : j;

    // A key with no fields still produces one row, whose field columns come back null.
    if (k == 0) {
      k = 1;
    }

    return k;
  }
}
