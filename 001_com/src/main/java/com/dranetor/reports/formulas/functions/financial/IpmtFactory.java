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

/**
 * <p> The factory which produces the IPmt formula functions.</p>
 *
 */
class IpmtFactory implements FormulaFunctionFactory {

	/** 
	 * The singular instance of this factory.
	 */
	private static final IpmtFactory ipmtFactory = new IpmtFactory();

	/**
	 * Returns the singular instance of this factory.
	 * 
	 * @return the singular instance
	 */
	public static IpmtFactory getIpmtFactory() {
		return ipmtFactory;
	}

	private IpmtFactory() {
	   
	}

	// IPMT(rate, period, nperiods, presentValue, futureValue, paymentType)
	private static final FormulaFunctionArgumentDefinition[][] ipmtArguments = {
		{CommonArguments.rate, CommonArguments.period,
			CommonArguments.nPeriods, CommonArguments.presentValue},
		{CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods,
			CommonArguments.presentValue, CommonArguments.futureValue,},
		{CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods,
			CommonArguments.presentValue, CommonArguments.futureValue,
			CommonArguments.paymentType},
	};
	
	private static final FormulaFunctionDefinition[] ipmtDefinitions = {
		new IpmtFunction(ipmtArguments[0]), 
		new IpmtFunction(ipmtArguments[1]), 
		new IpmtFunction(ipmtArguments[2]), 

	};


	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx) {
		return ipmtDefinitions[idx];
	}

	/* 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	@Override
	public int getNFunctionInstances() {
		return ipmtDefinitions.length;
	}

	/**
	 * Implementation of the formula IPmt function.
	 */
	private static class IpmtFunction extends FormulaFunctionBase {
		/**
		 * Constructor of IPmt function
		 * @param argumentList the array of IPmt aguments
		 */
		public IpmtFunction(FormulaFunctionArgumentDefinition[] argumentList) {
			
			super("IPmt", "ipmt", argumentList);

		}

		/* 
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValueType validate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// now verify the argument validity

			// check that index is greater than zero
			if ( args[1].getFormulaValue() != null ) {
				double index = ((NumberValue) args[1].getFormulaValue()).getDouble();
					
				// Periods are counted from 1, so zero and negative periods are rejected.
				if (index <= 0.0) {
					throw new FormulaFunctionArgumentException(
							"JRC00002367",
							"", 
							FormulaResources.getResourcesFactory(), 
							"ArgumentOutOfRange", 
							1);
				}
										}
				
			// check that number of periods is greater than zero, and not less than the index
				
			if ( args[2].getFormulaValue() !=null ) {
				double periods = ((NumberValue) args[2].getFormulaValue()).getDouble();
					
				if (periods <= 0.0) {
					throw new FormulaFunctionArgumentException(
						"JRC00002368",  
						"", 
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						2);
				}
				
				// The period may equal but not exceed the number of periods; this is checked only
				// when both values are known.
				if (args[1].getFormulaValue()!=null 
					&& ((NumberValue) args[1].getFormulaValue()).getDouble() > periods) {
					throw new FormulaFunctionArgumentException(
						"JRC00002369", 
						"", 
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						1);
				}
										}
										
			// verify optional payment type argument
							
			if (args.length == 6 && args[5].getFormulaValue()!=null) {
				// verify the argument validity
				
				int pYype = ((NumberValue) args[5].getFormulaValue()).getInt();

				// Payment type must be 0 (end of period) or 1 (start of period).
				if ( pYype!=0 && pYype!=1) {
					throw new FormulaFunctionArgumentException(
						"JRC00002370",  
						"", 
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						5);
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
			
			// verify the argument types and ranges
	
			validate(args, environment);
	
			// grab rate, period, number of periods and values
	
			double r = ((NumberValue) args[0].getFormulaValue()).getDouble();	// interest rate
			double n = ((NumberValue) args[1].getFormulaValue()).getDouble();	// period 
			double pn = ((NumberValue) args[2].getFormulaValue()).getDouble();	// number of periods
			double pv = ((NumericValue) args[3].getFormulaValue()).getScaledDouble();	// present value
			double fv = 0;					// future value
	
			// An omitted future value defaults to 0 and an omitted payment type to 0, the end of
			// the period.
			if ( args.length >= 5) {										// future value
				fv = ((NumericValue) args[4].getFormulaValue()).getScaledDouble();
			}
					
			int due = 0;							// payment due at end or beginning of period?
		
			if ( args.length == 6) {				// payment due at beginning or end?				
				due = ((NumberValue) args[5].getFormulaValue()).getInt();
			}

			double interest = 0;
		   	
			// No interest is charged when the rate is zero, or when payments fall at the start of
			// each period and this is the first one, since that payment comes before any interest
			// accrues. The zero-rate test also keeps fvif - 1 from being zero below.
			if ( r!=0 && !(due==1 && n==1) ) 
			{
				// pvif = (1+r)^(n-1) grows the present value to the start of period n, and fvif =
				// (1+r)^pn spans the whole term. The result is the negated interest share of the
				// payment for period n. Example: r 0.1, n 2, pn 2, pv 1000, fv 0, due 0 give -110
				// + 57.62 = -52.38, the interest on the 523.81 still owed after a first payment of
				// 576.19.
				double pvif = Math.pow(1 + r, n-1);		// present value interest factor
				double fvif = Math.pow(1 + r, pn);		// present value interest factor for future value
				double c = 1 + r * due;					// compensation - due = 0 or 1
						
				// calculate the interest component for the specified period
				
				interest =  -pv * pvif * r / c -
						   -(pv * fvif + fv) * r / c / (fvif-1) * (pvif - 1); 
			}
			
			// The result is returned as a scaled value, matching the scaled present and future
			// values it is computed from.
			return NumberValue.fromScaledDouble(interest);
	
			}	
		}

}
