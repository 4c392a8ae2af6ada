package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/** 
  * This holds binary operator operations.
  */ 
public final class BinaryOperatorNode extends OperatorNode implements FieldExpression.BinaryOperator {

  /**
   * This creates a copy of another {@link BinaryOperatorNode}.
   * 
   * @param otherOperator The node to copy.
   * @param memberCopy Whether the children are copied as well.
   */
  BinaryOperatorNode(final BinaryOperatorNode otherOperator, 
                     final boolean memberCopy)
  { 
    super(otherOperator, 
          memberCopy);
  }
  

  /**
   * This creates an operator node of the given type based on a source node.
   */
  BinaryOperatorNode(final ExpressionNode otherOperator, 
                     final ExpressionNodeType typeOfOperator)
  { 
    super(otherOperator, 
          typeOfOperator);

    
    // Only types in FormulaParser.binaryOperatorTypes may be used for this node.
    CrystalAssert.ASSERT(FormulaParser.binaryOperatorTypes.contains(typeOfOperator));
  }
  

  /**
   * This creates an operator node of the given type without operands.
   */
  public BinaryOperatorNode(final ExpressionNodeType typeOfOperator)
  { 
    super(typeOfOperator);

    
    CrystalAssert.ASSERT(FormulaParser.binaryOperatorTypes.contains(typeOfOperator));
  }
  

  /**
   * This creates an operator node of the given type based on a source node, with both operands.
   * 
   * @param otherOperator The source node.
   * @param typeOfOperator The operator type.
   * @param leftMemberOfUnaryOperand The left operand.
   * @param rightMemberOfUnaryOperand The right operand.
   */
  BinaryOperatorNode(final ExpressionNode otherOperator, 
                     final ExpressionNodeType typeOfOperator,
                     final ExpressionNode leftMemberOfUnaryOperand,
                     final ExpressionNode rightMemberOfUnaryOperand)
  { 
    this(otherOperator, 
         typeOfOperator);  
    
    
    // The left operand is set first so it lands at index 0, and the right one at index 1.
    setLeftOperand(leftMemberOfUnaryOperand);
    setRightOperand(rightMemberOfUnaryOperand);
  }


  /**
   * This creates an operator node of the given type with both operands.
   * 
   * @param typeOfOperator The operator type.
   * @param leftOperand The left operand.
   * @param rightOperand The right operand.
   */
  public BinaryOperatorNode(final ExpressionNodeType typeOfOperator,
                            final ExpressionNode leftOperand,
                            final ExpressionNode rightOperand)
  {
    this(typeOfOperator);


    setLeftOperand(leftOperand);
    setRightOperand(rightOperand);
  }


  @Override
  boolean isAddAllowed()
  {
    // The children are exactly the left operand at index 0 and the right operand at index 1.
    return size() < 2;
  }


  @Override
  ParentNode copyWithoutChildren() {
    return new BinaryOperatorNode(this, false);
  }


  @Override
  ParentNode copyWithChildren() {
    return new BinaryOperatorNode(this, true);
  }



  /**
   * This method provides access to the left operand of the operator.
   *  
   * @return Null when not assigned yet or the operand. 
   */
  public ExpressionNode getLeftOperand()
  {
    return size() < 1? null: get(0);
  }
  

  /**
   * This method provides access to the right operand of the operator.
   *  
   * @return Null when not assigned yet or the operand. 
   */  
  public ExpressionNode getRightOperand()
  {
    return size() < 2? null: get(1);
  }
  
  
  /**
   * Sets the left operand, adding it when there are no operands yet.
   * 
   * @param operand the left operand.
   * 
   * @return the replaced operand, or null.
   */
  public ExpressionNode setLeftOperand(final ExpressionNode operand)
  {
    final ExpressionNode   rejected;
    
    
    if (size() == 0) {
    
      add(operand);

      rejected = null;
    }
    else {
    
      
      // set returns the child it replaced, which is passed back to the caller.
      rejected = set(0, 
                                     operand);
    }
    

    return rejected;
  }
  

  /**
   * Sets the right operand. When there are no operands yet, a null left operand is added first.
   * 
   * @param operand the right operand.
   * 
   * @return the replaced operand, or null.
   */
  public ExpressionNode setRightOperand(final ExpressionNode operand)
  {
    final ExpressionNode   rejected;
    
    
    if (size() == 0) {
    
      // A null placeholder keeps the right operand at index 1 when no left operand exists yet.
      // getLeftOperand then returns null until setLeftOperand replaces it.
      add(null);
      add(operand);

      rejected = null;
    }
    else if (size() == 1) {
    
      add(operand);

      rejected = null;
    }
    else {
    
      
      rejected = set(1, 
                                     operand);
    }
    

    return rejected;
  }


