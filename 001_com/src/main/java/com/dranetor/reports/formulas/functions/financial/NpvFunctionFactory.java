package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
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

/**
 * Factory for NPV over a rate and an array of values.
 */
class NpvFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Returns the  NpvFunctionFactory object.
	 * @return the  NpvFunctionFactory object.
	 */
	public static NpvFunctionFactory getNpvFactory()
	{
		return instance;
	}

	/**
	 * Constructor.
	 */
	private NpvFunctionFactory()
	{
	}

	/**
	 *  Only one instance needed.
	 */
	private static final NpvFunctionFactory instance = new NpvFunctionFactory();

	/**
	 * Arguments to 1 function.
	 */
	private static final FormulaFunctionArgumentDefinition [][] argumentDefinitions =
	{
		{CommonArguments.rate, CommonArguments.currencyValuesArray}
	};

	/**
	 * Definition of functions implemented by this factory.
	 * See argumentDefinition array for details about arguments of each function.
	 */
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{
		new NpvFunction(argumentDefinitions[0])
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

	private static class NpvFunction extends FormulaFunctionBase
	{
		public NpvFunction(FormulaFunctionArgumentDefinition[] argDefs)
		{
			super("NPV",
			"npv",
			argDefs);
		}

		@Override
		public FormulaValueType validate( final FormulaValueReference refs[],
										  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// all arguments valid - no need to check anymore
			return FormulaValueType.number;
		}


		@Override
		public FormulaValue evaluate( final FormulaValueReference args[],
									  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// validate parameters and get values
			validate(args, env);
			// The rate is not range-checked, so a rate of -1 makes the discount zero and the
			// division gives infinity or NaN.
			final double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
			FormulaValue[] values = ((ArrayValue)args[1].getFormulaValue()).getArray();

			double discount = 1.0;
			double npv = 0.0;
			for (int i = 0; i < values.length; i++)
			{
				// get discount factor applied to this value
				discount *= (1.0 + rate);
				npv += ((NumericValue)values[i]).getScaledDouble() / discount;
			}
			// An empty array leaves npv at 0.
			return NumberValue.fromScaledDouble(npv);
		}
	}
}
