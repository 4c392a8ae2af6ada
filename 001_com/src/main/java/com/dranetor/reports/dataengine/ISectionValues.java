package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;

/**
 * Values are paired with field definitions by index: valid indices run from 0 to getValueCount() -
 * 1, and getValue(i) belongs to getFieldDefinition(i).
 */
public interface ISectionValues extends IHandleDataRequest
{
    int getValueCount();

    FieldDefinition getFieldDefinition(int i);

    /**
     * Retrieves the value associated with the FieldDefinition of the
     * specified index.
     *
     * @param i index into this ISectionValues.
     * @return the resulting CrystalValue.
     * @throws FieldFetchException if the value cannot be fetched.
     */
    CrystalValue getValue(int i) throws FieldFetchException;
}
