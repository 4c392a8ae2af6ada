/*
 * A format property whose value is a number. It is stored as a NumberValue and read back as a
 * double, with 0.0 when no value is set; the two conditional formulas are handed unchanged to the
 * superclass.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

public class ObjectFormatterContext extends FormatProperty
{
  /**
   * Value defaults to 0.0 and both formulas to null.
   */
  ObjectFormatterContext(String paramString) {
    this(paramString, 0.0D, null, null);
  }

  ObjectFormatterContext(String paramString, double paramDouble) {
    this(paramString, paramDouble, null, null);
  }

  ObjectFormatterContext(String paramString, double paramDouble, ConditionalFormula paramConditionalFormula, ConditionalFormula paramConditionalFormula1)
  {
    super(paramString, NumberValue.fromDouble(paramDouble), paramConditionalFormula, paramConditionalFormula1);
  }

  public FormulaValueType getValueType() {
    return FormulaValueType.number;
  }

  public double getDoubleValue() {
    NumberValue localNumberValue = (NumberValue)getValue();
    return localNumberValue == null ? 0.0D : localNumberValue.getDouble();
  }

  void setDoubleValue(double paramDouble)
  {
    setValue(NumberValue.fromDouble(paramDouble));
  }

  /**
   * Casts the result of evaluateWith, so that call must return an ObjectFormatterContext.
   */
  public ObjectFormatterContext evaluateAs(FieldKey paramFieldKey) throws FormatException {
    return (ObjectFormatterContext)evaluateWith(paramFieldKey);
  }

  /**
   * The copy carries only the name; its value starts at 0.0 and both formulas are null.
   */
  FormatProperty createCopy() {
    return new ObjectFormatterContext(getName());
  }
}
