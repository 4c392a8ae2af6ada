package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.ValueType;

/**
 * Metadata common to every field: its names, type, size, kind, attributes, precision and scale.
 * The full name is the qualified one a lookup uses (for a table field, "table.field").
 */
public interface IField extends IQEBase {
  String getName();

  String getDescription();

  String getFullName();

  String getDisplayName();

  public ValueType getValueType();

  public int getFieldSize();

  FieldKind getFieldKind();

  int getAttributes();

  public int getPrecision();

  public int getScale();

  /** Whether the field's value is given rather than read from the rows; a table column's is not. */
  default boolean isConstant() {
    return false;
  }
}
