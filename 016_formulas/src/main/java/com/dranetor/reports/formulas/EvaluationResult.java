/*
 * Describes a formula reduced to a tree of selection operators: each node reports its operator
 * through getType, and the nested interfaces give leaf nodes a field or a value and inner nodes
 * one, two or many subexpressions. SelectionOperator is a fixed set of shared instances keyed by
 * an int code from 0 to 18, with conversions to and from ExpressionNodeType. Because fromCode
 * hands back those shared instances, known operators can be compared by identity. EvaluationOption
 * holds option flags, a reference date and an overridable field filter. ConjunctionFormula is the
 * one concrete node here, built only through combine, which merges operands into a single flat AND
 * list.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface describing the result of an evaluation.
 */
public interface EvaluationResult
{

    /**
     * Closed set of operators: the constructor is private, so outside code gets instances only
     * from the constants or the static factories. Each instance holds nothing but its code, and
     * every switch in the class keys on that code.
     */
    public static final class SelectionOperator
    {
        /**
         * Enum-like type definition for supported operators in evaluation results.
         */


        // the codes for various operator types
        public static final int FIELD_CODE = 0;
        /**
         * Codes run from 0 to 18 with no gaps. isValidCode accepts exactly this range, so a new
         * code has to be added to each switch below as well as here.
         */
        public static final int VALUE_CODE = 1;
        public static final int IS_NULL_CODE = 2;
        public static final int EQUAL_CODE = 3;
        public static final int NOT_EQUAL_CODE = 4;
        public static final int LESS_THAN_CODE = 5;
        public static final int GREATER_THAN_CODE = 6;
        public static final int NOT_LESS_THAN_CODE = 7;
        public static final int NOT_GREATER_THAN_CODE = 8;
        public static final int LIKE_CODE = 9;
        public static final int STARTS_WITH_CODE = 10;
        public static final int AND_CODE = 11;
        public static final int OR_CODE = 12;
        public static final int NOT_CODE = 13;
        public static final int NEGATE_CODE = 14;
        public static final int ADD_CODE = 15;
        public static final int SUBTRACT_CODE = 16;
        public static final int MULTIPLY_CODE = 17;
        public static final int DIVIDE_CODE = 18;

        // symbols for possible operands in selection statements
        public static final SelectionOperator FIELD = new SelectionOperator(FIELD_CODE);
        /**
         * One shared instance per code. For any valid code c, fromCode(c) returns the same object
         * on every call, and fromCode(c).getCode() equals c.
         */
        public static final SelectionOperator VALUE = new SelectionOperator(VALUE_CODE);
        public static final SelectionOperator IS_NULL = new SelectionOperator(IS_NULL_CODE);
        public static final SelectionOperator EQUAL = new SelectionOperator(EQUAL_CODE);
        public static final SelectionOperator NOT_EQUAL = new SelectionOperator(NOT_EQUAL_CODE);
        public static final SelectionOperator LESS_THAN = new SelectionOperator(LESS_THAN_CODE);
        public static final SelectionOperator GREATER_THAN = new SelectionOperator(GREATER_THAN_CODE);
        public static final SelectionOperator NOT_LESS_THAN = new SelectionOperator(NOT_LESS_THAN_CODE);
        public static final SelectionOperator NOT_GREATER_THAN = new SelectionOperator(NOT_GREATER_THAN_CODE);
        public static final SelectionOperator LIKE = new SelectionOperator(LIKE_CODE);
        public static final SelectionOperator STARTS_WITH = new SelectionOperator(STARTS_WITH_CODE);
        public static final SelectionOperator AND = new SelectionOperator(AND_CODE);
        public static final SelectionOperator OR = new SelectionOperator(OR_CODE);
        public static final SelectionOperator NOT = new SelectionOperator(NOT_CODE);
        public static final SelectionOperator NEGATE = new SelectionOperator(NEGATE_CODE);
        public static final SelectionOperator ADD = new SelectionOperator(ADD_CODE);
        public static final SelectionOperator SUBTRACT = new SelectionOperator(SUBTRACT_CODE);
        public static final SelectionOperator MULTIPLY = new SelectionOperator(MULTIPLY_CODE);
        public static final SelectionOperator DIVIDE = new SelectionOperator(DIVIDE_CODE);

        /**
         * Reached only from the constants above and from the default branch of fromCode.
         */
        private SelectionOperator(int code)
        {
            m_code = code;
        }

