package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Condition formulas of a section area's format, keyed by SectionAreaFormatConditionFormulaType.
 */
public class SectionAreaFormatConditionFormulas extends ConditionFormulaMap {
    public SectionAreaFormatConditionFormulas(SectionAreaFormatConditionFormulas o) {
        o.copyTo(this, true);
    }
    
    public SectionAreaFormatConditionFormulas() {
    }
    
    /**
     * Gets condition formulas for the given formulaType
     * 
     * @param formulaType The type of the formula
     * @return The Formula
     */
    public IConditionFormula getFormula(SectionAreaFormatConditionFormulaType formulaType) {
        return get(formulaType);
    }
    
    /**
     * Override of readElement.  The ID element is read as a SectionAreaFormatConditionFormulaType
     * and kept in the parent object.
     */
    public void readElement(String elementName, String content, Attributes attributes, Map otherNamespaceInfo) {       
        // The ID text is turned into a type by name, so an unknown name throws
        // IllegalArgumentException. All other elements are ignored here.
        if (elementName.equals("ID")) {
            formulaType = SectionAreaFormatConditionFormulaType.from_string(content);
        }
    }
    
    //
    // Perform the operation to remove an existing formula.
    //
    public void remove(SectionAreaFormatConditionFormulaType formulaType) {
        super.removeFormula(formulaType);
    }
    
    //
    // Add a new condition formula or modify an existing one.
    //
    public void setFormula(SectionAreaFormatConditionFormulaType formulaType, IConditionFormula newValue) {
        put(formulaType, newValue);
    }
}
