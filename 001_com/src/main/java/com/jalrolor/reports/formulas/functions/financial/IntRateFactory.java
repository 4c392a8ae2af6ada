/*
 * Provides the IntRate formula function, which returns the interest rate earned on a security
 * bought at a price and redeemed at maturity, annualized with a day-count basis. Two variants
 * exist, with and without the basis argument. evaluate reruns validate, then gets the day count
 * and year length for the settlement-to-maturity span from BondDateHelper.daysAndBasis, and scales
 * the relative gain by their ratio.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class IntRateFactory implements FormulaFunctionFactory
{
    private IntRateFactory()
    {
    }

    private static IntRateFactory instance = new IntRateFactory();

    public static IntRateFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 is the four-argument variant and row 1 adds basis. It must stay above
     * functionDefinitions, which reads it during static initialization.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] =
    {
        { CommonArguments.settlementDate,
          CommonArguments.maturityDate,
          CommonArguments.price,
          CommonArguments.redemptionValue },
        { CommonArguments.settlementDate,
          CommonArguments.maturityDate,
          CommonArguments.price,
          CommonArguments.redemptionValue,
          CommonArguments.basis }
    };

    private static FormulaFunctionDefinition functionDefinitions[] =
    {
        new IntRateFunction( argumentDefinitions[0] ),
        new IntRateFunction( argumentDefinitions[1] )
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



    private static class IntRateFunction extends FormulaFunctionBase
    {
        public IntRateFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "IntRate",
                   "intrate",
                   argumentDefinitions );
        }

        @Override
        public FormulaValueType validate(FormulaValueReference args[],
                                         FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // if dates are specified, need settlement to be before maturity
            if ( args[0].getFormulaValue() !=null && args[1].getFormulaValue() !=null )
            {
                DateValue issue = ((DateTimeValue) args[0].getFormulaValue() ).getDateValue();
                DateValue maturity = ((DateTimeValue) args[1].getFormulaValue() ).getDateValue();
                // Maturity on or before settlement is rejected, so equal dates also fail. The
                // check runs only when both dates are present, and the error points at argument 1
                // and names the pair maturityDate and issueDate.
                if ( maturity.getCRDate() <= issue.getCRDate() )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "BadOrder",
                                         new String[]{ "maturityDate", "issueDate" },
                                         1 );
                }
            }

            if ( args[2].getFormulaValue()!=null)
            {
                // The price must be positive, which also keeps the division by invest in evaluate
                // away from zero.
                if ( ((NumericValue)args[2].getFormulaValue()).getScaledDouble()<=0.0)
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         2 );
                }
            }


            if ( args[3].getFormulaValue()!=null  )
            {
                // The redemption value must also be positive, checked on the scaled value as the
                // price is.
                if ( ((NumericValue)args[3].getFormulaValue()).getScaledDouble()<=0.0)
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         3 );
                }
            }

            if (args.length==5 && args[4].getFormulaValue()!=null )
            {
                // Basis is accepted only from 0 to 4, the range that evaluate passes to
                // DayCountBasis.fromValue.
                int basis = ((NumberValue) args[4].getFormulaValue() ).getInt();
                if ( basis<0 || basis>4 )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         4 );
                }
            }

            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference args[],
                                     FormulaEnvironment formulaEnvironment)
             throws FormulaFunctionCallException
        {
            // validate is rerun here, so out-of-range values are rejected at evaluation as well as
            // when validate is called alone.
            validate( args, formulaEnvironment );

            // fetch arguments
            DateValue settle = ((DateTimeValue) args[0].getFormulaValue() ).getDateValue();
            DateValue maturity = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            double invest = ((NumericValue)args[2].getFormulaValue()).getScaledDouble();
            double redemption=((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            // With four arguments, DayCountBasis.US_30_360 applies.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (args.length==5 )
                basis = DayCountBasis.fromValue(((NumberValue)args[4].getFormulaValue()).getInt());

            // calculate
            double r[] = BondDateHelper.daysAndBasis(settle, maturity, basis);
            // r[0] serves as the day count of the span and r[1] as the days in a year, and the
            // gain ratio is multiplied by r[1]/r[0] to annualize it. Example with r[0] 90 and r[1]
            // 360: price 98 and redemption 100 give (100-98)/98 * 360/90 = 0.0816, about 8.16
            // percent a year.
            return NumberValue.fromDouble((redemption-invest)/invest * r[1] / r[0]);
        }

    }
}
