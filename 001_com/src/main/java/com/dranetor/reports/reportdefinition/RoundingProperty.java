/*
 * Stores a rounding setting as the integer code of a RoundingType, but shows it to formulas as a
 * count of decimals, converting through RoundingType in both directions.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.priterio.sdk.enums.RoundingType;

class RoundingProperty<T extends Enum & FormatPropertiesEnum> extends IntProperty<T>
{
  RoundingProperty(T key)
  {
    super(key);
  }
  
  RoundingProperty(T key, int value)
  {
    super(key,value);
  }
  
  @Override
  FormulaValue getFormulaValue()
  {
    // The stored code is mapped back to its RoundingType, and that type's decimal count is
    // returned as a number value.
    return NumberValue.fromDouble(RoundingType.fromInt(getIntValue()).toNDecimals());
  }
  
  @Override
  void setFormulaValue(FormulaValue value)
  {
    assert value instanceof NumericValue;
    NumericValue nval = (NumericValue)value;
    // Only the integer part of the numeric value is read, as a decimal count, and the matching
    // RoundingType's code is stored.
    RoundingType rt = RoundingType.fromNDecimals(nval.getInt());
    setIntValue(rt.intValue());
  }
  
  @Override
  FormatProperty<T> createEmptyCopy()
  {
    return new RoundingProperty<T>(getKey());
  }
}
