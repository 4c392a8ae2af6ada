/*
 * Defines the IntRate formula function in two overloads: one takes two dates, a price and a
 * redemption value, and the other adds a basis code. The factory keeps one shared IntRateFunction
 * per argument list and hands them out by index. Each evaluate call runs validate first, which
 * rejects badly ordered dates, non-positive amounts and out-of-range basis codes. It then scales
 * the relative gain of redemption over price by a day count and basis from CouponSchedule.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * <p>The FormulaFunctionFactory and FormulaFunctionDefinition
 * which implement the formula IntRate function.</p>
 * 
 */
class IntRateFactory implements FormulaFunctionFactory {

	/** 
	 * The singular instance of this class.
	 */
	private static final IntRateFactory intRateFactory = new IntRateFactory();

	/**
	 * Returns the singular instance of this factory.
	 * 
	 * @return the singular instance
	 */
	public static IntRateFactory getIntRateFactory() {
		return intRateFactory;
	}

	/**
	 * Private, so only the static intRateFactory instance exists.
	 */
	private IntRateFactory() {
	   
	}

	/**
	 * Row 0 is the four-argument form and row 1 adds basis; the row order must match
	 * intRateDefinitions.
	 */
	private static final FormulaFunctionArgumentDefinition[][] intRateArguments = {
			{CommonArguments.settlementDate, CommonArguments.maturityDate,
				CommonArguments.price, CommonArguments.redemptionValue},
			{CommonArguments.settlementDate, CommonArguments.maturityDate,
					CommonArguments.price, CommonArguments.redemptionValue,
					CommonArguments.basis}
		};

	private static final FormulaFunctionDefinition[] intRateDefinitions = {
		new IntRateFunction(intRateArguments[0]), 
		new IntRateFunction(intRateArguments[1]),
	};

	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx) {
		// idx must lie between 0 and getNFunctionInstances() - 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return intRateDefinitions[idx];
	}

	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	@Override
	public int getNFunctionInstances() {
		return intRateDefinitions.length;
	}

	private static class IntRateFunction extends FormulaFunctionBase {
		/**
		 * Constructs the "IntRate" formula function
		 * @param argumentList the list of arguments which this 
		 * function expects.
		 */
		public IntRateFunction(FormulaFunctionArgumentDefinition[] argumentList) {
			super("IntRate", "intrate", argumentList);
		}

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValueType validate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// verify the arguments validity
			
				if ( args[0].getFormulaValue()!=null && args[1].getFormulaValue()!=null) {
					// A null value on either date skips this check. Only the date part of each
					// value is kept, and the two are compared through getCRDate.
					DateValue issue = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
					DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
			
					// Equal dates are rejected as well, because the test is <= rather than <.
					if (maturity.getCRDate() <= issue.getCRDate()) {
						String[] parms = new String[2];
						parms[0] = "maturityDate";
						parms[1] = "issueDate";
						// The trailing number is the position of the argument being reported: 1
						// for the second date here, then 2 for price, 3 for redemption and 4 for
						// basis.
						throw new FormulaFunctionArgumentException(
							 "JRC00002371", 
							 "",
							 FormulaResources.getResourcesFactory(), 
							 "BadOrder", 
							 parms, 
							 1);
					}
				}
				
				if ( args[2].getFormulaValue()!=null) {
					// Zero is rejected as well as negatives; evaluate later divides by this value.
					double investment = ((NumericValue) args[2].getFormulaValue()).getScaledDouble();
					
					// must be positive
					
					if ( investment <= 0.0 ) {
						throw new FormulaFunctionArgumentException(
								"JRC00002372", 
								"",
								FormulaResources.getResourcesFactory(), 
								"ArgumentOutOfRange", 2);
					}
				}
				
				if ( args[3].getFormulaValue()!=null) {
					double redemption = ((NumericValue) args[3].getFormulaValue()).getScaledDouble();
		
					// must be positive
					
					if ( redemption <= 0.0 ) {
						throw new FormulaFunctionArgumentException(
								"JRC00002373", 
								"", 
								FormulaResources.getResourcesFactory(), 
								"ArgumentOutOfRange", 3);
					}
				}

		
			// A length of 5 identifies the overload that carries a basis; the four-argument form
			// skips this check.
			if (args.length==5 && args[4].getFormulaValue()!=null) {
			   	// verify the argument validity
				int basis = ((NumberValue) args[4].getFormulaValue()).getInt();
		
				// Accepted codes are 0 through 4 inclusive, so for example 5 or -1 throws.
				if ( basis<0 || basis > 4) {
					throw new FormulaFunctionArgumentException(
							"JRC00002374", 
							"",
							FormulaResources.getResourcesFactory(), 
							"ArgumentOutOfRange", 4);
				}
			}
		
			
			// The result type is number whether or not any value was present to check.
			return FormulaValueType.number;
		}

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValue evaluate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {
			
			// verify the argument types and ranges
	
			validate(args, environment);
	
			// validate has already run, so the dates are in order and both amounts are positive
			// before these casts.
			DateValue issue = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
			DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
			double investment = ((NumericValue) args[2].getFormulaValue()).getScaledDouble();
			double redemption = ((NumericValue) args[3].getFormulaValue()).getScaledDouble();
			// Used when no fifth argument is given.
			DayCountBasis basis = DayCountBasis.US30360;

			// have we been provided with an optional fifth parameter?
			if (args.length==5) {
				int code = ((NumberValue) args[4].getFormulaValue()).getInt();
				// validate has already limited code to 0 through 4.
				basis = DayCountBasis.forCode(code);
			}
	
			// this calculates the count and basis
			double[] result = CouponSchedule.dayCountAndBasis(issue, maturity, basis);
	
			// format the result to a double and return
			double rate = (redemption - investment) / investment * result[1] / result[0];
				
			// rate is (redemption - investment) / investment * result[1] / result[0]. For example,
			// investment 950, redemption 1000 and a result of {180, 360} give 50 / 950 * 2, about
			// 0.1053.
			return NumberValue.fromDouble(rate);
		}

	}

}
