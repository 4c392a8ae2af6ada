package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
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

/**
 * <p> The FormulaFunctionFactory and FormulaFunctionDefinition
 * which implement the crystal IRR financial Function.</p>
 * 
 */

class IrrFactory implements FormulaFunctionFactory {

	/** 
	 * The singular instance of this class.
	 */
	private static final IrrFactory irrFactory = new IrrFactory();

	/**
	 * Returns the singular instance of this factory.
	 * 
	 * @return the singular instance
	 */
	public static IrrFactory getIrrFactory() {
		return irrFactory;
	}

	private IrrFactory() {
	   
	}

	// IRR(values, [guess]);	
	private static final FormulaFunctionArgumentDefinition[][] irrArguments = {
		{CommonArguments.currencyValuesArray},
		{CommonArguments.currencyValuesArray, 
		 CommonArguments.guess},
	};

	/**
	 * Index 0 takes only the values array and index 1 adds the guess; both share one
	 * implementation.
	 */
	private static final FormulaFunctionDefinition[] irrDefinitions = {
		new IrrFunction(irrArguments[0]),
		new IrrFunction(irrArguments[1]),
	};

	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx) {
		return irrDefinitions[idx];
	}

	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	@Override
	public int getNFunctionInstances() {
		return irrDefinitions.length;
	}
	
	/**
	 * Implements the "crystal IRR" formula function.
	 */
	private static class IrrFunction extends FormulaFunctionBase {

		/**
		 * Constructs the IRR function definition.
		 */
		public IrrFunction(FormulaFunctionArgumentDefinition[] argumentList) {
			super("IRR", "irr", argumentList);
		}

		/*
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValueType validate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

            // The sign check runs only when the array value is known; with a null value validation
            // returns the number type without it.
            if (args[0].getFormulaValue() != null) {
                FormulaValue argumentValue = (ArrayValue) args[0].getFormulaValue();
                FormulaValue[] values = ((ArrayValue) argumentValue).getArray();
                 
                // the `values' array must contain at least one positive
                // and at least one negative value
                boolean hasPositiveValue = false;
                boolean hasNegativeValue = false;
                // Zero values count as neither positive nor negative, and an empty array sets
                // neither flag, so both cases are rejected below.
                for (FormulaValue value : values) {
                    double rangeValue = ((NumericValue) value).getDouble();
                    if (!hasPositiveValue && rangeValue > 0.0) {
                        hasPositiveValue = true;
                    } else if (!hasNegativeValue && rangeValue < 0.0) {
                        hasNegativeValue = true;
                    }
                }
                 
                //If either positive or negative values were not found in the array, throw an exception.
                if (!hasPositiveValue || !hasNegativeValue) {
                    // The function name is the single message parameter; the trailing 0 marks the
                    // values array as the offending argument.
                    String[] parms = new String[1];
                    parms[0] = "IRR";
                 	throw new FormulaFunctionArgumentException(
                 		"JRC00002375", "", FormulaResources.getResourcesFactory(), "InvalidValuesArray",
                 		parms, 0);
                }
            }
            
            return FormulaValueType.number;
        }
								
		/* 
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValue evaluate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {
			
			validate(args,environment);
			
			FormulaValue argumentValue = (ArrayValue) args[0].getFormulaValue();
			FormulaValue[] values = ((ArrayValue) argumentValue).getArray();
			
			// default guess value
			double guess = 0.1;
			
			// A second argument replaces the default starting guess of 0.1; the solver below stops
			// at a tolerance of 0.0000001.
			if (args.length == 2) {
				guess = ((NumberValue) args[1].getFormulaValue()).getDouble();
			}

			// now solve for the missing interest rate
			
			double interest = new CashFlowNpv(values).solve(guess, 0.0000001);
        
			return NumberValue.fromDouble(interest);			
		}
	}

	/**
	 * Used by the IRR function to solve for the interest rate
	 * which satisfies an array of cash flows.  This only offers the
	 * npv method; the rest of the implementation of CashFlowFunction 
	 * is used.
	 */
	private static class CashFlowNpv extends CashFlowFunction {

		/**
		 * The array of investment amounts
		 */
		private FormulaValue[] values;
		
		/**
		 * Constructor.
		 * @param values the array of investment amounts
		 */
		CashFlowNpv( FormulaValue[] values) {
			// The array is kept by reference and read again on every npv call.
			this.values=values;
		} 

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.functions.financial.CashFlowFunction#npv(double)
		 */
		@Override
		public double npv(double interest) {
			// The first value is discounted by one full period, because v is multiplied before the
			// division. Example: values {-100, 110} at interest 0.1 give -100/1.1 + 110/1.21 =
			// -90.91 + 90.91 = 0, so 0.1 is the rate for those flows.
			double v=1.0, npv=0.0;
			
			for (FormulaValue fv : values) {

				v *= (1.0+interest);

				npv += ((NumericValue) fv).getDouble() / v;
			}

			return npv;
		}
	}
	
}
