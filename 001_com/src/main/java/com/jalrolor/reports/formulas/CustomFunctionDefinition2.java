/*
 * Wraps a compiled custom function definition as a callable formula function. Its name, return
 * type, argument definitions and argument variables all come from the compiled definition's root
 * node. Evaluation goes back through that node to the definition's current formula info and
 * refuses to run unless that code is valid. It then runs the body in a null formula context, with
 * the call's arguments bound to the argument variables. Two instances count as the same function
 * when their definition trees match as expressions.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

final class CustomFunctionDefinition2 implements AdvancedFormulaFunction, FormulaLanguageFunctionObject
	{
	final CustomFunctionDefinitionNode definitionNode;
	private final String formulaForm;
	private final String identifier;
	private final FormulaValueType returnType;
	private final FormulaFunctionArgumentDefinition[] arguments;
	private final FormulaValueTypeReference[] argumentTypes;
	private final FormulaVariable[] variables;

	/**
	 * Creates an executable instance of this formula function.
	 *
	 * @param definition the CustomFunctionDefinition.  Must not be null and must have been already compiled.
	 * @throws IllegalArgumentException the definition hasn't been compiled.
	 */
	CustomFunctionDefinition2(CustomFunctionDefinition definition)
		{
		// A null definition, missing formula info and a root that is not a custom function
		// definition node all end in the same IllegalArgumentException, so the cast below cannot
		// fail.
		FormulaInfo info = definition == null ? null : definition.getFormulaInfo();
		ExpressionNode root = info == null ? null : info.getRootNode();
		if (!(root instanceof CustomFunctionDefinitionNode))
			throw new IllegalArgumentException("A successfully compiled CustomFunctionDefinition must be supplied");
		this.definitionNode = (CustomFunctionDefinitionNode)root;

		this.formulaForm = definition.getFormulaForm();
		// The identifier is lower-cased with the US locale, so it does not vary with the default
		// locale; "MyFunc" gives "myfunc", while getName keeps "MyFunc".
		this.identifier = formulaForm.toLowerCase(FormulaParser2.US_LOCALE);
		this.returnType = info.getFormulaValueType();
		this.arguments = this.definitionNode.getArgumentDefinitions();

		// Type references and argument variables are taken once here and returned as they are by
		// the getters.
		this.argumentTypes = FormulaFunctionDefinitionBase.toArgumentTypeReferences(this.arguments);
		this.variables = this.definitionNode.getArgumentVariables();
		}

	public String getIdentifier()
		{
		return identifier;
		}

	public FormulaFunctionArgumentDefinition[] getArguments()
		{
		return this.arguments;
		}

	public FormulaValueType getReturnType()
		{
		return this.returnType;
		}

	public void validateArgumentValues(FormulaValueReference[] arguments) throws FormulaFunctionCallException
		{
		// There is nothing to do here.
		return;
		}




	public FormulaValue evaluate(FormulaValueReference[] arguments) throws FormulaFunctionCallException
		{
		// The formula info is looked up again on every call instead of being kept from
		// construction, so code that is not valid at call time is rejected here.
		final FormulaInfo info = this.definitionNode.definition.getFormulaInfo();
		if (!info.hasValidCode())
			throw new IllegalStateException("The custom function needs to be successfully compiled first: " + getIdentifier());

		try
			{
			// A FormulaException raised while running the body reaches the caller wrapped as a
			// FormulaFunctionCallException.
			return info.evaluateWithVariables(this.definitionNode.getBody(), NullFormulaContext.instance, this.variables, arguments);
			}
		catch (FormulaException e)
			{
			throw new FormulaFunctionCallException(e);
			}
		}

	public String getName()
		{
		return this.formulaForm;
		}

	public boolean allowCompileTimeEvaluation()
		{
		// This applies the same validity test as evaluate, so compile-time evaluation is offered
		// only when evaluate would run.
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

	public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
			throws FormulaFunctionCallException
		{
		// The argument values are not checked; the declared return type is the result whatever is
		// passed.
		return getReturnType();
		}

	public FormulaValueTypeReference[] getArgumentTypes()
		{
		return this.argumentTypes;
		}




	public FormulaInfo.Syntax getSyntax()
		{
		return null;
		}

	public boolean isOverridable()
		{
		return false;
		}

	public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
			throws FormulaFunctionCallException
		{
		// the definition environment is ignored when evaluating.
		return this.evaluate(arguments);
		}

	public FormulaInfo.Syntax[] getVisibleSyntaxes()
		{
		return getSyntaxes();
		}

	public boolean isSameAs(FormulaFunctionDefinition functionBase)
		{
		if (functionBase == this)
			return true;

		// A null result means the other function has no custom executable, so it cannot match.
		CustomFunctionDefinition2 other = FormulaFunctionDefinitionBase.getCustomFunctionExecutable(functionBase);
		if (other == null)
			return false;

		// the definition trees are compared.
		return ExpressionNode.isSameExpression(this.definitionNode, other.definitionNode);
		}



	public String getHelpText(Locale locale)
		{
		return "";
		}

	public FormulaInfo.Syntax[] getSyntaxes()
		{
		return FormulaInfo.Syntax.allSyntaxesArray;
		}

	public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
		{
		final int count = arguments.length;
		FormulaLanguageFunctionArgumentObject[] a = new FormulaLanguageFunctionArgumentObject[count];
		for (int i = 0; i < count; ++i)
			{
			// Each call builds a new array of fresh wrappers, one per argument definition.
			a[i] = FunctionArgumentObjectWrapper.wrap(arguments[i]);
			}
		return a;
		}
	}
