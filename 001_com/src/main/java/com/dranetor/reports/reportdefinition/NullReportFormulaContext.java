package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.NullFormulaContext;
import com.dranetor.reports.formulas.OperandField;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;

import java.util.Locale;

/**
 * An implementation of {@link RFCReportFormulaContext} that returns no
 * values for field-type operands.
 */
public class NullReportFormulaContext extends NullFormulaContext implements RFCReportFormulaContext
{
    /** The document whose locale and string comparison method we'll provide */
    private final ReportDocument document;

    /**
     * Creates a NullReportFormulaContext
     * @param document the document whose locale and string comparison method we'll provide
     */
    public NullReportFormulaContext(ReportDocument document)
    {
        super();
        this.document = document;
    }

    @Override
    public FormulaValue getPrevValue(OperandField operandField) throws FormulaClientException
    {
        // This context has no records, so previous and next values are always null and
        // hasPrevValue and hasNextValue are false.
        return null;
    }

    @Override
    public FormulaValue getNextValue(OperandField operandField) throws FormulaClientException
    {
        return null;
    }

    @Override
    public boolean hasPrevValue()
    {
        return false;
    }

    @Override
    public boolean hasNextValue()
    {
        return false;
    }

    @Override
    public final DateTimeValue getDateTime()
    {
        // Final, so subclasses cannot change it: formulas that need the current date and time
        // cannot be evaluated in this context.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean treatNullAsNonNull(OperandField operand)
    {
        // Nulls are never treated as non-null here.
        return false;
    }

    @Override
    public Locale getLocale()
    {
        // Read from the document on each call, so it follows later locale changes; the document
        // must not be null.
        return document.getLocale();
    }

    @Override
    public StringComparisonMethod getStringComparisonMethod()
    {
        return document.getDefinitionModel().getStringComparisonMethod();
    }

}
