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
	to get the singleton of a class:	InStrRevFunctions.getInstance();
*/

class InStrRevFunctions implements FormulaFunctionProvider {

	/*
		References to the singleton of this class and singletons of all the
		functions contained in this class are saved in the following
		members
	*/
	private static InStrRevFunctions instance = new InStrRevFunctions();
	/*
		Array of the FormulaFunctionDefinitions. Each element is an array of
		all the argument definitions that can be used for functions
	*/
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
			{ FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument },
			{ FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument, FormulaFunctionArguments.startArgument },
			{ FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument, FormulaFunctionArguments.startArgument, FormulaFunctionArguments.compareArgument }
	};

	/*
		Array of the singleton instances of all the functions defined in this
		class
	*/

	private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
					new InStrRevFunction(argumentDefinitions[0]),
					new InStrRevFunction(argumentDefinitions[1]),
					new InStrRevFunction(argumentDefinitions[2])
	};

	/*
		This constructor is defined as private so that only one instance
		can be created. Use getInstance() instead.
	*/

	private InStrRevFunctions() {}

	/* Returns the singleton of this class */
	public static InStrRevFunctions getInstance() {
		return instance;
	}

	/* Returns the singleton of the specified function in this class */
	public FormulaFunctionDefinition getFunction(int ordinal) {
		return functions[ordinal];
	}

	/* Returns the number of functions defined in this class */
	public int getFunctionCount() {
		return functions.length;
	}

/**
 * Validates the InStrRev function
 * and it's arguments.
 */
private static class InStrRevFunction extends BaseFormulaFunction
{	
	public InStrRevFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
	{
		super("InStrRev", "instrrev", argumentDefinitions);	
	}

	/**
	 * The formula is marked as depending on string comparison on every validation, before the
	 * argument checks run.
	 */
	public FormulaValueType validate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		/* mark the formula info that we depend on string comparison */
		environment.getFormulaInfo().dependsOnStringComparison(true);

		/*Validate the values of the optional arguments.*/
		if (arguments.length >= 3)
		{
			if (arguments[2].getFormulaValue() != null)
			{
				int start = ((NumberValue)arguments[2].getFormulaValue()).getInt();
				// Valid starts are -1, meaning search from the end, and 1 upward. A start of 0 or
				// below -1 raises InvalidStartPosition2 against argument index 2.
				if (start == 0 || start < -1)
					throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidStartPosition2",2);
			}
			/*Check that the compare value is valid*/
			if (arguments.length == 4 && arguments[3].getFormulaValue() != null)
			{
				int compareVal = ((NumberValue)arguments[3].getFormulaValue()).getInt();
				// Only 0 and 1 are accepted for compare.
				if (compareVal != 0 && compareVal != 1)
					throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),"BadCompareValue", 3 );
			}
		}
		return FormulaValueType.number;
	}

	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		validate(arguments, environment);

		/*Check to see if we have more than two parameters. If not then we are dealing with some
		defaults.*/
		int start = -1;
		// sensitive becomes true only for compare 1. Both strings are then lowercased, so the
		// match ignores case. Without a compare argument the match is case-sensitive.
		boolean sensitive = false;
		String text;
		String searchText;

        // The argument count, 2, 3 or 4, tells which overload was called.
        int length = arguments.length;

		if (length >= 3)
		{
			start = ((NumberValue)arguments[2].getFormulaValue()).getInt();
			if (length == 4)
			{
				/*Get the value of the compare operator. 0 = CaseSensitive
					1 means that it is insensitive*/
				sensitive = ((NumberValue)arguments[3].getFormulaValue()).getInt() == 1;
			}
		}

		text = ((StringValue)arguments[0].getFormulaValue()).getString();
		searchText = ((StringValue)arguments[1].getFormulaValue()).getString();
	
		// A start beyond the length of text yields 0 before any search is made.
		int firstLen = text.length();

		/*Remember that 1 is the base of the return argument so we return 0 if there is no
		match.*/
		int matchPos = 0;
		
		/*Check to see if the start position is past the end of the first string.
		If so then we bail.*/
		if (start > firstLen)
			return NumberValue.fromLong(matchPos);

		searchText.length();

		// A start of -1 becomes the full length, so the whole string is searched.
		if (start == -1)
		{
			/*Search from the end of the first string.*/
			start = firstLen;	
		}
		else
			text = StringUtil.left(text, start);

		if (sensitive)
		{
			text = text.toLowerCase();
			searchText = searchText.toLowerCase();
		}
		// lastIndexOf returns a 0-based position at which searchText fits; it is made 1-based below,
		// with 0 meaning no match. Example: "abcabc" searched for "bc" with no start finds index 4
		// and returns 5. An empty searchText matches at the last character and returns start.
		matchPos = text.lastIndexOf(searchText, text.length() - Math.max(searchText.length(), 1));

		/*Did we find the string? If so the add one to adjust for the base of this function*/
		if (matchPos == -1)
			matchPos = 0;
		else
			++matchPos;

		return NumberValue.fromLong(matchPos);
	}
}
}
