/*
 * Map of condition formulas for a string field format, keyed by
 * StringFieldFormatConditionFormulaType. It adds typed get, set and remove methods over the
 * inherited map and parses each entry's key when loading XML.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Condition formulas of a string field format, keyed by formula type.
 */
public class StringFieldFormatConditionFormulas extends ConditionFormulaMap
{
    /**
     * copy constructor.
     */
    public StringFieldFormatConditionFormulas(
            StringFieldFormatConditionFormulas editFormulas)
    {       
        // Deep copy through the inherited copyTo.
        editFormulas.copyTo(this, true);  
    }
    
    public StringFieldFormatConditionFormulas()
    {
        
    }
    
    public IConditionFormula getFormula(StringFieldFormatConditionFormulaType id)
    {
        return get(id);
    }

    @Override
    public void readElement(String name, String contentValue, Attributes attrs, Map builtObjects)
    {
        if(name.equals("ID"))
        {
            // The ID element names the formula type and is parsed into the inherited currentType;
            // an unknown name throws IllegalArgumentException from from_string.
            currentType = StringFieldFormatConditionFormulaType.from_string(contentValue);  
        } 
    }

    public void remove(StringFieldFormatConditionFormulaType type)
    {
        super.removeEntry(type);
    }

    public void setFormula(StringFieldFormatConditionFormulaType id,
            IConditionFormula conditionFormula)
    {
        put(id, conditionFormula);        
    }
    
}
