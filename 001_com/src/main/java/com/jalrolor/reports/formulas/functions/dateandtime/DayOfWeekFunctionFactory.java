/*
 * Implements the day-of-week formula function under two names: DayOfWeek for Crystal syntax and
 * WeekDay for Basic syntax, each with a one-argument and a two-argument form. The optional second
 * argument picks which weekday is counted as day 1, where 0 means the default from DateTimeUtil.
 * Validation checks that argument's range; evaluation repeats the check, then rotates
 * DateTimeUtil's weekday number so the result runs from 1 to 7 relative to the chosen first day. A
 * null date yields 0.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Function factory for the DayOfWeek function
 */
class DayOfWeekFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Eager singleton; the private constructor keeps it the only factory.
     */
    private static DayOfWeekFunctionFactory INSTANCE = new DayOfWeekFunctionFactory();
    private DayOfWeekFunctionFactory()
    { }

    public static DayOfWeekFunctionFactory getInstance()
    {
        return INSTANCE;
    }




    private static class DayOfWeekFunction extends FormulaFunctionBase
    {
        private FormulaFunctionArgumentDefinition[] argumentDefinitions;
        private String functionName;
        FormulaInfo.Syntax syntax;

        /**
         * Lets null arguments reach evaluate, where a null date gives 0 and a null second argument
         * falls back to the default first day.
         */
        public boolean allowNullArguments()
        {
            return true;
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Make sure that the value of the firstDayOfWeek parameter is valid
            if (arguments.length == 2 && arguments[1].getFormulaValue() != null)
            {
                // The cast assumes the second argument is numeric; a null value skips the check
                // entirely.
                NumberValue firstDayInWeekValue = (NumberValue)arguments[1].getFormulaValue();
                int firstDayInWeek = firstDayInWeekValue.getInt();
                // Accepts 0, meaning the default first day, and 1 to 7; anything else is reported
                // against argument position 1.
                if (firstDayInWeek < 0 || firstDayInWeek > 7)
                {
                    // the first day of the week must be between 0 and 7
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"ArgumentOutOfRange", 1);
                }
            }

            return FormulaValueType.number;
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // check the arguments again before evaluating
            validate(arguments, environment);
            FormulaValue dateTimeValue = arguments[0].getFormulaValue();
            // The first argument is cast to DateTimeValue and only its date part is kept.
            DateValue dateValue = null == dateTimeValue ? null : ((DateTimeValue)dateTimeValue).getDateValue();   
            // Return 0 for null dates.
            if (dateValue == null)
                return NumberValue.zero;

            // Without a second argument, day 1 of the week is the weekday that DateTimeUtil
            // numbers 1.
            int firstDayInWeek = 1;
            if (arguments.length == 2 && arguments[1].getFormulaValue() != null)
            {
                NumberValue firstDayInWeekValue = (NumberValue)arguments[1].getFormulaValue();
                firstDayInWeek = firstDayInWeekValue.getInt();
            }

            // 0 means the default first day of the week
            if (firstDayInWeek == 0)
                firstDayInWeek = DateTimeUtil.firstDayOfWeek();

            // Adding 7 keeps the left operand non-negative when the first day comes after the
            // date's weekday: weekday 1 with first day 7 gives (7 + 1 - 7) % 7 + 1 = 2, while
            // weekday 4 with first day 2 gives 3.
            int wd = (7 + DateTimeUtil.dayOfWeek(dateValue) - firstDayInWeek) % 7 + 1;

            return NumberValue.fromLong(wd);
        }

        public DayOfWeekFunction(String  functionName1ForSyntax, String  functionName2ForSyntax, FormulaFunctionArgumentDefinition[] argumentDefinitions, FormulaInfo.Syntax syntax) 
        {
            // Basic syntax uses the function named "WeekDay" with logical name "weekday",
            // Crystal syntax uses the function named "DayOfWeek" with logical name "dayofweek"
            super(functionName1ForSyntax, functionName2ForSyntax, argumentDefinitions, false, syntax);     
        }       
    }

    /**
     * Index 0 takes just the date; index 1 adds the first-day-of-week number.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets =
    {
        {CommonArguments.dateTime},
        {CommonArguments.dateTime,CommonArguments.firstDayOfWeek}
    };

    /**
     * Four definitions: indexes 0 and 1 are the Crystal forms and 2 and 3 the Basic forms, with
     * one- and two-argument versions of each.
     */
    private static final FormulaFunctionDefinition[] functions =
    {
        // syntax for using the DayOfWeek function
        new DayOfWeekFunction("DayOfWeek", "dayofweek", argumentSets[0], FormulaInfo.Syntax.crystalSyntax),
        new DayOfWeekFunction("DayOfWeek", "dayofweek", argumentSets[1], FormulaInfo.Syntax.crystalSyntax),
        // Weekday function used by Basic Syntax
        new DayOfWeekFunction("WeekDay", "weekday", argumentSets[0], FormulaInfo.Syntax.basicSyntax),
        new DayOfWeekFunction("WeekDay", "weekday", argumentSets[1], FormulaInfo.Syntax.basicSyntax),
    };

    /**
     * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // No bounds check; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    /**
     * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
     */
    public int getNFunctionInstances()
    {
        return functions.length;
    }

}
