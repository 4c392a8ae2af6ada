/*
 * Stores group-option condition formulas in the inherited DataConditionFormulas collection, keyed
 * by GroupOptionsConditionFormulaType; getFormula, setFormula and remove are typed forms of the
 * inherited get, put and removeEntry.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Map;

import org.xml.sax.Attributes;

public class GroupOptionsConditionFormulas extends DataConditionFormulas
{
    public GroupOptionsConditionFormulas(final GroupOptionsConditionFormulas groupOptionsConditionFormulas) {
        // Deep-copies the given collection into the new one.
        groupOptionsConditionFormulas.copyTo(this, true);
    }
    
    public GroupOptionsConditionFormulas() {
    }
    
    public IDataConditionFormula getFormula(final GroupOptionsConditionFormulaType groupOptionsConditionFormulaType) {
        return this.get(groupOptionsConditionFormulaType);
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        // An ID value read from XML must be SortDirection or GroupName and sets the inherited
        // formulaType; any other text throws IllegalArgumentException.
        if (s.equals("ID")) {
            this.formulaType = GroupOptionsConditionFormulaType.from_string(s2);
        }
    }
    
    public void remove(final GroupOptionsConditionFormulaType groupOptionsConditionFormulaType) {
        super.removeEntry(groupOptionsConditionFormulaType);
    }
    
    public void setFormula(final GroupOptionsConditionFormulaType groupOptionsConditionFormulaType, final IDataConditionFormula dataConditionFormula) {
        this.put(groupOptionsConditionFormulaType, dataConditionFormula);
    }
}
