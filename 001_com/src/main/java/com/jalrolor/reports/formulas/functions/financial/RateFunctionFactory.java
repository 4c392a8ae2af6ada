/*
 * Finds the periodic interest rate of an annuity by solving the time-value equation numerically
 * for the rate. The factory offers four argument forms, from number of periods, payment and
 * present value up to future value, payment type and a starting guess. evaluate re-runs validate
 * and fills omitted arguments with defaults. It then builds a RateSolver holding the fixed terms
 * and passes the guess and a tolerance to the solveRate it inherits from BrentRootSolver.
 * RateSolver supplies valueAt, the residual whose root is the rate.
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

/**
 * A factory class for Rate function
 */
class RateFunctionFactory implements FormulaFunctionFactory {
   
    private static RateFunctionFactory instance = new RateFunctionFactory(); 
    private RateFunctionFactory() {}    // prevent construction
    
    public static RateFunctionFactory getInstance() {
        return instance;
    }    
    
    /**
     * Each row adds one trailing optional argument, so evaluate reads the argument count to tell
     * which values were given.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
     {
    	     {
    	         CommonArguments.nPeriods,
    	         CommonArguments.payment,
    	         CommonArguments.presentValue
    	     },
    	     {
    	         CommonArguments.nPeriods,
    	         CommonArguments.payment,
    	         CommonArguments.presentValue,
    	         CommonArguments.futureValue
    	     },
    	     {
    	         CommonArguments.nPeriods,
    	         CommonArguments.payment,
    	         CommonArguments.presentValue,
    	         CommonArguments.futureValue,
    	         CommonArguments.paymentType
    	     },
    	     {
    	         CommonArguments.nPeriods,
    	         CommonArguments.payment,
    	         CommonArguments.presentValue,
    	         CommonArguments.futureValue,
    	         CommonArguments.paymentType,
    	         CommonArguments.guess
    	     }
    	 };
    
	private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {
	    new RateFunction(argumentDefinitions[0]),
	    new RateFunction(argumentDefinitions[1]),
	    new RateFunction(argumentDefinitions[2]),
	    new RateFunction(argumentDefinitions[3])
	};

    // FormulaFunctionFactory interface functions
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // should never fail: we've implemented getNFunctionInstances()
        return functionDefinitions[i];
    }
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    
	/**
	 * Rate financial function
	 */
	private static class RateFunction extends FormulaFunctionBase{
	    public RateFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
	        super("Rate", "rate", argumentDefinitions);
	    }

	    /**
	     * Null argument values are skipped; the number in each exception is the zero-based
	     * argument position.
	     */
	    public FormulaValueType validate(FormulaValueReference[] actualArguments, FormulaEnvironment environment) 
	    throws FormulaFunctionCallException 
	    {
	        if (actualArguments[0].getFormulaValue() != null) {
				double l_nperiods = ((NumberValue)actualArguments[0].getFormulaValue()).getDouble();
		        if (l_nperiods <= 0) {
		            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
		                                                       "ArgumentOutOfRange",
		                                                       0);
		        }
		    }
	        
	        // The payment type, present from the five-argument form on, must be 0 or 1.
	        if (actualArguments.length>=5) {
	            if (actualArguments[4].getFormulaValue() != null) {
					int l_option = ((NumberValue)actualArguments[4].getFormulaValue()).getInt();
					if (l_option !=0 && l_option != 1) {
					    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
					    										   "ArgumentOutOfRange",
					    										   4);
					}
	            }
	        }
	        return FormulaValueType.number;
	    }

	    public FormulaValue evaluate(FormulaValueReference[] actualArguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException {
	        
	        validate(actualArguments, environment);
	    	
	    	double a_nperiods = ((NumberValue)actualArguments[0].getFormulaValue()).getDouble();
	    	double a_payment = ((NumericValue)actualArguments[1].getFormulaValue()).getDouble();
	    	double a_present = ((NumericValue)actualArguments[2].getFormulaValue()).getDouble();
	    	// Defaults: a future value of 0, a payment type of 0 and a starting guess of 0.1.
	    	double a_future = 0, a_option = 0, a_guess = 0.1;
	    	
	    	if (actualArguments.length >= 4) {
		    	a_future = ((NumericValue)actualArguments[3].getFormulaValue()).getDouble();
	    	}
	    	
	    	if (actualArguments.length >= 5) {
	    		a_option = ((NumberValue)actualArguments[4].getFormulaValue()).getInt();
	    	}
	    	
	    	if (actualArguments.length == 6) {
	    		a_guess = ((NumberValue)actualArguments[5].getFormulaValue()).getDouble();
	    	}
	    	    	    	
	    	// The solver keeps the fixed terms so that valueAt can be evaluated for any candidate
	    	// rate.
	    	BrentRootSolver l_object = new RateSolver(a_nperiods, a_payment, a_present, a_future, a_option);
	    	// 0.0000001 is the tolerance passed to solveRate together with the guess.
	    	double l_result = l_object.solveRate(a_guess, 0.0000001);
			
	    	return NumberValue.fromDouble(l_result);
	    }
	    
	    /**
	     * Holds the annuity terms as doubles; the payment type is kept as a double so it
	     * multiplies the rate directly.
	     */
	    private static class RateSolver extends BrentRootSolver {
	        private double nPeriods;
	        private double payment;
	        private double presentValue;
	        private double futureValue;
	        private double paymentType;

	       RateSolver(double nPeriods, double payment, double presentValue, double futureValue, double paymentType) {
	            this.nPeriods = nPeriods;
	            this.payment = payment;
	            this.presentValue = presentValue;
	            this.futureValue = futureValue;
	            this.paymentType = paymentType;
	        }

	        /**
	         * Returns pv*(1+rate)^n + payment*(1+rate*type)*((1+rate)^n - 1)/rate + fv, which is 0
	         * at the sought rate. For n 2, payment -576.19, pv 1000, fv 0 and type 0 at rate 0.1,
	         * it is 1210 - 1209.999, about 0.001.
	         */
	        @Override
	        public double valueAt(double rate) {
	            double resid = 0;
	            double r = Math.pow((1 +rate), nPeriods);
	            // At rate 0 the general form would divide by zero, so the limit of ((1+rate)^n -
	            // 1)/rate, which is n, is used, and the residual becomes payment*n + pv + fv.
	            if (rate == 0)
	            resid = payment*nPeriods + presentValue + futureValue;
	            else
		        resid = presentValue*r + payment*(1+rate*paymentType)*(r-1)/rate + futureValue;
		        
	            return resid;
	        }
	    }
	}
}
