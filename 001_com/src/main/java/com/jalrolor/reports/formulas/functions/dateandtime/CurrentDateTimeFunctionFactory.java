/*
 * Provides the CurrentDateTime formula function through a single shared factory that holds exactly
 * one function definition. Validation records on the formula info that the formula depends on the
 * date and time, and types the result as dateTime. Evaluation returns the date-time stored in the
 * formula context, or the present moment when the context holds none.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CurrentDateTimeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Eagerly created singleton; the private constructor below means getInstance is the only way
     * to obtain a factory.
     */
    private static CurrentDateTimeFunctionFactory INSTANCE = new CurrentDateTimeFunctionFactory();
    private CurrentDateTimeFunctionFactory()
    { }
    public static CurrentDateTimeFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    private static class CurrentDateTimeFunction extends FormulaFunctionBase
    {
        public CurrentDateTimeFunction()
        {
            // Takes no arguments, so callers write CurrentDateTime with nothing inside the call.
            super("CurrentDateTime", "currentdatetime", CommonArguments.noArguments);
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Marks the formula as depending on the date and time during validation, before any
            // value is produced, so the formula info carries that fact whenever this function
            // appears.
            environment.getFormulaInfo().dependsOnDateTime(true);
            return FormulaValueType.dateTime;
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // get the current datetime from the formula context
            DateTimeValue dt = environment.getFormulaContext().getDateTime();

            // A context date-time, when present, takes priority, so every call within that context
            // sees the same value; only when it is null is the current moment read.
            if (null == dt)
            {
                // no datetime in the context, use the current one
                return DateTimeValue.now();
            }
            else
            {
                return dt;
            }
        }
    }
    /**
     * One function object serves every lookup; it keeps no per-call state, so sharing it is
     * enough.
     */
    private static CurrentDateTimeFunction currentDateTimeFunction = new CurrentDateTimeFunction();
    /**
     * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 is the only valid slot, matching the count of 1 reported by
        // getNFunctionInstances; any other index throws IndexOutOfBoundsException.
        if (index != 0)
            throw new IndexOutOfBoundsException();

        return currentDateTimeFunction;
    }

    /**
     * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
     */
    public int getNFunctionInstances()
    {
        return 1;
    }

}