        /**
         * Returns the operator for the given internal <code>code</code>.
         * Unknown codes are a programming error; a new operator carrying
         * the code is returned for them.
         */
        public static SelectionOperator fromCode(int code)
        {
            // For example, fromCode(11) returns the shared AND instance, whose toString is "and".
            switch (code)
            {
                case FIELD_CODE:
                    return FIELD;
                case VALUE_CODE:
                    return VALUE;
                case IS_NULL_CODE:
                    return IS_NULL;
                case EQUAL_CODE:
                    return EQUAL;
                case NOT_EQUAL_CODE:
                    return NOT_EQUAL;
                case LESS_THAN_CODE:
                    return LESS_THAN;
                case GREATER_THAN_CODE:
                    return GREATER_THAN;
                case NOT_LESS_THAN_CODE:
                    return NOT_LESS_THAN;
                case NOT_GREATER_THAN_CODE:
                    return NOT_GREATER_THAN;
                case LIKE_CODE:
                    return LIKE;
                case STARTS_WITH_CODE:
                    return STARTS_WITH;
                case AND_CODE:
                    return AND;
                case OR_CODE:
                    return OR;
                case NOT_CODE:
                    return NOT;
                case NEGATE_CODE:
                    return NEGATE;
                case ADD_CODE:
                    return ADD;
                case SUBTRACT_CODE:
                    return SUBTRACT;
                case MULTIPLY_CODE:
                    return MULTIPLY;
                case DIVIDE_CODE:
                    return DIVIDE;
                default:
                    Assertions.check(false);
                    // For a code outside 0 to 18 the assertion fires; if execution goes on, a
                    // fresh instance is built. It is never identical to any constant, prints as
                    // "?", and makes toExpressionType throw IndexOutOfBoundsException.
                    return new SelectionOperator(code);
            }
        }

