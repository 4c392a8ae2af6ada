package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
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
 * Factory for ISPMT over a rate, a period, a period count and a present value.
 */
class IspmtFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Returns the  IspmtFunctionFactory object.
	 * @return the  IspmtFunctionFactory object.
	 */
	public static IspmtFunctionFactory getIspmtFactory()
	{
		return instance;
	}

	/**
	 * Constructor.
	 */
	private IspmtFunctionFactory()
	{
	}

	/**
	 *  Only one instance needed.
	 */
	private static final IspmtFunctionFactory instance = new IspmtFunctionFactory();

	/**
	 * Arguments to 1 function.
	 */
	private static final FormulaFunctionArgumentDefinition [][] argumentDefinitions =
	{
		{CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods,
		 CommonArguments.presentValue}
	};

	/**
	 * Definition of functions implemented by this factory.
	 * See argumentDefinition array for details about arguments of each function.
	 */
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{
		new IspmtFunction(argumentDefinitions[0])
	};

	/**
	 * Get the i'th function supported by this factory.
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int i)
	{
		return functionDefinitions[i];
	}

	/**
	 * Get the number of functions supported by this factory.
	 */
	@Override
	public int getNFunctionInstances()
	{
		return functionDefinitions.length;
	}

	private static class IspmtFunction extends FormulaFunctionBase
	{
		public IspmtFunction( final FormulaFunctionArgumentDefinition[] argumentDefinitions)
		{
			super("ISPMT",
			"ispmt",
			argumentDefinitions);
		}

		/**
		 * @see FormulaFunctionDefinition#validate
		 */
		@Override
		public FormulaValueType validate( final FormulaValueReference args[],
										  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// check n period
			if (args[2].getFormulaValue() != null)
			{
				// Only an exact zero period count is rejected, since it is the divisor in
				// evaluate; negative or fractional counts are allowed.
				if (((NumberValue)args[2].getFormulaValue()).getDouble() == 0)
				{
					throw new FormulaFunctionArgumentException(
						"JRC00002448",
						"",
						FormulaResources.getResources(),
						"ArgumentOutOfRange",
						2);
				}
			}

			// all arguments valid - no need to check anymore
			return FormulaValueType.currency;
		}


		@Override
		public FormulaValue evaluate( final FormulaValueReference[] args,
									  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// validate parameters and get values
			validate(args, env);
			final double rate =  ((NumberValue)(args[0].getFormulaValue() )).getDouble();
			final double period =  ((NumberValue)(args[1].getFormulaValue() )).getDouble();
			final double nperiod =  ((NumberValue)(args[2].getFormulaValue() )).getDouble();
			final double pv =  ((NumericValue)(args[3].getFormulaValue() )).getScaledDouble();

			/*  ((period * pv / nperiod) - pv) * rate  */
			double result = (((period*pv)/nperiod)-pv)*rate;

			// The result is built from a scaled double because pv was read scaled.
			return CurrencyValue.fromScaledDouble(result);
		}
	}
}
