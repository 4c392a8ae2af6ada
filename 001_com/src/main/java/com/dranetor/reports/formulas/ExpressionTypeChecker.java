/*
 * Type-checks a formula expression tree and rebuilds it with the conversions it needs.
 * checkExpression hands the root to checkNode, which switches on the node type code and calls one
 * check method. Each check method checks its operands first, left before right, and then switches
 * on their value type codes. Where the operands differ in type or shape, it wraps one of them in a
 * conversion node from the to* helpers (number to currency, date to date-time, scalar to range or
 * array). It then passes the operands to an abstract build method that a subclass supplies. In the
 * check methods shown, a null operand result is passed up as null, while a disallowed type pairing
 * throws a FormulaException made by makeError; the convertTypes flag, fixed at construction, turns
 * every conversion helper into a pass-through.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.functions.string.ToNumberFunctionFactory;

import java.util.List;

/**
 * Base class for the type checker. The checks switch on the value type codes of
 * the checked operands: 6 number, 7 currency, 8 boolean, 9 date, 10 time,
 * 11 string, 15 date-time; adding 4096 marks a range, 8192 an array and 12288
 * a range array.
 */
abstract class ExpressionTypeChecker {
    
    /** The formula environment */
    final FormulaEnvironment environment;
    
    /**
     * When false, the conversion helpers return their argument unchanged and no
     * implicit conversion nodes are inserted.
     */
    final boolean convertTypes;
    
    /**
     * Convenience constructor that turns implicit conversions on by passing true for convertTypes.
     */
    ExpressionTypeChecker(FormulaEnvironment env) {
        this(env, true);
    }
    
    /**
     * Both fields are final, so the environment used for pooled arrays, error messages and
     * function lookup and the conversion mode stay fixed for the checker's lifetime.
     */
    ExpressionTypeChecker(FormulaEnvironment env, boolean convertTypes) {
        this.environment = env;
        this.convertTypes = convertTypes;
    }

    /**
     * Gives subclasses and callers the same environment that the pooled arrays, the totext
     * function lookup and every FormulaException built here use.
     */
    public FormulaEnvironment getEnvironment() {
        return this.environment;
    }
        
    /**
     * This is the main entry point that should be called by the outside world.
     * @param expr the expression to check
     * @return a new expr containing the result of the type check
     */
    final ExpressionNode checkExpression(ExpressionNode expr) throws FormulaException {
        // Checking recurses once per nesting level through checkNode and the operand checks, so a
        // deeply nested formula can exhaust the thread stack; the catch turns that JVM error into
        // a FormulaException tied to this environment, so callers only have to handle formula
        // errors.
        try {
            // Any FormulaException raised by a check method passes straight through; only
            // StackOverflowError is translated here.
            return checkNode(expr);
        } catch (StackOverflowError e) {
            // The empty string is passed as the location argument, as in every error built in this
            // class, so the position comes only from the environment and, for makeError-built
            // errors, the problem node.
            throw new FormulaException("JRC00000461", "", FormulaResources.getInstance(), "StackOverflow", this.environment);
        }
    }
    
    /** 
     * Checks the node by dispatching on its node type.
     * @param expr the expression to be type checked
     * @return the new node
     */
    ExpressionNode checkNode(ExpressionNode expr) throws FormulaException {
        
        // NULL-Node
        if (expr == null)
            return null;

        // Dispatches on the node type code; each cast assumes that a node carrying that code is an
        // instance of the matching node class, so a mismatched node fails with a
        // ClassCastException instead of a FormulaException.
        switch (expr.nodeType.value()) {
            case 1:
                return checkValue((ValueNode) expr);
            case 7:
                return checkField((FieldNode) expr);
            case 8:
                return checkFunction((FunctionNode) expr);
            case 10:
                return checkOptionLoop((OptionLoopNode) expr);
            case 12:
                return checkCustomFunction((CustomFunctionDefinitionNode) expr);
            case 14:
                return checkVariable((VariableNode) expr);
            // Assignment arrives as a binary node whose left side is the assignment target;
            // checkVariableAssign converts that side to its reference form before checking it.
            case 29:
                return checkVariableAssign((BinaryOperatorNode) expr);
            // The codes 30 and 35 go straight to abstract build methods, which receive the
            // unchecked node and must check its children themselves.
            case 30:
                return buildMultiOperator((MultiOperatorNode) expr);
            case 35:
                return buildMultiCheck((MultiOperatorNode) expr);
            case 36:
            // Codes 36, 39 and 41 share the divide rules, so all three accept the same number and
            // currency operands and reach buildDivide.
            case 39:
            case 41:
                return checkDivide((BinaryOperatorNode) expr);
            case 37:
                return checkBooleanOperand((UnaryOperatorNode) expr);
            case 38:
                return checkMultiply((BinaryOperatorNode) expr);
            case 40:
                return checkPower((BinaryOperatorNode) expr);
            case 42:
                return checkIntegerDivide((BinaryOperatorNode) expr);
            // String concatenation does not build its own node; checkStringConcat turns both sides
            // into strings and then sends a new Add node back through checkNode.
            case 43:
                return checkStringConcat((BinaryOperatorNode) expr);
            case 44:
                return checkComparison((BinaryOperatorNode) expr);
            case 45:
                return checkScalarComparison((BinaryOperatorNode) expr);
            case 46:
                return checkNegate((UnaryOperatorNode) expr);
            // Codes 47 to 50 share the equality rules of checkEquals, and codes 51 to 54 below
            // share checkNot, so a change to either method affects every code in its group.
            case 47:
            case 48:
            case 49:
            case 50:
                return checkEquals((BinaryOperatorNode) expr);
            case 51:
            case 52:
            case 53:
            case 54:
                return checkNot((UnaryOperatorNode) expr);
            case 56:
                return checkRange((BinaryOperatorNode) expr);
            // Codes 56 and 57 to 60 go to checkRange and checkSubtract; codes 61 and 62 go to
            // checkAdd.
            case 57:
            case 58:
            case 59:
            case 60:
                return checkSubtract((BinaryOperatorNode) expr);
            case 61:
            case 62:
                return checkAdd((BinaryOperatorNode) expr);
            case 63:
                return checkMulti((MultiOperatorNode) expr);
            case 64:
                return checkMultiBlock((MultiOperatorNode) expr);
            case 65:
                return checkAnd((BinaryOperatorNode) expr);
            case 66:
                return checkOr((BinaryOperatorNode) expr);
            case 67:
                return checkXor((BinaryOperatorNode) expr);
            case 90:
                return checkStringMatch((BinaryOperatorNode) expr);
            case 91:
                return checkStringLike((BinaryOperatorNode) expr);
            case 92:
                return checkRedim((RedimNode) expr);
            case 110:
                return checkUnaryOperator((UnaryOperatorNode) expr);
            case 116:
                return checkParent((ParentNode) expr);
            case 118:
                return checkSubscript((BinaryOperatorNode) expr);
            // Code 119 is rebuilt as a Subscript node by checkSubscriptBinary, and
            // toVariableReference also gives code 119 special handling when it forms an assignment
            // target.
            case 119:
                return checkSubscriptBinary((BinaryOperatorNode) expr);
            case 120:
                return buildLoop((ConditionalNode) expr);
            case 121:
                return checkAbsOperand((UnaryOperatorNode) expr);
            case 122:
                return checkCountOperand((UnaryOperatorNode) expr);
            case 124:
            case 125:
                return buildCase((ConditionalNode) expr);
            case 126:
                return buildCaseRange((ConditionalNode) expr);
            case 127:
                // Codes 127 to 129 all take LeafNode but reach three different abstract methods,
                // so the node type code, not the class, decides the handling.
                return buildLeaf((LeafNode) expr);
            case 128:
                return checkLeaf((LeafNode) expr);
            case 129:
                return buildLeafValue((LeafNode) expr);
            case 130:
                return checkForCondition((ForConditionNode) expr);
            case 131:
                return checkBooleanUnary((UnaryOperatorNode) expr);
            case 132:
                return checkArrayUnary((UnaryOperatorNode) expr);
            case 134:
                return checkDateUnary((UnaryOperatorNode) expr);
            case 135:
                return checkDateTimeUnary((UnaryOperatorNode) expr);
            case 136:
                return checkDateTimeOperand((UnaryOperatorNode) expr);
            case 137:
                return checkFieldReference((FieldNode) expr);
            case 138:
                return checkVariableReference((VariableNode) expr);
            case 139:
                return checkArrayElement((BinaryOperatorNode) expr);
            case 144:
                return buildParentOperator((ParentNode) expr);
            case 145:
                return buildIfCondition((ConditionalNode) expr);
            case 146:
                return checkConditional((ConditionalNode) expr);
            case 147:
                return buildSelect((ParentNode) expr);
            case 148:
                return buildConditional((ConditionalNode) expr);
            case 149:
                return buildConditionalOperator((ConditionalNode) expr);
            case 150:
                return checkNumericOperand((UnaryOperatorNode) expr);
            default:
                // Any node type code missing from the switch, including one added later to the
                // node types, ends here; the node's toString output becomes the message argument.
                throw this.makeErrorArgs("JRC00000462", "", "UnknownExpression", 
                        new String[] { expr.toString() }, expr);
        }
    }

    /**
     * Like {@link #checkNode(ExpressionNode)}, but takes the already checked other
     * operand. The default implementation ignores the second argument.
     * @param expr the expression to be type checked
     * @param otherNode this argument is ignored by this implementation
     * @return the new node
     */
    ExpressionNode checkNodeWithNode(ExpressionNode expr, ExpressionNode otherNode) throws FormulaException {
        // Hook called for a right operand, or the next operand, once the one before it has been
        // checked; every binary check method calls checkNode on the left first, so otherNode is
        // already the checked left side. A subclass may override this to use that result as
        // context; here it is dropped.
        return this.checkNode(expr);
    }    

    /** 
     * See {@link #checkNodeWithNode(ExpressionNode, ExpressionNode)}. 
     * @param expr the expression to be type checked
     * @param otherList this argument is ignored by this implementation
     * @return the new node
     */
    ExpressionNode checkNodeWithList(ExpressionNode expr, List<ExpressionNode> otherList) throws FormulaException {
        // List form of the same hook; no method shown here calls it, but subclasses can override
        // it in the same way.
        return this.checkNode(expr);
    }    

    /**
     * See {@link #checkNodeWithNode(ExpressionNode, ExpressionNode)}. 
     * @param expr the expression to be type checked
     * @param otherArray this argument is ignored by this implementation
     * @return the new node
     */
    ExpressionNode checkNodeWithArray(ExpressionNode expr, ExpressionNode[] otherArray) throws FormulaException {
        // Called by checkParent and checkFunction with the array they are filling, so when child i
        // is checked only entries 0 to i-1 hold checked children from this loop; an override must
        // not read further.
        return this.checkNode(expr);
    }    
    
    /**
     * This is called to type check a value node.
     * @param valueNode the value to be checked
     * @return the same node or a new one
     */
    abstract ExpressionNode checkValue(ValueNode valueNode) throws FormulaException;

    /**
     * This is called to type check a field node.
     * @param field the field node to be checked
     * @return the same node or a new one
     */
    abstract ExpressionNode checkField(FieldNode field) throws FormulaException ;    
    
    /**
     * Reached from checkNode for node type code 137.
     */
    abstract ExpressionNode checkFieldReference(FieldNode field) throws FormulaException;
    
    /** 
     * This is called to type check a variable.
     * @param variable the variable to be checked
     * @return the same node or a new one
     */
    abstract ExpressionNode checkVariable(VariableNode variable) throws FormulaException;
    
    /** @see #checkVariable(VariableNode) */
    abstract ExpressionNode checkVariableReference(VariableNode ref) throws FormulaException;

    /** Checks node that has a single operand that needs to be checked
     * @param expr the node to be checked
     * @return the checked node or null if the operand check failed
     */
    private ExpressionNode checkUnaryOperator(UnaryOperatorNode expr) throws FormulaException {
        // Generic path for code 110: no type rule is applied here, so any operand type reaches
        // applyUnary and the subclass decides what is allowed.
        ExpressionNode op1 = this.checkNode(expr.getOperand());
        // A null result means the operand check produced nothing; it is passed upward unchanged
        // instead of being treated as an error.
        if (op1 == null)
            return null;
        // Receives the original node together with its checked operand, so an implementation can
        // keep or rebuild the node, for example with withOperand.
        return this.applyUnary(expr, op1);
    }

