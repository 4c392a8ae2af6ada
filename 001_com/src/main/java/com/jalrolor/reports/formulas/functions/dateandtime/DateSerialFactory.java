/*
 * Provides DateSerial, which builds a date from year, month and day numbers. The factory hands out
 * one shared definition. Validation limits the year to 1..9999, and evaluation reruns that check
 * before building the date. The date is built by starting at January 1 of the year and adding
 * month and day offsets through DateTimeHelper, so months and days outside their usual ranges are
 * applied as offsets rather than rejected.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

/*package*/class DateSerialFactory implements FormulaFunctionFactory
{
    private static DateSerialFactory instance = new DateSerialFactory();

    private DateSerialFactory()
    {
    }

    public static  DateSerialFactory getInstance()
    {
        return instance;
    }

    private static DateSerialFunction function = new DateSerialFunction();

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // The index is not checked, and every index returns the same definition.
        return function;
    }

    @Override
	public int getNFunctionInstances()
    {
        return 1;
    }
        
    private static class DateSerialFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition[] arguments =
            {
            CommonArguments.year,
            CommonArguments.month,
            CommonArguments.day,
            };

        public DateSerialFunction()
        {
            super("DateSerial", "dateserial", arguments);
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Only the year is range-checked; month and day values are not checked here. A null
            // year skips the check.
            if (args[0].getFormulaValue() != null)
            {
                int year = ((NumberValue) (args[0].getFormulaValue())).getInt();
                if (year < 1 || year > 9999)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "DateYearOutOfRange", 0);
            }
            return FormulaValueType.date;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
        	// call validate() to validate the arguments, even though we don't use its return value
            validate(args, env);
            NumberValue value;
            value = (NumberValue) args[0].getFormulaValue();
            int y = value.getInt();
            value = (NumberValue) args[1].getFormulaValue();
            int m = value.getInt();

            // create the date y-1-1, then add m-1 months and d-1 days
            DateTimeValue dt = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(y, 1, 1), null);
            // Month m is reached by adding m - 1 months to January. Month 3 adds 2, and month 13
            // adds 12, which lands in January of the following year.
            dt = DateTimeHelper.addToDateTimeValue("m", m - 1, dt);
            value = (NumberValue) args[2].getFormulaValue();
            int d = value.getInt();
           
            // The day is applied after the month by adding d - 1 days, so day 10 adds 9 and day 0
            // adds -1. Only the date part of the result is returned.
            return DateTimeHelper.addToDateTimeValue("d", d - 1, dt).getDateValue();
        }
    }
}
