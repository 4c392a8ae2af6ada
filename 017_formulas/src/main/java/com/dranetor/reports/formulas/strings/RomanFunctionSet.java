package com.dranetor.reports.formulas.strings;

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

/**
 * Class that contains all Roman functions.
 */
class RomanFunctionSet implements FormulaFunctionProvider
{
    //Class exists only as a singleton, no need for constructors.
    private RomanFunctionSet() {};

    //The one and only instance for this class.
    private static RomanFunctionSet instance = new RomanFunctionSet();

    /**
     * Returns the single instance of this class.
     * @return The only instance of this class.
     */
    public static RomanFunctionSet getInstance() 
    { 
        return instance; 
    }

    //Argument return arrays
    private static final FormulaFunctionArgumentDefinition[][] argumentTable = 
    {
        //Roman
        {
            FormulaFunctionArguments.romanNumber
        },
        //Roman
        {
            FormulaFunctionArguments.romanNumber,
            FormulaFunctionArguments.romanStyle
        }
    };

    //All functions (in the same order as the argument table)
    private static final FormulaFunctionDefinition[] functions = 
    {
        //Roman
        new RomanFunction(argumentTable[0]),
        //Roman
        new RomanFunction(argumentTable[1])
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
     * Represents a Roman function
     */
    private static class RomanFunction extends BaseFormulaFunction
    {
        /**
         * Provides conversion table for conversion process.
         * Elements must stay sorted by ascending value.
         */         
        private static final RomanNumeral [] romanTable = 
        {
            new RomanNumeral (1, 0, "I"),       
            new RomanNumeral (4, 0, "IV"),      
            new RomanNumeral (5, 0, "V"),       
            new RomanNumeral (9, 0, "IX"),      
            new RomanNumeral (10, 0, "X"),      
            new RomanNumeral (40, 0, "XL"),     
            new RomanNumeral (45, 1, "VL"),     
            new RomanNumeral (49, 2, "IL"),     
            new RomanNumeral (50, 0, "L"),      
            new RomanNumeral (90, 0, "XC"),     
            new RomanNumeral (95, 1, "VC"),     
            new RomanNumeral (99, 2, "IC"),     
            new RomanNumeral (100, 0, "C"),      
            new RomanNumeral (400, 0, "CD"),    
            new RomanNumeral (450, 1, "LD"),    
            new RomanNumeral (490, 2, "XD"),    
            new RomanNumeral (495, 3, "VD"),    
            new RomanNumeral (499, 4, "ID"),    
            new RomanNumeral (500, 0, "D"),     
            new RomanNumeral (900, 0, "CM"),    
            new RomanNumeral (950, 1, "LM"),    
            new RomanNumeral (990, 2, "XM"),    
            new RomanNumeral (995, 3, "VM"),    
            new RomanNumeral (999, 4, "IM"),    
            new RomanNumeral (1000, 0, "M")
        };

    
        public RomanFunction(FormulaFunctionArgumentDefinition [] args)  
        {
            super("Roman", "roman", args); 
        }

        /**
         * One table row: the amount it subtracts, the minimum style that permits it, and the text
         * it appends. Rows with limit 0 are the classic forms.
         */
        private static class RomanNumeral
        {
            int value; 
            int limit; 
            String symbol; 

            RomanNumeral(int val, int lim, String ch) {value = val; limit = lim; symbol = ch;}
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
            //The number must be 0 to 3999, the style 0 to 4.
            if ( args[0].getFormulaValue() != null )
            {
	        	// validate is also called from evaluate, so argument values are present here; at
	        	// parse time only constant arguments have a value and get checked.
	        	int value = ((NumberValue)args[0].getFormulaValue()).getInt();
	            
	            // The upper limit of 3999 keeps the result within the table, whose largest symbol
	            // is M (1000), so at most three M's are emitted.
	            if ( value < 0 || value > 3999 )
	                throw new FormulaFunctionArgumentException(
	                    ErrorMessages.getInstance(),
	                    "ArgumentOutOfRange", 0);                                          
            }
            
            // The style argument is optional; with one argument the style defaults to 0 in
            // evaluate.
            if ( args.length == 2 && args[1].getFormulaValue() != null )
            {                            
	        	int style = ((NumberValue)args[1].getFormulaValue()).getInt();
	
	            if ( style < 0 || style > 4 )
	                throw new FormulaFunctionArgumentException(
	                    ErrorMessages.getInstance(),
	                    "ArgumentOutOfRange", 1);
            }

            return FormulaValueType.string;
        }
        
        /**
         * Performs the Roman function
         * @throws FormulaFunctionCallException Indicates any error with function arguments.
         * @return A string containing the roman conversion.
         */
        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {
            // Re-run the range checks on the runtime values, because parse-time validation skipped
            // any argument that was not a constant.
            validate(argValues, environment);
        	
            int value = ((NumberValue)argValues[0].getFormulaValue()).getInt();
            int style = 0;
            
            if ( argValues.length == 2 )                            
        		style = ((NumberValue)argValues[1].getFormulaValue()).getInt();
        
            // Zero has no Roman form, so it yields an empty string rather than entering the loop.
            if ( value == 0 )
                return StringValue.empty;

            //Converts an integer to Roman value, based upon table in declaration.
            StringBuffer result = new StringBuffer();
            int i;
            
            while (value != 0)
            {  
				for (i = romanTable.length - 1; value < romanTable[i].value || style < romanTable[i].limit; i--);
            
				// Each pass subtracts a positive amount no larger than value, so value reaches
				// exactly 0 and the loop ends.
				value -= romanTable[i].value;
				result.append(romanTable[i].symbol);
            }

            	return StringValue.fromString(result.toString());                                                                                
        }
     }

}
