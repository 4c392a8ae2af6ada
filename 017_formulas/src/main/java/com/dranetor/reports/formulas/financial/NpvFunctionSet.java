/*
 * Defines the NPV formula function behind a provider with one definition, which takes a rate and a
 * values array. validate makes no checks and only reports a number result. evaluate divides each
 * entry by one more factor of (1 + rate) than the entry before it, starting with one factor for
 * the first entry, and returns the sum.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

	class NpvFunctionSet implements FormulaFunctionProvider
	{
	
		private static NpvFunctionSet instance 			= new NpvFunctionSet();
		/**
		 * The argument order fixes index 0 as the rate and index 1 as the values array.
		 */
		private static final FormulaFunctionArgumentDefinition[][] npvArguments = {{
			FormulaFunctionArguments.rateArgument,
			FormulaFunctionArguments.valuesArgument}};

		private static FormulaFunctionDefinition[] functions     = {	new NpvFunction(npvArguments[0]) };

		private NpvFunctionSet()
		{

		}

		public static NpvFunctionSet getInstance()
		{
			return instance;
		}

		public FormulaFunctionDefinition getFunction(int i)
		{
			return functions[i];
		}

		public int getFunctionCount()
		{
			return functions.length;
		}

		private static class NpvFunction extends BaseFormulaFunction
		{

			public NpvFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
			{
				super("NPV", "npv", argumentDefinitions);
			}

			public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{

				// With no argument checks, an empty values array reaches evaluate and yields 0.0.
				return FormulaValueType.number;
			}

			public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{
				validate(arguments,invocationEnv);
	
				double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
			
				FormulaValue values[] = ((ArrayValue)arguments[1].getFormulaValue()).getArray();
			
			
				double result = 0.0;
				double division = 1.0;
			
				for (int valuesIndex = 0; valuesIndex < values.length; valuesIndex++)
				{
					double value = ((NumericValue)values[valuesIndex]).getDouble();
				
					// The factor is applied before the value is added, so even the first value is
					// divided by (1 + rate) rather than left as it is.
					division *= (1.0 + rate);
					result  +=  (value/division);
				}
			
				// Example: rate 0.1 with values {110, 121} gives 110/1.1 + 121/1.21 = 100 + 100 =
				// 200.
				return NumberValue.fromDouble(result);
			}
		}
	}
