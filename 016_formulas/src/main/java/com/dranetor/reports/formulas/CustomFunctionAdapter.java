/*
 * Exposes a compiled custom function as a callable formula function. The constructor pulls the
 * CustomFunctionDefinitionNode out of the definition's FormulaInfo and caches its name,
 * lower-cased identifier, return type, arguments, argument type references and local variables.
 * Calls go through evaluate, which re-checks that the definition still holds valid code and then
 * runs the node's body under NullFormulaContext with the cached variables and the caller's
 * argument values. The environment-taking evaluate and validate ignore the environment, and
 * isSameFunction compares definition expression trees rather than adapter identity.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

final class CustomFunctionAdapter implements AdvancedFormulaFunction,
    FormulaLanguageFunctionObject
{
    /**
     * Package-visible so isSameFunction can reach another adapter's tree; its definition is
     * re-read on every evaluate, so later compile state is seen.
     */
    final CustomFunctionDefinitionNode definitionNode;

    private final String formulaForm;
    private final String identifier;
    private final FormulaValueType returnType;
    private final FormulaFunctionArgumentDefinition[] arguments;
    private final FormulaValueTypeReference[] argumentTypes;
    private final FormulaVariable[] variables;

    CustomFunctionAdapter(CustomFunctionDefinition customFunctionDefinition)
    {
        // A null definition, a missing FormulaInfo, or an expression of any other node type
        // (including null, since instanceof is false for null) all end in the
        // IllegalArgumentException below.
        FormulaInfo formulaInfo = customFunctionDefinition == null ? null
                                                                 : customFunctionDefinition.getFormulaInfo();
        ExpressionNode ex = formulaInfo == null ? null : formulaInfo.getExpression();
        if (!(ex instanceof CustomFunctionDefinitionNode))
            throw new IllegalArgumentException("A successfully compiled "
                + "CustomFunctionDefinition must be supplied");
        definitionNode = (CustomFunctionDefinitionNode)ex;

        formulaForm = customFunctionDefinition.getFormulaForm();
        // getIdentifier returns this lower-cased form while getName returns formulaForm unchanged;
        // lowering with FormulaIdentifiers.CASE_LOCALE rather than the default locale gives the
        // same result on every machine.
        identifier = formulaForm.toLowerCase(FormulaIdentifiers.CASE_LOCALE);
        // Captured once at construction, so getReturnType and validate keep reporting this value
        // even if the definition is later recompiled.
        returnType = formulaInfo.getFormulaValueType();
        arguments = definitionNode.getArguments();
        argumentTypes = FormulaFunctionDefinitionBase.getArgumentTypeReferences(arguments);
        variables = definitionNode.getVariables();
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return arguments;
    }

    public FormulaValueType getReturnType()
    {
        return returnType;
    }

    /**
     * Accepts any argument values; no per-value checks happen before evaluate.
     */
    public void validateArgumentValues(FormulaValueReference[] actualArgumentValues)
        throws FormulaFunctionCallException
    {
        // Nothing to validate.
    }

    public FormulaValue evaluate(FormulaValueReference[] actualArgumentValues)
        throws FormulaFunctionCallException
    {
        // Fetched through the node's definition on each call rather than cached, so a definition
        // invalidated since construction is caught here.
        FormulaInfo formulaInfo = definitionNode.definition.getFormulaInfo();
        if (!formulaInfo.hasValidCode())
            throw new IllegalStateException(
                "The custom function needs to be successfully compiled first: "
                    + getIdentifier());

        try
        {
            // evaluated with the null formula context.
            return formulaInfo.evaluateWithState(definitionNode.getBody(),
                                                 NullFormulaContext.instance,
                                                 variables,
                                                 actualArgumentValues);
        }
        catch (FormulaException e)
        {
            // any formula failure of the body is reported as a function call failure.
            throw new FormulaFunctionCallException(e);
        }
    }

    public String getName()
    {
        return formulaForm;
    }

    /**
     * Compile-time evaluation is allowed exactly while the definition has valid code, the same
     * precondition evaluate enforces.
     */
    public boolean allowCompileTimeEvaluation()
    {
        return definitionNode.definition.getFormulaInfo().hasValidCode();
    }

    public boolean allowNullArguments()
    {
        return false;
    }

    public boolean isFieldValue()
    {
        return false;
    }

    public boolean isVariableValue()
    {
        return false;
    }

    /**
     * Returns the declared return type without inspecting the argument values or env.
     */
    public FormulaValueType validate(FormulaValueReference[] actualArgumentValues,
                                     FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        return getReturnType();
    }

    public FormulaValueTypeReference[] getArgumentTypes()
    {
        return argumentTypes;
    }

    /**
     * No single syntax is reported here; getSyntaxes and getVisibleSyntaxes return
     * FormulaInfo.Syntax.allSyntaxesArray instead.
     */
    public FormulaInfo.Syntax getSyntax()
    {
        return null;
    }

    public boolean isOverridable()
    {
        return false;
    }

    /**
     * env is not used; delegating to the one-argument evaluate means both overloads share its
     * validity check and exception wrapping.
     */
    public FormulaValue evaluate(FormulaValueReference[] actualArgumentValues,
                                 FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        FormulaValue retval = evaluate(actualArgumentValues);
        return retval;
    }

    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
        return getSyntaxes();
    }

    public boolean isSameFunction(FormulaFunctionDefinition function)
    {
        if (function == this)
            return true;

        // Resolves the other function to its adapter, if any; a null result leaves nothing to
        // compare, so the answer is false.
        CustomFunctionAdapter other = FormulaFunctionDefinitionBase.getCustomFunctionExecutable(function);
        if (other == null)
            return false;

        // Two distinct adapters built from structurally equal definition trees count as the same
        // function.
        return ExpressionNode.isSameExpression(definitionNode, other.definitionNode);
    }

    // FormulaLanguageFunctionObject

    public String getHelpText(Locale locale)
    {
        // custom functions have no help text.
        return "";
    }

    public FormulaInfo.Syntax[] getSyntaxes()
    {
        // The shared array itself is returned, not a copy, so callers must not modify it.
        return FormulaInfo.Syntax.allSyntaxesArray;
    }

    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        // Builds a fresh array on each call; wrapDefinition passes through arguments that already
        // are FormulaLanguageFunctionArgumentObject and wraps the rest, named by their value
        // type's text.
        int count = arguments.length;
        FormulaLanguageFunctionArgumentObject[] result = new FormulaLanguageFunctionArgumentObject[count];
        for (int i = 0; i < count; i++)
            result[i] = FormulaArgumentObject.wrapDefinition(arguments[i]);
        return result;
    }
}
