/*
 * Implements the single-overload Picture formula function, which fills each placeholder of a
 * picture string with the next character of a source string. evaluate walks the picture once and
 * copies non-placeholder characters unchanged. Placeholders left over once the source runs out are
 * dropped, and any source characters the picture did not use are appended at the end. validate
 * does no checks and only reports the string result type.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Picture function: fills the placeholders of a picture string with the
 * characters of a string.
 */
class PictureFunctionFactory implements FormulaFunctionFactory
{
	private static PictureFunctionFactory INSTANCE = new PictureFunctionFactory();

	private PictureFunctionFactory()
	{
	}

	public static PictureFunctionFactory getInstance()
	{
		return INSTANCE;
	}

	public FormulaFunctionDefinition getFunctionInstance(int n)
	{
		// Only index 0 exists, matching the count of 1 returned by getNFunctionInstances.
		if (n != 0)
		{
			throw new IndexOutOfBoundsException();
		}
		return pictureFunction;
	}

	public int getNFunctionInstances()
	{
		return 1;
	}

	private static class PictureFunction extends FormulaFunctionBase
	{
		public PictureFunction(FormulaFunctionArgumentDefinition[] ARGUMENTS)
		{
			super("Picture", "picture", ARGUMENTS);
		}

		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.string;
		}

		/**
		 * substitute x's in second argument with consequetive letters from first argument,
		 * apppend remaining string if needed.
		 * substitution is case-insensitive.
		 */
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			validate(args, env);
			String str = ((StringValue) args[0].getFormulaValue()).getString();
			String format = ((StringValue) args[1].getFormulaValue()).getString();

			StringBuilder buildStr = new StringBuilder();
			int nextStr = 0;
			for (int i = 0; i < format.length(); ++i)
			{
				// Each picture character is passed through StringUtil.toLowerCaseEng before it is
				// compared with PLACEHOLDER_CHAR.
				if (StringUtil.toLowerCaseEng(format.charAt(i)) == PLACEHOLDER_CHAR)
				{
					// if out of str the placeholder is dropped
					if (nextStr < str.length())
					{
						// nextStr counts the source characters consumed so far and never passes
						// str.length().
						buildStr.append(str.charAt(nextStr++));
					}
				}
				else
				{
					buildStr.append(format.charAt(i));
				}
			}
			// append unused
			//
			buildStr.append(str.substring(nextStr));
			// For example, source "abc12" with picture "xx-x" gives "ab-c" from the loop and "12"
			// from the tail, so "ab-c12"; source "ab" with picture "x-x-x" gives "a-b-" and an
			// empty tail.
			return StringValue.fromString(buildStr.toString());
		}

	}

	private static final char PLACEHOLDER_CHAR = 'x';

	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
			new FormulaFunctionArgumentDefinition[][]
	{
			{
				CommonArguments.string,
				CommonArguments.picture
			}
	};

	private static final FormulaFunctionDefinition pictureFunction;

	/**
	 * Static initialisers run in source order, so argumentSets is already filled when this block
	 * builds the function from argumentSets[0].
	 */
	static
	{
		pictureFunction = new PictureFunction(argumentSets[0]);
	}
}
