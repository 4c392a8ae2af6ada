/*
 * Implements the DateSerial formula function, which builds a date from year, month and day
 * numbers, and exposes it as a single overload from a singleton factory. validate checks only that
 * the year lies in 1..9999. evaluate starts from Jan 1 of that year and applies the month and day
 * as offsets through DateTimeHelper.addInterval, so out-of-range months and days are passed on to
 * that helper as larger or negative offsets.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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

class DateSerialFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Shared factory instance; the private constructor makes getInstance the only way to reach it.
     */
    static private DateSerialFunctionFactory instance =
        new DateSerialFunctionFactory();
    private DateSerialFunctionFactory()
    {
    }

    public static DateSerialFunctionFactory getInstance()
    {
        return instance;
    }

    private static class DateSerialFunction extends FormulaFunctionBase
    {
       
		/**
		 * Fixed argument list of year, month and day, shared by the single instance.
		 */
		private static final FormulaFunctionArgumentDefinition[] args =
		{
		   CommonArguments.year,
		   CommonArguments.month,
		   CommonArguments.day
		};
		
        public DateSerialFunction()
        {
            super("DateSerial", "dateserial", args);
        }

        /**
         * Only a non-null year is checked; month and day have no range limits here because
         * evaluate treats them as offsets.
         */
        public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            if (valueRefs[0].getFormulaValue() != null)
            {
                int year = ((NumberValue) valueRefs[0].getFormulaValue()).getInt();
                if (!(year >= 1 && year <= 9999))
                {
                    throw new FormulaFunctionArgumentException("JRC00002281",
                        "", 
                        FormulaResources.getFactory(),
                        "DateYearOutOfRange", 0);
                }
            }
            
            
            // Reports a date result to callers that type-check the formula.
            return FormulaValueType.date;
        }
        
        public FormulaValue evaluate(
            FormulaValueReference[] valueRefs, FormulaEnvironment formulaEnv) 
            throws FormulaFunctionCallException
        {
            /// Start at Jan 1 of the year, add month - 1 months,
            /// then add day - 1 days

            validate(valueRefs, formulaEnv);
            
            int year = ((NumberValue) valueRefs[0].getFormulaValue()).getInt();
            int month = ((NumberValue) valueRefs[1].getFormulaValue()).getInt();
            int day = ((NumberValue) valueRefs[2].getFormulaValue()).getInt();
            
            // The time part is null, so the value is date-only.
            DateTimeValue dateTime1 = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, 1, 1), null);
            // Months are added before days, so the day offset counts from the start of the
            // resulting month; for year 2021, month 2 and day 30, Jan 1 gets 1 month added and
            // then 29 days.
            DateTimeValue dateTime2 = DateTimeHelper.addInterval("m", month - 1, dateTime1);
            DateTimeValue dateTime3 = DateTimeHelper.addInterval("d", day - 1, dateTime2);
            
            DateValue date = dateTime3.getDateValue();
            // DateValue is returned directly as the FormulaValue, without a time part.
            return date;
        }
    }

    /// Create functions used by the class' implementations of getNFunctionInstances
    /// and getFunctionInstance
    private static DateSerialFunction functionInstance = new DateSerialFunction();

    /**
     * The index is ignored, since there is only one overload.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
		return functionInstance;
    }
    /**
     * Always 1, matching the single instance.
     */
    public int getNFunctionInstances()
    {
        return 1;
    }
}
