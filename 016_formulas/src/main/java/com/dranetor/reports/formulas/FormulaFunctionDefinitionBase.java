package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.FormulaValueTypeReference.ReferenceKind;

/**
 * Base class for Formula Function definitions.
 * <p>
 * The constructors take the name, identifier and argument list. The name is the name
 * which will be displayed to end-users for the formula. The identifier is the programmatic
 * name which has the same rules as a formula identifier or field name. The arguments are
 * a array of FormulaFunctionArgumentDefinition.
 * <p>
 * The syntax and hiding behavior are set by default to not hidden and available in all
 * syntaxes. These may be overridden by the constructors.
 */
public abstract class FormulaFunctionDefinitionBase implements AdvancedFormulaFunctionDefinition, FormulaLanguageFunctionObject
{
	private String name;
	private String identifier;
	private FormulaFunctionArgumentDefinition[] arguments;
	private FormulaValueTypeReference[] argumentTypes;
	private boolean alwaysHidden;
	private Syntax syntax;
	private boolean hasSyntax;

	/**
	 * Constructor with basic fields.
	 * The function will be visible in all syntaxes.
	 */
	public FormulaFunctionDefinitionBase(String name,
                                            String identifier,
                                            FormulaFunctionArgumentDefinition[] arguments) {
		this(name, identifier, arguments, false, null);
	}

	/**
	 * Constructor with fields indicating hidden.
	 * This function is available in all syntaxes.
	 */
	public FormulaFunctionDefinitionBase(String name,
                                            String identifier,
                                            FormulaFunctionArgumentDefinition[] arguments,
                                            boolean alwaysHidden) {
		this(name, identifier, arguments, alwaysHidden, null);
	}
	/**
	 * Constructor with fields indicating hidden and syntax.
	 * This function will be hidden in other syntaxes.
	 */
	public FormulaFunctionDefinitionBase(String name,
                                            String identifier,
                                            FormulaFunctionArgumentDefinition[] arguments,
                                            boolean alwaysHidden,
                                            Syntax syntax) {
		this(name, identifier, arguments, alwaysHidden, syntax, false);
	}
	/**
	 * Constructor with fields indicating hidden and syntax.
	 * This field may not be available in all syntaxes.
	 */
	public FormulaFunctionDefinitionBase(String name,
                                            String identifier,
                                            FormulaFunctionArgumentDefinition[] arguments,
                                            boolean alwaysHidden,
                                            Syntax syntax,
                                            boolean hasSyntax) {
		this.name = name;
		this.identifier = identifier;
		this.arguments = arguments;
		// Type references are computed once here, from the array as it is at construction time. If
		// the caller later swaps elements of the array it passed in, getArgumentTypes() will no
		// longer match getArguments().
		this.argumentTypes = getArgumentTypeReferences(this.arguments);
		this.alwaysHidden = alwaysHidden;
		// The syntax is stored even when hasSyntax is false. isHidden() still uses it, so a
		// function built with a syntax but hasSyntax false is offered in every syntax yet visible
		// only in that one.
		this.syntax = syntax;
		this.hasSyntax = hasSyntax;
		
	}

	/**
	 * Builds one type reference per argument, in the same order, so argumentTypes[i] always
	 * describes arguments[i]. A null args array throws NullPointerException here, so every
	 * constructor needs a non-null argument array.
	 */
	static FormulaValueTypeReference[]
	getArgumentTypeReferences(FormulaFunctionArgumentDefinition[] args)
	{
		FormulaValueTypeReference[] altTypes =
		    new FormulaValueTypeReference[args.length];
        for(int i=0; i<args.length; i++)
        {
        	altTypes[i] = FormulaFunctionDefinitionBase.getFormulaValueTypeReference(
                            args[i]);
        }
        return altTypes;
	}

	/**
	 * Returns a FormulaValueType[] from a FormulaFunctionArgumentDefinition[].
	 */
	public static FormulaValueType[] getArgTypes(FormulaFunctionArgumentDefinition[] args)
	{
		FormulaValueType[] argTypes = new FormulaValueType[args.length];
        for(int i=0; i<args.length; i++)
        {
        	argTypes[i] = args[i].getFormulaValueType();
        }
        return argTypes;
	}

