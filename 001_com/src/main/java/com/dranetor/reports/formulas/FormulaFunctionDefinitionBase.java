/*
 * Provides a shared base for formula function definitions that holds a name, identifier, argument
 * definitions, a hidden flag and an optional syntax, plus static helpers that accept any
 * FormulaFunctionDefinition. Most helpers branch on instanceof, using the richer interface when a
 * definition implements it and falling back to fixed defaults when it does not, and several unwrap
 * FormulaFunctionContainer chains recursively. verifyContract is the entry point for checking a
 * definition: it runs verifyIdentifier, then verifyArgumentDefinition once per argument while
 * carrying the optional flag forward, then verifyReturnType, and stops at the first
 * FormulaFunctionSetupException. toString builds a one-line summary from the same helpers.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument type references are computed once in the constructor and cached. getReturnType and
 * validateArgumentValues are final and always throw, so return types for subclasses must come
 * through the static validate method, which reaches them only via
 * AdvancedFormulaFunction.validate.
 */
public abstract class FormulaFunctionDefinitionBase
  implements AdvancedFormulaFunctionDefinition, FormulaLanguageFunctionObject
{
  private String name;
  private String identifier;
  /**
   * Kept by reference from the constructor, not copied; index i lines up with argumentTypes[i].
   */
  private FormulaFunctionArgumentDefinition[] arguments;
  private FormulaValueTypeReference[] argumentTypes;
  private boolean hidden;
  /**
   * Stored even when syntaxEnabled is false: getSyntax then reports null, but isHidden still reads
   * this field directly.
   */
  private FormulaInfo.Syntax syntax;
  private boolean syntaxEnabled;
  
  /**
   * Defaults to visible, with no syntax and syntax reporting disabled.
   */
  public FormulaFunctionDefinitionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
  {
    this(name, identifier, arguments, false, null);
  }
  
  public FormulaFunctionDefinitionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments, boolean hidden)
  {
    this(name, identifier, arguments, hidden, null);
  }
  
  public FormulaFunctionDefinitionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments, boolean hidden, FormulaInfo.Syntax syntax)
  {
    this(name, identifier, arguments, hidden, syntax, false);
  }
  
  /**
   * arguments must be non-null, because toArgumentTypes reads its length at once and would throw
   * NullPointerException.
   */
  public FormulaFunctionDefinitionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments, boolean hidden, FormulaInfo.Syntax syntax, boolean syntaxEnabled)
  {
    this.name = name;
    this.identifier = identifier;
    this.arguments = arguments;
    argumentTypes = toArgumentTypes(this.arguments);
    this.hidden = hidden;
    this.syntax = syntax;
    this.syntaxEnabled = syntaxEnabled;
  }
  
  /**
   * Returns a parallel array with the same length and order, where each element comes from
   * getFormulaValueTypeReference, so plain arguments become VALUE references.
   */
  static FormulaValueTypeReference[] toArgumentTypes(FormulaFunctionArgumentDefinition[] definitions)
  {
    FormulaValueTypeReference[] references = new FormulaValueTypeReference[definitions.length];
    for (int i = 0; i < definitions.length; i++) {
      references[i] = getFormulaValueTypeReference(definitions[i]);
    }
    return references;
  }
  
  /**
   * Returns only the base value types and drops the reference kind; a null element throws
   * NullPointerException.
   */
  public static FormulaValueType[] getArgTypes(FormulaFunctionArgumentDefinition[] definitions)
  {
    FormulaValueType[] types = new FormulaValueType[definitions.length];
    for (int i = 0; i < definitions.length; i++) {
      types[i] = definitions[i].getFormulaValueType();
    }
    return types;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getIdentifier()
  {
    return identifier;
  }
  
  /**
   * With no reported syntax the function counts as available in every syntax, so the shared
   * all-syntaxes array is returned; otherwise a one-element array holding that syntax is returned.
   */
  public final FormulaInfo.Syntax[] getSyntaxes()
  {
    FormulaInfo.Syntax currentSyntax = getSyntax();
    return currentSyntax == null ? FormulaInfo.Syntax.allSyntaxesArray : new FormulaInfo.Syntax[] { currentSyntax };
  }
  
  /**
   * Filters getSyntaxes through isHidden while keeping order; a hidden definition therefore yields
   * an empty array.
   */
  public final FormulaInfo.Syntax[] getVisibleSyntaxes()
  {
    FormulaInfo.Syntax[] syntaxes = getSyntaxes();
    List visible = new ArrayList();
    for (FormulaInfo.Syntax candidate : syntaxes) {
      if (!isHidden(candidate)) {
        visible.add(candidate);
      }
    }
    FormulaInfo.Syntax[] result = new FormulaInfo.Syntax[visible.size()];
    visible.toArray(result);
    return result;
  }
  
  /**
   * Wraps each argument in order; unlike the static overload, it reads arguments.length without a
   * null check.
   */
  public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
  {
    int count = arguments.length;
    FormulaLanguageFunctionArgumentObject[] objects = new FormulaLanguageFunctionArgumentObject[count];
    for (int j = 0; j < count; j++) {
      objects[j] = FunctionArgumentObjectWrapper.wrap(arguments[j]);
    }
    return objects;
  }
  
  public final FormulaFunctionArgumentDefinition[] getArguments()
  {
    return arguments;
  }
  
  public FormulaValueTypeReference[] getArgumentTypes()
  {
    return argumentTypes;
  }
  
  /**
   * Uses the cached references of an advanced definition and otherwise computes fresh references
   * from the plain argument array.
   */
  public static FormulaValueTypeReference[] getArgumentTypes(FormulaFunctionDefinition definition)
  {
    return (definition instanceof AdvancedFormulaFunctionDefinition) ? 
      ((AdvancedFormulaFunctionDefinition)definition).getArgumentTypes() : 
      toArgumentTypes(definition.getArguments());
  }
  
  /**
   * Returns null whenever syntaxEnabled is false, even if a syntax was passed to the constructor.
   */
  public final FormulaInfo.Syntax getSyntax()
  {
    if (syntaxEnabled) {
      return syntax;
    }
    return null;
  }
  
  /**
   * A syntax is hidden if the whole function is hidden or if a syntax is set and differs from the
   * candidate. For example, with syntax set to crystalSyntax and syntaxEnabled false, getSyntaxes
   * returns all syntaxes, but only crystalSyntax survives getVisibleSyntaxes.
   */
  public final boolean isHidden(FormulaInfo.Syntax candidate)
  {
    return (hidden) || ((syntax != null) && (syntax != candidate));
  }
  
  /**
   * The static isOverridable reads this, and isOverrideAllowed uses it for the existing
   * definition.
   */
  public boolean isOverridable()
  {
    return true;
  }
  
  /**
   * The trailing return only satisfies the compiler, because throwValidatorMisuse always throws.
   */
  public final FormulaValueType getReturnType()
  {
    throwValidatorMisuse();
    return null;
  }
  
  public final void validateArgumentValues(FormulaValueReference[] references)
    throws FormulaFunctionCallException
  {
    throwValidatorMisuse();
  }
  
  /**
   * Advanced functions compute their return type from the actual argument references and
   * environment. Plain functions validate the arguments first and then report a fixed return type,
   * so a validation failure throws before getReturnType is reached.
   */
  public static FormulaValueType validate(FormulaFunction function, FormulaValueReference[] references, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    if ((function instanceof AdvancedFormulaFunction)) {
      return ((AdvancedFormulaFunction)function).validate(references, environment);
    }
    function.validateArgumentValues(references);
    return function.getReturnType();
  }
  
  /**
   * Shared by the two final methods above and always throws IllegalStateException.
   */
  static void throwValidatorMisuse()
  {
    throw new IllegalStateException("Programming Error - The Validator should never call this method.");
  }
  
  /**
   * Non-advanced arguments are treated as single values of their declared type.
   */
  public static FormulaValueTypeReference getFormulaValueTypeReference(FormulaFunctionArgumentDefinition argument)
  {
    return (argument instanceof AdvancedFormulaFunctionArgumentDefinition) ? 
      ((AdvancedFormulaFunctionArgumentDefinition)argument).getFormulaValueTypeReference() : 
      FormulaValueTypeReference.getFormulaValueTypeReference(argument.getFormulaValueType(), 
      FormulaValueTypeReference.Type.VALUE);
  }
  
  /**
   * Plain definitions report no syntax, which other helpers read as usable in every syntax.
   */
  public static FormulaInfo.Syntax getSyntax(FormulaFunctionDefinition definition)
  {
    return (definition instanceof AdvancedFormulaFunctionDefinition) ? 
      ((AdvancedFormulaFunctionDefinition)definition).getSyntax() : null;
  }
  
  public static boolean isCustomFunction(FormulaFunctionDefinition definition)
  {
    return getCustomFunctionExecutable(definition) != null;
  }
  
  /**
   * Unwraps containers recursively until it finds a CustomFormulaFunction, and returns null when
   * the chain ends in anything else.
   */
  public static CustomFormulaFunction getCustomFunctionExecutable(FormulaFunctionDefinition definition)
  {
    if ((definition instanceof CustomFormulaFunction)) {
      return (CustomFormulaFunction)definition;
    }
    if ((definition instanceof FormulaFunctionContainer)) {
      return getCustomFunctionExecutable(((FormulaFunctionContainer)definition).getFunction());
    }
    return null;
  }
  
  /**
   * Plain definitions default to overridable.
   */
  public static boolean isOverridable(FormulaFunctionDefinition definition)
  {
    return (definition instanceof AdvancedFormulaFunctionDefinition) ? 
      ((AdvancedFormulaFunctionDefinition)definition).isOverridable() : true;
  }
  
  /**
   * Impure when the definition, or any function nested through containers, implements
   * ImpureFormulaFunction.
   */
  public static boolean isImpure(FormulaFunctionDefinition definition)
  {
    return ((definition instanceof ImpureFormulaFunction)) || (
      ((definition instanceof FormulaFunctionContainer)) && 
      (isImpure(((FormulaFunctionContainer)definition).getFunction())));
  }
  
  /**
   * An ExternalFunction may never replace an existing definition; for any other definition the
   * existing definition decides.
   */
  public static boolean isOverrideAllowed(FormulaFunctionDefinition definition, FormulaFunctionDefinition existingDefinition)
  {
    return (definition instanceof ExternalFunction) ? false : isOverridable(existingDefinition);
  }
  
  /**
   * Custom functions decide sameness themselves; any other definition matches only the identical
   * object.
   */
  public static boolean isSameFunction(FormulaFunctionDefinition definition, FormulaFunctionDefinition other)
  {
    CustomFormulaFunction executable = getCustomFunctionExecutable(definition);
    return executable != null ? executable.isSameFunction(other) : definition == other;
  }
  
  /**
   * Walks the container chain using identity comparison only, so an equal but distinct object does
   * not match.
   */
  public static boolean containsFunction(FormulaFunctionDefinition definition, FormulaFunctionDefinition function)
  {
    return (definition == function) || (
      ((definition instanceof FormulaFunctionContainer)) && 
      (containsFunction(((FormulaFunctionContainer)definition).getFunction(), function)));
  }
  
  /**
   * Falls back to the identifier when the definition carries no separate display name.
   */
  public static String getName(FormulaFunctionDefinition definition)
  {
    return (definition instanceof FormulaLanguageFunctionObject) ? 
      ((FormulaLanguageFunctionObject)definition).getName() : 
      definition.getIdentifier();
  }
  
  /**
   * Uses the library class name when the library has no name of its own, so error messages can
   * still name it.
   */
  public static String getLibraryName(FormulaFunctionLibrary library)
  {
    return (library instanceof NamedFormulaFunctionLibrary) ? 
      ((NamedFormulaFunctionLibrary)library).getName() : library
      .getClass().getName();
  }
  
  /**
   * Any exception from the library is wrapped with the library name and index as message
   * arguments. A null function is rejected too, so callers receive a non-null function or a
   * FormulaFunctionSetupException.
   */
  public static FormulaFunction getFunctionFromLibrary(FormulaFunctionLibrary library, int index)
    throws FormulaFunctionSetupException
  {
    FormulaFunction function;
    try
    {
      function = library.getFunction(index);
    }
    catch (Exception exception)
    {
      throw new FormulaFunctionSetupException("JRC00000399", "", 
        FormulaResources.getResources(), "FormulaFunctionLibraryGetFunctionException", 
        new String[] { getLibraryName(library), Integer.toString(index) }, exception, null);
    }
    if (function == null) {
      throw new FormulaFunctionSetupException("JRC00000400", "", 
        FormulaResources.getResources(), "FunctionDefIsNull", null);
    }
    return function;
  }
  
  /**
   * Plain definitions are listed in every syntax.
   */
  public static FormulaInfo.Syntax[] getSyntaxes(FormulaFunctionDefinition definition)
  {
    return 
      (definition instanceof FormulaLanguageFunctionObject) ? ((FormulaLanguageFunctionObject)definition)
      .getSyntaxes() : FormulaInfo.Syntax.allSyntaxesArray;
  }
  
  /**
   * Plain definitions have no hidden flag, so all their syntaxes are visible.
   */
  public static FormulaInfo.Syntax[] getVisibleSyntaxes(FormulaFunctionDefinition definition)
  {
    return (definition instanceof FormulaLanguageFunctionObject) ? 
      ((FormulaLanguageFunctionObject)definition).getVisibleSyntaxes() : 
      getSyntaxes(definition);
  }
  
  /**
   * Returns null when a plain definition has no argument array; callers must handle that case.
   */
  public static FormulaLanguageFunctionArgumentObject[] getArgumentObjects(FormulaFunctionDefinition definition)
  {
    if ((definition instanceof FormulaLanguageFunctionObject)) {
      return ((FormulaLanguageFunctionObject)definition).getArgumentObjects();
    }
    FormulaFunctionArgumentDefinition[] arguments = definition.getArguments();
    if (arguments == null) {
      return null;
    }
    int count = arguments.length;
    FormulaLanguageFunctionArgumentObject[] objects = new FormulaLanguageFunctionArgumentObject[count];
    for (int j = 0; j < count; j++) {
      objects[j] = FunctionArgumentObjectWrapper.wrap(arguments[j]);
    }
    return objects;
  }
  
  /**
   * The checks run in a fixed order, so a null identifier is reported before the reserved-word
   * check, which itself depends on the definition's syntax.
   */
  public static void verifyIdentifier(FormulaFunctionDefinition definition)
    throws FormulaFunctionSetupException
  {
    String identifier = definition.getIdentifier();
    FormulaInfo.Syntax syntax = getSyntax(definition);
    if (identifier == null) {
      throw new FormulaFunctionSetupException("JRC00000404", "", 
        FormulaResources.getResources(), "IdentifierIsNull", definition);
    }
    if (ReservedNameChecker.isReservedWord(identifier, syntax)) {
      throw new FormulaFunctionSetupException("JRC00000405", "", 
        FormulaResources.getResources(), "IdentifierIsReservedName", identifier, definition);
    }
    int length = identifier.length();
    // An empty identifier fails here because of the length check, so charAt(0) is never read on an
    // empty string. For example, "3d" fails, while "x3d" passes. Character.isLetter also accepts
    // non-ASCII letters.
    if ((length == 0) || (!Character.isLetter(identifier.charAt(0)))) {
      throw new FormulaFunctionSetupException("JRC00000406", "", 
        FormulaResources.getResources(), "IdentifierMustBeginWithLetter", identifier, definition);
    }
    // Characters after the first must be letters, digits or underscores; for example, "my-func"
    // fails on '-'.
    for (int j = 1; j < length; j++)
    {
      char c = identifier.charAt(j);
      if ((!Character.isLetter(c)) && (!Character.isDigit(c)) && (c != '_')) {
        throw new FormulaFunctionSetupException("JRC00000407", "", 
          FormulaResources.getResources(), 
          "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, definition);
      }
    }
    // Rejects any uppercase letter, compared in the parser's locale: "myFunc" passes the loops
    // above but fails here, while "my_func2" passes.
    if (!identifier.toLowerCase(FormulaParser.LOCALE).equals(identifier)) {
      throw new FormulaFunctionSetupException("JRC00000408", "", 
        FormulaResources.getResources(), 
        "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, definition);
    }
    // The display name may differ from the identifier only in case: name "My_Func2" matches
    // identifier "my_func2".
    if ((definition instanceof FormulaLanguageFunctionObject))
    {
      String name = ((FormulaLanguageFunctionObject)definition).getName();
      if (!name.toLowerCase(FormulaParser.LOCALE).equals(identifier)) {
        throw new FormulaFunctionSetupException("JRC00000409", "", 
          FormulaResources.getResources(), "NameMustMatchIdentifier", 
          new String[] { name, identifier }, definition);
      }
    }
  }
  
  /**
   * itemName appears only in error messages. The checks run in order: the reference itself, then
   * its reference kind, then its value type.
   */
  public static void verifyFormulaValueTypeReference(FormulaFunctionDefinition definition, FormulaValueTypeReference reference, String itemName)
    throws FormulaFunctionSetupException
  {
    if (reference == null) {
      throw new FormulaFunctionSetupException("JRC00000410", "", 
        FormulaResources.getResources(), "ItemIsNull", itemName, definition);
    }
    if (reference.getReferenceType() == null) {
      throw new FormulaFunctionSetupException("JRC00000411", "", 
        FormulaResources.getResources(), "ReferenceTypeIsNull", itemName, definition);
    }
    FormulaValueType valueType = reference.getFormulaValueType();
    if (valueType == null) {
      throw new FormulaFunctionSetupException("JRC00000412", "", 
        FormulaResources.getResources(), "FormulaValueTypeIsNull", itemName, definition);
    }
    // External functions must declare a concrete base type; unknown is accepted only for other
    // definitions.
    if (((definition instanceof ExternalFunction)) && 
      (valueType.getBaseFormulaValueType() == FormulaValueType.unknown)) {
      throw new FormulaFunctionSetupException("JRC00000413", "", 
        FormulaResources.getResources(), "FormulaValueTypeIsUnknown", itemName, definition);
    }
  }
  
  /**
   * Returns whether this argument is optional, so the caller can pass it back as previousOptional
   * for the next index; isLast says whether this is the final argument.
   */
  public static boolean verifyArgumentDefinition(FormulaFunctionDefinition definition, FormulaFunctionArgumentDefinition argument, int index, boolean isLast, boolean previousOptional)
    throws FormulaFunctionSetupException
  {
    if (argument == null) {
      throw new FormulaFunctionSetupException("JRC00000414", "", 
        FormulaResources.getResources(), "FunctionArgumentDefIsNull", definition);
    }
    // Fallback label used in error messages; for example, index 2 gives "arg2" when the argument
    // has no name of its own.
    String argumentName = "arg" + index;
    if ((argument instanceof FormulaLanguageFunctionArgumentObject))
    {
      FormulaLanguageFunctionArgumentObject argumentObject = (FormulaLanguageFunctionArgumentObject)argument;
      argumentName = argumentObject.getName();
      if (argumentName == null) {
        throw new FormulaFunctionSetupException("JRC00000415", "", 
          FormulaResources.getResources(), "FunctionArgumentDefNameIsNull", definition);
      }
      if (argumentObject.getTemplate() == null) {
        throw new FormulaFunctionSetupException("JRC00000416", "", 
          FormulaResources.getResources(), "FunctionArgumentDefTemplateIsNull", argumentName, definition);
      }
    }
    if (argument.getFormulaValueType() == null) {
      throw new FormulaFunctionSetupException("JRC00000417", "", 
        FormulaResources.getResources(), "FormulaValueTypeIsNull", argumentName, definition);
    }
    FormulaValueTypeReference typeReference = getFormulaValueTypeReference(argument);
    verifyFormulaValueTypeReference(definition, typeReference, 
      "FormulaFunctionArgumentDefinition '" + argumentName + "'");
    // Once an argument is optional, every later argument must be optional too. For example,
    // (number, optional string, number) throws on the third argument, while (number, optional
    // string, optional number) passes.
    boolean optional = argument instanceof FormulaFunctionOptionalArgumentDefinition;
    if (optional)
    {
      // Read with a null argument, so every optional argument must supply a non-null default
      // without any context.
      FormulaValueReference defaultValue = ((FormulaFunctionOptionalArgumentDefinition)argument).getDefaultValue(null);
      if (defaultValue == null) {
        throw new FormulaFunctionSetupException("JRC00000418", "", 
          FormulaResources.getResources(), "FunctionOptionalArgumentDefaultValueIsNull", argumentName, definition);
      }
      // The default must match the declared type exactly, by identity, with no conversion.
      if (typeReference.getReferenceType() == FormulaValueTypeReference.Type.VALUE)
      {
        FormulaValue formulaValue = defaultValue.getFormulaValue();
        // The type of the actual value is preferred; the reference's declared type is used only
        // when it holds no value.
        FormulaValueType valueType = formulaValue == null ? defaultValue.getFormulaValueType() : formulaValue.getFormulaValueType();
        if (valueType != typeReference.getFormulaValueType()) {
          throw new FormulaFunctionSetupException("JRC00000420", "", 
            FormulaResources.getResources(), "FunctionOptionalArgumentDefaultValueIsNotCorrectType", argumentName, definition);
        }
      }
      else
      {
        // Non-VALUE references require the default to be an OperandFieldReference, or this cast
        // throws ClassCastException; the field's type must then equal the declared type.
        OperandField operandField = ((OperandFieldReference)defaultValue).getOperandField();
        if (operandField == null) {
          throw new FormulaFunctionSetupException("JRC00000421", "", 
            FormulaResources.getResources(), "FunctionOptionalArgumentDefaultValueIsNull", argumentName, definition);
        }
        if (operandField.getFormulaValueType() != typeReference.getFormulaValueType()) {
          throw new FormulaFunctionSetupException("JRC00000422", "", FormulaResources.getResources(), 
            "FunctionOptionalArgumentDefaultValueIsNotCorrectType", argumentName, definition);
        }
      }
    }
    else if (previousOptional) {
      throw new FormulaFunctionSetupException("JRC00000423", "", 
        FormulaResources.getResources(), "FunctionArgumentMustBeOptional", argumentName, definition);
    }
    // A REMAINING_VALUES argument absorbs everything after it, so it is allowed only in the final
    // position; this check applies whether or not the argument is optional.
    if ((typeReference.getReferenceType() == FormulaValueTypeReference.Type.REMAINING_VALUES) && 
      (!isLast)) {
      throw new FormulaFunctionSetupException("JRC00000424", "", 
        FormulaResources.getResources(), "RemainingValuesMustBeLastFunctionArgument", 
        argumentName, definition);
    }
    return optional;
  }
  
  /**
   * Only plain FormulaFunctions are checked. Field functions have no return type here, and
   * advanced functions get theirs from validate, while getReturnType in this base class throws.
   */
  public static void verifyReturnType(FormulaFunctionDefinition definition)
    throws FormulaFunctionSetupException
  {
    if (!(definition instanceof FormulaFunction)) {
      return;
    }
    if ((definition instanceof AdvancedFormulaFunction)) {
      return;
    }
    FormulaValueType returnType = ((FormulaFunction)definition).getReturnType();
    if (returnType == null) {
      throw new FormulaFunctionSetupException("JRC00000425", "", 
        FormulaResources.getResources(), "FunctionReturnTypeIsNull", definition);
    }
    // Unknown is rejected as a fixed return type because nothing later would narrow it.
    if (returnType.getBaseFormulaValueType() == FormulaValueType.unknown) {
      throw new FormulaFunctionSetupException("JRC00000426", "", 
        FormulaResources.getResources(), "FunctionReturnTypeIsUnknown", definition);
    }
  }
  
  /**
   * Null and missing-kind checks come first so the later steps can assume a usable definition.
   */
  public static void verifyContract(FormulaFunctionDefinition definition)
    throws FormulaFunctionSetupException
  {
    if (definition == null) {
      throw new FormulaFunctionSetupException("JRC00000427", "", 
        FormulaResources.getResources(), "FunctionDefIsNull", null);
    }
    if (((!(definition instanceof FormulaFunction)) && (!(definition instanceof FieldFormulaFunction)))) {
      throw new FormulaFunctionSetupException("JRC00000428", "", 
        FormulaResources.getResources(), "MustImplementFormulaFnOrFieldFormulaFn", definition);
    }
    // A FormulaFunction is expected to also be advanced, custom or external; field-only
    // definitions pass this assertion unconditionally.
    CrystalAssert.ASSERT(((!(definition instanceof FormulaFunction)) || ((definition instanceof AdvancedFormulaFunction)) || ((definition instanceof CustomFormulaFunction)) || ((definition instanceof ExternalFunction))));
    verifyIdentifier(definition);
    FormulaFunctionArgumentDefinition[] arguments = definition.getArguments();
    if (arguments == null) {
      throw new FormulaFunctionSetupException("JRC00000429", "", 
        FormulaResources.getResources(), "ArgumentIsNull", definition);
    }
    boolean optional = false;
    // optional starts false and carries each result forward, so the first argument is never
    // checked against an earlier optional one.
    for (int i = 0; i < arguments.length; i++) {
      optional = verifyArgumentDefinition(definition, arguments[i], i, i == arguments.length - 1, optional);
    }
    verifyReturnType(definition);
  }
  
  public String toString()
  {
    return toString(this);
  }
  
  /**
   * Produces text such as identifier, then the argument list in parentheses, then syntax and flag
   * words. Nulls at any level are printed as markers rather than failing. Any exception keeps the
   * partial text and appends " ???...", so the method never throws from inside the try block.
   */
  public static String toString(FormulaFunctionDefinition definition)
  {
    if (definition == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder();
    try
    {
      builder.append(definition.getIdentifier()).append(" (");
      FormulaFunctionArgumentDefinition[] arguments = definition.getArguments();
      // A null argument array prints as "()".
      int count = arguments == null ? 0 : arguments.length;
      for (int j = 0; j < count; j++)
      {
        if (j > 0) {
          builder.append(", ");
        }
        if (arguments[j] == null)
        {
          builder.append("null");
        }
        else
        {
          if (arguments[j].getFormulaValueType() == null)
          {
            builder.append("nullType");
          }
          else
          {
            // Each argument prints its value type, with unknown shown as "any", followed by its
            // reference kind; a REMAINING_VALUES argument prints as "..." alone.
            FormulaValueTypeReference typeReference = getFormulaValueTypeReference(arguments[j]);
            if (typeReference == null)
            {
              builder.append("nullTypeReference");
            }
            else if (typeReference.getReferenceType() == FormulaValueTypeReference.Type.REMAINING_VALUES)
            {
              builder.append("...");
            }
            else
            {
              FormulaValueType valueType = typeReference.getFormulaValueType();
              if (valueType == null) {
                builder.append("nullType");
              } else if (valueType == FormulaValueType.unknown) {
                builder.append("any");
              } else {
                builder.append(valueType);
              }
              FormulaValueTypeReference.Type referenceType = typeReference.getReferenceType();
              builder.append(referenceType == null ? " nullReferenceType" : new StringBuilder().append(" ").append(referenceType).toString());
            }
          }
          if ((arguments[j] instanceof FormulaFunctionOptionalArgumentDefinition))
          {
            builder.append(" DefaultValue=");
            // Read with a null context, as in verifyArgumentDefinition; a null default prints as
            // "null".
            FormulaValueReference defaultValue = ((FormulaFunctionOptionalArgumentDefinition)arguments[j]).getDefaultValue(null);
            if (defaultValue == null) {
              builder.append("null");
            } else {
              builder.append(defaultValue.getFormulaValue());
            }
          }
        }
      }
      builder.append(")");
      // Printed only when the definition reports a syntax, so a base instance with syntaxEnabled
      // false shows none here.
      FormulaInfo.Syntax syntax = getSyntax(definition);
      if (syntax != null) {
        builder.append(" ").append(syntax);
      }
      if ((definition instanceof FormulaLanguageFunctionObject))
      {
        FormulaInfo.Syntax[] visibleSyntaxes = ((FormulaLanguageFunctionObject)definition).getVisibleSyntaxes();
        FormulaInfo.Syntax[] syntaxes = ((FormulaLanguageFunctionObject)definition).getSyntaxes();
        for (int k = 0; k < syntaxes.length; k++)
        {
          // Set to 0 when the syntax appears among the visible ones; only crystal and basic
          // syntaxes receive a hidden marker.
          int notVisible = 1;
          for (int n = 0; n < visibleSyntaxes.length; n++) {
            if (visibleSyntaxes[n] == syntaxes[k]) {
              notVisible = 0;
            }
          }
          if (notVisible != 0)
          {
            if (syntaxes[k] == FormulaInfo.Syntax.crystalSyntax) {
              builder.append(" crystalHidden");
            }
            if (syntaxes[k] == FormulaInfo.Syntax.basicSyntax) {
              builder.append(" basicHidden");
            }
          }
        }
      }
      // Printed only for definitions that refuse overriding, since overridable is the default.
      if (!isOverridable(definition)) {
        builder.append(" notOverridable");
      }
      if ((definition instanceof FormulaFunction))
      {
        FormulaFunction function = (FormulaFunction)definition;
        if (FormulaFunctionBase.allowNullArguments(function)) {
          builder.append(" allowNullArguments");
        }
        if (FormulaFunctionBase.isFieldValue(function)) {
          builder.append(" FieldValue");
        }
        if (FormulaFunctionBase.isVariableValue(function)) {
          builder.append(" VariableValue");
        }
        if (isCustomFunction(definition)) {
          builder.append(" CustomFunction");
        }
        if (isImpure(definition)) {
          builder.append(" ImpureFormulaFunction");
        }
        if ((definition instanceof ExternalFunction))
        {
          ExternalFunction externalFunction = (ExternalFunction)definition;
          builder.append(" ExternalFunction [" + externalFunction.getLibraryName() + "]");
        }
        // Advanced functions are skipped because getReturnType in this base class always throws.
        if (!(definition instanceof AdvancedFormulaFunction)) {
          builder.append(" returns ").append(function.getReturnType());
        }
      }
      else if ((definition instanceof FieldFormulaFunction))
      {
        builder.append(" FieldFunction");
      }
      else
      {
        builder.append(" definitionOnly");
      }
    }
    catch (Exception exception)
    {
      // Catches anything thrown by the definition's own getters while the summary is being built.
      builder.append(" ???...");
    }
    return builder.toString();
  }
}
