/*
 * Field-like parameter with a direction, nullability, optionality, a default, multiple or range
 * values and a current value.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

public interface IParameter extends IField {
  ITable getTable();
  ParameterDirection getDirection();
  boolean isNullable();
  boolean isOptional();
  boolean hasDefaultValue();
  CrystalValue getDefaultValue();
  boolean allowsMultipleValues();
  boolean allowsRanges();
  CrystalValue getValue();
  /**
   * Re-declared without a body, so implementers must supply it instead of inheriting IField's
   * default of false.
   */
  boolean isConstant();
  boolean isCompatibleWith(IParameter parameter2)
      throws QueryEngineException;
}
