/*
 * Computes the interest part of one payment on a level-payment loan or annuity, using one
 * IPmtFunction class offered in three argument forms. Each form takes rate, period, number of
 * periods and present value, and the longer forms optionally add a future value and then a payment
 * type. validate bounds the period and the payment type. evaluate re-validates, fills omitted
 * arguments with 0, and applies a closed-form expression for the interest in the requested period.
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
 * A factory class for IPmt function
 */
class IPmtFunctionFactory implements FormulaFunctionFactory {
    
    private static IPmtFunctionFactory instance = new IPmtFunctionFactory(); 
    private IPmtFunctionFactory() {}    // prevent construction
    
    public static IPmtFunctionFactory getInstance() {
        return instance;
    }    
    
    /**
     * Each row adds one optional argument, so the argument count (4, 5 or 6) alone tells evaluate
     * which values were supplied.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
     {
    	     {
    	         CommonArguments.rate,
    	         CommonArguments.period,
    	         CommonArguments.nPeriods,
    	         CommonArguments.presentValue,
    	     },
    	     {
    	         CommonArguments.rate,
    	         CommonArguments.period,
    	         CommonArguments.nPeriods,
    	         CommonArguments.presentValue,
    	         CommonArguments.futureValue,
    	     },
    	     {
    	         CommonArguments.rate,
    	         CommonArguments.period,
    	         CommonArguments.nPeriods,
    	         CommonArguments.presentValue,
    	         CommonArguments.futureValue,
    	         CommonArguments.paymentType,
    	     }
    	 };
    
	private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {
	    new IPmtFunction(argumentDefinitions[0]),
	    new IPmtFunction(argumentDefinitions[1]),
	    new IPmtFunction(argumentDefinitions[2])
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
	 * IPmt financial function
	 */
	private static class IPmtFunction extends FormulaFunctionBase{
	    public IPmtFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
	        super("IPmt", "ipmt", argumentDefinitions);
	    }

	    /**
	     * Arguments that are still null are skipped; the trailing number in each exception is the
	     * zero-based position of the rejected argument.
	     */
	    public FormulaValueType validate(FormulaValueReference[] actualArguments, FormulaEnvironment environment) 
	    throws FormulaFunctionCallException 
	    {
	        // The period must be positive, and with the check below it must lie in (0, nPeriods],
	        // for example 1 to 12 for a twelve-period loan.
	        if (actualArguments[1].getFormulaValue() != null) {
	        	double l_period = ((NumberValue)actualArguments[1].getFormulaValue()).getDouble();
	            if (l_period <= 0) {
	                throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
	                                                           "ArgumentOutOfRange",
	                                                           1);
	            }
	        } 

	        if (actualArguments[2].getFormulaValue() != null) {
	        	double l_nperiods = ((NumberValue)actualArguments[2].getFormulaValue()).getDouble();
	            if (l_nperiods <= 0) {
	               throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
	                                                           "ArgumentOutOfRange",
	                                                           2);
	            }
	    		else {
	                if (actualArguments[1].getFormulaValue() != null) {
	                	double l_period = ((NumberValue)actualArguments[1].getFormulaValue()).getDouble();
	                    if (l_period > l_nperiods) {
	                        throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
																	   "ArgumentOutOfRange",
																	   1);
	                    }
	                }
	            }
	        }
	        // The payment type must be exactly 0 or 1, the only values the factor r3 in evaluate
	        // is built around.
	        if (actualArguments.length==6) {
	            if (actualArguments[5].getFormulaValue() != null) {
					int l_option = ((NumberValue)actualArguments[5].getFormulaValue()).getInt();
					if (l_option !=0 && l_option !=1) {
					    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
					    										   "ArgumentOutOfRange",
					    										   5);
					}
	            }
	        }
	        return FormulaValueType.number;
	    }

	    public FormulaValue evaluate(FormulaValueReference[] actualArguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException {
	        
	        validate(actualArguments, environment);
	    	
	    	double a_rate = ((NumberValue)actualArguments[0].getFormulaValue()).getDouble();
	    	double a_period = ((NumberValue)actualArguments[1].getFormulaValue()).getDouble();
	    	double a_nperiods = ((NumberValue)actualArguments[2].getFormulaValue()).getDouble();
	    	// Present and future values are read through getScaledDouble, and the result is
	    	// returned with fromScaledDouble.
	    	double a_present = ((NumericValue)actualArguments[3].getFormulaValue()).getScaledDouble();  
	    	
	    	double a_future = 0;
	    	if (actualArguments.length >= 5) {
		    	a_future = ((NumericValue)actualArguments[4].getFormulaValue()).getScaledDouble();
	    	}
	    	
	    	// An omitted future value and payment type both default to 0.
	    	int a_option = 0;
	    	if (actualArguments.length == 6) {
	    		a_option = ((NumberValue)actualArguments[5].getFormulaValue()).getInt();
	    	}
	    	
	    	double l_result = 0;
	    	
   	    	// A zero rate yields no interest, and so does period 1 with payment type 1; the
   	    	// zero-rate case also keeps r2 - 1 in the denominator below from being zero.
   	    	if (a_rate == 0 || (a_option==1 && a_period==1)) {
   	    		l_result = 0;
   	    	}
   	    	else {
   		    	// r1 compounds over the periods before the requested one, r2 over the whole term,
   		    	// and r3 scales for the payment type.
   		    	double r1 = Math.pow((1 + a_rate), (a_period - 1));
   		    	double r2 = Math.pow((1 + a_rate), a_nperiods);
   	    	
   		    	double r3 = 1 + (a_rate * a_option);
   	    		
   	    		// The double minus adds the second term. With rate 0.1, period 2, 2 periods,
   	    		// present value 1000, no future value and type 0, r1 is 1.1 and r2 is 1.21, so the
   	    		// result is -110 + 1210 * 0.1 * 0.1 / 0.21 = -52.38. Period 1 gives r1 = 1 and a
   	    		// result of -100.
   	    		l_result= - a_present * r1 * a_rate / r3
   					- - (a_present * r2 + a_future) * a_rate / r3 / ( r2 - 1) * (r1 - 1);
   	    	}

	    	return NumberValue.fromScaledDouble(l_result);
	    }
	}
}
