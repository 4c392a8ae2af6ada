/*
 * Supplies six function definitions, pairing each of Hour, Minute and Second with one
 * time-argument variant and one dateTime-argument variant. Callers fetch them by index, from 0 up
 * to getNFunctionInstances() minus 1. Each HourMinuteSecondFunction reduces its first argument to
 * a TimeValue and picks the component whose name constant its identifier matches. A null argument
 * yields 0 instead of an error.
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

/**
 * Provides the three formula functions: &lt;Hour&gt;, &lt;Minute&gt;, and &lt;Second&gt;.
 */
class HourMinuteSecondFactory implements FormulaFunctionFactory
{
    public static HourMinuteSecondFactory getInstance() { return instance; }
    private static HourMinuteSecondFactory instance = new HourMinuteSecondFactory();
    private HourMinuteSecondFactory() { }

/**
 * Constants - names for our functions:
 */
    private static final String hourName = "hour";

    /**
     * These constants are passed to the constructors and later compared by reference in evaluate,
     * so the constant used in the functions array must be the one compared there.
     */
    private static final String minuteName = "minute";

    private static final String secondName = "second";

    /**
     * Row 0 takes a time and row 1 a dateTime. The functions array lists each name once per row,
     * so even indexes are time variants and odd indexes are dateTime variants.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        // Instance: 0
        {
            CommonArguments.time
        },

        // 1
        {
            CommonArguments.dateTime
        }

    };

    // Instantiated functions:
    private static FormulaFunctionDefinition[] functions =
    {
            new HourMinuteSecondFunction("Hour",  hourName,     argumentDefinitions[0]),
            new HourMinuteSecondFunction("Hour",  hourName,     argumentDefinitions[1]),

            new HourMinuteSecondFunction("Minute",minuteName,   argumentDefinitions[0]),
            new HourMinuteSecondFunction("Minute",minuteName,   argumentDefinitions[1]),

            new HourMinuteSecondFunction("Second",secondName,   argumentDefinitions[0]),
            new HourMinuteSecondFunction("Second",secondName,   argumentDefinitions[1])
    };

    /**
     * @return the Nth function (see getNFunctionInstances)
     */
    public FormulaFunctionDefinition getFunctionInstance(int functionID)
    {
        // Has no bounds check, so an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return functions[functionID];
    }

    /**
     * @return the number of functions provided by the factory
     */
    public int getNFunctionInstances()
    {
        // Counts each name twice, once per argument type, so this returns 6.
        return functions.length;
    }

    /**
     * class HourMinuteSecondFunction
     */
    static private class HourMinuteSecondFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         */
        public HourMinuteSecondFunction( String displayName, String identifier, FormulaFunctionArgumentDefinition[] arguments )
        {
            super( displayName, identifier, arguments );
        }

        /**
         * Null arguments are allowed into this function. If the first
         * argument passed in is NULL, the function returns zero
         * instead of throwing an error.
         */
        @Override
        public boolean allowNullArguments()
        {
            // Returning true lets a null value reach evaluate, which turns it into 0.
            return true;
        }

        /**
         * Validate.
         */
        public FormulaValueType validate( FormulaValueReference[] arguments,
                                          FormulaEnvironment formulaEnvironment )
            throws FormulaFunctionCallException
        {
            // Nothing much to validate
            return FormulaValueType.number;
        }

        /**
         * Evaluate.
         */
        public FormulaValue evaluate( FormulaValueReference[] arguments,
                                      FormulaEnvironment formulaEnvironment )
            throws FormulaFunctionCallException
        {
            // Get TimeValue
            TimeValue timeValue = null;
            // Branches on the argument's declared type: a dateTime is unwrapped to its time part,
            // and any other type is cast straight to TimeValue.
            if ( arguments[0].getFormulaValueType() == FormulaValueType.dateTime )
            {
                DateTimeValue dateTimeValue = (DateTimeValue)arguments[0].getFormulaValue();
                // A null date time yields 0
                if( dateTimeValue != null )
                    timeValue = dateTimeValue.getTimeValue();
            }
            else
            {
                // A null time value stays null here and falls through to the default result of 0.
                timeValue = (TimeValue)arguments[0].getFormulaValue();
            }

            // Stays 0 when no time value is available, or when the identifier matches none of the
            // three names.
            double num = 0;
            if ( timeValue != null )
            {
                // Uses == on strings, which works only because the identifier is the same constant
                // object as the name constant.
                if ( getIdentifier() == hourName )
                {
                    num = (double)timeValue.getHours();
                }
                if ( getIdentifier() == minuteName )
                {
                    num = (double)timeValue.getMinutes();
                }
                // Math.round rounds to the nearest whole second, with halves going up, so 12.4
                // gives 12 and 12.5 gives 13.
                if ( getIdentifier() == secondName )
                {
                    // Round the value returned from TimeValue.getSeconds().
                    num = (double)Math.round( timeValue.getSeconds() );
                }
            }

            // The result is always a number, matching the type that validate reports.
            return NumberValue.fromDouble( num );
        }

    }// class HourMinuteSecondFunction

}// class HourMinuteSecondFactory
