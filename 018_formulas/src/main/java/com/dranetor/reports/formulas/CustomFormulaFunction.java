/*
 * Wraps a compiled custom formula definition so other formulas can call it as a function. The
 * constructor takes the definition, name, return type, argument definitions and parameter slots
 * from the compiled operand. Each call to evaluate re-runs the definition's compiled formula in
 * the default context, binding the call's argument references to the parameter slots.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class CustomFormulaFunction implements FormulaFunction, CustomFunctionHost {
    final CustomFunctionDefinition customDefinition;
    private final String operandFieldName;
    private final String identifier;
    private final FormulaValueType returnType;
    private final FormulaFunctionArgumentDefinition[] arguments;
    private final FormulaParameterSlot[] parameterSlots;

    CustomFormulaFunction(final CompiledFormulaOperand compiledOperand) {
        final FormulaInfo formulaInfo = (compiledOperand == null) ? null : compiledOperand.getFormulaInfo();
        final FormulaCompiler compiler = (formulaInfo == null) ? null : formulaInfo.getCompiler();
        // The instanceof test is also false for null, so a null operand, null formula info or a
        // compiler that is not a custom definition all end in the same exception.
        if (!(compiler instanceof CustomFunctionDefinition)) {
            throw new IllegalArgumentException("A successfully compiled CustomFunctionDefinition must be supplied");
        }
        this.customDefinition = (CustomFunctionDefinition)compiler;
        this.operandFieldName = compiledOperand.getOperandFieldName();
        // For example, a field named "MyFunc" gives identifier "myfunc", while getName still
        // returns "MyFunc".
        this.identifier = this.operandFieldName.toLowerCase();
        this.returnType = formulaInfo.getFormulaValueType();
        this.arguments = this.customDefinition.getArgumentDefinitions();
        this.parameterSlots = this.customDefinition.getParameterSlots();
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public FormulaFunctionArgumentDefinition[] getArguments() {
        return this.arguments;
    }

    public FormulaValueType getReturnType() {
        return this.returnType;
    }

    /**
     * No checks are made, so every argument array passes validation.
     */
    public void validateArgumentValues(final FormulaValueReference[] array) throws FormulaFunctionCallException {
    }

    public FormulaValue evaluate(final FormulaValueReference[] array) throws FormulaFunctionCallException {
        // The operand is read from the definition on each call rather than kept from the
        // constructor.
        final CompiledFormulaOperand compiledOperand = this.customDefinition.compiledOperand;
        final FormulaInfo formulaInfo = compiledOperand.getFormulaInfo();
        try {
            return formulaInfo.evaluate(this.customDefinition.getCompiledFormula(), FormulaEvaluationContext.DEFAULT_CONTEXT, this.parameterSlots, array);
        }
        catch (FormulaEvaluationException ex) {
            // Evaluation failures are rewrapped, so callers only see the function-call exception
            // type.
            throw new FormulaFunctionCallException(ex);
        }
    }

    public String getName() {
        return this.operandFieldName;
    }

    public boolean supportsOption(final FormulaInfo.Option option) {
        return false;
    }

    public boolean isSameFunction(final FormulaFunctionDefinition formulaFunctionDefinition) {
        if (formulaFunctionDefinition == this) {
            return true;
        }
        if (!(formulaFunctionDefinition instanceof CustomFormulaFunction)) {
            return false;
        }
        final CustomFormulaFunction customFormulaFunction = (CustomFormulaFunction)formulaFunctionDefinition;
        // Two distinct wrappers count as the same function when their definitions match.
        return FormulaCompiler.isSameDefinition(this.customDefinition, customFormulaFunction.customDefinition);
    }
}
