/*
 * Presents a fixed set of field definitions as indexed section values and serves formula
 * evaluation by forwarding each context query to one data processor. An indexed read goes from
 * getValue(int) through getFieldValue and getFieldDefinition to getValue(IField), which asks the
 * processor for that field's value. Previous and next values, null handling, global formula state,
 * date, locale and string comparison all come straight from the processor, so the class keeps no
 * state beyond its two references.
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

final class FormulaSectionValues implements ISectionValues, RFCReportFormulaContext {

    /**
     * Held by reference and not copied, so index positions follow this set's iteration order and
     * shift if the caller changes the set.
     */
    private final Set<FieldDefinition> fields;

    private final IDataProcessor dataProcessor;

    FormulaSectionValues(final IDataProcessor dataProcessor,
                                final Set<FieldDefinition> fields) {
        this.dataProcessor = dataProcessor;
        this.fields = fields;
    }

    public int getFieldCount() {
        return this.fields.size();
    }

    public FieldDefinition getFieldDefinition(final int index) {
        // Builds a new array on each call, so a lookup costs time proportional to the set size; an
        // index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException, for example index
        // 3 with three fields.
        return (FieldDefinition) (fields.toArray())[index];
    }

    /**
     * Each field yields exactly one value, so the value count equals the field count.
     */
    public int getValueCount() {
        return getFieldCount();
    }

    public CrystalValue getValue(final int index) throws FieldFetchException {
        return getFieldValue(index);
    }

    public CrystalValue getFieldValue(final int index)
                throws FieldFetchException {
        // The FieldDefinition is passed where an IField is expected, so the processor looks up the
        // value by that definition.
        return getValue(getFieldDefinition(index));
    }

    public CrystalValue getValue(final IField field) throws FieldFetchException {
        return this.dataProcessor.getValue(field);
    }

    public CrystalValue handleDataRequest(final DataRequest request)
                throws FieldFetchException {
        return this.dataProcessor.handleDataRequest(request);
    }

    public FormulaValue getCurValue(final OperandField field)
                throws FormulaClientException {
        return this.dataProcessor.getCurValue(field);
    }

    public boolean isCurValueNull(final OperandField field)
                throws FormulaClientException {
        return this.dataProcessor.isCurValueNull(field);
    }

    public boolean treatNullAsNonNull(final OperandField field) {
        return this.dataProcessor.treatNullAsNonNull(field);
    }

    public CrystalValue getPrevValue(final OperandField field)
                throws FormulaClientException {
        return this.dataProcessor.getPrevValue(field);
    }

    public CrystalValue getNextValue(final OperandField field)
                throws FormulaClientException {
        return this.dataProcessor.getNextValue(field);
    }

    public boolean hasPrevValue() {
        return this.dataProcessor.hasPrevValue();
    }

    public boolean hasNextValue() {
        return this.dataProcessor.hasNextValue();
    }

    public FormulaState getGlobalFormulaState() {
        return this.dataProcessor.getGlobalFormulaState();
    }

    public DateTimeValue getDateTime() {
        return this.dataProcessor.getDateTime();
    }

    public Locale getLocale() {
        return this.dataProcessor.getLocale();
    }

    public StringComparisonMethod getStringComparisonMethod() {
        return this.dataProcessor.getStringComparisonMethod();
    }

}
