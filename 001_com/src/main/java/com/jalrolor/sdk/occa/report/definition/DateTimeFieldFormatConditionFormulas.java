package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 *  DateTimeFieldFormatConditionFormulas class.
 */
public class DateTimeFieldFormatConditionFormulas
    extends ConditionFormulaMap
{
    /**
     *  Constructor.
     *
     *  @param i_DateTimeFieldFormatConditionFormulas DateTimeFieldFormatConditionFormulas to clone
     */
    public DateTimeFieldFormatConditionFormulas(DateTimeFieldFormatConditionFormulas i_DateTimeFieldFormatConditionFormulas)
    {
        // The source must not be null; its entries are copied into this map with references
        // created.
        i_DateTimeFieldFormatConditionFormulas.copyTo(this, true);
    }


    /**
     *  Constructor.
     */
    public DateTimeFieldFormatConditionFormulas()
    {
    }


    /**
     *  Returns the DateTimeFieldFormat condition formula for the specified formula
     *  type.
     *
     *  @param i_id DateTimeFieldFormatConditionFormulaType the type for which the condition
     *               formula is being requested.
     *
     *  @return IConditionFormula the condition formula.
     */
    public IConditionFormula getFormula(DateTimeFieldFormatConditionFormulaType i_id) {
        // Returns whatever the base map holds for this type, which may be null when no formula is
        // set.
        return get(i_id);
    }


    /**
     *  Set a specific Attribute value
     *  Callback function for reading attributes & element character data
     *  Note: elementName will be the local name (no namespace prefix)
     *
     *  @param elementName String
     *  @param characterData String
     *  @param attr org.xml.sax.Attributes
     *  @param objCollection java.util.Map
     */
    @Override public void readElement(String elementName, String characterData, Attributes attr, Map objCollection) {
        // An ID element whose text is not a known type name makes from_string throw
        // IllegalArgumentException.
        if (elementName.equals("ID")) {
            currentType = DateTimeFieldFormatConditionFormulaType.from_string(characterData);
        }
    }


    /**
     *  Remove the condition formula for the specified formula type.
     *
     *  @param i_id DateTimeFieldFormatConditionFormulaType the type for which the condition
     *               formula is being removed.
     */
    public void remove(final DateTimeFieldFormatConditionFormulaType i_id) {
        // Removal is done through the base class removeEntry call for this type.
        super.removeEntry(i_id);
    }


    /**
     *  Sets the DateTimeFieldFormat condition formula for the specified formula type.
     *
     *  @param i_id DateTimeFieldFormatConditionFormulaType the type for which the condition
     *               formula is being set.
     *  @param i_formula IConditionFormula the condition formula.
     */
    public void setFormula(DateTimeFieldFormatConditionFormulaType i_id, IConditionFormula i_formula) {
        // Setting a type that already has a formula replaces the old formula.
        put(i_id, i_formula);
    }

}
