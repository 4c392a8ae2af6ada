/*
 * Keeps the condition formulas of one section area, keyed by
 * SectionAreaFormatConditionFormulaType, through typed wrappers over the inherited map's get, put
 * and removeEntry.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class SectionAreaFormatConditionFormulas extends ConditionFormulaMap
{

    /**
     * Fills this collection from value through copyTo with cloneSubObjects true; a null value
     * throws NullPointerException.
     */
    public SectionAreaFormatConditionFormulas(SectionAreaFormatConditionFormulas value)
    {
        value.copyTo(this, true);
    }

    public SectionAreaFormatConditionFormulas()
    {
    }

    public IConditionFormula getFormula(SectionAreaFormatConditionFormulaType conditionFormulaType)
    {
        return get(conditionFormulaType);
    }

    /**
     * Only an ID element is handled: from_string turns its text into currentType, so an unknown
     * name throws IllegalArgumentException; all other elements are ignored.
     */
    public void readElement(String elementName, String elementValue, Attributes attributes, Map suppressedProperties)
    {
        if(elementName.equals("ID"))
            currentType = SectionAreaFormatConditionFormulaType.from_string(elementValue);
    }

    public void remove(SectionAreaFormatConditionFormulaType conditionFormulaType)
    {
        super.removeEntry(conditionFormulaType);
    }

    public void setFormula(SectionAreaFormatConditionFormulaType conditionFormulaType, IConditionFormula formula)
    {
        put(conditionFormulaType, formula);
    }
}
