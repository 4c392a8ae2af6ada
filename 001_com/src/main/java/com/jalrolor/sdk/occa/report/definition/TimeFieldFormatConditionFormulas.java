package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Condition formulas of a time field format, keyed by TimeFieldFormatConditionFormulaType.
 */
public class TimeFieldFormatConditionFormulas extends ConditionFormulaMap
{
    /**
     * Create an instance. 
     */
    public TimeFieldFormatConditionFormulas() 
    {
        super();
    }
    /**
     * Create an instance as a deep copy of another. 
     */
    public TimeFieldFormatConditionFormulas(TimeFieldFormatConditionFormulas other) 
    {
        super();
        // This is a deep copy: the formula bag is cloned, so later changes to either object do not
        // reach the other. A null argument throws NullPointerException.
        other.copyTo(this, true);        
    }

    /**
     * get the IConditionFormula for a specific type.
     * @param key
     * @return IConditionFormula returns null if no formula is set with this key.
     */
    public IConditionFormula getFormula( TimeFieldFormatConditionFormulaType key )
    {
        return super.get(key);
    }

    /**
     * Reads the type of the current formula from its "ID" element.
     *
     * @param localName
     * @param chars
     * @param attributes
     * @param injectors
     */
    public void readElement(String localName, String chars, Attributes attributes, Map injectors)
    {
        if (localName.equals("ID"))
        {
            // Only the ID element is handled here. The Value element is captured by createMember,
            // and the pair is stored when the Formula element ends.
            currentType = TimeFieldFormatConditionFormulaType.from_string(chars);
        }
    }

    /**
     * remove a IConditionFormula with the given key
     * @param key
     */
    public void remove(TimeFieldFormatConditionFormulaType key)
    {
        super.removeEntry(key);
    }

    /**
     * set a IConditionFormula with the given type
     * @param type
     * @param formula if set to null, a formula with this type will be removed.
     */
    public void setFormula(TimeFieldFormatConditionFormulaType type, IConditionFormula formula)
    {
        // A null formula removes the entry. Otherwise the formula is also stamped with this type.
        super.put(type, formula);
    }
}
