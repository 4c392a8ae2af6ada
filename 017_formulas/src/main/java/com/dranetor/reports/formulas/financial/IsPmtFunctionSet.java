/*
 * Defines the ISPMT formula function and exposes it through a provider that holds one definition.
 * The function takes a rate, a period, a period count and a present value. It checks that a known
 * period count is not zero and returns a currency value: the rate times (period times present
 * value divided by period count, minus present value). evaluate reruns validate on the actual
 * values before doing the arithmetic.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

	class IsPmtFunctionSet implements FormulaFunctionProvider
	{
	
		private static IsPmtFunctionSet instance 			= new IsPmtFunctionSet();
		/**
		 * A single argument signature whose order fixes the indices read below: 0 rate, 1 period,
		 * 2 period count, 3 present value.
		 */
		private static final FormulaFunctionArgumentDefinition[][] isPmtArguments = {{
			FormulaFunctionArguments.rateArgument,
			FormulaFunctionArguments.periodArgument,
			FormulaFunctionArguments.periodCountArgument,
			FormulaFunctionArguments.presentValueArgument}};

		private static FormulaFunctionDefinition[] functions     = {	new IsPmtFunction(isPmtArguments[0]) };

		private IsPmtFunctionSet()
		{

		}

		public static IsPmtFunctionSet getInstance()
		{
			// The instance is created eagerly, and the private constructor keeps outside code from
			// making others.
			return instance;
		}

		public FormulaFunctionDefinition getFunction(int i)
		{
			// Index 0 is the only valid index; any other index throws
			// ArrayIndexOutOfBoundsException.
			return functions[i];
		}

		public int getFunctionCount()
		{
			return functions.length;
		}

		private static class IsPmtFunction extends BaseFormulaFunction
		{

			public IsPmtFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
			{
				super("ISPMT", "ispmt", argumentDefinitions);
			}

			public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{
			
				// A null value is not known yet, so the zero check is skipped; any non-zero count,
				// including a negative one, passes.
				if (arguments[2].getFormulaValue() != null)
				{
					double periodCount = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
					if (periodCount == 0)
					{
                        throw new FormulaFunctionArgumentException( com.dranetor.reports.formulas.ErrorMessages.getResources(),
                        		"ArgumentOutOfRange",2);
					}
				}
			
				return FormulaValueType.currency;
			}

			public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{
				// Rerunning validate here turns a zero period count into an argument error before
				// it reaches the division below.
				validate(arguments,invocationEnv);
	
				double rate 			= ((NumberValue)arguments[0].getFormulaValue()).getDouble();
				double period 			= ((NumberValue)arguments[1].getFormulaValue()).getDouble();
				double periodCount 		= ((NumberValue)arguments[2].getFormulaValue()).getDouble();
				double presentValue 	= ((NumericValue)arguments[3].getFormulaValue()).getDouble();
			
				// Example: rate 0.1, period 1, count 4 and present value 1000 give 0.1 * (1*1000/4
				// - 1000) = 0.1 * -750 = -75.
				return CurrencyValue.fromDouble(rate * ((period * presentValue)/periodCount - presentValue));
			}
		}
	}
