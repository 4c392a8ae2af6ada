/*
 * Implements an uppercase formula function that converts its single string argument using the
 * locale of the formula context. The caller supplies the full and short names, and a second
 * constructor also passes a syntax on to the base class.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

class UpperCaseFunction extends FormulaFunctionBase {
    private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.strX};

    public UpperCaseFunction(String fullname, String shortCaseName) {
        super(fullname, shortCaseName, arguments);
    }

    public UpperCaseFunction(String fullname, String shortCaseName, FormulaInfo.Syntax syntax) {
        super(fullname, shortCaseName, arguments, false, syntax);
    }

    /**
     * Declares a string result without checking the argument.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
        return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
        // Raising case depends on the locale, so results can vary by report locale; under a
        // Turkish locale, for example, 'i' becomes a dotted capital I.
        return StringValue.fromString(((StringValue) arguments[0].getFormulaValue())
                .getString().toUpperCase(env.getFormulaContext().getLocale()));
    }
}
