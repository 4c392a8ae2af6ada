package com.dranetor.reports.recordcontentmodel;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.value.ValueType;

/**
 * Interface to allow reporting UI the ability to deduce what the name (corresponds to column name in Database
 * for a database field or can be SQL expression, Formula text, built-in field's internal name, etc) of the field 
 * is and what type of field this is. 
 */
public interface IRCMFieldDefinition
{
    /**
     * getName and getFormulaForm can differ for the same field. The name identifies it; the
     * formula form is an alternate textual rendering.
     */
    public String getName();    
    public EvaluationType getEvaluationType();
    public FieldDefinitionType getFieldDefinitionType();
    public ValueType getValueType();
    //Alternate form of the field's content. Could be some formula text, or a SQL expression etc.
    public String getFormulaForm();

}
