package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;

import java.awt.Color;

/**
 * A format property holding a colour, stored as a ColourValue. Formulas see the colour as a
 * number, its colour ref.
 */
public class ColourProperty extends FormatProperty
{
    /** The default colour is black. */
    ColourProperty(String name)
    {
        this(name, Color.black);
    }

    ColourProperty(String name, Color color)
    {
        this(name, ColourValue.fromColor(color), null);
    }

    ColourProperty(String name, ColourValue colour)
    {
        super(name, colour, null);
    }

    ColourProperty(String name, ColourValue colour, FormatFormulaFieldDefinition ffd)
    {
        super(name, colour, ffd);
    }

    @Override
    public FormulaValueType getValueType()
    {
        return FormulaValueType.number;
    }

    /**
     * @return the colour, or null when none is set.
     */
    public Color getColour()
    {
        ColourValue c = (ColourValue)getValue();
        return c == null ? null : c.getColor();
    }

    void setValue(Color color)
    {
        setValue((CrystalValue)ColourValue.fromColor(color));
    }

    @Override
    FormatProperty createEmpty()
    {
        return new ColourProperty(getName());
    }

    /**
     * The colour's formula form: its numeric colour ref.
     */
    @Override
    FormulaValue getFormulaValue()
    {
        return NumberValue.fromDouble(ColourValue.getColorRef((ColourValue)getValue()));
    }

    /**
     * A formula gives a number read as a colour ref; null clears the colour.
     */
    @Override
    void setFormulaValue(FormulaValue formulaValue)
    {
        if (formulaValue == null)
        {
            setValue((CrystalValue)null);
        }
        else
        {
            setValue((CrystalValue)ColourValue.fromColorRef(((NumberValue)formulaValue).getInt()));
        }
    }

    /** The property as evaluated for the current values. */
    public ColourProperty fetch(IFetchFieldValues tfi) throws FieldFetchException
    {
        return (ColourProperty)evaluate(tfi);
    }
}
