package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/*
	This class provides a singleton instance of function definitions
	to get the singleton of a class:	LeftRightFunctions.getInstance();
*/

class LeftRightFunctions implements FormulaFunctionProvider {

	/*
		References to the singleton of this class and singletons of all the
		functions contained in this class are saved in the following
		members
	*/
	private static LeftRightFunctions instance = new LeftRightFunctions();
	private static LeftFunction leftFunction = new LeftFunction();
	private static RightFunction rightFunction = new RightFunction();

	/*
		This constructor is defined as private so that only one instance
		can be created. Use getInstance() instead.
	*/

	private LeftRightFunctions() {}

	/* Returns the singleton of this class */
	public static LeftRightFunctions getInstance() {
		return instance;
	}

	/* Returns the singleton of the specified function in this class */
	public FormulaFunctionDefinition getFunction(int ordinal) {
		// Ordinals are 0 for Left and 1 for Right. getFunctionCount must stay equal to the number
		// of cases, or callers counting up to it will hit the exception.
		switch(ordinal)	{
			case 0:
				return leftFunction;
			case 1:
				return rightFunction;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/* Returns the number of functions defined in this class */
	public int getFunctionCount() {
		return 2;
	}

/**
 * Validates the Right function
 * and it's arguments.
 */
private static class RightFunction extends StringLengthFunction
{
	public RightFunction()
	{
		super("Right", "right");
	}

	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		// validate is run again here because it is the only place a negative length is rejected.
		// Without it, StringUtil would receive the negative count.
		validate(arguments, environment);

		// The first argument is read as the string and the second as an integer count, in the
		// strArgument, lengthArgument order declared below.
		return StringValue.fromString(
			StringUtil.right(((StringValue)arguments[0].getFormulaValue()).getString(),
					   ((NumberValue)arguments[1].getFormulaValue()).getInt()));
	}
}

/**
 * Validates the Left function
 * and it's arguments.
 */
private static class LeftFunction extends StringLengthFunction
{
	public LeftFunction()
	{
		super("Left", "left");
	}

	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		validate(arguments, environment);

		return StringValue.fromString(
			StringUtil.left(((StringValue)arguments[0].getFormulaValue()).getString(),
					   ((NumberValue)arguments[1].getFormulaValue()).getInt()));
	}
}

/* Private Class to define common stuff for the Right and Left functions */
private static abstract class StringLengthFunction extends BaseFormulaFunction
{
	/*
		Array of the FormulaFunctionArgumentDefinition to be used by the FormulaFunctionDefinition
		functions defined in this class
	*/
	private static FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[] {
			FormulaFunctionArguments.strArgument,
			FormulaFunctionArguments.lengthArgument
	};

	/**
	 * Both subclasses share this one argument list, so Left and Right always take exactly a string
	 * and then a length.
	 */
	public StringLengthFunction(String name, String localizableName)
	{
		super(name, localizableName, argumentDefinitions);
	}
	
	public FormulaValueType validate(FormulaValueReference[] argumentValues, final FormulaEnvironment environment)
	throws FormulaFunctionCallException {
		// The length value can be null when validate runs, and the range check is then skipped.
		// evaluate calls validate again before casting the value.
		if( argumentValues[1].getFormulaValue() != null )
		{
			int length = ((NumberValue)argumentValues[1].getFormulaValue()).getInt();
			// Zero is allowed. Only negative counts raise the error, which is reported against
			// argument index 1.
			if ( length < 0 )
				throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "InvalidStringLengthValue", 1 );
		}
	return FormulaValueType.string;
	}
}
}
