package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;

/**
 * Defines a formula field of type string.
 **/
public class StringFormula extends FormulaField
{
    // --- Constructors ---
    StringFormula(String name)
    {
        // Starts with an empty string value and no attributes.
        this(name, "", null, null);
    }


    /**
     * Creates a StringFormula with the given initial value.
     * @param name
     */
    StringFormula(String name, String strValue)
    {
        this(name, strValue, null, null);
    }

    /**
     * Package scope StringFormula constructor.
     *
     * @param name Name of this formula.
     * @param strValue Initial value for this formula.
     * @param kind The first FormulaAttribute of the new FormulaField.
     * @param attr The second FormulaAttribute of the new FormulaField.
     */
    StringFormula(String name, String strValue, FormulaAttribute kind,
                  FormulaAttribute attr)
    {
        super(name, StringValue.fromString(strValue), kind, attr);
    }


    // --- Methods, Public ---

    /**
     * @return FormulaValueType.string
     */
    public FormulaValueType getValueType()
    {
        return FormulaValueType.string;
    }

    /**
     * @return The string value, or an empty string if there is no value.
     */
    public String getString()
    {
        StringValue value = (StringValue) this.getValue();
        // A formula with no value reads as an empty string, never null.
        return (value == null) ? "" : value.getString();
    }

    void setString(String newValue) {
        this.setValue(StringValue.fromString(newValue));
    }


    /** Applies the change context and returns the resulting formula. */
    public StringFormula setValue(ChangeContext changeIt) throws ChangeException
    {
        // The result is cast, so withEvaluatedFormulas must yield a StringFormula for this type.
        return (StringFormula) withEvaluatedFormulas(changeIt);
    }

    FormulaField createEmpty() {
       // Keeps only the name; the value resets to an empty string and both attributes to null.
       return new StringFormula(getName());
    }
}
