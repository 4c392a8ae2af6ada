/*
 * Registers three overloads of the FV formula function, taking 3, 4 or 5 arguments, all backed by
 * the one nested FutureValueFunction class and served from a single shared factory object. Callers
 * get the factory through getInstance, ask getNFunctionInstances for the count, then fetch each
 * overload by index. On a call, evaluate first runs validate and then reads rate, period count and
 * payment, plus present value and payment type when given. It computes the future value in closed
 * form and returns it as a number.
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

class FutureValueFunctionFactory implements FormulaFunctionFactory
{
	/**
	* Singleton class.
	*/

	private static final FutureValueFunctionFactory instance =
                                    new FutureValueFunctionFactory();


	// private constructor. No public instances.
	private FutureValueFunctionFactory()
	{
	}

	/**
	 * The single instance is built during static initialization, so every call returns the same
	 * object and no lazy set-up or locking is needed.
	 */
	public static FutureValueFunctionFactory getInstance()
	{
		return instance;
	}

	// Function prototypes.
	
	private static final FormulaFunctionArgumentDefinition[][] argumentList = {
	 	{	
		 	CommonArguments.rate,		// (0)
		 	CommonArguments.nPeriods,	// (1)
		 	CommonArguments.payment		// (2)
		},
		{
			CommonArguments.rate,			// (0)
		 	CommonArguments.nPeriods,		// (1)
		 	CommonArguments.payment,		// (2)
		 	CommonArguments.presentValue    // (3)
		},
		{
			CommonArguments.rate,			// (0)
		 	CommonArguments.nPeriods,		// (1)
		 	CommonArguments.payment,		// (2)
		 	CommonArguments.presentValue,   // (3)
		 	CommonArguments.paymentType     // (4)
		}
	};


	// Association of prototypes with functions
	private static final FormulaFunctionDefinition []overloads =
        {
            new FutureValueFunction(argumentList[0]),
            new FutureValueFunction(argumentList[1]),
            new FutureValueFunction(argumentList[2])
        };

	
	/* -------------------------------------------------------- */
	// FormulaFunctionFactory methods
    /* -------------------------------------------------------- */
    
    public FormulaFunctionDefinition getFunctionInstance(int nIndex)
    {
        // nIndex must lie in 0..getNFunctionInstances()-1, otherwise the array access throws.
        // Index 0 is the 3-argument form, 1 the 4-argument form and 2 the 5-argument form.
        return overloads[nIndex];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }	


	/***************************************************************************
	* function class implementations
	***************************************************************************/

    private static class FutureValueFunction extends FormulaFunctionBase 
    {
        public FutureValueFunction(FormulaFunctionArgumentDefinition [] args)
        {
            // All three overloads share this name; only the argument list passed in tells them
            // apart.
            super("FV", "fv", args);
        }
        
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                                                        throws FormulaFunctionCallException
		{
	        // Each check runs only when that argument's value is non-null, so a null value passes
	        // here. A period count of zero or below is rejected and reported against argument
	        // index 1.
	        if (args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getDouble() <= 0) 
                    throw new FormulaFunctionArgumentException("JRC00002365", "", FormulaResources.getFactory(),"ArgumentOutOfRange",1);

            // Only the 5-argument overload has a payment type; any value other than 0 or 1 is
            // rejected against index 4.
            if (args.length == 5 && args[4].getFormulaValue() != null)
            {
                int paymentType = ((NumberValue)args[4].getFormulaValue()).getInt();
                if (paymentType != 0 && paymentType != 1)
                    throw new FormulaFunctionArgumentException("JRC00002366", "", FormulaResources.getFactory(), "ArgumentOutOfRange",4);
            }

            // The result type is number for every overload, whatever the inputs.
            return FormulaValueType.number;
        }
    	
    	public FormulaValue evaluate(FormulaValueReference []args,	FormulaEnvironment environment)
									    throws FormulaFunctionCallException
    	{
            // validate runs again here, so a bad period count or payment type throws before any
            // arithmetic is done.
            validate(args, environment);

            double rate = ((NumberValue)args[0].getFormulaValue()).getDouble(); 
            double nPeriods = ((NumberValue)args[1].getFormulaValue()).getDouble();
            // Use scaled double since it is Currency
            double payment      = ((NumericValue)args[2].getFormulaValue()).getScaledDouble();
            // In the 3-argument form there is no present value, so it counts as 0.
            double presentValue = 0.0;
            if (args.length >= 4)
                presentValue  = ((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            // Defaults to 0. A type of 1 multiplies the payment term below by (1 + rate).
            int paymentType = 0;
            if (args.length == 5)
                paymentType = ((NumberValue)args[4].getFormulaValue()).getInt();

            double f;
            // With a zero rate the general formula would divide by zero, so the plain sum is used.
            // Example: payment 100, 12 periods, present value 1000 gives -1200 - 1000 = -2200.
            if (rate == 0.0) // Ignore paymentType
                f = -payment * nPeriods - presentValue;
            else
            {
                // Factor is (1 + rate)^nPeriods
                double factor = Math.pow(1.0 + rate , nPeriods);
                // Example: rate 0.1, 2 periods, payment -100, present value 0, type 0. The factor
                // is 1.21, so f = 100 / 0.1 * 0.21 = 210. Money paid out as a negative payment
                // gives a positive future value.
                f = -presentValue * factor -
                        payment * (1 + rate * paymentType) / rate * (factor -1.0);
            }
            // The currency inputs were read as scaled doubles, so the result is built with
            // fromScaledDouble rather than fromDouble.
            return NumberValue.fromScaledDouble(f);
        }
    }
}
