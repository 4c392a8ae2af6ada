/*
 * Name-keyed collection of server functions, flattened into a schema rowset with one row per
 * function argument. getValueCount decides how many rows a function gets. getValue repeats the
 * function's category, name and return-type code on every row, while the ordinal, argument name
 * and argument type change per row. A function with no arguments still gets one row, whose
 * argument cells are null.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IServerFunction;
import com.jalrolor.reports.queryengine.IServerFunctionArgument;

public class ServerFunctions extends CollectionWithNameLookup implements ISupportSchemaRowset {
  public ServerFunctions() {
    super(false, true);
  }

  @Override
  protected String getName(Object item) {
    IServerFunction function = (IServerFunction)item;
    return function.getName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IServerFunction;
  }

  @Override
  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo() {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEServerFunctions";
    info.description = "";
    info.columnNames.add("CategoryName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("FunctionName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("ReturnType");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("ArgumentOrdinal");
    info.columnTypes.add(ValueType.numberType);
    info.columnNames.add("ArgumentName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("ArgumentType");
    info.columnTypes.add(ValueType.numberType);
    return info;
  }

  @Override
  public CrystalValue getValue(Object item, int column, int index) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      IServerFunction function = (IServerFunction)item;
      // The index must be one of the rows getValueCount reports for this function.
      CrystalAssert.assertTrue(index >= 0 && index < getValueCount(function));
      CrystalValue result;
      switch(column) {
        case 1:
          result = StringValue.fromString(function.getCategoryName());
          break;
        case 2:
          result = StringValue.fromString(function.getName());
          break;
        case 3:
          result = NumberValue.fromLong(function.getReturnType().getCode());
          break;
        case 4:
          // The ordinal is 1-based: row index 0 reports ordinal 1, even for the single row of a
          // function with no arguments.
          result = NumberValue.fromLong(index + 1);
          break;
        case 5:
          ICollectionBase arguments = function.getArguments();
          // For a function with no arguments, getValueCount still gives one row at index 0. That
          // index is past the end of the empty list, so the name cell is null.
          if (index >= arguments.size()) {
            return null;
          }

          result = StringValue.fromString(((IServerFunctionArgument)arguments.get(index)).getName());
          break;
        case 6:
          ICollectionBase argumentList = function.getArguments();
          // The same guard as for the name keeps the argument type null on that placeholder row.
          if (index >= argumentList.size()) {
            return null;
          }

          result = NumberValue.fromLong(((IServerFunctionArgument)argumentList.get(index)).getType().getCode());
          break;
        default:
          CrystalAssert.assertTrue(false);
          result = null;
      }

      return result;
    }
  }

  @Override
  public int getValueCount(Object item) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      // one row per argument, at least one row per function
      IServerFunction function = (IServerFunction)item;
      int argumentCount = function.getArguments().size();
      // For example, three arguments give rows 0 to 2, and zero arguments give one row.
      return argumentCount > 0 ? argumentCount : 1;
    }
  }
}
