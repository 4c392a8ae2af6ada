/*
 * Implements a formula function that returns its one string argument in upper case. It mirrors the
 * lower-case function: definitions come from a static block, validate always reports a string
 * result, and evaluate uses the formula client's locale at call time.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;

class ToUpperCaseFunction extends FormulaFunctionBase
{
    /**
     * Shared by every instance. It is assigned in the static block, which runs before any
     * constructor hands it to the base class.
     */
    private static FormulaFunctionArgumentDefinition[] argumentDefinitions;
    
    public ToUpperCaseFunction(final String name, final String alias) {
        super(name, alias, ToUpperCaseFunction.argumentDefinitions);
    }
    
    public ToUpperCaseFunction(final String name, final String alias, final FormulaInfo.Syntax syntax) {
        super(name, alias, ToUpperCaseFunction.argumentDefinitions, false, syntax);
    }
    
    /**
     * Returns the string type whatever the arguments, so callers learn the result type before
     * evaluating.
     */
    public FormulaValueType validate(final FormulaValueReference[] arguments, final FormulaEnvironment env) throws FormulaFunctionCallException {
        return FormulaValueType.string;
    }
    
    /**
     * Expects the first argument to be a StringValue. Upper-casing can lengthen the text: "straße"
     * becomes "STRASSE", and a Turkish locale turns "title" into "TİTLE".
     */
    public FormulaValue evaluate(final FormulaValueReference[] arguments, final FormulaEnvironment env) throws FormulaFunctionCallException {
        final StringValue s = (StringValue)arguments[0].getFormulaValue();
        return StringValue.fromString(s.getString().toUpperCase(env.getFormulaClient().getLocale()));
    }
    
    static {
        ToUpperCaseFunction.argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.strX };
    }
}
