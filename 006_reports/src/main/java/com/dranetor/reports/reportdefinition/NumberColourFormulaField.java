package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

import java.awt.Color;

/**
 * A colour formula field whose colour is presented to formulas as a number.
 */
public class NumberColourFormulaField extends FormulaField {
    NumberColourFormulaField(String fieldName) {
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
     * Returns null when no value holder has been set.
     */
    @Override
    public Color getColor() {
        ColourValue colour = (ColourValue) getValueHolder();
        if (colour == null) {
            return null;
        }
        return colour.toColor();
    }

    void setColor(Color formula) {
        setValueHolder(ColourValue.fromColor(formula));
    }

    @Override
    public NumberColourFormulaField castTo(ChangeContext context) throws ChangeException {
        return (NumberColourFormulaField) copyFor(context);
    }

    /**
     * Copies only the name; the colour goes back to the default, black.
     */
    @Override
    FormulaField duplicate() {
        return new NumberColourFormulaField(getName());
    }

    @Override
    FormulaValue getFormulaValue() {
        return NumberValue.fromDouble(ColourValue.toNumber((ColourValue) getValueHolder()));
    }

    @Override
    void setFormulaValue(FormulaValue formula) {
        if (formula == null) {
            setValueHolder((Value) null);
        } else {
            setValueHolder(ColourValue.fromInt((int) ((NumberValue) formula).getDouble()));
        }
    }
}
