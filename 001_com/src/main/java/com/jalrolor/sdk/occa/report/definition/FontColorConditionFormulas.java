/*
 * Condition-formula map keyed by FontColorConditionFormulaType, with typed get, put and remove
 * wrappers over the inherited map.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class FontColorConditionFormulas extends ConditionFormulaMap {

    public FontColorConditionFormulas(FontColorConditionFormulas source) {
        source.copyTo(this, true);
    }

    public FontColorConditionFormulas() {
    }

    public IConditionFormula getFormula(FontColorConditionFormulaType type) {
        return get(type);
    }


    /**
     * An ID element's text is parsed into the inherited currentType field, and names from_string
     * rejects throw IllegalArgumentException. Other elements are ignored.
     */
    public void readElement(String elementName, String contents, Attributes attribs, Map readElements) {
        if (elementName.equals("ID")) {
            this.currentType = FontColorConditionFormulaType.from_string(contents);
        }
    }

    public void remove(FontColorConditionFormulaType type) {
        super.removeEntry(type);
    }

    public void setFormula(FontColorConditionFormulaType type, IConditionFormula formula) {
        put(type, formula);
    }

}
