/*
 * Implements the ToWords formula function, which spells out a number as text through
 * ToWordsUtil.toWords using the client locale. Three overloads take the number alone, the number
 * plus a count of decimal places, or both plus a form type; getFunctionInstance(n) indexes
 * toWordsFunctions. validate records on the formula info that ToWords is used and checks any
 * optional values that are not null. evaluate reruns validate, then fills in defaults of 0 for
 * both optional values.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * ToWordsFunction
 */
class ToWordsFunctionFactory2 implements FormulaFunctionFactory
{
	private static ToWordsFunctionFactory2 INSTANCE = new ToWordsFunctionFactory2();

	private ToWordsFunctionFactory2()
	{
	}

	public static ToWordsFunctionFactory2 getInstance()
	{
		return INSTANCE;
	}

	public FormulaFunctionDefinition getFunctionInstance(int n)
	{
		return toWordsFunctions[n];
	}

	public int getNFunctionInstances()
	{
		return toWordsFunctions.length;
	}

	private static class ToWordsFunction extends FormulaFunctionBase
	{
		/**
		 * Upper bound for the decimal-places argument; validate accepts 0 through 10 inclusive.
		 */
		final static int MAX_DECIMAL_PLACES = 10;

		public ToWordsFunction(FormulaFunctionArgumentDefinition[] ARGUMENTS)
		{
			super("ToWords", "towords", ARGUMENTS);
		}

		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// The flag is set on every validation, before any range check can throw.
			env.getFormulaInfo().dependsOnToWordsFunction(true);

			if ( args.length >= 2 && args[1].getFormulaValue() != null)
			{
				int nDecimalPlaces = ((NumberValue)(args[1].getFormulaValue())).getInt();
				if (nDecimalPlaces > MAX_DECIMAL_PLACES || nDecimalPlaces < 0)
				{
					throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "NDecimalPlacesOutofRange", 1);
				}
			}

			if ( args.length == 3 && args[2].getFormulaValue() != null)
			{
				// Only form types 0, 1 and 2 are accepted; anything else is reported against
				// argument index 2.
				int formtype = ((NumberValue)(args[2].getFormulaValue())).getInt();
				if (formtype > 2 || formtype < 0)
				{
					throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidFormType", 2);
				}
			}

			return FormulaValueType.string;
		}

		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			validate(args, env);

			// The number is read as a double through NumericValue.
			double num = ((NumericValue) args[0].getFormulaValue()).getDouble();
			int nDecimalPlaces = 0;
			int formtype = 0;

			if (args.length >= 2)
			{
				nDecimalPlaces = ((NumberValue)(args[1].getFormulaValue())).getInt();
				if (args.length == 3)
				{
					formtype = ((NumberValue)(args[2].getFormulaValue())).getInt();
				}
			}

			// ToWordsUtil.toWords takes the form type before the decimal places, the reverse of
			// the formula's argument order.
			String result = ToWordsUtil.toWords(env.getFormulaClient().getLocale(), num, formtype, nDecimalPlaces);

			if (result.length() == 0)
			{
				// An empty result is returned as the shared StringValue.empty.
				return (StringValue.empty);
			} else
			{
				return StringValue.fromString(result);
			}
		}
	}

	/**
	 * The form-type argument is built here as a CommonArguments named "formtype" with a number
	 * value type.
	 */
	private static final FormulaFunctionArgumentDefinition formTypeArgument = new CommonArguments("formtype", FormulaValueTypeReference.numberValue);

	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
			new FormulaFunctionArgumentDefinition[][]
	{
			{
					CommonArguments.currX
			},
			{
					CommonArguments.currX, CommonArguments.nPlaces
			},
			{
					CommonArguments.currX, CommonArguments.nPlaces, formTypeArgument
			}
	};

	private static FormulaFunctionDefinition[] toWordsFunctions =
	{
			new ToWordsFunction(argumentSets[0]),
			new ToWordsFunction(argumentSets[1]),
			new ToWordsFunction(argumentSets[2])
	};

}
