/*
 * Supplies the MonthName formula function in two forms, one taking a month number and one also
 * taking an abbreviate flag, both backed by one private function class. validate rejects month
 * numbers outside 1..12 and reports a string result; evaluate repeats that check, tells the forms
 * apart by the number of arguments, and takes the text from DateTimeUtil.monthName.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class MonthNameFactory implements FormulaFunctionFactory
{

    private MonthNameFactory()
    {
    }
    public static MonthNameFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes the array directly, so the valid indexes are 0 and 1.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static MonthNameFactory instance = new MonthNameFactory();
    /**
     * Row 0 is the month-only form and row 1 adds the abbreviate flag; the functions array builds
     * one instance from each row in that order.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
        {
            CommonArguments.month
        }, {
            CommonArguments.month, CommonArguments.abbreviate
        }
    };
    private static FormulaFunctionDefinition functions[] = {
        new MonthNameFunction(argumentDefinitions[0]), new MonthNameFunction(argumentDefinitions[1])
    };

    private static class MonthNameFunction extends FormulaFunctionBase
    {

        public MonthNameFunction(FormulaFunctionArgumentDefinition arguments[])
        {
            super("MonthName", "monthname", arguments);
        }
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            // The month is only checked when its value is present; 0 or 13, for example, raises
            // BadMonthNumber against argument 0.
            if(arguments[0].getFormulaValue() != null)
            {
                NumberValue monthNumVal = (NumberValue)arguments[0].getFormulaValue();
                int monthNum = monthNumVal.getInt();
                if(monthNum < 1 || monthNum > 12)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadMonthNumber", 0);
            }
            return FormulaValueType.string;
        }
        public FormulaValue evaluate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            // Running validate first means monthName is only reached with a month from 1 to 12.
            validate(arguments, fe);
            NumberValue monthNumVal = (NumberValue)arguments[0].getFormulaValue();
            int monthNum = monthNumVal.getInt();
            boolean abbreviate = false;
            // The one-argument form has no flag, so it always passes false for abbreviate.
            if(arguments.length == 2)
            {
                BooleanValue abbVal = (BooleanValue)arguments[1].getFormulaValue();
                abbreviate = abbVal.getBoolean();
            }
            return StringValue.fromString(DateTimeUtil.monthName(monthNum, abbreviate));
        }
    }

}
