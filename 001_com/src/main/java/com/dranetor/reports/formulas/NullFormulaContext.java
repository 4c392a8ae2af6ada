package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;

import java.util.Locale;

/**
 * A FormulaContext that does not know about anything. Useful to be able to create a Formula Context without
 * actually understanding anything about it.
 *
 */
public class NullFormulaContext implements FormulaContext
{
    /**
     * a shared instance of a NullFormulaContext.
     */
    final public static NullFormulaContext instance = new NullFormulaContext();

    /**
     * There is no valid current value.
     *
     * @param field see param in superclass method
     * @return see return in superclass method
     */
    @Override
    final public FormulaValue getCurValue(OperandField field)
    {
        // Every field reports NULL here, so there is never a value to return.
        return null;
    }

    /**
     * Any field is NULL.
     *
     * @param field see param in superclass method
     * @return see return in superclass method
     */
    @Override
    final public boolean isCurValueNull(OperandField field)
    {
        return true;
    }

    /**
     * There is no formulaState, so null is returned.
     *
     * @return see return in superclass method
     */
    @Override
    public FormulaState getGlobalFormulaState()
    {
        // Callers must accept a null global state from this context.
        return null;
    }

    /**
     * There is no DateTime Value, so null is returned.
     *
     * @return see return in superclass method
     */
    @Override
    public DateTimeValue getDateTime()
    {
        return null;
    }

    /**
     * Return the current Locale. Just use the default.
     *
     * @return see return in superclass method
     * @see java.util.Locale
     */
    @Override
    public Locale getLocale()
    {
        // The JVM default is read on each call, so later changes to the default take effect.
        return Locale.getDefault();
    }

    @Override
    public StringComparisonMethod getStringComparisonMethod()
    {
        // Comparison is always case-insensitive, whatever the locale.
        return StringComparisonMethod.caseInsensitive;
    }
}
