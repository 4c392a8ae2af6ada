package com.jalrolor.sdk.occa.report.data;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Formulas keyed by TopNConditionFormulaType. getFormula, setFormula and remove accept only that
 * key type here.
 */
public class TopNConditionFormulas extends DataConditionFormulas
{
    /**
     * Creates a TopNConditionFormulas with the contents of
     * @@topNConditionFormulas.
     * @param topNConditionFormulas TopNConditionFormulas to create this
     * TopNConditionFormulas from.
     */
    public TopNConditionFormulas(TopNConditionFormulas topNConditionFormulas)
    {
        topNConditionFormulas.copyTo(this, true);
    }

    /**
     * Creates an empty TopNConditionFormulas.
     */
    public TopNConditionFormulas()
    {
    }

    /**
     * Gets the formula of the specified type.
     *
     * @param formulaType The type of formula to return from this collection.
     * @return The formula specified by the @@formulaType parameter.
     */
    public IDataConditionFormula getFormula(TopNConditionFormulaType formulaType)
    {
        return get(formulaType);
    }

    public void readElement(String tagName, String value, Attributes attrs, Map ctx)
    {
        // Only the "ID" tag is handled by this override. Text other than "Count" throws
        // IllegalArgumentException, and a null value throws NullPointerException.
        if (tagName.equals("ID"))
        {
            formulaType = TopNConditionFormulaType.from_string(value);
        }
    }

    /**
     * Removes the formula from this collection by its type.
     */
    public void remove(TopNConditionFormulaType formulaType)
    {
        super.removeEntry(formulaType);
    }

    /**
     * Sets the formula of the specified type.
     *
     * @param formulaType Type of formula to set.
     * @param formula DataConditionFormula to set.
     */
    public void setFormula(TopNConditionFormulaType formulaType, IDataConditionFormula formula)
    {
        put(formulaType, formula);
    }
}
