/*
 * Implements the Left and Right formula functions, which take a string and a length and return the
 * result of StringUtil.left or StringUtil.right on them. Both subclass LeftRightFunction, so they
 * share its two-argument definition and its check that the length is not negative. Each evaluate
 * reruns that check before calling into StringUtil. getFunctionInstance maps index 0 to Left and
 * index 1 to Right.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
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

/**
 * LeftRightFunction
 * e.g.,
 * @example right("hello world", 5)
 */
class LeftRightFunctionFactory implements FormulaFunctionFactory
{
	private static LeftRightFunctionFactory INSTANCE = new LeftRightFunctionFactory();

	private LeftRightFunctionFactory()
	{
	}

	public static LeftRightFunctionFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * nFunctions must equal the number of cases in getFunctionInstance.
	 */
	private static interface Const
	{
		static final int nFunctions = 2;
	}

	private static abstract class LeftRightFunction extends FormulaFunctionBase
	{
		/**
		 * One argument array is shared by both functions: a string, then a length.
		 */
		private static FormulaFunctionArgumentDefinition[] ARGUMENTS = new FormulaFunctionArgumentDefinition[] {CommonArguments.string, CommonArguments.length};
		public LeftRightFunction(String functionName, String functionShortName)
		{
			super (functionName, functionShortName, ARGUMENTS);
		}
		/**
		 * Rejects only a negative length, reported against argument index 1; an empty string or a
		 * length of 0 passes, and a null length value is not checked.
		 */
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			// special case string arg == "" or length == 0 allowed
			//
			if (args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getInt() < 0)
			{
				throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
						"InvalidStringLengthValue", 1);
			}
			return FormulaValueType.string;
		}
	}

	private static class LeftFunction extends LeftRightFunction
	{
		public LeftFunction()
		{
			super("Left", "left");
		}
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			// Repeats the length check against the value now being evaluated, so a negative length
			// never reaches StringUtil.left.
			validate(args, env);
			return StringValue.fromString(StringUtil.left(
											((StringValue)args[0].getFormulaValue()).getString(),
										    ((NumberValue)args[1].getFormulaValue()).getInt()));
		}
	}
	private static class RightFunction extends LeftRightFunction
	{
		public RightFunction()
		{
			super("Right", "right");
		}
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			// The same check runs before StringUtil.right.
			validate(args, env);
			return StringValue.fromString(StringUtil.right(
											((StringValue)args[0].getFormulaValue()).getString(),
										    ((NumberValue)args[1].getFormulaValue()).getInt()));
		}
	}

	/**
	 * Each function is created once, when the class initialises, and the same object is returned
	 * by every lookup.
	 */
	private static LeftFunction   leftFunction   = new LeftFunction();
	private static RightFunction   rightFunction = new RightFunction();

	public FormulaFunctionDefinition getFunctionInstance(int n)
	{
		switch (n)
		{
			case 0: return leftFunction;
			case 1: return rightFunction;
		}
		// Any index other than 0 or 1 ends up here.
		throw new IndexOutOfBoundsException();
	}
	public int getNFunctionInstances()
	{
		return Const.nFunctions;
	}

}