    /** Builds the node for a checked unary operation
     * @param expr the node that does the check
     * @param op1 the already checked operand
     * @return the resulting node
     */
    abstract ExpressionNode applyUnary(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Negation accepts number and currency in all four shapes. With the class's codes, 6, 4102,
     * 8198 and 12294 are number as scalar, range (6 + 4096), array (6 + 8192) and range array (6 +
     * 12288); the 7-based codes are the same shapes of currency.
     */
    private ExpressionNode checkNegate(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // The switch only selects between the number and currency builders; no conversion node is
        // added, so the operand keeps its shape.
        switch (op1.valueType.value()) {
            case 6:
            case 4102:
            case 8198:
            case 12294:
                return this.buildNegate(expr, op1);
                
            case 7:
            case 4103:
            case 8199:
            case 12295:
                return this.buildNegateCurrency(expr, op1);

            default:
                // Boolean, date, time, string and date-time operands in any shape end here.
                throw this.makeError("JRC00000463", "", "NumericRequired", op1);
        }
    }

    abstract ExpressionNode buildNegate(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    abstract ExpressionNode buildNegateCurrency(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Accepts date in all four shapes: 9, 4105 (range), 8201 (array) and 12297 (range array). All
     * of them go to the same buildDateOperand.
     */
    private ExpressionNode checkDateUnary(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // Every shape of date shares one builder, so buildDateOperand must handle scalars, ranges,
        // arrays and range arrays.
        switch (op1.valueType.value()) {
            case 9:
            case 4105:
            case 8201:
            case 12297:
                return this.buildDateOperand(expr, op1);

            default:
                throw this.makeError("JRC00000464", "", "DateRequired", op1);
        }
    }    

    abstract ExpressionNode buildDateOperand(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Unlike checkDateUnary, only the scalar date code 9 is accepted, so a date range or date
     * array operand throws the DateRequired error.
     */
    private ExpressionNode checkDateTimeUnary(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // A single case means that date-time (15) operands are rejected as well.
        switch (op1.valueType.value()) {
            case 9:
                return this.buildDateTimeUnary(expr, op1);
            default:
                throw this.makeError("JRC00000465", "", "DateRequired", op1);
        }
    }    

    abstract ExpressionNode buildDateTimeUnary(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Selects the builder by shape: a scalar date goes to buildDateValue, a date range (4105) or
     * date range array (12297) to buildDateOperand, the same builder checkDateUnary uses, and a
     * date array (8201) to buildDateArrayValue.
     */
    private ExpressionNode checkDateTimeOperand(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // For example, a date array operand with code 8201 = 9 + 8192 reaches buildDateArrayValue,
        // while a date range with code 4105 = 9 + 4096 reaches buildDateOperand.
        switch (op1.valueType.value()) {
            case 9:
                return this.buildDateValue(expr, op1);
            case 4105:
            case 12297:
                return this.buildDateOperand(expr, op1);
            case 8201:
                return this.buildDateArrayValue(expr, op1);
            default:
                throw this.makeError("JRC00000466", "", "DateRequired", op1);
        }
    }        
    
    abstract ExpressionNode buildDateValue(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    abstract ExpressionNode buildDateArrayValue(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Accepts the non-boolean scalar types 6, 7, 9, 10, 11 and 15 and their plain arrays (each
     * plus 8192). Booleans, every range and every range array are rejected. For example, a string
     * array (8203) passes but a string range (4107) throws NonBooleanRequired.
     */
    private ExpressionNode checkBooleanUnary(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // Every accepted code goes to buildNot without conversion, so buildNot sees each of those
        // twelve value types.
        switch (op1.valueType.value()) {
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 15:
            case 8198:
            case 8199:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
                return this.buildNot(expr, op1);
            
            default :
                throw this.makeError("JRC00000467", "", "NonBooleanRequired", op1);
        }
    }    

    abstract ExpressionNode buildNot(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * The reverse of the array rule in checkBooleanUnary: scalars, including boolean 8, and the
     * ranges 4102 to 4111 are accepted, while arrays and range arrays are rejected. A boolean
     * range would be 4104, which is not listed, so it is rejected as well.
     */
    private ExpressionNode checkArrayUnary(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // Accepted operands reach buildArrayUnary unconverted, so ranges still carry their range
        // type there.
        switch (op1.valueType.value()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4107:
            case 4111:
                return this.buildArrayUnary(expr, op1);
            default:
                throw this.makeError("JRC00000468", "", "NonArrayRequired", op1);
        }
    }        

    abstract ExpressionNode buildArrayUnary(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;
    
    /**
     * Only the scalar numeric codes are accepted. A number (6) goes to buildIntegerUnary and a
     * currency (7) to buildRealUnary; numeric ranges and arrays throw NumericRequired.
     */
    private ExpressionNode checkCountOperand(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // The number-versus-currency split is the only decision made here; neither operand is
        // converted.
        switch (op1.valueType.value()) {
            case 6:
                return this.buildIntegerUnary(expr, op1);
            case 7:
                return this.buildRealUnary(expr, op1);
            default:
                throw this.makeError("JRC00000469", "", "NumericRequired", op1);
        }

    }

    abstract ExpressionNode buildIntegerUnary(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    abstract ExpressionNode buildRealUnary(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Same acceptance as checkCountOperand: only scalar number or currency. The builder choice
     * keeps currency separate through buildAbsCurrency.
     */
    private ExpressionNode checkAbsOperand(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // A currency range such as 4103 is not accepted, even though checkNegate would accept it.
        switch (op1.valueType.value()) {
            case 6:
                return this.buildAbs(expr, op1);
            case 7:
                return this.buildAbsCurrency(expr, op1);
            default :
                throw this.makeError("JRC00000470", "", "NumericRequired", op1);
        }
    }

    abstract ExpressionNode buildAbs(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    abstract ExpressionNode buildAbsCurrency(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Accepts number or currency in every shape, the same set as checkNegate, but sends all of
     * them to one builder without a currency split.
     */
    private ExpressionNode checkNumericOperand(UnaryOperatorNode expr) throws FormulaException {

        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // The eight accepted codes are 6 and 7 plus 4096, 8192 and 12288 each.
        switch (op1.valueType.value()) {
            case 6:
            case 7:
            case 4102:
            case 4103:
            case 8198:
            case 8199:
            case 12294:
            case 12295:
                return this.buildNumericOperand(expr, op1);
            default:
                throw this.makeError("JRC00000471", "", "NumericRequired", op1);
        }
    } 
    
    abstract ExpressionNode buildNumericOperand(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;
    
    /**
     * Package-visible rather than private, so a subclass can replace the boolean rule. As written,
     * only a scalar boolean (8) is accepted; boolean arrays and ranges throw BooleanRequired.
     */
    ExpressionNode checkBooleanOperand(UnaryOperatorNode expr) throws FormulaException {
        
        ExpressionNode op1 = this.checkNode(expr.getOperand());
        if (op1 == null)
            return null;

        // No conversion exists towards boolean, so any other type is an error instead of a
        // coercion.
        switch (op1.valueType.value()) {
            case 8:
                return this.buildBooleanOperand(expr, op1);
            default:
                throw this.makeError("JRC00000472", "", "BooleanRequired", op1);                 
        }
    }

    abstract ExpressionNode buildBooleanOperand(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;

    /**
     * Comparison over every shape pairing. Scalar pairs of compatible base types go to the
     * dedicated comparison builders; pairs where either side is a range, array or range array are
     * first converted to a common base type and a matching container shape and then go to
     * buildArrayBinary. Pairings not listed throw an error naming the operand that did not fit.
     */
    private ExpressionNode checkComparison(BinaryOperatorNode expr) throws FormulaException {

        // Left is checked first, and its result is handed to the right operand's check as context
        // through checkNodeWithNode.
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);

        // Both operands are always checked before the null test, so an error in the right operand
        // is still reported even when the left check returned null.
        if (op1 == null || op2 == null)
            return null;

        // The outer switch is on the left code and each inner switch on the right code; cases that
        // only convert an operand use break and end at the return after their inner switch.
        switch (op1.valueType.value()) {

            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        // The currencies flag is false only when both sides are plain numbers;
                        // every branch that involves currency passes true.
                        return this.buildNumericComparison(expr, op1, op2, false);
                    case 7:
                        // Number against currency: the number side is wrapped in ToCurrency so
                        // both carry the currency base before buildNumericComparison.
                        return this.buildNumericComparison(expr, this.toCurrency(op1), op2, true);
                    case 9:
                        // Number on the left and date on the right: the arguments are swapped so
                        // the date always comes first, and leftFirst false records that the date
                        // was originally on the right; the date-left case below passes true for
                        // the same pair.
                        return this.buildDateComparison(expr, op2, op1, false);
                    case 10:
                        return this.buildTimeComparison(expr, op2, op1, false);
                    case 15:
                        return this.buildDateTimeComparison(expr, op2, op1, false);
                    // A number range on the right becomes an array, and the break leads to the
                    // return after the inner switch, where the scalar left side becomes a range
                    // array.
                    case 4102:
                        op2 = this.toArray(op2);
                        break;
                    case 4103:
                        // A currency range on the right becomes an array and then shares the 12295
                        // branch, where the number scalar is first widened to currency and then
                        // made a range array.
                        op2 = this.toArray(op2); // fall through
                    case 12295:
                        // For example, 5 compared with a currency range array (12295): 5 becomes
                        // ToCurrency(5) and then, through toRange and toArray, a range array
                        // before buildArrayBinary.
                        return this.buildArrayBinary(expr, this.toRangeArray(this.toCurrency(op1)), op2);
                    case 8198:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    case 8199:
                        return this.buildArrayBinary(expr, this.toArray(this.toCurrency(op1)), op2);
                    // A number range array on the right is already the target shape, so only the
                    // left side is converted at the return below.
                    case 12294:
                        break;
                    default:
                        throw this.makeError("JRC00000473", "", "ScalarRequired", op2);
                }
                // Reached from the 4102 and 12294 branches; toRangeArray cannot fail here because
                // the left side is a number, not a boolean.
                return this.buildArrayBinary(expr, this.toRangeArray(op1), op2);
    
            // Currency on the left: number operands on the right are widened to currency instead
            // of narrowing the left side.
            case 7:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    // Number range or number range array on the right: it is widened to currency
                    // and falls into the currency range branch, where the left side becomes a
                    // range array and the right side is passed through toArray.
                    case 4102:
                    case 12294:
                        op2 = this.toCurrency(op2); // fall through
                    case 4103:
                    case 12295:
                        return this.buildArrayBinary(expr, this.toRangeArray(op1), this.toArray(op2));
                    // A number array on the right is widened to currency and then compared with
                    // the currency scalar made into an array.
                    case 8198:
                        op2 = this.toCurrency(op2); // fall through
                    case 8199:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    default:
                        throw this.makeError("JRC00000477", "", "NumericRequired", op2);
                }
                return this.buildNumericComparison(expr, op1, op2, true);
    
            // A boolean scalar can only be compared with a boolean array (8200); scalar-to-scalar
            // boolean comparison is not offered here and throws BooleanArrayRequired.
            case 8:
                switch (op2.valueType.value()) {
                    case 8200:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    default:
                        throw this.makeError("JRC00000481", "", "BooleanArrayRequired", op2);
                }
    
            // Date on the left: numbers and times get their own builders, and date containers are
            // combined through buildArrayBinary.
            case 9:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildDateComparison(expr, op1, op2, true);
                    case 10:
                        // Date against time calls buildDateAndTimeComparison with the date first
                        // and leftFirst true; the time-left case below calls it with the same
                        // order and false.
                        return this.buildDateAndTimeComparison(expr, op1, op2, true);
                    case 4105:
                        op2 = this.toArray(op2);
                        break;
                    // A date-time range on the right is made an array and shares the 12303 branch,
                    // where the scalar date is converted to a date-time range through
                    // toDateTimeRange and then made an array.
                    case 4111:
                        op2 = this.toArray(op2); // fall through
                    case 12303:
                        return this.buildArrayBinary(expr, this.toArray(this.toDateTimeRange(op1)), op2);
                    case 8201:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    case 8207:
                        // Date against a date-time array: the scalar date becomes a date-time and
                        // then an array, so both sides share the date-time base.
                        return this.buildArrayBinary(expr, this.toArray(this.toDateTime(op1)), op2);
                    case 12297:
                        break;
                    default:
                        throw this.makeError("JRC00000483", "", "NumberOrTimeRequired", op2);
                }
                // Reached for a date range (after toArray) and a date range array on the right;
                // the scalar date becomes a range array to match.
                return this.buildArrayBinary(expr, this.toRangeArray(op1), op2);
    
            // Time on the left offers only numbers, dates and time containers; time against
            // date-time is not listed and throws.
            case 10:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildTimeComparison(expr, op1, op2, true);
                    case 9:
                        // The date is passed first with leftFirst false, matching the order
                        // buildDateAndTimeComparison receives from the date-left case.
                        return this.buildDateAndTimeComparison(expr, op2, op1, false);
                    case 4106:
                        op2 = this.toArray(op2);
                        break;
                    case 8202:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    case 12298:
                        break;
                    default:
                        throw this.makeError("JRC00000487", "", "NumberOrDateRequired", op2);
                }
                return this.buildArrayBinary(expr, this.toRangeArray(op1), op2);
    
            // A string compares only with strings, string ranges, string arrays and string range
            // arrays; no other type is turned into text here.
            case 11:
                switch (op2.valueType.value()) {
                    case 11:
                        return this.buildStringComparison(expr, op1, op2);
                    case 4107:
                        op2 = this.toArray(op2);
                        break;
                    case 8203:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    case 12299:
                        break;
                    default:
                        throw this.makeError("JRC00000495", "", "StringRequired", op2);
                }
                return this.buildArrayBinary(expr, this.toRangeArray(op1), op2);
    
            // Date-time on the left: date operands on the right are widened to date-time rather
            // than narrowing the left side.
            case 15:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildDateTimeComparison(expr, op1, op2, true);
                    case 4105:
                        op2 = this.toArray(op2);
                        break;
                    case 4111:
                        op2 = this.toArray(op2); // fall through
                    case 12303:
                        return this.buildArrayBinary(expr, this.toRangeArray(op1), op2);
                    case 8201:
                        // A date array on the right is converted to a date-time array so its base
                        // matches the date-time scalar made into an array.
                        return this.buildArrayBinary(expr, this.toArray(op1), this.toDateTime(op2));
                    case 8207:
                        return this.buildArrayBinary(expr, this.toArray(op1), op2);
                    case 12297:
                        break;
                    default:
                        throw this.makeError("JRC00000491", "", "NumberOrDateTimeRequired", op2);
                }
                // Reached for a date range (now an array) or a date range array; toDateTime keeps
                // the shape of the right operand and changes only its base to date-time.
                return this.buildArrayBinary(expr, this.toRangeArray(op1), this.toDateTime(op2));
                
            // Number range on the left: every numeric shape on the right is accepted. The left
            // side becomes an array and the right side a range array; a currency right operand
            // also widens the left side to currency.
            case 4102:
                switch (op2.valueType.value()) {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                    case 7:
                    case 4103:
                    case 8199:
                    case 12295:
                        return this.buildArrayBinary(expr, this.toArray(this.toCurrency(op1)), this.toRangeArray(op2));
                    default:
                        throw this.makeError("JRC00000474", "", "NumericArrayRequired", op2);
                }
                
            // Currency range on the left: number shapes on the right are widened to currency, then
            // the same array and range-array conversion as the number range case applies.
            case 4103:
                switch (op2.valueType.value()) {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                    case 4103:
                    case 8199:
                    case 12295:
                        break;
                    default:
                        throw this.makeError("JRC00000478", "", "NumericArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                
            // Date range on the left: date shapes are combined directly, while date-time shapes
            // first convert the left range to date-time.
            case 4105:
                switch (op2.valueType.value()) {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        return this.buildArrayBinary(expr, this.toArray(this.toDateTime(op1)), this.toRangeArray(op2));
                    default:
                        throw this.makeError("JRC00000484", "", "DateArrayRequired", op2);
                }
                
            // Time range on the left accepts only time shapes.
            case 4106:
                switch (op2.valueType.value()) {
                    case 10:
                    case 4106:
                    case 8202:
                    case 12298:
                        return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                    default:
                        throw this.makeError("JRC00000488", "", "TimeArrayRequired", op2);
                }

            case 4107:
                switch (op2.valueType.value()) {
                    case 11:
                    case 4107:
                    case 8203:
                    case 12299:
                        return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                    default:
                        throw this.makeError("JRC00000496", "", "StringArrayRequired", op2);
                }

            // Date-time range on the left: date shapes on the right are widened through
            // toDateTimeRange, which yields a range or a range array, before the common conversion
            // at the return below.
            case 4111:
                switch (op2.valueType.value()) {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        op2 = this.toDateTimeRange(op2);
                        break;
                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        break;
                    default:
                        throw this.makeError("JRC00000492", "", "DateTimeArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, this.toArray(op1), this.toRangeArray(op2));
                
            // Number array on the left. A number scalar is made an array and both arrays meet at
            // the final return. Currency scalars and arrays widen the left side to currency.
            // Number ranges and range arrays turn the left array into a range through toRange.
            case 8198:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toArray(op2);
                        break;
                    case 7:
                        op2 = this.toArray(op2); // fall through
                    case 8199:
                        // Here the left array is widened to currency while the right currency
                        // operand keeps its shape or has already been made an array.
                        return this.buildArrayBinary(expr, this.toCurrency(op1), op2);
                    case 4102:
                        op2 = this.toArray(op2); // fall through
                    case 12294:
                        // The left array goes through toRange, which here wraps an array, so its
                        // range marking joins the array marking already present.
                        return this.buildArrayBinary(expr, this.toRange(op1), op2);
                    case 4103:
                        op2 = this.toArray(op2); // fall through
                    case 12295:
                        return this.buildArrayBinary(expr, this.toRange(this.toCurrency(op1)), op2);
                    case 8198:
                        break;
                    default:
                        throw this.makeError("JRC00000475", "", "NumericArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Currency array on the left. The fall-through chain handles number scalars and number
            // arrays: both are widened to currency, and the number scalar, now a currency scalar,
            // is also made an array.
            case 8199:
                switch (op2.valueType.value()) {
                    case 6:
                    case 8198:
                        // For a number array on the right, toCurrency keeps the array shape, and
                        // the toArray call that follows then returns it unchanged because it is
                        // already an array.
                        op2 = this.toCurrency(op2); // fall through
                    case 7:
                        op2 = this.toArray(op2);
                        break;
                    case 4102:
                    case 12294:
                        op2 = this.toCurrency(op2); // fall through
                    case 4103:
                    case 12295:
                        return this.buildArrayBinary(expr, this.toRange(op1), this.toArray(op2));
                    case 8199:
                        break;
                    default:
                        throw this.makeError("JRC00000479", "", "NumericArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Boolean array on the left accepts only a boolean scalar, which is made an array, or
            // another boolean array.
            case 8200:
                switch (op2.valueType.value()) {
                    case 8:
                        op2 = this.toArray(op2);
                        break;
                    case 8200:
                        break;
                    default:
                        throw this.makeError("JRC00000482", "", "BooleanArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Date array on the left. A date scalar is made an array. Date-time operands convert
            // the left side to date-time. Date ranges and date range arrays turn the left side
            // into a range. Date-time ranges and date-time range arrays turn it into a date-time
            // range.
            case 8201:
                switch (op2.valueType.value()) {
                    case 9:
                        op2 = this.toArray(op2);
                        break;
                    case 15:
                        op2 = this.toArray(op2); // fall through
                    case 8207:
                        // The left date array is converted to a date-time array so that both sides
                        // share the date-time base.
                        return this.buildArrayBinary(expr, this.toDateTime(op1), op2);
                    case 4105:
                        op2 = this.toArray(op2); // fall through
                    case 12297:
                        return this.buildArrayBinary(expr, this.toRange(op1), op2);
                    case 4111:
                        op2 = this.toArray(op2); // fall through
                    case 12303:
                        // toDateTimeRange on an array yields a date-time range array, which
                        // matches the right operand's shape.
                        return this.buildArrayBinary(expr, this.toDateTimeRange(op1), op2);
                    case 8201:
                        break;
                    default:
                        throw this.makeError("JRC00000485", "", "DateArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            case 8202:
                switch (op2.valueType.value()) {
                    case 10:
                        op2 = this.toArray(op2);
                        break;
                    case 4106:
                        op2 = this.toArray(op2); // fall through
                    case 12298:
                        return this.buildArrayBinary(expr, this.toRange(op1), op2);
                    case 8202:
                        break;
                    default:
                        throw this.makeError("JRC00000489", "", "TimeArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            case 8203:
                switch (op2.valueType.value()) {
                    case 11:
                        op2 = this.toArray(op2);
                        break;
                    case 4107:
                        op2 = this.toArray(op2); // fall through
                    case 12299:
                        return this.buildArrayBinary(expr, this.toRange(op1), op2);
                    case 8203:
                        break;
                    default:
                        throw this.makeError("JRC00000497", "", "StringArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Date-time array on the left. Date operands on the right are widened to date-time.
            // Scalars and arrays are then made arrays, while ranges and range arrays make the left
            // side a range.
            case 8207:
                switch (op2.valueType.value()) {
                    case 9:
                    case 8201:
                        // Fall-through: a date or date array becomes a date-time and then passes
                        // through toArray, which only wraps it if it is not yet an array.
                        op2 = this.toDateTime(op2); // fall through
                    case 15:
                        op2 = this.toArray(op2);
                        break;
                    case 4105:
                    case 12297:
                        op2 = this.toDateTime(op2); // fall through
                    case 4111:
                    case 12303:
                        return this.buildArrayBinary(expr, this.toRange(op1), this.toArray(op2));
                    case 8207:
                        break;
                    default:
                        throw this.makeError("JRC00000493", "", "DateTimeArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Number range array on the left: number shapes are brought to a range array at the
            // return below, and currency shapes instead widen the left side to currency.
            case 12294:
                switch (op2.valueType.value()) {
                    case 6:
                    case 4102:
                    case 8198:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 7:
                    case 4103:
                    case 8199:
                    case 12295:
                        // The left side is widened to currency without changing its range-array
                        // shape, because toCurrency keeps the shape.
                        return this.buildArrayBinary(expr, this.toCurrency(op1), this.toRangeArray(op2));
                    case 12294:
                        break;
                    default:
                        throw this.makeError("JRC00000476", "", "NumericArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Currency range array on the left: number shapes are widened to currency, and all
            // shapes other than a currency range array are then made range arrays.
            case 12295:
                switch (op2.valueType.value()) {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        // A number range array (12294) is widened to currency here but then leaves
                        // the chain at the break below, because it already has the target shape.
                        op2 = this.toCurrency(op2); // fall through
                    case 7:
                    case 4103:
                    case 8199:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 12295:
                        break;
                    default:
                        throw this.makeError("JRC00000480", "", "NumericArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Date range array on the left: date-time shapes on the right convert the left side to
            // date-time, and date shapes are made range arrays.
            case 12297:
                switch (op2.valueType.value()) {
                    case 9:
                    case 4105:
                    case 8201:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        return this.buildArrayBinary(expr, this.toDateTime(op1), this.toRangeArray(op2));
                    case 12297:
                        break;
                    default:
                        throw this.makeError("JRC00000486", "", "DateArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            case 12298:
                switch (op2.valueType.value()) {
                    case 10:
                    case 4106:
                    case 8202:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 12298:
                        break;
                    default:
                        throw this.makeError("JRC00000490", "", "TimeArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            case 12299:
                switch (op2.valueType.value()) {
                    case 11:
                    case 4107:
                    case 8203:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 12299:
                        break;
                    default:
                        throw this.makeError("JRC00000498", "", "StringArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);

            // Date-time range array on the left: date shapes are widened through toDateTimeRange
            // and then through toRangeArray, so the right side ends up as a date-time range array.
            case 12303:
                switch (op2.valueType.value()) {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        // After toDateTimeRange the operand already carries a range shape, so the
                        // later toRange call inside toRangeArray finds a range and leaves it as it
                        // is.
                        op2 = this.toDateTimeRange(op2); // fall through
                    case 15:
                    case 4111:
                    case 8207:
                        op2 = this.toRangeArray(op2);
                        break;
                    case 12303:
                        break;
                    default:
                        throw this.makeError("JRC00000494", "", "DateTimeArrayRequired", op2);
                }
                return this.buildArrayBinary(expr, op1, op2);
                
            // Any left code not listed, including a boolean range (4104) or a boolean range array
            // (12296), ends here.
            default:
                throw this.makeError("JRC00000499", "", "ValueRequired", op1);
        }
    }
    
    /**
     * currencies is true whenever either original operand was currency; by then both operands have
     * already been widened to currency.
     */
    abstract ExpressionNode buildNumericComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean currencies) throws FormulaException;
    
    /**
     * op1 is always the date, time or date-time operand; leftFirst tells whether it was the left
     * side in the source expression, so the builder can restore the operand order.
     */
    abstract ExpressionNode buildDateComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean leftFirst) throws FormulaException;
    
    abstract ExpressionNode buildDateAndTimeComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean leftFirst) throws FormulaException;
    
    abstract ExpressionNode buildTimeComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean leftFirst) throws FormulaException;
    
    abstract ExpressionNode buildDateTimeComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean leftFirst) throws FormulaException;

    abstract ExpressionNode buildStringComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * Receives operands that the comparison switch has already converted to a common base type and
     * container shape.
     */
    abstract ExpressionNode buildArrayBinary(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * Operator checks for scalar operands only. Numeric pairs go to buildScalarComparison, while
     * date, time and date-time operands are paired with a number to form an add or with one
     * another to form a difference. Ranges, arrays and booleans are not accepted on either side.
     */
    private ExpressionNode checkScalarComparison(BinaryOperatorNode expr) throws FormulaException {
        
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        
        if (op1 == null || op2 == null)
            return null;

        // The left code selects the family, and the right code decides between the add and the
        // difference builder.
        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildScalarComparison(expr, op1, op2, false);
                    case 7:
                        return this.buildScalarComparison(expr, this.toCurrency(op1), op2, true);
                    default:
                        throw this.makeError("JRC00000500", "", "NumericRequired", op2);
                }
                
            case 7:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    default:
                        throw this.makeError("JRC00000501", "", "NumericRequired", op2);
                }
                return this.buildScalarComparison(expr, op1, op2, true);
                
            case 9:
                switch (op2.valueType.value()) {
                    case 6:
                        // Date and number go to buildNumberDateAdd with the date first; a number
                        // on the left with a date on the right is not accepted, because the
                        // number-left branch allows only 6 and 7.
                        return this.buildNumberDateAdd(expr, op1, op2);
                    case 9:
                        // Two dates give a date difference; date against date-time widens the date
                        // first, as the next case shows.
                        return this.buildDateDiff(expr, op1, op2);
                    case 15:
                        // The date is widened to date-time, so buildDateTimeDiff always receives
                        // two date-time operands.
                        return this.buildDateTimeDiff(expr, this.toDateTime(op1), op2);
                    default:
                        throw this.makeError("JRC00000502", "", "NumberOrDateRequired", op2);
                }
                
            case 10:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildTimeAdd(expr, op1, op2);
                    case 10:
                        return this.buildTimeDiff(expr, op1, op2);
                    default :
                        throw this.makeError("JRC00000503", "", "NumberOrTimeRequired", op2);
                }
                
            // A date-time on the left with a date on the right widens the date, then shares the
            // date-time difference path with two date-times.
            case 15:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildDateTimeAdd(expr, op1, op2);
                    case 9:
                        op2 = this.toDateTime(op2);
                        break;
                    case 15:
                        break;
                    default:
                        throw this.makeError("JRC00000504", "", "NumberOrDateTimeRequired", op2);
                }
                return this.buildDateTimeDiff(expr, op1, op2);
                
            default:
                throw this.makeError("JRC00000505", "", "ScalarRequired", op1);
        }
    }
    

    abstract ExpressionNode buildScalarComparison(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean currencies) throws FormulaException;
    abstract ExpressionNode buildNumberDateAdd(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    abstract ExpressionNode buildDateDiff(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    abstract ExpressionNode buildTimeAdd(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    abstract ExpressionNode buildTimeDiff(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    abstract ExpressionNode buildDateTimeAdd(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    abstract ExpressionNode buildDateTimeDiff(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * Scalar number and currency only. Unlike the comparisons, no conversion node is inserted: a
     * number paired with currency goes to buildMultiply unchanged, and the currencies flag carries
     * the distinction.
     */
    private ExpressionNode checkMultiply(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // currencies is true when either side is currency; for example 3 times a currency value
        // passes true, and 3 times 4 passes false.
        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildMultiply(expr, op1, op2, false);
                    case 7:
                        return this.buildMultiply(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000506", "", "NumericRequired", op2);
                }
                
            case 7:
                switch (op2.valueType.value()) { 
                    case 6:
                    case 7:
                        return this.buildMultiply(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000507", "", "NumberRequired", op2);
                }
    
            default:
                throw this.makeError("JRC00000508", "", "NumericRequired", op1);
        }
    }

    abstract ExpressionNode buildMultiply(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean currencies) throws FormulaException;

    /**
     * Division also accepts only scalar number and currency, with no conversion nodes inserted.
     * The currencyResult flag is true only for currency divided by number: a currency of 10
     * divided by 2 passes true, while currency divided by currency and number divided by currency
     * pass false.
     */
    private ExpressionNode checkDivide(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // Left operand first: a number on the left accepts either right type with the flag false.
        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                    case 7:
                        return this.buildDivide(expr, op1, op2, false);
                    default:
                        throw this.makeError("JRC00000509", "", "NumericRequired", op2);
                }
            case 7:
                switch (op2.valueType.value()) { 
                    case 6:
                        // Currency divided by a plain number is the only case passing true.
                        return this.buildDivide(expr, op1, op2, true);
                    case 7:
                        // Currency divided by currency passes false, the same as two numbers.
                        return this.buildDivide(expr, op1, op2, false);
                    default:
                        throw this.makeError("JRC00000510", "", "NumericRequired", op2);
                }
            default:
                throw this.makeError("JRC00000511", "", "NumericRequired", op1);
        } 
    }

    abstract ExpressionNode buildDivide(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean currencyResult) throws FormulaException;

    /**
     * A number on the left needs a number on the right, while a currency on the left accepts
     * either; the flag is true exactly when the left operand is currency.
     */
    private ExpressionNode checkIntegerDivide(BinaryOperatorNode expr) throws FormulaException {
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // For example, a number divided by a currency throws the NumberRequired error for the
        // right operand, whereas a currency divided by a number passes true.
        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildIntegerDivide(expr, op1, op2, false);
                    default:
                        throw this.makeError("JRC00000512", "", "NumberRequired", op2);
                }
                
            case 7:
                switch (op2.valueType.value()) {
                    case 6:
                    case 7:
                        return this.buildIntegerDivide(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000513", "", "NumericRequired", op2);
                }
                
            default:
                throw this.makeError("JRC00000514", "", "NumericRequired", op1);
        }
    }

    abstract ExpressionNode buildIntegerDivide(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean currencies) throws FormulaException;
    
    /**
     * Power needs scalar numbers on both sides; a currency operand on either side throws
     * NumberRequired.
     */
    private ExpressionNode checkPower(BinaryOperatorNode expr) throws FormulaException {
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildPower(expr, op1, op2);
                    default:
                        throw this.makeError("JRC00000515", "", "NumberRequired", op2);
                }
            default:
                throw this.makeError("JRC00000516", "", "NumberRequired", op1);
        }
    }

    abstract ExpressionNode buildPower(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /** Converts both scalar operands to strings and checks an Add node built from them.
     * @param expr the expression to be checked
     * @return the checked expression
     */
    private ExpressionNode checkStringConcat(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        // The right operand receives the checked left operand as context before either is
        // converted to text.
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // Scalars of the types 6, 7, 8, 9, 10 and 15 are wrapped by toText; strings pass through
        // unchanged, and ranges, arrays and other codes throw ValueRequired.
        switch (op1.valueType.value()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
                // convert op1 to a string for concatenation
                op1 = this.toText(op1);
                break;
            case 11:
                break;
            default:
                throw this.makeError("JRC00000517", "", "ValueRequired", op1);
        }

        // Same rule for the right side, so for example 5 concatenated with a string becomes
        // ToText(5) and the string.
        switch (op2.valueType.value()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
                // convert op2 to a string for concatenation
                op2 = this.toText(op2);
                break;
            case 11:
                break;
            default:
                throw this.makeError("JRC00000518", "", "ValueRequired", op2);
        }
        
        // The new node copies expr with the Add node type, and the checked, converted operands
        // become its children.
        BinaryOperatorNode newExpr = new BinaryOperatorNode(expr, ExpressionNodeType.Add);        
        newExpr.setLeftOperand(op1);
        newExpr.setRightOperand(op2);
        // The Add node goes back through checkNode, so its operands, which were already checked,
        // are checked a second time, and the result is whatever the Add route returns for two
        // string operands.
        return this.checkNode(newExpr);
    }

    /** Checks a binary node whose operands are scalars, ranges, arrays or range arrays.
     * @param expr the expression to be checked
     * @return the checked expression
     */
    private ExpressionNode checkAdd(BinaryOperatorNode expr) throws FormulaException {
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        // checkAdd pairs a scalar with the same scalar type or with a container of that base type.
        // Container-to-container pairs throw. When the container is on the left, the operands are
        // swapped so the scalar comes first, and the scalarFirst flag is false.
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // The builder depends on the other side's shape: same scalar gives buildAddSame, range
        // gives buildAddRange, array gives buildAddMixed, and range array gives buildAddDateTime;
        // scalarFirst is true when the scalar was on the left.
        switch (op1.valueType.value()) {
            case 6:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildAddSame(expr, op1, op2);
                    case 7:
                        // Number with currency: the number is widened, so buildAddSame receives
                        // two currency scalars.
                        return this.buildAddSame(expr, this.toCurrency(op1), op2);
                    case 4102:
                        // For example, 1 with a number range (4102) calls buildAddRange with the
                        // scalar 1 first and scalarFirst true.
                        return this.buildAddRange(expr, op1, op2, true);
                    case 4103:
                        return this.buildAddRange(expr, this.toCurrency(op1), op2, true);
                    case 8198:
                        return this.buildAddMixed(expr, op1, op2, true);
                    case 8199:
                        return this.buildAddMixed(expr, this.toCurrency(op1), op2, true);
                    case 12294:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    case 12295:
                        return this.buildAddDateTime(expr, this.toCurrency(op1), op2, true);
                    default :
                        throw this.makeError("JRC00000519", "", "NumericRequired", op2);
                }
            case 7:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    case 4102:
                        op2 = this.toCurrency(op2); // fall through
                    case 4103:
                        return this.buildAddRange(expr, op1, op2, true);
                    case 8198:
                        op2 = this.toCurrency(op2); // fall through
                    case 8199:
                        return this.buildAddMixed(expr, op1, op2, true);
                    case 12294:
                        op2 = this.toCurrency(op2); // fall through
                    case 12295:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    default :
                        throw this.makeError("JRC00000523", "", "NumericRequired", op2);
                }
                // Reached only for currency with number or with currency; any number side has
                // already been widened to currency.
                return this.buildAddSame(expr, op1, op2);

            // Boolean accepts only a boolean scalar or a boolean array; there are no boolean
            // ranges in this method.
            case 8:
                switch (op2.valueType.value()) {
                    case 8:
                        return this.buildAddSame(expr, op1, op2);
                    case 8200:
                        return this.buildAddMixed(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000527", "", "BooleanRequired", op2);
                }

            case 9:
                switch (op2.valueType.value()) {
                    case 9:
                        return this.buildAddSame(expr, op1, op2);
                    case 15:
                        // Date with date-time: the date is made a range and then a date-time
                        // range, and the scalar date-time is passed first with scalarFirst false,
                        // so the date-time is treated as the scalar and the date as the range.
                        return this.buildAddRange(expr, op2, this.toDateTime(this.toRange(op1)), false);
                    case 4105:
                        return this.buildAddRange(expr, op1, op2, true);
                    case 4111:
                        return this.buildAddRange(expr, this.toDateTime(op1), op2, true);
                    case 8201:
                        return this.buildAddMixed(expr, op1, op2, true);
                    case 8207:
                        return this.buildAddMixed(expr, this.toDateTime(op1), op2, true);
                    case 12297:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    case 12303:
                        return this.buildAddDateTime(expr, this.toDateTime(op1), op2, true);
                    default:
                        throw this.makeError("JRC00000529", "", "DateRequired", op2);
                }

            case 10:
                switch (op2.valueType.value()) {
                    case 10:
                        return this.buildAddSame(expr, op1, op2);
                    case 4106:
                        return this.buildAddRange(expr, op1, op2, true);
                    case 8202:
                        return this.buildAddMixed(expr, op1, op2, true);
                    case 12298:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000533", "", "TimeRequired", op2);
                }

            case 11:
                switch (op2.valueType.value()) {
                    case 11:
                        return this.buildAddSame(expr, op1, op2);
                    case 4107:
                        return this.buildAddRange(expr, op1, op2, true);
                    case 8203:
                        return this.buildAddMixed(expr, op1, op2, true);
                    case 12299:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    default :
                        throw this.makeError("JRC00000541", "", "StringRequired", op2);
                }

            // Date-time on the left. A date scalar is turned into a range and then into a
            // date-time range, ending at buildAddRange below. A date array is made a range, then a
            // date-time, and goes to buildAddDateTime.
            case 15:
                switch (op2.valueType.value()) {
                    case 9:
                        // The date scalar is made a range first so that toDateTime then yields a
                        // date-time range instead of a date-time scalar.
                        op2 = this.toRange(op2); // fall through
                    case 4105:
                        op2 = this.toDateTime(op2);
                        break;
                    case 15:
                        return this.buildAddSame(expr, op1, op2);
                    case 4111:
                        break;
                    case 8201:
                        // toRange wraps the date array, so its range marking joins its array
                        // marking; toDateTime then widens the base, and the result goes to
                        // buildAddDateTime.
                        op2 = this.toRange(op2); // fall through
                    case 12297:
                        op2 = this.toDateTime(op2); // fall through
                    case 12303:
                        return this.buildAddDateTime(expr, op1, op2, true);
                    case 8207:
                        return this.buildAddMixed(expr, op1, op2, true);
                    default:
                        throw this.makeError("JRC00000537", "", "DateTimeRequired", op2);
                }
                // Reached for a date scalar, a date range and a date-time range on the right, all
                // by now date-time ranges paired with the date-time scalar.
                return this.buildAddRange(expr, op1, op2, true);

            // From here on the left side is a container, and only the matching scalar is accepted
            // on the right. The operands are swapped so the scalar comes first, with scalarFirst
            // false.
            case 4102:
                switch (op2.valueType.value()) {
                    case 6:
                        // For example, a number range with 1 calls buildAddRange with 1 first and
                        // the range second, with scalarFirst false.
                        return this.buildAddRange(expr, op2, op1, false);
                    case 7:
                        return this.buildAddRange(expr, op2, this.toCurrency(op1), false);
                    default:
                        throw this.makeError("JRC00000520", "", "NumericRequired", op2);
                }

            // For a currency range, a number on the right is widened to currency before the swap.
            case 4103:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    default:
                        throw this.makeError("JRC00000524", "", "NumericRequired", op2);
                }
                return this.buildAddRange(expr, op2, op1, false);

            case 4105:
                switch (op2.valueType.value()) {
                    case 9:
                        return this.buildAddRange(expr, op2, op1, false);
                    case 15:
                        return this.buildAddRange(expr, op2, this.toDateTime(op1), false);
                    default:
                        throw this.makeError("JRC00000530", "", "DateRequired", op2);
                }

            case 4106:
                switch (op2.valueType.value()) {
                    case 10:
                        return this.buildAddRange(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000534", "", "TimeRequired", op2);
                }

            case 4107:
                switch (op2.valueType.value()) {
                    case 11:
                        return this.buildAddRange(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000542", "", "StringRequired", op2);
                }

            case 4111:
                switch (op2.valueType.value()) {
                    case 9:
                        op2 = this.toDateTime(op2);
                        break;
                    case 15:
                        break;
                    default:
                        throw this.makeError("JRC00000538", "", "DateTimeRequired", op2);
                }
                return this.buildAddRange(expr, op2, op1, false);

            case 8198:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildAddMixed(expr, op2, op1, false);
                    case 7:
                        return this.buildAddMixed(expr, op2, this.toCurrency(op1), false);
                    default:
                        throw this.makeError("JRC00000521", "", "NumericRequired", op2);
                }

            case 8199:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    default:
                        throw this.makeError("JRC00000525", "", "NumericRequired", op2);
                }
                return this.buildAddMixed(expr, op2, op1, false);

            case 8200:
                switch (op2.valueType.value()) {
                    case 8:
                        return this.buildAddMixed(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000528", "", "BooleanRequired", op2);
                }

            case 8201:
                switch (op2.valueType.value()) {
                    case 9:
                        return this.buildAddMixed(expr, op2, op1, false);
                    case 15:
                        return this.buildAddMixed(expr, op2, this.toDateTime(op1), false);
                    default:
                        throw this.makeError("JRC00000531", "", "DateRequired", op2);
                }

            case 8202:
                switch (op2.valueType.value()) {
                    case 10:
                        return this.buildAddMixed(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000535", "", "TimeRequired", op2);
                }

            case 8203:
                switch (op2.valueType.value()) {
                    case 11:
                        return this.buildAddMixed(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000543", "", "StringRequired", op2);
                }

            case 8207:
                switch (op2.valueType.value()) {
                    case 9:
                        op2 = this.toDateTime(op2);
                        break;
                    case 15:
                        break;
                    default:
                        throw this.makeError("JRC00000539", "", "DateTimeRequired", op2);
                }
                return this.buildAddMixed(expr, op2, op1, false);

            case 12294:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildAddDateTime(expr, op2, op1, false);
                    case 7:
                        return this.buildAddDateTime(expr, op2, this.toCurrency(op1), false);
                    default:
                        throw this.makeError("JRC00000522", "", "NumericRequired", op2);
                }

            case 12295:
                switch (op2.valueType.value()) {
                    case 6:
                        op2 = this.toCurrency(op2);
                        break;
                    case 7:
                        break;
                    default:
                        throw this.makeError("JRC00000526", "", "NumericRequired", op2);
                }
                return this.buildAddDateTime(expr, op2, op1, false);

            case 12297:
                switch (op2.valueType.value()) {
                    case 9:
                        return this.buildAddDateTime(expr, op2, op1, false);
                    case 15:
                        return this.buildAddDateTime(expr, op2, this.toDateTime(op1), false);
                    default:
                        throw this.makeError("JRC00000532", "", "DateRequired", op2);
                }

            case 12298:
                switch (op2.valueType.value()) {
                    case 10:
                        return this.buildAddDateTime(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000536", "", "TimeRequired", op2);
                }

            case 12299:
                switch (op2.valueType.value()) {
                    case 11:
                        return this.buildAddDateTime(expr, op2, op1, false);
                    default:
                        throw this.makeError("JRC00000544", "", "StringRequired", op2);
                }

            case 12303:
                switch (op2.valueType.value()) {
                    case 9:
                        op2 = this.toDateTime(op2);
                        break;
                    case 15:
                        break;
                    default:
                        throw this.makeError("JRC00000540", "", "DateTimeRequired", op2);
                }
                return this.buildAddDateTime(expr, op2, op1, false);

            // Every left code not listed, including boolean ranges and boolean range arrays,
            // throws ValueRequired.
            default:
                throw this.makeError("JRC00000545", "", "ValueRequired", op1);
        }
    }

    /** Checks a binary node whose right operand is a range, array or range array.
     * @param expr the expression to be checked
     * @return the checked expression
     */
    private ExpressionNode checkRange(BinaryOperatorNode expr) throws FormulaException {

        // Grab and check the operands
         ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
         // checkRange uses the same builders as checkAdd, but the left operand must be a scalar
         // and the right operand a container. The only scalar pairs accepted are string with
         // string, through buildAddString, and date-time with date, which is made a date-time
         // range. A container on the left throws ValueRequired.
         ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
         if (op1 == null || op2 == null)
             return null;
         
         // Each inner switch lists only container codes, apart from case 11 under string and case
         // 9 under date-time.
         switch (op1.valueType.value()) {
             case 6:
                 switch (op2.valueType.value()) {
                     case 4102:
                         return this.buildAddRange(expr, op1, op2, true);
                     case 4103:
                         return this.buildAddRange(expr, this.toCurrency(op1), op2, true);
                     case 8198:
                         return this.buildAddMixed(expr, op1, op2, true);
                     case 8199:
                         return this.buildAddMixed(expr, this.toCurrency(op1), op2, true);
                     case 12294:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     case 12295:
                         return this.buildAddDateTime(expr, this.toCurrency(op1), op2, true);
                     default:
                         throw this.makeError("JRC00000546", "", "NumericRangeOrArrayRequired", op2);
                 }
             case 7:
                 switch (op2.valueType.value()) {
                     case 4102:
                         op2 = this.toCurrency(op2);
                         break;
                     case 4103:
                         break;
                     case 8198:
                         op2 = this.toCurrency(op2); // fall through
                     case 8199:
                         return this.buildAddMixed(expr, op1, op2, true);
                     case 12294:
                         op2 = this.toCurrency(op2); // fall through
                     case 12295:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000547", "", "NumericRangeOrArrayRequired", op2);
                 }
                 return this.buildAddRange(expr, op1, op2, true);
             case 8:
                 switch (op2.valueType.value()) {
                     case 8200:
                         return this.buildAddMixed(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000548", "", "BooleanArrayRequired", op2);
                 }
             case 9:
                 switch (op2.valueType.value()) {
                     case 4105:
                         return this.buildAddRange(expr, op1, op2, true);
                     case 4111:
                         return this.buildAddRange(expr, this.toDateTime(op1), op2, true);
                     case 8201:
                         return this.buildAddMixed(expr, op1, op2, true);
                     case 8207:
                         return this.buildAddMixed(expr, this.toDateTime(op1), op2, true);
                     case 12297:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     case 12303:
                         return this.buildAddDateTime(expr, this.toDateTime(op1), op2, true);
                     default:
                         throw this.makeError("JRC00000549", "", "DateRangeOrArrayRequired", op2);
                 }
             case 10:
                 switch (op2.valueType.value()) {
                     case 4106:
                         return this.buildAddRange(expr, op1, op2, true);
                     case 8202:
                         return this.buildAddMixed(expr, op1, op2, true);
                     case 12298:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000550", "", "TimeRangeOrArrayRequired", op2);
                 }
             case 11:
                 switch (op2.valueType.value()) {
                     case 11:
                         // String with string is the only pair that reaches buildAddString.
                         return this.buildAddString(expr, op1, op2);
                     case 4107:
                         return this.buildAddRange(expr, op1, op2, true);
                     case 8203:
                         return this.buildAddMixed(expr, op1, op2, true);
                     case 12299:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000552", "", "StringOrRangeOrArrayRequired", op2);
                 }
             // Same conversions as the date-time row of checkAdd, except that a date-time scalar
             // on the right is not accepted.
             case 15:
                 switch (op2.valueType.value()) {
                     case 9:
                         op2 = this.toRange(op2); // fall through
                     case 4105:
                         op2 = this.toDateTime(op2);
                         break;
                     case 4111:
                         break;
                     case 8201:
                         op2 = this.toRange(op2); // fall through
                     case 12297:
                         op2 = this.toDateTime(op2); // fall through
                     case 12303:
                         return this.buildAddDateTime(expr, op1, op2, true);
                     case 8207:
                         return this.buildAddMixed(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000551", "", "DateTimeRangeOrArrayRequired", op2);
                 }
                 return this.buildAddRange(expr, op1, op2, true);
             // Any container on the left ends here, because this method has no swapped operand
             // order.
             default:
                 throw this.makeError("JRC00000553", "", "ValueRequired", op1);
         }
    }

    /** Checks a binary node whose operands are scalars or ranges.
     * @param expr the expression to be checked
     * @return the checked expression
     */
    private ExpressionNode checkSubtract(BinaryOperatorNode expr) throws FormulaException {        
        
        // Grab and check the operands
         ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
         // Pairs are like the range pairs of checkAdd, but arrays and range arrays are not
         // accepted: matching scalars go to buildAddOp and scalar-with-range pairs to
         // buildAddTime. When the range is on the left, the operands are swapped with scalarFirst
         // false.
         ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
         if (op1 == null || op2 == null)
             return null;
         
         // Booleans and all array codes fall to the default error, which reports
         // NonBooleanRequired for the left operand.
         switch (op1.valueType.value()) {
             case 6:
                 switch (op2.valueType.value()) {
                     case 6:
                         // Number with number, and number with currency after widening, reach
                         // buildAddOp as two scalars of the same base type.
                         return this.buildAddOp(expr, op1, op2);
                     case 7:
                         return this.buildAddOp(expr, this.toCurrency(op1), op2);
                     case 4102:
                         // A number with a number range passes the scalar first with scalarFirst
                         // true.
                         return this.buildAddTime(expr, op1, op2, true);
                     case 4103:
                         return this.buildAddTime(expr, this.toCurrency(op1), op2, true);
                     default:
                         throw this.makeError("JRC00000554", "", "NumericRequired", op2);
                 }
             case 7:
                 switch (op2.valueType.value()) {
                     case 6:
                         return this.buildAddOp(expr, op1, this.toCurrency(op2));
                     case 7:
                         return this.buildAddOp(expr, op1, op2);
                     case 4102:
                         return this.buildAddTime(expr, op1, this.toCurrency(op2), true);
                     case 4103:
                         return this.buildAddTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000556", "", "NumericRequired", op2);
                 }
             case 9:
                 switch (op2.valueType.value()) {
                     case 9:
                         return this.buildAddOp(expr, op1, op2);
                     case 15:
                         return this.buildAddTime(expr, op2, this.toDateTime(this.toRange(op1)), false);
                     case 4105:
                         return this.buildAddTime(expr, op1, op2, true);
                     case 4111:
                         return this.buildAddTime(expr, this.toDateTime(op1), op2, true);
                     default:
                         throw this.makeError("JRC00000558", "", "DateRequired", op2);
                 }
             case 10:
                 switch (op2.valueType.value()) {
                     case 10:
                         return this.buildAddOp(expr, op1, op2);
                     case 4106:
                         return this.buildAddTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000560", "", "TimeRequired", op2);
                 }
             case 11:
                 switch (op2.valueType.value()) {
                     case 11:
                         return this.buildAddOp(expr, op1, op2);
                     case 4107:
                         return this.buildAddTime(expr, op1, op2, true);
                     default:
                         throw this.makeError("JRC00000564", "", "StringRequired", op2);
                 }
             case 15:
                 switch (op2.valueType.value()) {
                     case 9:
                         op2 = this.toRange(op2); // fall through
                     case 4105:
                         op2 = this.toDateTime(op2);
                         break;
                     case 15:
                         return this.buildAddOp(expr, op1, op2);
                     case 4111:
                         break;
                     default:
                         throw this.makeError("JRC00000562", "", "DateTimeRequired", op2);
                 }
                 return this.buildAddTime(expr, op1, op2, true);
             case 4102:
                 switch (op2.valueType.value()) {
                     case 6:
                         // The range on the left is passed second with scalarFirst false, so the
                         // scalar always comes first.
                         return this.buildAddTime(expr, op2, op1, false);
                     case 7:
                         return this.buildAddTime(expr, op2, this.toCurrency(op1), false);
                     default:
                         throw this.makeError("JRC00000555", "", "NumericRequired", op2);
                 }
             case 4103:
                 switch (op2.valueType.value()) {
                     case 6:
                         // The number scalar is widened to currency while still being passed
                         // first.
                         return this.buildAddTime(expr, this.toCurrency(op2), op1, false);
                     case 7:
                         return this.buildAddTime(expr, op2, op1, false);
                     default:
                         throw this.makeError("JRC00000557", "", "NumericRequired", op2);
                 }
             case 4105:
                 switch (op2.valueType.value()) {
                     case 9:
                         return this.buildAddTime(expr, op2, op1, false);
                     case 15:
                         return this.buildAddTime(expr, op2, this.toDateTime(op1), false);
                     default:
                         throw this.makeError("JRC00000559", "", "DateRequired", op2);
                 }
             case 4106:
                 switch (op2.valueType.value()) {
                     case 10:
                         return this.buildAddTime(expr, op2, op1, false);
                     default:
                         throw this.makeError("JRC00000561", "", "TimeRequired", op2);
                 }
             case 4107:
                 switch (op2.valueType.value()) {
                     case 11:
                         return this.buildAddTime(expr, op2, op1, false);
                     default:
                         throw this.makeError("JRC00000565", "", "StringRequired", op2);
                 }
             case 4111:
                 switch (op2.valueType.value()) {
                     case 9:
                         op2 = this.toDateTime(op2);
                         break;
                     case 15:
                         break;
                     default:
                         throw this.makeError("JRC00000563", "", "DateTimeRequired", op2);
                 }
                 return this.buildAddTime(expr, op2, op1, false);
             // Time and string ranges are handled above; other left codes, such as booleans or
             // arrays, throw here.
             default:
                 throw this.makeError("JRC00000566", "", "NonBooleanRequired", op1);
         }
    }

    /**
     * Receives two scalars of the same base type after any widening.
     */
    abstract ExpressionNode buildAddSame(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode buildAddOp(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * op1 is always the scalar and op2 the range; scalarFirst tells whether the scalar was the
     * left operand in the source expression.
     */
    abstract ExpressionNode buildAddRange(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean scalarFirst) throws FormulaException;

    /**
     * Same argument order as buildAddRange: scalar first, array second, and scalarFirst giving the
     * original side.
     */
    abstract ExpressionNode buildAddMixed(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean scalarFirst) throws FormulaException;

    abstract ExpressionNode buildAddDateTime(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean scalarFirst) throws FormulaException;

    abstract ExpressionNode buildAddString(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * Same argument order, reached from checkSubtract for scalar-with-range pairs.
     */
    abstract ExpressionNode buildAddTime(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2, boolean scalarFirst) throws FormulaException;

    /**
     * Package-visible, so subclasses can replace the rule. Both sides must be non-boolean scalars;
     * the left operand is tested first, so its error is reported when both fail.
     */
    ExpressionNode checkEquals(BinaryOperatorNode expr) throws FormulaException {

        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        // The right operand receives the checked left operand as context.
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;
        
        // Any boolean base, array or range rules out the operand, so a scalar boolean also throws
        // NonBooleanRequired.
        if (op1.valueType.getBaseFormulaValueType() == FormulaValueType.bool 
                || op1.valueType.isArray() 
                || op1.valueType.isRange())
            throw this.makeError("JRC00000567", "", "NonBooleanRequired", op1);
        else if (op2.valueType.getBaseFormulaValueType() == FormulaValueType.bool 
                || op2.valueType.isArray() 
                || op2.valueType.isRange())
            throw this.makeError("JRC00000568", "", "NonBooleanRequired", op2);

        // Types that are equal need no conversion; otherwise only four pairs are bridged, and all
        // other mismatches throw IncompatibleOperands against the right operand.
        if (op1.valueType != op2.valueType) {
            // Number and currency widen the number side. A date on the left becomes a date-time
            // through ToDateTime, whereas a date on the right becomes one through
            // ToEndOfDayDateTime, so the conversion node depends on the date's side.
            if (op1.valueType == FormulaValueType.number && op2.valueType == FormulaValueType.currency)
                op1 = this.toCurrency(op1);
            else if (op1.valueType == FormulaValueType.currency && op2.valueType == FormulaValueType.number)
                op2 = this.toCurrency(op2);
            else if (op1.valueType == FormulaValueType.date && op2.valueType == FormulaValueType.dateTime)
                op1 = this.toDateTime(op1);
            else if (op1.valueType == FormulaValueType.dateTime && op2.valueType == FormulaValueType.date)
                op2 = this.toEndOfDayDateTime(op2);
            else
                throw this.makeError("JRC00000569", "", "IncompatibleOperands", op2);
        }

        // By now both operands have the same value type.
        return this.buildEquals(expr, op1, op2);
    }
    
    /**
     * Any scalar is accepted, including boolean, and only arrays and ranges are rejected; compare
     * checkBooleanUnary, which rejects booleans.
     */
    ExpressionNode checkNot(UnaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operand
         ExpressionNode op1 = this.checkNode(expr.getOperand());
         if (op1 == null)
             return null;
         
         // A range array presumably reports as an array or a range; the codes shown let either
         // check reject it.
         if (op1.valueType.isArray() || op1.valueType.isRange())
             throw this.makeError("JRC00000570", "", "NonBooleanRequired", op1);
         else return this.buildNotOperator(expr, op1);
    }

    abstract ExpressionNode buildEquals(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
                     
    abstract ExpressionNode buildNotOperator(UnaryOperatorNode expr, ExpressionNode op1) throws FormulaException;
                         
    /**
     * Checks every child of the parent node and builds the result from them.
     * @param expr the node to be checked
     * @return the same node or a new one, or null if a child check failed
     * @throws FormulaException
     */
    private ExpressionNode checkParent(ParentNode expr) throws FormulaException {
        
        // The child count is read once, so the loop and the pooled array both use this length.
        int count = expr.size();
        // The array comes from a pool tied to the environment instead of from new, and it must go
        // back through releaseExpressionNodes.
        ExpressionNode[] op = ArrayPool.allocateExpressionNodes(count, this.environment);
        try {        

            // Children are checked left to right, so each check sees only the earlier checked
            // children in the array.
            for (int i = 0; i < count; i++) {
                // The partly filled array is passed as context to checkNodeWithArray.
                ExpressionNode rslt = this.checkNodeWithArray(expr.get(i), op);
                // Returning null here still runs the finally block, so the pooled array is
                // released on this path too.
                if (rslt == null)
                    return null;
                op[i] = rslt;
            }
            // buildParent reads the array before it is released; an implementation that keeps the
            // array itself keeps one that the pool has already taken back.
            return this.buildParent(expr, op);            
        }
        finally {
            // Runs on success, on a null child and on an exception, so each allocation is matched
            // by one release.
            ArrayPool.releaseExpressionNodes(op, this.environment);
        }
    }
    
    abstract ExpressionNode buildParent(ParentNode expr, ExpressionNode[] args) throws FormulaException;
            
    /**
     * The variable is checked in its reference form, and its check must still produce a
     * VariableReference node, otherwise ArrayVariableRequired is thrown.
     */
    private ExpressionNode checkRedim(RedimNode expr) throws FormulaException {
        
        // toVariableReference turns a variable node into a VariableReference node before checking;
        // with convertTypes false the raw node is checked instead.
        ExpressionNode var = this.checkNode(this.toVariableReference(expr.getVariable()));
        // The dimension is checked but its type is not tested here; buildRedim receives it as
        // returned.
        ExpressionNode size = this.checkNode(expr.getDimension());
        if (var == null || size == null)
            return null;

        // The node type is compared, not the value type, so the check is about the kind of target,
        // not what it holds.
        if (var.nodeType == ExpressionNodeType.VariableReference) 
            return this.buildRedim(expr, var, size);
        else 
            throw this.makeError("JRC00000571", "", "ArrayVariableRequired", var);
    }

    abstract ExpressionNode buildRedim(RedimNode expr, ExpressionNode var, ExpressionNode size) throws FormulaException;

    /**
     * Subscripts accept a string or an array-shaped container on the left, and a number or a
     * number range as the index; a single number selects one element, while a number range selects
     * a part.
     */
    private ExpressionNode checkSubscript(BinaryOperatorNode expr) throws FormulaException {
         
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;
        
        // A string on the left uses buildSubscript for a number index and buildSubscriptRange for
        // a number range index.
        switch (op1.valueType.value()) {
            case 11:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildSubscript(expr, op1, op2);
                    case 4102:
                        return this.buildSubscriptRange(expr, op1, op2);
                    default:
                        throw this.makeError("JRC00000572", "", "NumberOrRangeRequired", op2);
                    }
            // All arrays (8192 plus base) and range arrays (12288 plus base) listed here share one
            // rule, except boolean range arrays (12296), which are not listed and throw
            // StringOrArrayRequired.
            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
                switch (op2.valueType.value()) {
                    case 6:
                        return this.buildRangeElement(expr, op1, op2);
                    case 4102:
                        return this.buildSubscriptArray(expr, op1, op2);
                    default:
                        throw this.makeError("JRC00000573", "", "NumberOrRangeRequired", op2);
                }
            default:
                throw this.makeError("JRC00000574", "", "StringOrArrayRequired", op1);
        }
    }

    /** Checks the node as a Subscript node with the same operands. */
    private ExpressionNode checkSubscriptBinary(BinaryOperatorNode expr) throws FormulaException
    {
        // The node is rebuilt with the Subscript node type and its unchecked operands, and then
        // handed straight to checkSubscript rather than to checkNode, so the operands are checked
        // only once.
        BinaryOperatorNode slider = new BinaryOperatorNode(expr, ExpressionNodeType.Subscript);
        slider.setLeftOperand(expr.getLeftOperand());
        slider.setRightOperand(expr.getRightOperand());
        // The result is based on the rebuilt Subscript node; the original code-119 node is not
        // part of it.
        return this.checkSubscript(slider);
    }
    
    /**
     * Array element
     * @param expr the binary node
     * @return the new node
     * @throws FormulaException
     */
    private ExpressionNode checkArrayElement(BinaryOperatorNode expr) throws FormulaException {
         
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        // The index is checked with plain checkNode, so unlike most binary checks it does not
        // receive the left operand as context.
        ExpressionNode op2 = this.checkNode(expr.getRightOperand());
        if (op1 == null || op2 == null)
            return null;
        
        // The left side must be an array, and the index must be exactly a scalar number; a
        // currency or range index throws NumberRequired.
        if (!op1.valueType.isArray()) 
            throw this.makeError("JRC00000575", "", "ArrayVariableRequired", op1);
        else if (op2.valueType == FormulaValueType.number)
            return this.buildArrayElement(expr, op1, op2);
        else 
            throw this.makeError("JRC00000576", "", "NumberRequired", op2);
    }
    
    abstract ExpressionNode buildSubscript(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode buildSubscriptRange(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    
    abstract ExpressionNode buildRangeElement(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    
    abstract ExpressionNode buildSubscriptArray(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;
    
    abstract ExpressionNode buildArrayElement(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /** Handles assignment to a variable or to an array element
     * @param expr the expression to be checked
     * @return the checked expression
     */
    private ExpressionNode checkVariableAssign(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(this.toVariableReference(expr.getLeftOperand()));
        // The value is checked without the target as context; its type is not matched against the
        // target here, and that is left to the build methods.
        ExpressionNode op2 = this.checkNode(expr.getRightOperand());
        
        if (op1 == null || op2 == null)
            return null;
        
        // The target's node type picks the builder: code 138, which checkNode routes to
        // checkVariableReference, leads to buildAssign, and code 139, routed to checkArrayElement,
        // leads to buildArrayAssign. Any other target throws VariableRequired.
        switch (op1.nodeType.value()) {
            case 138:
                return this.buildAssign(expr, op1, op2);
            case 139:
                return this.buildArrayAssign(expr, op1, op2);
            default:
                throw this.makeError("JRC00000577", "", "VariableRequired", op1);
        }         
    }
    
    abstract ExpressionNode buildAssign(BinaryOperatorNode expr, ExpressionNode refScalarOrCRArray, ExpressionNode op2) throws FormulaException;
    
    abstract ExpressionNode buildArrayAssign(BinaryOperatorNode expr, ExpressionNode refRegularArray, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode buildMultiOperator(MultiOperatorNode expr) throws FormulaException;

    abstract ExpressionNode buildMultiCheck(MultiOperatorNode expr) throws FormulaException;
     
    /**
     * And, Or and Xor each require exactly a scalar boolean on both sides; the left side is tested
     * first, so its error wins when both fail.
     */
    private ExpressionNode checkAnd(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        // The identity comparison with FormulaValueType.bool also rejects boolean arrays and
        // ranges.
        if (op1.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000578", "", "BooleanRequired", op1);
        if (op2.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000579", "", "BooleanRequired", op2);
                                               
        return this.buildAnd(expr, op1, op2);    
    }
    
    abstract ExpressionNode buildAnd(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    private ExpressionNode checkOr(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;

        if (op1.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000580", "", "BooleanRequired", op1);
        if (op2.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000581", "", "BooleanRequired", op2);
        
        return this.buildOr(expr, op1, op2);
    }

    abstract ExpressionNode buildOr(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    private ExpressionNode checkXor(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;
        
        if (op1.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000582", "", "BooleanRequired", op1);
        if (op2.valueType != FormulaValueType.bool)
            throw this.makeError("JRC00000583", "", "BooleanRequired", op2);
        
        return this.buildXor(expr, op1, op2);
    }

    abstract ExpressionNode buildXor(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * The left side must be a scalar string; the pattern may be a string (11) or a string array
     * (8203), each with its own builder.
     */
    private ExpressionNode checkStringLike(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;
        
        if (op1.valueType != FormulaValueType.string)
            throw this.makeError("JRC00000584", "", "StringRequired", op1);

        // A string range (4107) is not accepted as a pattern.
        switch(op2.valueType.value()) {
            case 11 :
                return this.buildStringLike(expr, op1, op2);
            case 8203 :
                return this.buildStringLikeArray(expr, op1, op2);
            default:
                throw this.makeError("JRC00000585", "", "StringOrArrayRequired", op2);                 
        }
    }
    
    abstract ExpressionNode buildStringLike(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode buildStringLikeArray(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    /**
     * Same operand rules as checkStringLike, but an invalid pattern reports StringRequired instead
     * of StringOrArrayRequired.
     */
    private ExpressionNode checkStringMatch(BinaryOperatorNode expr) throws FormulaException {
        
        // Grab and check the operands
        ExpressionNode op1 = this.checkNode(expr.getLeftOperand());
        ExpressionNode op2 = this.checkNodeWithNode(expr.getRightOperand(), op1);
        if (op1 == null || op2 == null)
            return null;
        
        if (op1.valueType != FormulaValueType.string)
            throw this.makeError("JRC00000586", "", "StringRequired", op1);

        switch(op2.valueType.value()) {
            case 11 :
                return this.buildStringMatch(expr, op1, op2);
            case 8203 :
                return this.buildStringMatchArray(expr, op1, op2);
            default:
                throw this.makeError("JRC00000587", "", "StringRequired", op2);                 
        }
    }

    abstract ExpressionNode buildStringMatch(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode buildStringMatchArray(BinaryOperatorNode expr, ExpressionNode op1, ExpressionNode op2) throws FormulaException;

    abstract ExpressionNode checkMulti(MultiOperatorNode expr) throws FormulaException;

    abstract ExpressionNode checkMultiBlock(MultiOperatorNode expr) throws FormulaException;

    abstract ExpressionNode buildParentOperator(ParentNode expr) throws FormulaException;

    abstract ExpressionNode buildIfCondition(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode checkConditional(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode buildSelect(ParentNode expr) throws FormulaException;

    abstract ExpressionNode buildConditional(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode buildConditionalOperator(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode buildCase(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode buildCaseRange(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode buildLoop(ConditionalNode expr) throws FormulaException;

    abstract ExpressionNode checkForCondition(ForConditionNode expr) throws FormulaException;
    
    abstract ExpressionNode buildLeaf(LeafNode expr) throws FormulaException;

    abstract ExpressionNode checkLeaf(LeafNode expr) throws FormulaException;

    abstract ExpressionNode buildLeafValue(LeafNode expr) throws FormulaException;

    abstract ExpressionNode checkOptionLoop(OptionLoopNode expr) throws FormulaException;

    abstract ExpressionNode checkCustomFunction(CustomFunctionDefinitionNode expr) throws FormulaException;

    /**
     * Package-visible version of the checkParent pattern: the arguments are checked left to right
     * into a pooled array, a null argument result ends the check with null, and the array is
     * released in finally.
     */
    ExpressionNode checkFunction(FunctionNode expr) throws FormulaException {
        int count = expr.size();
        // The pooled array has the same length as the argument list; buildFunction receives it and
        // must not rely on it after returning.
        ExpressionNode[] operands = ArrayPool.allocateExpressionNodes(count, this.environment);
        try {
            for (int i = 0; i < count; i++) {
                // Each argument is checked with the earlier checked arguments available through
                // the shared array.
                ExpressionNode rslt = this.checkNodeWithArray(expr.get(i), operands);
                if (rslt == null)
                    return null;
                operands[i] = rslt;
            }
            
            // buildFunction is the only place that sees the fully checked argument list.
            return this.buildFunction(expr, operands);
        }
        finally {
            // Runs on every exit, so a FormulaException from an argument or from buildFunction
            // still returns the array to the pool.
            ArrayPool.releaseExpressionNodes(operands, this.environment);
        }
    }
    
    abstract ExpressionNode buildFunction(FunctionNode expr, ExpressionNode[] args)throws FormulaException;

    /**
     * Returns a node that yields the given numeric node as currency, keeping its
     * array/range shape. A currency node is returned unchanged.
     * @param node the node to coerce
     * @return output node of currency base type, might be the same node as input 
     */
    ExpressionNode toCurrency(ExpressionNode node) {
        
        // With conversions off, or when the base is already currency, the node comes back
        // unchanged, so repeated calls never stack ToCurrency nodes.
        if (!this.convertTypes || node.valueType.getBaseFormulaValueType() == FormulaValueType.currency)
            return node;        
        
        // Only numeric operands may reach this point; the assertion runs only when a conversion is
        // about to be built.
        CrystalAssert.ASSERT(node.valueType.isNumeric());
        
        UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToCurrency);
        result.setOperand(node);
        // The shape is kept while the base becomes currency; for example, a number range gives a
        // currency range. isRangeArray is tested first so that it takes precedence over the plain
        // array and range tests.
        result.valueType = node.valueType.isRangeArray() 
                    ? FormulaValueType.currencyRangeArray 
                    : node.valueType.isArray()
                        ? FormulaValueType.currencyArray
                        : node.valueType.isRange() 
                            ? FormulaValueType.currencyRange 
                            : FormulaValueType.currency;
        return result;
    }
    
    /**
     * Returns a node that yields the given node coerced to a number. If the passed
     * node is already a number this method does nothing otherwise a ToNumber(x)
     * function is wrapped around the node.
     * @param node the node to coerce
     * @return output node of number type, might be the same node as input
     */
    ExpressionNode toNumber(ExpressionNode node) {
        
        // Turns a currency-based node into a number by wrapping it in the ToNumber function,
        // instead of using a unary conversion node as toCurrency does.
        if (!this.convertTypes || node.valueType.getBaseFormulaValueType() == FormulaValueType.number)
            return node;        
        
        CrystalAssert.ASSERT(node.valueType.isNumeric());        
        
        // The wrapper is typed as a scalar number whatever the shape of the wrapped node, and the
        // function instance is taken from ToNumberFunctionFactory.
        return new FunctionNode(ToNumberFunctionFactory.getInstance().getFunctionInstance(0), FormulaValueType.number, new ExpressionNode[] { node });
    }

    ExpressionNode toDateTime(ExpressionNode node) {
        
        if (!this.convertTypes || node.valueType.getBaseFormulaValueType() == FormulaValueType.dateTime)
            return node;        
        
        // Only a date-based node may be widened; for example, a date array becomes a date-time
        // array, with its shape kept by the ternary below.
        CrystalAssert.ASSERT(node.valueType.getBaseFormulaValueType() == FormulaValueType.date);
        
        UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToDateTime);
        result.setOperand(node);
        // Same shape-preserving order as in toCurrency: range array, then array, then range, then
        // scalar.
        result.valueType = node.valueType.isRangeArray() 
                    ? FormulaValueType.dateTimeRangeArray 
                    : node.valueType.isArray()
                        ? FormulaValueType.dateTimeArray
                        : node.valueType.isRange() 
                            ? FormulaValueType.dateTimeRange 
                            : FormulaValueType.dateTime;
        return result;
        
    }

    ExpressionNode toEndOfDayDateTime(ExpressionNode node) {
        
        // Scalar-only variant: it compares the exact value type, so only a scalar date is
        // expected, and the result is always a scalar date-time.
        if (!this.convertTypes || node.valueType == FormulaValueType.dateTime)
            return node;        
        
        // A date range or date array would fail this assertion, because the comparison is with the
        // exact date type and not with the base type.
        CrystalAssert.ASSERT(node.valueType == FormulaValueType.date);
        
        UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToEndOfDayDateTime);
        result.setOperand(node);        
        result.valueType = FormulaValueType.dateTime;
        return result;
    }
    
    ExpressionNode toDateTimeRange(ExpressionNode node) {
        
        // getNonArrayFormulaValueType lets both a date-time range and a date-time range array pass
        // through unchanged.
        if (!this.convertTypes || node.valueType.getNonArrayFormulaValueType() == FormulaValueType.dateTimeRange)
            return node;        
        
        CrystalAssert.ASSERT(node.valueType.getBaseFormulaValueType() == FormulaValueType.date);
        
        UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToDateTimeRange);
        result.setOperand(node);
        // A date array or date range array becomes a date-time range array, and any other date
        // shape becomes a date-time range, so the result always carries a range shape.
        result.valueType = node.valueType.isArray()
                ? FormulaValueType.dateTimeRangeArray
                : FormulaValueType.dateTimeRange;
        return result;
    }

    ExpressionNode toText(ExpressionNode node) {
        
        if (!this.convertTypes || node.valueType == FormulaValueType.string)
            return node;
        
        // Only scalars may be turned into text; checkStringConcat ensures this by rejecting
        // containers before calling.
        CrystalAssert.ASSERT(!node.valueType.isRange() && !node.valueType.isArray());
        String name = "totext";
        FormulaInfo.Syntax syntax = this.environment.getFormulaInfo().getSyntax();
        // The totext function family is looked up for the syntax of the current formula, so the
        // node binds to the syntax-specific version.
        FunctionGroup func = this.environment.getFormulaService().getFunctionManager().findFamily("totext", syntax);
        
        String displayName = "ToText";
        // The FunctionNode is created with the display name ToText and the found family, and the
        // original node is added as its single argument.
        FunctionNode result = new FunctionNode(node, "ToText", func);
        result.add(node);
        result.valueType = FormulaValueType.string;
        return result;
    }    

    /**
     *
     * @param node the node to convert to Array type
     * @return output node is array, might be <code>node</code> if it was already array
     */
    ExpressionNode toArray(ExpressionNode node) {

        // Any non-array is wrapped, whatever its base type; the new type comes from
        // getArrayFormulaValueType, so a range becomes its array form.
        if (this.convertTypes && !node.valueType.isArray()) {
            UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToArray);
            result.setOperand(node);
            // No assertion is made here, unlike in the other helpers, so booleans are allowed.
            result.valueType = node.valueType.getArrayFormulaValueType();
            return result;
        }
        
        return node;
    }

    ExpressionNode toRange(ExpressionNode node) throws FormulaException {
        if (this.convertTypes && !node.valueType.isRange()) {
            // Booleans cannot be made into ranges: when conversions are on and a range is needed,
            // a boolean base throws NonBooleanRequired, while an existing boolean range or a
            // disabled conversion passes through.
            if (node.valueType.getBaseFormulaValueType() == FormulaValueType.bool) {
                throw this.makeError("JRC00000588", "", "NonBooleanRequired", node);
            }
            UnaryOperatorNode result = new UnaryOperatorNode(node, ExpressionNodeType.ToRange);
            result.setOperand(node);
            result.valueType = node.valueType.getRangeFormulaValueType();
            return result;
        }
        return node;
    }

    /**
     * Calls <code>toArray(toRange(node))</code>. Throws a FormulaException if the node is a boolean.
     * @param node the node to convert to RangeArray type
     * @return output node is rangeArray, might be <code>node</code> if it was already rangeArray
     * @throws FormulaException if the node is a boolean
     */
    ExpressionNode toRangeArray(ExpressionNode node) throws FormulaException {
        // The range step runs before the array step, so a boolean throws from toRange before any
        // array node is built.
        return this.toArray(this.toRange(node));
    }

    /** converts a field, variable or subscript node into its reference form */
    ExpressionNode toVariableReference(ExpressionNode destNode)
    {
        // With conversions off, the target is returned as it is, so checkRedim and
        // checkVariableAssign check the raw node.
        if (!convertTypes)
        return destNode;

        // Node type code 7 is rebuilt as a field reference, 14 as a variable reference, and 119 as
        // a subscripted variable reference; any other node is returned unchanged.
        switch (destNode.nodeType.value())
        {
            case 7:
                // The node is cast to FieldValueNode, so a code-7 node of any other class fails
                // with a ClassCastException.
                return new FieldReferenceNode((FieldValueNode)destNode);
            case 14:
                return new VariableNode((VariableNode)destNode, ExpressionNodeType.VariableReference);
            // For a subscript, only the subscripted base is turned into a reference, recursively,
            // while the index operand is kept as it is.
            case 119:
                {
                    BinaryOperatorNode result = new BinaryOperatorNode(destNode, ExpressionNodeType.SubscriptVariableReference);
                    // The recursion handles nested subscripts, because each left operand with code
                    // 119 is converted in turn.
                    result.setLeftOperand(this.toVariableReference(((BinaryOperatorNode) destNode).getLeftOperand()));
                    result.setRightOperand(((BinaryOperatorNode) destNode).getRightOperand());
                    return result;
                }
            default:
                return destNode;
        }
    }
    
    /**
     * Converts the given node to the given type.
     * @param arg the node to convert to the desired type
     * @param type the desired type
     * @return the passed node coerced to <code>type</code>
     * @throws FormulaException if the conversion fails
     */
    public ExpressionNode coerceTo(ExpressionNode arg, FormulaValueType type) throws FormulaException {

        // A null argument gives null, so callers can pass optional arguments straight through.
        if (arg == null)
            return null;
        
        // Nothing is done when conversions are off, when the type already matches exactly, or when
        // the target is unknown.
        if (this.convertTypes && arg.valueType != type && type != FormulaValueType.unknown) {

            FormulaValueType argType = arg.valueType.getBaseFormulaValueType();
            FormulaValueType typeBase = type.getBaseFormulaValueType();
            
            // Number to currency, and currency to number below, are tested in order; argType is
            // updated after each step, so at most one of the two runs.
            if (argType == FormulaValueType.number && typeBase == FormulaValueType.currency) {
                arg = this.toCurrency(arg);
                argType = FormulaValueType.currency;
            }
            
            // This runs only when the argument started as currency, because the step above leaves
            // a number-to-currency result as currency, which does not match a number target.
            if (argType == FormulaValueType.currency && typeBase == FormulaValueType.number) {
                arg = this.toNumber(arg);
                argType = FormulaValueType.number;
            }
            
            // The range shape is added before the date-to-date-time step, so a date made into a
            // range is then widened with its range shape kept.
            if (type.isRange()) {
                arg = this.toRange(arg);
            }
            
            // For example, a date argument with a date-time range target first goes through
            // toRange, giving a date range, and then through toDateTime, giving a date-time range.
            if (argType == FormulaValueType.date && typeBase == FormulaValueType.dateTime) {
                arg = this.toDateTime(arg);
                argType = FormulaValueType.dateTime;
            }
            
            // The array shape is added last, so for a number argument and a currency array target,
            // toCurrency runs first and toArray after it.
            if (type.isArray()) {
                arg = this.toArray(arg);
            }

        }
        
        return arg;
    }
    
    // === Helpers ===
    
    static boolean hasSameChildren(ParentNode parent, List<ExpressionNode> list) {
        // Children are compared by identity with !=, not equals, so a child rebuilt with equal
        // content counts as different and forces a new node.
        if (parent.size() != list.size()) {
            return false;
        }
        for (int i = 0, n = parent.size(); i < n; i++) {
            // The lengths already match at this point, so both indexes stay within bounds.
            if (parent.get(i) != list.get(i))
                return false;
        }
        return true;
    }

    static boolean hasSameChildrenArray(ParentNode parent, ExpressionNode[] array) {
        if (parent.size() != array.length) {
            return false;
        }
        for (int i = 0, n = parent.size(); i < n; i++) {
            if (parent.get(i) != array[i])
                return false;
        }
        return true;
    }

    static UnaryOperatorNode withOperand(UnaryOperatorNode orig, ExpressionNode newOperand) {
        // Copy-on-change: the original node is returned whenever the checked operand is the very
        // same object.
        if (newOperand == orig.getOperand())
            return orig;
        // copyWithoutChildren keeps the node's own attributes and drops its operand, which the
        // next line then sets.
        UnaryOperatorNode copy = (UnaryOperatorNode) orig.copyWithoutChildren();
        copy.setOperand(newOperand);
        return copy;
    }
    
    static BinaryOperatorNode withOperands(BinaryOperatorNode orig, ExpressionNode newLeftOperand, ExpressionNode newRightOperand) {
        // The node is rebuilt only if either operand is a different object; identical operands
        // reuse the original.
        if (newLeftOperand == orig.getLeftOperand() && newRightOperand == orig.getRightOperand())
            return orig;
        BinaryOperatorNode copy = (BinaryOperatorNode) orig.copyWithoutChildren();
        copy.setLeftOperand(newLeftOperand);
        copy.setRightOperand(newRightOperand);
        return copy;
    }
    
    /**
     * Helper for build methods.
     * @param expr expression to copy if it has to be rebuilt
     * @param children children to use if a new node has to be created
     * @return the only child if there is exactly one; expr if the children are the
     * same as the original ones; otherwise a new node initialized with the given children
     */
    static ExpressionNode makeMultiList(MultiOperatorNode expr, List<ExpressionNode> children) {

        // A single child collapses the multi-node into that child. An empty list skips this step
        // and keeps expr only if it also has no children; otherwise a new, empty MultiOperatorNode
        // is built.
        if (children.size() == 1) {
            return children.get(0);
        }
        
        // Identity comparison, so the original node is reused only when every child is the same
        // object in the same order.
        if (!hasSameChildren(expr, children)) {
            return new MultiOperatorNode(expr, children);
        }

        return expr;
    }
    
    /**
     * Helper for build methods.
     * @param expr expression to copy if it has to be rebuilt
     * @param children children to use if a new node has to be created
     * @return the only child if there is exactly one; expr if the children are the
     * same as the original ones; otherwise a new node initialized with the given children
     */
    static ExpressionNode makeMultiArray(MultiOperatorNode expr, ExpressionNode[] children) {

        // Array form of makeMultiList with the same collapse and reuse rules.
        if (children.length == 1) {
            return children[0];
        }
        
        if (!hasSameChildrenArray(expr, children)) {
            return new MultiOperatorNode(expr, children);
        }

        return expr;
    }

    /**
     * The four makeError variants all end in makeErrorFull; this one passes no message arguments
     * and no cause.
     */
    FormulaException makeError(String formulaCode, String location, String msgKey, ExpressionNode problemNode) {
        return this.makeErrorFull(formulaCode, location, msgKey, null, null, problemNode);
    }
    
    FormulaException makeErrorArgs(String formulaCode, String location, String msgKey, String[] args, ExpressionNode problemNode) {
        return this.makeErrorFull(formulaCode, location, msgKey, args, null, problemNode);
    }

    FormulaException makeErrorCause(String formulaCode, String location, String msgKey, Throwable cause, ExpressionNode problemNode) {
        return this.makeErrorFull(formulaCode, location, msgKey, null, cause, problemNode);
    }
    
    /**
     * Every error carries the shared FormulaResources instance, this checker's environment and the
     * node to blame.
     */
    FormulaException makeErrorFull(String formulaCode, String location, String msgKey, String[] args, Throwable cause, ExpressionNode problemNode) {
        return new FormulaException(formulaCode, location, FormulaResources.getInstance(), msgKey, args, cause, this.environment, problemNode);
    }
    
    /**
     * Wraps the given exception in a FormulaException for the problem node.
     */
    FormulaException makeErrorResource(String formulaCode, String location, CrystalException cre, ExpressionNode problemNode) {
        // Unlike the other factories, the message comes from the wrapped CrystalException rather
        // than from a message key.
        return new FormulaException(formulaCode, location, cre, this.environment, problemNode);
    }    
}
