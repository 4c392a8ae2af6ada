/*
 * Supplies the Chr and ChrW formula functions, which turn one numeric code into a one-character
 * string. A shared base validates that the code lies in 0..0xFFFF whenever the value is already
 * known. Each evaluate calls validate first, so the check also runs at evaluation. Chr adds a
 * limit of 0x7F and then delegates to the ChrW instance, which builds the string; the provider's
 * index 0 is Chr and 1 is ChrW.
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
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class ChrFunctions implements FormulaFunctionProvider {
	
	private static ChrFunctions instance =  new ChrFunctions();
	private static ChrFunction chrFunction = new ChrFunction();
	private static ChrWFunction chrWFunction = new ChrWFunction(); 
					
	/**
	 * Holds the one-number signature shared by both functions and the range check they both rely
	 * on.
	 */
	private static abstract class CharCodeBaseFunction extends BaseFormulaFunction {
		
		private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[] 
		                                                                                	{ FormulaFunctionArguments.numberArgument };
			                                                                    
		public CharCodeBaseFunction(String name, String key){
			super(name, key, arguments);
		}
		
		public FormulaValueType validate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  // A null value means the argument is not known yet, so the range check is skipped and
		  // only the result type is reported.
		  if (rgarg[0].getFormulaValue() != null) {
		  	int val = ((NumberValue)rgarg[0].getFormulaValue()).getInt();
		  	// Accepts 0 through 65535, the range of a Java char, so the later cast to char cannot
		  	// wrap; 65536 or -1 fail as NumericOverflow on argument 0.
		  	if ((val > 0xFFFF) || (val < 0)){
		  		throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "NumericOverflow", 0);
		  	}	
		  }
		  return FormulaValueType.string;
		}
	}
	
	private static class ChrWFunction extends CharCodeBaseFunction {
		public ChrWFunction() {
			super("ChrW", "chrw");
		}
		
		public FormulaValue evaluate(FormulaValueReference[] arrayOfValueReferences, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  validate(arrayOfValueReferences, formulaEnvironment);
		  	
		  int i = ((NumberValue)arrayOfValueReferences[0].getFormulaValue()).getInt();
		  // Code 0 gives the empty string rather than a string holding the NUL character.
		  if(i==0){
		  	return StringValue.empty;
		  }else{
		  	StringBuffer buffer = new StringBuffer();
		  	// The cast keeps the full code because validate has already bounded it, e.g. 65 gives
		  	// "A".
		  	buffer.append((char)i);
		  	return StringValue.fromString(buffer.toString());
		  }
		}
	}
	
	private static class ChrFunction extends CharCodeBaseFunction{
		public ChrFunction() {
			super("Chr", "chr");
		}
		
		public FormulaValue evaluate(FormulaValueReference[] arrayOfValueReferences, FormulaEnvironment formulaEnvironment)
		  throws FormulaFunctionCallException {
		  validate(arrayOfValueReferences, formulaEnvironment);
		  
		  // Codes of 128 and above fail with DoNotUseChr, so Chr only produces characters 0..127;
		  // the range check in validate has already run by this point.
		  if(((NumberValue)arrayOfValueReferences[0].getFormulaValue()).getInt() > 0x7F){
		  	throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DoNotUseChr");
		  }
		  
		  // ChrW repeats validate and then builds the string, so Chr(0) also returns the empty
		  // string.
		  return chrWFunction.evaluate(arrayOfValueReferences, formulaEnvironment);
		}
	}
		
	public static ChrFunctions getInstance() {
		return instance;
	} 
	
	private ChrFunctions() {
	}

	/**
	 * Index 0 is Chr and 1 is ChrW; other indexes throw, in line with getFunctionCount.
	 */
	public FormulaFunctionDefinition getFunction(int i) {
		switch (i){
			case 0: return chrFunction;
			case 1: return chrWFunction;
			default: throw new IndexOutOfBoundsException();
		}
	}

	public int getFunctionCount() {
		return 2;
	}	
}
