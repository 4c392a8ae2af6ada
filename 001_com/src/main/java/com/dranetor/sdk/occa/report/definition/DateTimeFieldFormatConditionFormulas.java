package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains a set of conditional formulas related to date time field format
 */
public class DateTimeFieldFormatConditionFormulas
    extends ConditionFormulaMap
{
    /**
    * Copy constructor
    * @param source  
    *          DateTimeFieldFormatConditionFormulas to copy
    */
    public DateTimeFieldFormatConditionFormulas(
        final DateTimeFieldFormatConditionFormulas source)
    {
        // A null source throws NullPointerException. The true flag requests a deep copy.
        source.copyTo(this,true);
    }


    public DateTimeFieldFormatConditionFormulas()
    {
    }
    
    //////////////////////////////////////////////
    // type safe object implementations
    public void remove(DateTimeFieldFormatConditionFormulaType formulaType)
    {
        // These typed wrappers around the inherited map accept only
        // DateTimeFieldFormatConditionFormulaType keys.
        super.removeFormula( formulaType );
    }

    public void setFormula(
        DateTimeFieldFormatConditionFormulaType formulaType,
        IConditionFormula formula)
    {
        super.put(formulaType, formula);
    }
    
    public IConditionFormula getFormula(
        DateTimeFieldFormatConditionFormulaType formulaType)
    {
        return super.get(formulaType);
    }
    
    /*
     * implementation of readElement in support of XMLReader
     */
    public void readElement(String elementName, String elementData, Attributes attr, Map objectMap)
    {
        if(elementName.equals("ID"))
        {
            // Sets the inherited formulaType from the ID text. An unknown name throws
            // IllegalArgumentException, and other elements are ignored.
            formulaType = DateTimeFieldFormatConditionFormulaType.from_string(elementData);
        }
    }

}
