package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/*
	This class provides a singleton instance of function definitions
	to get the singleton of a class:	PictureFunctions.getInstance();
*/

class PictureFunctions implements FormulaFunctionProvider {

    private static final char placeholderChar = 'x';

	/*
		References to the singleton of this class and singletons of all the
		functions contained in this class are saved in the following
		members
	*/
	private static PictureFunctions instance = new PictureFunctions();
	/*
		Array of the FormulaFunctionDefinitions. Each element is an array of
		all the argument definitions that can be used for functions
	*/
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
			{ FormulaFunctionArguments.strArgument, FormulaFunctionArguments.pictureArgument }
	};

	/*
		Array of the singleton instances of all the functions defined in this
		class
	*/

	private static final FormulaFunctionDefinition function = new PictureFunction(argumentDefinitions[0]);

	/*
		This constructor is defined as private so that only one instance
		can be created. Use getInstance() instead.
	*/

	private PictureFunctions() {}

	/* Returns the singleton of this class */
	public static PictureFunctions getInstance() {
		return instance;
	}

	/* Returns the singleton of the specified function in this class */
	public FormulaFunctionDefinition getFunction(int ordinal) {
		switch(ordinal)
		{
			case 0:
				return function;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/* Returns the number of functions defined in this class */
	public int getFunctionCount() {
		return 1;
	}

/**
 * Validates the Picture function
 * and it's arguments.
 */
private static class PictureFunction extends BaseFormulaFunction
{
	public PictureFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
	{
		super("Picture", "picture", argumentDefinitions);
	}

	/**
	 * Accepts any argument values and only reports the result type, so the call from evaluate
	 * checks nothing.
	 */
	public FormulaValueType validate(FormulaValueReference[] argumentValues, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		return FormulaValueType.string;
	}

	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
        /*Check the input values.*/
        validate( arguments, environment );
        
        
        /*Get the String values of the arguments.*/
		String inputString = ((StringValue)arguments[0].getFormulaValue()).getString();
        String pic = ((StringValue)arguments[1].getFormulaValue()).getString();
        
        StringBuffer result = new StringBuffer();
        
        // index counts input characters used so far and only moves forward, so each input
        // character is placed at most once.
        int index = 0; 
        for( int i = 0; i < pic.length(); ++i )
        {
            // The compare is made on the lowercased character, so both 'x' and 'X' act as
            // placeholders. Other picture characters are copied exactly as written.
            char picChar = Character.toLowerCase(pic.charAt(i));
            if( picChar == placeholderChar  )
            {
                // Placeholders past the end of the input produce nothing. For example, input "12"
                // with picture "x-x-x" gives "1-2-".
                if( index < inputString.length() )
                {
                    result.append( inputString.charAt( index++ ) );
                }
            }
            else
            {
                result.append( pic.charAt(i) );
            }
        }
        // Input left over once the picture is used up is appended unchanged. For example,
        // "1234567" with "(xxx) xxx" gives "(123) 4567". An empty picture returns the input as it
        // is.
        result.append(inputString.substring( index ));
        
		return StringValue.fromString(result.toString());
	}
}
}
