/*
 * Expression node for operators that take any number of operands, since canAdd is always true. It
 * also serves as a FieldExpression.MultiOperator, whose subexpressions are the same operands.
 * toFormulaText joins the operands with the separator chosen by the node's type code. An operand
 * with more than one child is wrapped in parentheses, unless it is an if-sequence or a binary
 * operator that is not a conditional.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class MultiOperatorNode extends OperatorNode implements FieldExpression.MultiOperator {

    MultiOperatorNode(MultiOperatorNode other, boolean deep) {
        super(other, deep);
    }

    MultiOperatorNode(MultiOperatorNode other, ExpressionNodeList children) {
        super(other, children);
    }

    MultiOperatorNode(MultiOperatorNode other, ExpressionNode[] children) {
        super(other, children);
    }

    MultiOperatorNode(ExpressionNode parent, ExpressionNodeType type) {
        super(parent, type);
        // Only the constructors taking a parent or a bare type assert that the type is a separator
        // operator; the ones given operands do not check.
        CrystalAssert.assertTrue(TokenCursor.separatorOperators.contains(type));
    }

    public MultiOperatorNode(ExpressionNodeType type) {
        super(type);
        CrystalAssert.assertTrue(TokenCursor.separatorOperators.contains(type));
    }

    public MultiOperatorNode(ExpressionNodeType type,ExpressionNodeList operands) {
        super(type, operands);
    }

    public MultiOperatorNode(ExpressionNodeType type, ExpressionNode[] operands) {
        super(type, operands);
    }
    
    public ExpressionNode getOperand(int index) {
        return get(index);
    }
    
    public ExpressionNode setOperand(int index, ExpressionNode operand) {
        return set(index, operand);
    }
    
    boolean canAdd() {
        return true;
    }
    
    ParentNode shallowCopy() {
        return new MultiOperatorNode(this, false);
    }

    ParentNode deepCopy() {
        return new MultiOperatorNode(this, true);
    }

    public int getNSubexpressions() {
        return size();
    }

    public FieldExpression getSubexpression(int index) {
        return get(index);
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int depth) {
        StringBuilder buffer = new StringBuilder();
        
        // A nested semicolon sequence of two or more statements is wrapped in "( " and " )", and
        // depth grows by 2 so the newlines it emits indent further.
        if (this.type==ExpressionNodeType.Semicolon && depth>0 && this.size()>1) {
            buffer.append("( ");
            depth+=2;
        }

        for (int i = 0; i < this.size(); i++) {
            ExpressionNode operand = this.getOperand(i);
            // For example a binary a + b has two children but is written bare, while a conditional
            // node or any other multi-child operand gets parentheses.
            boolean need_parens = (operand.size() > 1 
                                    && operand.getNodeType()!=ExpressionNodeType.IfSequence
                                    && (!(operand instanceof BinaryOperatorNode) || (operand instanceof ConditionalNode))
                                  );
            
            if (i>0) {
                // Code 30 writes ";" and 35 writes ", "; 63 and 64 write " and" and " or". Codes
                // 30, 63 and 64 also start a new indented line.
                switch (this.type.value()) {
                    case 30:
                        buffer.append(";");
                        appendNewlineIndent(depth, buffer);
                        break;
                    case 35: buffer.append(", "); break;

                    case 63:
                        buffer.append(" and");
                        appendNewlineIndent(depth, buffer);
                        break;

                    case 64:    
                        buffer.append(" or");
                        appendNewlineIndent(depth, buffer);
                        break;
                   default :
                        CrystalAssert.assertTrue(false);
                        buffer.append("?");
                }
            }
            
            if (need_parens) {
                buffer.append('(');
                // Depth rises inside the parentheses so that line breaks within the operand indent
                // one level more, and it is lowered again after the operand.
                ++depth;
            }

            buffer.append(this.getOperand(i).toFormulaText(syntax, depth));

            if (need_parens) {
                buffer.append(')');
                --depth;
            }
        }
        
        // Depth has only grown since the opening check, so this condition holds exactly when the
        // opening "( " was written.
        if (this.type==ExpressionNodeType.Semicolon && depth>0 && this.size()>1) {
            buffer.append(" )");
            depth-=2;
        }

        return buffer.toString();
    }

}
