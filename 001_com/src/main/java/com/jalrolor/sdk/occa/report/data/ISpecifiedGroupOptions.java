/*
 * Adds to group options a Filters collection of specified values, plus a name and an
 * UnspecifiedValuesType for unspecified values, each with a getter and setter.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ISpecifiedGroupOptions extends IGroupOptions {
  Filters getSpecifiedValueFilters();

  String getUnspecifiedValuesName();

  UnspecifiedValuesType getUnspecifiedValuesType();

  void setSpecifiedValueFilters(Filters specifiedValueFilters);

  void setUnspecifiedValuesName(String unspecifiedValuesName);

  void setUnspecifiedValuesType(UnspecifiedValuesType unspecifiedValuesType);
}
