/*
 * Represents if, case and default clauses, selections and loops as a parent node with two child
 * slots, one read as the condition and one as the statement. Static factories create one of two
 * private subclasses. ForwardConditionNode maps the condition to child 0 and the statement to
 * child 1. ReversedConditionNode swaps those indexes and is used only by the end-condition while
 * factories. toFormulaText reads the pair back through the abstract getters, so its output does
 * not depend on which subclass holds the children.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * {@link ExpressionNode} for conditional constructs (clauses, selections and loops).
 */
public abstract class ConditionalNode extends ParentNode
{
    /**
     * These constructors are package-private, so outside code gets instances only through the
     * public factories, which create only the two nested subclasses.
     */
    ConditionalNode(ExpressionNode sourceNode, ExpressionNodeType m_type) 
    {
        super(sourceNode, m_type);
    }
    
    ConditionalNode(ExpressionNodeType m_type) 
    {
        super(m_type);
    }
    
    ConditionalNode(ConditionalNode toCopy, boolean deep)
    {
        super(toCopy, deep);
    }
    
    // factory methods
    
    static ConditionalNode makeIfElseClause(ExpressionNode condition, ExpressionNode trueExpression,
            ExpressionNode falseExpression)
    {
        // Here condition goes to the super constructor as the source node rather than becoming a
        // child. trueExpression and falseExpression are added as children 0 and 1 in the order
        // given.
        return new ForwardConditionNode(condition, ExpressionNodeType.IfClause, trueExpression, falseExpression);
    }
    
    public static ConditionalNode makeIfClause(ExpressionNode condition, ExpressionNode trueExpression)
    {
        // The public factories add condition and statement as children 0 and 1 and supply no
        // source node.
        return new ForwardConditionNode(ExpressionNodeType.IfClause, condition, trueExpression);
    }

    static ConditionalNode makeCaseClauseWithNext(ExpressionNode condition, ExpressionNode trueExpression,
            ExpressionNode falseExpression) 
    {
        return new ForwardConditionNode(condition, ExpressionNodeType.CaseClause, trueExpression, falseExpression);
    }
    
    public static ConditionalNode makeCaseClause(ExpressionNode condition, ExpressionNode trueExpression) 
    {
        return new ForwardConditionNode(ExpressionNodeType.CaseClause, condition, trueExpression);
    }
    
    static ConditionalNode makeDefaultClauseWithStatement(ExpressionNode statements, ExpressionNode nextDefaultClause)
    {
        return new ForwardConditionNode(statements, ExpressionNodeType.DefaultClause, null, nextDefaultClause);
    }
    
    public static ConditionalNode makeDefaultClause(ExpressionNode statements)
    {
        // A default clause has no condition, so slot 0 holds null. The default-clause branch of
        // toFormulaText reads only the statement.
        return new ForwardConditionNode(ExpressionNodeType.DefaultClause, null, statements);
    }

    static ConditionalNode makeSelectionWithBody(ExpressionNode condition, ExpressionNode subject, ParentNode body)
    {
        return new ForwardConditionNode(condition, ExpressionNodeType.Selection, subject, body);
    }
    
    public static ConditionalNode makeSelection(ExpressionNode subject, ParentNode defaultOrCaseClauses)
    {
        return new ForwardConditionNode(ExpressionNodeType.Selection, subject, defaultOrCaseClauses);
    }
    
    static ConditionalNode makeBeginConditionWhileWithBody(ExpressionNode condition, ExpressionNode body,
            ExpressionNode successor)
    {
        return new ForwardConditionNode(condition, ExpressionNodeType.BeginningConditionWhile, body, successor);
    }
    
    public static ConditionalNode makeBeginConditionWhile(ExpressionNode condition, ExpressionNode body)
    {
        return new ForwardConditionNode(ExpressionNodeType.BeginningConditionWhile, condition, body);
    }
    
    static ConditionalNode makeNoExitBeginConditionWhileWithBody(ExpressionNode condition, ExpressionNode body,
            ExpressionNode successor)
    {
        return new ForwardConditionNode(condition, ExpressionNodeType.NoExitBeginningConditionWhile, body,
                successor);
    }
    
    public static ConditionalNode makeNoExitBeginConditionWhile(ExpressionNode condition, ExpressionNode body)
    {
        return new ForwardConditionNode(ExpressionNodeType.NoExitBeginningConditionWhile, condition, body);
    }
    
