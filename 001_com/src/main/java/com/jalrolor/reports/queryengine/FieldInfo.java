/*
 * Plain carrier of field metadata that ExpressionField copies into its own fields; a new one has
 * no kind, unknownType and all numbers zero.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.ValueType;

public class FieldInfo {
  public FieldKind kind;
  public ValueType valueType;
  public int size;
  public int attributes;
  public int precision;
  public int scale;

  public FieldInfo() {
    this.kind = FieldKind.noneKind;
    this.valueType = ValueType.unknownType;
    this.size = 0;
    this.attributes = 0;
    this.precision = 0;
  }
}
