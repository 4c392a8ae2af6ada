package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

/**
 * Single-method lookup of a field's current value. Failures surface as FieldFetchException.
 */
public interface IFetchFieldValue
{
    /**
     * Evaluate a field.
     * @param field The field to evaluate
     * @return The value of the field.
     * @exception FieldFetchException if the field value could not be retrieved for some reason.
     */
    CrystalValue fetchFieldValue(FieldDefinition field) throws FieldFetchException;

}
