package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Base class of the flow control nodes (if, case, default, select, while, do-while and for),
 * each holding a condition and a statement.
 */
public abstract class ConditionalNode extends ParentNode {
  
  
  /**
   * A conditional node that stores the condition first and the statement second.
   */
  private static final class ForwardConditionalNode extends ConditionalNode {
    
    
    /**
     * This creates a copy of another {@link ForwardConditionalNode}.
     * 
     * @param otherConditional The node to copy.
     * @param memberCopy Whether the children are copied as well.
     */
    ForwardConditionalNode(final ConditionalNode.ForwardConditionalNode otherConditional,
                           final boolean memberCopy)
    {
      super(otherConditional, 
            memberCopy);
    }
    
    
    /**
     * @param otherConditional The source node.
     * @param expressionType The node type.
     * @param conditionedExpression The condition.
     * @param trueTarget The statement.
     */
    ForwardConditionalNode(final ExpressionNode otherConditional, 
                    final ExpressionNodeType expressionType, 
                    final ExpressionNode conditionedExpression, 
                    final ExpressionNode trueTarget)
    {
      super(otherConditional,
            expressionType);
      
      
      // The order of the adds fixes the layout read by getCondition and getStatement: the
      // condition is at index 0 and the statement at index 1.
      add(conditionedExpression);
      add(trueTarget);
    }
    
    
    /**
     * @param expressionType The node type.
     * @param conditionedExpression The condition.
     * @param trueTarget The statement.
     */
    ForwardConditionalNode(final ExpressionNodeType expressionType, 
                    final ExpressionNode conditionedExpression, 
                    final ExpressionNode trueTarget)
    {
      super(expressionType);
      
      
      add(conditionedExpression);
      add(trueTarget);
    }
    
    
    @Override
    ParentNode copyWithoutChildren()
    {
      // Each subclass copies into its own type, so a copy keeps the child order of the original.
      return new ConditionalNode.ForwardConditionalNode(this, 
                                                        false);
    }
    
    
    @Override
    ParentNode copyWithChildren()
    {
      return new ConditionalNode.ForwardConditionalNode(this, 
                                                        true);
    }

    
    /**
     * @see ConditionalNode#getCondition()
     */
    @Override
    public ExpressionNode getCondition()
    {
      return get(0);
    }
    
    
    /**
     * @see ConditionalNode#getStatement()
     */
    @Override
    public ExpressionNode getStatement()
    {
      return get(1);
    }
    
    
    /**
     * @see ConditionalNode#setCondition(ExpressionNode)
     */
    @Override
    public ExpressionNode setCondition(final ExpressionNode conditionedExpression)
    {
      // Returns the child previously held in the condition slot.
      return set(0, 
                                 conditionedExpression);
    }
    
    
    /**
     * @see ConditionalNode#setStatement(ExpressionNode)
     */
    @Override
    public ExpressionNode setStatement(final ExpressionNode trueTarget)
    {
      return set(1,
                                 trueTarget);
    }
}



