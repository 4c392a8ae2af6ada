/*
 * Splits a "table.field" name at its first dot into a table name and a field name; equality and
 * hashing use only the full name.
 */
package com.dranetor.reports.reportdefinition.fieldmapping;

import com.dranetor.reports.common.EqualsUtil;

public class FieldRef
{
  private final String fullName;
  private final String tableName;
  private final String fieldName;

  public FieldRef(String fullName)
  {
    this.fullName = fullName;
    // Example: "Orders.Id.x" gives table "Orders" and field "Id.x"; with no dot and assertions
    // off, substring(0, -1) throws.
    int delim = fullName.indexOf('.');
    assert delim >= 0;
    fieldName = fullName.substring(delim + 1);
    tableName = fullName.substring(0, delim);
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public String getTableName()
  {
    return tableName;
  }

  public String getFullName()
  {
    return fullName;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this) return true;
    if (!(other instanceof FieldRef)) return false;
    FieldRef that = (FieldRef) other;
    return EqualsUtil.areEqual(this.fullName, that.fullName);
  }

  @Override
  public int hashCode()
  {
    return EqualsUtil.getHashCode(this.fullName)^85;
  }

  @Override
  public String toString()
  {
    return fullName;
  }

}
