/*
 * Wraps a compiled custom function definition so it can be called like a built-in formula
 * function. The constructor reads the definition's FormulaInfo and its
 * CustomFunctionDefinitionNode. It then caches the name, the lowered identifier, the return type,
 * the argument definitions, the argument types derived from them and the argument variables. At
 * call time, the environment-taking evaluate runs the node's body through the FormulaInfo, passing
 * those variables together with the caller's argument values. Type checking only reports the
 * declared return type. Compile-time evaluation is allowed only when the function's code is valid
 * and each FormulaFunction it uses allows it too.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

final class CustomFunctionExecutable implements AdvancedFormulaFunction, FormulaLanguageFunctionObject
{

    // The identifier is the name lower-cased with the parser's locale.
    private final String formulaName;
    private final String lowerIdentifier;

    private final FormulaValueType returnType;
    private final FormulaFunctionArgumentDefinition[] argumentDefinitions;
    private final FormulaValueTypeReference[] argumentTypes;

    // Variables handed to the body together with the argument values.
    private final FormulaVariable[] variables;

    final FormulaInfo formulaInfo;
    final CustomFunctionDefinitionNode functionNode;

    CustomFunctionExecutable(CustomFunctionDefinition customFunctionDefinition)
    {
        // A null definition, or one with no FormulaInfo, leaves exp null, which fails the
        // instanceof check below, so such input ends in the IllegalArgumentException rather than a
        // NullPointerException.
        this.formulaInfo = customFunctionDefinition == null ? null : customFunctionDefinition.getFormulaInfo();
        ExpressionNode exp = this.formulaInfo == null ? null : this.formulaInfo.getExpression();
        // Only a definition whose expression compiled into a CustomFunctionDefinitionNode is
        // accepted; the cast and the reads of argument definitions and variables below depend on
        // it.
        if (!(exp instanceof CustomFunctionDefinitionNode))
        {
            throw new IllegalArgumentException("A successfully compiled CustomFunctionDefinition must be supplied");
        }
        this.functionNode = (CustomFunctionDefinitionNode)exp;

        this.formulaName = customFunctionDefinition.getFormulaForm();
        this.lowerIdentifier = formulaName.toLowerCase(FormulaParser.LOCALE);
        this.returnType = this.formulaInfo.getFormulaValueType();

        this.argumentDefinitions = functionNode.argumentDefinitions();
        // Argument types are derived once from the definitions, so getArgumentTypes and
        // getArguments describe the same arguments for the object's whole lifetime.
        this.argumentTypes = FormulaFunctionDefinitionBase.toArgumentTypes(argumentDefinitions);
        this.variables = functionNode.argumentVariables();
    }


    public String getName()
    {
        return formulaName;
    }

    public String getIdentifier()
    {
        return lowerIdentifier;
    }


    public boolean isFieldValue() { return false; }
    public boolean isVariableValue() { return false; }

    public String getDescription(Locale locale)
    {
        return "";
    }

    /**
     * Builds a new wrapper array on each call, one wrapped object per argument definition in
     * declaration order; with no arguments it returns an empty array.
     */
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        int nArguments = argumentDefinitions.length;
        FormulaLanguageFunctionArgumentObject[] arguments = new FormulaLanguageFunctionArgumentObject[nArguments];
        for (int i = 0; i < nArguments; i++)
        {
            FormulaFunctionArgumentDefinition
                roArgument = argumentDefinitions[i];
            arguments[i] = FunctionArgumentObjectWrapper.wrap(roArgument);
        }
        return arguments;
    }

    public FormulaInfo.Syntax[] getSyntaxes() {return FormulaInfo.Syntax.allSyntaxesArray;}
    public FormulaInfo.Syntax getSyntax() { return null; }
    public FormulaInfo.Syntax[] getVisibleSyntaxes() {return getSyntaxes(); }
    public boolean isOverridable() {return false;}

    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return argumentDefinitions;
    }
    public FormulaValueType getReturnType()
    {
        return returnType;
    }


    public FormulaValueTypeReference[] getArgumentTypes()
    {
        return argumentTypes;
    }

    /**
     * The passed argument types are not checked here; whatever is passed, the reported type is the
     * return type taken from the FormulaInfo at construction.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return getReturnType();
    }

    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
        // A compile-time evaluation is allowed if:
        //	1. The function's FormulaInfo has valid code.
        //  2. None of the functions it uses prohibits a compile-time evaluation.

        // Extract the formula information for this function
        FormulaInfo functionFormulaInfo = functionNode.definition.getFormulaInfo();

        // Validate the formula
        if (!functionFormulaInfo.hasValidCode())
            return false;

        // Now, iterate through the functions used and determine whether any returns false
        FormulaFunctionDefinition roFunctionDefinitions[] = functionFormulaInfo.getFunctions().toArray(new FormulaFunctionDefinition[0]);
        // Only used definitions that are FormulaFunction instances are consulted, each with the
        // same argument references; any other kind of used definition does not block compile-time
        // evaluation.
        for (int i = 0; i < roFunctionDefinitions.length; i++)
        {
            FormulaFunctionDefinition roFunctionDefinition = roFunctionDefinitions[i];
            if (roFunctionDefinition instanceof FormulaFunction &&
                                     !FormulaFunctionBase.allowCompileTimeEvaluation((FormulaFunction)roFunctionDefinition, arguments, environment))
                return false;
        }

        // Also reached when the function list is empty, so a body with valid code that calls no
        // functions always allows compile-time evaluation.
        return true;
    }


    public boolean allowInCustomFunctions(FormulaValueReference[] arguments, FormulaEnvironment environment) { return true; }

    public boolean allowNullArguments()
    {
        return false;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        // Evaluation needs valid compiled code in the FormulaInfo; otherwise an
        // IllegalStateException naming the lower-cased identifier is thrown before anything runs.
        if (!formulaInfo.hasValidCode())
        {
            throw new IllegalStateException("The custom function needs to be successfully compiled first: "
                                                                                                 + getIdentifier());
        }
        
        FormulaValue result;
        try
        {
            // The body runs in the caller's formula context, and the argument variables and
            // argument values are passed together so the body sees the caller's arguments through
            // its own variables.
            result = formulaInfo.evaluateWithVariables(functionNode.getBody(), environment.getFormulaContext(), variables, arguments);
        }
        catch (FormulaException e)
        {
            // Any FormulaException from the body is rethrown as a FormulaFunctionCallException
            // with the original as its cause.
            throw new FormulaFunctionCallException("JRC00000398", "", e);
        }
        return result;
    }

    /**
     * This form has no environment and so no formula context to run the body in, so it reports the
     * call as unsupported.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments) throws FormulaFunctionCallException
    {
        return FormulaFunctionBase.evaluateUnsupported();
    }
    public void validateArgumentValues(FormulaValueReference[] arguments) throws FormulaFunctionCallException
    {
        // no null arguments are passed in anyway, so no need to validate
    }

    /**
     * Two definitions count as the same function when they are the same object, or when the other
     * resolves to a custom function whose definition tree matches this one structurally; anything
     * that does not resolve gives false.
     */
    public boolean isSameFunction(FormulaFunctionDefinition function)
    {
        if (function == this)
            return true;

        CustomFormulaFunction other = FormulaFunctionDefinitionBase.getCustomFunctionExecutable(function);
        if (other == null)
            return false;

        // Compare the syntax trees
        return ExpressionNode.isSameExpression(functionNode, other.definitionNode);
    }

}
