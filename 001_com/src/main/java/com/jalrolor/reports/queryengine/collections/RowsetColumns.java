/*
 * Holds rowset columns under their field's full name and keeps a second index, columnsByFieldName,
 * keyed by the field's short name. findByName falls back to that index when the full-name lookup
 * fails. addItem and clear keep the two indexes in step, and clone copies the map alongside the
 * base collection. The columns are also exposed as a two-column schema rowset of full field name
 * and current value.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.QueryEngineException;

import java.util.Map;
import java.util.TreeMap;

public class RowsetColumns extends CollectionWithNameLookup implements ISupportSchemaRowset {
  /**
   * Maps each short field name, trimmed and lowercased when the collection is case-insensitive, to
   * the first column added under it.
   */
  protected Map columnsByFieldName;

  public RowsetColumns() {
    this.columnsByFieldName = new TreeMap();
  }

  public RowsetColumns(boolean uniqueKeys, boolean caseSensitive) {
    super(uniqueKeys, caseSensitive);
    this.columnsByFieldName = new TreeMap();
    // Only this constructor makes the collection read-only.
    this.readOnly = true;
  }

  @Override
  public Object clone() {
    RowsetColumns copy = (RowsetColumns)super.clone();
    copy.columnsByFieldName = (Map)((TreeMap)this.columnsByFieldName).clone();
    return copy;
  }

  @Override
  public boolean addItem(Object item) {
    // Only items the base accepted are indexed, so a rejected column never appears in the
    // short-name map.
    boolean added = super.addItem(item);
    if (added) {
      // also index the column by the short name of its field
      IRowsetColumn column = (IRowsetColumn)item;
      IField field = column.getField();
      String fieldName = field == null ? null : field.getName();
      if (fieldName != null) {
        fieldName = fieldName.trim();
        if (!this.caseSensitive) {
          fieldName = fieldName.toLowerCase();
        }

        // Blank names are not indexed, and a later column with the same short name does not
        // replace the first. For example, with case-insensitive lookup, fields named ' Id ' and
        // 'ID' both map to 'id', and the first one wins.
        if (fieldName.length() > 0 && !this.columnsByFieldName.containsKey(fieldName)) {
          this.columnsByFieldName.put(fieldName, column);
        }
      }
    }

    return added;
  }

  @Override
  public Object findByName(String name) {
    Object found = super.findByName(name);
    if (found != null) {
      return found;
    } else {
      // The fallback key is normalized the same way addItem normalizes field names, so ' ID '
      // finds a column indexed under 'id' when the collection is case-insensitive.
      name = name.trim();
      if (!this.caseSensitive) {
        name = name.toLowerCase();
      }

      return this.columnsByFieldName.get(name);
    }
  }

  @Override
  public void clear() {
    super.clear();
    this.columnsByFieldName.clear();
  }

  @Override
  protected String getName(Object item) {
    IRowsetColumn column = (IRowsetColumn)item;
    IField field = column.getField();
    // A column without a field has a null name for the base lookup.
    return field == null ? null : field.getFullName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IRowsetColumn;
  }

  @Override
  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo() {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QERowsetColumns";
    info.description = "";
    info.columnNames.add("FieldName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Value");
    info.columnTypes.add(ValueType.stringType);
    return info;
  }

  @Override
  public CrystalValue getValue(Object item, int column, int index) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      CrystalValue result;
      try {
        IRowsetColumn rowsetColumn = (IRowsetColumn)item;
        CrystalAssert.assertTrue(index == 0);
        switch(column) {
          case 1:
            IField field = rowsetColumn.getField();
            result = field == null ? null : StringValue.fromString(field.getFullName());
            break;
          case 2:
            CrystalValue value = rowsetColumn.getValue();
            result = value == null ? null : StringValue.fromString(value.toString());
            break;
          default:
            CrystalAssert.assertTrue(false);
            result = null;
        }
      } catch (QueryEngineException e) {
        CrystalAssert.assertTrue(false);
        result = null;
      }

      return result;
    }
  }

  @Override
  public int getValueCount(Object item) {
    return 1;
  }
}
