/*
 * Defines a small tree vocabulary for filter-style expressions over report fields. Each node
 * reports a shared Type tag, and the sub-interfaces expose its parts: MultiOperator gives an
 * indexed list of children, BinaryOperator a left and right child, UnaryOperator one child, Value
 * a constant FormulaValue and Field an OperandField. AndExpression builds conjunctions that are
 * kept flat as operands are joined. Type translates between its own integer codes 0 to 19,
 * ExpressionNodeType values and short names. Options is a bag of switches that start out on, plus
 * an optional maximum date and an accepts hook that takes every field.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

public interface FieldExpression
{
    /**
     * For codes 0 to 19 the Type returned is one of the shared constants below, so it can be
     * compared with == against Type.AND, Type.FIELD and so on.
     */
    Type getType();

    /**
     * Mutable settings object whose getters and setters are all final, so a subclass can change
     * only accepts.
     */
    static class Options
    {
        /**
         * The base version takes every field; since neither the class nor this method is final, a
         * subclass may override it to narrow the set.
         */
        public boolean accepts(OperandField operandfield)
        {
            return true;
        }

        private boolean removesStringSubscripts;
        private boolean expandsArrays;
        private boolean convertsDateTimes;
        /**
         * Null after construction; setMaxDate stores whatever reference it is given, null
         * included.
         */
        private DateValue maxDate;
        private boolean expandsRanges;
        private boolean extractsRangeBounds;
        private boolean simplifiesConditionals;

        /**
         * Every boolean switch starts true and maxDate starts null, so callers only need to turn
         * off what they do not want.
         */
        public Options()
        {
            removesStringSubscripts = true;
            expandsArrays = true;
            convertsDateTimes = true;
            maxDate = null;
            expandsRanges = true;
            extractsRangeBounds = true;
            simplifiesConditionals = true;
        }

        public final void setRemovesStringSubscripts(boolean enabled)
        {
            removesStringSubscripts = enabled;
        }

        public final boolean removesStringSubscripts()
        {
            return removesStringSubscripts;
        }

        public final void setExpandsArrays(boolean enabled)
        {
            expandsArrays = enabled;
        }

        public final boolean expandsArrays()
        {
            return expandsArrays;
        }

        public final void setConvertsDateTimes(boolean enabled)
        {
            convertsDateTimes = enabled;
        }

        public final boolean convertsDateTimes()
        {
            return convertsDateTimes;
        }

        public final void setMaxDate(DateValue maxDate)
        {
            this.maxDate = maxDate;
        }

        public final DateValue getMaxDate()
        {
            return maxDate;
        }

        public final void setExpandsRanges(boolean enabled)
        {
            expandsRanges = enabled;
        }

        public final boolean expandsRanges()
        {
            return expandsRanges;
        }

        public final void setExtractsRangeBounds(boolean enabled)
        {
            extractsRangeBounds = enabled;
        }

        public final boolean extractsRangeBounds()
        {
            return extractsRangeBounds;
        }

        public final void setSimplifiesConditionals(boolean enabled)
        {
            simplifiesConditionals = enabled;
        }

        public final boolean simplifiesConditionals()
        {
            return simplifiesConditionals;
        }
    }

    /**
     * An n-ary conjunction that can only be made through and(), because the constructor is
     * private.
     */
    public static final class AndExpression
        implements MultiOperator
    {

        /**
         * A null operand acts as the identity: and(null, x) returns x unchanged, and and(null,
         * null) returns null. Joining A with B makes a new node holding [A, B]; joining that node
         * with C adds C to the same object and returns it, so the result is [A, B, C] and not a
         * nested pair.
         */
        public static FieldExpression and(FieldExpression e1, FieldExpression e2)
        {
            if(e1 == null)
                return e2;
            if(e2 == null)
                return e1;
            // Because an existing AndExpression is reused, the first argument is changed in place,
            // and anyone still holding it also sees the new operand.
            AndExpression and = (e1 instanceof AndExpression) ? (AndExpression)e1 : new AndExpression(e1);
            and.addOperand(e2);
            return and;
        }

        private AndExpression(FieldExpression e1)
        {
            // Raw list, so getSubexpression casts each element back to FieldExpression on the way
            // out.
            subexpressions = new ArrayList();
            addOperand(e1);
        }

        public Type getType()
        {
            return Type.AND;
        }

        public int getNSubexpressions()
        {
            return subexpressions.size();
        }

        public FieldExpression getSubexpression(int index)
        {
            return (FieldExpression)subexpressions.get(index);
        }

        /**
         * Operands of a nested AndExpression are copied in one by one instead of the node itself
         * being added. As this is the only way operands enter the list, no AndExpression ever
         * holds another AndExpression. The copy is taken at call time, so later additions to the
         * other node do not show up here.
         */
        private void addOperand(FieldExpression e1)
        {
            if(e1 instanceof AndExpression)
                subexpressions.addAll(((AndExpression)e1).subexpressions);
            else
                subexpressions.add(e1);
        }

        /**
         * Joins the operands' own strings with " and" plus a line break, so [A, B, C] prints as A,
         * B and C on three lines, with " and" ending the first two.
         */
        public String toString()
        {
            StringBuilder b = new StringBuilder();
            int cnt = getNSubexpressions();
            for(int i = 0; i < cnt; i++)
            {
                if(i > 0)
                    b.append(" and\n");
                b.append(getSubexpression(i));
            }

            return b.toString();
        }

        private final List subexpressions;
    }

    /**
     * Children are read by index from 0 up to getNSubexpressions() minus 1.
     */
    public static interface MultiOperator
        extends FieldExpression
    {

        public abstract int getNSubexpressions();

        public abstract FieldExpression getSubexpression(int i);
    }

    public static interface BinaryOperator
        extends FieldExpression
    {

        public abstract FieldExpression getLeftSubexpression();

        public abstract FieldExpression getRightSubexpression();
    }

    public static interface UnaryOperator
        extends FieldExpression
    {

        public abstract FieldExpression getSubexpression();
    }

    public static interface Value
        extends FieldExpression
    {

        public abstract FormulaValue getValue();
    }

    public static interface Field
        extends FieldExpression
    {

        public abstract OperandField getField();
    }

    /**
     * A fixed set of shared instances with a private constructor. Identity is by reference, since
     * neither equals nor hashCode is overridden.
     */
    public static final class Type
    {

        /**
         * Codes 0 to 19 return the matching shared constant. Any other code first trips
         * CrystalAssert.assertTrue(false). If that returns, the caller gets a fresh Type that is
         * == to no constant, so it also fails every equality check against the named types.
         */
        public static Type fromCode(int code)
        {
            switch(code)
            {
            case 0:
                return FIELD;

            case 1:
                return VALUE;

            case 2:
                return IS_NULL;

            case 3:
                return EQUAL;

            case 4:
                return NOT_EQUAL;

            case 5:
                return LESS_THAN;

            case 6:
                return GREATER_THAN;

            case 7:
                return NOT_LESS_THAN;

            case 8:
                return NOT_GREATER_THAN;

            case 9:
                return LIKE;

            case 10:
                return STARTS_WITH;

            case 11:
                return AND;

            case 12:
                return OR;

            case 13:
                return NOT;

            case 14:
                return NEGATE;

            case 15:
                return ADD;

            case 16:
                return SUBTRACT;

            case 17:
                return MULTIPLY;

            case 18:
                return DIVIDE;

            case 19:
                return TO_CURRENCY;
            }
            CrystalAssert.assertTrue(false);
            return new Type(code);
        }

        /**
         * Switches on the numeric value of the node type, not on the constant itself. Two values
         * lead to FIELD (7 and 137) and two lead to EQUAL (56 and 61), while toNodeType gives back
         * only one node type for each. Going to Type and back can therefore yield a different node
         * type for at least one of each pair. Values not listed throw IndexOutOfBoundsException.
         */
        public static Type fromNodeType(ExpressionNodeType nodeType)
        {
            switch(nodeType.value())
            {
            case 1:
                return VALUE;

            case 7:
            case 137:
                return FIELD;

            case 37:
                return NOT;

            case 122:
                return NEGATE;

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

            case 110:
                return IS_NULL;

            case 63:
                return AND;

            case 64:
                return OR;

            case 44:
                return ADD;

            case 45:
                return SUBTRACT;

            case 38:
                return MULTIPLY;

            case 39:
                return DIVIDE;

            case 46:
                return TO_CURRENCY;
            }
            throw new IndexOutOfBoundsException();
        }

        /**
         * True exactly for 0 to 19, the codes fromCode maps without asserting. The code 20 held by
         * PARENTHESES gives false.
         */
        public static boolean isValidCode(int code)
        {
            switch(code)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return true;
            }
            return false;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Reverse of fromNodeType for codes 0 to 19. Any other code, including the 20 held by
         * PARENTHESES, throws IndexOutOfBoundsException.
         */
        public ExpressionNodeType toNodeType()
        {
            switch(code)
            {
            case 1:
                return ExpressionNodeType.Value;

            case 0:
                return ExpressionNodeType.FieldValue;

            case 13:
                return ExpressionNodeType.Not;

            case 14:
                return ExpressionNodeType.Negate;

            case 3:
                return ExpressionNodeType.Equal;

            case 4:
                return ExpressionNodeType.NotEqual;

            case 5:
                return ExpressionNodeType.LessThan;

            case 6:
                return ExpressionNodeType.GreaterThan;

            case 7:
                return ExpressionNodeType.NotLessThan;

            case 8:
                return ExpressionNodeType.NotGreaterThan;

            case 9:
                return ExpressionNodeType.Like;

            case 10:
                return ExpressionNodeType.StartsWith;

            case 2:
                return ExpressionNodeType.IsNull;

            case 11:
                return ExpressionNodeType.And;

            case 12:
                return ExpressionNodeType.Or;

            case 15:
                return ExpressionNodeType.Add;

            case 16:
                return ExpressionNodeType.Subtract;

            case 17:
                return ExpressionNodeType.Multiply;

            case 18:
                return ExpressionNodeType.Divide;

            case 19:
                return ExpressionNodeType.ToCurrency;
            }
            throw new IndexOutOfBoundsException();
        }

        /**
         * Codes with no name, such as 20, print as "?" instead of throwing.
         */
        public String toString()
        {
            switch(code)
            {
            case 1:
                return "value";

            case 0:
                return "field";

            case 13:
                return "not";

            case 14:
                return "negate";

            case 3:
                return "equal";

            case 4:
                return "notEqual";

            case 5:
                return "lessThan";

            case 6:
                return "greaterThan";

            case 7:
                return "notLessThan";

            case 8:
                return "notGreaterThan";

            case 9:
                return "like";

            case 10:
                return "startsWith";

            case 2:
                return "isNull";

            case 11:
                return "and";

            case 12:
                return "or";

            case 15:
                return "add";

            case 16:
                return "subtract";

            case 17:
                return "multiply";

            case 18:
                return "divide";

            case 19:
                return "toCurrency";
            }
            return "?";
        }

        /**
         * Plain int copies of the codes, usable as switch labels; each one equals getCode() of the
         * constant with the same name.
         */
        public static final int FIELD_CODE = 0;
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
        public static final int TO_CURRENCY_CODE = 19;
        public static final Type FIELD = new Type(0);
        public static final Type VALUE = new Type(1);
        public static final Type IS_NULL = new Type(2);
        public static final Type EQUAL = new Type(3);
        public static final Type NOT_EQUAL = new Type(4);
        public static final Type LESS_THAN = new Type(5);
        public static final Type GREATER_THAN = new Type(6);
        public static final Type NOT_LESS_THAN = new Type(7);
        public static final Type NOT_GREATER_THAN = new Type(8);
        public static final Type LIKE = new Type(9);
        public static final Type STARTS_WITH = new Type(10);
        public static final Type AND = new Type(11);
        public static final Type OR = new Type(12);
        public static final Type NOT = new Type(13);
        public static final Type NEGATE = new Type(14);
        public static final Type ADD = new Type(15);
        public static final Type SUBTRACT = new Type(16);
        public static final Type MULTIPLY = new Type(17);
        public static final Type DIVIDE = new Type(18);
        public static final Type TO_CURRENCY = new Type(19);
        /** A bracketed subexpression; no expression builder makes one, so it is never met. */
        public static final Type PARENTHESES = new Type(20);
        /**
         * The only state of a Type; it is fixed at construction.
         */
        private final int code;

        private Type(int code)
        {
            this.code = code;
        }
    }

}
