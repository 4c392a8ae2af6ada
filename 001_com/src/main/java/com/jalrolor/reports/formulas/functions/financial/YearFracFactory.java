/*
 * Provides the YearFrac formula function, which returns the span between two dates as a fraction
 * of a year under a day-count basis. Two variants exist, with and without basis. evaluate reruns
 * validate, puts the dates in ascending order, gets the day count and year length from
 * BondDateHelper.daysAndBasis and divides the first by the second.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class YearFracFactory implements FormulaFunctionFactory
{
    private YearFracFactory()
    {
    }

    private static YearFracFactory instance = new YearFracFactory();

    public static YearFracFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 takes only the two dates and row 1 adds basis. It must stay above functionDefinitions,
     * which reads it during static initialization.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] =
    {
        { CommonArguments.startDate,
          CommonArguments.endDate },
        { CommonArguments.startDate,
          CommonArguments.endDate,
          CommonArguments.basis }
    };

    private static FormulaFunctionDefinition functionDefinitions[] =
    {
        new YearFracFunction( argumentDefinitions[0] ),
        new YearFracFunction( argumentDefinitions[1] )
    };

    @Override
    public FormulaFunctionDefinition getFunctionInstance( int index )
    {
        return functionDefinitions[ index ];
    }


    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }



    private static class YearFracFunction extends FormulaFunctionBase
    {
        public YearFracFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "YearFrac",
                   "yearfrac",
                   argumentDefinitions );
        }

         @Override
         public FormulaValueType validate(FormulaValueReference args[],
                                         FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Only basis is checked, and only when the three-argument variant supplies it. It must
            // lie from 0 to 4, the range handed to DayCountBasis.fromValue. The dates need no
            // order check because evaluate sorts them.
            if ( args.length==3  && args[2].getFormulaValue()!=null)
            {
                int basis = ((NumberValue) args[2].getFormulaValue() ).getInt();

                if ( basis<0 || basis>4 )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         2 );
                }
            }

            return FormulaValueType.number;
        }


        @Override
        public FormulaValue evaluate(FormulaValueReference args[],
                                     FormulaEnvironment formulaEnvironment)
             throws FormulaFunctionCallException
        {
            validate( args, formulaEnvironment );

            DateValue firstDate  = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue secondDate = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            // With only the two dates, DayCountBasis.US_30_360 applies.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if ( args.length==3 )
           {
                basis = DayCountBasis.fromValue( ((NumberValue) args[2].getFormulaValue()).getInt() );
            }

            // make sure the first date is before the second date
            if ( secondDate.getCRDate() < firstDate.getCRDate() )
            {
                // Swapping makes the argument order irrelevant: passing the later date first gives
                // the same result as passing it second. Equal dates are left as they are.
                DateValue temp = secondDate;
                secondDate = firstDate;
                firstDate = temp;
            }

            // days[0] is used as the day count of the span and days[1] as the length of the year
            // for the chosen basis.
            double days[] = BondDateHelper.daysAndBasis( firstDate, secondDate, basis );
            // The cast applies to days[0] before the division, so any fraction of a day is dropped
            // first, and a count of 90.7 is used as 90. Example: 90 days over a 360-day basis
            // gives 0.25.
            return NumberValue.fromDouble( (int)days[0]/days[1] );

        }

    }

}
