/*
 * Typed view of a condition-formula map keyed by ObjectReplacementConditionFormulaType, so only
 * left-position and width formulas can be stored, read or removed through these methods.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class ObjectReplacementConditionFormulas extends ConditionFormulaMap
{
    /**
     * Copies the source into this new map with deep copying on; a null source throws
     * NullPointerException.
     */
    public ObjectReplacementConditionFormulas(final ObjectReplacementConditionFormulas objectReplacementConditionFormulas) {
        objectReplacementConditionFormulas.copyTo(this, true);
    }

    public ObjectReplacementConditionFormulas() {
    }

    public IConditionFormula getFormula(final ObjectReplacementConditionFormulaType objectReplacementConditionFormulaType) {
        return this.get(objectReplacementConditionFormulaType);
    }

    @Override
    public void readElement(final String anObject, final String s, final Attributes attributes, final Map map) {
        // The text of an ID element, for example "Width", sets currentType through from_string;
        // any other element name is ignored here.
        if (anObject.equals("ID")) {
            this.currentType = ObjectReplacementConditionFormulaType.from_string(s);
        }
    }

    public void setFormula(final ObjectReplacementConditionFormulaType objectReplacementConditionFormulaType, final IConditionFormula conditionFormula) {
        this.put(objectReplacementConditionFormulaType, conditionFormula);
    }

    public void remove(final ObjectReplacementConditionFormulaType objectReplacementConditionFormulaType) {
        super.removeEntry(objectReplacementConditionFormulaType);
    }
}
