/*
 * Registers one overload of FVSchedule, which takes a starting value and an array of interest
 * rates. getInstance, getNFunctionInstances and getFunctionInstance expose that single overload
 * through the shared factory object. evaluate multiplies the starting value by (1 + rate) for each
 * element in turn and returns the compounded amount as a currency value.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Iterator;

class FutureValueScheduleFunctionFactory implements FormulaFunctionFactory
{
	/**
	* Singleton class.
	*/

	private static final FutureValueScheduleFunctionFactory instance =
                                    new FutureValueScheduleFunctionFactory();


	// private constructor. No public instances.
	private FutureValueScheduleFunctionFactory()
	{
	}

	/**
	 * Returns the one instance created when the class is initialized.
	 */
	public static FutureValueScheduleFunctionFactory getInstance()
	{
		return instance;
	}

	// Function prototypes.

    // Interest rates are given as an array
	private static final FormulaFunctionArgumentDefinition[][] argumentList = {
	 	{	
		 	CommonArguments.value,              // (0)
		 	CommonArguments.numberRatesArray    // (1)
		}
	};


	// Association of prototypes with functions
	private static final FormulaFunctionDefinition []overloads =
        {
            new FutureValueScheduleFunction(argumentList[0])
        };

	
	/* -------------------------------------------------------- */
	// FormulaFunctionFactory methods
    /* -------------------------------------------------------- */
    
    public FormulaFunctionDefinition getFunctionInstance(int nIndex)
    {
        // Only index 0 is valid, because this factory holds a single overload.
        return overloads[nIndex];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }	


	/***************************************************************************
	* function class implementations
	***************************************************************************/

    private static class FutureValueScheduleFunction extends FormulaFunctionBase 
    {
        public FutureValueScheduleFunction(FormulaFunctionArgumentDefinition[] args)
        {
            // The function is registered under this name with the two-argument list.
            super("FVSchedule", "fvschedule", args);
        }
        
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                                                        throws FormulaFunctionCallException
		{
            // No argument checks are made; this only declares a currency result. Elements of the
            // rates array that are not number values will make the NumberValue cast in evaluate
            // throw ClassCastException.
            return FormulaValueType.currency;
        }
    	
    	public FormulaValue evaluate(FormulaValueReference[] args,	FormulaEnvironment environment)
									    throws FormulaFunctionCallException
    	{
            validate(args, environment);

            // Use scaled double since it is Currency
            double f = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            // An empty rates array leaves f at the starting value. Example: value 1000 with rates
            // {0.1, 0.05} gives 1000 * 1.1 * 1.05 = 1155.
            for (Iterator i  = ((ArrayValue)args[1].getFormulaValue()).getList().iterator(); i.hasNext(); )
            {
                FormulaValue value = (FormulaValue)i.next();
                // The factors are multiplied, so the order of the rates does not change the
                // result, and a rate of -1 makes the whole result 0.
                f *= (1.0 + ((NumberValue)value).getDouble());
            }
            // A CurrencyValue is built here, matching the currency type that validate reports,
            // whereas FV returns a NumberValue.
            return CurrencyValue.fromScaledDouble(f);
        }
    }
}
