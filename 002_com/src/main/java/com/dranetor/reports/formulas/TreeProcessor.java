/*
 * Walks a formula expression tree and type-checks each operator before handing it to an abstract
 * hook that a subclass implements. processInternal dispatches on the node's type code to a
 * handler. The private handlers process their operands first, left before right, and return null
 * as soon as any processed operand is null. They then switch on the operands' value type codes to
 * pick a hook, inserting conversion nodes (currency, date-time, string, range, array) so that both
 * sides share a base and a shape. Combinations that no case accepts raise a FormulaException built
 * through newFormulaException. The allowCoercions flag, fixed at construction, turns the
 * conversion helpers into pass-throughs, and the static update helpers let a subclass rebuild a
 * node only when a processed child differs.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.functions.string.ToNumberFunctionFactory;

import java.util.List;

/**
 * Subclasses supply the leaf, control-flow and per-type hooks. Each hook receives operands that
 * are already processed and whose type combination was admitted by the switch that called it, so a
 * hook can rely on that combination instead of checking again. Handlers that are not private
 * (processNotValue, processValuesToBoundedRange, processValueToUnboundedRange, processFunctionCall
 * and the coerce helpers) can be overridden, which bypasses the checks written here.
 */
abstract class TreeProcessor
{

    /**
     * Passed into every exception built by newFormulaException, into the ArrayPool allocate and
     * release calls, and used by processFunctionCall and coerceToString to reach the formula info
     * (current-function stack and syntax) and the function manager.
     */
    final FormulaEnvironment environment;

    /**
     * When false, coerceToCurrency, coerceToNumber, coerceToDateTime, coerceToEndOfDayDateTime,
     * coerceToDateTimeRange, coerceToString, coerceToRange, coerceToArray, coerceToReference and
     * coerce all return their input unchanged. Hooks may then receive operands whose types differ,
     * e.g. processAddNumerics can get a number and a currency with the currency flag set.
     */
    final boolean allowCoercions;

    /**
     * Coercions are switched on by default.
     */
    TreeProcessor(FormulaEnvironment environment)
    {
        this(environment, true);
    }

    /**
     * The flag is final, so a processor cannot switch coercion on or off after it has been built.
     */
    TreeProcessor(FormulaEnvironment environment, boolean allowCoercions)
    {
        this.environment = environment;
        this.allowCoercions = allowCoercions;
    }

    public FormulaEnvironment getEnvironment()
    {
        return environment;
    }

    /**
     * Entry point for a whole tree. Recursion runs through processInternal and the handlers, so
     * very deep nesting can overflow the Java stack. That error is caught only here and turned
     * into a FormulaException, so a caller that starts at processInternal instead of this method
     * gets the raw StackOverflowError.
     */
    final ExpressionNode process(ExpressionNode node) throws FormulaException
    {
        try
        {
            return processInternal(node);
        }
        catch (StackOverflowError error)
        {
            throw new FormulaException("JRC00000461", "", FormulaResources.getFactory(), "StackOverflow", environment);
        }
    }

    /**
     * Central dispatcher: maps each node-type code to its handler and casts the node to the class
     * that handler expects. A null node yields null, and the type-checking handlers below pass
     * that null upward when any processed operand is null. Several codes share one handler: 36, 39
     * and 41 all go to processDivideValues, 61 and 62 to processEqualValues, 57 to 60 to
     * processCompareValues and 47 to 50 to processValuesToBoundedRange. A hook that needs to tell
     * these apart must read node.nodeType itself.
     */
    ExpressionNode processInternal(ExpressionNode node) throws FormulaException
    {
        if (node == null)
        {
            return null;
        }
        switch (node.nodeType.value())
        {

            case 1:
                return processValueNode((ValueNode)node);

            case 7:
                return processFieldValueNode((FieldNode)node);

            case 14:
                return processVariableValueNode((VariableNode)node);

            case 110:
                return processValueIsNull((UnaryOperatorNode)node);

            case 46:
                return processValueToCurrency((UnaryOperatorNode)node);

            case 134:
                return processValueToDateTime((UnaryOperatorNode)node);

            case 135:
                return processValueToEndOfDayDateTime((UnaryOperatorNode)node);

            case 131:
                return processValueToRange((UnaryOperatorNode)node);

            case 136:
                return processValueToDateTimeRange((UnaryOperatorNode)node);

            case 132:
                return processValueToArray((UnaryOperatorNode)node);

            case 122:
                return processNegateValue((UnaryOperatorNode)node);

            case 121:
                return processIdentity((UnaryOperatorNode)node);

            case 150:
                return processNormalizeValue((UnaryOperatorNode)node);

            case 37:
                return processNotValue((UnaryOperatorNode)node);

            case 44:
                return processAddValues((BinaryOperatorNode)node);

            case 45:
                return processSubtractValues((BinaryOperatorNode)node);

            case 38:
                return processMultiplyValues((BinaryOperatorNode)node);

            case 36:
            case 39:
            case 41:
                return processDivideValues((BinaryOperatorNode)node);

            case 42:
                return processModulusValues((BinaryOperatorNode)node);

            case 40:
                return processExponentiateValues((BinaryOperatorNode)node);

            case 43:
                return processConcatenateValues((BinaryOperatorNode)node);

            case 61:
            case 62:
                return processEqualValues((BinaryOperatorNode)node);

            case 56:
                return processValueInValue((BinaryOperatorNode)node);

            case 57:
            case 58:
            case 59:
            case 60:
                return processCompareValues((BinaryOperatorNode)node);

            case 47:
            case 48:
            case 49:
            case 50:
                return processValuesToBoundedRange((BinaryOperatorNode)node);

            case 51:
            case 52:
            case 53:
            case 54:
                // Codes 51 to 54 build a range from a single bound, so unlike codes 47 to 50 just
                // above, the node is cast to UnaryOperatorNode and not BinaryOperatorNode.
                return processValueToUnboundedRange((UnaryOperatorNode)node);

            case 63:
                return processAndValues((MultiOperatorNode)node);

            case 64:
                return processOrValues((MultiOperatorNode)node);

            case 65:
                return processXorValues((BinaryOperatorNode)node);

            case 66:
                return processEqvValues((BinaryOperatorNode)node);

            case 67:
                return processImpValues((BinaryOperatorNode)node);

            case 91:
                return processStartsWith((BinaryOperatorNode)node);

            case 90:
                return processLikePattern((BinaryOperatorNode)node);

            case 30:
                return processSemicolon((MultiOperatorNode)node);

            case 116:
                return processArray((ParentNode)node);

            case 92:
                return processRedimArray((RedimNode)node);

            case 118:
                return processSubscriptValue((BinaryOperatorNode)node);

            case 119:
                return processSubscriptVariableValue((BinaryOperatorNode)node);

            case 29:
                return processAssignVariable((BinaryOperatorNode)node);

            case 124:
            case 125:
                return processWhile((ConditionalNode)node);

            case 126:
                return processDoWhile((ConditionalNode)node);

            case 120:
                return processFor((ConditionalNode)node);

            case 130:
                return processForCondition((ForConditionNode)node);

            case 127:
                return processExitWhile((LeafNode)node);

            case 128:
                return processExitFor((LeafNode)node);

            case 129:
                return processExitFunction((LeafNode)node);

            case 35:
                return processComma((MultiOperatorNode)node);

            case 8:
                return processFunctionCall((FunctionNode)node);

            case 144:
                return processIfSequence((ParentNode)node);

            case 145:
                return processIfClause((ConditionalNode)node);

            case 146:
                return processSelect((ConditionalNode)node);

            case 147:
                return processCaseSequence((ParentNode)node);

            case 148:
                return processCaseClause((ConditionalNode)node);

            case 149:
                return processDefaultClause((ConditionalNode)node);

            case 10:
                return processOptionLoop((OptionLoopNode)node);

            case 137:
                return processFieldReferenceNode((FieldNode)node);

            case 138:
                return processVariableReferenceNode((VariableNode)node);

            case 139:
                return processSubscriptVariableReference((BinaryOperatorNode)node);

            case 12:
                return processCustomFunctionDefinition((CustomFunctionDefinitionNode)node);
        }
        // Reached only when the code matches none of the cases above. The node's toString text
        // becomes the single message argument of the UnknownExpression error.
        throw newFormulaException("JRC00000462", "", "UnknownExpression", new String[] {
            node.toString()
        }, node);
    }

    /**
     * Used to process a right operand. In this class the extra argument, the already processed
     * left operand, is ignored. Because the method is not final, a subclass can override it to see
     * that context. The binary operator handlers use this form for the right side and
     * processInternal for the left; processAssignVariable and processSubscriptVariableReference
     * use processInternal on both sides.
     */
    ExpressionNode process(ExpressionNode node, ExpressionNode leftValue)
        throws FormulaException
    {
        return processInternal(node);
    }

    /**
     * List form of the context overload; like the other two it only forwards to processInternal in
     * this class.
     */
    ExpressionNode process(ExpressionNode node, List<ExpressionNode> children)
        throws FormulaException
    {
        return processInternal(node);
    }

    /**
     * Array form, called by processArray and processFunctionCall with the pooled array being
     * filled. When it is called for element i, entries 0 to i-1 already hold the processed earlier
     * siblings.
     */
    ExpressionNode process(ExpressionNode node, ExpressionNode[] children)
        throws FormulaException
    {
        return processInternal(node);
    }

    /**
     * Leaf hooks for constants, fields and variables. The handlers above call
     * getFormulaValueType().value() on whatever these return, so the returned nodes drive every
     * type switch that follows.
     */
    abstract ExpressionNode processValueNode(ValueNode node)
        throws FormulaException;

    abstract ExpressionNode processFieldValueNode(FieldNode node)
        throws FormulaException;

    /**
     * Reached through code 137. A field value node with code 7 is routed to processFieldValueNode
     * instead.
     */
    abstract ExpressionNode processFieldReferenceNode(FieldNode node)
        throws FormulaException;

    abstract ExpressionNode processVariableValueNode(VariableNode node)
        throws FormulaException;

    /**
     * Reached through code 138. That is the node code processAssignVariable later requires of a
     * whole-variable assignment target.
     */
    abstract ExpressionNode processVariableReferenceNode(VariableNode node)
        throws FormulaException;

    /**
     * Unlike the other unary handlers, no type switch is made: the hook receives the processed
     * operand whatever its value type.
     */
    private ExpressionNode processValueIsNull(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        return processValueIsNull(node, operand);
    }

