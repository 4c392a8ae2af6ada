package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * This represents the definition of a CustomFunction.
 */ 
public final class CustomFunctionDefinitionNode extends ParentNode {
  
  /**
   * The definition of an argument of the custom function, taken from its variable.
   */
  private static class ArgumentDefinition
                implements FormulaFunctionArgumentDefinition,
                           FormulaLanguageFunctionArgumentObject {

    /**
     * @param sourceVariable The variable that declares the argument.
     */
    ArgumentDefinition(final VariableNode sourceVariable) {
      // Name and type are copied when the definition is built, so later changes to the variable do
      // not reach it.
      this.name = sourceVariable.getName();
      this.valueType = sourceVariable.valueType;
    }
    
    
    /**
     * This argument's name.
     */
    private final String name;

    /**
     * This is the type of this argument.
     */
    private final FormulaValueType valueType;


    /**
     * @return The name of the argument.
     */
    @Override
    public String getName() {
      return this.name;
    }

    
    /**
     * @return The {@link FormulaValueType} of the value for this argument.
     */
    @Override
    public FormulaValueType getFormulaValueType() {
      return this.valueType;
    }


    @Override
    public String getTemplate() {
      // Arguments of a custom function have no template text. The localized template is also
      // empty, and the localized name is the plain name.
      return "";
    }
    
    
    public String getLocalizedTemplate(Locale locale)
    {
      return "";
    }
    
    
    public String getLocalizedName(Locale locale)
    {
      return this.name;
    }
  }
  

  /**
   * The definition of an argument that has a default value.
   */
  private static class OptionalArgumentDefinition extends ArgumentDefinition
                                           implements FormulaFunctionOptionalArgumentDefinition {

  /**
   * @param sourceVariable The variable that declares the argument.
   * @param defaultValue The expression giving the default value.
   * 
   * @see ArgumentDefinition#ArgumentDefinition(VariableNode)
   */
  OptionalArgumentDefinition(final VariableNode sourceVariable, 
      final ExpressionNode defaultValue) {
    
    super(sourceVariable);
    this.defaultExpression = defaultValue;
  }


  /**
   * This is the expression of the default value.
   */
  private final ExpressionNode defaultExpression;
  
  
  /**
   * This caches the default value once it could be computed.
   */
  private FormulaValueReference cachedDefaultValue = null;
  
  
  /**
   * Returns the default value, computing it on first use. When it cannot be computed, a null value
   * of the expression's type is returned and nothing is cached.
   */
  @Override
  public FormulaValueReference getDefaultValue(final FormulaEnvironment environment)
  {
    FormulaValueReference reference;
    
    
    // Only a computed value is cached, so every call tries again while the cache is empty.
    reference = this.cachedDefaultValue;
    if (null == reference) {
      
      // A literal default is taken directly and needs no environment.
      if (this.defaultExpression instanceof ValueNode) {
        
        reference = SimpleFormulaValueReference.getFormulaValueReference(this.defaultExpression.getFormulaValue());
      }
      else if (environment != null) {
        
        try {
          // Any other expression is simplified through the formula service. A FormulaException
          // leaves reference null, which falls through to the null value below.
          reference = SimpleFormulaValueReference.getFormulaValueReference(environment.getFormulaService().simplifyToValue(this.defaultExpression, environment.getFormulaContext()));
        }
        catch(FormulaException exception) {
          
          /* ignore failed simplification. */
        }
      }
      
      
      if (null == reference) {
        
        // This null value is not cached. A later call, such as one that passes an environment
        // after a call without one, can still compute and cache the real default.
        return SimpleFormulaValueReference.getNullFormulaValueReference(this.defaultExpression.getFormulaValueType());
      }
      
      this.cachedDefaultValue = reference;
    }
    
    
    return reference;
  }
}

  /**
   * The custom function definition this node belongs to.
   */
  final CustomFunctionDefinition definition;
  
  

  /**
   * @param definition The custom function definition.
   * 
   * @see ParentNode#ParentNode(ExpressionNode,ExpressionNodeType)
   */
  CustomFunctionDefinitionNode(final ExpressionNode source, 
                               final CustomFunctionDefinition definition,
      final ExpressionNode header, 
      final ExpressionNode parameterOperand,
      final ExpressionNode defineBody) {
    
    super(source, 
        ExpressionNodeType.CustomFunction);
    
    this.definition = definition;
    
    // The children are always the header, argument list and body at indexes 0, 1 and 2. A null
    // argument list still takes its slot, so the body stays at index 2.
    add(header);
    add(parameterOperand);  // can be null when there are no arguments
    add(defineBody);
  }
  

  /**
   * @param definition The custom function definition.
   */
  public CustomFunctionDefinitionNode(final CustomFunctionDefinition definition,
                                      final ExpressionNode header, 
                                      final ExpressionNode parameterOperand,
                                      final ExpressionNode defineBody) {
   
    super(ExpressionNodeType.CustomFunction);
    
    this.definition = definition;
    
    add(header);
    add(parameterOperand);  // can be null when there are no arguments
    add(defineBody);
  }


