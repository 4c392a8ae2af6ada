/*
 * Implements a one-string formula function that returns its argument in upper case, under whatever
 * name and key the constructor is given.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;

class UpperCaseFunction extends BaseFormulaFunction{
	
	private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[] 
	                                                                                	{ FormulaFunctionArguments.stringArgument };
	
	/**
	 * Uses the shared one-string signature with the base class defaults.
	 */
	public UpperCaseFunction(String name, String key){
		super(name, key, arguments);
	}
	
	/**
	 * Variant that also forwards false and a caching hint to the base constructor alongside the
	 * name, key and signature.
	 */
	public UpperCaseFunction(String name, String key, FormulaInfo.Syntax cachingHint) {
		super(name, key, arguments, false, cachingHint);
	}
	
	
	public FormulaValueType validate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
	  throws FormulaFunctionCallException {
	  // The result type is string regardless of the arguments; no argument checks happen here.
	  return FormulaValueType.string;
	}

	public FormulaValue evaluate(FormulaValueReference[] arrayOfValueReferences, FormulaEnvironment formulaEnvironment)
	  throws FormulaFunctionCallException {
	  StringValue val = (StringValue)arrayOfValueReferences[0].getFormulaValue();
	  // String.toUpperCase() follows the JVM's default locale, and some characters expand when
	  // upper-cased, so the result can be longer than the input.
	  return StringValue.fromString(val.getString().toUpperCase());
	}
}
