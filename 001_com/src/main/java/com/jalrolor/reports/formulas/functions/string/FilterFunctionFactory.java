/*
 * Implements the Filter formula function, which returns the strings of an array that contain the
 * search string, or, with the include flag false, the strings that do not contain it. Three
 * FilterFunction instances share one implementation and differ only in arity: two, three or four
 * arguments, taken from argumentSets. getFunctionInstance(n) returns entry n of filterFunctions.
 * evaluate first reruns validate, then reads the optional include flag (default true) and compare
 * mode (default 0, case-sensitive), and scans the array once to build a new string array.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

/**
 * FilterFunctionFactory
 */
class FilterFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Shared singleton; the private constructor keeps it the only instance.
	 */
	private static FilterFunctionFactory INSTANCE = new FilterFunctionFactory();

	private FilterFunctionFactory()
	{
	}

	public static FilterFunctionFactory getInstance()
	{
		return INSTANCE;
	}

	public FormulaFunctionDefinition getFunctionInstance(int n)
	{
		// n must lie in 0..2; any other value throws ArrayIndexOutOfBoundsException from the array
		// access.
		return filterFunctions[n];
	}

	public int getNFunctionInstances()
	{
		return filterFunctions.length;
	}

	private static class FilterFunction extends FormulaFunctionBase
	{
		/**
		 * Zero-length element array used when nothing matches.
		 */
		private static final FormulaValue[] EMPTY_VALUES = new FormulaValue[] {};

		public FilterFunction(FormulaFunctionArgumentDefinition[] ARGUMENTS)
		{
			super("Filter", "filter", ARGUMENTS);
		}

		/**
		 * last parameter shall be 0 or 1
		 */
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// Only the four-argument overload carries a compare mode, and a null value skips the
			// check; 1 turns on case-insensitive matching and 0 leaves it off.
			if (args.length == 4 && args[3].getFormulaValue() != null)
			{
				int val = ((NumberValue) args[3].getFormulaValue()).getInt();
				if (val != 0 && val != 1)
				{
					throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadCompareValue", 3);
				}
			}
			return FormulaValueType.stringArray;
		}

		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// Rerun here so that a compare mode which was null during validation is still
			// range-checked before it is used.
			validate(args, env);
			// get the string array from the first argument.
			FormulaValue[] formulaArray = ((ArrayValue) args[0].getFormulaValue()).getArray();

			String search = ((StringValue) args[1].getFormulaValue()).getString();

			boolean doInclude = true;
			if (args.length >= 3)
			{
				doInclude = (((BooleanValue) args[2].getFormulaValue())).getBoolean();
			}

			boolean doCaseInsensitive = false;
			if (args.length == 4)
			{
				doCaseInsensitive = (((NumberValue) args[3].getFormulaValue()).getInt() == 1);
			}

			int size = formulaArray.length;

			// now filter each string and add it to ArrayList that will
			// be returned.
			if (doCaseInsensitive)
			{
				// The search is lowercased once here, and each element is lowercased in the loop,
				// both with the client's locale, so in mode 1 "Ab" matches "cAB".
				search = search.toLowerCase(env.getFormulaClient().getLocale());
			}

			ArrayList resultList = new ArrayList();
			for (int i = 0; i < size; i++)
			{
				// Null elements are dropped from the result whatever the include flag.
				if (formulaArray[i] == null)
				{
					// no need to check nulls
					continue;
				}

				FormulaValue test = formulaArray[i];
				String testStr = ((StringValue) test).getString();

				int index;
				if (doCaseInsensitive)
				{
					index = testStr.toLowerCase(env.getFormulaClient().getLocale()).indexOf(search);
				}
				else
				{
					// An empty search string is found at index 0 in every string, so include keeps
					// every non-null element and exclude keeps none.
					index = testStr.indexOf(search);
				}

				// keep the string when whether it was found matches the include flag
				if ((index != -1) == doInclude)
				{
					// For example, with ["Apple","banana"] and search "an", include true keeps
					// "banana" and include false keeps "Apple"; a new StringValue is built from
					// the element's text.
					resultList.add(StringValue.fromString(testStr));
				}

			}

			if (resultList.size() == 0)
			{
				// Building from EMPTY_VALUES with an explicit element type keeps the result typed
				// as a string array even when it has no elements.
				return ArrayValue.fromArray(EMPTY_VALUES, FormulaValueType.string);
			}

			return ArrayValue.fromList(resultList);
		}

	}

	/**
	 * Row k holds the arguments of overload k; each row extends the previous one by one trailing
	 * optional argument.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
			new FormulaFunctionArgumentDefinition[][]
	{
			{
				CommonArguments.strArrayList,
				CommonArguments.searchString
			},
			{
				CommonArguments.strArrayList,
				CommonArguments.searchString,
				CommonArguments.include
			},
			{
				CommonArguments.strArrayList,
				CommonArguments.searchString,
				CommonArguments.include,
				CommonArguments.numberCompare
			},
	};

	private static final FormulaFunctionDefinition[] filterFunctions =
	{
			new FilterFunction(argumentSets[0]),
			new FilterFunction(argumentSets[1]),
			new FilterFunction(argumentSets[2])
	};

}
