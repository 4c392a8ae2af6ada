/*
 * Turns foreign-key descriptions into the QEForeignKeyInfoItems schema rowset, where each key
 * spans one row per pair of matching fields. getValueCount decides how many rows a key has.
 * getValue repeats the key names and tables on every row, while Ordinal and the two field-name
 * columns follow the row index.
 */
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

public class ForeignKeyInfoItems extends CollectionBase implements ISupportSchemaRowset
{
  protected boolean isValid(Object item)
  {
    return item instanceof IForeignKeyInfo;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEForeignKeyInfoItems";
    info.description = "";
    info.columnNames.add("PrimaryKeyName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("ForeignKeyName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("PrimaryKeyTable");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("ForeignKeyTable");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Ordinal");
    info.columnTypes.add(ValueType.int32sType);
    info.columnNames.add("PrimaryKeyField");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("ForeignKeyField");
    info.columnTypes.add(ValueType.stringType);
    return info;
  }

  /**
   * column is 1-based. index is the row and selects the field pair, so unlike the single-row
   * collections it can be above 0.
   */
  public CrystalValue getValue(Object item, int column, int index)
  {
    if (item == null) {
      throw new NullPointerException();
    }
    IForeignKeyInfo key = (IForeignKeyInfo)item;
    switch (column) {
    case 1:
      return StringValue.fromString(key.getPrimaryKeyName());
    case 2:
      return StringValue.fromString(key.getForeignKeyName());
    case 3:
      // Tables are named by their qualified name, and a missing table gives null.
      ITable table = key.getPrimaryTable();
      return table == null ? null : StringValue.fromString(table.getQualifiedName());
    case 4:
      table = key.getForeignTable();
      return table == null ? null : StringValue.fromString(table.getQualifiedName());
    case 5:
      // Ordinal counts from 1: row 0 reports 1 and row 2 reports 3.
      return NumberValue.fromLong(index + 1);
    case 6:
      ICollectionBase fields = key.getPrimaryFields();
      // A key with no fields still has one row, so index 0 is past the end and the cell is null.
      return index >= fields.size() ? null : StringValue.fromString(((IField)fields.get(index)).getName());
    case 7:
      fields = key.getForeignFields();
      return index >= fields.size() ? null : StringValue.fromString(((IField)fields.get(index)).getName());
    }
    CrystalAssert.assertTrue(false);
    return null;
  }

  public int getValueCount(Object item)
  {
    if (item == null) {
      throw new NullPointerException();
    }
    IForeignKeyInfo key = (IForeignKeyInfo)item;

    // Row i pairs the i-th primary field with the i-th foreign field, so the two lists are
    // expected to be the same length.
    int i = key.getPrimaryFields().size();
    int j = key.getForeignFields().size();

    CrystalAssert.assertTrue(i == j);
    // The smaller size is used; with 3 primary and 2 foreign fields, k is 2.
    int k = i < j ? i : j;

    if (k == 0) {
      // A key with no fields still gets one row, so its names and tables appear.
      k = 1;
    }

    return k;
  }
}
