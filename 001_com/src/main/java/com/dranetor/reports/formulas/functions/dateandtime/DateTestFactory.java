/*
 * Provides the IsDate, IsTime and IsDateTime formula functions, each registered twice: once taking
 * a string and once taking a number, so one shared DateTestFunction class supplies six
 * definitions. A caller gets the single factory through getInstance and reads the definitions by
 * index, from 0 to getNFunctionInstances() minus one. Evaluation always yields a boolean. A string
 * is tested by parsing it with the DTSParser for the formula context's locale, and a number is
 * tested by asking DateValue whether it is a valid OLE date.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateValue;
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

class DateTestFactory implements FormulaFunctionFactory
{

    /**
     * Single shared factory; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static DateTestFactory instance = new DateTestFactory();

    private DateTestFactory()
    {
    }

    public static DateTestFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 is the string signature and row 1 is the number signature; the functions table below
     * refers to the rows by these indexes.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

        {
            CommonArguments.string
        }

        , {
            CommonArguments.number
        }

    };
    /**
     * These system names double as identifiers that evaluate compares against to tell which of the
     * three tests it is running.
     */
    private static final String isDateName = "isdate";
    private static final String isTimeName = "istime";
    private static final String isDateTimeName = "isdatetime";
    /**
     * Each function name appears first with its string overload and then with its number overload.
     * getFunctionInstance indexes straight into this array, so an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static FormulaFunctionDefinition functions[] = {

        new DateTestFunction(
            "IsDate", isDateName, argumentDefinitions[0])

        , new DateTestFunction(
            "IsDate", isDateName, argumentDefinitions[1])

        , new DateTestFunction(
            "IsTime", isTimeName, argumentDefinitions[0])

        , new DateTestFunction(
            "IsTime", isTimeName, argumentDefinitions[1])

        , new DateTestFunction(
            "IsDateTime", isDateTimeName, argumentDefinitions[0])

        , new DateTestFunction(
            "IsDateTime", isDateTimeName, argumentDefinitions[1])

    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functions[i];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class DateTestFunction extends FormulaFunctionBase
    {

        public DateTestFunction
            (String friendlyName
            , String systemName
            , FormulaFunctionArgumentDefinition args[]
            )
        {
            super(friendlyName, systemName, args);
        }

        /**
         * The result type is boolean whatever the arguments are, so this validation never rejects
         * a call.
         */
        public FormulaValueType validate(FormulaValueReference args[],
             FormulaEnvironment formulaenvironment)
        {
            return FormulaValueType.bool;
        }

        public FormulaValue evaluate(FormulaValueReference args[],
             FormulaEnvironment formulaenvironment)
            throws FormulaFunctionCallException
        {
            // First validate the arguments.
            this.validate(args, formulaenvironment);

            FormulaValue arg = args[0].getFormulaValue();
            // Starts true, so an argument that is neither a string nor a number yields true.
            boolean result = true;

            if (arg.getFormulaValueType() == FormulaValueType.string  )
            {
                String date = ((StringValue)arg).getString();
                DTSParser parser = DTSParser.getParser(formulaenvironment.getFormulaContext().getLocale());
                // A null from the parser means the text was not recognised under the context's
                // locale, which makes the test false.
                if (parser.parse(date, true, true) == null)
                {
                    result = false;
                }
            }
            else if (arg.getFormulaValueType() == FormulaValueType.number  )
            {
                double oleDate = ((NumberValue)arg).getDouble();
                // For IsTime only the whole-day part is checked: 2.75 is floored to 2.0 before the
                // range test, while IsDate and IsDateTime check the raw value.
                if (getIdentifier() == isTimeName)
                    oleDate = Math.floor(oleDate);
                result = DateValue.isValidOleDate(oleDate);                    
            }
            return BooleanValue.fromBoolean(result);
        }
    }

}
