/*
 * Exposes one section's fields and their current values to formula evaluation. A set of field
 * definitions supplies the count and index access. Every value lookup and formula-context query is
 * passed straight to the given data processor, so the answers follow the processor's current state
 * rather than a stored copy.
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

/**
 * Implementation of an immutable ISectionValues and RFCReportFormulaContext.
 */
final class SectionValues implements ISectionValues, RFCReportFormulaContext
{

    private final IDataProcessor processor;
    /**
     * Stored as given without copying, so changes the caller makes to the set change the counts
     * and indexes seen here.
     */
    private final Set<FieldDefinition> fields;

    /**
     * Both references are final, so a wrapper stays bound to one processor and one set.
     */
    SectionValues( IDataProcessor processor, Set<FieldDefinition> fields )
    {
        this.processor = processor;
        this.fields = fields;
    }

    public int getFieldCount()
    {
        return fields.size();
    }

    /**
     * Indexes follow the set's iteration order; each call builds a new array, and an index outside
     * 0 to count-1 throws ArrayIndexOutOfBoundsException.
     */
    public FieldDefinition getFieldDefinition(int index)
    {
        // It would be ideal to keep the order set at construction
        return ( FieldDefinition)fields.toArray()[index];
    }

    /**
     * Values and fields are one-to-one, so both counts are the size of the set.
     */
    public int getValueCount()
    {
        return getFieldCount();
    }

    public CrystalValue getValue(int index) throws FieldFetchException
    {
        return getValueAt(index);
    }

    /**
     * Resolves the index to a definition first, then asks the processor for its value, so the
     * order matches getFieldDefinition.
     */
    public CrystalValue getValueAt(int index) throws FieldFetchException
    {
        FieldDefinition fieldDef = getFieldDefinition( index );
        return getValue( fieldDef );
    }

    /**
     * Any field may be asked for, not only those in the set; the processor answers it.
     */
    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        return processor.getValue( field );
    }

    public CrystalValue handleDataRequest(DataRequest request)
            throws FieldFetchException
    {
        return processor.handleDataRequest( request );
    }

    /**
     * These formula queries describe the processor's current row, so results change as the
     * processor moves on.
     */
    public FormulaValue getCurValue(OperandField field) throws FormulaClientException
    {
        return processor.getCurValue( field );
    }

    public boolean isCurValueNull(OperandField aField) throws FormulaClientException
    {
        return processor.isCurValueNull( aField );
    }

    public boolean treatNullAsNonNull(OperandField aField)
    {
        return processor.treatNullAsNonNull( aField );
    }

    public CrystalValue getPrevValue(OperandField field)
            throws FormulaClientException
    {
        return processor.getPrevValue( field );
    }

    public CrystalValue getNextValue(OperandField what)
            throws FormulaClientException
    {
        return processor.getNextValue( what );
    }

    public boolean hasPrevValue()
    {
        return processor.hasPrevValue();
    }

    public boolean hasNextValue()
    {
        return processor.hasNextValue();
    }

    public FormulaState getGlobalFormulaState()
    {
        return processor.getGlobalFormulaState();
    }

    public DateTimeValue getDateTime()
    {
        return processor.getDateTime();
    }

    public Locale getLocale()
    {
        return processor.getLocale();
    }

    /**
     * Gets the method that is used to compare strings
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        // Delegates like the other context methods, so string comparisons follow the processor's
        // setting.
        return processor.getStringComparisonMethod();
    }
}
