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
 * <p>The FormulaFunctionFactory and FormulaFunctionDefinition
 * which implement the formula Rate function.</p>
 *
 */
class RateFactory implements FormulaFunctionFactory {

	/** 
	 * The singular instance of this class.
	 */
	private static final RateFactory rateFactory = new RateFactory();

	/**
	 * Returns the singular instance of this factory.
	 * 
	 * @return the singular instance
	 */
	public static RateFactory getRateFactory() {
		return rateFactory;
	}

	private RateFactory() {
	   
	}

// RATE(nperiods, payment, presentValue, [futureValue], [paymentType], [guess])	

	private static final FormulaFunctionArgumentDefinition[][] rateArguments = {
		{CommonArguments.nPeriods, CommonArguments.payment, 
			CommonArguments.presentValue},
		{CommonArguments.nPeriods, CommonArguments.payment, 
		CommonArguments.presentValue, CommonArguments.futureValue},
		{CommonArguments.nPeriods, CommonArguments.payment, 
		 	CommonArguments.presentValue, CommonArguments.futureValue,
		 	CommonArguments.paymentType},
		{CommonArguments.nPeriods, CommonArguments.payment, 
			CommonArguments.presentValue, CommonArguments.futureValue,
			CommonArguments.paymentType, CommonArguments.guess }
	};

	/**
	 * Four overloads, taking three up to six arguments; each definition is built from the argument
	 * row with the same index.
	 */
	private static final FormulaFunctionDefinition[] rateDefinitions = {
		new RateFunction(rateArguments[0]), 
		new RateFunction(rateArguments[1]),
		new RateFunction(rateArguments[2]),
		new RateFunction(rateArguments[3])
	};


	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx) {
		return rateDefinitions[idx];
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	@Override
	public int getNFunctionInstances() {
		return rateDefinitions.length;
	}

	/**
	 * The formula function definition which implements the
	 * "Rate" financial function.
	 */
	private static class RateFunction extends FormulaFunctionBase {
		/**
		 * Constructs the "Rate" formula function
		 * @param argumentList the list of arguments which this 
		 * function expects.
		 */
		public RateFunction(FormulaFunctionArgumentDefinition[] argumentList) {
			super("Rate", "rate", argumentList);
		}

	
		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValueType validate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// now verify the argument validity

			// check that number of periods is greater than zero

			if ( args[0].getFormulaValue() != null ) {
				double periods = ((NumberValue) args[0].getFormulaValue()).getDouble();
					
				// A non-positive number of periods is rejected; position 0 marks the first
				// argument.
				if (periods <= 0.0) {
					throw new FormulaFunctionArgumentException(
						"JRC00002438",  
						"", 
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						0);
				}
			}
				
			// verify optional payment type argument
							
			if (args.length >= 5 && args[4].getFormulaValue()!=null) {
				// verify the argument validity
				
				int paymentType = ((NumberValue) args[4].getFormulaValue()).getInt();

				// Payment type must be 0 (end of period) or 1 (start of period).
				if ( paymentType!=0 && paymentType!=1) {
					throw new FormulaFunctionArgumentException(
						"JRC00002439",  
						"", 
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						4);
				}
				
			}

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
			
			// verify the argument types and ranges for the Rate Function
	
			validate(args, environment);
			
			double n = ((NumberValue) args[0].getFormulaValue()).getDouble();		// num periods
			double pyment =((NumericValue) args[1].getFormulaValue()).getDouble();	// pyment
			double pv = ((NumericValue) args[2].getFormulaValue()).getDouble();		// present value
			
			double fv = 0;		// future value
		
			// An omitted future value and payment type both default to 0, with payments at the end
			// of each period.
			if ( args.length >= 4) {		// future value
				fv = ((NumericValue) args[3].getFormulaValue()).getDouble();
			}

			int type = 0;		// pyment type, end = 0,beginning = 1
		
			if ( args.length >= 5) {				// pyment type
				type = ((NumberValue) args[4].getFormulaValue()).getInt();
			}
		
			// Without a sixth argument the solver starts from 0.1; it stops at a tolerance of
			// 0.0000001.
			double guess = 0.1;		// default guess
		
			if ( args.length == 6) {				// guess	
				guess = ((NumberValue) args[5].getFormulaValue()).getDouble();
			}

			// now solve for the missing interest rate
	
			double interest = new RateSolver(n,pyment,pv,fv,type).solve(guess, 0.0000001);
	
			return NumberValue.fromDouble(interest);			
		}

	}

	/**
	 * Used by the Rate function to solve for the interest rate
	 * which satisfies a given set of cash flow parameters.  This only offers the
	 * npv method; the rest of the implementation of CashFlowFunction is used.
	 */
	private static class RateSolver extends CashFlowFunction {

		/**
		 * Despite its name, this field receives the number of periods, the first constructor
		 * argument.
		 */
		private double rate;		// number of periods
		private double payment;		// periodic payment (accumulation)
		private double presentValue;// present value (loan amount)
		private double futureValue;	// future value (redemption)
		/**
		 * Used as a 0 or 1 factor: a type of 1 multiplies each payment by (1 + interest), one
		 * extra period of growth.
		 */
		private double paymentType;	// payment at end (0) or beginning (1) of period
	
		/**
		 * Constructor.
		 */
		RateSolver(double rate, double payment, double presentValue, double futureValue, double paymentType ) {
			this.rate=rate;
			this.payment=payment;
			this.presentValue=presentValue;
			this.futureValue=futureValue;
			this.paymentType=paymentType;
		} 

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.functions.financial.CashFlowFunction#npv(double)
		 */
		@Override
		public double npv(double interest) {

			// f = (1 + interest)^n, where the field rate holds the number of periods n. The
			// returned sum is the balance at the end of the term. Example: n 2, payment -576.19,
			// present value 1000, future value 0, type 0 and interest 0.1 give 1000 * 1.21 -
			// 576.19 * 2.1 + 0, which is about 0, so 0.1 is the rate for those values.
			double 
				f = Math.pow((1+interest), rate);

 			// The zero test keeps (f - 1) / interest from dividing by zero; that quotient tends to
 			// n as interest tends to 0, so payment * n continues the formula without a jump. The
 			// comparison is exact, so only an interest of exactly 0.0 takes this branch.
 			if (interest == 0.0) {

 				// without interest the cash flows simply add up
				
				return payment * rate + presentValue + futureValue;
 			}

			 // annuity value of the cash flows at the given interest
 			
			return
					presentValue * f									// present value of cash received
				+	payment * (1 + interest * paymentType) * (f-1)/interest	// present value (payment due at end)	
				+	futureValue;										// future value (redemption)			
			}
	}
}
