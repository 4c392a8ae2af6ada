/*
 * Defines the Year, Month and Day formula functions, which pull one component out of a date or
 * date-time argument and return it as a number. All three share one function class; at evaluation
 * it picks the component by comparing its own identifier with three string constants. Null
 * arguments are accepted and yield 0. The factory exposes the three definitions as an array
 * indexed 0 to 2.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DateComponentFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Eager singleton created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static DateComponentFunctionFactory INSTANCE = new DateComponentFunctionFactory();
    private DateComponentFunctionFactory()
    { }
    public static DateComponentFunctionFactory getInstance()
    {
        return INSTANCE;
    }



    /**
     * One class serves all three functions; the second name passed to the constructor is the
     * constant that evaluate later compares against.
     */
    private static class DateComponentFunction extends FormulaFunctionBase
    {
        public DateComponentFunction(String displayName1, String displayName2, FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(displayName1, displayName2, argumentDefinitions);
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#allowNullArguments()
         */
        public boolean allowNullArguments()
        {
            // Null arguments are let through to evaluate, which turns a null date into 0 rather
            // than failing.
            return true;
        }

        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Always numeric, whichever component is asked for.
            return FormulaValueType.number;
        }
        /**
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(com.jalrolor.reports.formulas.FormulaValueReference[], com.jalrolor.reports.formulas.FormulaEnvironment)
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            DateValue dateValue;
            // A dateTime argument is reduced to its date part; any other argument is cast straight
            // to DateValue, so a value of another type would throw ClassCastException.
            if(arguments[0].getFormulaValueType() == FormulaValueType.dateTime)
            {
                DateTimeValue dateTime = (DateTimeValue)arguments[0].getFormulaValue();
                 dateValue = dateTime == null ? null : dateTime.getDateValue();
            }
            else
            {
                dateValue = (DateValue) arguments[0].getFormulaValue();
            }
            // Stays 0 when the date is null or when no identifier matches.
            int comp = 0;
            if (dateValue != null)
            {
                // Uses reference equality, so a branch matches only when getIdentifier returns the
                // very String object held in the constant; for a date of 2024-03-15 the Month
                // function yields 3 and Year yields 2024.
                if(this.getIdentifier() == yearIdentifier)
                    comp = dateValue.getYear();
                if(this.getIdentifier() == monthIdentifier)
                    comp = dateValue.getMonth();
                if(this.getIdentifier() == dayIdentifier)
                    comp = dateValue.getDay();
            }
            return NumberValue.fromLong(comp);
        }
    }

    /**
     * One argument set with a single dateTime argument, shared by all three functions.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets ={{CommonArguments.dateTime}};

    /* Year */
    private static final String yearIdentifier = "year";

    /* Month */
    private static final String monthIdentifier = "month";

    /* Day */
    private static final String dayIdentifier = "day";

    /**
     * Order sets the index: 0 is Year, 1 is Month, 2 is Day.
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new DateComponentFunction("Year", yearIdentifier, argumentSets[0]),
        new DateComponentFunction("Month", monthIdentifier, argumentSets[0]),
        new DateComponentFunction("Day", dayIdentifier, argumentSets[0])
    };

    /**
     * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // No bounds check; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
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
