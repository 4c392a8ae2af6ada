/*
 * Exposes the values of a set of field definitions to formulas and section consumers by forwarding
 * every value request to one IDataProcessor. Fields are addressed by position within the set, and
 * each fetch, data request, operand evaluation, global formula state and date-time lookup is
 * answered by the processor, so this object holds no values of its own.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ISectionValues;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;

import java.util.Set;

class SectionFieldValues extends AbstractFetchFieldValues
        implements ISectionValues, ReportFormulaContext
{
    private final IDataProcessor dataProcessor;
    /**
     * Field positions used by getField follow this set's iteration order.
     */
    private final Set fieldSet;

    SectionFieldValues(
            IDataProcessor dataProcessor,
            Set fieldSet,
            IReportDefinition reportDefinition,
            FormulaService formulaService
    ) throws DataEngineException
    {
        this.dataProcessor = dataProcessor;
        this.fieldSet = fieldSet;
    }

    @Override
    public int getFieldCount()
    {
        return fieldSet.size();
    }

    @Override
    public FieldDefinition getField(int i)
    {
        // Builds a new array on each call; i must run from 0 to getFieldCount() - 1, or the array
        // access throws ArrayIndexOutOfBoundsException.
        return (FieldDefinition)(fieldSet.toArray())[i];
    }

    @Override
    public CrystalValue getValue(int index) throws FieldFetchException
    {
        // Position i becomes a definition through getField and is then fetched by the processor
        // like any other field.
        return fetchFieldValue(getField(index));
    }

    @Override
    public CrystalValue fetchFieldValue(FieldDefinition field) throws FieldFetchException
    {
        return dataProcessor.fetchFieldValue(field);
    }

    @Override
    public CrystalValue fetchRequestValue(DataRequest dataRequest)
    {
        return dataProcessor.fetchRequestValue(dataRequest);
    }

    @Override
    public FormulaValue getCurValue(OperandField field) throws FormulaClientException
    {
        // A field whose formula type is still unknown trips the assertion and yields null without
        // any fetch.
        if (field.getFormulaValueType() == FormulaValueType.unknown)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        try
        {
            // The operand must also be a FieldDefinition and the fetched value a FormulaValue, or
            // the casts throw ClassCastException.
            return (FormulaValue)fetchFieldValue((FieldDefinition)field);
        }
        catch (FieldFetchException dfe)
        {
            // Wrapping turns a fetch failure into the client exception type this formula method
            // declares.
            throw new FormulaClientException(dfe);
        }
    }

    @Override
    public FormulaValue evaluateOperandField(OperandField operandField) throws FormulaClientException
    {
        return dataProcessor.evaluateOperandField(operandField);
    }

    @Override
    public FormulaValue getOperandValue(OperandField field) throws FormulaClientException
    {
        return dataProcessor.getOperandValue(field);
    }

    @Override
    public FormulaState getGlobalFormulaState()
    {
        return dataProcessor.getGlobalFormulaState();
    }

    @Override
    public DateTimeValue getDateTime()
    {
        return dataProcessor.getDateTime();
    }
}
