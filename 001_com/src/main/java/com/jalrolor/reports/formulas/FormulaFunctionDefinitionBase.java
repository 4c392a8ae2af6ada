/*
 * Holds a formula function's name, identifier, argument definitions, hidden flag and optional
 * syntax, and offers static helpers that work on any FormulaFunctionDefinition. Each helper checks
 * for optional interfaces such as AdvancedFormulaFunctionDefinition,
 * FormulaLanguageFunctionObject, CustomFunctionWrapper and ExternalFunction, and falls back to a
 * default when they are absent. verifyContract chains verifyIdentifier, verifyArgumentDefinition
 * for each argument in order, and verifyReturnType, reporting the first broken rule as a
 * FormulaFunctionSetupException. The instance getReturnType and validateArgumentValues always
 * throw, so validation of these definitions has to go through the static validate. toString
 * produces a one-line debug description that never lets an exception escape.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaInfo.Syntax;
import com.jalrolor.reports.formulas.FormulaValueTypeReference.Type;

import java.util.ArrayList;
import java.util.List;

public abstract class FormulaFunctionDefinitionBase implements AdvancedFormulaFunctionDefinition, FormulaLanguageFunctionObject
{
  private String m_name;
  private String m_identifier;
  private FormulaFunctionArgumentDefinition[] m_arguments;
  /**
   * Computed once in the constructor from m_arguments, so replacing elements of the array returned
   * by getArguments leaves these cached references unchanged.
   */
  private FormulaValueTypeReference[] m_argumentTypes;
  private boolean m_hidden;
  /**
   * The syntax the function is tied to; isHidden reads it even when m_syntaxApplies is false, so
   * it can restrict visibility without being reported by getSyntax.
   */
  private Syntax m_syntax;
  private boolean m_syntaxApplies;

  /**
   * Defaults to not hidden and not tied to any syntax, so the function is visible in every syntax.
   */
  public FormulaFunctionDefinitionBase(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] arguments)
  {
    this(name, identifier, arguments, false, null);
  }

  public FormulaFunctionDefinitionBase(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] arguments, final boolean hidden)
  {
    this(name, identifier, arguments, hidden, null);
  }

  /**
   * With syntaxApplies false, getSyntax still returns null, but isHidden hides the function in
   * every syntax other than the one given here.
   */
  public FormulaFunctionDefinitionBase(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] arguments, final boolean hidden, final Syntax syntax)
  {
    this(name, identifier, arguments, hidden, syntax, false);
  }

  public FormulaFunctionDefinitionBase(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] arguments, final boolean hidden, final Syntax syntax, final boolean syntaxApplies)
  {
    this.m_name = name;
    this.m_identifier = identifier;
    this.m_arguments = arguments;
    this.m_argumentTypes = toArgumentTypeReferences(this.m_arguments);//Note - this must come after m_arguments has been set.
    this.m_hidden = hidden;
    this.m_syntax = syntax;
    this.m_syntaxApplies = syntaxApplies;
  }

  /**
   * Builds one reference per argument, in the same order; a null array throws NullPointerException
   * on its length.
   */
  static FormulaValueTypeReference[] toArgumentTypeReferences(final FormulaFunctionArgumentDefinition[] arguments)
  {
    final FormulaValueTypeReference[] answer = new FormulaValueTypeReference[arguments.length];
    for (int i = 0; i < arguments.length; ++i) {
      answer[i] = getFormulaValueTypeReference(arguments[i]);
    }
    return answer;
  }

  /**
   * Returns only the plain value types, without the reference kind that toArgumentTypeReferences
   * adds.
   */
  public static FormulaValueType[] getArgTypes(final FormulaFunctionArgumentDefinition[] arguments)
  {
    final FormulaValueType[] answer = new FormulaValueType[arguments.length];
    for (int i = 0; i < arguments.length; ++i) {
      answer[i] = arguments[i].getFormulaValueType();
    }
    return answer;
  }

  public final String getName()
  {
    return this.m_name;
  }

  public final String getIdentifier()
  {
    return this.m_identifier;
  }

  /**
   * A null syntax means no restriction, so every syntax is listed. Because getSyntax returns null
   * when m_syntaxApplies is false, such a function lists all syntaxes even if m_syntax is set.
   */
  public final Syntax[] getSyntaxes()
  {
    final Syntax val = this.getSyntax();
    return (val == null) ? Syntax.allSyntaxesArray : new Syntax[] { val };
  }

  /**
   * Filters getSyntaxes through isHidden. Example: m_syntax is crystalSyntax, m_syntaxApplies is
   * false and m_hidden is false; every syntax is listed, isHidden is true for each one other than
   * crystalSyntax, so the result holds only crystalSyntax. With m_hidden true the result is empty.
   */
  public final Syntax[] getVisibleSyntaxes()
  {
    final Syntax[] syntaxes = this.getSyntaxes();
    final List list = new ArrayList();
    for (int i = 0; i < syntaxes.length; ++i) {
      if (!this.isHidden(syntaxes[i])) {
        list.add(syntaxes[i]);
      }
    }
    final Syntax[] arr = new Syntax[list.size()];
    list.toArray(arr);
    return arr;
  }

  /**
   * Wraps each argument again on every call, so repeated calls return new arrays.
   */
  public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
  {
    final int count = this.m_arguments.length;
    final FormulaLanguageFunctionArgumentObject[] ret = new FormulaLanguageFunctionArgumentObject[count];
    for (int i = 0; i < count; ++i) {
      ret[i] = FunctionArgumentObjectWrapper.wrap(this.m_arguments[i]);
    }
    return ret;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public final FormulaFunctionArgumentDefinition[] getArguments()
  {
    return this.m_arguments;
  }

  public FormulaValueTypeReference[] getArgumentTypes()
  {
    return this.m_argumentTypes;
  }

  /**
   * Advanced definitions return their own (possibly cached) references; other definitions have
   * theirs rebuilt from getArguments on each call.
   */
  public static FormulaValueTypeReference[] getArgumentTypes(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof AdvancedFormulaFunctionDefinition) {
      return ((AdvancedFormulaFunctionDefinition)functionDefinition).getArgumentTypes();
    }
    return toArgumentTypeReferences(functionDefinition.getArguments());
  }

  public final Syntax getSyntax()
  {
    return this.m_syntaxApplies ? this.m_syntax : null;
  }

  /**
   * True when the whole function is hidden, or when it is tied to a syntax and the requested one
   * differs; with m_syntax null only m_hidden counts.
   */
  public final boolean isHidden(final Syntax syntax)
  {
    return this.m_hidden || (this.m_syntax != null && this.m_syntax != syntax);
  }

  /**
   * Subclasses can return false so that isOverrideAllowed refuses to let another definition
   * replace this one.
   */
  public boolean isOverridable()
  {
    return true;
  }

  /**
   * Final, so subclasses cannot supply the return type this way; the static validate reaches
   * AdvancedFormulaFunction.validate instead. The return statement is never reached.
   */
  public final FormulaValueType getReturnType()
  {
    failValidatorCall();
    return null;
  }

  public final void validateArgumentValues(final FormulaValueReference[] argumentValues) throws FormulaFunctionCallException
  {
    failValidatorCall();
  }

  /**
   * AdvancedFormulaFunction implementations check the arguments and compute the return type in a
   * single call with the environment; other functions are checked first and then asked for a fixed
   * return type.
   */
  public static FormulaValueType validate(final FormulaFunction formulaFunction, final FormulaValueReference[] argumentValues, final FormulaEnvironment env) throws FormulaFunctionCallException
  {
    if (formulaFunction instanceof AdvancedFormulaFunction) {
      return ((AdvancedFormulaFunction)formulaFunction).validate(argumentValues, env);
    }
    //Lazy implementation of validate which calls through to validateArgumentValues and getReturnType
    formulaFunction.validateArgumentValues(argumentValues);
    return formulaFunction.getReturnType();
  }

  /**
   * Thrown by the final getReturnType and validateArgumentValues, whose results must come through
   * validate instead.
   */
  static void failValidatorCall()
  {
    throw new IllegalStateException("Programming Error - The Validator should never call this method.");
  }

  /**
   * Advanced argument definitions supply their own reference, which may use a kind other than
   * Type.valueKind, such as Type.remainingKind.
   */
  public static FormulaValueTypeReference getFormulaValueTypeReference(final FormulaFunctionArgumentDefinition argumentDefinition)
  {
    if (argumentDefinition instanceof AdvancedFormulaFunctionArgumentDefinition) {
      final AdvancedFormulaFunctionArgumentDefinition def = (AdvancedFormulaFunctionArgumentDefinition)argumentDefinition;
      return def.getFormulaValueTypeReference();
    }
    // Plain argument definitions carry no reference type of their own, so they are treated as
    // Type.valueKind references over their value type.
    return FormulaValueTypeReference.getFormulaValueTypeReference(argumentDefinition.getFormulaValueType(), Type.valueKind);
  }

  /**
   * Returns null for non-advanced definitions, meaning they are not tied to any syntax.
   */
  public static Syntax getSyntax(final FormulaFunctionDefinition functionDefinition)
  {
    return (functionDefinition instanceof AdvancedFormulaFunctionDefinition) ? ((AdvancedFormulaFunctionDefinition)functionDefinition).getSyntax() : null;
  }

  public static boolean isCustomFunction(final FormulaFunctionDefinition functionDefinition)
  {
    return getCustomFunctionExecutable(functionDefinition) != null;
  }

  /**
   * Returns the underlying executable function for custom functions.  Returns null if it is not a custom function definition
   */
  public static CustomFunctionWrapper getCustomFunctionExecutable(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof CustomFunctionWrapper) {
      return (CustomFunctionWrapper)functionDefinition;
    }
    // Unwraps one level: a FormulaFunctionCousin counts as custom only when its function field
    // holds a CustomFunctionWrapper.
    if (functionDefinition instanceof FormulaFunctionCousin) {
      final FormulaFunctionCousin cousin = (FormulaFunctionCousin)functionDefinition;
      if (cousin.function instanceof CustomFunctionWrapper) {
        return (CustomFunctionWrapper)((FormulaFunctionCousin)functionDefinition).function;
      }
    }
    return null;
  }

  /**
   * Definitions that do not implement AdvancedFormulaFunctionDefinition are treated as
   * overridable.
   */
  public static boolean isOverridable(final FormulaFunctionDefinition functionDefinition)
  {
    return !(functionDefinition instanceof AdvancedFormulaFunctionDefinition) || ((AdvancedFormulaFunctionDefinition)functionDefinition).isOverridable();
  }

  /**
   * Is the function an impure function or not.
   */
  public static boolean isImpure(final FormulaFunctionDefinition functionDefinition)
  {
    // Impure either by implementing the ImpureFormulaFunction type or by being an ExternalFunction
    // that reports itself impure.
    return functionDefinition instanceof ImpureFormulaFunction || (functionDefinition instanceof ExternalFunction && ((ExternalFunction)functionDefinition).isImpure());
  }

  /**
   * Apart from the ExternalFunction rule, only the overridden definition's overridability is
   * consulted.
   */
  public static boolean isOverrideAllowed(final FormulaFunctionDefinition overridingFunctionDefinition, final FormulaFunctionDefinition overriddenFunctionDefinition)
  {
    if (overridingFunctionDefinition instanceof ExternalFunction) {
      //External functions never override any function.
      return false;
    }
    return isOverridable(overriddenFunctionDefinition);
  }

  /**
   * Only the first argument is unwrapped: if it is custom, its wrapper's isSameFunction decides;
   * otherwise the two must be the same object. Swapping the arguments can therefore change the
   * result.
   */
  public static boolean isSameFunction(final FormulaFunctionDefinition functionDefinition1, final FormulaFunctionDefinition functionDefinition2)
  {
    final CustomFunctionWrapper customFunction = getCustomFunctionExecutable(functionDefinition1);
    if (customFunction != null) {
      return customFunction.isSameFunction(functionDefinition2);
    }
    return functionDefinition1 == functionDefinition2;
  }


  /**
   * Definitions without a display name fall back to their identifier.
   */
  public static String getName(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof FormulaLanguageFunctionObject) {
      return ((FormulaLanguageFunctionObject)functionDefinition).getName();
    }
    return functionDefinition.getIdentifier();
  }

  public static Syntax[] getSyntaxes(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof FormulaLanguageFunctionObject) {
      return ((FormulaLanguageFunctionObject)functionDefinition).getSyntaxes();
    }
    // Definitions without syntax information are taken to apply to every syntax.
    return Syntax.allSyntaxesArray;
  }

  public static Syntax[] getVisibleSyntaxes(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof FormulaLanguageFunctionObject) {
      return ((FormulaLanguageFunctionObject)functionDefinition).getVisibleSyntaxes();
    }
    // With no hidden information, every syntax from getSyntaxes counts as visible.
    return getSyntaxes(functionDefinition);
  }

  public static FormulaLanguageFunctionArgumentObject[] getArgumentObjects(final FormulaFunctionDefinition functionDefinition)
  {
    if (functionDefinition instanceof FormulaLanguageFunctionObject) {
      return ((FormulaLanguageFunctionObject)functionDefinition).getArgumentObjects();
    }
    final FormulaFunctionArgumentDefinition[] args = functionDefinition.getArguments();
    // Unlike the instance getArgumentObjects, a null argument array gives null here rather than an
    // exception.
    if (args == null) {
      return null;
    }
    final int count = args.length;
    final FormulaLanguageFunctionArgumentObject[] ret = new FormulaLanguageFunctionArgumentObject[count];
    for (int i = 0; i < count; ++i) {
      ret[i] = FunctionArgumentObjectWrapper.wrap(args[i]);
    }
    return ret;
  }

  /**
   * Checks run in a fixed order and the first failure is thrown: null identifier, reserved word
   * (for the definition's syntax, or null), first character a letter, remaining characters
   * letters, digits or underscores, and all lower case under FormulaConstants.LOCALE. Example:
   * "my_func2" passes, "2abc" fails at the first character, "a-b" fails at the hyphen, and
   * "My_func" reaches the lower-case check.
   */
  public static void verifyIdentifier(final FormulaFunctionDefinition functionDefinition) throws FormulaFunctionSetupException
  {
    final String identifier = functionDefinition.getIdentifier();
    final Syntax syntax = getSyntax(functionDefinition);//May be null
    if (identifier == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "IdentifierIsNull", functionDefinition);
    }
    if (ReservedWords.isReservedWord(identifier, syntax)) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "IdentifierIsReservedName", identifier, functionDefinition);
    }
    final int length = identifier.length();
    if (length == 0 || !Character.isLetter(identifier.charAt(0))) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "IdentifierMustBeginWithLetter", identifier, functionDefinition);
    }
    for (int i = 1; i < length; ++i) {
      final char ch = identifier.charAt(i);
      if (!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_') {
        throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, functionDefinition);
      }
    }
    // Character.isLetter accepts upper-case letters, so the earlier loop lets them through; this
    // comparison rejects them under the same message key.
    if (!identifier.toLowerCase(FormulaConstants.LOCALE).equals(identifier)) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, functionDefinition);
    }
    // The display name may differ from the identifier only in case: name "MyFunc" with identifier
    // "myfunc" passes, while "MyFn" does not.
    if (functionDefinition instanceof FormulaLanguageFunctionObject) {
      final String name = ((FormulaLanguageFunctionObject)functionDefinition).getName();
      if (!name.toLowerCase(FormulaConstants.LOCALE).equals(identifier)) {
        throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "NameMustMatchIdentifier", new String[] { name, identifier }, functionDefinition);
      }
    }
  }

  /**
   * message names the item being checked, for example the argument name built in
   * verifyArgumentDefinition, and is passed into every exception thrown here.
   */
  public static void verifyFormulaValueTypeReference(final FormulaFunctionDefinition functionDefinition, final FormulaValueTypeReference valueType, final String message) throws FormulaFunctionSetupException
  {
    if (valueType == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "ItemIsNull", message, functionDefinition);
    }
    if (valueType.getReferenceType() == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "ReferenceTypeIsNull", message, functionDefinition);
    }
    final FormulaValueType formulaValueType = valueType.getFormulaValueType();
    if (formulaValueType == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FormulaValueTypeIsNull", message, functionDefinition);
    }
    // The base type is compared, so an ExternalFunction is rejected for any type whose base is
    // unknown.
    if (functionDefinition instanceof ExternalFunction && formulaValueType.getBaseFormulaValueType() == FormulaValueType.unknown) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FormulaValueTypeIsUnknown", message, functionDefinition);
    }
    //Note - FormulaValueType.unknown is allowed for all other functions.
  }

  /**
   *
   * @return true if optional argument, false otherwise.
   * @throws FormulaFunctionSetupException
   */
  public static boolean verifyArgumentDefinition(final FormulaFunctionDefinition functionDefinition, final FormulaFunctionArgumentDefinition arg, final int index, final boolean isLastArgument, final boolean previousArgumentWasOptional) throws FormulaFunctionSetupException
  {
    if (arg == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionArgumentDefIsNull", functionDefinition);
    }
    // Placeholder name used in error messages when the argument cannot report its own, for example
    // "arg2" for the third argument.
    String name = "arg" + index;
    if (arg instanceof FormulaLanguageFunctionArgumentObject) {
      final FormulaLanguageFunctionArgumentObject argObj = (FormulaLanguageFunctionArgumentObject)arg;
      name = argObj.getName();
      if (name == null) {
        throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionArgumentDefNameIsNull", functionDefinition);
      }
      final String template = argObj.getTemplate();
      if (template == null) {
        throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionArgumentDefTemplateIsNull", name, functionDefinition);
      }
    }
    if (arg.getFormulaValueType() == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FormulaValueTypeIsNull", name, functionDefinition);
    }
    // The reference comes from getFormulaValueTypeReference, so plain arguments are checked as
    // Type.valueKind references.
    final FormulaValueTypeReference formulaValueTypeReference = getFormulaValueTypeReference(arg);
    verifyFormulaValueTypeReference(functionDefinition, formulaValueTypeReference, "FormulaFunctionArgumentDefinition '" + name + "'");
    final boolean argIsOptional = arg instanceof FormulaFunctionOptionalArgumentDefinition;
    if (argIsOptional) {
      final FormulaFunctionOptionalArgumentDefinition fnArg = (FormulaFunctionOptionalArgumentDefinition)arg;
      final FormulaValueReference formulaValueRef = fnArg.getDefaultValue();
      if (formulaValueRef == null) {
        throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionOptionalArgumentDefaultValueIsNull", name, functionDefinition);
      }
      // Only Type.valueKind arguments hold a concrete default value; every other reference type is
      // expected to use an OperandFieldReference, and the cast throws ClassCastException if it
      // does not.
      if (formulaValueTypeReference.getReferenceType() == Type.valueKind) {
        final FormulaValue value = formulaValueRef.getFormulaValue();
        if (value == null) {
          throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionOptionalArgumentDefaultValueIsNull", name, functionDefinition);
        }
        // The default value's type must be identical to the declared type; a different but related
        // type is rejected.
        if (value.getFormulaValueType() != formulaValueTypeReference.getFormulaValueType()) {
          throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionOptionalArgumentDefaultValueIsNotCorrectType", name, functionDefinition);
        }
      }
      else {
        final OperandFieldReference operandFieldRef = (OperandFieldReference)formulaValueRef;
        final OperandField operandField = operandFieldRef.getOperandField();
        if (operandField == null) {
          throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionOptionalArgumentDefaultValueIsNull", name, functionDefinition);
        }
        if (operandField.getFormulaValueType() != formulaValueTypeReference.getFormulaValueType()) {
          throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionOptionalArgumentDefaultValueIsNotCorrectType", name, functionDefinition);
        }
      }
    }
    else if (previousArgumentWasOptional) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionArgumentMustBeOptional", name, functionDefinition);
    }
    // A Type.remainingKind reference collects the remaining values, so it is allowed only in the last
    // position.
    if (formulaValueTypeReference.getReferenceType() == Type.remainingKind && !isLastArgument) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "RemainingValuesMustBeLastFunctionArgument", name, functionDefinition);
    }
    // The caller passes this result back as previousArgumentWasOptional for the next argument.
    return argIsOptional;
  }

  public static void verifyReturnType(final FormulaFunctionDefinition functionDefinition) throws FormulaFunctionSetupException
  {
    // Definitions that are not a FormulaFunction, such as a FieldFormulaFunction, have no return
    // type to check.
    if (!(functionDefinition instanceof FormulaFunction)) {
      return;
    }
    // AdvancedFormulaFunction implementations are skipped because their return type comes from
    // validate with the actual arguments.
    if (functionDefinition instanceof AdvancedFormulaFunction) {
      return;
    }
    final FormulaValueType returnType = ((FormulaFunction)functionDefinition).getReturnType();
    if (returnType == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionReturnTypeIsNull", functionDefinition);
    }
    // The base type is compared, so any type whose base is unknown is rejected as a declared
    // return type.
    if (returnType.getBaseFormulaValueType() == FormulaValueType.unknown) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionReturnTypeIsUnknown", functionDefinition);
    }
  }

  /**
   * Verify that the FormulaFunctionDefinition follows all contracts.
   */
  public static void verifyContract(final FormulaFunctionDefinition functionDefinition) throws FormulaFunctionSetupException
  {
    // Null and wrong-kind definitions are rejected before any of their methods are called.
    if (functionDefinition == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "FunctionDefIsNull", null);
    }
    if (!(functionDefinition instanceof FormulaFunction) && !(functionDefinition instanceof FieldFormulaFunction)) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "MustImplementFormulaFnOrFieldFormulaFn", functionDefinition);
    }
    // Among definitions that are FormulaFunction, only advanced, custom-wrapper or external ones
    // are expected here.
    CrystalAssert.assertTrue(!(functionDefinition instanceof FormulaFunction) || functionDefinition instanceof AdvancedFormulaFunction || functionDefinition instanceof CustomFunctionWrapper || functionDefinition instanceof ExternalFunction);
    verifyIdentifier(functionDefinition);
    final FormulaFunctionArgumentDefinition[] arguments = functionDefinition.getArguments();
    if (arguments == null) {
      throw new FormulaFunctionSetupException(FormulaResources.getResourceBundle(), "ArgumentIsNull", functionDefinition);
    }
    // Starts false, so the first argument may be either required or optional; an empty argument
    // array passes the loop with no checks.
    boolean previousArgumentWasOptional = false;
    for (int i = 0; i < arguments.length; ++i) {
      previousArgumentWasOptional = verifyArgumentDefinition(functionDefinition, arguments[i], i, i == arguments.length - 1, previousArgumentWasOptional);
    }
    verifyReturnType(functionDefinition);
  }

  @Override
  public String toString() {
    return toString(this);
  }

  /**
   * Converts a FormulaFunctionDefinition into a string for debugging.
   */
  public static String toString(final FormulaFunctionDefinition functionDefinition) {
    if (functionDefinition == null) {
      return "null";//$NON-NLS-1$
    }
    String str = "???";//$NON-NLS-1$
    try {
      str = functionDefinition.getIdentifier() + " (";//$NON-NLS-1$
      final FormulaFunctionArgumentDefinition[] args = functionDefinition.getArguments();
      final int count = (args == null) ? 0 : args.length;
      for (int i = 0; i < count; ++i) {
        if (i > 0) {
          str += ", ";//$NON-NLS-1$
        }
        // A null entry is shown as "null" and its optional-default check is skipped, since the
        // default-value branch would need the object.
        if (args[i] == null) {
          str += "null";//$NON-NLS-1$
          continue;
        }
        if (args[i].getFormulaValueType() == null) {
          str += "nullType";//$NON-NLS-1$
        }
        else {
          final FormulaValueTypeReference formulaValueTypeReference = getFormulaValueTypeReference(args[i]);
          if (formulaValueTypeReference == null) {
            str += "nullTypeReference";//$NON-NLS-1$
          }
          else if (formulaValueTypeReference.getReferenceType() == Type.remainingKind) {
            str += "...";//$NON-NLS-1$
          }
          else {
            final FormulaValueType formulaValueType = formulaValueTypeReference.getFormulaValueType();
            if (formulaValueType == null) {
              str += "nullType";//$NON-NLS-1$
            }
            else if (formulaValueType == FormulaValueType.unknown) {
              str += "any";//$NON-NLS-1$
            }
            else {
              str += formulaValueType;
            }
            final Type referenceType = formulaValueTypeReference.getReferenceType();
            if (referenceType == null) {
              str += " nullReferenceType";//$NON-NLS-1$
            }
            else {
              str += " " + referenceType;//$NON-NLS-1$
            }
          }
        }
        if (args[i] instanceof FormulaFunctionOptionalArgumentDefinition) {
          str += " DefaultValue=";//$NON-NLS-1$
          final FormulaValueReference defaultValue = ((FormulaFunctionOptionalArgumentDefinition)args[i]).getDefaultValue();
          if (defaultValue == null) {
            str += "null";//$NON-NLS-1$
          }
          else {
            str += defaultValue.getFormulaValue();
          }
        }
      }
      str += ")";//$NON-NLS-1$
      final Syntax functionSyntax = getSyntax(functionDefinition);
      if (functionSyntax != null) {
        str += " " + functionSyntax;//$NON-NLS-1$
      }
      // A syntax counts as hidden when it is in getSyntaxes but not in getVisibleSyntaxes; only
      // crystalSyntax and basicSyntax are printed.
      if (functionDefinition instanceof FormulaLanguageFunctionObject) {
        final Syntax[] visibleSyntaxes = ((FormulaLanguageFunctionObject)functionDefinition).getVisibleSyntaxes();
        final Syntax[] syntaxes = ((FormulaLanguageFunctionObject)functionDefinition).getSyntaxes();
        for (int i = 0; i < syntaxes.length; ++i) {
          boolean syntaxIsHidden = true;
          for (int j = 0; j < visibleSyntaxes.length; ++j) {
            if (visibleSyntaxes[j] == syntaxes[i]) {
              syntaxIsHidden = false;
            }
          }
          if (syntaxIsHidden) {
            if (syntaxes[i] == Syntax.crystalSyntax) {
              str += " crystalHidden";//$NON-NLS-1$
            }
            if (syntaxes[i] == Syntax.basicSyntax) {
              str += " basicHidden";//$NON-NLS-1$
            }
          }
        }
      }
      if (!isOverridable(functionDefinition)) {
        str += " notOverridable";//$NON-NLS-1$
      }
      if (functionDefinition instanceof FormulaFunction) {
        final FormulaFunction fn = (FormulaFunction)functionDefinition;
        if (!FormulaFunctionBase.allowCompileTimeEvaluation(fn)) {
          str += " notCompileTime";//$NON-NLS-1$
        }
        if (FormulaFunctionBase.allowNullArguments(fn)) {
          str += " allowNullArguments";//$NON-NLS-1$
        }
        if (FormulaFunctionBase.isFieldValue(fn)) {
          str += " FieldValue";//$NON-NLS-1$
        }
        if (FormulaFunctionBase.isVariableValue(fn)) {
          str += " VariableValue";//$NON-NLS-1$
        }
        if (isCustomFunction(functionDefinition)) {
          str += " CustomFunction";//$NON-NLS-1$
        }
        if (isImpure(functionDefinition)) {
          str += " ImpureFormulaFunction";//$NON-NLS-1$
        }
        if (functionDefinition instanceof ExternalFunction) {
          final ExternalFunction externalFunction = (ExternalFunction)functionDefinition;
          // Names the library by its runtime class and adds the function's index within it.
          str += " ExternalFunction" +
              " [" + externalFunction.getLibrary().getClass().getName() + " : " + externalFunction.getFunctionIndex() + "]"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
        // Skipped for AdvancedFormulaFunction, whose return type comes only from validate with the
        // actual arguments.
        if (!(functionDefinition instanceof AdvancedFormulaFunction)) {
          str += " returns " + fn.getReturnType();//$NON-NLS-1$
        }
      }
      else if (functionDefinition instanceof FieldFormulaFunction) {
        str += " FieldFunction";//$NON-NLS-1$
      }
      else {
        str += " definitionOnly";//$NON-NLS-1$
      }
    }
    catch (final Exception ex) {
      str += " ???...";//$NON-NLS-1$
    }
    return str;
  }
}
