/*
 * Report exception for failures raised while a formula function validates or evaluates. Each
 * constructor passes its message id, text, parameters and cause, or an existing exception,
 * straight to the matching ReportException constructor and adds no state of its own.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.MessageSource;
import com.dranetor.reports.common.ReportException;

/**
 * <p>
 * This is an exception thrown from the formula function's <code>validate</code>
 * and <code>evaluate</code> methods.
 * </p>
 */
public class FormulaFunctionCallException extends ReportException
{
    public FormulaFunctionCallException(MessageSource messageId, String message)
    {
        super(messageId, message);
    }

    public FormulaFunctionCallException(MessageSource messageId, String message, String[] parameters)
    {
        super(messageId, message, parameters);
    }

    public FormulaFunctionCallException(MessageSource messageId, String message, Throwable cause)
    {
        super(messageId, message, cause);
    }

    public FormulaFunctionCallException(MessageSource messageId, String message, String[] parameters,
        Throwable cause)
    {
        super(messageId, message, parameters, cause);
    }

    /**
     * Builds from an existing report exception, so a failure reported elsewhere can be rethrown as
     * a call failure.
     */
    public FormulaFunctionCallException(ReportException exception)
    {
        super(exception);
    }
}