    abstract ExpressionNode processValueIsNull(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Accepts a number or a currency in any shape and picks the hook by base type. Code 6 is
     * routed to the number hook and code 7 to the currency hook.
     */
    private ExpressionNode processValueToCurrency(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        // Value type codes: the base type plus 0x1000 for a range, 0x2000 for an array
        switch (operand.getFormulaValueType().value())
        {

            // These are the same base in its four shapes: 6, 6 + 0x1000 = 4102 (range), 6 + 0x2000
            // = 8198 (array) and 6 + 0x3000 = 12294 (range array).
            case 6:
            case 4102:
            case 8198:
            case 12294:
                return processNumbersToCurrencies(node, operand);

            case 7:
            case 4103:
            case 8199:
            case 12295:
                return processCurrenciesToCurrencies(node, operand);
        }
        throw newFormulaException("JRC00000463", "", "NumericRequired", operand);
    }

    abstract ExpressionNode processNumbersToCurrencies(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    abstract ExpressionNode processCurrenciesToCurrencies(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Only date-based operands are accepted: the scalar 9 and its range, array and range-array
     * codes 4105, 8201 and 12297. Other base types raise DateRequired.
     */
    private ExpressionNode processValueToDateTime(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {
            case 9:
            case 4105:
            case 8201:
            case 12297:
                return processDatesToDateTimes(node, operand);
        }
        throw newFormulaException("JRC00000464", "", "DateRequired", operand);
    }

    abstract ExpressionNode processDatesToDateTimes(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Only the scalar date code 9 is accepted. A date range or date array is rejected here, unlike
     * processValueToDateTime.
     */
    private ExpressionNode processValueToEndOfDayDateTime(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {
            case 9:
                return processDateToEndOfDayDateTime(node, operand);
        }
        throw newFormulaException("JRC00000465", "", "DateRequired", operand);
    }

    abstract ExpressionNode processDateToEndOfDayDateTime(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Chooses the hook by shape. A scalar date becomes a date-time range through its own hook. A
     * date range (4105) or date range array (12297) is already a range, so it goes through
     * processDatesToDateTimes. A plain date array (8201) goes to the array-specific hook.
     */
    private ExpressionNode processValueToDateTimeRange(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {

            case 9:
                return processDateToDateTimeRange(node, operand);

            case 4105:
            case 12297:
                return processDatesToDateTimes(node, operand);

            case 8201:
                return processDateArrayToDateTimeRangeArray(node, operand);
        }
        throw newFormulaException("JRC00000466", "", "DateRequired", operand);
    }

    abstract ExpressionNode processDateToDateTimeRange(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    abstract ExpressionNode processDateArrayToDateTimeRangeArray(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Accepts only scalars and plain arrays of the listed base codes, never values that are
     * already ranges. Code 8, the one processNotValue sends to processNotBoolean, is absent from
     * both groups.
     */
    private ExpressionNode processValueToRange(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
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
                return processValueToRange(node, operand);
        }
        throw newFormulaException("JRC00000467", "", "NonBooleanRequired", operand);
    }

    abstract ExpressionNode processValueToRange(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Accepts scalars and ranges but no value that is already an array. Code 8 appears only as a
     * scalar, and no range code built on 8 is listed.
     */
    private ExpressionNode processValueToArray(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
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
                return processValueToArray(node, operand);
        }
        throw newFormulaException("JRC00000468", "", "NonArrayRequired", operand);
    }

    abstract ExpressionNode processValueToArray(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Only a scalar number (6) or scalar currency (7) can be negated. Ranges, arrays and every
     * other base type raise NumericRequired.
     */
    private ExpressionNode processNegateValue(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {
            case 7:
                return processNegateCurrency(node, operand);

            case 6:
                return processNegateNumber(node, operand);
        }
        throw newFormulaException("JRC00000469", "", "NumericRequired", operand);
    }

    abstract ExpressionNode processNegateNumber(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    abstract ExpressionNode processNegateCurrency(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Same acceptance as negation: unary plus on a scalar number or currency, with a separate hook
     * for each.
     */
    private ExpressionNode processIdentity(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {
            case 7:
                return processIdentityCurrency(node, operand);

            case 6:
                return processIdentityNumber(node, operand);
        }
        throw newFormulaException("JRC00000470", "", "NumericRequired", operand);
    }

    abstract ExpressionNode processIdentityNumber(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    abstract ExpressionNode processIdentityCurrency(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Accepts number and currency codes in all four shapes and sends every one of them to a single
     * hook, which must handle the shape itself.
     */
    private ExpressionNode processNormalizeValue(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {

            case 6:
            case 7:
            case 4102:
            case 4103:
            case 8198:
            case 8199:
            case 12294:
            case 12295:
                return processNormalizeNumerics(node, operand);
        }
        throw newFormulaException("JRC00000471", "", "NumericRequired", operand);
    }

    abstract ExpressionNode processNormalizeNumerics(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Not private, so a subclass may override it. Only the scalar code 8 reaches
     * processNotBoolean; boolean arrays are rejected with BooleanRequired.
     */
    ExpressionNode processNotValue(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        switch (operand.getFormulaValueType().value())
        {
            case 8:
                return processNotBoolean(node, operand);
        }
        throw newFormulaException("JRC00000472", "", "BooleanRequired", operand);
    }

    abstract ExpressionNode processNotBoolean(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Addition handler, the largest table here. It processes the left operand and then the right,
     * returns null if either is null, and then switches on the left code and, inside that, on the
     * right code. Scalar pairs go to the scalar hooks. When either side is a range, an array or a
     * range array, both sides are coerced to matching collection shapes and passed to
     * processAddArrays. Several cases coerce and then deliberately fall through to the next case
     * label, so adding a break would change the shapes a hook receives.
     */
    private ExpressionNode processAddValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        // The right side is processed even when the left came back null, because the null check
        // only follows both calls.
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            // Left number. A currency on the right promotes the number and sets the currency flag,
            // so processAddNumerics sees two currencies.
            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processAddNumerics(node, leftValue, rightValue, false);

                    case 7:
                        return processAddNumerics(node, coerceToCurrency(leftValue), rightValue, true);

                    // Date, time or date-time on the right. The hook arguments are swapped so the
                    // date-like value comes first, and inOrder false records that the source had
                    // it on the right.
                    case 9:
                        return processAddDateToNumber(node, rightValue, leftValue, false);

                    case 10:
                        return processAddTimeToNumber(node, rightValue, leftValue, false);

                    case 15:
                        return processAddDateTimeToNumber(node, rightValue, leftValue, false);

                    // Number range: it is wrapped as an array (4102 becomes 12294). The statement
                    // after the switch then turns the left number into a range array as well.
                    case 4102:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Falls through: the currency range becomes a currency range array (4103
                    // becomes 12295) and takes the 12295 path. There the number is promoted and
                    // then made a range array: 6 becomes 7, then 4103, then 12295.
                    case 4103:
                        rightValue = coerceToArray(rightValue);

                    case 12295:
                        return processAddArrays(node, coerceToRangeArray(coerceToCurrency(leftValue)), rightValue);

                    // Number array: the left scalar is wrapped as array code 8198 so both sides
                    // are number arrays.
                    case 8198:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    case 8199:
                        return processAddArrays(node, coerceToArray(coerceToCurrency(leftValue)), rightValue);

                    // Already a number range array, so only the left side needs converting after
                    // the switch.
                    case 12294:
                        break;

                    default:
                        throw newFormulaException("JRC00000473", "", "ScalarRequired", rightValue);
                }
                // coerceToRangeArray wraps the value in ToRange and then ToArray, so the number 6
                // becomes 4102 and then 12294, matching the right side.
                return processAddArrays(node, coerceToRangeArray(leftValue), rightValue);

            // Left currency. A scalar number on the right is promoted and the pair goes to
            // processAddNumerics after the switch, with the currency flag set.
            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 7:
                        break;

                    // Number range or number range array: promoted to currency, then falls through
                    // to the currency-range case. A number range goes 4102 to 4103 to 12295 there,
                    // and the left currency becomes a range array to match.
                    case 4102:
                    case 12294:
                        rightValue = coerceToCurrency(rightValue);

                    case 4103:
                    case 12295:
                        return processAddArrays(node, coerceToRangeArray(leftValue), coerceToArray(rightValue));

                    // Number array: promoted to a currency array (8198 to 8199), then falls into
                    // the currency-array case, where the left currency is wrapped as 8199.
                    case 8198:
                        rightValue = coerceToCurrency(rightValue);

                    case 8199:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    default:
                        throw newFormulaException("JRC00000477", "", "NumericRequired", rightValue);
                }
                return processAddNumerics(node, leftValue, rightValue, true);

            // Left boolean. Only a boolean array (8200) is accepted, with the scalar wrapped as an
            // array first; any other right operand raises BooleanArrayRequired.
            case 8:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 8200:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    default:
                        throw newFormulaException("JRC00000481", "", "BooleanArrayRequired", rightValue);
                }

            // Left date. A number goes to processAddDateToNumber and a time goes to
            // processAddDateToTime, both with inOrder true because the date already comes first.
            case 9:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processAddDateToNumber(node, leftValue, rightValue, true);

                    case 10:
                        return processAddDateToTime(node, leftValue, rightValue, true);

                    // Date range: it becomes a date range array (4105 to 12297) and leaves the
                    // switch, and the left date is then made a range array too.
                    case 4105:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Date-time range: it becomes a date-time range array (4111 to 12303), then
                    // falls through. There the left date goes through coerceToDateTimeRange (9 to
                    // 4111) and is wrapped as an array (12303) to match.
                    case 4111:
                        rightValue = coerceToArray(rightValue);

                    case 12303:
                        return processAddArrays(node, coerceToArray(coerceToDateTimeRange(leftValue)), rightValue);

                    case 8201:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    // Date-time array: the date is first lifted to date-time (15) and then wrapped
                    // (8207), so both sides are date-time arrays.
                    case 8207:
                        return processAddArrays(node, coerceToArray(coerceToDateTime(leftValue)), rightValue);

                    case 12297:
                        break;

                    default:
                        throw newFormulaException("JRC00000483", "", "NumberOrTimeRequired", rightValue);
                }
                return processAddArrays(node, coerceToRangeArray(leftValue), rightValue);

            // Left time. This mirrors the date cases: a date on the right calls
            // processAddDateToTime with the date first and inOrder false.
            case 10:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processAddTimeToNumber(node, leftValue, rightValue, true);

                    case 9:
                        return processAddDateToTime(node, rightValue, leftValue, false);

                    case 4106:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 8202:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    case 12298:
                        break;

                    default:
                        throw newFormulaException("JRC00000487", "", "NumberOrDateRequired", rightValue);
                }
                return processAddArrays(node, coerceToRangeArray(leftValue), rightValue);

            // Left string. A 26-typed right operand is converted with coerceToString before the
            // string hook. String ranges, arrays and range arrays get the same array and
            // range-array treatment as numbers.
            case 11:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processAddStrings(node, leftValue, rightValue);

                    case 26:
                        return processAddStrings(node, leftValue, coerceToString(rightValue));

                    case 4107:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 8203:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    case 12299:
                        break;

                    default:
                        throw newFormulaException("JRC00000495", "", "StringRequired", rightValue);
                }
                return processAddArrays(node, coerceToRangeArray(leftValue), rightValue);

            // Left date-time. Date collections on the right are converted with coerceToDateTime at
            // some point, so both sides end with the date-time base.
            case 15:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processAddDateTimeToNumber(node, leftValue, rightValue, true);

                    case 4105:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Date-time range: it becomes a range array (4111 to 12303) and falls into the
                    // next case, where the left date-time is made a range array to match.
                    case 4111:
                        rightValue = coerceToArray(rightValue);

                    case 12303:
                        return processAddArrays(node, coerceToRangeArray(leftValue), rightValue);

                    // Date array on the right: the date-time is wrapped as an array and the date
                    // array is lifted to date-time, giving 8207 on both sides.
                    case 8201:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToDateTime(rightValue));

                    case 8207:
                        return processAddArrays(node, coerceToArray(leftValue), rightValue);

                    case 12297:
                        break;

                    default:
                        throw newFormulaException("JRC00000491", "", "NumberOrDateTimeRequired", rightValue);
                }
                // Reached for a date range (now the array 12297) and for a date range array. The
                // left becomes a date-time range array and coerceToDateTime lifts the right to the
                // same base.
                return processAddArrays(node, coerceToRangeArray(leftValue), coerceToDateTime(rightValue));

            // Left 26-typed value. Every path here converts the left with coerceToString first,
            // after which the cases match the left-string ones.
            case 26:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processAddStrings(node, coerceToString(leftValue), rightValue);

                    case 26:
                        return processAddStrings(node, coerceToString(leftValue), coerceToString(rightValue));

                    case 4107:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 8203:
                        return processAddArrays(node, coerceToArray(coerceToString(leftValue)), rightValue);

                    case 12299:
                        break;

                    default:
                        throw newFormulaException("JRC00005254", "", "StringRequired", rightValue);
                }
                return processAddArrays(node, coerceToRangeArray(coerceToString(leftValue)), rightValue);

            // Left number range. Each accepted right operand is coerced to a range array while the
            // left is wrapped as an array (4102 to 12294). A currency anywhere on the right
            // promotes the left to currency first, giving 12295 on both sides.
            case 4102:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

                    case 7:
                    case 4103:
                    case 8199:
                    case 12295:
                        return processAddArrays(node, coerceToArray(coerceToCurrency(leftValue)), coerceToRangeArray(rightValue));

                    default:
                        throw newFormulaException("JRC00000474", "", "NumericArrayRequired", rightValue);
                }

            // Left currency range. The listed number codes on the right are promoted to currency,
            // and 8199 and 12295 are used as they are. Both sides then end as range arrays after
            // the switch.
            case 4103:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 8199:
                    case 12295:
                        break;

                    default:
                        throw newFormulaException("JRC00000478", "", "NumericArrayRequired", rightValue);
                }
                return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

            // Left date range. A date-time operand on the right lifts the left to date-time before
            // both sides become range arrays.
            case 4105:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        return processAddArrays(node, coerceToArray(coerceToDateTime(leftValue)), coerceToRangeArray(rightValue));

                    default:
                        throw newFormulaException("JRC00000484", "", "DateArrayRequired", rightValue);
                }

            // Left time range. Only time-based right operands are accepted, and both sides become
            // range arrays.
            case 4106:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                    case 4106:
                    case 8202:
                    case 12298:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

                    default:
                        throw newFormulaException("JRC00000488", "", "TimeArrayRequired", rightValue);
                }

            // Left string range. A 26-typed scalar on the right is converted with coerceToString
            // and then made a range array.
            case 4107:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                    case 4107:
                    case 8203:
                    case 12299:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

                    case 26:
                        return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(coerceToString(rightValue)));

