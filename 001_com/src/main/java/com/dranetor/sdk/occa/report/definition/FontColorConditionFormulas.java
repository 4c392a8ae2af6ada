/*
 * Type-checked layer over ConditionFormulaMap that keys formulas by FontColorConditionFormulaType.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class FontColorConditionFormulas extends ConditionFormulaMap
{

    /**
     * The source copies itself deeply into this new map.
     */
    public FontColorConditionFormulas(FontColorConditionFormulas fontcolorconditionformulas)
    {
        fontcolorconditionformulas.copyTo(this, true);
    }

    public FontColorConditionFormulas()
    {
    }

    public IConditionFormula getFormula(FontColorConditionFormulaType fontcolorconditionformulatype)
    {
        return get(fontcolorconditionformulatype);
    }

    /**
     * An ID element's text becomes the inherited formulaType through from_string, which throws
     * IllegalArgumentException for names it does not know.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map referencables)
    {
        if(elementName.equals("ID"))
            formulaType = FontColorConditionFormulaType.from_string(value);
    }

    public void remove(FontColorConditionFormulaType fontcolorconditionformulatype)
    {
        super.removeFormula(fontcolorconditionformulatype);
    }

    public void setFormula(FontColorConditionFormulaType fontcolorconditionformulatype, IConditionFormula iconditionformula)
    {
        put(fontcolorconditionformulatype, iconditionformula);
    }
}