    /*---------------------------------------------------------------------------
     * Implemented Interface Methods for FormulaFunctionDefinition
     *-------------------------------------------------------------------------*/
	/**
	 * Returns the display name for the function.
	 */
    public final String getName() {
        return this.name;
    }

	/**
	 * Returns programmatic name for the function.
	 */
	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Returns list of syntaxes this function may be used in.
	 */
	public final Syntax[] getSyntaxes() {
		Syntax syntax = this.getSyntax();
		// A null result from getSyntax() means the function is not tied to a syntax, so every
		// syntax is returned. Otherwise the result is a single-element array holding that syntax.
		return syntax == null ? Syntax.allSyntaxesArray : new Syntax[] { syntax };
	}

	/**
	 * Returns list of syntaxes in which the function should be visible to end-users.
	 */
	public final Syntax[] getVisibleSyntaxes() {
		Syntax[] syntaxList = this.getSyntaxes();
		java.util.List syntaxes = new java.util.ArrayList();
		// The returned array keeps the order of getSyntaxes() and leaves out each syntax for which
		// isHidden() is true. It can be empty when the function is always hidden.
		for(int i=0; i<syntaxList.length; i++)
		{
			if(!(this.isHidden(syntaxList[i])))
			{
				syntaxes.add(syntaxList[i]);
			}
		}
		Syntax[] visiblele = new Syntax[syntaxes.size()];
		syntaxes.toArray(visiblele);
		return visiblele;
	}
	
