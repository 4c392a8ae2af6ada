/*
 * Defines the common Formula contract for a formula tree and nested types for its shapes: unary,
 * binary, value, field and term-list forms, plus AndFormula, which builds flat AND lists, and
 * FormulaType, a fixed set of nineteen type constants. FormulaType converts between integer codes,
 * its shared constants, the parser's ExpressionKind values and lower-case names. A parser node can
 * report its type through fromNodeKind, and a type can be turned back into a node kind with
 * toNodeKind. AndFormula.combine merges chains of conditions into one list instead of nesting
 * them, and reuses a left operand that is already an AndFormula.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A common base for formula operands and operators.
 */
public interface Formula {

    /**
     * Get the type of this formula.
     * 
     * @return The formula type.
     */
    FormulaType getType();

    /**
     * A flat list of formulas combined with AND. Combining with another AndFormula adds
     * its terms instead of nesting it.
     */
    final class AndFormula implements FormulaList {

        /**
         * The combined formulas.
         */
        private final List children = new ArrayList();

        /**
         * Combine two formulas with AND.
         * 
         * @param left The left formula or null.
         * @param right The right formula or null.
         * @return The other formula if one is null, else an AndFormula with the terms of
         *         both.
         */
        public static Formula combine(Formula left, Formula right) {
            // A null side means no condition, so the other side is returned unchanged; when both
            // are null the result is null.
            if (left == null) {
                return right;
            } else if (right == null) {
                return left;
            }

            // When left is already an AndFormula it is extended and returned, so the caller's left
            // object gains right's terms; otherwise a new list starts with left as its only term.
            AndFormula result =
                    left instanceof AndFormula ? (AndFormula) left : new AndFormula(left);

            // addChild unpacks an AndFormula right side. So combine(a, b) gives [a, b], and
            // combining that with an AndFormula [c, d] gives the same list object, now [a, b, c,
            // d], never a nested list.
            result.addChild(right);

            return result;
        }

        /**
         * Create a list holding one formula.
         * 
         * @param hidden The first formula.
         */
        private AndFormula(Formula hidden) {
            // Only combine calls this, and only when the first formula is not an AndFormula, so
            // the list starts with exactly one plain term.
            addChild(hidden);
        }

        /**
         * Get the type.
         * 
         * @return {@link FormulaType#AND}.
         */
        public FormulaType getType() {
            return FormulaType.AND;
        }

        /**
         * Get the number of terms.
         * 
         * @return A non-negative integer.
         */
        public int getTermCount() {
            // For an AndFormula built by combine this is never below one, because the constructor
            // always adds the first term.
            return children.size();
        }

        /**
         * Get a term.
         * 
         * @param index The element position.
         * @return The formula at that position.
         */
        public Formula getTerm(int index) {
            // An index outside 0 to getTermCount() minus one throws IndexOutOfBoundsException from
            // the backing ArrayList.
            return (Formula) children.get(index);
        }

        /**
         * Add a formula, or the terms of another AndFormula.
         * 
         * @param hidden A formula or another AndFormula.
         */
        private void addChild(Formula hidden) {
            // Copies the other list's terms as they are now; later changes to that other
            // AndFormula do not show up here.
            if (hidden instanceof AndFormula) {
                children.addAll(((AndFormula) hidden).children);
            } else {
                children.add(hidden);
            }
        }

        /**
         * Pretty-printer.
         * 
         * @return The terms joined by " and" and a line break.
         */
        public String toString() {
            // For terms a, b and c the loop yields "a and", a line break, "b and", a line break,
            // then "c", so no separator follows the last term.
            StringBuffer result = new StringBuffer();
            int maximum = getTermCount();

            for (int counter = 0; counter < maximum; counter++) {
                if (counter > 0) {
                    result.append(" and\n");
                }
                result.append(getTerm(counter));
            }

            return result.toString();
        }
    }

    /**
     * Supported formula types.
     */
    final class FormulaType {
        /**
         * The codes run without gaps from 0 to 18, and fromCode, isValidCode, toNodeKind and
         * toString each switch on these same values. A new type needs a code here, a constant
         * below and a case in all four switches.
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

        /**
         * Because the constructor is private, these nineteen instances are the only FormulaType
         * objects. fromCode returns them, so two types with the same code are the same object and
         * can be compared with ==.
         */
        public static final FormulaType FIELD = new FormulaType(FIELD_CODE);

