/*
 * Presents a fixed set of field definitions as indexed section values and also as a formula
 * evaluation context, and answers both kinds of request by forwarding to one shared data
 * processor. Field positions come from the set's iteration order: index n is the n-th element the
 * set yields, and getValue(n) resolves that definition through the processor. Every
 * formula-context query (current, previous and next values, null handling, formula state, date,
 * locale and string comparison) goes straight to the same processor. Answers therefore follow
 * whatever row the processor is on when asked.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;

import java.util.Locale;
import java.util.Set;

final class FieldSetSectionValues implements ISectionValues, RFCReportFormulaContext
{
    private final IDataProcessor dataProcessor;
    /**
     * The set is stored as passed, not copied, so later changes to it change both the count and
     * the index order seen here.
     */
    private final Set<FieldDefinition> fieldSet;
    
    FieldSetSectionValues(final IDataProcessor dataProcessor, final Set<FieldDefinition> fieldSet) {
        this.dataProcessor = dataProcessor;
        this.fieldSet = fieldSet;
    }
    
    public int getFieldCount() {
        return this.fieldSet.size();
    }
    
    public FieldDefinition getField(final int n) {
        // Copies the whole set into a new array on every call and picks element n, so an n outside
        // 0 to size minus one throws ArrayIndexOutOfBoundsException. With a set of three fields,
        // getField(2) is the third element the iteration returns.
        return (FieldDefinition)this.fieldSet.toArray()[n];
    }
    
    public CrystalValue getValueAt(final int n) throws FieldFetchException {
        // The definition at n is passed as an IField to getValue below, so the value comes from
        // the data processor's current row and nothing is stored here.
        return this.getValue(this.getField(n));
    }

    @Override
    public int getValueCount() {
        return getFieldCount();
    }

    @Override
    public FieldDefinition getFieldDefinition(final int n) {
        return getField(n);
    }

    @Override
    public CrystalValue getValue(final int n) throws FieldFetchException {
        return getValueAt(n);
    }
    
    @Override
    public CrystalValue getValue(final IField field) throws FieldFetchException {
        return this.dataProcessor.getValue(field);
    }
    
    @Override
    public CrystalValue handleDataRequest(final DataRequest dataRequest) throws FieldFetchException {
        return this.dataProcessor.handleDataRequest(dataRequest);
    }
    
    @Override
    public FormulaValue getCurValue(final OperandField operandField) throws FormulaClientException {
        return this.dataProcessor.getCurValue(operandField);
    }
    
    @Override
    public boolean isCurValueNull(final OperandField operandField) throws FormulaClientException {
        return this.dataProcessor.isCurValueNull(operandField);
    }
    
    @Override
    public boolean treatNullAsNonNull(final OperandField operandField) {
        return this.dataProcessor.treatNullAsNonNull(operandField);
    }
    
    @Override
    public CrystalValue getPrevValue(final OperandField operandField) throws FormulaClientException {
        return this.dataProcessor.getPrevValue(operandField);
    }
    
    @Override
    public CrystalValue getNextValue(final OperandField operandField) throws FormulaClientException {
        return this.dataProcessor.getNextValue(operandField);
    }
    
    @Override
    public boolean hasPrevValue() {
        return this.dataProcessor.hasPrevValue();
    }
    
    @Override
    public boolean hasNextValue() {
        return this.dataProcessor.hasNextValue();
    }
    
    @Override
    public FormulaState getGlobalFormulaState() {
        return this.dataProcessor.getGlobalFormulaState();
    }
    
    @Override
    public DateTimeValue getDateTime() {
        return this.dataProcessor.getDateTime();
    }
    
    @Override
    public Locale getLocale() {
        return this.dataProcessor.getLocale();
    }
    
    @Override
    public StringComparisonMethod getStringComparisonMethod() {
        return this.dataProcessor.getStringComparisonMethod();
    }
}