    static ConditionalNode makeEndConditionWhileWithBody(ExpressionNode body, ExpressionNode condition,
            ExpressionNode successor)
    {
        // This is the only four-argument factory that builds a ReversedConditionNode. body is the
        // source node, and condition and successor are added as children 0 and 1.
        return new ReversedConditionNode(body, ExpressionNodeType.EndConditionWhile, condition, successor);
    }
    
    public static ConditionalNode makeEndConditionWhile(ExpressionNode condition, ExpressionNode body)
    {
        // The reversed three-argument constructor adds condition at index 0 and body at index 1.
        return new ReversedConditionNode(ExpressionNodeType.EndConditionWhile, condition, body);
    }
    
    static ConditionalNode makeForStatementWithCondition(ExpressionNode body, ForConditionNode condition,
            ExpressionNode successor)
    {
        // The ForConditionNode becomes child 0, which getCondition returns. toFormulaText casts
        // that child to ForConditionNode, so the for-loop branch depends on this slot.
        return new ForwardConditionNode(body, ExpressionNodeType.ForStatement, condition, successor);
    }
    
    public static ConditionalNode makeForStatement(ForConditionNode condition, ExpressionNode body)
    {
        return new ForwardConditionNode(ExpressionNodeType.ForStatement, condition, body);
    }

    /**
     * Implements {@link ParentNode#canAdd()} for {@link ConditionalNode}s.
     */
    @Override
    boolean canAdd()
    {
        // Returns true only while fewer than two children are present. Every constructor here
        // calls add exactly twice.
        return size() < 2;
    }

    /** Gets the condition. */
    public abstract ExpressionNode getCondition();

    /** Gets the statement. */
    public abstract ExpressionNode getStatement();

    /**
     * Sets the condition.
     */
    public abstract ExpressionNode setCondition(ExpressionNode condition);

    /**
     * Sets the statement.
     */
    public abstract ExpressionNode setStatement(ExpressionNode statement);

