/*
 * Function-call exception that also records the index of the argument the failure concerns. Four
 * constructors build a new message and route through the five-argument one, which passes message
 * id, text, parameters and cause up to FormulaFunctionCallException. The last constructor wraps an
 * existing report exception instead.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.MessageSource;
import com.dranetor.reports.common.ReportException;

/**
 * <p>
 * A <code>FormulaFunctionCallException</code> that also records the index of the argument
 * the failure relates to.
 * </p>
 */
public class FormulaFunctionArgumentException extends FormulaFunctionCallException
{
    /**
     * The argument index supplied by the thrower. It is set once by every constructor and never
     * range-checked, so any int is kept.
     */
    final int argumentIndex;

    /**
     * Delegates to the full constructor with null parameters and a null cause.
     */
    public FormulaFunctionArgumentException(MessageSource messageId, String message,
            int argumentIndex)
    {
        this(messageId, message, null, null, argumentIndex);
    }

    public FormulaFunctionArgumentException(MessageSource messageId, String message, String[] parameters,
            int argumentIndex)
    {
        this(messageId, message, parameters, null, argumentIndex);
    }

    public FormulaFunctionArgumentException(MessageSource messageId, String message, Throwable cause,
            int argumentIndex)
    {
        this(messageId, message, null, cause, argumentIndex);
    }

    /**
     * The three shorter message constructors end here, so the index is assigned in one place for
     * them.
     */
    public FormulaFunctionArgumentException(MessageSource messageId, String message, String[] parameters,
        Throwable cause, int argumentIndex)
    {
        super(messageId, message, parameters, cause);
        this.argumentIndex = argumentIndex;
    }

    /**
     * Builds from an existing report exception rather than a new message. The index is still
     * recorded.
     */
    public FormulaFunctionArgumentException(ReportException exception, int argumentIndex)
    {
        super(exception);
        this.argumentIndex = argumentIndex;
    }
}
