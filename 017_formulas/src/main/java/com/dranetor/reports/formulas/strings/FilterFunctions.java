package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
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

import java.util.ArrayList;

/*
	This class provides a singleton instance of function definitions
	to get the singleton of a class:	FilterFunctions.getInstance();
*/

class FilterFunctions implements FormulaFunctionProvider {

	/*
		References to the singleton of this class and singletons of all the
		functions contained in this class are saved in the following
		members
	*/
	private static FilterFunctions instance = new FilterFunctions();

	/*
		Array of the FormulaFunctionDefinitions. Each element is an array of
		all the argument definitions that can be used for functions
	*/
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
			{ FormulaFunctionArguments.listArgument, FormulaFunctionArguments.searchStringArgument },
			{ FormulaFunctionArguments.listArgument, FormulaFunctionArguments.searchStringArgument, FormulaFunctionArguments.includeArgument },
			{ FormulaFunctionArguments.listArgument, FormulaFunctionArguments.searchStringArgument, FormulaFunctionArguments.includeArgument, FormulaFunctionArguments.compareArgument }
	};

	/*
		Array of the singleton instances of all the functions defined in this
		class
	*/

	private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
					new FilterFunction(argumentDefinitions[0]),
					new FilterFunction(argumentDefinitions[1]),
					new FilterFunction(argumentDefinitions[2])
	};

	/*
		This constructor is defined as private so that only one instance
		can be created. Use getInstance() instead.
	*/

	private FilterFunctions() {}

	/* Returns the singleton of this class */
	public static FilterFunctions getInstance() {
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
 * Validates the Filter function
 * and it's arguments.
 */
private static class FilterFunction extends BaseFormulaFunction
{	
	public FilterFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
	{
		super("Filter", "filter", argumentDefinitions);
	}
	
	public FormulaValueType validate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		/*Check that the compare value is valid*/
		if (arguments.length == 4 && arguments[3].getFormulaValue() != null)
		{
			int compareVal = ((NumberValue)arguments[3].getFormulaValue()).getInt();
			// Only 0 and 1 are accepted. Any other value raises an error reported against argument
			// index 3.
			if (compareVal != 0 && compareVal != 1)
				throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),"BadCompareValue", 3 );
		}
		
		return FormulaValueType.stringArray;
	}
		
	/**
		Empty array of formula values.
	*/
	private static final FormulaValue[] emptyValues = new FormulaValue[0];
	
	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		validate(arguments, environment);
		
		// Elements are cast to StringValue, so the list must hold only strings or nulls.
		FormulaValue[] inputStringArray = ((ArrayValue)arguments[0].getFormulaValue()).getArray();
		String searchString = ((StringValue)arguments[1].getFormulaValue()).getString();
		
		/*Retrieve any optional values*/
		boolean include = true;
		// Without an include argument, matching strings are kept. With include false, the
		// non-matching strings are kept instead.
		if (arguments.length >= 3)
			include = ((BooleanValue)arguments[2].getFormulaValue()).getBoolean();
		boolean startsWithOnly = false;
		// A compare of 1 makes the test case-insensitive. A missing compare, or 0, keeps it
		// case-sensitive. In both cases the search string may occur anywhere in the element.
		if (arguments.length == 4)
			startsWithOnly = ((NumberValue)arguments[3].getFormulaValue()).getInt() == 1;
			
		int i = 0;
		int nArrayElements = inputStringArray.length;
		
		/*For case insensitive comparisons we convert the 
		search string to lowercase.*/
		if (startsWithOnly) searchString = searchString.toLowerCase();
	
		// collect the matching strings
		ArrayList<FormulaValue> resultList = new ArrayList<FormulaValue>();	
		
		for (i = 0; i < nArrayElements; i++)
		{
			// Null elements are skipped whatever include says, so they never appear in the result.
			if (inputStringArray[i] != null)
			{
				String str = ((StringValue)inputStringArray[i]).getString();
									
				/*Search through every element in the array and see if the 
				search string occurs somewhere in the input string (case 
				insensitive if requested). If the outcome agrees with include 
				then we add this input string to our result array.*/
				int stringLocation;
				if (startsWithOnly)
				{
					stringLocation = str.toLowerCase().indexOf(searchString);
				}
				else
				{			
					stringLocation = str.indexOf(searchString);
				}
						  					  					  	
				// Example: {"Apple","banana","cherry"} searched for "an" keeps {"banana"}, or
				// {"Apple","cherry"} when include is false. With compare 1, "AP" also matches
				// "Apple". An empty search string matches every non-null element.
				if((stringLocation != -1) == include)
				{
					/*Add this input string to our output string array if it
					passes our comparison test.*/
					resultList.add(StringValue.fromString(str));
				}
			}
			
		}/*End for loop*/
	
		// An empty result is built from the shared empty array, with string given explicitly as
		// the element type.
		if (resultList.size() == 0)
			return ArrayValue.fromArray(emptyValues, FormulaValueType.string);
		else		
			return ArrayValue.fromList(resultList);
	}
}
}