        public static final FormulaType VALUE = new FormulaType(VALUE_CODE);

        public static final FormulaType IS_NULL = new FormulaType(IS_NULL_CODE);

        public static final FormulaType EQUAL = new FormulaType(EQUAL_CODE);

        public static final FormulaType NOT_EQUAL = new FormulaType(NOT_EQUAL_CODE);

        public static final FormulaType LESS_THAN = new FormulaType(LESS_THAN_CODE);

        public static final FormulaType GREATER_THAN = new FormulaType(
                GREATER_THAN_CODE);

        public static final FormulaType NOT_LESS_THAN = new FormulaType(
                NOT_LESS_THAN_CODE);

        public static final FormulaType NOT_GREATER_THAN = new FormulaType(
                NOT_GREATER_THAN_CODE);

        public static final FormulaType LIKE = new FormulaType(LIKE_CODE);

        public static final FormulaType STARTS_WITH = new FormulaType(
                STARTS_WITH_CODE);

        public static final FormulaType AND = new FormulaType(AND_CODE);

        public static final FormulaType OR = new FormulaType(OR_CODE);

        public static final FormulaType NOT = new FormulaType(NOT_CODE);

        public static final FormulaType NEGATE = new FormulaType(NEGATE_CODE);

        public static final FormulaType ADD = new FormulaType(ADD_CODE);

        public static final FormulaType SUBTRACT = new FormulaType(SUBTRACT_CODE);

        public static final FormulaType MULTIPLY = new FormulaType(MULTIPLY_CODE);

        public static final FormulaType DIVIDE = new FormulaType(DIVIDE_CODE);

        /**
         * This is always a value from 0 to 18, because the private constructor is called only by
         * the constants above.
         */
        private final int code;

        private FormulaType(int code) {
            this.code = code;
        }

