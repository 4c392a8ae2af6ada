package com.dranetor.reports.formulas;

import java.util.Set;

/**
 * One precedence level of binary operators for FormulaParser.parseBinaryLevel: the node types that
 * are operators at this level, and whether a chain may hold more than one of them ("a + b + c")
 * or just one ("a = b").
 */
final class OperatorLevel
{
    private final Set<ExpressionNodeType> operators;

    /** False where a second operator of this level is left for an outer level to handle. */
    final boolean repeatable;

    OperatorLevel(Set<ExpressionNodeType> operators, boolean repeatable)
    {
        this.operators = operators;
        this.repeatable = repeatable;
    }

    /** Whether a token of this node type is an operator of this level. */
    boolean contains(ExpressionNodeType nodeType)
    {
        return operators.contains(nodeType);
    }
}
