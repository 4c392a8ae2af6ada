package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.ValueType;

/**
 * Metadata common to every field: its name, type, size, kind, attributes and precision.
 */
public interface IField extends IQEBase {
  String getName();

  String getSourceText();

  boolean isSummary();

  public ValueType getValueType();

  public int getFieldSize();

  FieldKind getKind();

  String getDisplayName();

  int getAttributes();

  public int getPrecision();
}