                    default:
                        throw newFormulaException("JRC00000496", "", "StringArrayRequired", rightValue);
                }

            // Left date-time range. Date-based right operands go through coerceToDateTimeRange,
            // which keeps the array part, so 9 and 4105 become 4111 and 8201 and 12297 become
            // 12303.
            case 4111:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        rightValue = coerceToDateTimeRange(rightValue);
                        break;

                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        break;

                    default:
                        throw newFormulaException("JRC00000492", "", "DateTimeArrayRequired", rightValue);
                }
                return processAddArrays(node, coerceToArray(leftValue), coerceToRangeArray(rightValue));

            // Left number array. Scalars on the right are wrapped as arrays. When the right is a
            // range or range array, the left is turned into a range instead, so both sides are
            // range arrays.
            case 8198:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Falls through to 8199: the currency is wrapped as 8199, and the left number
                    // array is promoted to currency to match.
                    case 7:
                        rightValue = coerceToArray(rightValue);

                    case 8199:
                        return processAddArrays(node, coerceToCurrency(leftValue), rightValue);

                    // Falls through: 4102 becomes 12294, and the left array is made a range to
                    // match.
                    case 4102:
                        rightValue = coerceToArray(rightValue);

                    case 12294:
                        return processAddArrays(node, coerceToRange(leftValue), rightValue);

                    // Falls through to 12295: 4103 becomes 12295, and the left is promoted to
                    // currency before being made a range.
                    case 4103:
                        rightValue = coerceToArray(rightValue);

                    case 12295:
                        return processAddArrays(node, coerceToRange(coerceToCurrency(leftValue)), rightValue);

                    case 8198:
                        break;

                    default:
                        throw newFormulaException("JRC00000475", "", "NumericArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left currency array. The fall-throughs chain conversions: for example 6 becomes 7
            // through coerceToCurrency, then falls into case 7, where coerceToArray makes it 8199.
            case 8199:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 8198:
                        rightValue = coerceToCurrency(rightValue);

                    case 7:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Number range or number range array: promoted to currency, then falls to the
                    // currency-range path. There the right is wrapped as an array and the left is
                    // made a range.
                    case 4102:
                    case 12294:
                        rightValue = coerceToCurrency(rightValue);

                    case 4103:
                    case 12295:
                        return processAddArrays(node, coerceToRange(leftValue), coerceToArray(rightValue));

                    case 8199:
                        break;

                    default:
                        throw newFormulaException("JRC00000479", "", "NumericArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left boolean array. Only a boolean or another boolean array is accepted, and a
            // scalar is wrapped first.
            case 8200:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 8:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 8200:
                        break;

                    default:
                        throw newFormulaException("JRC00000482", "", "BooleanArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left date array. A date-time operand on the right makes the left a date-time
            // collection, and a range makes the left a range, through the fall-through pairs
            // below.
            case 8201:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Falls through: the date-time 15 is wrapped to 8207, and the left date array
                    // is lifted to date-time.
                    case 15:
                        rightValue = coerceToArray(rightValue);

                    case 8207:
                        return processAddArrays(node, coerceToDateTime(leftValue), rightValue);

                    // Falls through: the date range becomes 12297, and the left date array is made
                    // a range to match.
                    case 4105:
                        rightValue = coerceToArray(rightValue);

                    case 12297:
                        return processAddArrays(node, coerceToRange(leftValue), rightValue);

                    // Falls through: 4111 becomes 12303, and coerceToDateTimeRange turns the left
                    // 8201 into 12303 as well.
                    case 4111:
                        rightValue = coerceToArray(rightValue);

                    case 12303:
                        return processAddArrays(node, coerceToDateTimeRange(leftValue), rightValue);

                    case 8201:
                        break;

                    default:
                        throw newFormulaException("JRC00000485", "", "DateArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left time array. Scalars are wrapped as arrays, and time ranges make the left a
            // range.
            case 8202:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 4106:
                        rightValue = coerceToArray(rightValue);

                    case 12298:
                        return processAddArrays(node, coerceToRange(leftValue), rightValue);

                    case 8202:
                        break;

                    default:
                        throw newFormulaException("JRC00000489", "", "TimeArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left string array. A 26-typed scalar is converted with coerceToString and then
            // wrapped as an array.
            case 8203:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        rightValue = coerceToArray(rightValue);
                        break;

                    case 26:
                        return processAddArrays(node, leftValue, coerceToArray(coerceToString(rightValue)));

                    case 4107:
                        rightValue = coerceToArray(rightValue);

                    case 12299:
                        return processAddArrays(node, coerceToRange(leftValue), rightValue);

                    case 8203:
                        break;

                    default:
                        throw newFormulaException("JRC00000497", "", "StringArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left date-time array. Dates are converted to date-time first and then fall into the
            // date-time cases.
            case 8207:
                switch (rightValue.getFormulaValueType().value())
                {
                    // Falls through: 9 becomes 15 (or 8201 becomes 8207), and coerceToArray then
                    // gives 8207; on 8201 the array step changes nothing.
                    case 9:
                    case 8201:
                        rightValue = coerceToDateTime(rightValue);

                    case 15:
                        rightValue = coerceToArray(rightValue);
                        break;

                    // Falls through: date ranges are lifted to date-time first, then the left is
                    // made a range and the right an array, e.g. 4105 becomes 4111 and then 12303.
                    case 4105:
                    case 12297:
                        rightValue = coerceToDateTime(rightValue);

                    case 4111:
                    case 12303:
                        return processAddArrays(node, coerceToRange(leftValue), coerceToArray(rightValue));

                    case 8207:
                        break;

                    default:
                        throw newFormulaException("JRC00000493", "", "DateTimeArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left number range array. Same-base operands are coerced to range arrays. A currency
            // on the right promotes the left instead, and the right becomes a currency range
            // array.
            case 12294:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 4102:
                    case 8198:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 7:
                    case 4103:
                    case 8199:
                    case 12295:
                        return processAddArrays(node, coerceToCurrency(leftValue), coerceToRangeArray(rightValue));

                    case 12294:
                        break;

                    default:
                        throw newFormulaException("JRC00000476", "", "NumericArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left currency range array. Number-based operands fall from the coerceToCurrency case
            // into the range-array case: for example 8198 is promoted to 8199 and then made a
            // range array.
            case 12295:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 4102:
                    case 8198:
                    case 12294:
                        rightValue = coerceToCurrency(rightValue);

                    case 7:
                    case 4103:
                    case 8199:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 12295:
                        break;

                    default:
                        throw newFormulaException("JRC00000480", "", "NumericArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left date range array. Date-time operands promote the left to date-time, and date
            // operands are only made range arrays.
            case 12297:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                    case 4105:
                    case 8201:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 15:
                    case 4111:
                    case 8207:
                    case 12303:
                        return processAddArrays(node, coerceToDateTime(leftValue), coerceToRangeArray(rightValue));

                    case 12297:
                        break;

                    default:
                        throw newFormulaException("JRC00000486", "", "DateArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left time range array. Only time operands are accepted, each turned into a range
            // array.
            case 12298:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                    case 4106:
                    case 8202:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 12298:
                        break;

                    default:
                        throw newFormulaException("JRC00000490", "", "TimeArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left string range array. A 26-typed scalar is converted with coerceToString and then
            // becomes a string range array.
            case 12299:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                    case 4107:
                    case 8203:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 26:
                        return processAddArrays(node, leftValue, coerceToRangeArray(coerceToString(rightValue)));

                    case 12299:
                        break;

                    default:
                        throw newFormulaException("JRC00000498", "", "StringArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);

            // Left date-time range array. Date-based operands go through coerceToDateTimeRange and
            // then fall through into coerceToRangeArray, e.g. 9 becomes 4111 and then 12303.
            case 12303:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                    case 4105:
                    case 8201:
                    case 12297:
                        rightValue = coerceToDateTimeRange(rightValue);

                    case 15:
                    case 4111:
                    case 8207:
                        rightValue = coerceToRangeArray(rightValue);
                        break;

                    case 12303:
                        break;

                    default:
                        throw newFormulaException("JRC00000494", "", "DateTimeArrayRequired", rightValue);
                }
                return processAddArrays(node, leftValue, rightValue);
        }
        // Left codes without a case, for example 4122 or a boolean range, end here with
        // ValueRequired.
        throw newFormulaException("JRC00000499", "", "ValueRequired", leftValue);
    }

    /**
     * The flag is true whenever a currency took part, and processAddValues has then already
     * promoted both operands to currency, so the hook can mark the sum as currency.
     */
    abstract ExpressionNode processAddNumerics(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue, boolean coerceResultToCurrency)
        throws FormulaException;

    /**
     * date is always the date-like operand and number the numeric one, whatever their source
     * order; inOrder tells whether that was also their order in the source. The time and date-time
     * hooks below follow the same rule.
     */
    abstract ExpressionNode processAddDateToNumber(BinaryOperatorNode node, ExpressionNode date, ExpressionNode number, boolean inOrder)
        throws FormulaException;

    abstract ExpressionNode processAddDateToTime(BinaryOperatorNode node, ExpressionNode date, ExpressionNode time, boolean inOrder)
        throws FormulaException;

    abstract ExpressionNode processAddTimeToNumber(BinaryOperatorNode node, ExpressionNode time, ExpressionNode number, boolean inOrder)
        throws FormulaException;

    abstract ExpressionNode processAddDateTimeToNumber(BinaryOperatorNode node, ExpressionNode dateTime, ExpressionNode number, boolean inOrder)
        throws FormulaException;

    abstract ExpressionNode processAddStrings(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Receives the two operands after the collection coercions chosen in processAddValues; with
     * coercions off it receives them unconverted.
     */
    abstract ExpressionNode processAddArrays(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Subtraction accepts scalars only: date minus number, date or date-time; date-time minus
     * number, date or date-time; time minus number or time; and number and currency pairs. A date
     * paired with a date-time is lifted to date-time. Every range and array is rejected.
     */
    private ExpressionNode processSubtractValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 9:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubtractDateAndNumber(node, leftValue, rightValue);

                    case 9:
                        return processSubtractDates(node, leftValue, rightValue);

                    case 15:
                        // Date minus date-time: the left date is lifted so
                        // processSubtractDateTimes gets two date-times.
                        return processSubtractDateTimes(node, coerceToDateTime(leftValue), rightValue);
                }
                throw newFormulaException("JRC00000502", "", "NumberOrDateRequired", rightValue);

            case 15:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubtractDateTimeAndNumber(node, leftValue, rightValue);

                    // Falls through: the date is lifted to date-time, so processSubtractDateTimes
                    // again sees two date-times.
                    case 9:
                        rightValue = coerceToDateTime(rightValue);

                    case 15:
                        return processSubtractDateTimes(node, leftValue, rightValue);
                }
                throw newFormulaException("JRC00000504", "", "NumberOrDateTimeRequired", rightValue);

            case 10:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubtractTimeAndNumber(node, leftValue, rightValue);

                    case 10:
                        return processSubtractTimes(node, leftValue, rightValue);
                }
                throw newFormulaException("JRC00000503", "", "NumberOrTimeRequired", rightValue);

            // Number minus currency promotes the number and sets the currency flag; number minus
            // number passes false.
            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 7:
                        return processSubtractNumerics(node, coerceToCurrency(leftValue), rightValue, true);

                    case 6:
                        return processSubtractNumerics(node, leftValue, rightValue, false);
                }
                throw newFormulaException("JRC00000500", "", "NumericRequired", rightValue);

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    // Falls through into the currency case once the number has been promoted, so
                    // both sides are currencies.
                    case 6:
                        rightValue = coerceToCurrency(rightValue);

                    case 7:
                        return processSubtractNumerics(node, leftValue, rightValue, true);
                }
                throw newFormulaException("JRC00000501", "", "NumericRequired", rightValue);
        }
        // Any other left code, including every range and array and every string or boolean, is
        // rejected here.
        throw newFormulaException("JRC00000505", "", "ScalarRequired", leftValue);
    }

    /**
     * As in addition, a true flag here always comes with both operands already promoted to
     * currency.
     */
    abstract ExpressionNode processSubtractNumerics(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue, boolean coerceResultToCurrency)
        throws FormulaException;

    abstract ExpressionNode processSubtractDateAndNumber(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processSubtractDates(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processSubtractTimeAndNumber(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processSubtractTimes(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processSubtractDateTimeAndNumber(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processSubtractDateTimes(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Multiplication takes scalar numbers and currencies only. Unlike addition and subtraction, no
     * operand is coerced; the flag alone is true whenever either side is a currency. For example 6
     * times 7 calls processMultiplyNumerics with a number, a currency and true.
     */
    private ExpressionNode processMultiplyValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 7:
                        return processMultiplyNumerics(node, leftValue, rightValue, true);

                    case 6:
                        return processMultiplyNumerics(node, leftValue, rightValue, false);
                }
                throw newFormulaException("JRC00000506", "", "NumericRequired", rightValue);

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 7:
                        return processMultiplyNumerics(node, leftValue, rightValue, true);
                }
                throw newFormulaException("JRC00000507", "", "NumberRequired", rightValue);
        }
        throw newFormulaException("JRC00000508", "", "NumericRequired", leftValue);
    }

    /**
     * A true flag here does not mean the operands share a type; either one may still be a plain
     * number.
     */
    abstract ExpressionNode processMultiplyNumerics(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue, boolean coerceResultToCurrency)
        throws FormulaException;

    /**
     * Division takes scalar numbers and currencies without coercing either operand. The currency
     * flag is set only for a currency divided by a number; a number divided by a currency and a
     * currency divided by a currency both pass false.
     */
    private ExpressionNode processDivideValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 7:
                    case 6:
                        return processDivideNumerics(node, leftValue, rightValue, false);
                }
                throw newFormulaException("JRC00000509", "", "NumericRequired", rightValue);

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processDivideNumerics(node, leftValue, rightValue, true);

                    case 7:
                        return processDivideNumerics(node, leftValue, rightValue, false);
                }
                throw newFormulaException("JRC00000510", "", "NumericRequired", rightValue);
        }
        throw newFormulaException("JRC00000511", "", "NumericRequired", leftValue);
    }

    abstract ExpressionNode processDivideNumerics(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue, boolean coerceResultToCurrency)
        throws FormulaException;

    /**
     * Modulus: a number on the left accepts only a number on the right and passes false. A
     * currency on the left accepts a number or a currency and passes true.
     */
    private ExpressionNode processModulusValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processModulusNumerics(node, leftValue, rightValue, false);
                }
                throw newFormulaException("JRC00000512", "", "NumberRequired", rightValue);

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                    case 7:
                        return processModulusNumerics(node, leftValue, rightValue, true);
                }
                throw newFormulaException("JRC00000513", "", "NumericRequired", rightValue);
        }
        throw newFormulaException("JRC00000514", "", "NumericRequired", leftValue);
    }

    abstract ExpressionNode processModulusNumerics(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue, boolean coerceResultToCurrency)
        throws FormulaException;

    /**
     * Exponentiation is defined only for two scalar numbers; a currency on either side is rejected
     * with NumberRequired.
     */
    private ExpressionNode processExponentiateValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processExponentiateNumbers(node, leftValue, rightValue);
                }
                throw newFormulaException("JRC00000515", "", "NumberRequired", rightValue);
        }
        throw newFormulaException("JRC00000516", "", "NumberRequired", leftValue);
    }

    abstract ExpressionNode processExponentiateNumbers(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Concatenation is rewritten as the addition of two strings. Each scalar operand other than a
     * string is converted with coerceToString. A new Add node built from this node and holding the
     * converted operands is then sent back through processInternal, so processAddValues processes
     * the operands again and, when both come back as strings, reaches processAddStrings.
     */
    private ExpressionNode processConcatenateValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {
            // These scalar codes are converted and then fall through to the string case's break.
            // Ranges, arrays and any other code go to default and are rejected.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 26:
                leftValue = coerceToString(leftValue);

            case 11:
                break;

            default:
                throw newFormulaException("JRC00000517", "", "ValueRequired", leftValue);
        }
        switch (rightValue.getFormulaValueType().value())
        {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 26:
                rightValue = coerceToString(rightValue);

            case 11:
                break;

            default:
                throw newFormulaException("JRC00000518", "", "ValueRequired", rightValue);
        }
        // Building an Add node here leaves the joining of strings to processAddStrings, the same
        // hook used for string addition.
        BinaryOperatorNode addition = new BinaryOperatorNode(node, ExpressionNodeType.Add);
        addition.setLeftOperand(leftValue);
        addition.setRightOperand(rightValue);
        return processInternal(addition);
    }

    /**
     * Equality handler, reached for codes 61 and 62. A scalar compared with a scalar of the same
     * base uses processEqualValues. A scalar compared with a range, array or range array becomes a
     * membership test with valueOnLeft true. When the collection is on the left, the hooks still
     * receive the scalar first and the collection second, with valueOnLeft false so the hook knows
     * the source order.
     */
    private ExpressionNode processEqualValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processEqualValues(node, leftValue, rightValue);

                    // Number against currency: the number is promoted so both sides are currency.
                    // The same rule applies to the currency collections below.
                    case 7:
                        return processEqualValues(node, coerceToCurrency(leftValue), rightValue);

                    case 4102:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4103:
                        return processValueInRange(node, coerceToCurrency(leftValue), rightValue, true);

                    case 8198:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8199:
                        return processValueInArray(node, coerceToCurrency(leftValue), rightValue, true);

                    case 12294:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12295:
                        return processValueInRangeArray(node, coerceToCurrency(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000519", "", "NumericRequired", rightValue);
                }

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    // Left currency. Number-based right operands are promoted and fall through
                    // into the matching currency case below: for example 8198 becomes 8199 and
                    // then reaches processValueInArray.
                    case 6:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 7:
                        break;

                    case 4102:
                        rightValue = coerceToCurrency(rightValue);

                    case 4103:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 8198:
                        rightValue = coerceToCurrency(rightValue);

                    case 8199:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12294:
                        rightValue = coerceToCurrency(rightValue);

                    case 12295:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000523", "", "NumericRequired", rightValue);
                }
                return processEqualValues(node, leftValue, rightValue);

            // Left boolean. Only a boolean or a boolean array is accepted, and the array form
            // becomes a membership test.
            case 8:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 8:
                        return processEqualValues(node, leftValue, rightValue);

                    case 8200:
                        return processValueInArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000527", "", "BooleanRequired", rightValue);
                }

            case 9:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processEqualValues(node, leftValue, rightValue);

                    // Date against date-time: the date is made a range and then lifted to
                    // date-time. The date-time is tested for membership in it, with valueOnLeft
                    // false because the value passed first came from the right.
                    case 15:
                        return processValueInRange(node, rightValue, coerceToDateTime(coerceToRange(leftValue)), false);

                    case 4105:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4111:
                        return processValueInRange(node, coerceToDateTime(leftValue), rightValue, true);

                    case 8201:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8207:
                        return processValueInArray(node, coerceToDateTime(leftValue), rightValue, true);

                    case 12297:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12303:
                        return processValueInRangeArray(node, coerceToDateTime(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000529", "", "DateRequired", rightValue);
                }

            case 10:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processEqualValues(node, leftValue, rightValue);

                    case 4106:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 8202:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12298:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000533", "", "TimeRequired", rightValue);
                }

            // Left string. A 26-based right operand in any shape (26, 4122, 8218 or 12314, the
            // same base plus 0x1000, 0x2000 or both) is converted with coerceToString before the
            // hook.
            case 11:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processEqualValues(node, leftValue, rightValue);

                    case 26:
                        return processEqualValues(node, leftValue, coerceToString(rightValue));

                    case 4107:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4122:
                        return processValueInRange(node, leftValue, coerceToString(rightValue), true);

                    case 8203:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8218:
                        return processValueInArray(node, leftValue, coerceToString(rightValue), true);

                    case 12299:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12314:
                        return processValueInRangeArray(node, leftValue, coerceToString(rightValue), true);

                    default:
                        throw newFormulaException("JRC00000541", "", "StringRequired", rightValue);
                }

            // Left date-time. Date-based right operands are turned into date-time ranges through
            // the fall-through chain: 9 is made a range (4105) and then lifted to 4111. A date
            // array is made a range, lifted to date-time and tested with processValueInRangeArray.
            case 15:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToRange(rightValue);

                    case 4105:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        return processEqualValues(node, leftValue, rightValue);

                    case 4111:
                        break;

                    case 8201:
                        rightValue = coerceToRange(rightValue);

                    case 12297:
                        rightValue = coerceToDateTime(rightValue);

                    case 12303:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 8207:
                        return processValueInArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000537", "", "DateTimeRequired", rightValue);
                }
                // Reached for 9, 4105 and 4111, all of which are date-time ranges by this point.
                return processValueInRange(node, leftValue, rightValue, true);

            // Left 26-typed value. Where the right is string-based, the left is converted with
            // coerceToString; where the right is also 26-based, both sides are left as they are.
            case 26:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processEqualValues(node, coerceToString(leftValue), rightValue);

                    case 26:
                        return processEqualValues(node, leftValue, rightValue);

                    case 4107:
                        return processValueInRange(node, coerceToString(leftValue), rightValue, true);

                    case 4122:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 8203:
                        return processValueInArray(node, coerceToString(leftValue), rightValue, true);

                    case 8218:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12299:
                        return processValueInRangeArray(node, coerceToString(leftValue), rightValue, true);

                    case 12314:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00005255", "", "MemberRequired", rightValue);
                }

            // From here on the left is a collection and the right a scalar. The membership hooks
            // get the arguments swapped so the scalar comes first, and valueOnLeft is false.
            case 4102:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processValueInRange(node, rightValue, leftValue, false);

                    case 7:
                        return processValueInRange(node, rightValue, coerceToCurrency(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000520", "", "NumericRequired", rightValue);
                }

            // Currency range on the left: a number scalar is promoted to currency before the
            // swapped call.
            case 4103:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 7:
                        break;

                    default:
                        throw newFormulaException("JRC00000524", "", "NumericRequired", rightValue);
                }
                return processValueInRange(node, rightValue, leftValue, false);

            case 4105:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processValueInRange(node, rightValue, leftValue, false);

                    case 15:
                        return processValueInRange(node, rightValue, coerceToDateTime(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000530", "", "DateRequired", rightValue);
                }

            case 4106:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processValueInRange(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000534", "", "TimeRequired", rightValue);
                }

            case 4107:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInRange(node, rightValue, leftValue, false);

                    case 26:
                        return processValueInRange(node, coerceToString(rightValue), leftValue, false);

                    default:
                        throw newFormulaException("JRC00000542", "", "StringRequired", rightValue);
                }

            // Date-time range on the left: a date scalar is lifted to date-time before the swapped
            // call.
            case 4111:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        break;

                    default:
                        throw newFormulaException("JRC00000538", "", "DateTimeRequired", rightValue);
                }
                return processValueInRange(node, rightValue, leftValue, false);

            // 26-based range on the left: a string scalar causes the left range to be converted
            // with coerceToString, while a 26-typed scalar needs no conversion.
            case 4122:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInRange(node, rightValue, coerceToString(leftValue), false);

                    case 26:
                        return processValueInRange(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000542", "", "MemberRequired", rightValue);
                }

            case 8198:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processValueInArray(node, rightValue, leftValue, false);

                    case 7:
                        return processValueInArray(node, rightValue, coerceToCurrency(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000521", "", "NumericRequired", rightValue);
                }

            // Currency array on the left: as with ranges, a number scalar is promoted before the
            // swapped call.
            case 8199:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 7:
                        break;

                    default:
                        throw newFormulaException("JRC00000525", "", "NumericRequired", rightValue);
                }
                return processValueInArray(node, rightValue, leftValue, false);

            case 8200:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 8:
                        return processValueInArray(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000528", "", "BooleanRequired", rightValue);
                }

            case 8201:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processValueInArray(node, rightValue, leftValue, false);

                    case 15:
                        return processValueInArray(node, rightValue, coerceToDateTime(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000531", "", "DateRequired", rightValue);
                }

            case 8202:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processValueInArray(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000535", "", "TimeRequired", rightValue);
                }

            case 8203:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInArray(node, rightValue, leftValue, false);

                    case 26:
                        return processValueInArray(node, coerceToString(rightValue), leftValue, false);

                    default:
                        throw newFormulaException("JRC00000543", "", "StringRequired", rightValue);
                }

            case 8207:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        break;

                    default:
                        throw newFormulaException("JRC00000539", "", "DateTimeRequired", rightValue);
                }
                return processValueInArray(node, rightValue, leftValue, false);

            case 8218:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInArray(node, rightValue, coerceToString(leftValue), false);

                    case 26:
                        return processValueInArray(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00005255", "", "MemberRequired", rightValue);
                }

            // Range arrays on the left follow the same pattern with processValueInRangeArray:
            // scalar first, valueOnLeft false, and numbers or dates lifted to match a currency or
            // date-time base.
            case 12294:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processValueInRangeArray(node, rightValue, leftValue, false);

                    case 7:
                        return processValueInRangeArray(node, rightValue, coerceToCurrency(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000522", "", "NumericRequired", rightValue);
                }

            case 12295:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 7:
                        break;

                    default:
                        throw newFormulaException("JRC00000526", "", "NumericRequired", rightValue);
                }
                return processValueInRangeArray(node, rightValue, leftValue, false);

            case 12297:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processValueInRangeArray(node, rightValue, leftValue, false);

                    case 15:
                        return processValueInRangeArray(node, rightValue, coerceToDateTime(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000532", "", "DateRequired", rightValue);
                }

            case 12298:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processValueInRangeArray(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000536", "", "TimeRequired", rightValue);
                }

            case 12299:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInRangeArray(node, rightValue, leftValue, false);

                    case 26:
                        return processValueInRangeArray(node, coerceToString(rightValue), leftValue, false);

                    default:
                        throw newFormulaException("JRC00000544", "", "StringRequired", rightValue);
                }

            case 12303:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        break;

                    default:
                        throw newFormulaException("JRC00000540", "", "DateTimeRequired", rightValue);
                }
                return processValueInRangeArray(node, rightValue, leftValue, false);

            case 12314:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processValueInRangeArray(node, rightValue, coerceToString(leftValue), false);

                    case 26:
                        return processValueInRangeArray(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000544", "", "MemberRequired", rightValue);
                }
        }
        // Any other left code, such as a boolean range, is rejected with ValueRequired.
        throw newFormulaException("JRC00000545", "", "ValueRequired", leftValue);
    }

    /**
     * Membership handler, reached for code 56. The right side must be a range, an array or a range
     * array, except that a string or 26-typed scalar on both sides goes to processStringInString.
     * Only the value-on-left form exists here, so every membership hook call in this method passes
     * valueOnLeft true.
     */
    private ExpressionNode processValueInValue(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 4102:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4103:
                        return processValueInRange(node, coerceToCurrency(leftValue), rightValue, true);

                    case 8198:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8199:
                        return processValueInArray(node, coerceToCurrency(leftValue), rightValue, true);

                    case 12294:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12295:
                        return processValueInRangeArray(node, coerceToCurrency(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000546", "", "NumericRangeOrArrayRequired", rightValue);
                }

            // Left currency. Number collections are promoted and fall through: for example 12294
            // becomes 12295 and reaches processValueInRangeArray. The range codes 4102 and 4103
            // end at processValueInRange after the switch.
            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 4102:
                        rightValue = coerceToCurrency(rightValue);
                        break;

                    case 4103:
                        break;

                    case 8198:
                        rightValue = coerceToCurrency(rightValue);

                    case 8199:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12294:
                        rightValue = coerceToCurrency(rightValue);

                    case 12295:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000547", "", "NumericRangeOrArrayRequired", rightValue);
                }
                return processValueInRange(node, leftValue, rightValue, true);

            case 8:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 8200:
                        return processValueInArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000548", "", "BooleanArrayRequired", rightValue);
                }

            case 9:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 4105:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4111:
                        return processValueInRange(node, coerceToDateTime(leftValue), rightValue, true);

                    case 8201:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8207:
                        return processValueInArray(node, coerceToDateTime(leftValue), rightValue, true);

                    case 12297:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12303:
                        return processValueInRangeArray(node, coerceToDateTime(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000549", "", "DateRangeOrArrayRequired", rightValue);
                }

            case 10:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 4106:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 8202:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12298:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000550", "", "TimeRangeOrArrayRequired", rightValue);
                }

            case 11:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processStringInString(node, leftValue, rightValue);

                    case 26:
                        return processStringInString(node, leftValue, coerceToString(rightValue));

                    case 4107:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 4122:
                        return processValueInRange(node, leftValue, coerceToString(rightValue), true);

                    case 8203:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 8218:
                        return processValueInArray(node, leftValue, coerceToString(rightValue), true);

                    case 12299:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 12314:
                        return processValueInRangeArray(node, leftValue, coerceToString(rightValue), true);

                    default:
                        throw newFormulaException("JRC00000552", "", "StringOrRangeOrArrayRequired", rightValue);
                }

            // Left date-time. The same fall-through chain as in processEqualValues applies: a date
            // 9 is made a range, lifted to a date-time range and then tested with
            // processValueInRange.
            case 15:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToRange(rightValue);

                    case 4105:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 4111:
                        break;

                    case 8201:
                        rightValue = coerceToRange(rightValue);

                    case 12297:
                        rightValue = coerceToDateTime(rightValue);

                    case 12303:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    case 8207:
                        return processValueInArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000551", "", "DateTimeRangeOrArrayRequired", rightValue);
                }
                return processValueInRange(node, leftValue, rightValue, true);

            case 26:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processStringInString(node, coerceToString(leftValue), rightValue);

                    case 26:
                        return processStringInString(node, coerceToString(leftValue), coerceToString(rightValue));

                    case 4107:
                        return processValueInRange(node, coerceToString(leftValue), rightValue, true);

                    case 4122:
                        return processValueInRange(node, leftValue, rightValue, true);

                    case 8203:
                        return processValueInArray(node, coerceToString(leftValue), rightValue, true);

                    case 8218:
                        return processValueInArray(node, leftValue, rightValue, true);

                    case 12299:
                        return processValueInRangeArray(node, coerceToString(leftValue), rightValue, true);

                    case 12314:
                        return processValueInRangeArray(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00005338", "", "StringOrRangeOrArrayRequired", rightValue);
                }
        }
        // Left codes with no case, including every range and array, are rejected.
        throw newFormulaException("JRC00000553", "", "ValueRequired", leftValue);
    }

    /**
     * Ordering comparisons, codes 57 to 60, accept scalars and ranges but no arrays. Scalar pairs
     * go to processCompareValues. With a range on either side, processCompareValueToRange receives
     * the scalar first, and valueOnLeft records whether the scalar was on the left.
     */
    private ExpressionNode processCompareValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        switch (leftValue.getFormulaValueType().value())
        {

            case 6:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processCompareValues(node, leftValue, rightValue);

                    case 7:
                        return processCompareValues(node, coerceToCurrency(leftValue), rightValue);

                    case 4102:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    case 4103:
                        return processCompareValueToRange(node, coerceToCurrency(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000554", "", "NumericRequired", rightValue);
                }

            case 7:
                switch (rightValue.getFormulaValueType().value())
                {
                    // Currency against number: the number side is promoted whichever side it is
                    // on, so the hook sees two currencies.
                    case 6:
                        return processCompareValues(node, leftValue, coerceToCurrency(rightValue));

                    case 7:
                        return processCompareValues(node, leftValue, rightValue);

                    case 4102:
                        return processCompareValueToRange(node, leftValue, coerceToCurrency(rightValue), true);

                    case 4103:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000556", "", "NumericRequired", rightValue);
                }

            case 9:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processCompareValues(node, leftValue, rightValue);

                    // Date against date-time: as in equality, the date becomes a date-time range
                    // and the comparison is recast as value against range with valueOnLeft false.
                    case 15:
                        return processCompareValueToRange(node, rightValue, coerceToDateTime(coerceToRange(leftValue)), false);

                    case 4105:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    case 4111:
                        return processCompareValueToRange(node, coerceToDateTime(leftValue), rightValue, true);

                    default:
                        throw newFormulaException("JRC00000558", "", "DateRequired", rightValue);
                }

            case 10:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processCompareValues(node, leftValue, rightValue);

                    case 4106:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00000560", "", "TimeRequired", rightValue);
                }

            case 11:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processCompareValues(node, leftValue, rightValue);

                    case 26:
                        return processCompareValues(node, leftValue, coerceToString(rightValue));

                    case 4107:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    case 4122:
                        return processCompareValueToRange(node, leftValue, coerceToString(rightValue), true);

                    default:
                        throw newFormulaException("JRC00000564", "", "StringRequired", rightValue);
                }

            // Left date-time. 9 falls through from coerceToRange into coerceToDateTime and 4105
            // joins it there, so both reach processCompareValueToRange as date-time ranges, along
            // with 4111.
            case 15:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToRange(rightValue);

                    case 4105:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        return processCompareValues(node, leftValue, rightValue);

                    case 4111:
                        break;

                    default:
                        throw newFormulaException("JRC00000562", "", "DateTimeRequired", rightValue);
                }
                return processCompareValueToRange(node, leftValue, rightValue, true);

            case 26:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processCompareValues(node, coerceToString(leftValue), rightValue);

                    case 26:
                        return processCompareValues(node, coerceToString(leftValue), coerceToString(rightValue));

                    case 4107:
                        return processCompareValueToRange(node, coerceToString(leftValue), rightValue, true);

                    case 4122:
                        return processCompareValueToRange(node, leftValue, rightValue, true);

                    default:
                        throw newFormulaException("JRC00005256", "", "MemberRequired", rightValue);
                }

            // Range on the left: swapped call with the scalar first and valueOnLeft false; a
            // currency scalar promotes the number range.
            case 4102:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    case 7:
                        return processCompareValueToRange(node, rightValue, coerceToCurrency(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000555", "", "NumericRequired", rightValue);
                }

            // Currency range against a number: the number is promoted before the swap.
            case 4103:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 6:
                        return processCompareValueToRange(node, coerceToCurrency(rightValue), leftValue, false);

                    case 7:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000557", "", "NumericRequired", rightValue);
                }

            case 4105:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    case 15:
                        return processCompareValueToRange(node, rightValue, coerceToDateTime(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000559", "", "DateRequired", rightValue);
                }

            case 4106:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 10:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000561", "", "TimeRequired", rightValue);
                }

            case 4107:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    case 26:
                        return processCompareValueToRange(node, rightValue, coerceToString(leftValue), false);

                    default:
                        throw newFormulaException("JRC00000565", "", "StringRequired", rightValue);
                }

            // Date-time range against a date: the date is lifted to date-time before the swap.
            case 4111:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 9:
                        rightValue = coerceToDateTime(rightValue);
                        break;

                    case 15:
                        break;

                    default:
                        throw newFormulaException("JRC00000563", "", "DateTimeRequired", rightValue);
                }
                return processCompareValueToRange(node, rightValue, leftValue, false);

            case 4122:
                switch (rightValue.getFormulaValueType().value())
                {
                    case 11:
                        return processCompareValueToRange(node, rightValue, coerceToString(leftValue), false);

                    case 26:
                        return processCompareValueToRange(node, rightValue, leftValue, false);

                    default:
                        throw newFormulaException("JRC00000565", "", "MemberRequired", rightValue);
                }
        }
        // Left codes without a case, which include booleans and every array, end here with the
        // NonBooleanRequired key.
        throw newFormulaException("JRC00000566", "", "NonBooleanRequired", leftValue);
    }

    abstract ExpressionNode processEqualValues(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processCompareValues(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * value is always the scalar side and range the collection, whatever their source order;
     * valueOnLeft gives that order. The array and range-array hooks follow the same rule.
     */
    abstract ExpressionNode processValueInRange(BinaryOperatorNode node, ExpressionNode value, ExpressionNode range, boolean valueOnLeft)
        throws FormulaException;

    abstract ExpressionNode processValueInArray(BinaryOperatorNode node, ExpressionNode value, ExpressionNode array, boolean valueOnLeft)
        throws FormulaException;

    abstract ExpressionNode processValueInRangeArray(BinaryOperatorNode node, ExpressionNode value, ExpressionNode rangeArray, boolean valueOnLeft)
        throws FormulaException;

    /**
     * Both arguments are strings once coerceToString has run, and the only caller is
     * processValueInValue.
     */
    abstract ExpressionNode processStringInString(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * value is the scalar and range the range, as arranged by processCompareValues; valueOnLeft
     * false means the range was written on the left.
     */
    abstract ExpressionNode processCompareValueToRange(BinaryOperatorNode node, ExpressionNode value, ExpressionNode range, boolean valueOnLeft)
        throws FormulaException;

    /**
     * Builds a range from two bounds (codes 47 to 50); not private, so a subclass can override it.
     * Both bounds must be scalar and non-boolean. If their types differ, only a number with a
     * currency and a date with a date-time are reconciled; any other mismatch throws
     * IncompatibleOperands.
     */
    ExpressionNode processValuesToBoundedRange(BinaryOperatorNode node)
        throws FormulaException
    {
        // The lower bound is processed first and passed as context when the upper bound is
        // processed.
        ExpressionNode lowerBound = processInternal(node.getLeftOperand());
        ExpressionNode upperBound = process(node.getRightOperand(), lowerBound);
        if (lowerBound == null || upperBound == null)
        {
            return null;
        }
        // Boolean-based, array and range bounds are rejected before the type comparison, so the
        // mismatch rules below only ever see scalars.
        if (lowerBound.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.bool ||
            lowerBound.getFormulaValueType().isArray() ||
            lowerBound.getFormulaValueType().isRange())
        {
            throw newFormulaException("JRC00000567", "", "NonBooleanRequired", lowerBound);
        }
        if (upperBound.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.bool ||
            upperBound.getFormulaValueType().isArray() ||
            upperBound.getFormulaValueType().isRange())
        {
            throw newFormulaException("JRC00000568", "", "NonBooleanRequired", upperBound);
        }
        // Exact type comparison: equal types skip coercion, e.g. two dates (9 and 9) go straight
        // to the hook.
        if (lowerBound.getFormulaValueType() != upperBound.getFormulaValueType())
        {
            if (lowerBound.getFormulaValueType() == FormulaValueType.number &&
                upperBound.getFormulaValueType() == FormulaValueType.currency)
            {
                lowerBound = coerceToCurrency(lowerBound);
            }
            else if (lowerBound.getFormulaValueType() == FormulaValueType.currency &&
                     upperBound.getFormulaValueType() == FormulaValueType.number)
            {
                upperBound = coerceToCurrency(upperBound);
            }
            else if (lowerBound.getFormulaValueType() == FormulaValueType.date &&
                     upperBound.getFormulaValueType() == FormulaValueType.dateTime)
            {
                // Lower date with upper date-time: the lower bound goes through coerceToDateTime,
                // i.e. a ToDateTime node.
                lowerBound = coerceToDateTime(lowerBound);
            }
            else if (lowerBound.getFormulaValueType() == FormulaValueType.dateTime &&
                     upperBound.getFormulaValueType() == FormulaValueType.date)
            {
                // Lower date-time with upper date: the upper date uses coerceToEndOfDayDateTime
                // instead of coerceToDateTime, so the two directions produce different conversion
                // node types.
                upperBound = coerceToEndOfDayDateTime(upperBound);
            }
            else
            {
                throw newFormulaException("JRC00000569", "", "IncompatibleOperands", upperBound);
            }
        }
        return processValuesToBoundedRange(node, lowerBound, upperBound);
    }

    /**
     * One-sided range (codes 51 to 54). Only arrays and ranges are rejected here, so a scalar
     * operand of any base reaches the hook.
     */
    ExpressionNode processValueToUnboundedRange(UnaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode operand = processInternal(node.getOperand());
        if (operand == null)
        {
            return null;
        }
        if (operand.getFormulaValueType().isArray() || operand.getFormulaValueType().isRange())
        {
            throw newFormulaException("JRC00000570", "", "NonBooleanRequired", operand);
        }
        return processValueToUnboundedRange(node, operand);
    }

    abstract ExpressionNode processValuesToBoundedRange(BinaryOperatorNode node, ExpressionNode lowerBound, ExpressionNode upperBound)
        throws FormulaException;

    abstract ExpressionNode processValueToUnboundedRange(UnaryOperatorNode node, ExpressionNode operand)
        throws FormulaException;

    /**
     * Processes each element in order into an array taken from ArrayPool, passing that array as
     * context. The first null element stops the loop and returns null. The finally block returns
     * the array to the pool on every exit: that null return, an exception, and the normal return
     * after processArray(node, children). A subclass hook therefore should not keep the array
     * after it returns.
     */
    private ExpressionNode processArray(ParentNode node)
        throws FormulaException
    {
        int count = node.size();
        ExpressionNode children[] = ArrayPool.allocateExpressionNodes(count, environment);
        try
        {
            for (int i = 0; i < count; i++)
            {
                ExpressionNode child = process(node.get(i), children);
                if (child == null)
                {
                    return null;
                }
                children[i] = child;
            }

            return processArray(node, children);
        }
        finally
        {
            ArrayPool.releaseExpressionNodes(children, environment);
        }
    }

    /**
     * children holds the processed elements in source order and goes back to the pool as soon as
     * this call returns.
     */
    abstract ExpressionNode processArray(ParentNode node, ExpressionNode children[])
        throws FormulaException;

    /**
     * The variable is turned into a reference with coerceToReference before processing, so a plain
     * variable (code 14) is processed as a VariableReference. The processed result must have node
     * type VariableReference, otherwise ArrayVariableRequired is raised.
     */
    private ExpressionNode processRedimArray(RedimNode node)
        throws FormulaException
    {
        ExpressionNode variable = processInternal(coerceToReference(node.getVariable()));
        // The dimension is processed after the variable, and both run before the null check.
        ExpressionNode dimension = processInternal(node.getDimension());
        if (variable == null || dimension == null)
        {
            return null;
        }
        if (variable.nodeType != ExpressionNodeType.VariableReference)
        {
            throw newFormulaException("JRC00000571", "", "ArrayVariableRequired", variable);
        }
        return processRedimArray(node, variable, dimension);
    }

    abstract ExpressionNode processRedimArray(RedimNode node, ExpressionNode variable, ExpressionNode dimension)
        throws FormulaException;

    /**
     * Subscripting. A string or 26-typed value can be indexed by a number (6) or a number range
     * (4102); a 26-typed value is converted with coerceToString first. Arrays of any listed base,
     * including range arrays, accept the same two index kinds. Currency indexes and any other
     * index code are rejected.
     */
    private ExpressionNode processSubscriptValue(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode arrayValue = processInternal(node.getLeftOperand());
        ExpressionNode rangeValue = process(node.getRightOperand(), arrayValue);
        if (arrayValue == null || rangeValue == null)
        {
            return null;
        }
        switch (arrayValue.getFormulaValueType().value())
        {

            case 11:
                switch (rangeValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubscriptStringByNumber(node, arrayValue, rangeValue);

                    case 4102:
                        return processSubscriptStringByRange(node, arrayValue, rangeValue);
                }
                throw newFormulaException("JRC00000572", "", "NumberOrRangeRequired", rangeValue);

            case 26:
                switch (rangeValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubscriptStringByNumber(node, coerceToString(arrayValue), rangeValue);

                    case 4102:
                        return processSubscriptStringByRange(node, coerceToString(arrayValue), rangeValue);
                }
                throw newFormulaException("JRC00000572", "", "NumberOrRangeRequired", rangeValue);

            // Every code here carries the 0x2000 array bit: for example 8198 is 0x2006 and 12294
            // is 0x3006.
            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 8217:
            case 8218:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
            case 12314:
                switch (rangeValue.getFormulaValueType().value())
                {
                    case 6:
                        return processSubscriptArrayByNumber(node, arrayValue, rangeValue);

                    case 4102:
                        return processSubscriptArrayByRange(node, arrayValue, rangeValue);
                }
                throw newFormulaException("JRC00000573", "", "NumberOrRangeRequired", rangeValue);
        }
        throw newFormulaException("JRC00000574", "", "StringOrArrayRequired", arrayValue);
    }

    /**
     * Reading a subscripted variable (code 119) is rebuilt as an ordinary Subscript node with the
     * same unprocessed operands. The variable is then read as a value, not a reference, and goes
     * through the string and array checks in processSubscriptValue.
     */
    private ExpressionNode processSubscriptVariableValue(BinaryOperatorNode node)
        throws FormulaException
    {
        BinaryOperatorNode subscriptValue = new BinaryOperatorNode(node, ExpressionNodeType.Subscript);
        subscriptValue.setLeftOperand(node.getLeftOperand());
        subscriptValue.setRightOperand(node.getRightOperand());
        return processSubscriptValue(subscriptValue);
    }

    /**
     * Reference form (code 139). The left operand must be some array type and the index exactly a
     * scalar number; unlike processSubscriptValue, no range index is allowed here.
     */
    private ExpressionNode processSubscriptVariableReference(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode variable = processInternal(node.getLeftOperand());
        ExpressionNode dimension = processInternal(node.getRightOperand());
        if (variable == null || dimension == null)
        {
            return null;
        }
        if (!variable.getFormulaValueType().isArray())
        {
            throw newFormulaException("JRC00000575", "", "ArrayVariableRequired", variable);
        }
        if (dimension.getFormulaValueType() != FormulaValueType.number)
        {
            throw newFormulaException("JRC00000576", "", "NumberRequired", dimension);
        }
        return processSubscriptArrayVariableReference(node, variable, dimension);
    }

    abstract ExpressionNode processSubscriptStringByNumber(BinaryOperatorNode node, ExpressionNode value, ExpressionNode index)
        throws FormulaException;

    abstract ExpressionNode processSubscriptStringByRange(BinaryOperatorNode node, ExpressionNode value, ExpressionNode range)
        throws FormulaException;

    abstract ExpressionNode processSubscriptArrayByNumber(BinaryOperatorNode node, ExpressionNode array, ExpressionNode index)
        throws FormulaException;

    abstract ExpressionNode processSubscriptArrayByRange(BinaryOperatorNode node, ExpressionNode array, ExpressionNode range)
        throws FormulaException;

    abstract ExpressionNode processSubscriptArrayVariableReference(BinaryOperatorNode node, ExpressionNode variable, ExpressionNode index)
        throws FormulaException;

    private ExpressionNode processAssignVariable(BinaryOperatorNode node)
        throws FormulaException
    {
        // The target is converted to a reference before processing and the right side is processed
        // afterwards; both run even if the first returns null.
        ExpressionNode variableValue = processInternal(coerceToReference(node.getLeftOperand()));
        ExpressionNode rightValue = processInternal(node.getRightOperand());
        if (variableValue == null || rightValue == null)
        {
            return null;
        }
        // When a string array variable receives a list node whose element 0 is member-typed, that
        // element is replaced in place by its coerceToString conversion and the list is processed
        // again. Only element 0 is examined or replaced.
        if (variableValue.getFormulaValueType() == FormulaValueType.stringArray &&
            rightValue instanceof ParentNode &&
            ((ParentNode)rightValue).size() > 0 &&
            ((ParentNode)rightValue).get(0).getFormulaValueType() == FormulaValueType.member)
        {
            ((ParentNode)rightValue).set(0, coerceToString(((ParentNode)rightValue).get(0)));
            processInternal(rightValue);
        }
        // Dispatches on node type, not value type. 138, the code processInternal sends to
        // processVariableReferenceNode, is a whole variable; 139 is a subscripted one. Other
        // targets throw VariableRequired.
        switch (variableValue.nodeType.value())
        {

            case 138:
                return processAssignVariable(node, variableValue, rightValue);

            case 139:
                return processAssignSubscriptedVariable(node, variableValue, rightValue);
        }
        throw newFormulaException("JRC00000577", "", "VariableRequired", variableValue);
    }

    abstract ExpressionNode processAssignVariable(BinaryOperatorNode node, ExpressionNode variable, ExpressionNode value)
        throws FormulaException;

    abstract ExpressionNode processAssignSubscriptedVariable(BinaryOperatorNode node, ExpressionNode variable, ExpressionNode value)
        throws FormulaException;

    /**
     * And and Or receive the whole multi-operator node, so unlike Xor, Eqv and Imp, their operand
     * processing and type checking are left to the subclass.
     */
    abstract ExpressionNode processAndValues(MultiOperatorNode node)
        throws FormulaException;

    abstract ExpressionNode processOrValues(MultiOperatorNode node)
        throws FormulaException;

    /**
     * Xor, Eqv and Imp share one pattern: both operands are processed, null is passed on, and then
     * each operand must be exactly the scalar boolean type; boolean arrays are rejected. The left
     * operand is checked first, so its error wins when both are wrong.
     */
    private ExpressionNode processXorValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        if (leftValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000578", "", "BooleanRequired", leftValue);
        }
        if (rightValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000579", "", "BooleanRequired", rightValue);
        }
        else
        {
            return processXorBooleans(node, leftValue, rightValue);
        }
    }

    abstract ExpressionNode processXorBooleans(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Equivalence: same acceptance and the same left-first order of checks as processXorValues.
     */
    private ExpressionNode processEqvValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        if (leftValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000580", "", "BooleanRequired", leftValue);
        }
        if (rightValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000581", "", "BooleanRequired", rightValue);
        }
        else
        {
            return processEqvBooleans(node, leftValue, rightValue);
        }
    }

    abstract ExpressionNode processEqvBooleans(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Implication: same acceptance as processXorValues; the operand order is kept, so the hook
     * sees left as the premise side.
     */
    private ExpressionNode processImpValues(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        if (leftValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000582", "", "BooleanRequired", leftValue);
        }
        if (rightValue.getFormulaValueType() != FormulaValueType.bool)
        {
            throw newFormulaException("JRC00000583", "", "BooleanRequired", rightValue);
        }
        else
        {
            return processImpBooleans(node, leftValue, rightValue);
        }
    }

    abstract ExpressionNode processImpBooleans(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * The left side must be a scalar string or member. A scalar string or 26-typed right side uses
     * the single-prefix hook; a string or 26-based array (8203 or 8218) uses the one-of hook.
     */
    private ExpressionNode processStartsWith(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        if (leftValue.getFormulaValueType() != FormulaValueType.string &&
            leftValue.getFormulaValueType() != FormulaValueType.member)
        {
            throw newFormulaException("JRC00000584", "", "StringRequired", leftValue);
        }
        switch (rightValue.getFormulaValueType().value())
        {
            case 11:
            case 26:
                return processStartsWith(node, leftValue, rightValue);

            case 8203:
            case 8218:
                return processStartsWithOneOf(node, leftValue, rightValue);
        }
        throw newFormulaException("JRC00000585", "", "StringRequired", rightValue);
    }

    abstract ExpressionNode processStartsWith(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processStartsWithOneOf(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Same acceptance as processStartsWith, with the pattern on the right; an array of patterns
     * goes to processLikeOneOf.
     */
    private ExpressionNode processLikePattern(BinaryOperatorNode node)
        throws FormulaException
    {
        ExpressionNode leftValue = processInternal(node.getLeftOperand());
        ExpressionNode rightValue = process(node.getRightOperand(), leftValue);
        if (leftValue == null || rightValue == null)
        {
            return null;
        }
        if (leftValue.getFormulaValueType() != FormulaValueType.string &&
            leftValue.getFormulaValueType() != FormulaValueType.member)
        {
            throw newFormulaException("JRC00000586", "", "StringRequired", leftValue);
        }
        switch (rightValue.getFormulaValueType().value())
        {
            case 11:
            case 26:
                return processLikePattern(node, leftValue, rightValue);

            case 8203:
            case 8218:
                return processLikeOneOf(node, leftValue, rightValue);
        }
        throw newFormulaException("JRC00000587", "", "StringRequired", rightValue);
    }

    abstract ExpressionNode processLikePattern(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    abstract ExpressionNode processLikeOneOf(BinaryOperatorNode node, ExpressionNode leftValue, ExpressionNode rightValue)
        throws FormulaException;

    /**
     * Sequencing, branching, loops, loop exits, option loops and custom function definitions get
     * no type checks here. processInternal hands the node over unprocessed, so the subclass must
     * process its children itself.
     */
    abstract ExpressionNode processSemicolon(MultiOperatorNode node)
        throws FormulaException;

    abstract ExpressionNode processComma(MultiOperatorNode node)
        throws FormulaException;

    abstract ExpressionNode processIfSequence(ParentNode node)
        throws FormulaException;

    abstract ExpressionNode processIfClause(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processSelect(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processCaseSequence(ParentNode node)
        throws FormulaException;

    abstract ExpressionNode processCaseClause(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processDefaultClause(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processWhile(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processDoWhile(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processFor(ConditionalNode node)
        throws FormulaException;

    abstract ExpressionNode processForCondition(ForConditionNode node)
        throws FormulaException;

    abstract ExpressionNode processExitWhile(LeafNode node)
        throws FormulaException;

    abstract ExpressionNode processExitFor(LeafNode node)
        throws FormulaException;

    abstract ExpressionNode processExitFunction(LeafNode node)
        throws FormulaException;

    abstract ExpressionNode processOptionLoop(OptionLoopNode node)
        throws FormulaException;

    abstract ExpressionNode processCustomFunctionDefinition(CustomFunctionDefinitionNode node)
        throws FormulaException;

    /**
     * Processes each argument with the function's name pushed on the environment's
     * current-function stack, so code reached while arguments are processed can find it through
     * FormulaInfo. The pop sits in an inner finally, so it runs before processFunctionCall(node,
     * args) is called and also on a null argument or an exception. The outer finally then hands
     * the pooled args array back, so the hook must not keep it.
     */
    ExpressionNode processFunctionCall(FunctionNode node)
        throws FormulaException
    {
        int count = node.size();
        ExpressionNode args[] = ArrayPool.allocateExpressionNodes(count, environment);
        try
        {
            try
            {
                environment.getFormulaInfo().pushCurrentFunction(node.getName());
                for (int i = 0; i < count; i++)
                {
                    ExpressionNode arg = process(node.get(i), args);
                    // A null argument aborts the call; both finally blocks still run, so the stack
                    // is popped and the array released.
                    if (arg == null)
                    {
                        return null;
                    }
                    args[i] = arg;
                }
            }
            finally
            {
                environment.getFormulaInfo().popCurrentFunction();
            }
            return processFunctionCall(node, args);
        }
        finally
        {
            ArrayPool.releaseExpressionNodes(args, environment);
        }
    }

    /**
     * args holds the processed arguments in order, and the current-function entry has already been
     * popped when this hook runs.
     */
    abstract ExpressionNode processFunctionCall(FunctionNode node, ExpressionNode args[])
        throws FormulaException;

    /**
     * Wraps a numeric node in a ToCurrency node whose type keeps the operand's shape, so a number
     * range becomes currencyRange and a number array becomes currencyArray. It returns the node
     * itself when coercions are off or the base is already currency, so repeated calls add no
     * second wrapper.
     */
    ExpressionNode coerceToCurrency(ExpressionNode node)
    {
        if (allowCoercions && node.getFormulaValueType().getBaseFormulaValueType() != FormulaValueType.currency)
        {
            CrystalAssert.ASSERT(node.getFormulaValueType().isNumeric());
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToCurrency);
            coerced.setOperand(node);
            // The range-array test comes first so a value with both the range and the array part
            // is not typed as a plain array or plain range.
            coerced.setFormulaValueType(
                node.getFormulaValueType().isRangeArray() ? FormulaValueType.currencyRangeArray :
                node.getFormulaValueType().isArray() ? FormulaValueType.currencyArray :
                node.getFormulaValueType().isRange() ? FormulaValueType.currencyRange :
                FormulaValueType.currency);
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Unlike the other conversions, the result is a ToNumber function call node built from the
     * factory's function instance 0 and typed as a scalar number whatever the input's shape.
     */
    ExpressionNode coerceToNumber(ExpressionNode node)
    {
        if (allowCoercions && node.getFormulaValueType().getBaseFormulaValueType() != FormulaValueType.number)
        {
            CrystalAssert.ASSERT(node.getFormulaValueType().isNumeric());
            return new FunctionNode(ToNumberFunctionFactory.getInstance().getFunctionInstance(0), FormulaValueType.number, new ExpressionNode[] { node });
        }
        else
        {
            return node;
        }
    }

    /**
     * Wraps a date-based node in ToDateTime and keeps its shape: a date range becomes
     * dateTimeRange, a date array dateTimeArray and a date range array dateTimeRangeArray. A node
     * already on the date-time base is returned unchanged.
     */
    ExpressionNode coerceToDateTime(ExpressionNode node)
    {
        if (allowCoercions && node.getFormulaValueType().getBaseFormulaValueType() != FormulaValueType.dateTime)
        {
            CrystalAssert.ASSERT(node.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.date);
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToDateTime);
            coerced.setOperand(node);
            coerced.setFormulaValueType(
                node.getFormulaValueType().isRangeArray() ? FormulaValueType.dateTimeRangeArray :
                node.getFormulaValueType().isArray() ? FormulaValueType.dateTimeArray :
                node.getFormulaValueType().isRange() ? FormulaValueType.dateTimeRange :
                FormulaValueType.dateTime);
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Scalar only: it compares the full type rather than the base, asserts a scalar date and
     * produces a ToEndOfDayDateTime node typed dateTime. processValuesToBoundedRange uses it for
     * an upper bound.
     */
    ExpressionNode coerceToEndOfDayDateTime(ExpressionNode node)
    {
        if (allowCoercions && node.getFormulaValueType() != FormulaValueType.dateTime)
        {
            CrystalAssert.ASSERT(node.getFormulaValueType() == FormulaValueType.date);
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToEndOfDayDateTime);
            coerced.setOperand(node);
            coerced.setFormulaValueType(FormulaValueType.dateTime);
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Any date-based node that is not already a date-time range, with or without the array part,
     * becomes a ToDateTimeRange node. The array part survives, so a plain date array and a date
     * range array both become dateTimeRangeArray.
     */
    ExpressionNode coerceToDateTimeRange(ExpressionNode node)
    {
        if (allowCoercions && node.getFormulaValueType().getNonArrayFormulaValueType() != FormulaValueType.dateTimeRange)
        {
            CrystalAssert.ASSERT(node.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.date);
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToDateTimeRange);
            coerced.setOperand(node);
            coerced.setFormulaValueType(
                node.getFormulaValueType().isArray() ? FormulaValueType.dateTimeRangeArray : FormulaValueType.dateTimeRange);
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Two routes. A member-based node is wrapped in a GetDisplayName call that keeps its shape and
     * is run through processFunctionCall at once. Any other type must be scalar and is wrapped in
     * a ToText call typed string without being processed here. Both routes look up the function
     * family by lowercase name for the current formula syntax.
     */
    ExpressionNode coerceToString(ExpressionNode node)
        throws FormulaException
    {
        if (allowCoercions && node.getFormulaValueType() != FormulaValueType.string)
        {
            if (node.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.member)
            {
                String functionName = "getdisplayname";
                FormulaInfo.Syntax syntax = environment.getFormulaInfo().getSyntax();
                FunctionGroup functionFamily =
                    environment.getFormulaService().getFunctionManager().findFamily(functionName, syntax);
                FunctionNode functionCall = new FunctionNode(node, "GetDisplayName", functionFamily);
                functionCall.add(node);
                functionCall.setFormulaValueType(
                    node.getFormulaValueType().isRangeArray() ? FormulaValueType.stringRangeArray :
                    node.getFormulaValueType().isArray() ? FormulaValueType.stringArray :
                    node.getFormulaValueType().isRange() ? FormulaValueType.stringRange :
                    FormulaValueType.string);
                processFunctionCall(functionCall);
                return functionCall;
            }
            else
            {
                // Ranges and arrays other than member-based ones are not expected here; only the
                // GetDisplayName route handles those shapes.
                CrystalAssert.ASSERT(!node.getFormulaValueType().isRange() && !node.getFormulaValueType().isArray());
                String functionName = "totext";
                FormulaInfo.Syntax syntax = environment.getFormulaInfo().getSyntax();
                FunctionGroup functionFamily =
                    environment.getFormulaService().getFunctionManager().findFamily(functionName, syntax);
                FunctionNode functionCall = new FunctionNode(node, "ToText", functionFamily);
                functionCall.add(node);
                functionCall.setFormulaValueType(FormulaValueType.string);
                return functionCall;
            }
        }
        else
        {
            return node;
        }
    }

    /**
     * Wraps a non-range node in ToRange, typed with the range version of its type. A boolean-based
     * node is rejected with NonBooleanRequired, but only while coercions are on.
     */
    ExpressionNode coerceToRange(ExpressionNode node)
        throws FormulaException
    {
        if (allowCoercions && !node.getFormulaValueType().isRange())
        {
            if (node.getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.bool)
            {
                throw newFormulaException("JRC00000588", "", "NonBooleanRequired", node);
            }
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToRange);
            coerced.setOperand(node);
            coerced.setFormulaValueType(node.getFormulaValueType().getRangeFormulaValueType());
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Wraps a non-array node in ToArray, typed with the array version of its type, e.g. 6 becomes
     * 8198 and 4102 becomes 12294.
     */
    ExpressionNode coerceToArray(ExpressionNode node)
    {
        if (allowCoercions && !node.getFormulaValueType().isArray())
        {
            UnaryOperatorNode coerced = new UnaryOperatorNode(node, ExpressionNodeType.ToArray);
            coerced.setOperand(node);
            coerced.setFormulaValueType(node.getFormulaValueType().getArrayFormulaValueType());
            return coerced;
        }
        else
        {
            return node;
        }
    }

    /**
     * Order matters: the range is applied first and the array around it, so a number becomes
     * ToArray(ToRange(x)), going 6 to 4102 to 12294. An existing range array passes through both
     * steps unchanged.
     */
    ExpressionNode coerceToRangeArray(ExpressionNode node)
        throws FormulaException
    {
        return coerceToArray(coerceToRange(node));
    }

    /**
     * Turns value nodes into reference nodes for assignment and redim targets. A field value (7)
     * becomes a FieldReferenceNode, a variable (14) a VariableReference copy, and a subscripted
     * variable value (119) a SubscriptVariableReference whose array part is converted recursively
     * while the index stays a value. Other nodes come back unchanged, and nothing is converted
     * while coercions are off.
     */
    ExpressionNode coerceToReference(ExpressionNode node)
    {
        if (!allowCoercions)
        {
            return node;
        }
        switch (node.nodeType.value())
        {
            case 7:
                return new FieldReferenceNode((FieldValueNode)node);

            case 14:
                return new VariableNode((VariableNode)node, ExpressionNodeType.VariableReference);

            case 119:
                {
                    BinaryOperatorNode binop = new BinaryOperatorNode(node, ExpressionNodeType.SubscriptVariableReference);
                    binop.setLeftOperand(coerceToReference(((BinaryOperatorNode)node).getLeftOperand()));
                    binop.setRightOperand(((BinaryOperatorNode)node).getRightOperand());
                    return binop;
                }
        }
        return node;
    }

    /**
     * Converts a node toward dstType in a fixed order: number and currency swap first, member to
     * string next, then the range part, then date to date-time, and the array part last, so ranges
     * end up inside arrays. srcType is updated after each base change so that a later check does
     * not undo it. Null, an already matching type, unknown as the target, or coercions switched
     * off leave the node as it is. Example: a number bound for a currency range array goes 6 to 7,
     * then 4103, then 12295.
     */
    public ExpressionNode coerce(ExpressionNode node, FormulaValueType dstType)
        throws FormulaException
    {
        if (node == null)
        {
            return null;
        }
        if (allowCoercions && node.getFormulaValueType() != dstType && dstType != FormulaValueType.unknown)
        {
            FormulaValueType srcType = node.getFormulaValueType().getBaseFormulaValueType();
            FormulaValueType baseType = dstType.getBaseFormulaValueType();
            if (srcType == FormulaValueType.number && baseType == FormulaValueType.currency)
            {
                node = coerceToCurrency(node);
                srcType = FormulaValueType.currency;
            }
            if (srcType == FormulaValueType.currency && baseType == FormulaValueType.number)
            {
                node = coerceToNumber(node);
                srcType = FormulaValueType.number;
            }
            if (srcType == FormulaValueType.member && baseType == FormulaValueType.string)
            {
                node = coerceToString(node);
                srcType = FormulaValueType.string;
            }
            // Only the range part of dstType is looked at here; the base changes above have
            // already been applied.
            if (dstType.isRange())
            {
                node = coerceToRange(node);
            }
            // Runs after the range step, and coerceToDateTime keeps the range part, so a date
            // headed for a date-time range becomes a dateTimeRange node.
            if (srcType == FormulaValueType.date && baseType == FormulaValueType.dateTime)
            {
                node = coerceToDateTime(node);
                srcType = FormulaValueType.dateTime;
            }
            if (dstType.isArray())
            {
                node = coerceToArray(node);
            }
        }
        return node;
    }

    /**
     * Compares children by identity, not equals, so a child rebuilt into an equal but new node
     * counts as changed; a size difference also counts as changed.
     */
    static boolean sameChildren(ParentNode parent, List<ExpressionNode> children)
    {
        if (parent.size() != children.size())
        {
            return false;
        }
        for (int i = 0, count = parent.size(); i < count; i++)
        {
            if (parent.get(i) != children.get(i))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Same identity test over an array; the array length must equal the node's child count for a
     * match.
     */
    static boolean sameChildren(ParentNode parent, ExpressionNode children[])
    {
        if (parent.size() != children.length)
        {
            return false;
        }
        for (int i = 0, count = parent.size(); i < count; i++)
        {
            if (parent.get(i) != children[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Copy-on-write helper: returns node unchanged when the processed operand is the same
     * instance. Otherwise it returns a copy made by copyWithChildren with the new operand set.
     */
    static UnaryOperatorNode updateOperand(UnaryOperatorNode node, ExpressionNode operand)
    {
        UnaryOperatorNode result = node;
        if (operand == result.getOperand())
        {
            return result;
        }
        UnaryOperatorNode newNode = (UnaryOperatorNode)result.copyWithChildren();
        newNode.setOperand(operand);
        result = newNode;
        return result;
    }

    /**
     * Same rule for two operands: a change on either side produces one copy with both new operands
     * set.
     */
    static BinaryOperatorNode updateOperands(BinaryOperatorNode node, ExpressionNode leftOperand, ExpressionNode rightOperand)
    {
        BinaryOperatorNode result = node;
        if (leftOperand == result.getLeftOperand() && rightOperand == result.getRightOperand())
        {
            return result;
        }
        BinaryOperatorNode newNode = (BinaryOperatorNode)result.copyWithChildren();
        newNode.setLeftOperand(leftOperand);
        newNode.setRightOperand(rightOperand);
        result = newNode;
        return result;
    }

    /**
     * A multi-operator node with a single child left collapses to that child. Otherwise the node
     * is kept when every child is the same instance, or a new MultiOperatorNode is built from it
     * with the new children. An empty list keeps the node only if the node itself has no children.
     */
    static ExpressionNode updateOperands(MultiOperatorNode node, List<ExpressionNode> children)
    {
        ExpressionNode result;
        if (children.size() == 1)
        {
            result = children.get(0);
        }
        else
        if (sameChildren(node, children))
        {
            result = node;
        }
        else
        {
            MultiOperatorNode newNode = new MultiOperatorNode(node, children);
            result = newNode;
        }
        return result;
    }

    /**
     * Array twin of the list version, with the same three outcomes.
     */
    static ExpressionNode updateOperands(MultiOperatorNode node, ExpressionNode children[])
    {
        ExpressionNode result;
        if (children.length == 1)
        {
            result = children[0];
        }
        else
        if (sameChildren(node, children))
        {
            result = node;
        }
        else
        {
            MultiOperatorNode newNode = new MultiOperatorNode(node, children);
            result = newNode;
        }
        return result;
    }

    /**
     * The shorter overloads pass null for the missing message arguments or cause and end in the
     * six-argument form, which adds FormulaResources' factory and this processor's environment.
     */
    FormulaException newFormulaException(String errorCode, String messageId, String messageKey, ExpressionNode node)
    {
        return newFormulaException(errorCode, messageId, messageKey, null, null, node);
    }

    FormulaException newFormulaException(String errorCode, String messageId, String messageKey, String messageArgs[], ExpressionNode node)
    {
        return newFormulaException(errorCode, messageId, messageKey, messageArgs, null, node);
    }

    FormulaException newFormulaException(String errorCode, String messageId, String messageKey, Throwable cause, ExpressionNode node)
    {
        return newFormulaException(errorCode, messageId, messageKey, null, cause, node);
    }

    FormulaException newFormulaException(String errorCode, String messageId, String messageKey, String messageArgs[], Throwable cause,
                                         ExpressionNode node)
    {
        return new FormulaException(errorCode, messageId, FormulaResources.getFactory(), messageKey, messageArgs, cause, environment, node);
    }

    /**
     * Wraps an existing CrystalException with an empty message id, keeping the environment and the
     * node.
     */
    FormulaException newFormulaException(String errorCode, CrystalException cause, ExpressionNode node)
    {
        return new FormulaException(errorCode, "", cause, environment, node);
    }
}