  /**
   * This creates a copy of another {@link CustomFunctionDefinitionNode}.
   */
  CustomFunctionDefinitionNode(final CustomFunctionDefinitionNode Node,
                               final boolean memberCopy)
  {
    super(Node,
          memberCopy);
    
    
    // The copy refers to the same definition object as the original.
    this.definition = Node.definition;
  }
  

  @Override
  ParentNode copyWithoutChildren() {
    return new CustomFunctionDefinitionNode(this, false);
  }
  
  
  @Override
  boolean isAddAllowed() {
    // This allows exactly the three children added by the constructors.
    return size() < 3;
  }
  
  
  @Override
  ParentNode copyWithChildren() {
    return new CustomFunctionDefinitionNode(this, true);
  }

  
  /**
   * @return The first operand, the function header.
   */
  public ExpressionNode getHeader()
  {
    return get(0);
  }
  

  /**
   * @return The second operand, the argument list: null, a single argument or a comma node of arguments.
   */
  public ExpressionNode getArgumentList()
  {
    return get(1);
  }
  

  /**
   * @return The third operand, the function body.
   */
  public ExpressionNode getBody()
  {
    return get(2);
  }


  /**
   * @param expression the new header
   * 
   * @return the previous node that has been replaced
   */
  public ExpressionNode setHeader(final ExpressionNode expression)
  {
    return set(0,
                               expression);
  }
  

  /**
   * @param expression the new argument list
   * 
   * @return the previous node that has been replaced
   */
  public ExpressionNode setArgumentList(final ExpressionNode expression)
  {
    return set(1, 
                               expression);
  }


  /**
   * @param expression the new body
   * 
   * @return the previous node that has been replaced
   */
  public ExpressionNode setBody(final ExpressionNode expression)
  {
    return set(2, 
                               expression);
  }
  
  
  /**
   * Returns 0 for a null list, the child count of a Comma node, and otherwise 1. For example, a
   * Comma node with two argument children gives 2.
   */
  int argumentCount() {
    final ExpressionNode argumentsNode = getArgumentList();

    if (argumentsNode==null) {
      return 0;
    } else if (argumentsNode.nodeType==ExpressionNodeType.Comma) {
      return ((ParentNode)argumentsNode).size();
    } else {
      // a single argument
      return 1;
    }
  }


  ExpressionNode argumentAt(int index) {
    final ExpressionNode argumentsNode = getArgumentList();

    // The index is passed to the Comma node's children. A single argument answers only index 0;
    // any other index throws IndexOutOfBoundsException.
    if (argumentsNode.nodeType==ExpressionNodeType.Comma) {
      // return the proper component argument
      return ((ParentNode)argumentsNode).get(index);
    } else if(index==0 && argumentsNode!=null) {
      // a single argument
      return argumentsNode;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }


  FormulaFunctionArgumentDefinition[] argumentDefinitions() {
    FormulaFunctionArgumentDefinition[] argArray;
    int argumentCount;

    argumentCount = argumentCount();
    // There is one definition per argument, in the order of the argument list.
    argArray = new FormulaFunctionArgumentDefinition[argumentCount];
    for (int i=0; i < argumentCount; ++i) {
      argArray[i] = toArgumentDefinition(argumentAt(i));
    }

    return argArray;
  }

  private FormulaFunctionArgumentDefinition toArgumentDefinition(ExpressionNode expression)
  {
    // A plain variable is a required argument. An Assign node, with the variable on the left and
    // the default expression on the right, is an optional one. Any other node asserts and yields
    // null.
    if (expression.nodeType == ExpressionNodeType.VariableValue) {

      return new ArgumentDefinition(((VariableNode)expression));
    }
    else if (expression.nodeType == ExpressionNodeType.Assign) {
      // an argument with a default value
      BinaryOperatorNode assignNode = (BinaryOperatorNode)expression;
      return new OptionalArgumentDefinition((VariableNode)assignNode.getLeftOperand(), assignNode.getRightOperand());
    }

    CrystalAssert.ASSERT(false);
    return null;
  }

  
  FormulaVariable[] argumentVariables() {
    FormulaVariable[] varArray;
    int argumentCount;

    argumentCount = argumentCount();
    varArray = new FormulaVariable[argumentCount];
    for (int i=0; i < argumentCount; ++i) {
      varArray[i] = toVariable(argumentAt(i));
    }
    return varArray;
  }

  private FormulaVariable toVariable(ExpressionNode expression)
  {
    if (expression.nodeType == ExpressionNodeType.VariableValue) {
      return ((VariableNode)expression).getVariable();
    }
    else if (expression.nodeType == ExpressionNodeType.Assign) {
      // For an optional argument the variable is the left operand of the assignment, matching
      // toArgumentDefinition.
      BinaryOperatorNode assignNode = (BinaryOperatorNode)expression;
      return ((VariableNode)assignNode.getLeftOperand()).getVariable();
    }
    
    CrystalAssert.ASSERT(false);
    return null;
  }

	
	@Override
	public String toString(String paramTrailer, String argumentTrailer)
	{
    // The definition's formula form is added after a | separator.
    return super.toString(paramTrailer, "|"+this.definition.getFormulaForm(), argumentTrailer);
  }

	
	@Override
	public String toFormulaText(final FormulaInfo.Syntax syntax, final int indent)
  {
    // This node has no formula text form, so callers must not ask for one.
    throw new UnsupportedOperationException();
  }
}
