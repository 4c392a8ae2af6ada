/*
 * Exposes a name-keyed collection of query parameters as a schema rowset. getSchemaRowsetInfo
 * declares fifteen columns, and getValue fills them for one parameter, using column numbers 1 to
 * 15 in the order the columns are added. getValueCount always reports a single row, so getValue
 * accepts only index 0. clone builds a deep copy by cloning each parameter into a fresh
 * collection, then restores the original read-only setting.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Parameter;

import java.util.Iterator;

public class Parameters extends CollectionWithNameLookup implements ISupportSchemaRowset {
  @Override
  protected String getName(Object item) {
    IParameter param = (IParameter)item;
    return param.getName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IParameter;
  }

  @Override
  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo() {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEParameters";
    info.description = "";
    info.columnNames.add("Name");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Description");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("IsConstant");
    info.columnTypes.add(ValueType.booleanType);
    info.columnNames.add("DataType");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("FieldSize");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("FieldKind");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("FullName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Attributes");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("Precision");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("TableName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Direction");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("IsNullable");
    info.columnTypes.add(ValueType.booleanType);
    info.columnNames.add("AllowsMultipleValues");
    info.columnTypes.add(ValueType.booleanType);
    info.columnNames.add("AllowsRanges");
    info.columnTypes.add(ValueType.booleanType);
    info.columnNames.add("DefaultValue");
    info.columnTypes.add(ValueType.stringType);
    return info;
  }

  @Override
  public CrystalValue getValue(Object item, int column, int index) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      IParameter parameter = (IParameter)item;
      // Only row 0 exists, matching the single row getValueCount reports.
      CrystalAssert.assertTrue(index == 0);
      CrystalValue result;
      switch(column) {
        case 1:
          result = StringValue.fromString(parameter.getName());
          break;
        case 2:
          result = StringValue.fromString(parameter.getDescription());
          break;
        case 3:
          result = BooleanValue.fromBoolean(parameter.isConstant());
          break;
        case 4:
          result = NumberValue.fromLong(parameter.getValueType().getCode());
          break;
        case 5:
          result = NumberValue.fromLong(parameter.getFieldSize());
          break;
        case 6:
          result = NumberValue.fromLong(parameter.getFieldKind().getCode());
          break;
        case 7:
          result = StringValue.fromString(parameter.getFullName());
          break;
        case 8:
          result = NumberValue.fromLong(parameter.getAttributes());
          break;
        case 9:
          result = NumberValue.fromLong(parameter.getPrecision());
          break;
        case 10:
          // A parameter without a table yields a null cell rather than an empty table name.
          ITable table = parameter.getTable();
          result = table == null ? null : StringValue.fromString(table.getTableName());
          break;
        case 11:
          result = NumberValue.fromLong(parameter.getDirection().getCode());
          break;
        case 12:
          result = BooleanValue.fromBoolean(parameter.isNullable());
          break;
        case 13:
          result = BooleanValue.fromBoolean(parameter.allowsMultipleValues());
          break;
        case 14:
          result = BooleanValue.fromBoolean(parameter.allowsRanges());
          break;
        case 15:
          // The default value is rendered through its toString, and a missing default stays a null
          // cell.
          CrystalValue defaultValue = parameter.getDefaultValue();
          result = defaultValue == null ? null : StringValue.fromString(defaultValue.toString());
          break;
        default:
          // An unknown column number trips the assertion and, if execution continues, gives a null
          // cell.
          CrystalAssert.assertTrue(false);
          result = null;
      }

      return result;
    }
  }

  @Override
  public int getValueCount(Object item) {
    // Each parameter is exactly one row, whatever its contents.
    return 1;
  }

  @Override
  public synchronized Object clone() {
    Parameters copy = (Parameters)super.clone();
    // Read-only is switched off while the copy is rebuilt and restored afterwards, so the copy's
    // items are added before its read-only state is set back.
    copy.readOnly = false;
    // clear drops whatever super.clone carried over, so the copy ends up holding only the clones
    // added below.
    copy.clear();
    Iterator iterator = this.iterator();

    // fill the copy with clones of every parameter
    while(iterator.hasNext()) {
      Parameter parameter = (Parameter)iterator.next();
      Parameter parameterCopy = null;

      try {
        parameterCopy = (Parameter)parameter.clone();
      } catch (CloneNotSupportedException e) {
        return null;
      }

      copy.addItem(parameterCopy);
    }

    copy.readOnly = this.readOnly;
    return copy;
  }
}