    /**
     * Each child indent is baseIndent plus the width of the keyword written before it, since
     * leftIndent aligns new lines written after a node. "for " adds 4, "case " adds 5, "while "
     * adds 6, "do " adds 3 and "select " adds 7. Keywords that start a new line, such as the
     * loops' "do", sit at baseIndent itself after appendNewlineIndent.
     */
    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int baseIndent)
    {
        StringBuilder s = new StringBuilder();
        ExpressionNode condition = getCondition();
        ExpressionNode statement = getStatement();
        // Dispatches on the numeric value of the node type. A value not listed trips the assertion
        // and renders as a single '?'.
        switch (this.type.value())
        {
        case 120:
            // for loop
            ForConditionNode forCondition = (ForConditionNode)condition; 
            s.append("for "); //$NON-NLS-1$
            s.append(forCondition.getVariable().getName());
            s.append(" := "); //$NON-NLS-1$
            s.append(forCondition.getStart().toFormulaText(syntax, baseIndent + 4));
            s.append(" to "); //$NON-NLS-1$
            s.append(forCondition.getEnd().toFormulaText(syntax, baseIndent + 4));
            // The step part is written only when the loop has one.
            if (forCondition.hasStep())
            {
                s.append(" step "); //$NON-NLS-1$
                s.append(forCondition.getStep().toFormulaText(syntax, baseIndent + 4));
            }
            
            // Example with baseIndent 2: "for ", the variable name, " := ", start, " to " and end,
            // then a line separator, two spaces and "do ", followed by the statement rendered with
            // indent 5.
            appendNewlineIndent(baseIndent, s);
            s.append("do "); //$NON-NLS-1$
            s.append(statement.toFormulaText(syntax, baseIndent + 3));
            break;
        case 124:
            // while ... do loop
            s.append("while "); //$NON-NLS-1$
            s.append(condition.toFormulaText(syntax, baseIndent + 6));
            appendNewlineIndent(baseIndent, s);
            s.append("do "); //$NON-NLS-1$
            s.append(statement.toFormulaText(syntax, baseIndent + 3));
            break;
        case 125:
        case 145:
            // these produce no text
            break;
        case 126:
            // do ... while loop
            s.append("do "); //$NON-NLS-1$
            s.append(statement.toFormulaText(syntax, baseIndent + 3));
            appendNewlineIndent(baseIndent, s);
            s.append("while "); //$NON-NLS-1$
            s.append(condition.toFormulaText(syntax, baseIndent + 6));
            break;
        case 146:
            // select statement
            s.append("select "); //$NON-NLS-1$
            s.append(condition.toFormulaText(syntax, baseIndent + 7));
            // The body is appended directly after the subject with the same indent. The case and
            // default branches below open with their own line break at the indent they receive, so
            // no separator is added here.
            s.append(statement.toFormulaText(syntax, baseIndent));
            break;
        case 148:
            // case clause
            appendNewlineIndent(baseIndent, s);
            s.append("case "); //$NON-NLS-1$
            s.append(condition.toFormulaText(syntax, baseIndent + 5));
            s.append(':');
            appendNewlineIndent(baseIndent + 4, s);
            s.append(statement.toFormulaText(syntax, baseIndent + 4));
            break;
        case 149:
            // default clause
            appendNewlineIndent(baseIndent, s);
            s.append("default"); //$NON-NLS-1$
            s.append(':');
            appendNewlineIndent(baseIndent + 4, s);
            s.append(statement.toFormulaText(syntax, baseIndent + 4));
            break;
        default:
            CrystalAssert.assertTrue(false);
            s.append('?');
        }
        return s.toString();
    }

    /**
     * Conditional node holding the condition first and the statement second.
     */
    private static final class ForwardConditionNode extends ConditionalNode
    {
        /**
         * Adds the operands in the order given, so firstOperand is what getCondition returns.
         */
        ForwardConditionNode(ExpressionNode sourceNode, ExpressionNodeType m_type, ExpressionNode firstOperand,
                ExpressionNode secondOperand)
        {
            super(sourceNode, m_type);
            add(firstOperand);
            add(secondOperand);
        }
        
        ForwardConditionNode(ExpressionNodeType m_type, ExpressionNode condition, ExpressionNode statement)
        {
            super(m_type);
            add(condition);
            add(statement);
        }
        
        ForwardConditionNode(ForwardConditionNode toCopy, boolean deep)
        {
            super(toCopy, deep);
        }
        
        /**
         * Both copies go through the copy constructor, which passes the deep flag on to
         * ParentNode.
         */
        @Override
        ParentNode shallowCopy()
        {
            return new ForwardConditionNode(this, false);
        }
        
        @Override
        ParentNode deepCopy()
        {
            return new ForwardConditionNode(this, true);
        }
        
        /** Gets the first child. */
        @Override
        public ExpressionNode getCondition()
        {
            return get(0);
        }

        /** Gets the second child. */
        @Override
        public ExpressionNode getStatement()
        {
            return get(1);
        }

        @Override
        public ExpressionNode setCondition(ExpressionNode condition)
        {
            return set(0, condition);
        }

        @Override
        public ExpressionNode setStatement(ExpressionNode statement)
        {
            return set(1, statement);
        }
    }
    
    /**
     * Conditional node holding the statement first and the condition second.
     */
    private static final class ReversedConditionNode extends ConditionalNode
    {
        /**
         * Adds the operands in the order given, so firstOperand is what getStatement returns and
         * secondOperand is what getCondition returns.
         */
        ReversedConditionNode(ExpressionNode sourceNode, ExpressionNodeType m_type, ExpressionNode firstOperand,
                ExpressionNode secondOperand)
        {
            super(sourceNode, m_type);
            add(firstOperand);
            add(secondOperand);
        }
        
        ReversedConditionNode(ExpressionNodeType m_type, ExpressionNode condition, ExpressionNode statement)
        {
            super(m_type);
            add(condition);
            add(statement);
        }
        
        ReversedConditionNode(ReversedConditionNode toCopy, boolean deep)
        {
            super(toCopy, deep);
        }
        
        @Override
        ParentNode shallowCopy()
        {
            return new ReversedConditionNode(this, false);
        }
        
        @Override
        ParentNode deepCopy()
        {
            return new ReversedConditionNode(this, true);
        }
        
        /** Gets the second child. */
        @Override
        public ExpressionNode getCondition()
        {
            // The indexes are swapped relative to ForwardConditionNode, and the setters below use
            // the same mapping.
            return get(1);
        }

        /** Gets the first child. */
        @Override
        public ExpressionNode getStatement()
        {
            return get(0);
        }

        @Override
        public ExpressionNode setCondition(ExpressionNode condition)
        {
            return set(1, condition);
        }

        @Override
        public ExpressionNode setStatement(ExpressionNode statement)
        {
            return set(0, statement);
        }
    }
}
