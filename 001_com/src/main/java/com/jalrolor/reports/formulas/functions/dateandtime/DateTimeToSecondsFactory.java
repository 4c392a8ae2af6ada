/*
 * Converts a date-time, or a date-time string, into a count of seconds. The factory holds two
 * definitions of one class: DateTimeToSeconds takes a date-time and DTSToSeconds takes a string.
 * Evaluate chooses its branch by comparing its identifier with the two name constants. The
 * date-time branch converts the time part's nanosecond count to seconds. The string branch parses
 * colon-separated hour, minute, second and sub-second fields found after the first 11 characters.
 * In both branches the date part does not affect the result.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/*package*/class DateTimeToSecondsFactory implements FormulaFunctionFactory
{
    private static DateTimeToSecondsFactory instance = new DateTimeToSecondsFactory();

    private DateTimeToSecondsFactory()
    {
    }

    public static DateTimeToSecondsFactory getInstance()
    {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists =
        {
        { CommonArguments.dateTime },
        { CommonArguments.dateTimeString },
        };

    /**
     * These constants are passed to the constructors and compared with == in evaluate. That
     * comparison matches only when getIdentifier returns this same String object.
     */
    private static final String dateTimeToSecondsName = "datetimetoseconds";
    private static final String dtsToSecondsName = "dtstoseconds";

    private static FormulaFunctionDefinition[] functions =
        {
        new SecondsFunction("DateTimeToSeconds", dateTimeToSecondsName, argumentLists[0]),
        new SecondsFunction("DTSToSeconds", dtsToSecondsName, argumentLists[1]),
        };

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 is DateTimeToSeconds and index 1 is DTSToSeconds. Any other index throws from
        // the array access.
        return functions[index];
    }

    @Override
	public int getNFunctionInstances()
    {
        return functions.length;
    }

 
    private static class SecondsFunction extends FormulaFunctionBase
    {
        public SecondsFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(name, identifier, args);
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // No arguments are checked, and the declared result type is always number.
            return FormulaValueType.number;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
        	// call validate() to validate the arguments, even though we don't use its return value
            validate(args, env);

            double seconds = 0;
            
            if (getIdentifier() == dateTimeToSecondsName)
            {
                DateTimeValue value = (DateTimeValue) args[0].getFormulaValue();
                // Dividing by 1E9 turns the getTimeInNs value into seconds as a double, so
                // 1,500,000,000 gives 1.5.
                seconds = value.getTimeValue().getTimeInNs() / 1E9;
            }
            else if (getIdentifier() == dtsToSecondsName)
            {
                StringValue value = (StringValue) args[0].getFormulaValue();
                // Everything after the first 11 characters, when present, is taken as the time.
                String str = value.getString().substring(Math.min(11, value.getString().length()));
                String[] times = StringUtil.split(str, ":");
                int val;
                for (int i = 0; i < times.length; i++)
                {
                    try
                    {
                        // A field that is not an integer is skipped, but its position still
                        // counts. In "13:xx:30" the 30 is still read as seconds, giving 13*3600 +
                        // 30 = 46830.
                        val = Integer.parseInt(times[i]);
                    }
                    catch (NumberFormatException e)
                    {
                        continue;
                    }
                    // The field's position in the split decides its unit. "13:45:30" gives 13*3600
                    // + 45*60 + 30 = 49530.
                    switch (i)
                    {
                    case 0: // hour
                        seconds += val * 3600;
                        break;
                    case 1: // minute
                        seconds += val * 60;
                        break;
                    case 2: // second
                        seconds += val;
                        break;
                    default: // sub-seconds
                        // Every field from the fourth onward is read as hundredths and added, so a
                        // fourth field of 25 adds 0.25.
                        seconds += val / 100.0;
                        break;
                    }
                }
            }
            else
            {
                // Reached only for an identifier that matches neither constant. The assertion
                // helper is called with false, and null is returned.
                CrystalAssert.assertTrue(false);
                return null;
            }

            return NumberValue.fromDouble(seconds);
        }

    }

}
