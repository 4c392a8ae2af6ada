/*
 * Presents a function with trailing optional arguments as a variant that declares fewer arguments.
 * Calls to the variant are forwarded to the wrapped function after the omitted arguments are
 * filled with their default values. createCousins builds one variant for each number of omittable
 * arguments. Every other query is delegated to the wrapped function through the static helpers of
 * FormulaFunctionDefinitionBase and FormulaFunctionBase.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

public class FormulaFunctionCousin implements AdvancedFormulaFunction, FormulaLanguageFunctionObject
{
    /**
     * Package-private so that code in this package, such as ExternalFunction.fromCousin, can reach
     * the wrapped function.
     */
    FormulaFunction function;
    private FormulaFunctionArgumentDefinition[] arguments;
    private FormulaValueTypeReference[] argumentTypes;
    
    /**
     * numFixedArgs must not exceed the wrapped function's argument count. Only that prefix of the
     * argument definitions and types is kept, so callers see the shorter signature.
     */
    private FormulaFunctionCousin(final FormulaFunction function, final int numFixedArgs) {
        this.function = function;
        this.arguments = new FormulaFunctionArgumentDefinition[numFixedArgs];
        System.arraycopy(function.getArguments(), 0, this.arguments, 0, numFixedArgs);
        this.argumentTypes = new FormulaValueTypeReference[numFixedArgs];
        System.arraycopy(FormulaFunctionDefinitionBase.getArgumentTypes(function), 0, this.argumentTypes, 0, numFixedArgs);
    }
    
    // Returns the function itself followed by one variant per omittable trailing optional argument.
    public static FormulaFunctionDefinition[] createCousins(final FormulaFunctionDefinition function) {
        final FormulaFunctionArgumentDefinition[] arguments = function.getArguments();
        final int countOptional = countOptionalArguments(arguments);
        // For four arguments where the last two are optional, countOptional is 2 and the result
        // holds the original, a three-argument cousin and a two-argument cousin.
        final FormulaFunctionDefinition[] result = new FormulaFunctionDefinition[countOptional + 1];
        result[0] = function;
        final boolean isAddIn = function instanceof ExternalFunction;
        for (int i = 1; i <= countOptional; ++i) {
            // A definition with optional arguments must be a FormulaFunction, or this cast fails.
            result[i] = new FormulaFunctionCousin((FormulaFunction)function, arguments.length - i);
            if (isAddIn) {
                // For add-in functions, the cousin is replaced by an external-function form when
                // fromCousin returns one; a null result keeps the plain cousin.
                final ExternalFunction cousin = ExternalFunction.fromCousin((FormulaFunctionCousin)result[i]);
                if (cousin != null) {
                    result[i] = cousin;
                }
            }
        }
        return result;
    }
    
    /**
     * Counts only the uninterrupted run of optional arguments at the end. For [required, optional,
     * required, optional] the result is 1, because the scan stops at the required third argument.
     */
    static int countOptionalArguments(final FormulaFunctionArgumentDefinition[] arguments) {
        int countBack = 0;
        int i = arguments.length - 1;
        while (i >= 0 && arguments[i] instanceof FormulaFunctionOptionalArgumentDefinition) {
            ++countBack;
            --i;
        }
        return countBack;
    }
    
    @Override
    public FormulaFunctionArgumentDefinition[] getArguments() {
        return this.arguments;
    }
    
    @Override
    public FormulaValueTypeReference[] getArgumentTypes() {
        return this.argumentTypes;
    }
    
    @Override
    public String getName() {
        return FormulaFunctionDefinitionBase.getName(this.function);
    }
    
    @Override
    public String getIdentifier() {
        return this.function.getIdentifier();
    }
    
    @Override
    public FormulaInfo.Syntax getSyntax() {
        return FormulaFunctionDefinitionBase.getSyntax(this.function);
    }
    
    @Override
    public boolean isOverridable() {
        return FormulaFunctionDefinitionBase.isOverridable(this.function);
    }
    
    @Override
    public boolean allowCompileTimeEvaluation() {
        return FormulaFunctionBase.allowCompileTimeEvaluation(this.function);
    }
    
    @Override
    public boolean allowNullArguments() {
        return FormulaFunctionBase.allowNullArguments(this.function);
    }
    
    @Override
    public boolean isFieldValue() {
        return FormulaFunctionBase.isFieldValue(this.function);
    }
    
    @Override
    public boolean isVariableValue() {
        return FormulaFunctionBase.isVariableValue(this.function);
    }
    
    @Override
    public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment env) throws FormulaFunctionCallException {
        // Validation always runs on the full argument list, so the wrapped function never sees the
        // shortened one.
        return FormulaFunctionDefinitionBase.validate(this.function, this.withDefaults(args), env);
    }
    
    @Override
    public final FormulaValueType getReturnType() {
        return this.function.getReturnType();
    }
    
    @Override
    public final void validateArgumentValues(final FormulaValueReference[] args) throws FormulaFunctionCallException {
        this.function.validateArgumentValues(this.withDefaults(args));
    }
    
    @Override
    public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment env) throws FormulaFunctionCallException {
        return FormulaFunctionBase.evaluate(this.function, this.withDefaults(args), env);
    }
    
    @Override
    public final FormulaValue evaluate(final FormulaValueReference[] args) throws FormulaFunctionCallException {
        return this.function.evaluate(this.withDefaults(args));
    }
    
    @Override
    public FormulaInfo.Syntax[] getSyntaxes() {
        return FormulaFunctionDefinitionBase.getSyntaxes(this.function);
    }
    
    @Override
    public FormulaInfo.Syntax[] getVisibleSyntaxes() {
        return FormulaFunctionDefinitionBase.getVisibleSyntaxes(this.function);
    }
    
    @Override
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects() {
        return FormulaFunctionDefinitionBase.getArgumentObjects(this.function);
    }
    
    // Fills the omitted trailing arguments with their default values.
    private FormulaValueReference[] withDefaults(final FormulaValueReference[] original) {
        final FormulaFunctionArgumentDefinition[] allArgs = this.function.getArguments();
        final FormulaValueReference[] all = new FormulaValueReference[allArgs.length];
        // For a call with 2 arguments to a function declaring 4, slots 0 and 1 are copied and
        // slots 2 and 3 receive defaults. The casts hold because a cousin omits only arguments
        // from the trailing optional run.
        System.arraycopy(original, 0, all, 0, original.length);
        for (int i = original.length; i < allArgs.length; ++i) {
            all[i] = ((FormulaFunctionOptionalArgumentDefinition)allArgs[i]).getDefaultValue();
        }
        return all;
    }
}
