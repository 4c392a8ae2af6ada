/*
 * Implements the Len formula function, which takes one string argument and yields its length as a
 * number.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 *	Provides the implementation for the Len function
 */
class LenFunction extends FormulaFunctionBase {

    private static FormulaFunctionArgumentDefinition[] stringArguments = {
        CommonArguments.strX
    };

	/**
	 * Both constructors use the one-string signature stringArguments. The second one also hands a
	 * syntax, and the flag false, to the base constructor.
	 */
	public LenFunction(String internalName, String customName) {
		super(internalName, customName, stringArguments);
	}


    public LenFunction(String internalName, String customName, FormulaInfo.Syntax syntax)
    {
        super(internalName, customName, stringArguments, false, syntax);
    }
    /**
     * The result type is number whatever the argument holds, so no argument value is inspected
     * here.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
		return FormulaValueType.number;
	}

	/**
	 * Counts UTF-16 code units, as String.length does, so a character outside the Basic
	 * Multilingual Plane counts as two and an empty string gives 0. The cast expects the argument
	 * to hold a StringValue.
	 */
	public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
		StringValue stringValue = (StringValue)(arguments[0].getFormulaValue());
		String theString = stringValue.getString();        
		return (NumberValue.fromLong(theString.length()));
	}	
}
