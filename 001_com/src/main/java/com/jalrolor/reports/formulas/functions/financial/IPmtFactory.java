/*
 * Provides the IPmt formula function, which returns the interest part of one payment of a loan or
 * annuity with constant payments and a constant rate. The factory offers three variants, taking
 * four, five or six arguments, that share one function class and differ only in which trailing
 * arguments are present. evaluate first reruns validate, then sets a missing future value to 0 and
 * a missing payment type to 0, and applies the closed-form formula.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class IPmtFactory implements FormulaFunctionFactory
{
    private IPmtFactory()
    {
    }

    private static IPmtFactory instance = new IPmtFactory();

    public static IPmtFactory getInstance()
    {
        return instance;
    }

    /**
     * Rows are indexed by variant, and each row extends the previous one by one trailing argument.
     * It must stay declared above functionDefinitions, which reads it during static
     * initialization.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] =
    {
        { CommonArguments.rate,
          CommonArguments.period,
          CommonArguments.nPeriods,
          CommonArguments.presentValue,
        },
        { CommonArguments.rate,
          CommonArguments.period,
          CommonArguments.nPeriods,
          CommonArguments.presentValue,
          CommonArguments.futureValue
        },
        { CommonArguments.rate,
          CommonArguments.period,
          CommonArguments.nPeriods,
          CommonArguments.presentValue,
          CommonArguments.futureValue,
          CommonArguments.paymentType
        }
    };

    private static FormulaFunctionDefinition functionDefinitions[] =
    {
        new IPmtFunction( argumentDefinitions[0] ),
        new IPmtFunction( argumentDefinitions[1] ),
        new IPmtFunction( argumentDefinitions[2] )
    };

    @Override
    public FormulaFunctionDefinition getFunctionInstance( int index )
    {
        // index follows the order of functionDefinitions, and a value outside 0 to
        // getNFunctionInstances()-1 raises ArrayIndexOutOfBoundsException.
        return functionDefinitions[ index ];
    }


    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }



    private static class IPmtFunction extends FormulaFunctionBase
    {
        public IPmtFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "IPmt",
                   "ipmt",
                   argumentDefinitions );
        }

        @Override
        public FormulaValueType validate(FormulaValueReference args[],
                                         FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Each check is skipped when its value is null, so validation rejects only values that
            // are present. The period must be above 0.
            if ( args[1].getFormulaValue() !=null &&
                 ((NumberValue) args[1].getFormulaValue()).getDouble()<=0.0)
            {
                throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                     "ArgumentOutOfRange",
                                     1 );
            }

            if ( args[2].getFormulaValue()!=null)
            {
                double totalPeriods = ((NumberValue)args[2].getFormulaValue()).getDouble();

                if ( totalPeriods<=0)
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         2 );
                }

                // The period may equal totalPeriods but not exceed it: with nPeriods 12, period 12
                // passes and 12.5 fails.
                if (args[1].getFormulaValue() !=null &&
                    ((NumberValue) args[1].getFormulaValue()).getDouble()>totalPeriods )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         1 );
                }
            }


            // Payment type exists only in the six-argument variant, and its getInt value must be
            // exactly 0 or 1.
            if (args.length==6 && args[5].getFormulaValue()!=null)
            {
                int paymentType = ((NumberValue) args[5].getFormulaValue()).getInt();

                if ( paymentType!=0 &&
                     paymentType!=1)
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         5 );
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


            // fetch arguments
            double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
            double thisPeriod = ((NumberValue)args[1].getFormulaValue()).getDouble();
            double totalPeriods=((NumberValue)args[2].getFormulaValue()).getDouble();
            // Present and future values are read as scaled doubles and the result is rebuilt with
            // fromScaledDouble, while rate and periods use plain getDouble.
            double present=((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            double future = 0.0;
            if (args.length >= 5)
                future=((NumericValue)args[4].getFormulaValue()).getScaledDouble();

            int paymentType = 0;
            if (args.length==6)
                paymentType = ((NumberValue)args[5].getFormulaValue()).getInt();

            double ipmt;
            // Interest is zero at rate 0, and for the first payment when payments fall at the
            // start of a period (type 1). Taking the rate 0 case here also keeps the formula below
            // from dividing by pv2-1, which is 0 when rate is 0.
            if (rate==0 || (paymentType==1 && thisPeriod ==1) )
                ipmt=0;
            else
            {
                // fcn = -pv*pv(r,per-1) * r / (1+r*q) - -(pv*pv(r,nper) + fv) * r / ((1+r*q) * (pv(r,nper)-1) ) * (pv(r,per-1)-1);
                double pv1 = Math.pow(1+rate,thisPeriod - 1.0);
                double pv2 = Math.pow(1+rate,totalPeriods);
                // Worked example with rate 0.1, nPeriods 2, present 1000, future 0 and type 0. For
                // period 1, pv1 is 1, so the second term vanishes and ipmt is -100. For period 2,
                // pv1 is 1.1 and pv2 is 1.21, giving -110 + 57.619 = -52.381, the interest on the
                // 523.81 still owed.
                ipmt=-present * pv1 * rate/(1.0+rate*paymentType) - -(present*pv2
                    +future) * rate/(1.0+rate*paymentType) / (pv2-1.0) * (pv1-1.0);
            }

            return NumberValue.fromScaledDouble(ipmt);
        }

    }

}
