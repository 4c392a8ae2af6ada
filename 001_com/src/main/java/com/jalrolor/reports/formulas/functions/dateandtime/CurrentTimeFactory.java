/*
 * Supplies the formula engine with CurrentTime, a function that takes no arguments, through one
 * shared factory instance. The factory exposes a single definition at index 0, and
 * getNFunctionInstances reports that count so callers know which indexes to fetch. During
 * validation the function marks the formula as depending on the date-time and declares a time
 * result. During evaluation it takes the time part of the formula context's date-time, and reads
 * the clock only when the context has no date-time.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/*package*/class CurrentTimeFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new CurrentTimeFactory();

    private CurrentTimeFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    private static FormulaFunctionDefinition currentTimeFunction = new CurrentTimeFunction("CurrentTime", "currenttime");

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Any index other than 0 is rejected, which matches the count of 1 reported by
        // getNFunctionInstances.
        if (index != 0)
            throw new IndexOutOfBoundsException();
        return currentTimeFunction;
    }

    @Override
	public int getNFunctionInstances()
    {
        return 1;
    }

    private static class CurrentTimeFunction extends FormulaFunctionBase
    {
        public CurrentTimeFunction(String name, String identifier)
        {
            // Delegates with isSpecialVariable false and a null syntax, so this definition is
            // registered as an ordinary function with no arguments.
            this(name, identifier, false, null);
        }

        public CurrentTimeFunction(String name, String identifier, boolean isSpecialVariable, FormulaInfo.Syntax syntax)
        {
            super(name, identifier, CommonArguments.noArguments, isSpecialVariable, syntax);
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Records on the formula info that the result depends on the date-time, because the
            // value changes from one run to the next.
            env.getFormulaInfo().dependsOnDateTime(true);
            return FormulaValueType.time;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            DateTimeValue dateTimeValue = env.getFormulaContext().getDateTime();
            // When the context supplies a date-time, every call in that context returns the same
            // time. Only a missing context date-time reads the clock through TimeValue.now().
            return (dateTimeValue == null) ? TimeValue.now() : dateTimeValue.getTimeValue();
        }
        
    }

}
