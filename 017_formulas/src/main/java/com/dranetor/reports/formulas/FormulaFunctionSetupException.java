/*
 * Report exception for a function definition that could not be set up, carrying the definition
 * concerned. Constructors mirror ReportException's and then store the definition.
 * publishDirectories in FormulaInfo catches it from FunctionManager.addDirectory.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.MessageSource;
import com.dranetor.reports.common.ReportException;

/**
 * <p>
 * This is an exception thrown when setting up a function definition fails. It records the
 * definition concerned.
 * </p>
 */
public class FormulaFunctionSetupException extends ReportException
{
    /**
     * The definition that failed. No constructor checks it, so it may be null.
     */
    final FormulaFunctionDefinition definition;

    public FormulaFunctionSetupException(MessageSource messageId, String message,
            FormulaFunctionDefinition definition)
    {
        super(messageId, message);
        this.definition = definition;
    }

    /**
     * Unlike the call exceptions, this takes a single detail object rather than a String array of
     * parameters.
     */
    public FormulaFunctionSetupException(MessageSource messageId, String message, Object detail,
            FormulaFunctionDefinition definition)
    {
        super(messageId, message, detail);
        this.definition = definition;
    }

    public FormulaFunctionSetupException(MessageSource messageId, String message, Throwable cause,
            FormulaFunctionDefinition definition)
    {
        super(messageId, message, cause);
        this.definition = definition;
    }

    public FormulaFunctionSetupException(MessageSource messageId, String message, Object detail,
        Throwable cause, FormulaFunctionDefinition definition)
    {
        super(messageId, message, detail, cause);
        this.definition = definition;
    }

    /**
     * Wraps an existing report exception and still records the definition.
     */
    public FormulaFunctionSetupException(ReportException exception,
        FormulaFunctionDefinition definition)
    {
        super(exception);
        this.definition = definition;
    }
}
