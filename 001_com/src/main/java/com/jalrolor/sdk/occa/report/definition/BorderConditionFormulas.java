package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Condition formula map keyed by BorderConditionFormulaType; the typed methods cast keys up to the
 * ConditionFormulaType that the base map stores.
 */
public class BorderConditionFormulas
        extends ConditionFormulaMap {
    //cons
    public BorderConditionFormulas(BorderConditionFormulas src) {
        // The copy constructor fills this map from src; a null src throws NullPointerException.
        src.copyTo(this, true);
    }
    
    public BorderConditionFormulas() {
        super();
    }
    
    
    /**
     * Gets the formula of the specified type.
     *
     * @param conditionFormulaType The specific type of the formula.
     * @return The IConditionFormula object.
     */
    public IConditionFormula getFormula(BorderConditionFormulaType
            conditionFormulaType) {
        return get((ConditionFormulaType)
                conditionFormulaType);
    }
    
    
    /**
     * Reads the formula type key as a BorderConditionFormulaType.
     */
    public void readElement(java.lang.String name,
            java.lang.String str,
            Attributes atts,
            Map options) {
        // Only the "ID" element sets the pending key; all other element names are ignored, and an
        // unknown ID string throws IllegalArgumentException.
        if(name.equals("ID")) {
            currentType = (ConditionFormulaType)BorderConditionFormulaType.from_string(str);
        }
    }
    
    
    /**
     * Removes the formula of the given type from the map.
     *
     * @param conditionFormulaType The specific type of the formula.
     */
    public void remove(BorderConditionFormulaType conditionFormulaType) {
        super.removeEntry((ConditionFormulaType)conditionFormulaType);
    }
    
    
    
    /**
     * Sets the formula for the given type.
     *
     * @param conditionFormulaType The specific type of the formula.
     * @param formula              The formula.
     */
    public void setFormula(BorderConditionFormulaType conditionFormulaType,
            IConditionFormula formula) {
        put((ConditionFormulaType)conditionFormulaType, formula);
    }
    
    
}
