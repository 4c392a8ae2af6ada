/*
 * Defines the YearFrac formula function as two overloads under one name: start and end dates,
 * optionally followed by a basis code. evaluate validates the basis and maps it with
 * DayCountBasis.forCode. It then orders the dates and divides the day count from
 * FinancialHelper.financialSubtractDates by the year length that call returns.
 */
package com.dranetor.reports.formulas.functions.financial;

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

/**
 * YearFrac function
 */
class FinancialYearFractionFunctionFactory implements FormulaFunctionFactory
{
      // *******************
    // *** Singleton Pattern ***
    // *** Private Shared Fields ***
    private static final FinancialYearFractionFunctionFactory instance = new FinancialYearFractionFunctionFactory();


    // *******************
    // *** Constructor ***
    private FinancialYearFractionFunctionFactory()
    {
    }


    // *******************
    // *** Public Shared Methods ***
    public static FinancialYearFractionFunctionFactory getInstance()
    {
        // Single shared factory; overloads are built once in static fields.
        return instance;
    }


    // *******************
    // *** Interface Implementation
    // *** FormulaFunctionFactory ***
       // *******************
    // *** Private Shared Fields ***
    private final static FormulaFunctionArgumentDefinition [] [] argumentList
        = new FormulaFunctionArgumentDefinition [] []
        {
            {CommonArguments.startDate , CommonArguments.endDate  },
            {CommonArguments.startDate , CommonArguments.endDate , CommonArguments.basis }
        };


    /**
     * Two overloads: without basis the calendar defaults to US 30/360, with basis 0 to 4 it is
     * chosen by DayCountBasis.forCode.
     */
    private final static FormulaFunctionDefinition [] overloads =
    {
        new YearFracFunction(argumentList[0]),
        new YearFracFunction(argumentList[1]),
    };

    // *******************
    // *** Overrides ***
    // *** Public Methods ***
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index 0 is the two-date form, index 1 adds the basis.
        return overloads[i];
    }


    public int getNFunctionInstances()
    {
        return overloads.length;
    }


    // *******************
    // *** General Nested Classes ***
    private static class YearFracFunction extends FormulaFunctionBase
    {
        // *******************
        // *** Constructor ***
        public YearFracFunction(FormulaFunctionArgumentDefinition parameters [])
        {
            // Both overloads share the display name and identifier and differ only in parameters.
            super("YearFrac","yearfrac", parameters );
        }


        // *******************
        // *** FormulaFunctionDefinition ***
        // *******************
        // *** Overrides ***
        // *** Public Methods ***
        public FormulaValueType validate(FormulaValueReference [] actualParameters, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // A missing basis skips the range check.
            if (actualParameters.length ==3 && actualParameters[2].getFormulaValue()!= null)
            {
                final int basis = ((NumberValue) actualParameters[ 2].getFormulaValue()).getInt();
                // Only codes 0 to 4 are accepted, matching the cases financialSubtractDates
                // handles.
                if (basis< 0 || basis> 4)
                    throw new FormulaFunctionArgumentException("JRC00002361", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }
             return FormulaValueType.number;
        }


        public FormulaValue evaluate(FormulaValueReference [] actualParameters, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(actualParameters, environment);

            // Only the date part is used; any time of day is dropped by getDateValue.
            DateValue startDate =((DateTimeValue)actualParameters[0].getFormulaValue()).getDateValue();
            DateValue endDate =((DateTimeValue)actualParameters[1].getFormulaValue()).getDateValue();
            DayCountBasis type = DayCountBasis.US30360;
            if ( actualParameters.length == 3)
            {
                final int basis = ((NumberValue) actualParameters[ 2].getFormulaValue()).getInt();
                type =DayCountBasis.forCode(basis);
            }
             // Swapping keeps the count non-negative, which the helper's actual-day bases assert,
             // and makes the result independent of argument order.
             if (endDate.getCRDate() < startDate.getCRDate())
             {
                 DateValue tempDate;
                 tempDate = endDate;
                 endDate = startDate;
                 startDate= tempDate;

             }
             double[] datesSubtractResult = FinancialHelper.financialSubtractDates(startDate, endDate, type);
             // The day count is already whole, so the cast loses nothing.
             int intData = (int) datesSubtractResult[0];
             double doubleData = datesSubtractResult[1];
             // With basis 3, 1 Jan 2023 to 2 Jul 2023 is 182 days, giving 182/365, about 0.4986.
             double result = (double)intData/doubleData;
             return(NumberValue.fromDouble(result));

       }
    }
}
