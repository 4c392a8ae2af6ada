/*
 * Supplies six formula functions that read the hour, minute or second out of a time value and
 * return it as a number. Each component name is registered twice: once for a time argument and
 * once for a date-time argument. The one shared factory instance hands the definitions out by
 * index through getNFunctionInstances and getFunctionInstance. Every definition is a
 * TimeComponentFunction whose evaluate picks the component by its identifier and returns 0 when
 * the argument value is null.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class TimeFunctionFactory2 implements FormulaFunctionFactory
{
    private static TimeFunctionFactory2 instance = new TimeFunctionFactory2();

    private TimeFunctionFactory2()
    {
    }

    public static TimeFunctionFactory2 getInstance()
    {
        return instance;
    }

    /**
     * Two one-argument signatures: row 0 accepts a time and row 1 a date-time, so each component
     * function gets one overload per row.
     */
    static private final FormulaFunctionArgumentDefinition[][] timeArgumentDefinitions = {
                {CommonArguments.time},
                {CommonArguments.dateTime},
            };

    /**
     * These constants are passed to the constructor as identifiers and are also the values
     * evaluate compares against, so the two must stay the same objects.
     */
    static final private String hourIdentifier = "hour";
    static final private String minuteIdentifier = "minute";
    static final private String secondIdentifier = "second";

    /**
     * Entries come in pairs, the time overload first and then the date-time one: index 0 is Hour
     * over a time, 1 is Hour over a date-time, and so on up to 5, Second over a date-time.
     */
    static private FormulaFunctionDefinition[] functionDefinitions = {
                 new TimeComponentFunction("Hour", hourIdentifier, timeArgumentDefinitions[0]),
                 new TimeComponentFunction("Hour", hourIdentifier, timeArgumentDefinitions[1]),
                 new TimeComponentFunction("Minute", minuteIdentifier, timeArgumentDefinitions[0]),
                 new TimeComponentFunction("Minute", minuteIdentifier, timeArgumentDefinitions[1]),
                 new TimeComponentFunction("Second", secondIdentifier, timeArgumentDefinitions[0]),
                 new TimeComponentFunction("Second", secondIdentifier, timeArgumentDefinitions[1]),
            };

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // i must lie in 0 to getNFunctionInstances() - 1, otherwise the array access throws
        // ArrayIndexOutOfBoundsException.
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class TimeComponentFunction extends FormulaFunctionBase
    {
        public TimeComponentFunction(String sTemplateName, String identifier,
            FormulaFunctionArgumentDefinition[] functionArgs)
        {
            super(sTemplateName, identifier, functionArgs);
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            TimeValue timeVal = null;

            // For a date-time argument only its time part is used; any other argument is cast
            // straight to TimeValue, which matches the two declared signatures.
            if (args[0].getFormulaValueType() ==  FormulaValueType.dateTime)
            {
                DateTimeValue dateTimeVal = (DateTimeValue) args[0].getFormulaValue();
                // A null date-time becomes a null time, so it takes the same path to a result of 0
                // as a null time argument.
                timeVal = (dateTimeVal == null) ? null : dateTimeVal.getTimeValue();
            }
            else
            {
                timeVal = (TimeValue) args[0].getFormulaValue();
            }

           double retVal = 0;

           // A null time value yields 0
           if(timeVal != null)
           {
                // The checks use ==, which compares String references, so a branch matches only
                // when getIdentifier yields that very constant. Seconds are rounded with
                // Math.round, so 12.5 gives 13 and 12.4 gives 12.
                if (getIdentifier() == hourIdentifier) retVal = timeVal.getHours();
                if (getIdentifier() == minuteIdentifier) retVal = timeVal.getMinutes();
                if (getIdentifier() == secondIdentifier) retVal = Math.round(timeVal.getSeconds());
           }

            return NumberValue.fromDouble(retVal);
        }

        @Override
        public boolean allowNullArguments()
        {
            // Returning true accepts null argument values, which evaluate turns into 0.
            return true;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // The result type is number whatever the argument type, because every branch of
            // evaluate returns a NumberValue.
            return FormulaValueType.number;
        }
    }
}
