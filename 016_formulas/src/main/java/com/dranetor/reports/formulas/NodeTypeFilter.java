/*
 * Holds a set of expression node types and reports through matches whether a given node type
 * belongs to that set.
 */
package com.dranetor.reports.formulas;

class NodeTypeFilter
{
    final ExpressionNodeTypeSet filter;
    final boolean negated;
    
    NodeTypeFilter(final ExpressionNodeTypeSet nodeTypes, final boolean negated) {
        this.filter = nodeTypes;
        this.negated = negated;
    }
    
    boolean matches(final ExpressionNodeType expressionNodeType) {
        return this.filter.containsType(expressionNodeType);
    }
}
