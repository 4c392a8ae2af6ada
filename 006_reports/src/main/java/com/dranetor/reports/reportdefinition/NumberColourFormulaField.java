/*
 * A format property whose value is stored as a ColourValue but is exposed to formulas as a number.
 * getValueObject turns the colour into a numeric colour reference for formula evaluation, and
 * setFormulaValue turns a formula's numeric result back into a colour, so a value passes between
 * the two forms.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

import java.awt.Color;

public class NumberColourFormulaField extends com.jalrolor.reports.reportdefinition.FormatProperty {
    NumberColourFormulaField(String fieldName) {
        // The default colour is black, with no name or settings attributes.
        this(fieldName, Color.black, null, null);
    }

    NumberColourFormulaField(String fieldName, Color formula) {
        this(fieldName, formula, null, null);
    }

    NumberColourFormulaField(String fieldName, Color formula, FormulaAttribute name, FormulaAttribute settings) {
        super(fieldName, ColourValue.fromColor(formula), name, settings);
    }

    @Override
    public FormulaValueType getValueType() {
        return FormulaValueType.number;
    }

    /**
     * Returns null when no value is set, for example after setFormulaValue(null).
     */
    public Color getColor() {
        ColourValue colour = (ColourValue) getValue();
        if (colour == null) {
            return null;
        }
        return colour.getColor();
    }

    void setColor(Color formula) {
        setValue(ColourValue.fromColor(formula));
    }

    /**
     * Casts the result of withEvaluatedFormulas back to this type, so the copy must be of this
     * class.
     */
    public NumberColourFormulaField castTo(ChangeContext context) throws ChangeException {
        return (NumberColourFormulaField) withEvaluatedFormulas(context);
    }

    @Override
    com.jalrolor.reports.reportdefinition.FormatProperty createEmpty() {
        return new NumberColourFormulaField(getName());
    }

    @Override
    FormulaValue getValueObject() {
        // Reports the colour as a double holding its integer colour reference.
        return NumberValue.fromDouble(ColourValue.getColorRef((ColourValue) getValue()));
    }

    @Override
    void setFormulaValue(FormulaValue formula) {
        if (formula == null) {
            setValue((Value) null);
        } else {
            // The double is truncated to int before the colour is built, so any fractional part is
            // dropped. A formula value that is not a NumberValue fails with ClassCastException.
            setValue(ColourValue.fromColorRef((int) ((NumberValue) formula).getDouble()));
        }
    }
}
