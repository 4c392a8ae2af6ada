/*
 * Provides a single no-argument formula function, CurrentDateTime, through a singleton factory
 * that exposes exactly one function instance at index 0. Validation records that the formula
 * depends on the print date-time and reports a date-time result. Evaluation returns the date-time
 * held by the formula context when one is set, and otherwise the current moment.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CurrentDateTimeFactory implements FormulaFunctionFactory
{
    private static CurrentDateTimeFactory instance = new CurrentDateTimeFactory();

    private static CurrentDateTimeFunction function = new CurrentDateTimeFunction();

    private CurrentDateTimeFactory()
    {
    }

    static public CurrentDateTimeFactory getInstance()
    {
        return instance;
    }

    /**
     * Index 0 is the only valid index, matching the count of 1 returned below; any other value
     * throws IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        if (n != 0)
        {
            throw new IndexOutOfBoundsException();
        }
        return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class CurrentDateTimeFunction extends FormulaFunctionBase
    {

        public CurrentDateTimeFunction()
        {
            super("CurrentDateTime", "currentdatetime", CommonArguments.noArguments);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Marks the formula info as depending on the print date-time, so that dependency is
            // known from validation onward.
            env.getFormulaInfo().dependsOnPrintDateTime(true);
            return FormulaValueType.dateTime;
        }

        @Override
        public boolean allowCompileTimeEvaluation(FormulaValueReference[] args,
                FormulaEnvironment env)
        {
            // Compile-time evaluation is allowed even though the value comes from the context at
            // evaluation time.
            return true;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // The context's date-time wins whenever it is non-null; DateTimeValue.now() is used
            // only as the fallback.
            DateTimeValue x = env.getFormulaContext().getDateTime();
            return x != null ? x : DateTimeValue.now();
        }

    } // EOF CurrentDateTimeFunction
}
