package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The SubreportObjectConditionFormulas class holds the IConditionFormulas
 * used by ISubreportObject objects
 */
public class SubreportObjectConditionFormulas extends ConditionFormulaMap {
    /**
     * Initialize a new instance of the SubreportObjectConditionFormulas
     */

    public SubreportObjectConditionFormulas(SubreportObjectConditionFormulas orig){
        // The super constructor runs before copyTo, so the copy fills an already initialised map.
        orig.copyTo(this,true);
    }
    public SubreportObjectConditionFormulas(){
        super();
    }

    /**
     * Get the IConditionFormula with the given ID
     *
     * @param id
     * @return IConditionFormula
     */
    public IConditionFormula getFormula(SubreportObjectConditionFormulaType id){
        return super.get(id);
    }


    /**
     * Only the "ID" element is handled, and it sets the type field of the base map; other names
     * are ignored and not passed to the base class.
     */
    public void readElement(String name, String value, Attributes attributes, Map externalContext) {
        if(name.equals("ID")){
            // An ID that is not a known name throws IllegalArgumentException, which stops the
            // read.
            formulaType = SubreportObjectConditionFormulaType.from_string(value);
        }
    }

    /**
     * Remove the IConditionFormula with the given ID from the collection.
     *
     * @param id
     */
    public void remove(SubreportObjectConditionFormulaType id) {
        super.removeFormula(id);
    }

    /**
     * Set a IConditionFormula to the collection.
     *
     * @param id      ID for this IConditionFormula
     * @param formula The IConditionFormula that need to be set
     */
    public void setFormula(SubreportObjectConditionFormulaType id, IConditionFormula formula) {
        super.put(id, formula);
    }
}
