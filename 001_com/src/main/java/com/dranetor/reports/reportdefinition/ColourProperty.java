package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

import java.awt.Color;

/**
 * Class for dealing with properties that are colors.
 * @param <T> An enum type that implements {@link FormatPropertiesEnum}.
 */
public class ColourProperty<T extends Enum & FormatPropertiesEnum> extends FormatProperty<T> {

    /**
     * Creates a colour property with a color of black and no format formula.
     * @param property The key for this property.
     */
    ColourProperty(T property) {
        // The default colour is black.
        this(property, Color.black, null);
    }

    /**
     * Creates a colour property with a color value and no format formula.
     * @param property The key for this property.
     * @param color The initial color for this property.
     */
    ColourProperty(T property, Color color) {
        this(property,color, null);
    }

    /**
     * Creates a colour property with a colour value and no format formula.
     * @param property The key for this property.
     * @param colour The initial colour for this property.
     */
    ColourProperty(T property, ColourValue colour) {
        super(property, colour, null);
    }

    /**
     * Creates a colour property.
     * @param property The key for this property.
     * @param color The initial color for this property.
     * @param formatFormula The initial format formula for this property.
     */
    ColourProperty(T property, Color color,
                   FormatFormulaFieldDefinition formatFormula) {
        this(property, ColourValue.fromColor(color), formatFormula);
    }

    /**
     * Creates a colour property with a colour value and a format formula.
     * @param property The key for this property.
     * @param colour The initial colour for this property.
     * @param formatFormula The initial format formula for this property.
     */
    ColourProperty(T property, ColourValue colour, FormatFormulaFieldDefinition formatFormula) {
        super(property, colour, formatFormula);
    }

    /**
     * Gets the type of value returned by this property.
     * @return The type of value returned by this property.
     */
    @Override
    public FormulaValueType getFormulaValueType() {
        // Colours are exposed to formulas as numbers, using the colour-ref form that
        // toFormulaValue produces.
        return FormulaValueType.number;
    }

    /**
     * Gets the color for this property.
     * @return The color for this property or null if none is set.
     */
    public Color getColor() {
        ColourValue c = (ColourValue)getValue();
        return c==null?null:c.getColor();
    }

    /**
     * Set the color for this property.
     */
    void setColour(Color color) {
        setValue(ColourValue.fromColor(color));
    }

    /**
     * Gets this property as evaluated for a data row.
     */
    public ColourProperty fromRow(IRow row) throws FieldFetchException {
        return (ColourProperty) resolveForRow(row);
    }


    /**
     * Implementation of FormatProperty.createEmptyCopy
     * Creates a ColourProperty with the same key.
     */
    @Override
    FormatProperty<T> createEmptyCopy() {
        // The copy keeps only the key and falls back to the default black colour; neither the
        // value nor the formula is copied.
        return new ColourProperty<T>(this.getKey());
    }

    /**
     * The colour as a formula value; the stored value is a colour, so the formula form is
     * converted here.
     */
    @Override
    FormulaValue getFormulaValue() {
        return toFormulaValue();
    }

    /**
     * The colour's formula form: its numeric colour ref.
     */
    FormulaValue toFormulaValue() {
        // Converts the colour to its numeric colour ref for formula evaluation; setFormulaValue
        // converts it back.
        return NumberValue.fromDouble(ColourValue.getColorRef(
            (ColourValue) getValue()));
    }
    /**
     * Implementation of FormatProperty.setFormulaValue.
     */
    @Override
    void setFormulaValue(FormulaValue formulaValue) {
        // A null formula value clears the colour, and getColor then returns null.
        if (formulaValue == null) {
            setValue((CrystalValue) null);
        } else  {
            // The value must be a NumberValue; its int value is read as a colour ref.
            setValue(ColourValue.fromColorRef(((NumberValue)formulaValue).getInt()));
        }
    }

}
