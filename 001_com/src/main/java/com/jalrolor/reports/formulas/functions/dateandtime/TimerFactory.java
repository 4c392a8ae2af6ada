/*
 * Provides Timer, a function with no arguments that returns a number of seconds taken from the
 * time part of the current date-time. The single shared definition refuses compile-time evaluation
 * and marks the formula as depending on the date-time during validation. Evaluation reads the
 * context date-time, falls back to the clock when there is none, and converts the time part's
 * nanosecond count to seconds.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/*package*/class TimerFactory implements FormulaFunctionFactory
{
    private static TimerFactory instance = new TimerFactory();

    private TimerFactory()
    {
    }

    public static TimerFactory getInstance()
    {
        return instance;
    }

    private static TimerFunction function = new TimerFunction();

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Only index 0 is valid, which matches the count of 1 reported by getNFunctionInstances.
        if (index != 0)
            throw new IndexOutOfBoundsException();
        return function;
    }

    @Override
	public int getNFunctionInstances()
    {
        return 1;
    }

    private static class TimerFunction extends FormulaFunctionBase
    {
        public TimerFunction()
        {
            super("Timer", "timer", CommonArguments.noArguments);
        }

        // overriding FormulaFunctionBase
        @Override
        public boolean allowCompileTimeEvaluation()
        {
            // Declares that this call cannot be evaluated at compile time, because its value comes
            // from the date-time at run time.
            return false;
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Records on the formula info that the result depends on the date-time, in the same
            // way as CurrentTime.
            env.getFormulaInfo().dependsOnDateTime(true);
            return FormulaValueType.number;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            DateTimeValue value = env.getFormulaContext().getDateTime();
            // A date-time supplied by the context takes precedence, and the clock is read only
            // when the context has none.
            if (value == null)
                value = DateTimeValue.now();
            // Dividing by 1E9 turns the getTimeInNs value into seconds, so 1,500,000,000 gives
            // 1.5.
            return NumberValue.fromDouble(value.getTimeValue().getTimeInNs() / 1E9);
        }
    }

}
