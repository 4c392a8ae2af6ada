/*
 * Registers three overloads of IPmt, taking 4, 5 or 6 arguments, all backed by the one nested
 * InterestPaymentFunction class. The function returns the interest part of the payment made in a
 * given period of a loan or annuity. validate rejects a period at or below 0, a period count at or
 * below 0, a period past the last one, and a payment type other than 0 or 1. evaluate then builds
 * the full-term periodic payment and the interest accrued up to the requested period, and returns
 * their combination as a number.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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

class InterestPaymentFunctionFactory implements FormulaFunctionFactory
{
	/**
	* Singleton class.
	*/

	private static final InterestPaymentFunctionFactory instance =
                                    new InterestPaymentFunctionFactory();


	// private constructor. No public instances.
	private InterestPaymentFunctionFactory()
	{
	}

	/**
	 * Returns the one instance created when the class is initialized.
	 */
	public static InterestPaymentFunctionFactory getInstance()
	{
		return instance;
	}

	// Function prototypes.

	private static final FormulaFunctionArgumentDefinition[][] argumentList = {
	 	{	
		 	CommonArguments.rate,		// (0)
		 	CommonArguments.period,     // (1)
		 	CommonArguments.nPeriods,	// (2)
		 	CommonArguments.presentValue// (3)
		},
		{
			CommonArguments.rate,			// (0)
		 	CommonArguments.period,         // (1)
		 	CommonArguments.nPeriods,		// (2)
		 	CommonArguments.presentValue,   // (3)
		 	CommonArguments.futureValue     // (4)
		},
		{
			CommonArguments.rate,			// (0)
		 	CommonArguments.period,         // (1)
		 	CommonArguments.nPeriods,		// (2)
		 	CommonArguments.presentValue,   // (3)
		 	CommonArguments.futureValue,    // (4)
		 	CommonArguments.paymentType     // (5)
		}
	};


	// Association of prototypes with functions
	private static final FormulaFunctionDefinition []overloads =
        {
            new InterestPaymentFunction(argumentList[0]),
            new InterestPaymentFunction(argumentList[1]),
            new InterestPaymentFunction(argumentList[2])
        };

	
	/* -------------------------------------------------------- */
	// FormulaFunctionFactory methods
    /* -------------------------------------------------------- */
    
    public FormulaFunctionDefinition getFunctionInstance(int nIndex)
    {
        // Indices 0, 1 and 2 select the 4-, 5- and 6-argument forms; any other index makes the
        // array access throw.
        return overloads[nIndex];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }	


	/***************************************************************************
	* function class implementations
	***************************************************************************/

    private static class InterestPaymentFunction extends FormulaFunctionBase 
    {
        public InterestPaymentFunction(FormulaFunctionArgumentDefinition [] args)
        {
            // All three overloads share this name and differ only in their argument lists.
            super("IPmt", "ipmt", args);
        }
        
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                                                        throws FormulaFunctionCallException
		{
            // The period must be above 0, so 0 is rejected and reported against argument index 1.
            if (args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002367", "", FormulaResources.getFactory(), "ArgumentOutOfRange",1);
	        // The period-count test needs only argument 2, but comparing the period against it
	        // needs both values. Example: period 13 with 12 periods is rejected, while period 12
	        // is accepted.
	        if (args[2].getFormulaValue() != null)
            {
                double nPeriods = ((NumberValue)args[2].getFormulaValue()).getDouble();
                if (nPeriods <= 0.0) 
                    throw new FormulaFunctionArgumentException("JRC00002368", "", FormulaResources.getFactory(),"ArgumentOutOfRange",2);
                if (args[1].getFormulaValue() != null)
                {
                    double startPeriod = ((NumberValue)args[1].getFormulaValue()).getDouble();
                    if (startPeriod > nPeriods)
                        throw new FormulaFunctionArgumentException("JRC00002369", "", FormulaResources.getFactory(),"ArgumentOutOfRange",1);
                }
            }

            // Payment type can be 0 or 1

            if (args.length == 6 && args[5].getFormulaValue() != null)
            {
                // Only the 6-argument form carries a payment type; it must be 0 or 1 and is
                // reported against index 5.
                int pmtType = ((NumberValue)args[5].getFormulaValue()).getInt();
                if (pmtType != 0 && pmtType != 1)
                    throw new FormulaFunctionArgumentException("JRC00002370", "", FormulaResources.getFactory(), "ArgumentOutOfRange",5);

            }

            // The result type is always number.
            return FormulaValueType.number;
        }
    	
    	public FormulaValue evaluate(FormulaValueReference[] args,	FormulaEnvironment environment)
									    throws FormulaFunctionCallException
    	{
            // Running validate first means an invalid period or payment type throws before any
            // division.
            validate(args, environment);

            double r = ((NumberValue)args[0].getFormulaValue()).getDouble();
            double s = ((NumberValue)args[1].getFormulaValue()).getDouble();
            double n = ((NumberValue)args[2].getFormulaValue()).getDouble();
            // Use scaled double since it is Currency
            double pv = ((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            // Without a future-value argument the target balance is taken as 0.
            double fv = 0.0;
            if (args.length >= 5)
                fv = ((NumericValue)args[4].getFormulaValue()).getScaledDouble();
            // Defaults to 0. A type of 1 divides the terms below by c = 1 + r.
            int  pmtType = 0;
            if (args.length == 6)
                pmtType = ((NumberValue)args[5].getFormulaValue()).getInt();

            double f  = 0.0;

            // A zero rate gives no interest, and it would also make b - 1 zero in the divisor
            // below. With type 1, period 1's payment comes before any interest accrues. In both
            // cases f stays 0.
            if (r == 0.0 || (pmtType == 1 && s == 1))
                ; // return 0
            else{
                // a compounds over the s-1 periods before the requested one, b over the whole
                // term, and c adjusts for payment at the start of each period.
                double a = Math.pow(1.0 + r, s-1.0);
                double b = Math.pow(1.0 + r, n);
                double c = 1.0 + r * pmtType;
                // This is the interest that the present value alone would earn in period s.
                double principle = -pv*a*r/c;
                // This is the level payment that brings the present value to the future value over
                // n periods.
                double pmt = -(pv * b + fv) * r/c/(b-1.0);
                // Example: r 0.1, n 2, pv 1000, fv 0, type 0 gives a payment of about -576.19.
                // Period 1 gives -100. Period 2 gives -110 + 57.62 = -52.38, which is the interest
                // on the remaining balance of 523.81.
                f = principle - pmt*(a-1.0);
            }
            // The present and future values were read as scaled doubles, so the result uses the
            // matching scaled factory.
            return NumberValue.fromScaledDouble(f);
        }
    }
}
