/*
 * Name-keyed collection of server function categories, indexed by category name and exposed as a
 * one-column schema rowset listing those names, one row per category.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IServerFunctionCategory;

public class ServerFunctionCategories extends CollectionWithNameLookup implements ISupportSchemaRowset {
  @Override
  protected String getName(Object item) {
    IServerFunctionCategory category = (IServerFunctionCategory)item;
    // The category name is the key the base name lookup uses.
    return category.getCategoryName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IServerFunctionCategory;
  }

  @Override
  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo() {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEServerFunctionCategories";
    info.description = "";
    info.columnNames.add("CategoryName");
    info.columnTypes.add(ValueType.stringType);
    return info;
  }

  @Override
  public CrystalValue getValue(Object item, int column, int index) {
    if (item == null) {
      throw new NullPointerException();
    } else {
      IServerFunctionCategory category = (IServerFunctionCategory)item;
      CrystalAssert.assertTrue(index == 0);
      switch(column) {
        case 1:
          return StringValue.fromString(category.getCategoryName());
        default:
          CrystalAssert.assertTrue(false);
          return null;
      }
    }
  }

  @Override
  public int getValueCount(Object item) {
    // Each category is one row.
    return 1;
  }
}
