/*
 * Defines the YearFrac formula function: a two-date form and a form that adds a basis code between
 * 0 and 4. The factory keeps one shared YearFracFunction per argument list and returns them by
 * index. evaluate runs validate first and defaults the basis to US30360. It puts the dates in
 * order, asks CouponSchedule for a day count and basis, and returns their ratio.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
 * classes which implement the formula YearFrac function.</p>
 * 
 */
class YearFracFactory implements FormulaFunctionFactory {


	/** 
	 * The singular instance of this class.
	 */
	private static final YearFracFactory yearFracFactory = 
		new YearFracFactory();

	/**
	 * Returns the singular instance of this factory.
	 * 
	 * @return the singular instance
	 */
	public static YearFracFactory getYearFracFactory() {
		return yearFracFactory;
	}

	/**
	 * Private, so yearFracFactory is the only instance.
	 */
	private YearFracFactory() {
	   
	}

	/**
	 * Row 0 has the two dates and row 1 adds basis; yearFracDefinitions builds one function from
	 * each row in the same order.
	 */
	private static final FormulaFunctionArgumentDefinition[][] yearFracArguments = {
			{CommonArguments.startDate, CommonArguments.endDate},
			{CommonArguments.startDate, CommonArguments.endDate,
					CommonArguments.basis}
	};



	private static final FormulaFunctionDefinition[] yearFracDefinitions = {
		new YearFracFunction(yearFracArguments[0]), 
		new YearFracFunction(yearFracArguments[1]),
	};

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx) {
		// idx outside 0 to getNFunctionInstances() - 1 throws ArrayIndexOutOfBoundsException.
		return yearFracDefinitions[idx];
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	@Override
	public int getNFunctionInstances() {
		return yearFracDefinitions.length;
	}

	private static class YearFracFunction extends FormulaFunctionBase {
		/**
		 * Constructs the "YearFrac" formula function
		 * @param argumentList the list of arguments which this 
		 * function expects.
		 */
		public YearFracFunction(FormulaFunctionArgumentDefinition[] argumentList) {
			super("YearFrac", "yearfrac", argumentList);
		}

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		@Override
		public FormulaValueType validate(
			FormulaValueReference[] args,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {
			
			// The dates are not checked here, because evaluate swaps them when they are reversed.
			if (args.length==3 && args[2].getFormulaValue()!=null) {
			  	// verify the argument validity
				int basis = ((NumberValue) args[2].getFormulaValue()).getInt();
	
				// Codes 0 through 4 are accepted; anything else throws, reporting argument
				// position 2.
				if ( basis<0 || basis > 4) {
					throw new FormulaFunctionArgumentException("JRC00002361", 
						"",	
						FormulaResources.getResourcesFactory(), 
						"ArgumentOutOfRange", 
						2);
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
			
			// verify the argument types and ranges

			validate(args, environment);
	
			// Only the date part of each value is used.
			DateValue start = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
			DateValue end = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
			DayCountBasis basis = DayCountBasis.US30360;

			// have we been provided with an optional third parameter?
			if (args.length==3) {
				// Already known to be within 0 to 4, because validate ran first.
				int offsetCode = ((NumberValue) args[2].getFormulaValue()).getInt();
				basis = DayCountBasis.forCode(offsetCode);
			}
			
		   // ensure that the startDate is before the endDate
		   if (end.getCRDate() < start.getCRDate()) {
		   	   // Swapping makes the argument order irrelevant: YearFrac(b, a) is computed exactly
		   	   // like YearFrac(a, b). Equal dates are left as they are.
		   	   DateValue temp = end;
		   	   end = start;
		   	   start = temp;
		   }
		   
			double[] result = CouponSchedule.dayCountAndBasis(start, end, basis);

			// The cast binds to result[0] alone, so the count is truncated toward zero before a
			// floating-point division. For example, {182.7, 360} gives 182 / 360, about 0.5056.
			return NumberValue.fromDouble((int) result[0] / result[1]);
		}

	}

}
