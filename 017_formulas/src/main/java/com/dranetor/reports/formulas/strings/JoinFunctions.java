/*
 * Supplies the Join formula function in two forms: one argument with a space delimiter, or two
 * arguments with an explicit delimiter. Evaluation concatenates the string elements of an array
 * and skips null entries, so no doubled delimiters appear. The provider hands out the two shared
 * instances by index in signature order.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.ArrayValue;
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

class JoinFunctions implements FormulaFunctionProvider {
	
	private static JoinFunctions instance = new JoinFunctions();
	/**
	 * Filled by the static block in signature order: index 0 is Join(list) and index 1 is
	 * Join(list, delimiter).
	 */
	private static final FormulaFunctionDefinition[] functions;
    private static final FormulaFunctionArgumentDefinition[][] signatures = {
    	{FormulaFunctionArguments.listArgument}, // Join( list)
        {FormulaFunctionArguments.listArgument,
            FormulaFunctionArguments.delimiterArgument}// Join( list, delimiter)
    };
	
	static{
		functions = new FormulaFunctionDefinition[]{			
			new JoinFunction(signatures[0]),
			new JoinFunction(signatures[1])
		};		
	}
		
	/**
	 * Join( list [, delimiter]) -> string
	 */
	private static class JoinFunction extends BaseFormulaFunction {

		public JoinFunction(FormulaFunctionArgumentDefinition[] signature) {
			super("Join", "join", signature);			
		}
		
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
			return FormulaValueType.string;			
		}
		
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) 
		 throws FormulaFunctionCallException {
		 validate(args, formulaEnvironment);		 
		 
		 FormulaValue[] listValue = ((ArrayValue)args[0].getFormulaValue()).getArray();
		 
		 // A single space is the delimiter when none is given.
		 String delimiter = " ";		
		 if (args.length == 2) {
	    	FormulaValue delimiterValue = args[1].getFormulaValue();
			 delimiter = ((StringValue)delimiterValue).getString();
		 }
		
		 // An empty array returns the shared empty string without building a buffer.
		 if(listValue.length == 0) {
			return StringValue.empty;
		 }
		
		 StringBuffer sb = new StringBuffer();		
		 boolean firstIteration = true;
				
		 for (int i = 0; i < listValue.length; i++) {
		 	// Null elements are skipped entirely, e.g. ["a", null, "b"] with "," gives "a,b", and
		 	// an array holding only nulls gives the empty string.
		 	if(listValue[i] != null) {
			    // The delimiter goes before every element after the first one appended, so none
			    // leads or trails.
			    if (!firstIteration) 
				sb.append(delimiter);
		    	// Each non-null element is cast to StringValue, so the list is expected to hold
		    	// strings.
		    	sb.append(((StringValue)listValue[i]).getString());
		    	firstIteration = false;
			}	
		 }
		return StringValue.fromString(sb.toString());		
	  }	
	}			
	
	public static JoinFunctions getInstance() {
		return instance;
	}
	
	private JoinFunctions() {
	}
	
	/**
	 * Indexes outside 0..1 raise the array's own out-of-bounds exception.
	 */
	public FormulaFunctionDefinition getFunction(int i) {
	    return functions[i];
	}

	public int getFunctionCount() {
		return functions.length;
	}		

}
