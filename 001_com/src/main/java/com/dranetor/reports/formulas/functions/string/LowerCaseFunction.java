/*
 * Implements a lowercase formula function that converts its single string argument using the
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

class LowerCaseFunction extends FormulaFunctionBase {
    private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.strX};

    public LowerCaseFunction(String fullName, String shortName) {
        super(fullName, shortName, arguments);
    }

    public LowerCaseFunction(String fullName, String shortName, FormulaInfo.Syntax syntax) {
        super(fullName, shortName, arguments, false, syntax);
    }

    /**
     * Declares a string result without checking the argument.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
        return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
        // Lowering depends on the locale, so results can vary by report locale; under a Turkish
        // locale, for example, 'I' becomes a dotless i.
        return StringValue.fromString(((StringValue)arguments[0].getFormulaValue())
                .getString().toLowerCase(env.getFormulaContext().getLocale()));
    }
}
