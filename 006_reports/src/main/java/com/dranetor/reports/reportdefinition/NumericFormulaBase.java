/*
 * Stores an integer as a double-backed NumberValue in a format property that reports the number
 * value type. Missing constructor arguments default to value 0 with no formula attributes, and
 * createEmpty uses that default under the same name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

public class NumericFormulaBase extends com.jalrolor.reports.reportdefinition.FormatProperty {
    NumericFormulaBase(String name) {
        this(name, 0, (FormulaAttribute)null, (FormulaAttribute)null);
    }

    NumericFormulaBase(String name, int value) {
        this(name, (int)value, (FormulaAttribute)null, (FormulaAttribute)null);
    }

    NumericFormulaBase(String name, int value, FormulaAttribute firstAttribute, FormulaAttribute secondAttribute) {
        super(name, NumberValue.fromDouble((double)value), firstAttribute, secondAttribute);
    }

    public FormulaValueType getValueType() {
        return FormulaValueType.number;
    }

    public int getIntValue() {
        NumberValue number = (NumberValue)this.getValue();
        // The cast truncates toward zero, so a stored 3.9 reads as 3 and -3.9 as -3; with no value
        // set the result is 0.
        return number == null ? 0 : (int)number.getDouble();
    }

    void setIntValue(int value) {
        this.setValue((Value)NumberValue.fromDouble((double)value));
    }

    public NumericFormulaBase copyTo(ChangeContext record) throws ChangeException {
        // The copy comes from withEvaluatedFormulas with the given context and is cast back to
        // this type.
        return (NumericFormulaBase)this.withEvaluatedFormulas(record);
    }

    com.jalrolor.reports.reportdefinition.FormatProperty createEmpty() {
        return new NumericFormulaBase(this.getName());
    }
}
