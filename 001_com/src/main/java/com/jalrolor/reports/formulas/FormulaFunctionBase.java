/*
 * Abstract base for formula functions that supplies default answers for AdvancedFormulaFunction.
 * Its static helpers answer the same questions for any FormulaFunction. They use the advanced
 * answer when the function implements AdvancedFormulaFunction and a fixed default otherwise.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

public abstract class FormulaFunctionBase extends FormulaFunctionDefinitionBase implements AdvancedFormulaFunction
{
    public FormulaFunctionBase(final String identifier, final String name, final FormulaFunctionArgumentDefinition[] arguments) {
        this(identifier, name, arguments, false, null);
    }
    
    public FormulaFunctionBase(final String identifier, final String name, final FormulaFunctionArgumentDefinition[] arguments, final boolean isOptional) {
        this(identifier, name, arguments, isOptional, null);
    }
    
    public FormulaFunctionBase(final String identifier, final String name, final FormulaFunctionArgumentDefinition[] arguments, final boolean isOptional, final FormulaInfo.Syntax syntax) {
        this(identifier, name, arguments, isOptional, syntax, false);
    }
    
    public FormulaFunctionBase(final String identifier, final String name, final FormulaFunctionArgumentDefinition[] arguments, final boolean isOptional, final FormulaInfo.Syntax syntax, final boolean isImpure) {
        super(identifier, name, arguments, isOptional, syntax, isImpure);
    }
    
    @Override
    public boolean allowCompileTimeEvaluation() {
        return true;
    }
    
    @Override
    public boolean allowNullArguments() {
        return false;
    }
    
    @Override
    public boolean isFieldValue() {
        return false;
    }
    
    @Override
    public boolean isVariableValue() {
        return false;
    }
    
    /**
     * A plain FormulaFunction is assumed to accept null arguments (true), while subclasses of this
     * base answer false unless they override the instance method.
     */
    public static boolean allowNullArguments(final FormulaFunction fn) {
        return !(fn instanceof AdvancedFormulaFunction) || ((AdvancedFormulaFunction)fn).allowNullArguments();
    }
    
    /**
     * Impurity wins: an impure function is never evaluated at compile time, whatever its own
     * allowCompileTimeEvaluation says.
     */
    public static boolean allowCompileTimeEvaluation(final FormulaFunction fn) {
        return !FormulaFunctionDefinitionBase.isImpure(fn) && (!(fn instanceof AdvancedFormulaFunction) || ((AdvancedFormulaFunction)fn).allowCompileTimeEvaluation());
    }
    
    /**
     * Plain functions are never treated as field or variable values; only an advanced function can
     * say so.
     */
    public static boolean isFieldValue(final FormulaFunction fn) {
        return fn instanceof AdvancedFormulaFunction && ((AdvancedFormulaFunction)fn).isFieldValue();
    }
    
    public static boolean isVariableValue(final FormulaFunction fn) {
        return fn instanceof AdvancedFormulaFunction && ((AdvancedFormulaFunction)fn).isVariableValue();
    }
    
    /**
     * Final and always throws, so subclasses must compute their result in evaluate(args, env),
     * which the static evaluate below prefers for advanced functions.
     */
    @Override
    public final FormulaValue evaluate(final FormulaValueReference[] args) throws FormulaFunctionCallException {
        return throwSimplifierError();
    }
    
    public static FormulaValue evaluate(final FormulaFunction fn, final FormulaValueReference[] args, final FormulaEnvironment env) throws FormulaFunctionCallException {
        return (fn instanceof AdvancedFormulaFunction) ? ((AdvancedFormulaFunction)fn).evaluate(args, env) : fn.evaluate(args);
    }
    
    /**
     * Declared to return FormulaValue so that callers can write return throwSimplifierError() in a
     * value-returning method.
     */
    static FormulaValue throwSimplifierError() {
        throw new IllegalStateException("Programming Error - The Simplifier shoud never call this method.");
    }
}