    /**
     * This wraps each argument definition afresh on every call, so callers get new wrapper objects
     * each time.
     */
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        int l = this.arguments.length;
		FormulaLanguageFunctionArgumentObject[] rtn =
            new FormulaLanguageFunctionArgumentObject[l];
		for(int i=0; i<l; i++)
		{
			rtn[i] = FormulaArgumentObject.wrapDefinition(this.arguments[i]);
		}
        return rtn;
    }

	/**
	 * Returns list of arguments for function.
	 */
	public final FormulaFunctionArgumentDefinition[] getArguments() {
		return this.arguments;
	}

	/**
	 * Returns list of alternative types for arguments.
	 */
	public FormulaValueTypeReference[] getArgumentTypes() {
		return this.argumentTypes;
	}

	/**
	 * Returns array of alternative types of arguments.
	 */
	public static FormulaValueTypeReference[] getArgumentTypes(FormulaFunctionDefinition def)
	{
		if(def instanceof AdvancedFormulaFunctionDefinition)
		{
			return ((AdvancedFormulaFunctionDefinition) def).getArgumentTypes();
		}
        return getArgumentTypeReferences(def.getArguments());
	}

	/**
	 * Returns syntax identifier if function is specific syntax.
	 * Returns null otherwise.
	 */
	public final Syntax getSyntax() {
		if(this.hasSyntax)
		{
			return this.syntax;
		}
		return null;
	}

	/**
	 * Returns true if function should be hidden in particular syntax.
	 * This behavior may be general or specific to a particular syntax.
	 */
	public final boolean isHidden(Syntax tmpSyntax) {
		// This checks the stored syntax field, not getSyntax(), so the hasSyntax flag has no
		// effect here. With syntax = basicSyntax, isHidden(crystalSyntax) is true and
		// isHidden(basicSyntax) is false.
		return this.alwaysHidden ||
				(this.syntax != null && this.syntax != tmpSyntax);
	}

	/**
	 * Returns true if function may be overridden by user function.
	 */
	public boolean isOverridable() {
		return true;
	}

	/**
	 * Always throws; the validator must not call this method.
	 */
	public final FormulaValueType getReturnType() {
		// This is final so that subclasses cannot supply a return type this way. Validation must
		// go through validate(), which prefers AdvancedFormulaFunction.validate().
		this.throwValidatorError();
		return null;
	}


	/**
	 * Always throws; the validator must not call this method.
	 */
	public final void validateArgumentValues(FormulaValueReference[] argumentValues)
	throws FormulaFunctionCallException
	{
		this.throwValidatorError();
	}


	/**
	 * Validates arguments to function and returns resulting type.
	 */
	public static FormulaValueType 
	validate(
		FormulaFunction def,
		FormulaValueReference[] argumentValues,
		FormulaEnvironment env)
	throws FormulaFunctionCallException
	{
		// Advanced functions compute their result type from the actual arguments and the
		// environment. Plain functions are checked first and then report a fixed return type.
		if(def instanceof AdvancedFormulaFunction)
		{
			return ((AdvancedFormulaFunction) def).validate(argumentValues, env);
		}
		def.validateArgumentValues(argumentValues);
		return def.getReturnType();
	}

	/**
	 * Throws exception indicating that function should only
	 * be called by validator.
	 */
	static void throwValidatorError() {
		throw new IllegalStateException(
            "Programming Error - The Validator should never call this method.");
	}

	/**
	 * Returns a FormulaValueTypeReference from a FormulaFunctionArgumentDefinition.
	 */
	public static FormulaValueTypeReference
	getFormulaValueTypeReference(FormulaFunctionArgumentDefinition argDef)
	{
		// Typed arguments carry their own reference kind, such as REMAINING. Every other argument
		// is treated as a SINGLE value of its declared type.
		return (argDef instanceof TypedArgumentDefinition) ?
						((TypedArgumentDefinition) argDef).getFormulaValueTypeReference() :
						FormulaValueTypeReference.getFormulaValueTypeReference(
						argDef.getFormulaValueType(), ReferenceKind.SINGLE);
	}

    /**
     * Returns the syntax of a FormulaFunctionDefinition.
     * Extended functions support:
     * <pre>null</pre>	apply to all syntaxes
     * <pre>crystalSyntax</pre> apply to Crystal Syntax only
     * <pre>basicSyntax</pre> 	apply to Basic Syntax only
     */
    public static Syntax getSyntax(FormulaFunctionDefinition def) {
		if(def instanceof AdvancedFormulaFunctionDefinition)
		{
			return ((AdvancedFormulaFunctionDefinition) def).getSyntax();
		}
		return null;
    }

    /**
     * Returns true if the definition is a custom function.
     */
	public static boolean isCustomFunction(FormulaFunctionDefinition def)
	{
		return getCustomFunctionExecutable(def) != null;
	}

    /**
     * Given a function definition which may or may not be a CustomFunctionAdapter,
     * return the corresponding executable function adapter if it exists.
     * This function is SAFE to call on any definition.
     */
	public static CustomFunctionAdapter getCustomFunctionExecutable(FormulaFunctionDefinition def)
	{
		if(def instanceof CustomFunctionAdapter)
		{
			CustomFunctionAdapter customFunctionDef = (CustomFunctionAdapter) def;
			return customFunctionDef;
		}
		else if(def instanceof FunctionWrapper)
		{
			// Only one level of wrapping is looked through. A wrapper around another wrapper is
			// not recognised as a custom function.
			Object wrapped = ((FunctionWrapper) def).wrapped;
			if(wrapped instanceof CustomFunctionAdapter)
			{
				CustomFunctionAdapter customFunctionDef = (CustomFunctionAdapter) wrapped;
				return customFunctionDef;
			}
		}
		return null;
	}

	/**
	 * Helper to check if a function is overridable.
	 */
	public static boolean isOverridable(FormulaFunctionDefinition def)
	{
		return def instanceof AdvancedFormulaFunctionDefinition ?
			((AdvancedFormulaFunctionDefinition) def).isOverridable() : true;
	}

	/**
	 * Helper to check if a function is Impure on a definition.
	 */
	public static boolean isImpure(FormulaFunctionDefinition def)
	{
		return def instanceof ImpureFormulaFunction ||
              (def instanceof ExternalFunctionDefinition &&
              	((ExternalFunctionDefinition) def).isImpure());
	}

	/**
	 * Helper to check if an EXTERNAL definition should be allowed to override
	 * caller.
	 */
	public static boolean isOverrideAllowed(FormulaFunctionDefinition def,
                                            FormulaFunctionDefinition caller)
	{
		// The caller argument is only consulted when def is not external. An external definition
		// is refused even when the caller allows overriding.
		if(def instanceof ExternalFunctionDefinition)
		{
			// external function definitions may not override a function
			return false;
		}
		else
		{
			return FormulaFunctionDefinitionBase.isOverridable(caller);
		}
	}


	/**
	 * Returns if the backing innermost implementation function is the same.
	 */
	public static boolean isSameFunction(
		FormulaFunctionDefinition def1,
		FormulaFunctionDefinition def2)
	{
		CustomFunctionAdapter exec1 = getCustomFunctionExecutable(def1);
		// Custom functions compare by the function they execute, so a wrapper and its adapter can
		// match. For anything else this is identity comparison only.
		return exec1 != null ? exec1.isSameFunction(def2) : def1 == def2;
	}



	/*========================================================================
	 *  Static method called by other classes
	 *======================================================================*/

	/**
	 * Returns the name to show end-users for function.
	 */
	public static String getName(FormulaFunctionDefinition def) {
		if(def instanceof FormulaLanguageFunctionObject)
		{
			return ((FormulaLanguageFunctionObject) def).getName();
		}
		else
		{
			return def.getIdentifier();
		}
	}
	/**
	 * Returns list of syntaxes this function may be used in.
	 */
	public static Syntax[] getSyntaxes(FormulaFunctionDefinition def) {
		if(def instanceof FormulaLanguageFunctionObject)
		{
			return ((FormulaLanguageFunctionObject) def).getSyntaxes();
		}
		else
		{
			return Syntax.allSyntaxesArray;
		}
	}
	/**
	 * Returns list of syntaxes function is visible in (non-hidden).
	 */
	public static Syntax[] getVisibleSyntaxes(FormulaFunctionDefinition def) {
		if(def instanceof FormulaLanguageFunctionObject)
		{
			return ((FormulaLanguageFunctionObject) def).getVisibleSyntaxes();
		}
		else
		{
			// Plain definitions have no hiding information, so every syntax they may be used in
			// counts as visible.
			return FormulaFunctionDefinitionBase.getSyntaxes(def);
		}
	}

	public static FormulaLanguageFunctionArgumentObject[]
	getArgumentObjects(FormulaFunctionDefinition def)
	{
		if(def instanceof FormulaLanguageFunctionObject)
		{
			return ((FormulaLanguageFunctionObject) def).getArgumentObjects();
		}
		else
		{
			FormulaFunctionArgumentDefinition[] args = def.getArguments();
			// Unlike the instance method, this tolerates a null argument array and returns null
			// instead of an empty array.
			if(args == null)
			{
				return null;
			}
			int l = args.length;
			FormulaLanguageFunctionArgumentObject[] rtn =
	            new FormulaLanguageFunctionArgumentObject[l];
			for(int i=0; i<l; i++)
			{
				rtn[i] = FormulaArgumentObject.wrapDefinition(args[i]);
			}
	        return rtn;
		}
	}

	/*========================================================================
	 *  Helper methods for verifying function definitions
	 *======================================================================*/

	/**
	 * Validate identifier portion of a function definition.
	 */
	public static void verifyIdentifier(FormulaFunctionDefinition def)
	throws FormulaFunctionSetupException
	{
		String id = def.getIdentifier();
		// Reserved names are checked for the function's own syntax. A null syntax applies to all
		// syntaxes.
		Syntax syntax = getSyntax(def);
		if(id == null)
		{
			throw new FormulaFunctionSetupException(
				FormulaResources.getResources(),
				"IdentifierIsNull",
				def);
		}
		if(BaseParser.isReservedName(id, syntax))
		{
			throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"IdentifierIsReservedName",
							id,
							def);
		}
		int l = id.length();
		// An empty identifier is rejected here rather than in the loop, because the loop starts at
		// index 1.
		if(l==0 || !Character.isLetter(id.charAt(0)))
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"IdentifierMustBeginWithLetter",
						id,
						def);
		}
		for(int i=1; i<l; i++)
		{
			char c = id.charAt(i);
			if(!Character.isLetter(c) && !Character.isDigit(c) && c != '_')
			{
				throw new FormulaFunctionSetupException(
					FormulaResources.getResources(),
					"IdentifierMustContainLCLettersDigitsAndUnderscores",
					id,
					def);

			}
		}
		// Character.isLetter accepts upper-case letters, so this extra lowercase check is what
		// enforces lower case. The invariant locale keeps the result from depending on the default
		// locale. For example, "Abs" passes the loop but fails here.
		if(!id.toLowerCase(Locales.INVARIANT).equals(id))
		{
			throw new FormulaFunctionSetupException(
					FormulaResources.getResources(),
					"IdentifierMustContainLCLettersDigitsAndUnderscores",
					id,
					def);
		}
		
		if(def instanceof FormulaLanguageFunctionObject)
		{
			String nm = ((FormulaLanguageFunctionObject) def).getName();
			// The display name may differ only in case. For example, name "RoundUp" matches
			// identifier "roundup", while "Round_Up" does not.
			if(!nm.toLowerCase(Locales.INVARIANT).equals(id))
			{
				throw new FormulaFunctionSetupException(
				FormulaResources.getResources(),
				"NameMustMatchIdentifier",
				new String[] { nm, id },
				def);
			}
		}
	}

	/**
	 * Validate a FormulaValueTypeReference for an argument/returnType
	 * for a function definition.
	 */
	public static void verifyFormulaValueTypeReference(
									FormulaFunctionDefinition def,
									FormulaValueTypeReference ref,
									String objectName)
	throws FormulaFunctionSetupException
    {
		if(ref == null)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"ItemIsNull",
						objectName,
						def);
		}

		if(ref.getReferenceType() == null)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"ReferenceTypeIsNull",
						objectName,
						def);
		}

		FormulaValueType type = ref.getFormulaValueType();
		if(type == null)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"FormulaValueTypeIsNull",
						objectName,
						def);
		}
		// Only external definitions must declare a concrete base type. Built-in definitions may
		// use unknown to accept any type.
		if(def instanceof ExternalFunctionDefinition &&
		   type.getBaseFormulaValueType() == FormulaValueType.unknown)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"FormulaValueTypeIsUnknown",
						objectName,
						def);
		}
    }


	/**
	 * Validates a function argument definition.
	 * Returns true if the argument is optional.
	 * @throws FormulaFunctionSetupException
	 */
	public static boolean verifyArgumentDefinition(
		FormulaFunctionDefinition def,
		FormulaFunctionArgumentDefinition argDef,
		int argNum,
		boolean last,
		boolean lastWasOptional)
	throws FormulaFunctionSetupException
	{
		// "argN" is the placeholder name used in error messages when the argument has no name of
		// its own. It is replaced when the argument exposes one.
		String argName = "arg"+argNum;
		if(argDef == null)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"FunctionArgumentDefIsNull",
						def);
		}
		if(argDef instanceof FormulaLanguageFunctionArgumentObject)
		{
			FormulaLanguageFunctionArgumentObject lArg =
                (FormulaLanguageFunctionArgumentObject) argDef;
            argName = lArg.getName();
			if(argName == null)
			{
				throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"FunctionArgumentDefNameIsNull",
							def);
			}
			if(lArg.getTemplate() == null)
			{
				throw new FormulaFunctionSetupException(
								FormulaResources.getResources(),
								"FunctionArgumentDefTemplateIsNull",
								argName,
								def);
			}
		}

		if(argDef.getFormulaValueType() == null)
		{
			throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"FormulaValueTypeIsNull",
							argName,
							def);
		}
		FormulaValueTypeReference ref =
					FormulaFunctionDefinitionBase.getFormulaValueTypeReference(argDef);
		verifyFormulaValueTypeReference(def,
							ref,
							"FormulaFunctionArgumentDefinition '"+argName+"'");

		// check optional/remaining validity
		boolean optional = argDef instanceof FormulaFunctionOptionalArgumentDefinition;
		if(optional)
		{
			FormulaValueReference dVal =
				((FormulaFunctionOptionalArgumentDefinition) argDef).getDefaultValue();
			if(dVal == null)
			{
				throw new FormulaFunctionSetupException(
								FormulaResources.getResources(),
								"FunctionOptionalArgumentDefaultValueIsNull",
								argName,
								def);
			}
			// A SINGLE default must be a value of exactly the declared type. Any other reference
			// kind is expected to carry an OperandFieldReference as its default, and the cast
			// throws ClassCastException if it does not.
			if(ref.getReferenceType() == ReferenceKind.SINGLE)
			{
				FormulaValue fVal = dVal.getFormulaValue();
				if(fVal == null)
				{
					throw new FormulaFunctionSetupException(
										FormulaResources.getResources(),
										"FunctionOptionalArgumentDefaultValueIsNull",
										argName,
										def);
				}
				if(fVal.getFormulaValueType() != ref.getFormulaValueType())
				{
					throw new FormulaFunctionSetupException(
										FormulaResources.getResources(),
										"FunctionOptionalArgumentDefaultValueIsNotCorrectType",
										argName,
										def);
				}
			}
			else
			{
				OperandField oField=
						((OperandFieldReference) dVal).getOperandField();
				if(oField == null)
				{
					throw new FormulaFunctionSetupException(
										FormulaResources.getResources(),
										"FunctionOptionalArgumentDefaultValueIsNull",
										argName,
										def);
				}
				if(oField.getFormulaValueType() != ref.getFormulaValueType())
				{
					throw new FormulaFunctionSetupException(
										FormulaResources.getResources(),
										"FunctionOptionalArgumentDefaultValueIsNotCorrectType",
										argName,
										def);
				}
			}
		}
		else if(lastWasOptional)
		{
			throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"FunctionArgumentMustBeOptional",
							argName,
							def);

		}

		// remaining arguments must be last
		if(ref.getReferenceType() == ReferenceKind.REMAINING && !last)
		{
			throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"RemainingValuesMustBeLastFunctionArgument",
							argName,
							def);
		}
		// The result feeds the next call's lastWasOptional parameter, which is how verifyContract
		// enforces that optional arguments stay last.
		return optional;
	}

	/**
	 * Perform post definiton check of function.
	 */
	public static void verifyReturnType(
									FormulaFunctionDefinition def)
	throws FormulaFunctionSetupException
	{
		// Only plain FormulaFunctions have a fixed return type to check. Advanced functions report
		// theirs during validation, and calling getReturnType() on this base class would throw.
		if(!(def instanceof FormulaFunction))
		{
			return;
		}
		if(def instanceof AdvancedFormulaFunction)
		{
			return;
		}

		FormulaFunction ffDef = (FormulaFunction) def;
		FormulaValueType returnType = ffDef.getReturnType();
		if(returnType == null)
		{
			throw new FormulaFunctionSetupException(
					FormulaResources.getResources(),
					"FunctionReturnTypeIsNull",
					def);
		}
		FormulaValueType baseType = returnType.getBaseFormulaValueType();
		if(baseType == FormulaValueType.unknown)
		{
			throw new FormulaFunctionSetupException(
					FormulaResources.getResources(),
					"FunctionReturnTypeIsUnknown",
					def);
		}
	}

	/**
	 * Perform post definiton check of function.
	 */
	public static void verifyContract(
									FormulaFunctionDefinition def)
	throws FormulaFunctionSetupException
	{
		if(def == null)
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"FunctionDefIsNull",
						null);
		}
		// The definition must be executable, either as a formula function or as a field function.
		// A definition-only object is rejected.
		if(!((def instanceof FormulaFunction)      ||
		     (def instanceof FieldFunction)))
		{
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
						"MustImplementFormulaFnOrFieldFormulaFn",
						def);
		}
		// A plain FormulaFunction must come from one of these kinds. A bare implementation is
		// treated as a programming error.
		Assertions.check(
				!(def instanceof FormulaFunction)                ||
				  (def instanceof AdvancedFormulaFunction)       ||
				  (def instanceof CustomFunctionAdapter)         ||
				  (def instanceof ExternalFunctionDefinition)
				);

		FormulaFunctionDefinitionBase.verifyIdentifier(def);

		FormulaFunctionArgumentDefinition[] argDefs = def.getArguments();
		if(argDefs == null)
		{
			throw new FormulaFunctionSetupException(
							FormulaResources.getResources(),
							"ArgumentIsNull",
							def);
		}
		// Holds whether the previous argument was optional. It starts false, so the first argument
		// may be required.
		boolean last = false;
		for(int i=0; i<argDefs.length; i++)
		{
			last = FormulaFunctionDefinitionBase.verifyArgumentDefinition(def,
											argDefs[i],
											i,
											i==argDefs.length-1,
											last);
		}
		FormulaFunctionDefinitionBase.verifyReturnType(def);
	}



	public String toString()
	{
		return toString(this);
	}

	public static String toString(FormulaFunctionDefinition mDef)
	{
		if(mDef == null)
		{
			return "null";
		}
		// If an exception occurs, the partial text is kept and " ???..." is appended, so
		// diagnostics never throw. "???" appears only if even getIdentifier() fails.
		String str = "???";
		try
		{
			str = mDef.getIdentifier()+" (";
			FormulaFunctionArgumentDefinition[] defs =
				mDef.getArguments();
			int maxIndex = defs == null ? 0 : defs.length;

			for(int i=0; i<maxIndex; i++)
			{
				if(i > 0)
				{
					str += ", ";
				}
				if(defs[i] == null)
				{
					str += "null";
					continue;
				}
				if(defs[i].getFormulaValueType() == null)
				{
					str += "nullType";
				}
				else
				{
					FormulaValueTypeReference ref =
						FormulaFunctionDefinitionBase.getFormulaValueTypeReference(defs[i]);
					if(ref == null)
					{
						str += "nullTypeReference";
					}
					else if(ref.getReferenceType() == ReferenceKind.REMAINING)
					{
						str += "...";
					}
					else
					{
						FormulaValueType type = ref.getFormulaValueType();
						if(type == null)
						{
							str += "nullType";
						}
						else if(type == FormulaValueType.unknown)
						{
							str += "any";
						}
						else
						{
							str += type.toString();
						}
						ReferenceKind rType = ref.getReferenceType();
						if(rType == null)
						{
							str += " nullReferenceType";
						}
						else
						{
							str += " "+rType;
						}
					}
				}
				if(defs[i] instanceof FormulaFunctionOptionalArgumentDefinition)
				{
					str += " DefaultValue=";
					FormulaValueReference ofVal =
						((FormulaFunctionOptionalArgumentDefinition) defs[i]).getDefaultValue();
					if(ofVal == null)
					{
						str += "null";
					}
					else
					{
						str += ofVal.getFormulaValue();
					}
				}
			}
			str += ")";
			Syntax tSyntax = getSyntax(mDef);
			if(tSyntax != null)
			{
				str += " "+tSyntax;
			}
			if(mDef instanceof FormulaLanguageFunctionObject)
			{
				// show hiding
				Syntax[] vSyn = 
					((FormulaLanguageFunctionObject) mDef).getVisibleSyntaxes();
				Syntax[] syns =
					((FormulaLanguageFunctionObject) mDef).getSyntaxes();
				// Lists each syntax the function may be used in but is hidden from. Only the
				// crystal and basic syntaxes get a label.
				for(int i=0; i<syns.length; i++)
				{
					boolean found = false;
					for(int j=0; j<vSyn.length; j++)
					{
						if(vSyn[j] == syns[i])
						{
							found = true;
						}	
					}
					if(!found)
					{
						if(syns[i] == Syntax.crystalSyntax)
						{
							str += " crystalHidden";
						}
						if(syns[i] == Syntax.basicSyntax)
						{
							str += " basicHidden";
						}
					}
				}
				
			}
			if(! FormulaFunctionDefinitionBase.isOverridable(mDef))
			{
					str += " notOverridable";
			}
			if(mDef instanceof FormulaFunction)
			{
				FormulaFunction def =
								 (FormulaFunction) mDef;
                if(!FormulaFunctionBase.allowCompileTimeEvaluation(def))
                {
                	str += " notCompileTime";
                }
                if( FormulaFunctionBase.allowNullArguments(def))
                {
                	str += " allowNullArguments";
                }
                if( FormulaFunctionBase.isFieldValue(def))
                {
                	str += " FieldValue";
                }
                if( FormulaFunctionBase.isVariableValue(def))
                {
                	str += " VariableValue";
                }
                if( FormulaFunctionDefinitionBase.isCustomFunction(mDef))
                {
                	str += " CustomFunction";
                }
                if( FormulaFunctionDefinitionBase.isImpure(mDef))
                {
                	str += " ImpureFormulaFunction";
                }
                if(mDef instanceof ExternalFunctionDefinition)
                {
                	ExternalFunctionDefinition exDef = (ExternalFunctionDefinition) mDef;
					str += " ExternalFunction ["+
							(exDef.getImplementation().getClass().getName())+
							" : "+
							exDef.getExternalName() +
							"]";
                }
				if(!(mDef instanceof AdvancedFormulaFunction))
				{
					// getReturnType() on this base class always throws, so an inheriting plain
					// function would end this text with " ???...".
					FormulaValueType type = def.getReturnType();
	                str += " returns "+type;
				}
			}
			else if(mDef instanceof FieldFunction)
			{
				str += " FieldFunction";
			}
			else
			{
				str += " definitionOnly";
			}
		}
		catch(Exception ex)
		{
			str += " ???...";
		}
		return str;
	}
}