        /**
         * Maps a code back to its shared constant, for example 11 to AND. A code outside 0 to 18
         * throws IndexOutOfBoundsException, which callers can avoid by checking isValidCode first.
         */
        public static FormulaType fromCode(int formulaTypeCode) {
            switch (formulaTypeCode) {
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
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Maps a parser node kind by its numeric id rather than by the kind object.
         * ExpressionNode.getType relies on this, so a node whose kind id is not listed here cannot
         * report a type.
         */
        public static FormulaType fromNodeKind(ExpressionKind parserOperator) {
            switch (parserOperator.getId()) {
                case 1:
                    return FormulaType.VALUE;
                // Ids 7 and 137 both give FIELD. A round trip through fromNodeKind and then
                // toNodeKind therefore need not return the kind it started from.
                case 7:
                case 137:
                    return FormulaType.FIELD;
                case 37:
                    return FormulaType.NOT;
                case 38:
                    return FormulaType.MULTIPLY;
                case 39:
                    return FormulaType.DIVIDE;
                case 44:
                    return FormulaType.ADD;
                case 45:
                    return FormulaType.SUBTRACT;
                // As with FIELD, two ids collapse into EQUAL, and toNodeKind on the result always
                // gives ExpressionKind.EQUAL.
                case 56:
                case 61:
                    return FormulaType.EQUAL;
                case 57:
                    return FormulaType.LESS_THAN;
                case 58:
                    return FormulaType.GREATER_THAN;
                case 59:
                    return FormulaType.NOT_LESS_THAN;
                case 60:
                    return FormulaType.NOT_GREATER_THAN;
                case 62:
                    return FormulaType.NOT_EQUAL;
                case 63:
                    return FormulaType.AND;
                case 64:
                    return FormulaType.OR;
                case 90:
                    return FormulaType.LIKE;
                case 91:
                    return FormulaType.STARTS_WITH;
                case 110:
                    return FormulaType.IS_NULL;
                case 122:
                    return FormulaType.NEGATE;
                // Any id not listed above, for example 2, ends here. getType on such a node throws
                // instead of returning null.
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Accepts exactly the codes fromCode accepts, 0 to 18. A caller can test a code from
         * outside before converting it instead of catching the exception.
         */
        public static boolean isValidCode(int ui) {
            switch (ui) {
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
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Matches one of the *_CODE constants, so it can be stored and later passed to fromCode to
         * get this same instance back.
         */
        public int getCode() {
            return code;
        }

        /**
         * Gives the ExpressionKind constant with the same name as this type, for example NOT_EQUAL
         * for code 4. Unlike fromNodeKind, each code has exactly one kind.
         */
        public ExpressionKind toNodeKind() {
            switch (getCode()) {
                case 0: // FIELD
                    return ExpressionKind.FIELD;
                case 1: // VALUE
                    return ExpressionKind.VALUE;
                case 2: // IS_NULL
                    return ExpressionKind.IS_NULL;
                case 3: // EQUAL
                    return ExpressionKind.EQUAL;
                case 4: // NOT_EQUAL
                    return ExpressionKind.NOT_EQUAL;
                case 5: // LESS_THAN
                    return ExpressionKind.LESS_THAN;
                case 6: // GREATER_THAN
                    return ExpressionKind.GREATER_THAN;
                case 7: // NOT_LESS_THAN
                    return ExpressionKind.NOT_LESS_THAN;
                case 8: // NOT_GREATER_THAN
                    return ExpressionKind.NOT_GREATER_THAN;
                case 9: // LIKE
                    return ExpressionKind.LIKE;
                case 10: // STARTS_WITH
                    return ExpressionKind.STARTS_WITH;
                case 11: // AND
                    return ExpressionKind.AND;
                case 12: // OR
                    return ExpressionKind.OR;
                case 13: // NOT
                    return ExpressionKind.NOT;
                case 14: // NEGATE
                    return ExpressionKind.NEGATE;
                case 15: // ADD
                    return ExpressionKind.ADD;
                case 16: // SUBTRACT
                    return ExpressionKind.SUBTRACT;
                case 17: // MULTIPLY
                    return ExpressionKind.MULTIPLY;
                case 18: // DIVIDE
                    return ExpressionKind.DIVIDE;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Gives a lower-case camel-case name, for example notGreaterThan for code 8.
         */
        public String toString() {
            switch (getCode()) {
                case 0: // FIELD
                    return "field";
                case 1: // VALUE
                    return "value";
                case 2: // IS_NULL
                    return "isNull";
                case 3: // EQUAL
                    return "equal";
                case 4: // NOT_EQUAL
                    return "notEqual";
                case 5: // LESS_THAN
                    return "lessThan";
                case 6: // GREATER_THAN
                    return "greaterThan";
                case 7: // NOT_LESS_THAN
                    return "notLessThan";
                case 8: // NOT_GREATER_THAN
                    return "notGreaterThan";
                case 9: // LIKE
                    return "like";
                case 10: // STARTS_WITH
                    return "startsWith";
                case 11: // AND
                    return "and";
                case 12: // OR
                    return "or";
                case 13: // NOT
                    return "not";
                case 14: // NEGATE
                    return "negate";
                case 15: // ADD
                    return "add";
                case 16: // SUBTRACT
                    return "subtract";
                case 17: // MULTIPLY
                    return "multiply";
                case 18: // DIVIDE
                    return "divide";
                default:
                    return "?";
            }
        }

    }

    /**
     * An interface for unary operators.
     */
    interface UnaryFormula extends Formula {

        /**
         * Get the operand.
         * 
         * @return The operand or null.
         */
        Formula getOperand();
    }

    /**
     * An interface for literals.
     */
    interface ValueFormula extends Formula {
        FormulaValue getValue();
    }

    /**
     * An interface for field references.
     */
    interface FieldFormula extends Formula {
        OperandField getField();
    }

    /**
     * A filter for fields; accepts every field.
     */
    class FieldFilter {
        /**
         * @param toQuery The field to check.
         * @return true only if the field should be accepted.
         */
        public boolean accepts(OperandField toQuery) {
            // The base filter accepts every field. A subclass narrows the set by overriding
            // accepts.
            return true;
        }
    }

    /**
     * An interface for formulas made of a list of terms.
     */
    interface FormulaList extends Formula {

        /**
         * Count the terms.
         */
        int getTermCount();

        /**
         * Get a term.
         * 
         * @param index The element position.
         * @return The formula at that position.
         */
        Formula getTerm(int index);
    }

    /**
     * An interface for binary operators.
     */
    interface BinaryFormula extends Formula {
        /**
         * Either side may be null. BinaryNode, for example, returns null for an operand slot it
         * has not been given.
         */
        Formula getLeft();

        Formula getRight();
    }
}
