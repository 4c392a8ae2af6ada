package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.ArrayValue;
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

/**
 * Class that contains all Split functions.
 */
class SplitFunctionSet implements FormulaFunctionProvider
{
    //Class exists only as a singleton, no need for constructors.
    private SplitFunctionSet() {};

    //The one and only instance for this class.
    private static SplitFunctionSet instance = new SplitFunctionSet();

    /**
     * Returns the single instance of this class.
     * @return The only instance of this class.
     */
    public static SplitFunctionSet getInstance() 
    { 
        return instance; 
    }

    //Argument return arrays
    private static final FormulaFunctionArgumentDefinition[][] argumentTable = 
    {
        //Split
        {
            FormulaFunctionArguments.splitString
        },
        //Split
        {
            FormulaFunctionArguments.splitString,
            FormulaFunctionArguments.splitDelimiter
        },
        //Split
        {
            FormulaFunctionArguments.splitString,
            FormulaFunctionArguments.splitDelimiter,
            FormulaFunctionArguments.splitLimit
        },
        //Split
        {
            FormulaFunctionArguments.splitString,
            FormulaFunctionArguments.splitDelimiter,
            FormulaFunctionArguments.splitLimit,
            FormulaFunctionArguments.compareMode
        }  
    };

    //All functions (in the same order as the argument table)
    private static final FormulaFunctionDefinition[] functions = 
    {
        //Split
        new SplitFunction(argumentTable[0]),
        //Split
        new SplitFunction(argumentTable[1]),
        //Split
        new SplitFunction(argumentTable[2]),
        //Split
        new SplitFunction(argumentTable[3])
    };

    /**
     * Returns a function definition at specific position
     * @param pos The position to check for function definition
     * @return The function definition at specified position
     */
    public FormulaFunctionDefinition getFunction(int pos)
    {
        return functions[pos];
    }

    /**
     * Returns count of functions in this set.
     * @return The number of functions in this set.
     */
    public int getFunctionCount() 
    { 
        return functions.length; 
    }

    /**
     * Represents a Split function
     */
    private static class SplitFunction extends BaseFormulaFunction
    {
        public SplitFunction(FormulaFunctionArgumentDefinition [] args) { super("Split", "split", args); }

        // We use it to return an empty Array
        private static final FormulaValue emptyValues [] = new FormulaValue [0];        

        // Lowercases each char on its own, so positions stay the same as in the original.
        private static String toLowerSameLength(String s)
        {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }
        
        /**
         * Validates the parsed function.
         * @param args The arguments for the function call being parsed.
         * @param parseEnvironment The cr.formulas.parsing environment for current parsing 
         * @throws FormulaFunctionCallException Indicates a validation error.
         * @return The function result type.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment parseEnvironment)
        throws FormulaFunctionCallException
        {
            // just set our flag that we need string comparison.
            parseEnvironment.getFormulaInfo().dependsOnStringComparison(true);
        	
            // A limit of -1 means no limit; any value below -1 is rejected. Only constant
            // arguments have a value at parse time.
            if ( args.length >= 3 && args[2].getFormulaValue() != null )
            {
	        	int limit = ((NumberValue)args[2].getFormulaValue()).getInt();

            	if ( limit < -1 )
	                throw new FormulaFunctionArgumentException(
	    	            ErrorMessages.getInstance(),
	        	        "ArgumentOutOfRange", 2);                                          
            }

            if ( args.length == 4 && args[3].getFormulaValue() != null )
            {
	        	int compareMode  = ((NumberValue)args[3].getFormulaValue()).getInt();
	        	// Only 0 (case sensitive) and 1 (ignore case) are accepted.
	        	if (compareMode != 0 && compareMode != 1) //0 = case sensitive, 1 = ignore case
	        	{
	            	throw new FormulaFunctionArgumentException(
		                ErrorMessages.getInstance(),
		                "BadCompareValue", 3);                        		        	    
            	}
            }
            
            return FormulaValueType.stringArray;
        }

        /**
         * Performs the Split function
         * @throws FormulaFunctionCallException Indicates any error with function arguments.
         * @return the split string as a string array.
         */
        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {
            // Re-checks limit and compare mode on the runtime values, which parse-time validation
            // skips when they are not constants.
            validate(argValues, environment);
            
            //Cache our inputs.
            String in = ((StringValue)argValues[0].getFormulaValue()).getString();
            // With one argument the text is split on single spaces, and with fewer than three
            // arguments there is no limit.
            String separator = " ";
            int limit = -1;
            boolean all = true;
            boolean ignoreCase = false;
            
            if ( argValues.length >= 2 )
                separator = ((StringValue)argValues[1].getFormulaValue()).getString();
                
            if ( argValues.length >= 3 )
            {
                limit = ((NumberValue)argValues[2].getFormulaValue()).getInt();  
            }
            
            if (limit != -1)
            {
                all = false;   
            }
            if ( argValues.length == 4 )
                ignoreCase = ((NumberValue)argValues[3].getFormulaValue()).getInt() == 1;

            // Empty input gives an empty string array, not an array holding one empty string.
            if (in.length() == 0)
            {
                return ArrayValue.fromArray(emptyValues, FormulaValueType.string);
            }
            else
            { 
                int chunkLen = separator.length();

                String nextIn = in;
                // An empty separator cannot be searched for, so the whole input is returned as a
                // one-element array.
                if (chunkLen > 0)
                {
                    ArrayList result = new ArrayList();
                    //if our flag is set to compare ignoring case,
                    // we lowercase them and look at that, but add the cased values
                    // to the array list
                    if (ignoreCase)
                    {
                        // The search runs on lowercased copies, but the pieces are cut from the
                        // original in, so the output keeps its case. Positions found in nextIn are
                        // applied to in.
                        nextIn = toLowerSameLength(nextIn);
                        separator = toLowerSameLength(separator);
                    }
                    
                    int indexOfChunk;
                    
                    // The limit counts pieces, including the final remainder. With "a,b,c", ","
                    // and limit 2 the result is ["a", "b,c"]. Limits of 0 or 1 return the whole
                    // string as one piece.
                    while ((all || limit > 1) &&                            
                           ((indexOfChunk = nextIn.indexOf(separator)) != -1))
                    {
                        limit--;
                        result.add(StringValue.fromString( 
                            com.dranetor.reports.common.StringUtil.left(in, indexOfChunk)));
                    
                        nextIn = com.dranetor.reports.common.StringUtil.mid(nextIn, indexOfChunk + chunkLen);
                        in = com.dranetor.reports.common.StringUtil.mid(in, indexOfChunk + chunkLen);
                    }
                    // The text after the last separator is always appended, so "a," gives ["a",
                    // ""].
                    result.add(StringValue.fromString(in));
            
                    return ArrayValue.fromList(result);
                }
                else
                {
                    return ArrayValue.fromSingleValue(argValues[0].getFormulaValue());                    
                }
            }
        }
        
    }

}
