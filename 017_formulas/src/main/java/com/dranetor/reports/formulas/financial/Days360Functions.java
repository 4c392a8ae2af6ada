/*
 * Counts the days between two dates on a 360-day-year basis, with an optional third argument that
 * selects the European method. The static block builds a two-argument row and a three-argument
 * row, and it registers one Days360 definition per row, both with identifier days360, so the
 * provider exposes two overloads by index. evaluate maps the method flag to a DayCountBasis,
 * passes the two dates to DayCountUtils.dayCount, and returns the first element of the array that
 * call yields.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * This class implements the Days360 finance function.
 */
class Days360Functions implements FormulaFunctionProvider
{
    private static Days360Functions g_instance;
    private static final FormulaFunctionArgumentDefinition[][] g_argumentTable;
    private static FormulaFunctionDefinition[] g_functionDefinitions;
    private Days360Functions()
    {
    }

    static
    {
        g_instance = new Days360Functions();
        // Row 0 takes start and end dates; row 1 adds the method flag.
        g_argumentTable = new FormulaFunctionArgumentDefinition[][]
        {
            {
                FormulaFunctionArguments.startDateArgument, FormulaFunctionArguments.endDateArgument
            }, {
                FormulaFunctionArguments.startDateArgument, FormulaFunctionArguments.endDateArgument, FormulaFunctionArguments.methodArgument
            }
        };
        // Index 0 is the two-argument form and index 1 the three-argument form; both share the
        // name Days360.
        g_functionDefinitions = new FormulaFunctionDefinition[]
            {
                new Days360Functions.Days360Function(Days360Functions.g_argumentTable[0]), new Days360Functions.Days360Function(Days360Functions.g_argumentTable[1])
            };
    }

    public static Days360Functions getInstance()
    {
        return g_instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return g_functionDefinitions[index];
    }

    public int getFunctionCount()
    {
        return g_functionDefinitions.length;
    }

    private static class Days360Function extends BaseFormulaFunction
    {
        public Days360Function(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("Days360", "days360", arguments);
        }

        /**
         * No range checks are made; any pair of dates is passed on to the day count.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            this.validate(arguments, environment);
            DateValue startDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
            DateValue endDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            boolean useEuropeanMethod = false;
            // The argument count tells the overloads apart. A missing flag, or a false one,
            // selects DayCountBasis.DEFAULT, and true selects BASIS_4.
            if (arguments.length == 3)
            {
                useEuropeanMethod = ((BooleanValue)arguments[2].getFormulaValue()).getBoolean();
            }

            double[] counts = DayCountUtils.dayCount(startDate, endDate, useEuropeanMethod ? DayCountBasis.BASIS_4 : DayCountBasis.DEFAULT);
            // Only the first element of the array from dayCount is used as the day count.
            double days = counts[0];
            return NumberValue.fromDouble(days);
        }
    }
}
