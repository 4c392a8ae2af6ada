/*
 * Provides Hour, Minute and Second, each of which extracts one field from a time. Six definitions
 * share one class, and each name appears twice: once taking a time and once taking a date-time, so
 * the argument type selects the overload. Evaluate reduces either argument to a TimeValue and
 * picks the field by comparing its identifier with the name constants. Null arguments are allowed
 * and produce 0.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/*package*/class TimePartFactory implements FormulaFunctionFactory
{
    private static TimePartFactory instance = new TimePartFactory();

    private TimePartFactory()
    {
    }

    public static TimePartFactory getInstance()
    {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = 
        {
        { CommonArguments.time },
        { CommonArguments.dateTime },
        };

    /**
     * These constants are compared with == in evaluate, so the definitions must be built with
     * these exact objects.
     */
    private static final String hourName = "hour";
    private static final String minuteName = "minute";
    private static final String secondName = "second";

    /**
     * Even indexes take a time argument and odd indexes take a date-time argument, with each name
     * appearing in two consecutive rows.
     */
    private static FormulaFunctionDefinition[] functions =
        {
        new TimePartFunction("Hour",   hourName,   argumentLists[0]),
        new TimePartFunction("Hour",   hourName,   argumentLists[1]),
        new TimePartFunction("Minute", minuteName, argumentLists[0]),
        new TimePartFunction("Minute", minuteName, argumentLists[1]),
        new TimePartFunction("Second", secondName, argumentLists[0]),
        new TimePartFunction("Second", secondName, argumentLists[1]),
        };

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // An index outside 0..5 throws from the array access.
        return functions[index];
    }

    @Override
	public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class TimePartFunction extends FormulaFunctionBase
    {
        public TimePartFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(name, identifier, args);
        }

        // overriding FormulaFunctionBase
        @Override
        public boolean allowNullArguments()
        {
            // Lets a null argument reach evaluate, which then returns 0 instead of failing.
            return true;
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            TimeValue timeValue = null;
            // The argument's declared type decides which cast is used. A date-time contributes
            // only its time part, and a null date-time gives a null time.
            if (args[0].getFormulaValueType()  == FormulaValueType.dateTime)
            {
                DateTimeValue dtValue = (DateTimeValue) args[0].getFormulaValue();
                timeValue = (dtValue == null) ? null : dtValue.getTimeValue();
            }
            else
                timeValue = (TimeValue) args[0].getFormulaValue();
            double value = 0;
            if (timeValue != null)
            {
                // These are separate ifs rather than else-if. An identifier matches at most one
                // constant, so at most one assignment happens, and an unmatched identifier leaves
                // the value at 0.
                if (getIdentifier() == hourName)
                    value = timeValue.getHours();
                if (getIdentifier() == minuteName)
                    value = timeValue.getMinutes();
                if (getIdentifier() == secondName)
                    value = timeValue.getSeconds();
            }
            // The selected field is returned as a double number value.
            return NumberValue.fromDouble(value);
        }
    }
}
