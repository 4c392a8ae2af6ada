/*
 * Defines the WeekdayName formula function in three overloads: a weekday number alone, with an
 * abbreviate flag, and with a first-day-of-week value as well. validate range-checks the weekday
 * number (1 to 7) and any first-day-of-week value (0 to 7) and declares a string result. evaluate
 * runs validate again, converts the weekday number, which counts from the chosen first day, into
 * an absolute day number, and looks up the name through DateTimeUtil. A shared factory instance
 * exposes the three definitions by index.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class WeekdayNameFunctionFactory implements FormulaFunctionFactory
{
    private static WeekdayNameFunctionFactory instance = new WeekdayNameFunctionFactory();

    private WeekdayNameFunctionFactory()
    {
    }

    public static WeekdayNameFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Each row adds one trailing argument to the row before it, and function index i uses row i.
     */
    static private final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
                new FormulaFunctionArgumentDefinition[] {
                    CommonArguments.weekdayName
                },
                new FormulaFunctionArgumentDefinition[] {
                    CommonArguments.weekdayName,
                    CommonArguments.abbreviate
                },
                new FormulaFunctionArgumentDefinition[] {
                    CommonArguments.weekdayName,
                    CommonArguments.abbreviate,
                    CommonArguments.firstDayOfWeek
                }
            };

    static private FormulaFunctionDefinition[] functionDefinitions = {
                 new WeekdayNameFunction(argumentDefinitions[0]),
                 new WeekdayNameFunction(argumentDefinitions[1]),
                 new WeekdayNameFunction(argumentDefinitions[2])
            };

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class WeekdayNameFunction extends FormulaFunctionBase
    {
        public WeekdayNameFunction(FormulaFunctionArgumentDefinition[] functionArgs)
        {
            super("WeekdayName", "weekdayname", functionArgs);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // Null argument values skip the range check.
            if (args[0].getFormulaValue() != null)
            {
                int val = ((NumberValue) args[0].getFormulaValue()).getInt();
                // The final 0 is the position of the argument that failed the check.
                if (val < 1 || val > 7) throw new FormulaFunctionArgumentException
                    ("JRC00002303", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            }

            // Only the three-argument overload carries a first-day-of-week value, at index 2.
            if (args.length == 3 && args[2].getFormulaValue() != null)
            {
                int val = ((NumberValue) args[2].getFormulaValue()).getInt();
                // 0 is accepted here because evaluate replaces it with the system's first day of
                // week.
                if (val < 0 || val > 7) throw new FormulaFunctionArgumentException
                    ("JRC00002304", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }

            return FormulaValueType.string;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // Running validate first means out-of-range values raise an argument exception before
            // any conversion happens.
            validate(args, environment);

            int weekdayNum = ((NumberValue) args[0].getFormulaValue()).getInt();

            boolean abbreviate = false;
            if (args.length >= 2)
            {
                abbreviate = ((BooleanValue) args[1].getFormulaValue()).getBoolean();
            }

            // When no first day of week is given, 1 is used.
            int firstDayOfWeek = 1;

            if (args.length >= 3)
            {
                firstDayOfWeek = ((NumberValue) args[2].getFormulaValue()).getInt();
            }

            if (firstDayOfWeek == 0)
            {
                // The value 0 defers to the system setting returned by DateTimeUtil.
                firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
            }

            // Converts the week-relative position into an absolute day number from 1 to 7. With
            // firstDayOfWeek 1 the formula gives (w + 6) % 7 + 1, which equals w, so a weekday
            // number of 7 stays 7. With firstDayOfWeek 2, weekday 1 gives (1 + 2 + 5) % 7 + 1 = 2
            // and weekday 7 gives (7 + 7) % 7 + 1 = 1, wrapping around.
            weekdayNum = (weekdayNum + firstDayOfWeek + 5) % 7 + 1;

            return StringValue.fromString(DateTimeUtil.getWeekdayNameString(weekdayNum, abbreviate));
        }
    }
}