        /**
         * Returns the corresponding evaluation result operator for the given
         * <code>expressionType</code>.
         * @param expressionType
         * @throws IndexOutOfBoundsException if <code>expressionType</code>
         * is not one of the operator types used in reports expressions
         */
        public static SelectionOperator fromExpressionType(ExpressionNodeType expressionType)
        {
            // Switches on the raw value of the node type rather than on enum constants, and a null
            // argument fails at the value() call. Two raw values map to FIELD and two to EQUAL, so
            // a round trip through toExpressionType can return a different node type than the one
            // passed in.
            switch (expressionType.value())
            {
                case 7:
                case 137:
                    return FIELD;

                case 1:
                    return VALUE;

                case 122:
                    return NEGATE;

                case 44:
                    return ADD;

                case 45:
                    return SUBTRACT;

                case 38:
                    return MULTIPLY;

                case 39:
                    return DIVIDE;

                case 56:
                case 61:
                    return EQUAL;

                case 62:
                    return NOT_EQUAL;

                case 57:
                    return LESS_THAN;

                case 58:
                    return GREATER_THAN;

                case 59:
                    return NOT_LESS_THAN;

                case 60:
                    return NOT_GREATER_THAN;

                case 90:
                    return LIKE;

                case 91:
                    return STARTS_WITH;

                case 63:
                    return AND;

                case 64:
                    return OR;

                case 37:
                    return NOT;

                case 110:
                    return IS_NULL;

                // Any other node type has no selection operator and throws the same exception type
                // that toExpressionType uses.
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Returns a boolean indicating the validity of the given code.
         * Valid codes indicate either operators or operands supported by
         * evaluation results.
         */
        public static boolean isValidCode(int code)
        {
            // True only for 0 through 18; for example, 19 and -1 both give false.
            switch (code)
            {
                case FIELD_CODE:
                case VALUE_CODE:
                case IS_NULL_CODE:
                case EQUAL_CODE:
                case NOT_EQUAL_CODE:
                case LESS_THAN_CODE:
                case GREATER_THAN_CODE:
                case NOT_LESS_THAN_CODE:
                case NOT_GREATER_THAN_CODE:
                case LIKE_CODE:
                case STARTS_WITH_CODE:
                case AND_CODE:
                case OR_CODE:
                case NOT_CODE:
                case NEGATE_CODE :
                case ADD_CODE:
                case SUBTRACT_CODE:
                case MULTIPLY_CODE:
                case DIVIDE_CODE:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the corresponding internal code value for this evaluation
         * result operator.
         */
        public int getCode()
        {
            return m_code;
        }

        /**
         * Returns the corresponding expression type enum constant for this
         * operator.
         * @throws IndexOutOfBoundsException if this operator internal code
         * has not been defined
         */
        public ExpressionNodeType toExpressionType()
        {
            // Inverse mapping for the shared constants, which always succeeds for them. Only an
            // instance made by the default branch of fromCode reaches the throw.
            switch (m_code)
            {
                case FIELD_CODE:
                    return ExpressionNodeType.FieldValue;

                case VALUE_CODE:
                    return ExpressionNodeType.Value;

                case IS_NULL_CODE:
                    return ExpressionNodeType.IsNull;

                case EQUAL_CODE:
                    return ExpressionNodeType.Equal;

                case NOT_EQUAL_CODE:
                    return ExpressionNodeType.NotEqual;

                case LESS_THAN_CODE:
                    return ExpressionNodeType.LessThan;

                case GREATER_THAN_CODE:
                    return ExpressionNodeType.GreaterThan;

                case NOT_LESS_THAN_CODE:
                    return ExpressionNodeType.NotLessThan;

                case NOT_GREATER_THAN_CODE:
                    return ExpressionNodeType.NotGreaterThan;

                case LIKE_CODE:
                    return ExpressionNodeType.Like;

                case STARTS_WITH_CODE:
                    return ExpressionNodeType.StartsWith;

                case AND_CODE:
                    return ExpressionNodeType.And;

                case OR_CODE:
                    return ExpressionNodeType.Or;

                case NOT_CODE:
                    return ExpressionNodeType.Not;

                case NEGATE_CODE:
                    return ExpressionNodeType.Negate;

                case ADD_CODE:
                    return ExpressionNodeType.Add;

                case SUBTRACT_CODE:
                    return ExpressionNodeType.Subtract;

                case MULTIPLY_CODE:
                    return ExpressionNodeType.Multiply;

                case DIVIDE_CODE:
                    return ExpressionNodeType.Divide;

                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public String toString()
        {
            // Lower-camel names keyed on the code; an instance with an unknown code prints as "?".
            switch (m_code)
            {
                case FIELD_CODE:
                    return "field";
                case VALUE_CODE:
                    return "value";
                case IS_NULL_CODE:
                    return "isNull";
                case EQUAL_CODE:
                    return "equal";
                case NOT_EQUAL_CODE:
                    return "notEqual";
                case LESS_THAN_CODE:
                    return "lessThan";
                case GREATER_THAN_CODE:
                    return "greaterThan";
                case NOT_LESS_THAN_CODE:
                    return "notLessThan";
                case NOT_GREATER_THAN_CODE:
                    return "notGreaterThan";
                case LIKE_CODE:
                    return "like";
                case STARTS_WITH_CODE:
                    return "startsWith";
                case AND_CODE:
                    return "and";
                case OR_CODE:
                    return "or";
                case NOT_CODE:
                    return "not";
                case NEGATE_CODE:
                    return "negate";
                case ADD_CODE:
                    return "add";
                case SUBTRACT_CODE:
                    return "subtract";
                case MULTIPLY_CODE:
                    return "multiply";
                case DIVIDE_CODE:
                    return "divide";
                default:
                    return "?";
            }
        }

        /**
         * Immutable and the only state, which is why identity and code comparisons agree for the
         * shared constants.
         */
        private final int m_code;
    }

    /**
     * Mutable settings holder with no validation. Every boolean starts true and the reference date
     * starts null, so a fresh instance restricts nothing. The accessors are final, so a subclass
     * can change only isFieldAllowed.
     */
    public static class EvaluationOption
    {
        private boolean m_visible = true;
        private boolean m_sortable = true;
        private boolean m_groupable = true;
        /**
         * Stays null until setReferenceDate is called, so getReferenceDate can return null.
         */
        private DateValue m_referenceDate = null;
        private boolean m_editable = true;
        private boolean m_required = true;
        private boolean m_selectable = true;

        /**
         * Callback method to verify if a specific field is allowed
         * to be used in the evaluation result.
         *
         * By default, the method does not perform any verification and
         * returns <code>true</code> for all values of <code>field</code>.
         * To perform field-specific checks, extend this class' definition
         * and override this method.
         * @param field the field used in the evaluation result.
         * @return <code>true</code> if the field can be used in the evaluation
         * result.
         */
        public boolean isFieldAllowed(OperandField field)
        {
            // Accepts every field, null included, because the argument is never read.
            return true;
        }

        //
        // Option flags; all default to <code>true</code>.
        //

        final public void setVisible(boolean visible)
        {
            m_visible = visible;
        }

        final public boolean isVisible()
        {
            return m_visible;
        }

        final public void setSortable(boolean sortable)
        {
            m_sortable = sortable;
        }

        final public boolean isSortable()
        {
            return m_sortable;
        }

        final public void setGroupable(boolean groupable)
        {
            m_groupable = groupable;
        }

        final public boolean isGroupable()
        {
            return m_groupable;
        }

        final public void setReferenceDate(DateValue referenceDate)
        {
            m_referenceDate = referenceDate;
        }

        final public DateValue getReferenceDate()
        {
            return m_referenceDate;
        }

        final public void setEditable(boolean editable)
        {
            m_editable = editable;
        }

        final public boolean isEditable()
        {
            return m_editable;
        }

        public final void setRequired(boolean required)
        {
            m_required = required;
        }

        public final boolean isRequired()
        {
            return m_required;
        }

        public final void setSelectable(boolean selectable)
        {
            m_selectable = selectable;
        }

        public final boolean isSelectable()
        {
            return m_selectable;
        }
    }

    /**
     * The operator at this node. Leaf and inner node kinds are told apart by it, and
     * ConjunctionFormula always reports AND.
     */
    EvaluationResult.SelectionOperator getType();

    public static interface FieldFormula extends EvaluationResult
    {
        /**
         * Leaf node whose operand is a report field.
         */
        OperandField getField();
    }

    public static interface ValueFormula extends EvaluationResult
    {
        /**
         * Leaf node whose operand is a constant formula value.
         */
        FormulaValue getValue();
    }

    public static interface UnaryFormula extends EvaluationResult
    {
        /**
         * Node with a single operand.
         */
        EvaluationResult getSubexpression();
    }

    public static interface BinaryFormula extends EvaluationResult
    {
        /**
         * Node with an ordered pair of operands.
         */
        EvaluationResult getLeftSubexpression();
        EvaluationResult getRightSubexpression();
    }

    public static interface MultiOperandFormula extends EvaluationResult
    {
        /**
         * Valid indices for getSubexpression run from 0 to getNSubexpressions() - 1.
         */
        int getNSubexpressions();
        EvaluationResult getSubexpression(int i);
    }

    /**
     * Flat AND of two or more subexpressions. Only combine creates instances: it wraps a non-null
     * left operand that is not a conjunction and then adds a non-null right one. As a result every
     * instance holds at least two entries, and none of them is itself a ConjunctionFormula.
     */
    public final static class ConjunctionFormula implements MultiOperandFormula
    {
        /**
         * Adds <code>right</code> to <code>left</code>, producing a single
         * combined result.
         * @return a <code>EvaluationResult</code> which represents
         * the conjunction of <code>left</code> and <code>right</code>.
         * If either parameter is null, the other parameter is returned.
         */
        public static EvaluationResult combine(EvaluationResult left, EvaluationResult right)
        {
            // When either side is null the other is returned unchanged, so combine(null, null)
            // gives null and no conjunction is built.
            if (left == null)
            {
                return right;
            }
            if (right == null)
            {
                return left;
            }
            ConjunctionFormula result = null;
            // A conjunction on the left is extended in place and returned, so the caller's object
            // changes. For example, combine(c, D) with c holding [A, B] leaves c holding [A, B,
            // D].
            if (left instanceof ConjunctionFormula)
            {
                result = ((ConjunctionFormula) left);
            }
            else
            {
                // Otherwise a new conjunction starts from left. For example, combine(A, B) gives
                // [A, B], and combine(A, c) with c holding [B, C] gives a new [A, B, C] while c
                // stays as it was.
                result = new ConjunctionFormula(left);
            }
            result.addOperand(right);
            return result;
        }

        /**
         * Private, so the at-least-two and no-nesting rules cannot be bypassed from outside
         * combine.
         */
        private ConjunctionFormula(EvaluationResult operand)
        {
            addOperand(operand);
        }

        public SelectionOperator getType()
        {
            return SelectionOperator.AND;
        }

        /**
         * Counts flattened operands, so nested conjunctions contribute their own entries rather
         * than counting as one.
         */
        public int getNSubexpressions()
        {
            return m_subexpressions.size();
        }

        public EvaluationResult getSubexpression(int i)
        {
            // The cast is needed because the list is raw. An index out of range throws
            // IndexOutOfBoundsException from the list.
            return (EvaluationResult) (m_subexpressions.get(i));
        }

        private void addOperand(EvaluationResult operand)
        {
            // Flattens instead of nesting: the operand's entries are appended one by one. The
            // entry objects are shared between both conjunctions, but the operand's own list is
            // left untouched.
            if (operand instanceof ConjunctionFormula)
            {
                m_subexpressions.addAll(((ConjunctionFormula) operand).m_subexpressions);
            }
            else
            {
                m_subexpressions.add(operand);
            }
        }

        public String toString()
        {
            // Joins the subexpressions' own strings with " and\n" and adds no trailing separator,
            // so [A, B, C] prints as "A and\nB and\nC".
            StringBuffer buffer = new StringBuffer();
            int nSubexpressions = getNSubexpressions();
            for (int i = 0; i < nSubexpressions; i++)
            {
                if (i > 0)
                {
                    buffer.append(" and\n");
                }
                buffer.append(getSubexpression(i));
            }
            return buffer.toString();
        }

        /**
         * Holds EvaluationResult entries in the order they were combined, and only addOperand
         * modifies it.
         */
        private final List m_subexpressions = new ArrayList();
    }

}
