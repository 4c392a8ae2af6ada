package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ColorValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;

/**
 * A class for holding Color Formula information.
 * 
 */
public class ColorFormula extends FormatProperty
{

    /**
     * A constructor for the color formula.
     * 
     * @param name
     *            the name of the field being formatted
     */
    ColorFormula(String name)
    {
        this(name, Color.black, null, null);
    }

    /**
     * A constructor for the color formula.
     * 
     * @param name
     *            the name of the field being formatted
     * @param color
     *            default format.
     */
    ColorFormula(String name, Color color)
    {
        this(name, color, null, null);
    }

    /**
     * A constructor for the color formula.
     * 
     * @param name
     *            the name of the field being formatted
     * @param color
     *            default format.
     * @param formula
     *            controlling formula
     * @param highlighting
     *            highlighting field.
     */
    ColorFormula(String name, Color color, ConditionalFormula formula,
        ConditionalFormula highlighting)
    {
        super(name, ColorValue.fromColor(color), formula,
            highlighting);
    }

    /**
     * Returns the type of formula this represents.
     * 
     * @return returns number type.
     */
    public FormulaValueType getValueType()
    {
        // Colours pass through formulas as numbers holding the RGB value.
        return FormulaValueType.number;
    }

    /**
     * Returns the color of the current value, or null if there is no value.
     * 
     * @return The color of the current value.
     */
    public Color getColor()
    {
        ColorValue alignment = (ColorValue)getValue();
        // Returns null when no value is set, rather than a default colour.
        return (alignment == null) ? null : alignment.toColor();
    }

    void setColor(Color color)
    {
        setValue(ColorValue.fromColor(color));
    }

    /**
     * This method creates a copy of a color formula with a new field key
     * 
     * @param fk
     *            the field key to replace the old one with.
     * @return a new color formula object
     * @throws FormatException
     *             thrown if there is a error copying the field key.
     */
    public ColorFormula copyWith(FieldKey fk) throws FormatException
    {
        return (ColorFormula)evaluateWith(fk);
    }

    FormatProperty createCopy() 
    { 
        // Only the name is copied. The copy starts black with no controlling or highlighting
        // formula.
        return new ColorFormula(getName());
    }

    FormulaValue asFormulaValue()
    {
        ColorValue color = (ColorValue)getValue();
        // Converts the colour to its RGB integer, carried as a double.
        return NumberValue.fromDouble(ColorValue.toRgb(color));
    }

    void setFormulaValue(FormulaValue v) 
    { 
        // A null formula value clears the colour.
        if (v == null)
        {
            setValue((Value) null);
        }
        else
        {
            // The value must be a NumberValue. Its number is cast to int before it is read as RGB.
            ColorValue val = ColorValue.fromRgb((int)((NumberValue)v).getNumber());
            setValue(val);
        }
    }

}
