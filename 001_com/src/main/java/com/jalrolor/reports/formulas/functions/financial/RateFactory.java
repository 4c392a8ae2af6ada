/*
 * Provides the Rate formula function, which finds the periodic interest rate that makes the
 * payments, present value and future value of an annuity balance out. The four variants add future
 * value, payment type and guess in turn. evaluate reruns validate, fills in defaults (future value
 * 0, type 0, guess 0.1) and builds a RateEquation from the values. It returns the rate that the
 * inherited solveRate finds for valueAt, with tolerance 1e-07.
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

class RateFactory implements FormulaFunctionFactory
{
    private RateFactory()
    {
    }

    private static RateFactory instance = new RateFactory();

    public static RateFactory getInstance()
    {
        return instance;
    }

    /**
     * Each row extends the previous one by one trailing argument. It must stay above
     * functionDefinitions, which reads it during static initialization.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] =
    {
        { CommonArguments.nPeriods,
          CommonArguments.payment,
          CommonArguments.presentValue },
        { CommonArguments.nPeriods,
          CommonArguments.payment,
          CommonArguments.presentValue,
          CommonArguments.futureValue },
        { CommonArguments.nPeriods,
          CommonArguments.payment,
          CommonArguments.presentValue,
          CommonArguments.futureValue,
          CommonArguments.paymentType },
        { CommonArguments.nPeriods,
          CommonArguments.payment,
          CommonArguments.presentValue,
          CommonArguments.futureValue,
          CommonArguments.paymentType,
          CommonArguments.guess }
    };

    private static FormulaFunctionDefinition functionDefinitions[] =
    {
        new RateFunction( argumentDefinitions[0] ),
        new RateFunction( argumentDefinitions[1] ),
        new RateFunction( argumentDefinitions[2] ),
        new RateFunction( argumentDefinitions[3] )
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



    private static class RateFunction extends FormulaFunctionBase
    {
        public RateFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "Rate",
                   "rate",
                   argumentDefinitions );
        }

        @Override
        public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
        {
            // The number of periods must be above 0. Like the payment-type check, this check is
            // skipped while its value is null.
            if ( args[0].getFormulaValue() !=null &&
                 ((NumberValue) args[0].getFormulaValue()).getDouble()<=0.0)
            {
                throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                     "ArgumentOutOfRange",
                                     0 );
            }

            // Payment type is present from the five-argument variant on, and its getInt value must
            // be 0 or 1. The guess is not range-checked.
            if (args.length>=5 && args[4].getFormulaValue()!=null)
            {
                int paymentType = ((NumberValue) args[4].getFormulaValue()).getInt();

                if ( paymentType!=0 &&
                     paymentType!=1)

                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(),
                                         "ArgumentOutOfRange",
                                         4 );
                }
            }

            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
        {
            validate( args, formulaEnvironment );

            // fetch arguments
            double nper = ((NumberValue)args[0].getFormulaValue()).getDouble();
            // Payment, present value and future value are read with plain getDouble, not as scaled
            // doubles.
            double pmt =((NumericValue)args[1].getFormulaValue()).getDouble();
            double pv=((NumericValue)args[2].getFormulaValue()).getDouble();
            double fv = 0.0;
            if (args.length >= 4)
                fv=((NumericValue)args[3].getFormulaValue()).getDouble();

            int type = 0;
            if (args.length >= 5)
                type = ((NumberValue)args[4].getFormulaValue()).getInt();
            // The default guess of 0.1 is the solver's starting point unless the six-argument
            // variant supplies one.
            double guess = 0.1;
            if (args.length==6)
                guess = ((NumberValue)args[5].getFormulaValue()).getDouble();

            BrentRootSolver fcn = new RateEquation(nper,pmt,pv,fv,type);
            return NumberValue.fromDouble(fcn.solveRate( guess, 1e-07));
        }

    }


    private static class RateEquation extends BrentRootSolver
    {
        /**
         * These are the fixed inputs of the equation. paymentType is held as a double so it can
         * enter the (1+rate*paymentType) factor directly.
         */
        private double nPeriods,payment,presentValue,futureValue,paymentType;

        RateEquation(double nPeriods,double payment,double presentValue,
                     double futureValue,double paymentType)
        {
            this.nPeriods=nPeriods;
            this.payment=payment;
            this.presentValue=presentValue;
            this.futureValue=futureValue;
            this.paymentType=paymentType;
        }


        /**
         * Example: nPeriods 2, payment -576.19, present 1000, future 0, type 0 at rate 0.1. pv is
         * 1.21, so 1000*1.21 + -576.19*1*0.21/0.1 = 1210 - 1210 = 0, which makes 0.1 the root.
         * Type 1 scales the payment term by 1+rate.
         */
        @Override
        public double valueAt(double rate)
        {
            // f(r) =
            // a) r=0 => pv+fv+pmt*n
            // b) else => pv*pv(r,n) + pmt* (1+r*q) * (pv(r,n)-1)/r + fv

            double pv = Math.pow(1+rate,nPeriods);

            // This branch avoids the division by rate in the general formula. At rate 0 the
            // balance reduces to payment*nPeriods plus present value plus future value.
            if (rate==0.0)
                return payment * nPeriods + presentValue + futureValue;
            else
                return (presentValue * pv + payment *
                        (1+rate*paymentType) * (pv-1)/ rate + futureValue);
        }

    }
}
