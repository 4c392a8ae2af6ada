/*
 * Formula set for a date field format, keyed by DateFieldFormatConditionFormulaType and built on
 * ConditionFormulaMap's get, put and removeFormula.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class DateFieldFormatConditionFormulas extends ConditionFormulaMap
{

    public DateFieldFormatConditionFormulas(DateFieldFormatConditionFormulas source)
    {
        source.copyTo(this, true);
    }

    public DateFieldFormatConditionFormulas()
    {
    }

    public IConditionFormula getFormula(DateFieldFormatConditionFormulaType type)
    {
        return get(type);
    }

    /**
     * During XML reading, parses the "ID" element into the inherited formulaType field with
     * from_string, which throws IllegalArgumentException for an unknown name.
     */
    public void readElement(String name, String value, Attributes attributes, Map instanceData)
    {
        if(name.equals("ID"))
            formulaType = DateFieldFormatConditionFormulaType.from_string(value);
    }

    public void remove(DateFieldFormatConditionFormulaType type)
    {
        super.removeFormula(type);
    }

    public void setFormula(DateFieldFormatConditionFormulaType type, IConditionFormula value)
    {
        put(type, value);
    }
}
