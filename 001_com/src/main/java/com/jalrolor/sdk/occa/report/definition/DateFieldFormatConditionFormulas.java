/*
 * Stores condition formulas for date-format settings in the inherited ConditionFormulaMap, keyed
 * by DateFieldFormatConditionFormulaType and reached through typed get, set and remove wrappers.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class DateFieldFormatConditionFormulas extends ConditionFormulaMap
{
    public DateFieldFormatConditionFormulas(final DateFieldFormatConditionFormulas formulas) {
        // Deep-copies the given map through its copyTo; a null argument throws
        // NullPointerException.
        formulas.copyTo((Object)this, true);
    }

    public DateFieldFormatConditionFormulas() {
    }

    public IConditionFormula getFormula(final DateFieldFormatConditionFormulaType type) {
        return this.get(type);
    }

    @Override
    public void readElement(final String elementName, final String elementValue, final Attributes attributes, final Map idMap) {
        // During XML loading, an ID element names the setting (for example "DayFormat"), and
        // from_string turns that name into the key held in the inherited currentType. Unknown
        // names throw IllegalArgumentException, and other elements are ignored here.
        if (elementName.equals("ID")) {
            this.currentType = DateFieldFormatConditionFormulaType.from_string(elementValue);
        }
    }

    public void remove(final DateFieldFormatConditionFormulaType type) {
        super.removeEntry(type);
    }

    public void setFormula(final DateFieldFormatConditionFormulaType type, final IConditionFormula conditionFormula) {
        this.put(type, conditionFormula);
    }
}
