/*
 * Adapts a compiled custom function definition to the function-call interfaces that formulas use.
 * The constructor accepts only a definition whose compiled root is a CustomFunctionDefinitionNode,
 * and it caches that node's argument definitions, argument types and variables, plus the return
 * type and a lowercased identifier. A call goes through the definition node: it checks that the
 * definition still has valid code, then has the FormulaInfo evaluate the node's body with the
 * node's variables and the call's arguments. Any FormulaException from that step is wrapped in a
 * FormulaFunctionCallException. The overloads that take an environment ignore it, and two
 * functions count as the same by comparing their expression trees.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * Exposes a successfully compiled CustomFunctionDefinition as an AdvancedFormulaFunction.
 */
final class CustomFunctionWrapper implements AdvancedFormulaFunction, FormulaLanguageFunctionObject
{
  final private String                        formulaForm;
  final CustomFunctionDefinitionNode          node;
  final CustomFunctionDefinition              customFunction;
  final private String                        identifier;
  final private FormulaValueType              returnType;
  final private FormulaFunctionArgumentDefinition[]     arguments;
  final private FormulaValueTypeReference[]   argumentTypes;
  final private FormulaVariable[]             variables;

  CustomFunctionWrapper( CustomFunctionDefinition definition )
  {
    // Each bad input ends at the instanceof check below and throws IllegalArgumentException: a
    // null definition, missing formula info, or a root that is null or of another node type.
    FormulaInfo formulaInfo = (definition == null) ? null : definition.getFormulaInfo();
    ExpressionNode externalNode = (formulaInfo == null) ? null : formulaInfo.getRootNode();
    if ( !( externalNode instanceof CustomFunctionDefinitionNode ) )
    {
      throw new IllegalArgumentException( "A successfully compiled CustomFunctionDefinition must be supplied" );
    }

    this.node     = (CustomFunctionDefinitionNode)externalNode;
    this.customFunction = definition;
    this.formulaForm = definition.getFormulaForm();
    // Lowercasing uses the parser's fixed locale, so the identifier comes out the same whatever
    // the JVM default locale is.
    this.identifier = this.formulaForm.toLowerCase( FormulaParserBase.locale );
    this.returnType = formulaInfo.getFormulaValueType();
    this.arguments      = this.node.getArgumentDefinitions();
    this.argumentTypes  = FormulaFunctionDefinitionBase.toArgumentTypeReferences( this.arguments );
    this.variables      = this.node.getVariables();
  }

  @Override
  public String getIdentifier() { return identifier; }

  @Override
  public FormulaFunctionArgumentDefinition[] getArguments() { return arguments; }

  @Override
  public FormulaValueType getReturnType() { return returnType; }

  @Override
  public void validateArgumentValues( FormulaValueReference[] _argumentValues )
    throws FormulaFunctionCallException
  {
  }

  /**
   * Call the function, return the result
   */
  @Override
  public FormulaValue evaluate( FormulaValueReference[] arguments ) throws FormulaFunctionCallException
  {
    // Validity is checked on every call rather than once in the constructor, so a definition whose
    // compiled code has since been invalidated refuses to run instead of evaluating a stale body.
    FormulaInfo finfo = node.definition.getFormulaInfo();
    if ( !finfo.hasValidCode() )
    {
      throw new IllegalStateException( "The custom function needs to be successfully compiled first: " + getIdentifier() );
    }

    try
    {
      ExpressionNode body = node.getBody();
      // The body runs without a formula context, using the node's own variables with the caller's
      // argument values.
      return finfo.evaluateNode( body, NullFormulaContext.instance, variables, arguments );
    }
    catch ( FormulaException ex )
    {
      throw new FormulaFunctionCallException( ex );
    }
  }

  @Override
  public String getName()
  {
    return formulaForm;
  }

  @Override
  public boolean allowCompileTimeEvaluation()
  {
    // This is recomputed on each call, so compile-time evaluation follows the definition's current
    // compiled state.
    return node.definition.getFormulaInfo().hasValidCode();
  }

  @Override
  public boolean allowNullArguments()
  {
    return false;
  }

  @Override
  public boolean isFieldValue()
  {
    return false;
  }

  @Override
  public boolean isVariableValue()
  {
    return false;
  }

  @Override
  public FormulaValueType validate( FormulaValueReference[] argumentValues, FormulaEnvironment environment )
    throws FormulaFunctionCallException
  {
    // Returns the declared return type without looking at the argument values or the environment.
    return getReturnType();
  }

  @Override
  public FormulaValueTypeReference[] getArgumentTypes()
  {
    return argumentTypes;
  }

  @Override
  public FormulaInfo.Syntax getSyntax() { return null; }

  @Override
  public boolean isOverridable() { return false; }

  /**
   * Call the function, return the result
   */
  @Override
  public FormulaValue evaluate( FormulaValueReference[] arguments, FormulaEnvironment environment ) throws FormulaFunctionCallException
  {
    // The environment is not used.
    return evaluate( arguments );
  }


  @Override
  public FormulaInfo.Syntax[] getVisibleSyntaxes()
  {
    return getSyntaxes();
  }

  public boolean isSameFunction( FormulaFunctionDefinition candidate )
  {
    if ( candidate == this )
    {
      return true;
    }

    // A null result means the candidate is not backed by a custom function, so it cannot match.
    CustomFunctionWrapper candWrapper = FormulaFunctionDefinitionBase.getCustomFunctionExecutable( candidate );
    if ( candWrapper == null )
    {
      return false;
    }

    // Two wrappers of separately compiled definitions count as the same function when
    // isSameExpression treats their definition trees as equal.
    return ExpressionNode.isSameExpression( node, candWrapper.node );
  }


  public String getDescription( Locale locale )
  {
    return "";
  }

  @Override
  public FormulaInfo.Syntax[] getSyntaxes()
  {
    return FormulaInfo.Syntax.allSyntaxesArray;
  }


  @Override
  public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
  {
    // A fresh array is built on each call, with one wrapper per argument definition; it is empty
    // when the function takes no arguments.
    int cnt = this.arguments.length;
    FormulaLanguageFunctionArgumentObject[] argumentObjects = new FormulaLanguageFunctionArgumentObject[ cnt ];
    for ( int i=0; i < cnt; i++ )
    {
      argumentObjects[i] = FunctionArgumentObjectWrapper.wrap( this.arguments[i] );
    }
    return argumentObjects;
  }
}
