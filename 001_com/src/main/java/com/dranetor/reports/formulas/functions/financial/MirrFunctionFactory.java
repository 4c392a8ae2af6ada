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
 * Factory for the MIRR formula function; a single shared instance serves one definition taking a
 * values array, a finance rate and a reinvest rate.
 */
class MirrFunctionFactory implements FormulaFunctionFactory {
	/**
	 * Returns the  MirrFunctionFactory object.
	 * @return the  MirrFunctionFactory object.
	 */
	public static MirrFunctionFactory getMirrFactory() {
		return instance;
	}

	private MirrFunctionFactory() {
	}

	//only one instance needed
	private static final MirrFunctionFactory instance = new MirrFunctionFactory();

	/**
	 * Arguments to 1 function.
	 */
	private static final FormulaFunctionArgumentDefinition [][] argumentDefinitions =
	{
		{
			CommonArguments.currencyValuesArray,
			CommonArguments.financeRate,
			CommonArguments.reinvestRate
		}
	};

	/**
	 * Definition of functions implemented by this factory.
	 * See argumentDefinition array for details about arguments of each function.
	 */
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{
		new MirrFunction(argumentDefinitions[0])
	};


	/**
	 * Get the i'th function supported by this factory.
	 *
	 * @param i The zero-based ith function in this factory.
	 * @return Returns the definition for the function at the ith location.
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int i) {
		return functionDefinitions[i];
	}


	/**
	 * Get the number of functions supported by this factory.
	 *
	 * @return Returns the number of functions supported by this factory.
	 */
	@Override
	public int getNFunctionInstances() {
		return functionDefinitions.length;
	}

	private static class MirrFunction extends FormulaFunctionBase {

		public MirrFunction( final FormulaFunctionArgumentDefinition[] argumentDefinitions) {
			super(
			"MIRR",
			"mirr",
			argumentDefinitions );
		}

		/**
		 * @see FormulaFunctionDefinition#validate
		 */
		@Override
		public FormulaValueType validate( final FormulaValueReference[] args, final FormulaEnvironment env)
		throws FormulaFunctionCallException {
			// The sign check only runs once the values array is known; when it is null the
			// declared return type is still reported.
			if(args[0].getFormulaValue() != null )	{
			 FormulaValue[] fv = ((ArrayValue)args[0].getFormulaValue()).getArray();
			 int negativeCount = 0;
			 int positiveCount = 0;
			 for (int i = 0; i < fv.length; i++) {
			   // The loop stops counting positives after the first one, since only the presence of
			   // at least one positive value matters.
			   double d = ((NumericValue)fv[i]).getScaledDouble();
			  if (d < 0) ++negativeCount;
			  else if(positiveCount == 0 && d > 0) ++positiveCount;
			 }

				// MIRR needs both an outflow and an inflow; an array of all zeros, all positives
				// or all negatives is rejected here, which also keeps the division below off a
				// zero denominator.
				if (positiveCount == 0 || negativeCount == 0) {
				 final String[] Params = new String[1];
				 Params [0] = "MIRR"; // name of the function
				 throw new FormulaFunctionArgumentException(
				  "JRC00002393",
				  "",
				  FormulaResources.getResources(),
				  "InvalidValuesArray",
				  Params,
				  0);
				}
			}
			 return FormulaValueType.number;
		}


		@Override
		public FormulaValue evaluate( final FormulaValueReference[] args,
									  final FormulaEnvironment env)
									  throws FormulaFunctionCallException {
		    // validate parameters and get currencyValuesArray
			validate(args, env);
			FormulaValue [] valuesArray = ((ArrayValue)args[0].getFormulaValue()).getArray();
				
			// get financeRate, reinvestRate;
			double financeRate = ((NumberValue)(args[1].getFormulaValue() )).getDouble();
			double reinvestRate = ((NumberValue)(args[2].getFormulaValue() )).getDouble();

			double gainReturn= 1.0;
			double costOfInvestment = 1.0;

			double negativeValues = 0;
  		    double positiveValues = 0;

			int n = valuesArray.length;
			for (int i = 0; i < n; i++) {
			  // Positive values are walked from the end so that the last value is compounded zero
			  // times and the first n-1 times at the reinvest rate.
			  double reversedTmpDouble = ((NumericValue)valuesArray[n - i - 1]).getScaledDouble();
				if (reversedTmpDouble > 0) {
				  positiveValues += reversedTmpDouble * gainReturn;
				}
				// Negative values are walked from the start and discounted at the finance rate, so
				// the first value is divided by 1 and the i'th by (1+financeRate)^i.
				double tmpDouble = ((NumericValue)valuesArray[i]).getScaledDouble();
				if (tmpDouble < 0) {
				  negativeValues += tmpDouble / costOfInvestment;
				}
				gainReturn *= (1.0 + reinvestRate);
				costOfInvestment *= (1.0 + financeRate);
			}
			// The result is the (n-1)'th root of future inflows over present outflows, minus 1.
			// For example, values {-100, 0, 121} at 0% finance and reinvest give (121/100)^(1/2) -
			// 1 = 0.1. A single-element array is already rejected by validate, so n-1 is never
			// zero here.
			double result = Math.pow(((-positiveValues) / negativeValues), 1/(double)(n - 1)) - 1;
			return NumberValue.fromDouble(result);
		}
	}
}
