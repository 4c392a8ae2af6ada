/*
 * Narrows the general condition formula map to keys of type CommonFieldFormatConditionFormulaType.
 * The typed accessors delegate to the inherited get, put and removeFormula methods.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class CommonFieldFormatConditionFormulas extends ConditionFormulaMap
{
    public CommonFieldFormatConditionFormulas(CommonFieldFormatConditionFormulas val)
    {
        val.copyTo(this, true);
    }

    public CommonFieldFormatConditionFormulas()
    {
    }

    public IConditionFormula getFormula(CommonFieldFormatConditionFormulaType type)
    {
        return get(type);
    }

    /**
     * Only the ID tag is handled. Its text must be one of the names from_string knows, or reading
     * fails with IllegalArgumentException.
     */
    public void readElement(String tag, String value, Attributes localAttrs, Map arguments)
    {
        if (tag.equals("ID"))
        {
            formulaType = CommonFieldFormatConditionFormulaType.from_string(value);
        }
    }

    public void remove(CommonFieldFormatConditionFormulaType type)
    {
        super.removeFormula(type);
    }

    public void setFormula(CommonFieldFormatConditionFormulaType type, IConditionFormula formula)
    {
        put(type, formula);
    }
}
