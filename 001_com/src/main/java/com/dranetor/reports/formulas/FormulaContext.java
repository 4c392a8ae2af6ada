package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;

import java.util.Locale;

/**
 * A FormulaContext supplies any information to a formulafield that can change
 * during its evaluation. Also, a reference to the FormulaState is kept in this
 * object.
 */
public interface FormulaContext
{
    /**
     * Return the current value of this field, i.e. the value after all
     * group-selection, record-selection supressions, highlighting formulas and
     * so on have been applied to the raw value. We need the context object to
     * retrieve this, because these values may depend on which summaries are
     * done with which group etc., and that is not always known at the time when
     * the formula is compiled.
     * 
     * @param FormulaField the field to get the value from.
     * @return the field's current value.
     */
    public FormulaValue getCurValue(OperandField FormulaField)
            throws FormulaClientException;

    /**
     * Return whether the current value of this field is NULL, i.e. the value
     * after all group-selection, record-selection supressions, highlighting
     * formulas and so on have been applied to the raw value. We need the
     * context object to retrieve this, because these values may depend on which
     * summaries are done with which group etc., and that is not always known at
     * the time when the formula is compiled.
     * 
     * @param FormulaField the field to get the value from.
     * @return whether the field's current value is null.
     */
    public boolean isCurValueNull(OperandField FormulaField)
            throws FormulaClientException;

    /**
     * Return a reference to the FormulaState this FormulaContext is associated
     * with - we have an N:1 relation between formula context and -state.
     * 
     * @return the global formula state.
     */
    public FormulaState getGlobalFormulaState();

    /**
     * Return the current date - this has to be supplied so that the date()
     * function can work properly.
     * 
     * @return the current date and time
     */
    public DateTimeValue getDateTime();

    /**
     * Return the information that defines how Strings can be compared
     * (e.g. CaseInsensitive comparison) in the given FormulaContext.
     */
    public StringComparisonMethod getStringComparisonMethod();

    /**
     * Return a Locale object that specifies the locale-specific formatting and
     * sorting used for toText()-conversions.
     */
    public Locale getLocale();
}
