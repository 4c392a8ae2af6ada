package com.dranetor.sdk.occa.report.data;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains formulas used to control Top Bottom N sorts.
 * <p />
 * This is a ROM collection in the Crystal.Report.Data hierarchy. 
 */
public class TopNConditionFormulas extends ConditionFormulas
{
    // ----- Constructors
    /**
     * Copy constructor
     */
    public TopNConditionFormulas(TopNConditionFormulas obj){
        // A deep copy of the source's formulas.
        obj.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public TopNConditionFormulas(){
    }

    /**
     * This function gets the ConditionFormula interface associated with the
     * ConditionFormulaType.
     * <p />
     * @param type the specific ConditionFormula (ConditionFormulaType) that you are trying to get 
     * @return the specific ConditionFormula if one exists for the type given
     */
    public IDataConditionFormula getFormula(TopNConditionFormulaType type)
    {
        // This is a lookup keyed by the type constant. It returns whatever the base map holds, so
        // it may be null when no formula is set.
        return this.get(type);
    }

    /** 
     * Read an Element that is an XML serialization.  
     * 
     * @param tagName The name of the start tag
     * @param data The XML data for this element without embedded tags and line separators
     * @param attrs The attributes for this element
     * @param memberTagsRead A dictionary of attribute/value pairs to remember what has been read
     */
    public void readElement(String tagName, String data, Attributes attrs, 
        Map memberTagsRead)
    {
        // An unknown ID string throws IllegalArgumentException from from_string, which aborts the
        // read.
        if (tagName.equals("ID")) { //$NON-NLS-1$
            this.conditionFormulaType = TopNConditionFormulaType.from_string(data);
        }
    }
    
    public void remove(TopNConditionFormulaType type)
    {
        super.removeFormula(type);
    }

    /**
     * This function associates a condition formula to this sort. All formulas are added by calling this function.
     * <p />
     * @param type The type of formula to store
     * @param formula The formula to be stored
     */
    public void setFormula(TopNConditionFormulaType type, IDataConditionFormula formula)
    {
        // Setting a formula replaces any formula already stored for the same type.
        this.put(type, formula);
    }

}