  /**
   * @see FieldExpression.BinaryOperator#getLeftSubexpression()
   */
  @Override
  public FieldExpression getLeftSubexpression()
  {
    return getLeftOperand();
  }


  /**
   * @see FieldExpression.BinaryOperator#getRightSubexpression()
   */
  @Override
  public FieldExpression getRightSubexpression()
  {
    return getRightOperand();
  }
  

  @Override
  public String toFormulaText(final FormulaInfo.Syntax syntax, final int indent)
  {
    final int            nodeTypeValue;
    final StringBuilder  expressionSb;
    final boolean        surroundLeft;
    boolean surroundRight;
    boolean isNextVisible;

    
    // Both operands must be set. Each is dereferenced below, so a missing or null-padded operand
    // ends in NullPointerException.
    expressionSb = new StringBuilder();

    
    // parenthesize compound operands and statement sequences
    surroundLeft = getLeftOperand().size() > 1 ||
                   getLeftOperand().nodeType == ExpressionNodeType.Semicolon;
    
    if (surroundLeft) {
    
      expressionSb.append('(');
    }
    
    expressionSb.append(getLeftOperand().toFormulaText(syntax, indent));
    
    
    if (surroundLeft) {
    
      expressionSb.append(')');
    }
    
    
    // Like the left side, the right operand is parenthesized when it has more than one child or is
    // a statement sequence. Some operators below relax this.
    surroundRight = getRightOperand().size() > 1 ||
                    getRightOperand().nodeType == ExpressionNodeType.Semicolon;

    nodeTypeValue = nodeType.value();
    isNextVisible = false;
    switch(nodeTypeValue) {
      
      case 66:
        expressionSb.append(" eqv ");
        break;
      
      case 67:
        expressionSb.append(" imp ");
        break;
      
      case 47:
        expressionSb.append(" to ");
        break;
        
      case 48:
        expressionSb.append(" _to ");
        break;
        
      case 49:
        expressionSb.append(" to_ ");
        break;
        
      case 50:
        expressionSb.append(" _to_ ");
        break;

      case 65:
        expressionSb.append(" xor ");
        break;
      
      case 62:
        expressionSb.append(" <> ");
        break;

      case 60:
        expressionSb.append(" <= ");
        break;
      
      case 57:
        expressionSb.append(" < ");
        break;
      
      case 61:
        expressionSb.append(" = ");
        break;
      
      case 59:
        expressionSb.append(" >= ");
        break;

      case 58:
        expressionSb.append(" > ");
        break;
      
      case 29:
        expressionSb.append(" := ");
        // Assignment parenthesizes its right side only for a Semicolon node, so x := a + b is
        // written without parentheses around a + b.
        surroundRight = getRightOperand().nodeType == ExpressionNodeType.Semicolon? surroundRight: false;
        break;
      
      case 44:
        expressionSb.append(" + ");
        break;
      
      case 45:
        expressionSb.append(" - ");
        break;
      
      case 43:
        expressionSb.append(" & ");
        break;
      
      case 38:
        expressionSb.append(" * ");
        break;
      
      case 39:
        expressionSb.append(" / ");
        break;
      
      case 40:
        expressionSb.append(" ^ ");
        break;
      
      case 41:
        expressionSb.append(" \\ ");
        break;
      
      case 36:
        expressionSb.append(" % ");
        break;
      
      case 42:
        expressionSb.append(" mod ");
        break;

      case 90:
        expressionSb.append(" like ");
        break;

      case 91:
        expressionSb.append(" startsWith ");
        break;

      case 56:
        expressionSb.append(" in ");
        break;

      // index operators
      case 118:      
      case 119:
      case 139:
        // Index operators write the right operand between brackets, which already delimit it, so
        // it is never parenthesized. The closing bracket is added at the end.
        expressionSb.append(" [");
        surroundRight = false;
        isNextVisible = true;
        break;
      
      default:
        // Unknown operator types still produce text, with ? in place of the operator.
        CrystalAssert.ASSERT(false);
        expressionSb.append("?");
    }
    
    
    if (surroundRight) {
    
      expressionSb.append('(');
    }
    
    // Operands are written with the same indent as this node.
    expressionSb.append(getRightOperand().toFormulaText(syntax, indent));    
    
    
    if (surroundRight) {
    
      expressionSb.append(')');
    }
    if (isNextVisible) expressionSb.append(']');
    
    return expressionSb.toString();
  }
}
