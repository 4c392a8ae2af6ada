package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Provides the two formula functions: DateTimeToSeconds and DTSToSeconds.
 */
class DateTimeToSecondsFactory implements FormulaFunctionFactory
{
    /**
     * Shared singleton; the constructor is private, so this is the only factory instance.
     */
    public static DateTimeToSecondsFactory getInstance() { return instance; }
    private static DateTimeToSecondsFactory instance = new DateTimeToSecondsFactory();
    private DateTimeToSecondsFactory() { }

    // Arguments:
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.dateTime },
        { CommonArguments.dateTimeString }
    };

    // (identifiers/names)
    private static final String dateTimeToSecondsName = "datetimetoseconds";
    /**
     * These constants are compared by reference in evaluate, so the identifier passed to each
     * function must be this same String object and not an equal copy.
     */
    private static final String dtsToSecondsName = "dtstoseconds";

    // Instantiated functions:
    private static FormulaFunctionDefinition[] functions =
    {
            new DateToSecondsFunction("DateTimeToSeconds",dateTimeToSecondsName,argumentDefinitions[0]),
            new DateToSecondsFunction("DTSToSeconds",     dtsToSecondsName,     argumentDefinitions[1])
    };

    /**
     * @return the Nth function (see getNFunctionInstances)
     */
    public FormulaFunctionDefinition getFunctionInstance(int functionID)
    {
        // functionID must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
        return functions[functionID];
    }

    /**
     * @return the number of functions provided by the factory
     */
    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /**
     * class DateToSecondsFunction
     */
    static private class DateToSecondsFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         */
        public DateToSecondsFunction( String displayName, String identifier, FormulaFunctionArgumentDefinition[] arguments )
        {
            super( displayName, identifier, arguments );
        }

        /**
         * Validate.
         */
        public FormulaValueType validate( FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException
        {
            // Nothing much to validate
            return FormulaValueType.number;
        }

        /**
         * Evaluate.
         */
        public FormulaValue evaluate( FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException
        {
            // Validate first... function can be called, even though it won't be evaluated...
            validate( arguments, formulaEnvironment );

            // Reference comparison works only because the constructor was given this exact
            // constant. If neither branch matches, execution falls through to the assert.
            if ( getIdentifier() == dateTimeToSecondsName )
            {
                // Return the number of seconds since midnight of this datetime
                return NumberValue.fromDouble( ((DateTimeValue)arguments[0].getFormulaValue())
                                                 .getTimeValue()
                                                 .getTimeInNs() / 1e9 );

            }
            else if ( getIdentifier() == dtsToSecondsName )
            {
                // Result:
                double result = 0;
                // Get the time part of the DateTimeString
                String dtsString = ((StringValue)arguments[0].getFormulaValue()).getString();
                // The time part, when present, follows a fixed-width date prefix of 11 characters.
                String timeString = dtsString.substring(Math.min(11, dtsString.length()));
                // Split the time string
                String[] tokens = StringUtil.split( timeString,":" );
                // Parse the tokens:
                for ( int i=0; i<tokens.length; i++ )
                {
                    // A token that fails to parse adds nothing but does not stop the loop. For
                    // example, "12:xx:05" yields 43205.
                    try
                    {
                        // Parse i'th token of time string
                        int token = Integer.parseInt(tokens[i]);
                        // The value of the token depends upon its position in the string:
                        switch (i)
                        {
                        case 0: // HH ... 3600 seconds in an hour
                            // For example, "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
                            result += 3600*token;
                            break;
                        case 1: // MM ... 60 seconds in a minute
                            result += 60*token;
                            break;
                        case 2: // SS
                            result += token;
                            break;
                        default: // Any further token: hundredths of a second
                            result += token/100.0;
                        }
                    }
                    catch( NumberFormatException nfe )
                    {
                        // Ignore if token value doesn't parse
                    }
                }
                // The result is always a whole number of seconds, because every term is an int.
                return NumberValue.fromDouble( result );
            }
            // This is reached only if the identifier matches neither constant, which is an
            // internal error, so no result is produced.
            CrystalAssert.ASSERT( false );
            return null;
        }

    }// class DateToSecondsFunction

}// class DateTimeToSecondsFactory
