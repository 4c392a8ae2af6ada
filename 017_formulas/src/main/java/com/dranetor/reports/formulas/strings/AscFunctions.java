/*
 * Supplies the Asc and AscW formula functions through a provider that hands out two shared,
 * stateless instances by index (0 for Asc, 1 for AscW). Both take one string and report a number
 * result type during validation. AscW returns the UTF-16 code of the first character, and Asc
 * reuses AscW's result but rejects codes above 0x7F.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class AscFunctions implements FormulaFunctionProvider {
	

	/**
	 * Single provider instance returned by getInstance; the private constructor keeps it the only
	 * one.
	 */
	private static AscFunctions instance =  new AscFunctions();
	private static AscFunction ascFunction = new AscFunction();
	private static AscWFunction ascWFunction = new AscWFunction();
	
	/**
	 * Shared base that fixes the one-string signature and the number result type for both
	 * functions; validate does no argument checks.
	 */
	private static abstract class AscBaseFunction extends BaseFormulaFunction{
		
		private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[] 
		                                                                                	{ FormulaFunctionArguments.strArgument };
			                                                                    
		public AscBaseFunction(String name, String key){
			super(name, key, arguments);
		}
		
		public FormulaValueType validate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  return FormulaValueType.number;
		}
	}
	
	private static class AscWFunction extends AscBaseFunction {
		
		
		
		public AscWFunction() {
			super("AscW", "ascw");
		}
		
		public FormulaValue evaluate(FormulaValueReference[] arrayOfValueReferences, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  // The cast to StringValue assumes the caller has already matched the string signature.
		  String value = ((StringValue)arrayOfValueReferences[0].getFormulaValue()).getString();
		  // An empty string has no first character, so 0 is returned instead of letting charAt
		  // throw.
		  if(value.length()==0) return NumberValue.zero;
		  // charAt gives a UTF-16 code unit, e.g. "Apple" yields 65; a character outside the Basic
		  // Multilingual Plane yields only its high surrogate.
		  return NumberValue.fromLong(value.charAt(0));
		}
	}
	
	private static class AscFunction extends AscBaseFunction {
		public AscFunction() {
			super("Asc", "asc");
		}
		
		public FormulaValue evaluate(FormulaValueReference[] arrayOfValueReferences, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  // Delegates to the shared AscW instance so both functions read the first character the
		  // same way; an empty string therefore yields 0 here too.
		  NumberValue resultValue = (NumberValue)AscFunctions.ascWFunction.evaluate(arrayOfValueReferences, formulaEnvironment);
		  // Codes above 127 (0x7F) fail with the DoNotUseAsc message, e.g. "é" gives 233 and
		  // throws, while "A" gives 65 and returns.
		  if(resultValue.getLong()>0x7f){
		  	throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DoNotUseAsc");
		  }
		  return resultValue;
		}
	}
						
			
	public static AscFunctions getInstance() {
		return instance;
	}
	
	private AscFunctions() {	
	}
	
	/**
	 * Index 0 is Asc and 1 is AscW; any other index throws, matching getFunctionCount's 2.
	 */
	public FormulaFunctionDefinition getFunction(int i) {
		switch (i){
			case 0: return ascFunction;
			case 1: return ascWFunction;
			default: throw new IndexOutOfBoundsException();
		}
	}

	public int getFunctionCount() {
		return 2;
	}

}
