/*
 * Supplies three definitions, Year, Month and Day, all instances of one inner class that takes a
 * date or date-time argument and returns one of its components as a number. The definitions are
 * built once in a static array and handed out by index, with getNFunctionInstances giving the
 * bound of 3. Evaluation first reduces a date-time to its date part, then picks the component by
 * comparing the definition's identifier with the string constants by reference.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Singleton factory for Year, Month and Day, which take a date-time (or a date) and return the
 * component as a number.
 */
class DateComponentFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created at class load; the private constructor keeps this the sole instance.
     */
    private static DateComponentFunctionFactory instance = new DateComponentFunctionFactory();

    private DateComponentFunctionFactory()
    {
    }

    public static DateComponentFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * One shared argument array serves all three definitions.
     */
    private static final FormulaFunctionArgumentDefinition[] dateTimeArgument = {CommonArguments.dateTime};

    /**
     * Identifiers are compared by reference in evaluate, so each definition is built from these
     * constants.
     */
    private static final String yearIdentifier = "year";
    private static final String monthIdentifier = "month";
    private static final String dayIdentifier = "day";

    /**
     * Array order fixes the index: 0 is Year, 1 is Month, 2 is Day.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new DateComponentFunction("Year", yearIdentifier, dateTimeArgument),
        new DateComponentFunction("Month", monthIdentifier, dateTimeArgument),
        new DateComponentFunction("Day", dayIdentifier, dateTimeArgument),
    };

    /**
     * An index outside 0 to 2 fails with the array's own ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    /**
     * One class serves the three components, choosing the component by its identifier.
     */
    private static class DateComponentFunction extends FormulaFunctionBase
    {
        DateComponentFunction(String templateName, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(templateName, identifier, arguments);
        }

        /**
         * A null date or date-time reaches evaluate and yields 0.
         */
        @Override
        public boolean allowNullArguments()
        {
            return true;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // The result is a number whatever the argument, so no argument value is inspected
            // here.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            DateValue date;
            // The argument's declared type decides the cast: a date-time is reduced to its date
            // part, and anything else is read as a DateValue. A null value of either kind leaves
            // date null.
            if (args[0].getFormulaValueType() == FormulaValueType.dateTime)
            {
                DateTimeValue dateTime = (DateTimeValue) args[0].getFormulaValue();
                date = (dateTime == null) ? null : dateTime.getDateValue();
            }
            else
            {
                date = (DateValue) args[0].getFormulaValue();
            }
            // Stays 0 when the date is null, so a null argument gives the number 0 rather than a
            // null result.
            int component = 0;
            if (date != null)
            {
                // The three identifiers are distinct objects, so at most one of these tests holds
                // for a given definition.
                if (getIdentifier() == yearIdentifier) component = date.getYear();
                if (getIdentifier() == monthIdentifier) component = date.getMonth();
                if (getIdentifier() == dayIdentifier) component = date.getDay();
            }
            // The int component is widened to long for NumberValue.
            return NumberValue.fromLong(component);
        }
    }
}