  /**
   * A conditional node that stores the statement first and the condition second.
   */
  private static final class ReversedConditionalNode extends ConditionalNode {
    
    
    /**
     * This creates a copy of another {@link ReversedConditionalNode}.
     * 
     * @param otherConditional The node to copy.
     * @param memberCopy Whether the children are copied as well.
     */
    ReversedConditionalNode(final ConditionalNode.ReversedConditionalNode otherConditional,
                           final boolean memberCopy)
    {
      super(otherConditional, 
            memberCopy);
    }
    
    
    /**
     * @param otherConditional The source node.
     * @param expressionType The node type.
     * @param trueTarget The statement.
     * @param conditionedExpression The condition.
     */
    ReversedConditionalNode(final ExpressionNode otherConditional, 
                    final ExpressionNodeType expressionType, 
                    final ExpressionNode trueTarget, 
                    final ExpressionNode conditionedExpression)
    {
      super(otherConditional,
            expressionType);
      
      
      // The statement comes first and the condition second, matching a do-while loop, whose body
      // is written before its condition.
      add(trueTarget);
      add(conditionedExpression);
    }
    
    
    /**
     * @param expressionType The node type.
     * @param trueTarget The statement.
     * @param conditionedExpression The condition.
     */
    ReversedConditionalNode(final ExpressionNodeType expressionType, 
                    final ExpressionNode trueTarget, 
                    final ExpressionNode conditionedExpression)
    {
      super(expressionType);
      
      
      add(trueTarget);
      add(conditionedExpression);
    }
    
    
    @Override
    ParentNode copyWithoutChildren()
    {
      return new ConditionalNode.ReversedConditionalNode(this, 
                                                        false);
    }
    
    
    @Override
    ParentNode copyWithChildren()
    {
      return new ConditionalNode.ReversedConditionalNode(this, 
                                                        true);
    }

    
    /**
     * @see ConditionalNode#getCondition()
     */
    @Override
    public ExpressionNode getCondition()
    {
      // In this layout index 1 is the condition.
      return get(1);
    }
    
    
    /**
     * @see ConditionalNode#getStatement()
     */
    @Override
    public ExpressionNode getStatement()
    {
      return get(0);
    }
    
    
    /**
     * @see ConditionalNode#setCondition(ExpressionNode)
     */
    @Override
    public ExpressionNode setCondition(final ExpressionNode conditionedExpression)
    {
      return set(1, 
                                 conditionedExpression);
    }
    
    
    /**
     * @see ConditionalNode#setStatement(ExpressionNode)
     */
    @Override
    public ExpressionNode setStatement(final ExpressionNode trueTarget)
    {
      return set(0,
                                 trueTarget);
    }
}
  
  
  /**
   * This creates a copy of another {@link ConditionalNode}.
   * 
   * @param otherConditional The node to copy.
   * @param memberCopy Whether the children are copied as well.
   */
  ConditionalNode(final ConditionalNode otherConditional,
                  final boolean memberCopy)
  {
    super(otherConditional, 
          memberCopy);
  }
  
  
  /**
   * @param otherKind The source node.
   * @param expectedCasesType The node type.
   */
  ConditionalNode(final ExpressionNode otherKind,
                  final ExpressionNodeType expectedCasesType)
  {
    super(otherKind, 
          expectedCasesType);
  }
  
  
  /**
   * @param expectedCasesType The node type.
   */
  ConditionalNode(final ExpressionNodeType expectedCasesType)
  {
    super(expectedCasesType);
  }
  


