/*
 * Typed view of a condition-formula map keyed by ObjectFormatConditionFormulaType: get, set and
 * remove accept only that key type. During XML reading, the text of each ID element becomes the
 * current key through from_string.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class ObjectFormatConditionFormulas extends ConditionFormulaMap
{
    /**
     * Copies the source into this new map with deep copying on; a null source throws
     * NullPointerException.
     */
    public ObjectFormatConditionFormulas(final ObjectFormatConditionFormulas objectFormatConditionFormulas) {
        objectFormatConditionFormulas.copyTo(this, true);
    }

    public ObjectFormatConditionFormulas() {
    }

    public IConditionFormula getFormula(final ObjectFormatConditionFormulaType objectFormatConditionFormulaType) {
        return this.get(objectFormatConditionFormulaType);
    }

    @Override
    public void readElement(final String anObject, final String s, final Attributes attributes, final Map map) {
        // Only ID elements set currentType; an unknown ID name throws IllegalArgumentException
        // from from_string.
        if (anObject.equals("ID")) {
            this.currentType = ObjectFormatConditionFormulaType.from_string(s);
        }
    }

    public void setFormula(final ObjectFormatConditionFormulaType objectFormatConditionFormulaType, final IConditionFormula conditionFormula) {
        this.put(objectFormatConditionFormulaType, conditionFormula);
    }

    public void remove(final ObjectFormatConditionFormulaType objectFormatConditionFormulaType) {
        super.removeEntry(objectFormatConditionFormulaType);
    }
}
