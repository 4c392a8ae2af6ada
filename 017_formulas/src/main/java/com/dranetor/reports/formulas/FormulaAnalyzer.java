/*
 * Type-checks a formula expression tree. checkExpression reads each node's kind code, casts the
 * node and hands it either to an abstract visit method or to a check method here. Most check
 * methods first check their operands, the right one through checkWithOperand with the checked
 * left. They return null as soon as either result is null. Otherwise they match the operands'
 * value type codes, wrap one side in conversion nodes where the types differ, and call an abstract
 * apply method. Combinations with no case throw the FormulaException returned by newError, and the
 * constructor's environment serves pooling, the ToText lookup and every error.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.ErrorMessage;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Base class of the formula analyzers: walks an expression tree, checks the
 * operand types of each node and hands the node to the type-specific methods
 * implemented by the subclasses.
 *
 * Value type codes used in the switches: 6 number, 7 currency, 8 boolean,
 * 9 date, 10 time, 11 string, 15 date-time; 4096 is added for a range,
 * 8192 for an array and 12288 for an array of ranges.
 */
abstract class FormulaAnalyzer
{
    /**
	 * The current compilation environment.
	 **/
    final FormulaEnvironment environment;

    /**
     * Stores env without checking it. toText calls methods on it directly, so a null env throws
     * NullPointerException there, while the pooling calls and the error builders only pass it on
     * to other classes.
     */
    FormulaAnalyzer(FormulaEnvironment env)
    {
        environment = env;
    }

    /**
	 * Returns the environment provided to the constructor.
	 **/
    public FormulaEnvironment getEnvironment()
    {
        return environment;
    }

    /**
	 * Validates the expression and returns the root node of the resulting
	 * tree, or null if the expression is null or cannot be resolved.
	 **/
    ExpressionNode checkExpression(ExpressionNode expression) throws FormulaException
    {
        // A null node yields null rather than an error. Each check method here passes a null
        // operand result straight upward, so one null anywhere in a subtree makes that subtree's
        // result null.
        if (expression == null)
            return null;
        // Codes that share a handler (36, 39 and 41; 47 to 50; 51 to 54; 57 to 60; 61 and 62; 124
        // and 125) reach it with the original node, so the apply method can still tell them apart
        // through the node's kind. Each cast must match the class the node really has; a mismatch
        // throws ClassCastException instead of a FormulaException.
        switch (expression.kind.value())
        {
        // The visit cases hand the node over without checking any operand here; whatever the
        // subclass returns is used unchanged as the checked result, and a null stops the enclosing
        // check.
        case 1:
            return visitField((FormulaConstant)expression);

        case 7:
            return visitVariable((FieldNode)expression);

        case 8:
            return checkCall((FunctionCallNode)expression);

        case 10:
            return visitNumberLiteral((DelimitedNameFormula)expression);

        case 12:
            return visitStringLiteral((FunctionDefinitionNode)expression);

        case 14:
            return visitFunction((VariableNode)expression);

        case 29:
            return checkVariableAssign((BinaryNode)expression);

        case 30:
            return visitArrayLiteral((ChainNode)expression);

        case 35:
            return visitArrayRange((ChainNode)expression);

        case 36:
        case 39:
        case 41:
            return checkDivideOp((BinaryNode)expression);

        case 37:
            return checkBooleanValue((UnaryNode)expression);

        case 38:
            return checkMultiplyOp((BinaryNode)expression);

        case 40:
            return checkIntDivOp((BinaryNode)expression);

        case 42:
            return checkModOp((BinaryNode)expression);

        case 43:
            return checkConcatenateOp((BinaryNode)expression);

        case 44:
            return checkAddOp((BinaryNode)expression);

        case 45:
            return checkSubtractOp((BinaryNode)expression);

        case 46:
            return checkNumericUnary((UnaryNode)expression);

        case 47:
        case 48:
        case 49:
        case 50:
            return checkBinaryOp((BinaryNode)expression);

        case 51:
        case 52:
        case 53:
        case 54:
            return checkNotOp((UnaryNode)expression);

        case 56:
            return checkInRangeOp((BinaryNode)expression);

        case 57:
        case 58:
        case 59:
        case 60:
            return checkOrderingOp((BinaryNode)expression);

        case 61:
        case 62:
            return checkEqualityOp((BinaryNode)expression);

        case 63:
            return visitArray((ChainNode)expression);

        case 64:
            return visitArrayRef((ChainNode)expression);

        case 65:
            return checkAndOp((BinaryNode)expression);

        case 66:
            return checkOrOp((BinaryNode)expression);

        case 67:
            return checkXorOp((BinaryNode)expression);

        case 90:
            return checkStringConcat((BinaryNode)expression);

        case 91:
            return checkStringMatchOp((BinaryNode)expression);

        case 92:
            return checkArrayAccess((ArrayAccessNode)expression);

        case 110:
            return checkUnaryOp((UnaryNode)expression);

        case 116:
            return checkFunctionCall((ArrayNode)expression);

        case 118:
            return checkStringOrArrayOp((BinaryNode)expression);

        case 119:
            return checkIndexedOp((BinaryNode)expression);

        case 120:
            return visitIndexed((IfNode)expression);

        case 121:
            return checkRoundOp((UnaryNode)expression);

        case 122:
            return checkIntegerOp((UnaryNode)expression);

        case 124:
        case 125:
            return visitRange((IfNode)expression);

        case 126:
            return visitRangeRef((IfNode)expression);

        case 127:
            return visitUnary((ExitNode)expression);

        case 128:
            return visitUnaryRef((ExitNode)expression);

        case 129:
            return visitSpecial((ExitNode)expression);

        case 130:
            return visitConstant((OptionalArgsFormula)expression);

        case 131:
            return checkScalarTest((UnaryNode)expression);

        case 132:
            return checkArrayTest((UnaryNode)expression);

        case 134:
            return checkDateUnary((UnaryNode)expression);

        case 135:
            return checkDateNegate((UnaryNode)expression);

        case 136:
            return checkDateShift((UnaryNode)expression);

        case 137:
            return visitVariableRef((FieldNode)expression);

        case 138:
            return visitFunctionRef((VariableNode)expression);

        case 139:
            return checkArrayIndexedOp((BinaryNode)expression);

        case 144:
            return visitCallNode((ArrayNode)expression);

        case 145:
            return visitMember((IfNode)expression);

        case 146:
            return visitMemberRef((IfNode)expression);

        case 147:
            return visitCallRef((ArrayNode)expression);

        case 148:
            return visitLookup((IfNode)expression);

        case 149:
            return visitLookupRef((IfNode)expression);

        case 150:
            return checkAbsOp((UnaryNode)expression);

        // Any code without a case throws UnknownExpression, with the node's toString text as the
        // only message argument and the node itself attached to the exception.
        default:
            throw newErrorWithDetails("UnknownExpression", new String[]
                    {expression.toString()}, expression);
        }
    }

    /**
	 * Convenience implementation that calls checkExpression and discards the
	 * supplied operand.
	 **/
    ExpressionNode checkWithOperand(ExpressionNode expression, ExpressionNode operand) throws FormulaException
    {
        // Ignores operand and checks expression alone. Most binary checks pass their already
        // checked left node here, so a subclass that overrides this method can check the right
        // side in the light of the left.
        return checkExpression(expression);
    }

    /**
	 * Convenience implementation that calls checkExpression and discards the
	 * supplied operands.
	 **/
    ExpressionNode checkWithArguments(ExpressionNode expression, ArgumentList arguments) throws FormulaException
    {
        return checkExpression(expression);
    }

    /**
	 * Convenience implementation that calls checkExpression and discards the
	 * supplied operands.
	 **/
    ExpressionNode checkWithArray(ExpressionNode expression, ExpressionNode[] operands) throws FormulaException
    {
        // Ignores operands. checkFunctionCall and checkCall pass the pooled array they are
        // filling, in which only the slots before the current child already hold checked
        // arguments.
        return checkExpression(expression);
    }

    /**
     * Receives kind 1 nodes cast to FormulaConstant; the returned node becomes the checked operand
     * seen by the caller, and null makes the caller return null.
     */
    abstract ExpressionNode visitField(FormulaConstant formulaconstant) throws FormulaException;

    abstract ExpressionNode visitVariable(FieldNode fieldnode) throws FormulaException;

    abstract ExpressionNode visitVariableRef(FieldNode fieldnode) throws FormulaException;

    abstract ExpressionNode visitFunction(VariableNode variablenode) throws FormulaException;

    abstract ExpressionNode visitFunctionRef(VariableNode variablenode) throws FormulaException;

    /**
     * Used for kind 110. It only checks that the operand resolves and leaves every type rule to
     * applyUnaryOp, which gets the original node together with its checked operand.
     */
    private ExpressionNode checkUnaryOp(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        return applyUnaryOp(expression, operand);
    }

    abstract ExpressionNode applyUnaryOp(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Accepts number and currency values in any of the four shapes (scalar, range, array, array of
     * ranges) and picks the apply method by base type. For example, a currency array 8199 goes to
     * applyCurrencyUnary, while a boolean 8 ends in NumericRequired.
     */
    private ExpressionNode checkNumericUnary(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 6:
        case 4102:
        case 8198:
        case 12294:
            return applyNumericUnary(expression, operand);

        case 7:
        case 4103:
        case 8199:
        case 12295:
            return applyCurrencyUnary(expression, operand);
        }
        throw newError("NumericRequired", operand);
    }