  @Override
  boolean isAddAllowed() {
    // Every conditional has exactly two children, both added by the constructor. A default clause
    // still holds a null condition in its first slot.
    return size() < 2;
  }
  
  
  /**
   * This constructs an if-clause from a source node.
   * 
   * @param source The source node.
   * @param conditionedExpression The condition.
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */
  static ConditionalNode newIfClause(final ExpressionNode source,
                                     final ExpressionNode conditionedExpression, 
                                     final ExpressionNode trueTarget)
  {
    // The package-private new factories build from a source node, and the public make factories
    // build without one. Both produce the same child layout.
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.IfClause,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs an if-clause.
   * 
   * @param conditionedExpression The condition.
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeIfClause(final ExpressionNode conditionedExpression, 
                                             final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.IfClause,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a case clause from a source node.
   * 
   * @param source The source node.
   * @param conditionedExpression The case value.
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */
  static ConditionalNode newCaseClause(final ExpressionNode source,
                                       final ExpressionNode conditionedExpression, 
                                       final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.CaseClause,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a case clause.
   * 
   * @param conditionedExpression The case value.
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeCaseClause(final ExpressionNode conditionedExpression, 
                                               final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.CaseClause,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a default clause, which has no condition, from a source node.
   * 
   * @param source The source node.
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */
  static ConditionalNode newDefaultClause(final ExpressionNode source,
                                          final ExpressionNode trueTarget)
  {
    // A null condition keeps the statement at index 1, so getStatement works as it does for case
    // clauses. getCondition returns null for this clause.
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.DefaultClause,
                               null,
                               trueTarget);
  }


  /**
   * This constructs a default clause, which has no condition.
   * 
   * @param trueTarget The statement.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeDefaultClause(final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.DefaultClause,
                               null,
                               trueTarget);
  }


  /**
   * This constructs a selection statement from a source node.
   * 
   * @param source The source node.
   * @param conditionedExpression The selected expression.
   * @param trueTarget The clauses.
   * 
   * @return The new node.
   */
  static ConditionalNode newSelection(final ExpressionNode source,
                                      final ExpressionNode conditionedExpression, 
                                      final ParentNode trueTarget)
  {
    // The statement of a selection is the node holding its case and default clauses.
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.Selection,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a selection statement.
   * 
   * @param conditionedExpression The selected expression.
   * @param trueTarget The clauses.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeSelection(final ExpressionNode conditionedExpression, 
                                              final ParentNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.Selection,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a while-do loop from a source node.
   * 
   * @param source The source node.
   * @param conditionedExpression The condition.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */
  static ConditionalNode newBeginConditionWhile(final ExpressionNode source,
                                                final ExpressionNode conditionedExpression, 
                                                final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.BeginningConditionWhile,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a while-do loop.
   * 
   * @param conditionedExpression The condition.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeBeginConditionWhile(final ExpressionNode conditionedExpression, 
                                                        final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.BeginningConditionWhile,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a no-exit while-do loop from a source node.
   * 
   * @param source The source node.
   * @param conditionedExpression The condition.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */
  static ConditionalNode newNoExitBeginConditionWhile(final ExpressionNode source,
                                                      final ExpressionNode conditionedExpression, 
                                                      final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(source, 
                               ExpressionNodeType.NoExitBeginningConditionWhile,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a no-exit while-do loop.
   * 
   * @param conditionedExpression The condition.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeNoExitBeginConditionWhile(final ExpressionNode conditionedExpression,
                                                              final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(ExpressionNodeType.NoExitBeginningConditionWhile,
                               conditionedExpression,
                               trueTarget);
  }


  /**
   * This constructs a do-while loop from a source node.
   * 
   * @param source The source node.
   * @param trueTarget The loop body.
   * @param conditionedExpression The condition.
   * 
   * @return The new node.
   */
  static ConditionalNode newEndConditionWhile(final ExpressionNode source,
                                              final ExpressionNode trueTarget, 
                                              final ExpressionNode conditionedExpression)
  {
    // Do-while is the only reversed layout, and its factories take the body before the condition.
    return new ReversedConditionalNode(source, 
                               ExpressionNodeType.EndConditionWhile,
                               trueTarget,
                               conditionedExpression);
  }


  /**
   * This constructs a do-while loop.
   * 
   * @param trueTarget The loop body.
   * @param conditionedExpression The condition.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeEndConditionWhile(final ExpressionNode trueTarget, 
                                                      final ExpressionNode conditionedExpression)
  {
    return new ReversedConditionalNode(ExpressionNodeType.EndConditionWhile,
                               trueTarget,
                               conditionedExpression);
  }


  /**
   * This constructs a for loop.
   * 
   * @param startEndIn The loop variable, start, end and optional step.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */  
  public static ConditionalNode makeForStatement(final ForConditionNode startEndIn, 
                                                 final ExpressionNode trueTarget)
  {
    // The condition slot holds the ForConditionNode. toFormulaText casts it back, so another node
    // type there fails with ClassCastException.
    return new ForwardConditionalNode(ExpressionNodeType.ForStatement,
                               startEndIn,
                               trueTarget);
  }


  /**
   * This constructs a for loop from a source node.
   * 
   * @param source The source node.
   * @param startEndIn The loop variable, start, end and optional step.
   * @param trueTarget The loop body.
   * 
   * @return The new node.
   */
  static ConditionalNode newForStatement(final ExpressionNode source, 
                                         final ForConditionNode startEndIn, 
                                         final ExpressionNode trueTarget)
  {
    return new ForwardConditionalNode(source,
                               ExpressionNodeType.ForStatement,
                               startEndIn,
                               trueTarget);
  }


  @Override
  public String toFormulaText(final FormulaInfo.Syntax syntax, final int indent)
  {
    final int            nodeTypeValue;
    final StringBuilder  selectSb;
    ExpressionNode       conditionedExpression;
    ExpressionNode       trueTarget;
    
    
    nodeTypeValue = this.nodeType.value();
    
    
    selectSb = new StringBuilder();
    
    // Both children are read before the switch. For a default clause the condition is null, so
    // only branches that never use it may handle that type.
    conditionedExpression = getCondition();
    trueTarget = getStatement();
    
    switch(nodeTypeValue) {
      
      // do-while
      case 126:
        // The body is indented by 3, the length of "do ", so its continued lines line up after the
        // keyword.
        selectSb.append("do ").append(trueTarget.toFormulaText(syntax, indent + 3));
        // appendIndent gets the node's own indent, not a nested one, before the second keyword.
        appendIndent(indent, selectSb);
        // "while " is 6 characters long, hence indent + 6 for the condition.
        selectSb.append("while ").append(conditionedExpression.toFormulaText(syntax, indent + 6));
        break;
        
      // while-do
      case 124:
        selectSb.append("while ").append(conditionedExpression.toFormulaText(syntax, indent + 6));
        appendIndent(indent, selectSb);
        selectSb.append("do ").append(trueTarget.toFormulaText(syntax, indent + 3));
        break;
        
      // no text is written for these node types
      case 125:
      case 145:
        // These types return an empty string instead of asserting.
        break;
        
      // for loop
      case 120:
        
        final ForConditionNode rangeConditionParameters;
        
        
        rangeConditionParameters = (ForConditionNode)conditionedExpression;
        
        
        // "for " is 4 characters long, so start, end and step are formatted at indent + 4.
        selectSb.append("for ").append(rangeConditionParameters.getVariable().getName()).append(" := ").append(rangeConditionParameters.getStart().toFormulaText(syntax, indent + 4));
        selectSb.append(" to ").append(rangeConditionParameters.getEnd().toFormulaText(syntax, indent + 4));
        // The step clause is written only when present, as in for i := 1 to 10 step 2.
        if (rangeConditionParameters.hasStep()) selectSb.append(" step ").append(rangeConditionParameters.getStep().toFormulaText(syntax, indent + 4));
        
        
        appendIndent(indent, selectSb);
        selectSb.append("do ").append(trueTarget.toFormulaText(syntax, indent + 3));
        break;
        
      // select
      case 146:
        // The clauses are written at this node's own indent, not indent + 7. Each case and default
        // clause begins with its own appendIndent.
        selectSb.append("select ").append(conditionedExpression.toFormulaText(syntax, indent + 7)).append(trueTarget.toFormulaText(syntax, indent));
        break;
        
      // case clause
      case 148:
        
        appendIndent(indent, selectSb);
        // "case " is 5 characters long, hence indent + 5.
        selectSb.append("case ").append(conditionedExpression.toFormulaText(syntax, indent + 5));
        selectSb.append(":");
        // The clause body goes at indent + 4, one level deeper than the case keyword.
        appendIndent(indent + 4, selectSb);
        
        
        selectSb.append(trueTarget.toFormulaText(syntax, indent + 4));
        break;
        
      // default clause
      case 149:
        
        appendIndent(indent, selectSb);
        selectSb.append("default:");
        appendIndent(indent + 4, selectSb);
        
        
        selectSb.append(trueTarget.toFormulaText(syntax, indent + 4));
        break;
        
      default:
        // Unknown node types still produce text, a single ?.
        CrystalAssert.ASSERT(false);
        selectSb.append("?");
    }
    
    
    return selectSb.toString();
}


  /**
   * This is the condition of the statement.
   * 
   * @return the condition node.
   */
  public abstract ExpressionNode getCondition();


  /**
   * This is the statement controlled by the condition.
   * 
   * @return the statement node.
   */
  public abstract ExpressionNode getStatement();


  /**
   * This replaces the condition.
   * 
   * @param conditionedExpression The new condition.
   * 
   * @return the replaced condition.
   */
  public abstract ExpressionNode setCondition(final ExpressionNode conditionedExpression);


  /**
   * This replaces the statement.
   * 
   * @param trueTarget The new statement.
   * 
   * @return the replaced statement.
   */
  public abstract ExpressionNode setStatement(final ExpressionNode trueTarget);
}
