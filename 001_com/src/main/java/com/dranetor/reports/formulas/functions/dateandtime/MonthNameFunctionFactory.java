/*
 * Supplies two MonthName definitions of the same inner class: one takes just a month number, the
 * other also takes an abbreviate flag. validate checks the month's range whenever its value is
 * already known and declares a string result. evaluate repeats that check, then asks DateTimeUtil
 * for the name.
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

/**
 * Singleton factory for MonthName, with an optional second argument that asks for the
 * abbreviated name.
 */
class MonthNameFunctionFactory implements FormulaFunctionFactory
{
    private static MonthNameFunctionFactory instance = new MonthNameFunctionFactory();

    private MonthNameFunctionFactory()
    {
    }

    public static MonthNameFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 is the one-argument form and row 1 the two-argument form. functionDefinitions uses
     * them in the same order, so getFunctionInstance(0) and getFunctionInstance(1) return those
     * forms.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {CommonArguments.month},
        {CommonArguments.month, CommonArguments.abbreviate},
    };

    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new MonthNameFunction(argumentDefinitions[0]),
        new MonthNameFunction(argumentDefinitions[1]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class MonthNameFunction extends FormulaFunctionBase
    {
        MonthNameFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("MonthName", "monthname", arguments);
        }

        /**
         * The month is checked only when its value is known; 1 to 12 are allowed.
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            if (args[0].getFormulaValue() != null)
            {
                // Example: a month of 0 or 13 throws BadMonthNumber for argument 0, while 1
                // through 12 pass.
                int month = ((NumberValue) args[0].getFormulaValue()).getInt();
                if (month < 1 || month > 12)
                    throw new FormulaFunctionArgumentException("", "", FormulaResources.getResources(), "BadMonthNumber", 0);
            }
            return FormulaValueType.string;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // Run again because the month may have been unknown when the call was first validated;
            // an out-of-range value found now fails the same way.
            validate(args, environment);
            int month = ((NumberValue) args[0].getFormulaValue()).getInt();
            // The one-argument form always asks for the full name.
            boolean abbreviate = false;
            // The argument count tells the two definitions apart, since only the second one has
            // the abbreviate flag.
            if (args.length == 2)
                abbreviate = ((BooleanValue) args[1].getFormulaValue()).getBoolean();
            // The month number and the flag go to DateTimeUtil, which returns the name string that
            // becomes the result.
            return StringValue.fromString(DateTimeUtil.getMonthNameString(month, abbreviate));
        }
    }
}
