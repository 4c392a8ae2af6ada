package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class is a collection for the FormulaType/IConditionFormula elements.
 * This object model is a map pair keyed on the setting type for the formula. The elements
 * are represented by the FormulaType and IConditionFormula objects.
 *
 */
public class SubreportObjectConditionFormulas extends ConditionFormulaMap {
    // Constructors.

    /**
     * Copy constructor
     */
    public SubreportObjectConditionFormulas(SubreportObjectConditionFormulas copyFrom) {
        // Deep copy, so the new map shares no formulas with the source.
        copyFrom.copyTo(this, true);
    }

    /**
     * Constructor
     */
    public SubreportObjectConditionFormulas() {
    }

    /**
     * This method retrieves a single formula.
     *
     * @param formulaType SubreportObjectConditionFormulaType object.
     *
     * @return IConditionFormula object.
     */
    public IConditionFormula getFormula(SubreportObjectConditionFormulaType formulaType) {
        return super.get(formulaType);
    }

    /**
     * This method handles certain aspects of reading the data from the specified tag and value.
     *
     * @param memberTag The tag.
     * @param value The value.
     * @param attributes XML attributes for the xml element.
     * @param idMap Map of object ids.
     */
    public void readElement(String memberTag, String value, Attributes attributes, Map idMap) {
        // Only the ID tag is read; an unknown name makes from_string throw
        // IllegalArgumentException.
        if (memberTag.equals("ID")) {
            currentType = SubreportObjectConditionFormulaType.from_string(value);
        }
    }

    /**
     * This method removes the condition formula of a specified type.
     *
     * @param formulaType SubreportObjectConditionFormulaType object.
     */
    public void remove(SubreportObjectConditionFormulaType formulaType) {
        // Removal is delegated to the base class method removeEntry.
        super.removeEntry(formulaType);
    }

    /**
     * This method sets a formula.
     *
     * @param formulaType SubreportObjectConditionFormulaType object.
     * @param formula IConditionFormula object.
     */
    public void setFormula(SubreportObjectConditionFormulaType formulaType, IConditionFormula formula) {
        super.put(formulaType, formula);
    }
}