    abstract ExpressionNode applyNumericUnary(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    abstract ExpressionNode applyCurrencyUnary(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Accepts a date in all four shapes through one apply method; a date-time 15 is not counted as
     * a date here and fails with DateRequired.
     */
    private ExpressionNode checkDateUnary(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 9:
        case 4105:
        case 8201:
        case 12297:
            return applyDateUnary(expression, operand);
        }
        throw newError("DateRequired", operand);
    }

    abstract ExpressionNode applyDateUnary(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Stricter than checkDateUnary: only a scalar date passes, so a date range 4105 or a date
     * array 8201 already throws DateRequired.
     */
    private ExpressionNode checkDateNegate(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 9:
            return applyDateNegate(expression, operand);
        }
        throw newError("DateRequired", operand);
    }

    abstract ExpressionNode applyDateNegate(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Routes by shape. A scalar date goes to applyDateShift and a date array 8201 to
     * applyDateArrayShift. A date range 4105 or an array of date ranges 12297 goes to
     * applyDateUnary, the same method checkDateUnary uses. Every other code throws DateRequired.
     */
    private ExpressionNode checkDateShift(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 9:
            return applyDateShift(expression, operand);

        case 4105:
        case 12297:
            return applyDateUnary(expression, operand);

        case 8201:
            return applyDateArrayShift(expression, operand);
        }
        throw newError("DateRequired", operand);
    }

    abstract ExpressionNode applyDateShift(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    abstract ExpressionNode applyDateArrayShift(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * The accepted list holds the scalars and the plain arrays (8192 added) of number, currency,
     * date, time, string and date-time. Boolean in any shape, every range and every array of
     * ranges fall to NonBooleanRequired.
     */
    private ExpressionNode checkScalarTest(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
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
            return applyScalarTest(expression, operand);
        }
        throw newError("NonBooleanRequired", operand);
    }

    abstract ExpressionNode applyScalarTest(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Accepts scalars of every base type listed, boolean included, and ranges of the non-boolean
     * types. Any array or array of ranges throws NonArrayRequired, and a boolean range 4104 is not
     * listed, so it is rejected as well.
     */
    private ExpressionNode checkArrayTest(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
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
            return applyArrayTest(expression, operand);
        }
        throw newError("NonArrayRequired", operand);
    }

    abstract ExpressionNode applyArrayTest(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Only scalars pass: a number goes to applyIntegerOp and a currency to applyFloatOp. A number
     * range 4102 therefore fails with NumericRequired just like a string does.
     */
    private ExpressionNode checkIntegerOp(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 6:
            return applyIntegerOp(expression, operand);

        case 7:
            return applyFloatOp(expression, operand);
        }
        throw newError("NumericRequired", operand);
    }

    abstract ExpressionNode applyIntegerOp(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    abstract ExpressionNode applyFloatOp(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Same split as checkIntegerOp: a scalar number goes to applyIntegerRound and a scalar
     * currency to applyFloatRound, and every other shape throws NumericRequired.
     */
    private ExpressionNode checkRoundOp(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 6:
            return applyIntegerRound(expression, operand);

        case 7:
            return applyFloatRound(expression, operand);
        }
        throw newError("NumericRequired", operand);
    }

    abstract ExpressionNode applyIntegerRound(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    abstract ExpressionNode applyFloatRound(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Accepts number and currency in all four shapes and sends both base types to the single
     * applyAbs. Unlike checkNumericUnary, telling currency from number is left to the
     * implementation, through the operand's value type.
     */
    private ExpressionNode checkAbsOp(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 6:
        case 7:
        case 4102:
        case 4103:
        case 8198:
        case 8199:
        case 12294:
        case 12295:
            return applyAbs(expression, operand);
        }
        throw newError("NumericRequired", operand);
    }

    abstract ExpressionNode applyAbs(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Package-private rather than private, so a subclass may override it. As written, only a
     * scalar boolean passes, and boolean ranges and arrays throw BooleanRequired.
     */
    ExpressionNode checkBooleanValue(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        switch (operand.valueType.value())
        {
        case 8:
            return applyBooleanValue(expression, operand);
        }
        throw newError("BooleanRequired", operand);
    }

    abstract ExpressionNode applyBooleanValue(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * The widest table in the class. The outer switch on the left code and the inner one on the
     * right code either call a scalar apply method or bring both sides to matching collection
     * shapes for applyArithmeticArray. A scalar meeting a collection is raised with toArray or
     * toRangeArray. A number meeting currency goes through toCurrency, and a date meeting
     * date-time goes through toDateTime or toDateTimeRange.
     */
    private ExpressionNode checkAddOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        // The right side is checked even when the left came back null, in which case
        // checkWithOperand receives null as its operand; the null test only runs after both
        // checks.
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        // Scalar number on the left. With a date, time or date-time on the right, the operands are
        // swapped so the date-like value comes first and the flag is false. The same apply methods
        // get true when the date-like value was already written on the left, so the flag keeps the
        // written order. Example: the number 3 plus a date calls applyAddDate(node, date, 3,
        // false).
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                // For applyAddNumeric the flag is true exactly when a currency operand takes part:
                // 6 with 6 gives false, and 6 with 7 converts the number first and gives true, as
                // do 7 with 6 and 7 with 7 below.
                return applyAddNumeric(expression, left, right, false);

            case 7:
                return applyAddNumeric(expression, toCurrency(left), right, true);

            case 9:
                return applyAddDate(expression, right, left, false);

            case 10:
                return applyAddTime(expression, right, left, false);

            case 15:
                return applyAddDateTime(expression, right, left, false);

            // A number range on the right is raised to an array, then the break reaches the shared
            // call below, which raises the scalar left with toRangeArray.
            case 4102:
                right = toArray(right);
                break;

            // A currency range takes the same first step but falls into the 12295 case, so the
            // left number is also made currency before toRangeArray; for 12295 itself the right is
            // used as it arrived.
            case 4103:
                right = toArray(right);
                // fall through

            case 12295:
                return applyArithmeticArray(expression, toRangeArray(toCurrency(left)), right);

            // A plain array on the right only needs the scalar left raised with toArray; the
            // number 8198 and currency 8199 cases differ just in whether toCurrency runs on the
            // left first.
            case 8198:
                return applyArithmeticArray(expression, toArray(left), right);

            case 8199:
                return applyArithmeticArray(expression, toArray(toCurrency(left)), right);

            case 12294:
                break;

            // Anything else on the right, such as a string or a boolean, ends in ScalarRequired,
            // reported at the right node.
            default:
                throw newError("ScalarRequired", right);
            }
            return applyArithmeticArray(expression, toRangeArray(left), right);

        // Currency on the left: number partners are converted with toCurrency so both sides share
        // the currency base. In the range cases the left gets toRangeArray and the right toArray,
        // which leaves an existing array untouched. Example: currency plus a number range 4102
        // turns the right into toCurrency of the range and then toArray of that, against
        // toRangeArray of the left.
        case 7:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            case 4102:
            case 12294:
                right = toCurrency(right);
                // fall through

            case 4103:
            case 12295:
                return applyArithmeticArray(expression, toRangeArray(left), toArray(right));

            case 8198:
                right = toCurrency(right);
                // fall through

            case 8199:
                return applyArithmeticArray(expression, toArray(left), right);

            default:
                throw newError("NumericRequired", right);
            }
            return applyAddNumeric(expression, left, right, true);

        // A scalar boolean can only be added to a boolean array 8200. Boolean plus boolean throws
        // BooleanArrayRequired, so no scalar boolean sum ever reaches an apply method.
        case 8:
            switch (right.valueType.value())
            {
            case 8200:
                return applyArithmeticArray(expression, toArray(left), right);

            default:
                throw newError("BooleanArrayRequired", right);
            }

        // Date on the left keeps the date first and passes true to applyAddDate and
        // applyAddDateAndTime. Against date-time collections the date is widened. For a date-time
        // range 4111 or an array of date-time ranges 12303 it goes through toDateTimeRange and
        // then toArray. For a date-time array 8207 it goes through toDateTime and then toArray.
        case 9:
            switch (right.valueType.value())
            {
            case 6:
                return applyAddDate(expression, left, right, true);

            case 10:
                return applyAddDateAndTime(expression, left, right, true);

            case 4105:
                right = toArray(right);
                break;

            case 4111:
                right = toArray(right);
                // fall through

            case 12303:
                return applyArithmeticArray(expression, toArray(toDateTimeRange(left)), right);

            case 8201:
                return applyArithmeticArray(expression, toArray(left), right);

            case 8207:
                return applyArithmeticArray(expression, toArray(toDateTime(left)), right);

            case 12297:
                break;

            default:
                throw newError("NumberOrTimeRequired", right);
            }
            return applyArithmeticArray(expression, toRangeArray(left), right);

        // Time pairs only with a number or a date. Time plus date swaps so the date comes first
        // with flag false, matching the date plus time case above, which passes true.
        case 10:
            switch (right.valueType.value())
            {
            case 6:
                return applyAddTime(expression, left, right, true);

            case 9:
                return applyAddDateAndTime(expression, right, left, false);

            case 4106:
                right = toArray(right);
                break;

            case 8202:
                return applyArithmeticArray(expression, toArray(left), right);

            case 12298:
                break;

            default:
                throw newError("NumberOrDateRequired", right);
            }
            return applyArithmeticArray(expression, toRangeArray(left), right);

        // Strings add only to strings. A string plus a number throws StringRequired here rather
        // than converting, unlike kind 43, which checkConcatenateOp handles with ToText.
        case 11:
            switch (right.valueType.value())
            {
            case 11:
                return applyAddString(expression, left, right);

            case 4107:
                right = toArray(right);
                break;

            case 8203:
                return applyArithmeticArray(expression, toArray(left), right);

            case 12299:
                break;

            default:
                throw newError("StringRequired", right);
            }
            return applyArithmeticArray(expression, toRangeArray(left), right);

        // Date-time on the left: date-shaped right operands are widened on the right side with
        // toDateTime. Example: date-time plus a date range 4105 makes the right an array with
        // toArray; the shared call then turns the left into an array of ranges and wraps the right
        // in toDateTime.
        case 15:
            switch (right.valueType.value())
            {
            case 6:
                return applyAddDateTime(expression, left, right, true);

            case 4105:
                right = toArray(right);
                break;

            case 4111:
                right = toArray(right);
                // fall through

            case 12303:
                return applyArithmeticArray(expression, toRangeArray(left), right);

            case 8201:
                return applyArithmeticArray(expression, toArray(left), toDateTime(right));

            case 8207:
                return applyArithmeticArray(expression, toArray(left), right);

            case 12297:
                break;

            default:
                throw newError("NumberOrDateTimeRequired", right);
            }
            return applyArithmeticArray(expression, toRangeArray(left), toDateTime(right));

        // From here the left is a range (4096 added). It is raised with toArray and the right with
        // toRangeArray, so both reach applyArithmeticArray as collections. A number range meeting
        // any currency shape converts the left with toCurrency first.
        case 4102:
            switch (right.valueType.value())
            {
            case 6:
            case 4102:
            case 8198:
            case 12294:
                return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

            case 7:
            case 4103:
            case 8199:
            case 12295:
                return applyArithmeticArray(expression, toArray(toCurrency(left)), toRangeArray(right));

            default:
                throw newError("NumericArrayRequired", right);
            }

        // Currency range on the left: number partners are converted with toCurrency before
        // toRangeArray, so the right side always carries the currency base.
        case 4103:
            switch (right.valueType.value())
            {
            case 6:
            case 4102:
            case 8198:
            case 12294:
                right = toCurrency(right);
                break;

            case 7:
            case 4103:
            case 8199:
            case 12295:
                break;

            default:
                throw newError("NumericArrayRequired", right);
            }
            return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

        // Date range on the left: a date-time partner converts the left with toDateTime before
        // toArray, while date partners leave it as it is.
        case 4105:
            switch (right.valueType.value())
            {
            case 9:
            case 4105:
            case 8201:
            case 12297:
                return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

            case 15:
            case 4111:
            case 8207:
            case 12303:
                return applyArithmeticArray(expression, toArray(toDateTime(left)), toRangeArray(right));

            default:
                throw newError("DateArrayRequired", right);
            }

        case 4106:
            switch (right.valueType.value())
            {
            case 10:
            case 4106:
            case 8202:
            case 12298:
                return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

            default:
                throw newError("TimeArrayRequired", right);
            }

        case 4107:
            switch (right.valueType.value())
            {
            case 11:
            case 4107:
            case 8203:
            case 12299:
                return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

            default:
                throw newError("StringArrayRequired", right);
            }

        // Date-time range on the left: a date-shaped right is widened with toDateTimeRange. That
        // turns a scalar date or a date range into a date-time range and an array into an array of
        // date-time ranges.
        case 4111:
            switch (right.valueType.value())
            {
            case 9:
            case 4105:
            case 8201:
            case 12297:
                right = toDateTimeRange(right);
                break;

            case 15:
            case 4111:
            case 8207:
            case 12303:
                break;

            default:
                throw newError("DateTimeArrayRequired", right);
            }
            return applyArithmeticArray(expression, toArray(left), toRangeArray(right));

        // Array on the left (8192 added). The left stays as it is unless the right is a range,
        // where toRange changes it, or currency, where toCurrency changes it. A scalar right is
        // wrapped with toArray. Example: a number array plus a currency 7 makes the right an
        // array, falls into 8199 and converts the left array to currency.
        case 8198:
            switch (right.valueType.value())
            {
            case 6:
                right = toArray(right);
                break;

            case 7:
                right = toArray(right);
                // fall through

            case 8199:
                return applyArithmeticArray(expression, toCurrency(left), right);

            case 4102:
                right = toArray(right);
                // fall through

            case 12294:
                return applyArithmeticArray(expression, toRange(left), right);

            case 4103:
                right = toArray(right);
                // fall through

            case 12295:
                return applyArithmeticArray(expression, toRange(toCurrency(left)), right);

            case 8198:
                break;

            default:
                throw newError("NumericArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Currency array on the left: a number or number array on the right is converted with
        // toCurrency and falls into the scalar currency case, where toArray wraps a scalar and
        // leaves an array as it is.
        case 8199:
            switch (right.valueType.value())
            {
            case 6:
            case 8198:
                right = toCurrency(right);
                // fall through

            case 7:
                right = toArray(right);
                break;

            case 4102:
            case 12294:
                right = toCurrency(right);
                // fall through

            case 4103:
            case 12295:
                return applyArithmeticArray(expression, toRange(left), toArray(right));

            case 8199:
                break;

            default:
                throw newError("NumericArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Boolean array on the left accepts only a scalar boolean, wrapped with toArray, or
        // another boolean array 8200.
        case 8200:
            switch (right.valueType.value())
            {
            case 8:
                right = toArray(right);
                break;

            case 8200:
                break;

            default:
                throw newError("BooleanArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Date array on the left: the pair is widened only when the right carries date-time. For
        // 15 and 8207 the left goes through toDateTime; for 4111 and 12303 it goes through
        // toDateTimeRange.
        case 8201:
            switch (right.valueType.value())
            {
            case 9:
                right = toArray(right);
                break;

            case 15:
                right = toArray(right);
                // fall through

            case 8207:
                return applyArithmeticArray(expression, toDateTime(left), right);

            case 4105:
                right = toArray(right);
                // fall through

            case 12297:
                return applyArithmeticArray(expression, toRange(left), right);

            case 4111:
                right = toArray(right);
                // fall through

            case 12303:
                return applyArithmeticArray(expression, toDateTimeRange(left), right);

            case 8201:
                break;

            default:
                throw newError("DateArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        case 8202:
            switch (right.valueType.value())
            {
            case 10:
                right = toArray(right);
                break;

            case 4106:
                right = toArray(right);
                // fall through

            case 12298:
                return applyArithmeticArray(expression, toRange(left), right);

            case 8202:
                break;

            default:
                throw newError("TimeArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        case 8203:
            switch (right.valueType.value())
            {
            case 11:
                right = toArray(right);
                break;

            case 4107:
                right = toArray(right);
                // fall through

            case 12299:
                return applyArithmeticArray(expression, toRange(left), right);

            case 8203:
                break;

            default:
                throw newError("StringArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Date-time array on the left: date-shaped right operands are widened with toDateTime
        // before the array or range steps, and the left changes only through toRange when the
        // right is a range.
        case 8207:
            switch (right.valueType.value())
            {
            case 9:
            case 8201:
                right = toDateTime(right);
                // fall through

            case 15:
                right = toArray(right);
                break;

            case 4105:
            case 12297:
                right = toDateTime(right);
                // fall through

            case 4111:
            case 12303:
                return applyArithmeticArray(expression, toRange(left), toArray(right));

            case 8207:
                break;

            default:
                throw newError("DateTimeArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Array of ranges on the left (12288 added) is already in its final shape, so only the
        // right is raised with toRangeArray. A currency right converts the left with toCurrency
        // instead.
        case 12294:
            switch (right.valueType.value())
            {
            case 6:
            case 4102:
            case 8198:
                right = toRangeArray(right);
                break;

            case 7:
            case 4103:
            case 8199:
            case 12295:
                return applyArithmeticArray(expression, toCurrency(left), toRangeArray(right));

            case 12294:
                break;

            default:
                throw newError("NumericArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Currency range array on the left: a number partner is converted with toCurrency and
        // falls through to toRangeArray, and only 12295 itself passes untouched.
        case 12295:
            switch (right.valueType.value())
            {
            case 6:
            case 4102:
            case 8198:
            case 12294:
                right = toCurrency(right);
                // fall through

            case 7:
            case 4103:
            case 8199:
                right = toRangeArray(right);
                break;

            case 12295:
                break;

            default:
                throw newError("NumericArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Date range array on the left: date partners are raised with toRangeArray, and date-time
        // partners convert the left with toDateTime as well.
        case 12297:
            switch (right.valueType.value())
            {
            case 9:
            case 4105:
            case 8201:
                right = toRangeArray(right);
                break;

            case 15:
            case 4111:
            case 8207:
            case 12303:
                return applyArithmeticArray(expression, toDateTime(left), toRangeArray(right));

            case 12297:
                break;

            default:
                throw newError("DateArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        case 12298:
            switch (right.valueType.value())
            {
            case 10:
            case 4106:
            case 8202:
                right = toRangeArray(right);
                break;

            case 12298:
                break;

            default:
                throw newError("TimeArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        case 12299:
            switch (right.valueType.value())
            {
            case 11:
            case 4107:
            case 8203:
                right = toRangeArray(right);
                break;

            case 12299:
                break;

            default:
                throw newError("StringArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // Date-time range array on the left: date shapes go through toDateTimeRange and then fall
        // into toRangeArray together with the date-time shapes.
        case 12303:
            switch (right.valueType.value())
            {
            case 9:
            case 4105:
            case 8201:
            case 12297:
                right = toDateTimeRange(right);
                // fall through

            case 15:
            case 4111:
            case 8207:
                right = toRangeArray(right);
                break;

            case 12303:
                break;

            default:
                throw newError("DateTimeArrayRequired", right);
            }
            return applyArithmeticArray(expression, left, right);

        // A left code with no case, such as a boolean range 4104, a boolean range array 12296 or
        // any unknown code, throws ValueRequired at the left node.
        default:
            throw newError("ValueRequired", left);
        }
    }

    /**
     * The flag is true when a currency operand took part, as checkAddOp traces it; a number
     * operand has already been converted with toCurrency in that case.
     */
    abstract ExpressionNode applyAddNumeric(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    /**
     * The first node is always the date-like operand. The flag is true when that operand was
     * written on the left and false when checkAddOp swapped the pair; the next three methods
     * follow the same rule.
     */
    abstract ExpressionNode applyAddDate(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyAddDateAndTime(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyAddTime(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyAddDateTime(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyAddString(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Receives operands already brought to matching collection shapes and base types by
     * checkAddOp, together with the original add node.
     */
    abstract ExpressionNode applyArithmeticArray(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Scalars only: any range or array on either side is rejected. Unlike checkAddOp, operands are
     * never swapped, so every apply method receives them in the written order. A number minus a
     * date therefore throws NumericRequired instead of reaching applySubtractDateNumber.
     */
    private ExpressionNode checkSubtractOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applySubtractNumeric(expression, left, right, false);

            // A number minus a currency converts the number first. The flag marks currency
            // arithmetic: true for 6 and 7, for 7 and 6 and for 7 and 7, and false only for 6 and
            // 6.
            case 7:
                return applySubtractNumeric(expression, toCurrency(left), right, true);

            default:
                throw newError("NumericRequired", right);
            }

        case 7:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            default:
                throw newError("NumericRequired", right);
            }
            return applySubtractNumeric(expression, left, right, true);

        case 9:
            switch (right.valueType.value())
            {
            case 6:
                return applySubtractDateNumber(expression, left, right);

            case 9:
                return applySubtractDates(expression, left, right);

            // A date minus a date-time widens the left with toDateTime, and a date-time minus a
            // date below widens the right, so applySubtractDateTimes always receives two date-time
            // values.
            case 15:
                return applySubtractDateTimes(expression, toDateTime(left), right);

            default:
                throw newError("NumberOrDateRequired", right);
            }

        case 10:
            switch (right.valueType.value())
            {
            case 6:
                return applySubtractTimeNumber(expression, left, right);

            case 10:
                return applySubtractTimes(expression, left, right);

            default:
                throw newError("NumberOrTimeRequired", right);
            }

        case 15:
            switch (right.valueType.value())
            {
            case 6:
                return applySubtractDateTimeNumber(expression, left, right);

            case 9:
                right = toDateTime(right);
                break;

            case 15:
                break;

            default:
                throw newError("NumberOrDateTimeRequired", right);
            }
            return applySubtractDateTimes(expression, left, right);

        default:
            // A range, an array or any other non-scalar left throws ScalarRequired at the left
            // node.
            throw newError("ScalarRequired", left);
        }
    }

    abstract ExpressionNode applySubtractNumeric(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applySubtractDateNumber(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applySubtractDates(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applySubtractTimeNumber(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applySubtractTimes(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applySubtractDateTimeNumber(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applySubtractDateTimes(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Scalars only, and no toCurrency runs here. A number times a currency and a currency times a
     * number reach applyMultiply unchanged with flag true, and number times number has flag false.
     * A currency times a currency throws NumberRequired at the right node.
     */
    private ExpressionNode checkMultiplyOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyMultiply(expression, left, right, false);

            case 7:
                return applyMultiply(expression, left, right, true);
            }
            throw newError("NumericRequired", right);

        case 7:
            switch (right.valueType.value())
            {
            case 6:
                return applyMultiply(expression, left, right, true);
            }
            throw newError("NumberRequired", right);
        }
        throw newError("NumericRequired", left);
    }

    abstract ExpressionNode applyMultiply(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    /**
     * Shared by kind codes 36, 39 and 41. The flags are false for number by number, true for
     * currency by number and false for currency by currency, so true marks only a currency divided
     * by a number. A number divided by a currency throws NumberRequired.
     */
    private ExpressionNode checkDivideOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyDivide(expression, left, right, false);
            }
            throw newError("NumberRequired", right);

        case 7:
            switch (right.valueType.value())
            {
            case 6:
                return applyDivide(expression, left, right, true);

            case 7:
                return applyDivide(expression, left, right, false);
            }
            throw newError("NumericRequired", right);
        }
        throw newError("NumericRequired", left);
    }

    abstract ExpressionNode applyDivide(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    /**
     * Same table as checkDivideOp except that currency with currency passes true, so the flag is
     * true whenever the left is currency. A number with a currency throws NumberRequired.
     */
    private ExpressionNode checkModOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyMod(expression, left, right, false);
            }
            throw newError("NumberRequired", right);

        case 7:
            switch (right.valueType.value())
            {
            case 6:
                return applyMod(expression, left, right, true);

            case 7:
                return applyMod(expression, left, right, true);
            }
            throw newError("NumericRequired", right);
        }
        throw newError("NumericRequired", left);
    }

    abstract ExpressionNode applyMod(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    /**
     * Accepts only two scalar numbers. A currency on either side throws NumberRequired, and the
     * apply method takes no flag.
     */
    private ExpressionNode checkIntDivOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyIntDiv(expression, left, right);
            }
            throw newError("NumberRequired", right);
        }
        throw newError("NumberRequired", left);
    }

    abstract ExpressionNode applyIntDiv(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
	 * Converts both operands to strings and checks the resulting string
	 * concatenation.
	 **/
    private ExpressionNode checkConcatenateOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        // Non-string scalars of the six listed base types are wrapped in a ToText call by toText,
        // and strings pass unchanged. Ranges, arrays and unknown codes throw ValueRequired.
        // Example: a number and a date become two ToText call nodes.
        switch (left.valueType.value())
        {
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 15:
            left = toText(left);
            break;

        case 11:
            break;

        default:
            throw newError("ValueRequired", left);
        }
        switch (right.valueType.value())
        {
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 15:
            right = toText(right);
            break;

        case 11:
            break;

        default:
            throw newError("ValueRequired", right);
        }
        // Instead of calling an apply method, a new node of the concatenation kind is built around
        // the converted operands and sent back through checkExpression, so it is checked again by
        // whatever handler that kind selects.
        BinaryNode concatenation = new BinaryNode(expression, ExpressionKind.concatenation);
        concatenation.setLeft(left);
        concatenation.setRight(right);
        return checkExpression(concatenation);
    }

    /**
     * Kinds 61 and 62. Scalar against scalar goes to applyEquality. A scalar against a range,
     * array or array of ranges goes to applyWithRange, applyWithArray or applyWithRangeArray, with
     * the scalar always first. The flag is true when the scalar was written on the left and false
     * after a swap; for example, a number range compared with 3 calls applyWithRange(node, 3,
     * range, false). Two collections never match, and the right throws a Required error.
     */
    private ExpressionNode checkEqualityOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyEquality(expression, left, right);

            // Number against currency: the number side is the one converted, whichever side it
            // stands on, so both compared values carry the currency base.
            case 7:
                return applyEquality(expression, toCurrency(left), right);

            case 4102:
                return applyWithRange(expression, left, right, true);

            case 4103:
                return applyWithRange(expression, toCurrency(left), right, true);

            case 8198:
                return applyWithArray(expression, left, right, true);

            case 8199:
                return applyWithArray(expression, toCurrency(left), right, true);

            case 12294:
                return applyWithRangeArray(expression, left, right, true);

            case 12295:
                return applyWithRangeArray(expression, toCurrency(left), right, true);

            default:
                throw newError("NumericRequired", right);
            }

        case 7:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            case 4102:
                right = toCurrency(right);
                // fall through

            case 4103:
                return applyWithRange(expression, left, right, true);

            case 8198:
                right = toCurrency(right);
                // fall through

            case 8199:
                return applyWithArray(expression, left, right, true);

            case 12294:
                right = toCurrency(right);
                // fall through

            case 12295:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("NumericRequired", right);
            }
            return applyEquality(expression, left, right);

        case 8:
            switch (right.valueType.value())
            {
            case 8:
                return applyEquality(expression, left, right);

            case 8200:
                return applyWithArray(expression, left, right, true);

            default:
                throw newError("BooleanRequired", right);
            }

        case 9:
            switch (right.valueType.value())
            {
            case 9:
                return applyEquality(expression, left, right);

            // A date against a date-time: the date is made a range and then widened with
            // toDateTime, and the date-time scalar goes first with flag false because it came from
            // the right. The date-time against date case below builds the same pair with flag
            // true.
            case 15:
                return applyWithRange(expression, right, toDateTime(toRange(left)), false);

            case 4105:
                return applyWithRange(expression, left, right, true);

            case 4111:
                return applyWithRange(expression, toDateTime(left), right, true);

            case 8201:
                return applyWithArray(expression, left, right, true);

            case 8207:
                return applyWithArray(expression, toDateTime(left), right, true);

            case 12297:
                return applyWithRangeArray(expression, left, right, true);

            case 12303:
                return applyWithRangeArray(expression, toDateTime(left), right, true);

            default:
                throw newError("DateRequired", right);
            }

        case 10:
            switch (right.valueType.value())
            {
            case 10:
                return applyEquality(expression, left, right);

            case 4106:
                return applyWithRange(expression, left, right, true);

            case 8202:
                return applyWithArray(expression, left, right, true);

            case 12298:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("TimeRequired", right);
            }

        case 11:
            switch (right.valueType.value())
            {
            case 11:
                return applyEquality(expression, left, right);

            case 4107:
                return applyWithRange(expression, left, right, true);

            case 8203:
                return applyWithArray(expression, left, right, true);

            case 12299:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("StringRequired", right);
            }

        // Date-time on the left: date-shaped right operands go through toRange and then
        // toDateTime. A date array 8201 therefore takes both steps and is compared with
        // applyWithRangeArray rather than applyWithArray, while a date-time array 8207 stays on
        // applyWithArray.
        case 15:
            switch (right.valueType.value())
            {
            case 9:
                right = toRange(right);
                // fall through

            case 4105:
                right = toDateTime(right);
                break;

            case 15:
                return applyEquality(expression, left, right);

            case 4111:
                break;

            case 8201:
                right = toRange(right);
                // fall through

            case 12297:
                right = toDateTime(right);
                // fall through

            case 12303:
                return applyWithRangeArray(expression, left, right, true);

            case 8207:
                return applyWithArray(expression, left, right, true);

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyWithRange(expression, left, right, true);

        // From here the left is a collection, and the right must be a scalar of the same base
        // type, or number with currency, or date with date-time. The scalar moves to the first
        // argument and the flag is false.
        case 4102:
            switch (right.valueType.value())
            {
            case 6:
                return applyWithRange(expression, right, left, false);

            case 7:
                return applyWithRange(expression, right, toCurrency(left), false);

            default:
                throw newError("NumericRequired", right);
            }

        case 4103:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            default:
                throw newError("NumericRequired", right);
            }
            return applyWithRange(expression, right, left, false);

        case 4105:
            switch (right.valueType.value())
            {
            case 9:
                return applyWithRange(expression, right, left, false);

            case 15:
                return applyWithRange(expression, right, toDateTime(left), false);

            default:
                throw newError("DateRequired", right);
            }

        case 4106:
            switch (right.valueType.value())
            {
            case 10:
                return applyWithRange(expression, right, left, false);

            default:
                throw newError("TimeRequired", right);
            }

        case 4107:
            switch (right.valueType.value())
            {
            case 11:
                return applyWithRange(expression, right, left, false);

            default:
                throw newError("StringRequired", right);
            }

        case 4111:
            switch (right.valueType.value())
            {
            case 9:
                right = toDateTime(right);
                break;

            case 15:
                break;

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyWithRange(expression, right, left, false);

        case 8198:
            switch (right.valueType.value())
            {
            case 6:
                return applyWithArray(expression, right, left, false);

            case 7:
                return applyWithArray(expression, right, toCurrency(left), false);

            default:
                throw newError("NumericRequired", right);
            }

        case 8199:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            default:
                throw newError("NumericRequired", right);
            }
            return applyWithArray(expression, right, left, false);

        case 8200:
            switch (right.valueType.value())
            {
            case 8:
                return applyWithArray(expression, right, left, false);

            default:
                throw newError("BooleanRequired", right);
            }

        case 8201:
            switch (right.valueType.value())
            {
            case 9:
                return applyWithArray(expression, right, left, false);

            case 15:
                return applyWithArray(expression, right, toDateTime(left), false);

            default:
                throw newError("DateRequired", right);
            }

        case 8202:
            switch (right.valueType.value())
            {
            case 10:
                return applyWithArray(expression, right, left, false);

            default:
                throw newError("TimeRequired", right);
            }

        case 8203:
            switch (right.valueType.value())
            {
            case 11:
                return applyWithArray(expression, right, left, false);

            default:
                throw newError("StringRequired", right);
            }

        case 8207:
            switch (right.valueType.value())
            {
            case 9:
                right = toDateTime(right);
                break;

            case 15:
                break;

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyWithArray(expression, right, left, false);

        case 12294:
            switch (right.valueType.value())
            {
            case 6:
                return applyWithRangeArray(expression, right, left, false);

            case 7:
                return applyWithRangeArray(expression, right, toCurrency(left), false);

            default:
                throw newError("NumericRequired", right);
            }

        case 12295:
            switch (right.valueType.value())
            {
            case 6:
                right = toCurrency(right);
                break;

            case 7:
                break;

            default:
                throw newError("NumericRequired", right);
            }
            return applyWithRangeArray(expression, right, left, false);

        case 12297:
            switch (right.valueType.value())
            {
            case 9:
                return applyWithRangeArray(expression, right, left, false);

            case 15:
                return applyWithRangeArray(expression, right, toDateTime(left), false);

            default:
                throw newError("DateRequired", right);
            }

        case 12298:
            switch (right.valueType.value())
            {
            case 10:
                return applyWithRangeArray(expression, right, left, false);

            default:
                throw newError("TimeRequired", right);
            }

        case 12299:
            switch (right.valueType.value())
            {
            case 11:
                return applyWithRangeArray(expression, right, left, false);

            default:
                throw newError("StringRequired", right);
            }

        case 12303:
            switch (right.valueType.value())
            {
            case 9:
                right = toDateTime(right);
                break;

            case 15:
                break;

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyWithRangeArray(expression, right, left, false);

        // Boolean ranges, arrays of boolean ranges and any unknown code have no case and throw
        // ValueRequired at the left node.
        default:
            throw newError("ValueRequired", left);
        }
    }

    /**
     * Kind 56. Only a scalar may stand on the left, and the right must be a collection of a
     * matching base type, so the scalar is always first and the flag always true. String in string
     * is the one scalar pair and goes to applyStringIn. A collection on the left, such as a number
     * range, throws ValueRequired, and number in number throws NumericRangeOrArrayRequired.
     */
    private ExpressionNode checkInRangeOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 4102:
                return applyWithRange(expression, left, right, true);

            case 4103:
                return applyWithRange(expression, toCurrency(left), right, true);

            case 8198:
                return applyWithArray(expression, left, right, true);

            case 8199:
                return applyWithArray(expression, toCurrency(left), right, true);

            case 12294:
                return applyWithRangeArray(expression, left, right, true);

            case 12295:
                return applyWithRangeArray(expression, toCurrency(left), right, true);

            default:
                throw newError("NumericRangeOrArrayRequired", right);
            }

        // A currency in a number collection converts the collection with toCurrency, while a
        // number in a currency collection converts the number, as the case above shows.
        case 7:
            switch (right.valueType.value())
            {
            case 4102:
                right = toCurrency(right);
                break;

            case 4103:
                break;

            case 8198:
                right = toCurrency(right);
                // fall through

            case 8199:
                return applyWithArray(expression, left, right, true);

            case 12294:
                right = toCurrency(right);
                // fall through

            case 12295:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("NumericRangeOrArrayRequired", right);
            }
            return applyWithRange(expression, left, right, true);

        case 8:
            switch (right.valueType.value())
            {
            case 8200:
                return applyWithArray(expression, left, right, true);

            default:
                throw newError("BooleanArrayRequired", right);
            }

        case 9:
            switch (right.valueType.value())
            {
            case 4105:
                return applyWithRange(expression, left, right, true);

            case 4111:
                return applyWithRange(expression, toDateTime(left), right, true);

            case 8201:
                return applyWithArray(expression, left, right, true);

            case 8207:
                return applyWithArray(expression, toDateTime(left), right, true);

            case 12297:
                return applyWithRangeArray(expression, left, right, true);

            case 12303:
                return applyWithRangeArray(expression, toDateTime(left), right, true);

            default:
                throw newError("DateRangeOrArrayRequired", right);
            }

        case 10:
            switch (right.valueType.value())
            {
            case 4106:
                return applyWithRange(expression, left, right, true);

            case 8202:
                return applyWithArray(expression, left, right, true);

            case 12298:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("TimeRangeOrArrayRequired", right);
            }

        case 11:
            switch (right.valueType.value())
            {
            case 11:
                return applyStringIn(expression, left, right);

            case 4107:
                return applyWithRange(expression, left, right, true);

            case 8203:
                return applyWithArray(expression, left, right, true);

            case 12299:
                return applyWithRangeArray(expression, left, right, true);

            default:
                throw newError("StringOrRangeOrArrayRequired", right);
            }

        // A date-time in a date collection follows the same widening as checkEqualityOp: toRange
        // and then toDateTime, with a date array ending in applyWithRangeArray.
        case 15:
            switch (right.valueType.value())
            {
            case 9:
                right = toRange(right);
                // fall through

            case 4105:
                right = toDateTime(right);
                break;

            case 4111:
                break;

            case 8201:
                right = toRange(right);
                // fall through

            case 12297:
                right = toDateTime(right);
                // fall through

            case 12303:
                return applyWithRangeArray(expression, left, right, true);

            case 8207:
                return applyWithArray(expression, left, right, true);

            default:
                throw newError("DateTimeRangeOrArrayRequired", right);
            }
            return applyWithRange(expression, left, right, true);

        default:
            throw newError("ValueRequired", left);
        }
    }

    /**
     * Kinds 57 to 60. Works like checkEqualityOp without arrays: scalars go to applyOrdering, and
     * a scalar against a range goes to applyOrderingWithRange. The scalar comes first, and the
     * flag is true only when it was written on the left. Boolean and array operands fail; on the
     * left this is NonBooleanRequired.
     */
    private ExpressionNode checkOrderingOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 6:
            switch (right.valueType.value())
            {
            case 6:
                return applyOrdering(expression, left, right);

            case 7:
                return applyOrdering(expression, toCurrency(left), right);

            case 4102:
                return applyOrderingWithRange(expression, left, right, true);

            case 4103:
                return applyOrderingWithRange(expression, toCurrency(left), right, true);

            default:
                throw newError("NumericRequired", right);
            }

        case 7:
            switch (right.valueType.value())
            {
            // Currency compared with the number 5 calls applyOrdering(node, currency,
            // toCurrency(5)); the number side is converted in whichever position it stands.
            case 6:
                return applyOrdering(expression, left, toCurrency(right));

            case 7:
                return applyOrdering(expression, left, right);

            case 4102:
                return applyOrderingWithRange(expression, left, toCurrency(right), true);

            case 4103:
                return applyOrderingWithRange(expression, left, right, true);

            default:
                throw newError("NumericRequired", right);
            }

        case 9:
            switch (right.valueType.value())
            {
            case 9:
                return applyOrdering(expression, left, right);

            case 15:
                // A date against a date-time uses the same widening as checkEqualityOp: the date
                // becomes a range and then a date-time range, and the scalar date-time goes first
                // with flag false.
                return applyOrderingWithRange(expression, right, toDateTime(toRange(left)), false);

            case 4105:
                return applyOrderingWithRange(expression, left, right, true);

            case 4111:
                return applyOrderingWithRange(expression, toDateTime(left), right, true);

            default:
                throw newError("DateRequired", right);
            }

        case 10:
            switch (right.valueType.value())
            {
            case 10:
                return applyOrdering(expression, left, right);

            case 4106:
                return applyOrderingWithRange(expression, left, right, true);

            default:
                throw newError("TimeRequired", right);
            }

        case 11:
            switch (right.valueType.value())
            {
            case 11:
                return applyOrdering(expression, left, right);

            case 4107:
                return applyOrderingWithRange(expression, left, right, true);

            default:
                throw newError("StringRequired", right);
            }

        case 15:
            switch (right.valueType.value())
            {
            case 9:
                right = toRange(right);
                // fall through

            case 4105:
                right = toDateTime(right);
                break;

            case 15:
                return applyOrdering(expression, left, right);

            case 4111:
                break;

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyOrderingWithRange(expression, left, right, true);

        case 4102:
            switch (right.valueType.value())
            {
            case 6:
                return applyOrderingWithRange(expression, right, left, false);

            case 7:
                return applyOrderingWithRange(expression, right, toCurrency(left), false);

            default:
                throw newError("NumericRequired", right);
            }

        case 4103:
            switch (right.valueType.value())
            {
            // A currency range with a number converts the number and moves it first, giving
            // applyOrderingWithRange(node, toCurrency(number), range, false).
            case 6:
                return applyOrderingWithRange(expression, toCurrency(right), left, false);

            case 7:
                return applyOrderingWithRange(expression, right, left, false);

            default:
                throw newError("NumericRequired", right);
            }

        case 4105:
            switch (right.valueType.value())
            {
            case 9:
                return applyOrderingWithRange(expression, right, left, false);

            case 15:
                return applyOrderingWithRange(expression, right, toDateTime(left), false);

            default:
                throw newError("DateRequired", right);
            }

        case 4106:
            switch (right.valueType.value())
            {
            case 10:
                return applyOrderingWithRange(expression, right, left, false);

            default:
                throw newError("TimeRequired", right);
            }

        case 4107:
            switch (right.valueType.value())
            {
            case 11:
                return applyOrderingWithRange(expression, right, left, false);

            default:
                throw newError("StringRequired", right);
            }

        case 4111:
            switch (right.valueType.value())
            {
            case 9:
                right = toDateTime(right);
                break;

            case 15:
                break;

            default:
                throw newError("DateTimeRequired", right);
            }
            return applyOrderingWithRange(expression, right, left, false);

        // Any left code without a case, including arrays and every boolean shape, throws
        // NonBooleanRequired.
        default:
            throw newError("NonBooleanRequired", left);
        }
    }

    abstract ExpressionNode applyEquality(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyOrdering(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * The first node is the scalar and the second the collection. The flag is true when the scalar
     * was written on the left and false when the check swapped them; applyWithArray,
     * applyWithRangeArray and applyOrderingWithRange follow the same order.
     */
    abstract ExpressionNode applyWithRange(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyWithArray(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyWithRangeArray(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    abstract ExpressionNode applyStringIn(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyOrderingWithRange(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1, boolean flag) throws FormulaException;

    /**
     * Kinds 47 to 50; package-private, so a subclass can replace it. Both sides must be
     * non-boolean scalars. Mixed types are allowed only for number with currency, converted with
     * toCurrency, and for date with date-time, converted to date-time. Example: a string with a
     * number throws IncompatibleOperands at the right node.
     */
    ExpressionNode checkBinaryOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        // The left is tested first, so when both operands are unsuitable the error names the left
        // one.
        if (left.valueType.getBaseFormulaValueType() == FormulaValueType.bool ||
                left.valueType.isArray() || left.valueType.isRange())
            throw newError("NonBooleanRequired", left);
        if (right.valueType.getBaseFormulaValueType() == FormulaValueType.bool ||
                right.valueType.isArray() || right.valueType.isRange())
            throw newError("NonBooleanRequired", right);
        // A left date goes through toDateTime while a right date goes through toDateTimeScalar.
        // Both give a scalar date-time, but the conversion nodes have the dateTimeConversion and
        // scalarDateTimeConversion kinds respectively.
        if (left.valueType != right.valueType)
            if (left.valueType == FormulaValueType.number &&
                    right.valueType == FormulaValueType.currency)
                left = toCurrency(left);
            else if (left.valueType == FormulaValueType.currency &&
                    right.valueType == FormulaValueType.number)
                right = toCurrency(right);
            else if (left.valueType == FormulaValueType.date &&
                    right.valueType == FormulaValueType.dateTime)
                left = toDateTime(left);
            else if (left.valueType == FormulaValueType.dateTime &&
                    right.valueType == FormulaValueType.date)
                right = toDateTimeScalar(right);
            else
                throw newError("IncompatibleOperands", right);
        return applyBinaryOp(expression, left, right);
    }

    /**
     * Kinds 51 to 54. Unlike checkBinaryOp, a boolean scalar is allowed here. Only ranges and
     * arrays of any type are refused, with NonBooleanRequired, and the remaining type rules are
     * left to applyNot.
     */
    ExpressionNode checkNotOp(UnaryNode expression) throws FormulaException
    {
        ExpressionNode operand = checkExpression(expression.peekOperand());
        if (operand == null)
            return null;
        if (operand.valueType.isArray() || operand.valueType.isRange())
            throw newError("NonBooleanRequired", operand);
        return applyNot(expression, operand);
    }

    abstract ExpressionNode applyBinaryOp(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyNot(UnaryNode unarynode, ExpressionNode expressionnode) throws FormulaException;

    /**
     * Kind 116. Borrows an array of childCount slots from ObjectPool through the environment,
     * checks each child in order into it, and calls applyFunctionCall with the filled array. A
     * null child result returns null at once. The finally block hands the array back on that path,
     * on success and when an exception is thrown.
     */
    private ExpressionNode checkFunctionCall(ArrayNode expression) throws FormulaException
    {
        ExpressionNode result;
        int childCount = expression.getChildCount();
        // The array goes back through releaseExpressionNodes as soon as applyFunctionCall returns,
        // so an implementation that needs the arguments later should copy them rather than keep
        // the array itself.
        ExpressionNode[] arguments = ObjectPool.acquireExpressionNodes(childCount, environment);
        try
        {
            for (int i = 0; i < childCount; i++)
            {
                ExpressionNode argument = checkWithArray(expression.getChild(i), arguments);
                if (argument == null)
                    return null;
                arguments[i] = argument;
            }
            result = applyFunctionCall(expression, arguments);
        }
        finally
        {
            ObjectPool.releaseExpressionNodes(arguments, environment);
        }
        return result;
    }

    /**
     * Receives the checked arguments in the order of the node's children, one per child; the array
     * length equals the child count only if the pool returns an array of that exact size.
     */
    abstract ExpressionNode applyFunctionCall(ArrayNode arraynode, ExpressionNode[] aexpressionnode) throws FormulaException;

    /**
     * Kind 92. The left is turned into its reference form before checking, and the checked result
     * must have the variableReference kind, or ArrayVariableRequired is thrown. The right is
     * checked with plain checkExpression, and its value type is not tested here.
     */
    private ExpressionNode checkArrayAccess(ArrayAccessNode expression) throws FormulaException
    {
        // toReference runs on the unchecked left, so checkExpression dispatches on the new node's
        // kind, not the original one.
        ExpressionNode left = checkExpression(toReference(expression.getLeft()));
        ExpressionNode right = checkExpression(expression.getRight());
        if (left == null || right == null)
            return null;
        if (left.kind == ExpressionKind.variableReference)
            return applyArrayAccess(expression, left, right);
        throw newError("ArrayVariableRequired", left);
    }

    abstract ExpressionNode applyArrayAccess(ArrayAccessNode arrayaccessnode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Kind 118. A string takes a number index, sent to applyStringIndex, or a number range, sent
     * to applyStringRange. An array or array of ranges of any listed base takes the same two index
     * types through applyIndexNumber and applyIndexRange. Plain ranges and non-string scalars on
     * the left throw StringOrArrayRequired. Example: a string indexed by a currency value throws
     * NumberOrRangeRequired.
     */
    private ExpressionNode checkStringOrArrayOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        switch (left.valueType.value())
        {
        case 11:
            switch (right.valueType.value())
            {
            case 6:
                return applyStringIndex(expression, left, right);

            case 4102:
                return applyStringRange(expression, left, right);
            }
            throw newError("NumberOrRangeRequired", right);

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
            switch (right.valueType.value())
            {
            case 6:
                return applyIndexNumber(expression, left, right);

            case 4102:
                return applyIndexRange(expression, left, right);
            }
            throw newError("NumberOrRangeRequired", right);
        }
        throw newError("StringOrArrayRequired", left);
    }

    /**
     * Kind 119. Copies the two unchecked operands into a new node of the subscript kind and calls
     * checkStringOrArrayOp directly. The apply methods therefore receive that new node instead of
     * the original, and no second dispatch takes place.
     */
    private ExpressionNode checkIndexedOp(BinaryNode expression) throws FormulaException
    {
        BinaryNode indexed = new BinaryNode(expression, ExpressionKind.subscript);
        indexed.setLeft(expression.peekLeft());
        indexed.setRight(expression.peekRight());
        return checkStringOrArrayOp(indexed);
    }

    /**
     * Kind 139. Both sides use plain checkExpression. The left needs an array value type and the
     * right exactly the scalar number type, so a currency index or a number range throws
     * NumberRequired.
     */
    private ExpressionNode checkArrayIndexedOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkExpression(expression.peekRight());
        if (left == null || right == null)
            return null;
        if (!left.valueType.isArray())
            throw newError("ArrayVariableRequired", left);
        if (right.valueType != FormulaValueType.number)
            throw newError("NumberRequired", right);
        return applyArrayIndex(expression, left, right);
    }

    abstract ExpressionNode applyStringIndex(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyStringRange(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyIndexNumber(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyIndexRange(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyArrayIndex(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Kind 29. As in checkArrayAccess, the left goes through toReference first. After checking,
     * its kind code selects applyAssign (138) or applyAssignVariable (139), and any other kind
     * throws VariableRequired at the left node. No value type compatibility between the two sides
     * is tested here.
     */
    private ExpressionNode checkVariableAssign(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(toReference(expression.peekLeft()));
        ExpressionNode right = checkExpression(expression.peekRight());
        if (left == null || right == null)
            return null;
        switch (left.kind.value())
        {
        case 138:
            return applyAssign(expression, left, right);

        case 139:
            return applyAssignVariable(expression, left, right);
        }
        throw newError("VariableRequired", left);
    }

    abstract ExpressionNode applyAssign(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyAssignVariable(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode visitArray(ChainNode chainnode) throws FormulaException;

    abstract ExpressionNode visitArrayRef(ChainNode chainnode) throws FormulaException;

    /**
     * Kinds 65, 66 and 67 share one rule in this and the next two methods: each side must be
     * exactly the scalar boolean type, so a boolean array or range fails, and the left is tested
     * first.
     */
    private ExpressionNode checkAndOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        if (left.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", left);
        if (right.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", right);
        return applyAnd(expression, left, right);
    }

    abstract ExpressionNode applyAnd(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    private ExpressionNode checkOrOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        if (left.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", left);
        if (right.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", right);
        return applyOr(expression, left, right);
    }

    abstract ExpressionNode applyOr(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    private ExpressionNode checkXorOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        if (left.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", left);
        if (right.valueType != FormulaValueType.bool)
            throw newError("BooleanRequired", right);
        return applyXor(expression, left, right);
    }

    abstract ExpressionNode applyXor(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Kind 91. The left must be a scalar string. A scalar string on the right goes to
     * applyStringLike and a string array 8203 to applyStringMatch, while a string range throws
     * StringOrArrayRequired.
     */
    private ExpressionNode checkStringMatchOp(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        if (left.valueType != FormulaValueType.string)
            throw newError("StringRequired", left);
        switch (right.valueType.value())
        {
        case 11:
            return applyStringLike(expression, left, right);

        case 8203:
            return applyStringMatch(expression, left, right);
        }
        throw newError("StringOrArrayRequired", right);
    }

    abstract ExpressionNode applyStringLike(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyStringMatch(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    /**
     * Kind 90 uses the same left and right rule as checkStringMatchOp, with applyConcat and
     * applyStringAppend, and reports an unsuitable right side as StringRequired. No ToText
     * conversion happens here, unlike in checkConcatenateOp.
     */
    private ExpressionNode checkStringConcat(BinaryNode expression) throws FormulaException
    {
        ExpressionNode left = checkExpression(expression.peekLeft());
        ExpressionNode right = checkWithOperand(expression.peekRight(), left);
        if (left == null || right == null)
            return null;
        if (left.valueType != FormulaValueType.string)
            throw newError("StringRequired", left);
        switch (right.valueType.value())
        {
        case 11:
            return applyConcat(expression, left, right);

        case 8203:
            return applyStringAppend(expression, left, right);
        }
        throw newError("StringRequired", right);
    }

    abstract ExpressionNode applyConcat(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode applyStringAppend(BinaryNode binarynode, ExpressionNode expressionnode, ExpressionNode expressionnode1) throws FormulaException;

    abstract ExpressionNode visitArrayLiteral(ChainNode chainnode) throws FormulaException;

    abstract ExpressionNode visitArrayRange(ChainNode chainnode) throws FormulaException;

    abstract ExpressionNode visitCallNode(ArrayNode arraynode) throws FormulaException;

    abstract ExpressionNode visitMember(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitMemberRef(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitCallRef(ArrayNode arraynode) throws FormulaException;

    abstract ExpressionNode visitLookup(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitLookupRef(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitRange(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitRangeRef(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitIndexed(IfNode ifnode) throws FormulaException;

    abstract ExpressionNode visitConstant(OptionalArgsFormula optionalargsformula) throws FormulaException;

    abstract ExpressionNode visitUnary(ExitNode exitnode) throws FormulaException;

    abstract ExpressionNode visitUnaryRef(ExitNode exitnode) throws FormulaException;

    abstract ExpressionNode visitSpecial(ExitNode exitnode) throws FormulaException;

    abstract ExpressionNode visitNumberLiteral(DelimitedNameFormula delimitednameformula) throws FormulaException;

    abstract ExpressionNode visitStringLiteral(FunctionDefinitionNode functiondefinitionnode) throws FormulaException;

    /**
     * Kind 8. Uses the same pooled-array pattern as checkFunctionCall, for FunctionCallNode and
     * applyCall, including the early null return and the release in finally. It is
     * package-private, so a subclass may override it.
     */
    ExpressionNode checkCall(FunctionCallNode expression) throws FormulaException
    {
        ExpressionNode result;
        int childCount = expression.getChildCount();
        ExpressionNode[] arguments = ObjectPool.acquireExpressionNodes(childCount, environment);
        try
        {
            for (int i = 0; i < childCount; i++)
            {
                ExpressionNode argument = checkWithArray(expression.getChild(i), arguments);
                if (argument == null)
                    return null;
                arguments[i] = argument;
            }
            result = applyCall(expression, arguments);
        }
        finally
        {
            ObjectPool.releaseExpressionNodes(arguments, environment);
        }
        return result;
    }

    abstract ExpressionNode applyCall(FunctionCallNode functioncallnode, ExpressionNode[] aexpressionnode) throws FormulaException;

    /**
     * Works from the value type alone. A node whose base is already currency comes back as is. Any
     * other node must be numeric, as Assertions.check demands, and is wrapped in a
     * currencyConversion node that keeps its shape. Example: a number array 8198 becomes a
     * conversion node typed currencyArray around the original node.
     */
    static ExpressionNode toCurrency(ExpressionNode expression)
    {
        if (expression.valueType.getBaseFormulaValueType() == FormulaValueType.currency)
            return expression;
        Assertions.check(expression.valueType.isNumeric());
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.currencyConversion);
        conversion.setOperand(expression);
        // isRangeArray is tested first so that an array of ranges keeps that combined shape,
        // whatever isArray or isRange report for it.
        conversion.valueType = expression.valueType.isRangeArray() ? FormulaValueType.currencyRangeArray
                : expression.valueType.isArray() ? FormulaValueType.currencyArray
                : expression.valueType.isRange() ? FormulaValueType.currencyRange : FormulaValueType.currency;
        return conversion;
    }

    /**
     * Same pattern for date to date-time: date-time input returns unchanged, anything else must
     * have a date base, and the dateTimeConversion node keeps the range, array or range-array
     * shape.
     */
    static ExpressionNode toDateTime(ExpressionNode expression)
    {
        if (expression.valueType.getBaseFormulaValueType() == FormulaValueType.dateTime)
            return expression;
        Assertions.check(expression.valueType.getBaseFormulaValueType() == FormulaValueType.date);
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.dateTimeConversion);
        conversion.setOperand(expression);
        conversion.valueType = expression.valueType.isRangeArray() ? FormulaValueType.dateTimeRangeArray
                : expression.valueType.isArray() ? FormulaValueType.dateTimeArray
                : expression.valueType.isRange() ? FormulaValueType.dateTimeRange : FormulaValueType.dateTime;
        return conversion;
    }

    /**
     * Scalar-only form: only the exact dateTime type is returned as is and only the exact date
     * type is accepted, so a date range fails the assertion instead of being converted.
     */
    static ExpressionNode toDateTimeScalar(ExpressionNode expression)
    {
        if (expression.valueType == FormulaValueType.dateTime)
            return expression;
        Assertions.check(expression.valueType == FormulaValueType.date);
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.scalarDateTimeConversion);
        conversion.setOperand(expression);
        conversion.valueType = FormulaValueType.dateTime;
        return conversion;
    }

    /**
     * The result is always ranged. A scalar date or a date range becomes dateTimeRange and a date
     * array becomes dateTimeRangeArray, in one dateTimeRangeConversion node without a separate
     * rangeConversion. Input whose non-array type is already dateTimeRange is returned unchanged.
     */
    static ExpressionNode toDateTimeRange(ExpressionNode expression)
    {
        if (expression.valueType.getNonArrayFormulaValueType() == FormulaValueType.dateTimeRange)
            return expression;
        Assertions.check(expression.valueType.getBaseFormulaValueType() == FormulaValueType.date);
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.dateTimeRangeConversion);
        conversion.setOperand(expression);
        conversion.valueType = expression.valueType.isArray() ? FormulaValueType.dateTimeRangeArray : FormulaValueType.dateTimeRange;
        return conversion;
    }

    /**
	 * Wraps a scalar in a call of the ToText function.
	 **/
    ExpressionNode toText(ExpressionNode expression)
    {
        // Strings come back unchanged; any other input must be a scalar. The function is looked up
        // by the name totext through the environment's function manager with the current syntax.
        // The call node carries the name ToText, the expression as its single child and the string
        // type, and it is not checked here.
        if (expression.valueType == FormulaValueType.string)
            return expression;
        Assertions.check(!expression.valueType.isRange() && !expression.valueType.isArray());
        String functionName = "totext";
        FormulaInfo.Syntax syntax = environment.getFormulaInfo().getSyntax();
        FormulaFunction function = environment.getFormulaService().getFunctionManager().findFunction(functionName, syntax);
        FunctionCallNode call = new FunctionCallNode(expression, "ToText", function);
        call.addChild(expression);
        call.valueType = FormulaValueType.string;
        return call;
    }

    /**
     * Any node whose type reports isRange comes back as is. Boolean input throws
     * NonBooleanRequired, so toRangeArray and coerce can fail on a boolean. Otherwise a
     * rangeConversion node takes the type given by getRangeFormulaValueType.
     */
    ExpressionNode toRange(ExpressionNode expression) throws FormulaException
    {
        if (expression.valueType.isRange())
            return expression;
        if (expression.valueType.getBaseFormulaValueType() == FormulaValueType.bool)
            throw newError("NonBooleanRequired", expression);
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.rangeConversion);
        conversion.setOperand(expression);
        conversion.valueType = expression.valueType.getRangeFormulaValueType();
        return conversion;
    }

    /**
     * Never throws: array input is returned as is, and anything else, boolean included, gets an
     * arrayConversion node typed by getArrayFormulaValueType.
     */
    ExpressionNode toArray(ExpressionNode expression)
    {
        if (expression.valueType.isArray())
            return expression;
        UnaryNode conversion = new UnaryNode(expression, ExpressionKind.arrayConversion);
        conversion.setOperand(expression);
        conversion.valueType = expression.valueType.getArrayFormulaValueType();
        return conversion;
    }

    /**
     * Range first, then array: the range step may throw for booleans, and toArray leaves the
     * result alone when the range type already reports isArray.
     */
    ExpressionNode toRangeArray(ExpressionNode expression) throws FormulaException
    {
        return toArray(toRange(expression));
    }

    /**
	 * Turns a variable, function or subscript expression into the node kind
	 * used as the target of an assignment.
	 **/
    static ExpressionNode toReference(ExpressionNode expression)
    {
        // Kind 7 becomes a NamedReferenceNode and kind 14 a VariableNode of the variableReference
        // kind. Kind 119 becomes an elementReference node whose left is converted recursively and
        // whose right is kept, so nested subscripts turn into nested references. Any other node is
        // returned itself, and the callers decide from its checked kind.
        switch (expression.kind.value())
        {
        case 7:
            return new NamedReferenceNode((NamedNode)expression);

        case 14:
            return new VariableNode((VariableNode)expression, ExpressionKind.variableReference);

        case 119:
        {
            BinaryNode element = new BinaryNode((BinaryNode)expression, ExpressionKind.elementReference);
            element.setLeft(toReference(((BinaryNode)expression).peekLeft()));
            element.setRight(((BinaryNode)expression).peekRight());
            return element;
        }

        default:
            return expression;
        }
    }

    /**
     * Public entry for bringing a checked node to a required type. The steps run in a fixed order:
     * number to currency, then range, then date to date-time, then array. A date coerced to a
     * date-time range therefore first becomes a date range, which toDateTime then widens. An exact
     * match, the unknown target or a null expression returns the input. A pair with no step, such
     * as string to number, comes back with its own type and no error.
     */
    public ExpressionNode coerce(ExpressionNode expression, FormulaValueType type) throws FormulaException
    {
        if (expression == null)
            return null;
        if (expression.valueType != type && type != FormulaValueType.unknown)
        {
            FormulaValueType baseType = expression.valueType.getBaseFormulaValueType();
            FormulaValueType targetBaseType = type.getBaseFormulaValueType();
            if (baseType == FormulaValueType.number && targetBaseType == FormulaValueType.currency)
            {
                expression = toCurrency(expression);
                baseType = FormulaValueType.currency;
            }
            // toRange throws NonBooleanRequired when a boolean is coerced to a range type.
            if (type.isRange())
                expression = toRange(expression);
            if (baseType == FormulaValueType.date && targetBaseType == FormulaValueType.dateTime)
            {
                expression = toDateTime(expression);
                baseType = FormulaValueType.dateTime;
            }
            if (type.isArray())
                expression = toArray(expression);
            return expression;
        }
        return expression;
    }

    /**
     * Compares the count first and then each child by reference, not with equals, so it is true
     * only when the checked children are the very nodes already held by the array node; rebuild
     * relies on that to reuse the original chain.
     */
    static boolean sameChildren(ArrayNode node, ArgumentList arguments)
    {
        if (node.getChildCount() != arguments.size())
            return false;
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if (node.getChild(i) != arguments.get(i))
                return false;
        }
        return true;
    }

    /**
     * Same reference test against an array instead of an ArgumentList.
     */
    static boolean sameChildren(ArrayNode node, ExpressionNode[] children)
    {
        if (node.getChildCount() != children.length)
            return false;
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if (node.getChild(i) != children[i])
                return false;
        }
        return true;
    }

    /**
     * Returns the node itself when the checked operand is the same object. Otherwise copy() is
     * called and the new operand is set on the copy, so the input node keeps its operand. The copy
     * is cast to UnaryNode, so copy() must return that class for the node given.
     */
    static UnaryNode withOperand(UnaryNode node, ExpressionNode operand)
    {
        if (operand == node.peekOperand())
            return node;
        UnaryNode copy = (UnaryNode)node.copy();
        copy.setOperand(operand);
        return copy;
    }

    /**
     * A copy is made when either side differs by reference, and both sides are then set on the
     * copy, including the one that did not change.
     */
    static BinaryNode withOperands(BinaryNode node, ExpressionNode left, ExpressionNode right)
    {
        if (left == node.peekLeft() && right == node.peekRight())
            return node;
        BinaryNode copy = (BinaryNode)node.copy();
        copy.setLeft(left);
        copy.setRight(right);
        return copy;
    }

    /**
     * A single argument replaces the whole chain, without any sameness test. With the same
     * children the chain itself is returned, and otherwise a new ChainNode is built from the chain
     * and the arguments. With no arguments and an empty chain, the chain is reused.
     */
    static ExpressionNode rebuild(ChainNode chain, ArgumentList arguments)
    {
        if (arguments.size() == 1)
            return arguments.get(0);
        if (sameChildren(chain, arguments))
            return chain;
        return new ChainNode(chain, arguments);
    }

    /**
     * Array form with the same three outcomes: a single child, the original chain, or a new
     * ChainNode.
     */
    static ExpressionNode rebuild(ChainNode chain, ExpressionNode[] children)
    {
        if (children.length == 1)
            return children[0];
        if (sameChildren(chain, children))
            return chain;
        return new ChainNode(chain, children);
    }

    /**
     * This helper and the ones below build and return the exception without throwing it, so every
     * caller writes throw newError(...); leaving out throw would drop the error and let checking
     * carry on.
     */
    FormulaException newError(String messageId, ExpressionNode expression)
    {
        return newError(messageId, null, null, expression);
    }

    FormulaException newErrorWithDetails(String messageId, String[] arguments, ExpressionNode expression)
    {
        return newError(messageId, arguments, null, expression);
    }

    FormulaException newErrorWithCause(String messageId, Throwable cause, ExpressionNode expression)
    {
        return newError(messageId, null, cause, expression);
    }

    /**
     * The shorter id-based overloads end here, passing null for the arguments or the cause they do
     * not take. Messages are resolved through the FormulaMessages instance, and the environment
     * and the node go into the exception with the id, arguments and cause.
     */
    FormulaException newError(String messageId, String[] arguments, Throwable cause, ExpressionNode expression)
    {
        return new FormulaException(FormulaMessages.getInstance(), messageId, arguments, cause, environment, expression);
    }

    /**
     * Takes a ready ErrorMessage instead of an id, so no message arguments or cause are attached,
     * only the environment and the node.
     */
    FormulaException newError(ErrorMessage message, ExpressionNode expression)
    {
        return new FormulaException(message, environment, expression);
    }
}
