/*
 * Walks a compiled formula's expression tree and returns a reduced tree that keeps only
 * comparisons of accepted fields against constants, with null from any handler meaning that
 * subtree cannot be extracted. extract stores the options in m_options for one walk and clears
 * them afterwards, so every handler that reads the options relies on being reached through
 * extract. Most handlers get their operands as parameters and then keep the node with
 * updateOperands, pass an operand through, or return null; And drops null subterms while Or gives
 * up on the first one. Depending on the options, comparisons are normalised so the field is on the
 * left, Not is pushed inward by complementing, arrays and ranges are expanded into bound
 * comparisons, and date-time or time constants are widened to second precision.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Extracts from a formula expression tree the parts that compare extractable
 * fields with values.
 */

class FieldExpressionExtractor extends TreeProcessor
{

    /**
     * Needed for context information while doing extraction.
     */
    public FieldExpressionExtractor(FormulaEnvironment fmlEnv)
    {
        // Only the environment is handed on to TreeProcessor; the extraction options are not known
        // until extract is called.
        super(fmlEnv, false);
    }

    // ---------------------------------------------------------------------
    // public and package level methods, eg. for extracting field expressions
    // ---------------------------------------------------------------------

    public FieldExpression extract(ExpressionNode exprTree, FieldExpression.Options options) throws FormulaException
    {
        // The options live in a field rather than being passed down, because every process handler
        // reads them; an instance therefore serves one extraction at a time.
        m_options = options;
        try
        {
            // The result is the reduced tree, or null when nothing in exprTree can be extracted
            // under these options.
            return this.process(exprTree);
        }
        finally
        {
            // Cleared even when processing throws, so m_options is non-null only while an
            // extraction runs; a handler reached outside extract would find it null.
            m_options = null;
        }
    }

    // ---------------------------------------------------------------------
    // value nodes
    // ---------------------------------------------------------------------

    /**
     *  Returns the original node.
     */
    ExpressionNode processValueNode(ValueNode expr) throws FormulaException
    {
        // Constants are always kept, since they are the values that fields get compared with.
        return expr;
    }

    /**
     * Returns the original node (if the field is extractable).
     */
    ExpressionNode processFieldValueNode(FieldNode expr) throws FormulaException
    {
        return processFieldNode(expr);
    }

    /**
     * Returns the original node (if the field is extractable).
     */
    ExpressionNode processFieldReferenceNode(FieldNode expr) throws FormulaException
    {
        return processFieldNode(expr);
    }

    /**
     * Returns the original node (if the field is extractable).
     */
    private ExpressionNode processFieldNode(FieldNode expr) throws FormulaException
    {
        OperandField field = expr.getField();
        // A field rejected by the options yields null, marking this node as not extractable.
        return m_options.accepts(field) ? expr : null;
    }

    /**
     * Returns null as there is no support for variable extraction.
     */
    ExpressionNode processVariableValueNode(VariableNode expr) throws FormulaException
    {
        // Variables are never extractable; both variable values and variable references yield
        // null.
        return null;
    }

    /**
     * Returns null as there is no support for variable extraction.
     */
    ExpressionNode processVariableReferenceNode(VariableNode expr) throws FormulaException
    {
        return null;
    }

    // ---------------------------------------------------------------------
    // unary operator nodes
    // ---------------------------------------------------------------------

    ExpressionNode processValueIsNull(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        // IsNull keeps its node around the processed operand, so a null test on a field survives
        // as a field test.
        return updateOperand(expr, operand);
    }

    /**
     * The currency conversion is dropped and the processed operand takes its place, so a converted
     * field reaches the comparison as the field itself.
     */
    ExpressionNode processNumbersToCurrencies(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    ExpressionNode processCurrenciesToCurrencies(UnaryOperatorNode expr, ExpressionNode operand)
            throws FormulaException
    {
        return operand;
    }

    /**
     * Each date-to-date-time, date-to-range, value-to-range and value-to-array conversion below
     * yields null, so comparisons built on such conversions are not extracted.
     */
    ExpressionNode processDatesToDateTimes(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return null;
    }

    ExpressionNode processDateToEndOfDayDateTime(UnaryOperatorNode val, ExpressionNode operand) throws FormulaException
    {
        return null;
    }
    
    ExpressionNode processDateToDateTimeRange(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return null;
    }

    ExpressionNode processDateArrayToDateTimeRangeArray(UnaryOperatorNode expr, ExpressionNode operand)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processValueToRange(UnaryOperatorNode e, ExpressionNode operand) throws FormulaException
    {
        return null;
    }

    ExpressionNode processValueToArray(UnaryOperatorNode e, ExpressionNode operand) throws FormulaException
    {
        return null;
    }

    /**
     * Negation keeps the node around its processed operand, while the identity and normalising
     * operators below return the operand itself.
     */
    ExpressionNode processNegateNumber(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return updateOperand(expr, operand);
    }

    ExpressionNode processNegateCurrency(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return updateOperand(expr, operand);
    }

    ExpressionNode processIdentityNumber(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    ExpressionNode processIdentityCurrency(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    ExpressionNode processNormalizeNumerics(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        return operand;
    }

    ExpressionNode processNotBoolean(UnaryOperatorNode expr, ExpressionNode operand) throws FormulaException
    {
        // With complementNot the Not node is removed by rewriting its already processed operand;
        // for example Not (field LessThan 5) becomes field NotLessThan 5.
        if (m_options.complementNot())
        {
            // try to convert !(field = 1) -> field <> 1
            return complementExpression(operand);
        }
        // Without complementNot the Not node is kept around the processed operand.
        return updateOperand(expr, operand);
    }

    /**
     * Returns the complement of a boolean expression tree.
     * @param expr the expression to complement
     */
    private ExpressionNode complementExpression(ExpressionNode expr)
    {
        // A null operand means nothing inside was extractable, so its complement is not
        // extractable either.
        if (expr == null)
        {
            return null;
        }

        switch (expr.getNodeType().value())
        {

        case 37: // Not
            {
                // The complement of a Not node is its own operand, with no further rewriting of
                // that operand.
                return ((UnaryOperatorNode)expr).getOperand(); // strips out the 'not'.
            }

        case 1: // Value, booleans only here.
            {
                ValueNode exprVal = (ValueNode)expr;
                // The test is by reference against the shared TRUE and FALSE instances, so only
                // those two BooleanValue objects are flipped.
                if (exprVal.getValue() == BooleanValue.TRUE)
                {
                    return new ValueNode(BooleanValue.FALSE);
                }
                else if (exprVal.getValue() == BooleanValue.FALSE)
                {
                    return new ValueNode(BooleanValue.TRUE);
                }
                // Any other value is rejected with an IllegalStateException, which is unchecked
                // and so passes out of extract.
                throw new IllegalStateException(
                    "encounted an illegal value node for a Not operation!");
            }

            // this operand is negated by wrapping it in a Not
        case 7:
            // The node is kept intact and wrapped, so no rewrite of its inner structure is
            // attempted.
            return new UnaryOperatorNode(ExpressionNodeType.Not, expr);

            // binary operators all have complements, which are inverses in terms
            // of predicate logic
        case 90: // Like
        case 56: // In
        case 152: // NotLike
        case 155: // NotIn
        case 91: // StartsWith
        case 153: // NotStartsWith
        case 57: // LessThan
        case 58: // GreaterThan
        case 59: // NotLessThan
        case 60: // NotGreaterThan
        case 61: // Equal
        case 62: // NotEqual
            {
                BinaryOperatorNode expr2 = (BinaryOperatorNode)expr;
                // Operands stay in place and only the operator changes, e.g. field LessThan 10
                // becomes field NotLessThan 10; complementExpressionNodeType supplies the paired
                // type.
                return (new BinaryOperatorNode(complementExpressionNodeType(expr.getNodeType()),
                    expr2.getLeftOperand(), expr2.getRightOperand()));
            }

        case 110: // IsNull
        case 154: // NotIsNull
            {
                UnaryOperatorNode expr2 = (UnaryOperatorNode)expr;
                // IsNull and NotIsNull swap into each other around the same operand.
                return (new UnaryOperatorNode(complementExpressionNodeType(expr.getNodeType()),
                    expr2.getOperand()));
            }

            // AND or OR nodes are complemented by taking the complement of all
            // their subterms
            // and doing a DeMorgans Theorum on the node type
        case 63: // And
        case 64: // Or

            {
                // Example: And(field1 Equal 1, field2 LessThan 2) becomes Or(field1 NotEqual 1,
                // field2 NotLessThan 2); each operand is complemented recursively, so nested And,
                // Or and Not are handled to any depth.
                int len = expr.size();
                MultiOperatorNode expr2 = (MultiOperatorNode)expr;
                List newList = new ArrayList();
                for (int i = 0; i < len; i++)
                {
                    ExpressionNode newExpr = complementExpression(expr2.getOperand(i));
                    if (newExpr != null)
                    {
                        newList.add(newExpr);
                    }
                }
                // If no operand produced a complement there is nothing left to combine, and the
                // whole node is not extractable.
                if (newList.size() == 0)
                {
                    return null;
                }
                else
                {
                    return new MultiOperatorNode(complementExpressionNodeType(expr
                        .getNodeType()), newList);
                }
            }
        default:
            // Node types outside the cases above raise an unchecked UnsupportedOperationException,
            // which is not caught anywhere in this class.
            throw new UnsupportedOperationException("complementing " + expr.getNodeType().value()
                + " is not yet supported");
        }

    }

    /**
     * Returns the complement of a node type.
     */
    private ExpressionNodeType complementExpressionNodeType(ExpressionNodeType nodeType)
    {
        ExpressionNodeType ret;
        // Maps each type to its logical negation, paired both ways so applying it twice returns
        // the original: And maps to Or for De Morgan, and LessThan maps to NotLessThan rather than
        // to GreaterThan.
        switch (nodeType.value())
        {
        case 90: // Like
            ret = ExpressionNodeType.NotLike;
            break;
        case 56: // In
            ret = ExpressionNodeType.NotIn;
            break;
        case 152: // NotLike
            ret = ExpressionNodeType.Like;
            break;
        case 155: // NotIn
            ret = ExpressionNodeType.In;
            break;
        case 91: // StartsWith
            ret = ExpressionNodeType.NotStartsWith;
            break;
        case 153: // NotStartsWith
            ret = ExpressionNodeType.StartsWith;
            break;

        case 57: // LessThan
            ret = ExpressionNodeType.NotLessThan;
            break;
        case 58: // GreaterThan
            ret = ExpressionNodeType.NotGreaterThan;
            break;
        case 59: // NotLessThan
            ret = ExpressionNodeType.LessThan;
            break;
        case 60: // NotGreaterThan
            ret = ExpressionNodeType.GreaterThan;
            break;
        case 61: // Equal
            ret = ExpressionNodeType.NotEqual;
            break;
        case 62: // NotEqual
            ret = ExpressionNodeType.Equal;
            break;

        case 64: // Or
            ret = ExpressionNodeType.And;
            break;
        case 63: // And
            ret = ExpressionNodeType.Or;
            break;

        case 110: // IsNull
            ret = ExpressionNodeType.NotIsNull;
            break;
        case 154: // NotIsNull
            ret = ExpressionNodeType.IsNull;
            break;

        default:
            // Unlisted types raise an unchecked exception rather than returning null.
            throw new UnsupportedOperationException("complementing " + nodeType.value()
                + " is not yet supported");
        }
        return ret;
    }

    // ---------------------------------------------------------------------
    // binary operator nodes
    // ---------------------------------------------------------------------

    // numeric arithmetic
    ExpressionNode processAddNumerics(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2, boolean isCrystalOp)
            throws FormulaException
    // isCrystalOp is ignored
    {
        // Numeric addition keeps the node with its processed operands and ignores isCrystalOp; the
        // comparison handlers still return null unless one side is a plain field, so field + 1
        // Equal 5 is not extracted.
        return updateOperands(expr, e1, e2);
    }

    ExpressionNode processAddDateToNumber(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isCrystalOp) throws FormulaException
    {
        // Date, time and date-time arithmetic yields null, as do array concatenation and modulus
        // below.
        return null;
    }

    ExpressionNode processAddDateToTime(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isCrystalOp) throws FormulaException
    {
        return null;
    }

    ExpressionNode processAddTimeToNumber(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isCrystalOp) throws FormulaException
    {
        return null;
    }

    ExpressionNode processAddDateTimeToNumber(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2,
        boolean isCrystalOp) throws FormulaException
    {
        return null;
    }

    ExpressionNode processAddStrings(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        // String concatenation is kept the same way as numeric arithmetic.
        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processAddArrays(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractNumerics(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2,
            boolean isCrystalOp) throws FormulaException
    {// isCrystalOp is ignored
        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processSubtractDateAndNumber(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractDates(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractTimeAndNumber(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractTimes(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractDateTimeAndNumber(BinaryOperatorNode e, ExpressionNode operand1,
            ExpressionNode operand2) throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubtractDateTimes(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processMultiplyNumerics(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isCrystalOp) throws FormulaException
   //isCrystalOp is ignored
    {
        return updateOperands(expr, e1, e2);
    }

    ExpressionNode processDivideNumerics(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2, boolean isCrystalOp)
            throws FormulaException
   //isCrystalOp is ignored
    {
        return updateOperands(expr, e1, e2);
    }

    ExpressionNode processModulusNumerics(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2,
            boolean isCrystalOp) throws FormulaException
    {
        return null;
    }

    ExpressionNode processExponentiateNumbers(BinaryOperatorNode e, ExpressionNode operand1, ExpressionNode operand2)
            throws FormulaException
    {
        return updateOperands(e, operand1, operand2);
    }

    // Equality/Inequality Comparison
    ExpressionNode processEqualValues(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        // Reduces field = value: the field is moved to the left, an optional substring subscript
        // is stripped, and the right side may be expanded from an array or widened for date-times
        // before the node is rebuilt.
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // first, get the field on the left
        if ((operand2.getNodeType() == ExpressionNodeType.FieldValue || operand2.getNodeType() == ExpressionNodeType.Subscript)
                && operand1.getNodeType() != ExpressionNodeType.FieldValue
                && operand1.getNodeType() != ExpressionNodeType.Subscript)
        {
            // Equality is symmetric, so the operands swap without changing the node type: 5 Equal
            // field becomes field Equal 5. operand1 and operand2 are then reread from the rebuilt
            // node.
            e = updateOperands(e, operand2, operand1);
            operand1 = e.getLeftOperand();
            operand2 = e.getRightOperand();
        }
        // Applies only to Equal with a Subscript on the left and a string constant on the right,
        // e.g. field[1] Equal "A".
        if (m_options.removeStringSubscript()
                && operand1.getNodeType() == ExpressionNodeType.Subscript
                && operand2 instanceof ValueNode && operand2.getFormulaValueType() == FormulaValueType.string
                && e.getNodeType() == ExpressionNodeType.Equal)
        {
            // The subscript's index is either a range or a number, and its start or value is
            // asserted to be 1; these casts take the index to be a constant ValueNode.
            if (((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue() instanceof RangeValue)
            {
                CrystalAssert.ASSERT(((NumberValue)((RangeValue)((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue()).getStartValue()).getInt() == 1,"Trying to remove subscript from a field expression where the index is not 1.");
            }
            else
            {
                CrystalAssert.ASSERT(((NumberValue)((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue()).getInt() == 1,"Trying to remove subscript from a field expression where the index is not 1.");
            }
            // Ahhh. So you're trying a substring comparison...how interesting!
            operand1 = ((BinaryOperatorNode)operand1).getLeftOperand();
            // The subscript is dropped and the equality becomes a NotLessThan test between the
            // bare field and the string: field[1] Equal "A" turns into field NotLessThan "A".
            e = updateOperands( new BinaryOperatorNode(e, ExpressionNodeType.NotLessThan) ,operand1,operand2);

        }

        // After the optional swap and subscript removal, anything but a plain field on the left,
        // such as field * 2 or a remaining subscript, is not extractable.
        if (operand1.getNodeType() != ExpressionNodeType.FieldValue)
        {
            return null;
        }

        // With expandArrays, field Equal [1, 2, 3] becomes an Or of field Equal 1, field Equal 2
        // and field Equal 3.
        if (m_options.expandArrays() && operand2.getNodeType() == ExpressionNodeType.Array)
        {
            return expandValueInNonValueArray(e, (FieldValueNode)operand1, (ParentNode)operand2);
        }
        // With adjustDateTimes, equality to a single date-time or time constant becomes a test
        // against the range [V..V+1) built by makeOneSecondRangeNode.
        if (m_options.adjustDateTimes() && operand2.getNodeType() == ExpressionNodeType.Value
            && (operand2.getFormulaValueType() == FormulaValueType.dateTime || operand2.getFormulaValueType() == FormulaValueType.time))
        {
            return adjustComparisonToValueForSubSeconds(e, (FieldValueNode)operand1, (ValueNode)operand2);
        }

        // Otherwise the node is rebuilt from the field and the processed right operand.
        return updateOperands(e, operand1, operand2);
    }

    /**
     * Reduces ordered comparisons the same way as processEqualValues, except that a swap also
     * mirrors the operator and no array expansion is offered.
     */
    ExpressionNode processCompareValues(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // first, get the field on the left
        if ((operand2.getNodeType() == ExpressionNodeType.FieldValue || operand2.getNodeType() == ExpressionNodeType.Subscript)
                && operand1.getNodeType() != ExpressionNodeType.FieldValue
                && operand1.getNodeType() != ExpressionNodeType.Subscript)
        {
            // Swapping operands needs the mirrored operator: 5 LessThan field becomes field
            // GreaterThan 5, via getInverseNodeType.
            ExpressionNodeType type = getInverseNodeType(e.getNodeType());
            e = updateOperands(new BinaryOperatorNode(e, type), operand2, operand1);
            operand1 = e.getLeftOperand();
            operand2 = e.getRightOperand();
        }

        // Only LessThan and GreaterThan qualify here; NotLessThan and NotGreaterThan keep their
        // subscript and so fail the field check below.
        if (m_options.removeStringSubscript()
                && operand1.getNodeType() == ExpressionNodeType.Subscript
                && operand2 instanceof ValueNode && operand2.getFormulaValueType() == FormulaValueType.string
                && (e.getNodeType() == ExpressionNodeType.LessThan || e.getNodeType() == ExpressionNodeType.GreaterThan))
        {
            if (((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue() instanceof RangeValue)
            {
                CrystalAssert.ASSERT(((NumberValue)((RangeValue)((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue()).getStartValue()).getInt() == 1,"Trying to remove subscript from a field expression where the index is not 1.");
            }
            else
            {
                CrystalAssert.ASSERT(((NumberValue)((ValueNode)((BinaryOperatorNode)operand1).getRightOperand()).getValue()).getInt() == 1,"Trying to remove subscript from a field expression where the index is not 1.");
            }
            // Ahhh. So you're trying a substring comparison...how interesting!
            operand1 = ((BinaryOperatorNode)operand1).getLeftOperand();
        }

        // The stripped subscript leaves the operator as it is, so field[1] LessThan "M" is reduced
        // to field LessThan "M"; any other left operand is not extractable.
        if (operand1.getNodeType() != ExpressionNodeType.FieldValue)
        {
            return null;
        }

        // Date-time and time constants go through adjustComparisonToValueForSubSeconds, which
        // moves > and <= to the next second and leaves < and >= unchanged.
        if (m_options.adjustDateTimes() && operand2.getNodeType() == ExpressionNodeType.Value
            && (operand2.getFormulaValueType() == FormulaValueType.dateTime || operand2.getFormulaValueType() == FormulaValueType.time))
        {
            return adjustComparisonToValueForSubSeconds(e, (FieldValueNode)operand1, (ValueNode)operand2);
        }

        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processValueInRange(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2, boolean isCrystalOp)
            throws FormulaException
   //isCrystalOp is ignored
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // Membership in a range is extracted only with the field already on the left; no swap is
        // tried here.
        if (!(operand1 instanceof FieldValueNode))
        {
            return null;
        }

        // Without isCrystalOp the node is expected to be Equal or NotEqual; like every assert in
        // this class, the check runs only when Java assertions are enabled.
        assert isCrystalOp
            || (e.getNodeType() == ExpressionNodeType.Equal || e.getNodeType() == ExpressionNodeType.NotEqual);

        // A range still built from expressions, e.g. field Equal (a to b), is rewritten into
        // comparisons against its two bounds when expandRanges is set.
        if (m_options.expandRanges() && operand2.getNodeType() != ExpressionNodeType.Value)
        {
            return expandValueInNonValueRange(e, (FieldValueNode)operand1, operand2);
        }
        // A constant date-time or time range has its bounds moved to second precision by
        // adjustComparisonToRangeForSubSeconds.
        if (m_options.adjustDateTimes() && operand2.getNodeType() == ExpressionNodeType.Value
                && (operand2.getFormulaValueType() == FormulaValueType.dateTimeRange || operand2.getFormulaValueType() == FormulaValueType.timeRange))
        {
            return adjustComparisonToRangeForSubSeconds(e, (FieldValueNode)operand1, (ValueNode)operand2);
        }

        // Constant ranges of other types, or any range when neither option applies, are kept as
        // they are.
        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processValueInArray(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2, boolean isCrystalOp)
            throws FormulaException
   //isCrystalOp is ignored
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // The same field-on-the-left rule applies as for ranges.
        if (!(operand1 instanceof FieldValueNode))
        {
            return null;
        }

        assert isCrystalOp
            || (e.getNodeType() == ExpressionNodeType.Equal || e.getNodeType() == ExpressionNodeType.NotEqual);

        // Any non-constant right side is passed to expandValueInNonValueArray, which casts it to
        // ParentNode and compares the field with each element in turn.
        if (m_options.expandArrays() && operand2.getNodeType() != ExpressionNodeType.Value)
        {
            return expandValueInNonValueArray(e, (FieldValueNode)operand1, (ParentNode)operand2);
        }
        // A constant date-time or time array is split per element, and each element is widened to
        // a one-second range.
        if (m_options.adjustDateTimes() && operand2.getNodeType() == ExpressionNodeType.Value
            && (operand2.getFormulaValueType() == FormulaValueType.dateTimeArray || operand2.getFormulaValueType() == FormulaValueType.timeArray))
        {
            return adjustComparisonToArrayForSubSeconds(e, (FieldValueNode)operand1, (ValueNode)operand2);
        }

        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processValueInRangeArray(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isCrystalOp) throws FormulaException
   //isCrystalOp is ignored
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        if (!(operand1 instanceof FieldValueNode))
        {
            return null;
        }

        assert isCrystalOp
            || (e.getNodeType() == ExpressionNodeType.Equal || e.getNodeType() == ExpressionNodeType.NotEqual);

        // A non-constant array of ranges is expanded element by element, and each element
        // comparison is processed again on its own.
        if (operand2.getNodeType() != ExpressionNodeType.Value && m_options.expandArrays())
        {
            return expandValueInNonValueArray(e, (FieldValueNode)operand1, (ParentNode)operand2);
        }
        if (m_options.adjustDateTimes() && operand2.getNodeType() == ExpressionNodeType.Value
                && (operand2.getFormulaValueType() == FormulaValueType.dateTimeRangeArray || operand2
                .getFormulaValueType() == FormulaValueType.timeRangeArray))
        {
            // In a constant date-time or time range array, every range is adjusted to second
            // precision.
            return adjustComparisonToRangeArrayForSubSeconds(e, (FieldValueNode)operand1, (ValueNode)operand2);
        }

        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processStringInString(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        // Substring search is never extracted.
        return null;
    }

    ExpressionNode processCompareValueToRange(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2,
            boolean isInRange) throws FormulaException
    {

        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // As in the other range handlers, the field must already be on the left.
        if (!(operand1 instanceof FieldValueNode))
        {
            return null;
        }

        // if not isInRange, invert the comparison operator
        if (!isInRange)
        {
            // With isInRange false the operator is flipped by getInverseNodeType, so field
            // LessThan range is handled as field GreaterThan range; the operands keep their order.
            ExpressionNodeType type = getInverseNodeType(e.getNodeType());
            e = updateOperands(new BinaryOperatorNode(e, type), operand1, operand2);
        }

        if (m_options.useRangeBounds())
        {
            // With useRangeBounds the range is replaced by one of its bounds, e.g. field LessThan
            // [10..20] becomes field LessThan 10.
            return reduceCompareValueToRange(e, (FieldValueNode)operand1, operand2);
        }

        // Otherwise the field-to-range comparison is kept whole.
        return updateOperands(e, operand1, operand2);
    }

    ExpressionNode processValuesToBoundedRange(BinaryOperatorNode expr, ExpressionNode exprLow, ExpressionNode exprHigh)
            throws FormulaException
    {
        // Range builders keep their processed bounds, so a range written with expressions stays
        // available to expandValueInNonValueRange.
        return updateOperands(expr, exprLow, exprHigh);
    }

    ExpressionNode processValueToUnboundedRange(UnaryOperatorNode expr, ExpressionNode exprHigh)
            throws FormulaException
    {
        return updateOperand(expr, exprHigh);
    }

    // array operations
    ExpressionNode processArray(ParentNode expr, ExpressionNode[] operands) throws FormulaException
    {
        // Array literals are returned as they are and the processed operands go unused, so
        // elements are examined only when an array is expanded.
        return expr;
    }

    ExpressionNode processRedimArray(RedimNode expr, ExpressionNode oldArray, ExpressionNode newSize)
            throws FormulaException
    {
        // Resizing an array is not extractable.
        return null;
    }

    ExpressionNode processSubscriptStringByNumber(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {

        // Only field[1] is kept, with the index read as a constant number; field[2], or a
        // subscript on anything but a plain field, yields null.
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;
        // string[n] is only supported if it looks like a field, i.e. object[1]
        if (operand1.getNodeType() == ExpressionNodeType.FieldValue
            && ((NumberValue)((ValueNode)operand2).getValue()).getInt() == 1)
        {
            return updateOperands(e, operand1, operand2);
        }
        return null;
    }

    ExpressionNode processSubscriptStringByRange(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        // string[n] is only supported if it looks like a field, i.e. object[1]
        if (operand1.getNodeType() == ExpressionNodeType.FieldValue)
        {
            // The index range must be a constant; it qualifies when it includes its start and that
            // start is 1, e.g. field[1 to 3].
            RangeValue rng = (RangeValue)((ValueNode)operand2).getValue();
            if (rng.getIncludeStart() && ((NumberValue)rng.getStartValue()).getInt() == 1)
            {
                return updateOperands(e, operand1, operand2);
            }
        }
        return null;
    }

    ExpressionNode processSubscriptArrayByNumber(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        // Array subscripts, subscripted variable references and assignments below are not
        // extractable.
        return null;
    }

    ExpressionNode processSubscriptArrayByRange(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processSubscriptArrayVariableReference(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processAssignVariable(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processAssignSubscriptedVariable(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    // multiple-operand operators
    ExpressionNode processAndValues(MultiOperatorNode expr) throws FormulaException
    {

        // An And keeps whichever operands can be extracted: And(field Equal 1, function call)
        // reduces to And(field Equal 1), a weaker condition than the original.
        MultiOperatorNode e = expr;
        int len = e.size();
        List newList = new ArrayList();
        for (int i = 0; i < len; i++)
        {
            // Each operand is processed here rather than received already processed, so null
            // results can be filtered out before the node is rebuilt.
            ExpressionNode newExpr = processInternal(e.getOperand(i));
            if (newExpr != null)
            {
                newList.add(newExpr);
            }
        }

        // If no operand survives, the And as a whole is not extractable.
        if (newList.size() == 0)
        {
            return null;
        }
        else
        {
            // keep only the extractable subterms on the "And" node
            return updateOperands(e, newList);
        }
    }

    ExpressionNode processOrValues(MultiOperatorNode expr) throws FormulaException
    {
        // The loop stops at the first operand that cannot be extracted, so later operands are not
        // processed at all.
        MultiOperatorNode e = expr;
        int len = e.size();
        List newList = new ArrayList();

        for (int i = 0; i < len; i++)
        {
            ExpressionNode newExpr = processInternal(e.getOperand(i));
            if (newExpr == null)
            {
                // if any of the clauses are not understood, null this exp. Unlike
                // AND, dropping a clause from an OR would narrow the result.
                return null;
            }
            else
            {
                newList.add(newExpr);
            }
        }
        // Every operand survived, so the node is rebuilt with their processed forms.
        return updateOperands(e, newList);
    }

    ExpressionNode processXorBooleans(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        // Xor, Eqv and Imp are not extractable.
        return null;
    }

    ExpressionNode processEqvBooleans(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    ExpressionNode processImpBooleans(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        return null;
    }

    // string matching
    ExpressionNode processStartsWith(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {

        // StartsWith, StartsWithOneOf, Like and LikeOneOf are kept only with a plain field on the
        // left and a constant pattern on the right; no swap is attempted.
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        if (operand1.getNodeType() == ExpressionNodeType.FieldValue  && operand2 instanceof ValueNode)
        {
            return updateOperands(e, operand1, operand2);
        }
        return null;
    }

    ExpressionNode processStartsWithOneOf(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    { 
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        if (operand1.getNodeType() == ExpressionNodeType.FieldValue && operand2 instanceof ValueNode)
        {
            return updateOperands(e, operand1, operand2);
        }

        return null;
    }

    ExpressionNode processLikePattern(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        if (operand1.getNodeType() == ExpressionNodeType.FieldValue  && operand2 instanceof ValueNode)
        {
            return updateOperands(e, operand1, operand2);
        }

        return null;
    }

    ExpressionNode processLikeOneOf(BinaryOperatorNode expr, ExpressionNode e1, ExpressionNode e2)
            throws FormulaException
    {
        BinaryOperatorNode e = expr;
        ExpressionNode operand1 = e1;
        ExpressionNode operand2 = e2;

        if (operand1.getNodeType() == ExpressionNodeType.FieldValue && operand2 instanceof ValueNode)
        {
            return updateOperands(e, operand1, operand2);
        }

        return null;
    }

    // sequences
    ExpressionNode processSemicolon(MultiOperatorNode expr) throws FormulaException
    {
        // A statement sequence is reduced to its last statement; earlier statements are ignored,
        // not processed.
        if (expr.size() > 0)
        {
            // take last subexpression
            return process(expr.get(expr.size() - 1));
        }
        return null;
    }

    ExpressionNode processComma(MultiOperatorNode expr) throws FormulaException
    {
        // Comma sequences are not extractable.
        return null;
    }

    ExpressionNode processIfSequence(ParentNode expr) throws FormulaException
    {
        // Only a two-part if sequence can be rewritten, read as the ConditionalNode at index 0 and
        // the else expression at index 1.
        if (m_options.rewriteConditionals() && expr.size() == 2)
        {
            ConditionalNode condNode = (ConditionalNode)expr.get(0);

            ExpressionNode ifExpr = condNode.getStatement();
            ExpressionNode elseExpr = expr.get(1);

            // Both branches must be boolean, since the rewrite turns them into operands of And or
            // Or.
            if ((ifExpr.getFormulaValueType() != FormulaValueType.bool)
                    || (elseExpr.getFormulaValueType() != FormulaValueType.bool))
            {
                return null;
            }

            try
            {
                // getType is called only to see whether it throws; a branch whose type cannot be
                // resolved makes the whole if not extractable.
                ifExpr.getType();
                elseExpr.getType();
            }
            catch (RuntimeException re)
            {
                return null;
            }

            ExpressionNode andorExpr = null;
            // if c then x else false is rewritten as c And x.
            if (elseExpr instanceof ValueNode && ((ValueNode)elseExpr).getValue().equals(BooleanValue.FALSE))
            {
                andorExpr = new MultiOperatorNode(ExpressionNodeType.And, new ExpressionNode[] { condNode.getCondition() , ifExpr});
            } 
            else if (ifExpr instanceof ValueNode && ((ValueNode)ifExpr).getValue().equals(BooleanValue.TRUE))
            {   
                // if c then true else y is rewritten as c Or y; when neither branch is such a
                // constant, nothing is rewritten and null is returned.
                andorExpr = new MultiOperatorNode(ExpressionNodeType.Or, new ExpressionNode[] { condNode.getCondition() , elseExpr});
            }

            // The new And or Or node is processed like any other node, so its parts go through the
            // usual extraction rules.
            return andorExpr == null ? null : processInternal(andorExpr);
        }
        return null;
    }

    ExpressionNode processIfClause(ConditionalNode expr) throws FormulaException
    {
        // Standalone if clauses, select and the case forms below are not extractable.
        return null;
    }

    ExpressionNode processSelect(ConditionalNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processCaseSequence(ParentNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processCaseClause(ConditionalNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processDefaultClause(ConditionalNode expr) throws FormulaException
    {
        return null;
    }

    // loops
    ExpressionNode processWhile(ConditionalNode expr) throws FormulaException
    {
        // Loops and exit statements are never extractable.
        return null;
    }

    ExpressionNode processDoWhile(ConditionalNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processFor(ConditionalNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processForCondition(ForConditionNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processExitWhile(LeafNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processExitFor(LeafNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processExitFunction(LeafNode expr) throws FormulaException
    {
        return null;
    }

    ExpressionNode processOptionLoop(OptionLoopNode expr) throws FormulaException
    {
        return null;
    }

    // functions
    ExpressionNode processCustomFunctionDefinition(CustomFunctionDefinitionNode expr) throws FormulaException
    {
        // Custom function definitions and function calls are not extractable.
        return null;
    }

    ExpressionNode processFunctionCall(FunctionNode expr, ExpressionNode[] arguments) throws FormulaException
    {
        return null;
    }

    /**
     * Expands field = array into one comparison per array element.
     */
    private ExpressionNode expandValueInNonValueArray(BinaryOperatorNode e, FieldValueNode operand1,
            ParentNode operand2) throws FormulaException
    {
        // Called only from the equality and array handlers, and only when expandArrays is set.
        assert m_options.expandArrays();
        assert e.getNodeType() == ExpressionNodeType.Equal || e.getNodeType() == ExpressionNodeType.NotEqual ||
               e.getNodeType() == ExpressionNodeType.In;
        
        // In is turned into Equal so that each element produces an ordinary equality.
        if (e.getNodeType() == ExpressionNodeType.In)
           // convert to an '=' node
           e = new BinaryOperatorNode(e, ExpressionNodeType.Equal);
        
        ExpressionNode extractedExpr = null;
        // NotEqual needs every element to differ, so its parts are joined by And; Equal and In
        // need any element to match, so they are joined by Or.
        MultiOperatorNode newExpr = new MultiOperatorNode(e, 
        	e.getNodeType() == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);
        
        for (int i = 0; i < operand2.size(); i++)
        {
            ExpressionNode expr = operand2.get(i);
            assert expr != null;
            // A fresh FieldValueNode is made for each element, and each comparison is processed
            // again so that date-time widening and the other rewrites apply to it.
            ExpressionNode pushedExpr = processInternal(updateOperands(e, new FieldValueNode(operand1,
                operand1.getField()), expr));
            if (pushedExpr == null)
            {
                // If any element comparison is not extractable, the whole expansion fails.
                return null;
            }
            newExpr.add(pushedExpr);
        }
        // An empty array gives null, and a single element is returned without the And or Or
        // wrapper: field Equal [5] becomes field Equal 5.
        if (newExpr.size() < 1)
        {
            extractedExpr = null;
        }
        else if (newExpr.size() == 1)
        {
            extractedExpr = newExpr.get(0);
        }
        else
        {
            extractedExpr = newExpr;
        }
        return extractedExpr;
    }

    /**
     * Expands field = range into comparisons against the range bounds.
     */
    private ExpressionNode expandValueInNonValueRange(BinaryOperatorNode expr, FieldValueNode operand1,
            ExpressionNode operand2) throws FormulaException
    {

        // leNodeType tests the field against the low bound and geNodeType against the high bound;
        // the unary branch uses leNodeType for its only bound.
        ExpressionNodeType leNodeType = null;
        ExpressionNodeType geNodeType = null;
        assert m_options.expandRanges();
        assert expr.getNodeType() == ExpressionNodeType.Equal || expr.getNodeType() == ExpressionNodeType.NotEqual
            || expr.getNodeType() == ExpressionNodeType.In;

        // A BinaryOperatorNode here is a range with two bounds, and its type tells which ends are
        // included.
        if (operand2 instanceof BinaryOperatorNode)
        {
            // we might need to lose information depending what the range bounds are
            switch (operand2.getNodeType().value())
            {
            // Example for the case with both bounds included: field Equal (a to b) becomes
            // And(field NotLessThan a, field NotGreaterThan b).
            case 47: // both bounds included
                leNodeType = ExpressionNodeType.NotLessThan;
                geNodeType = ExpressionNodeType.NotGreaterThan;
                break;
            case 48: // start excluded
                leNodeType = ExpressionNodeType.GreaterThan;
                geNodeType = ExpressionNodeType.NotGreaterThan;
                break;
            case 49: // end excluded
                leNodeType = ExpressionNodeType.NotLessThan;
                geNodeType = ExpressionNodeType.LessThan;
                break;
            case 50: // both bounds excluded
                leNodeType = ExpressionNodeType.GreaterThan;
                geNodeType = ExpressionNodeType.LessThan;
                break;
            // Other binary node types are not known as ranges here; with assertions off the method
            // returns null.
            default:
                assert false;
                return null;
            }
            // Each bound comparison is processed again on its own, so the bound expressions follow
            // the same extraction rules as any comparison.
            ExpressionNode lowPart = processInternal(new BinaryOperatorNode(expr, leNodeType, new FieldValueNode(
                operand1, operand1.getField()), ((BinaryOperatorNode)operand2).getLeftOperand()));

            ExpressionNode highPart = processInternal(new BinaryOperatorNode(expr, geNodeType, new FieldValueNode(
                operand1, operand1.getField()), ((BinaryOperatorNode)operand2).getRightOperand()));

            // Both bound comparisons must be extractable; otherwise the whole expansion returns
            // null.
            if (lowPart == null || highPart == null)
            {
                return null;
            }
            else
            {
                MultiOperatorNode combinedParts = new MultiOperatorNode(expr, ExpressionNodeType.And);
                combinedParts.add(lowPart);
                combinedParts.add(highPart);
                // NotEqual means outside the range, expressed as Not around the bounded And.
                if (expr.getNodeType() == ExpressionNodeType.NotEqual)
                {
                    return new UnaryOperatorNode(expr, ExpressionNodeType.Not, combinedParts);
                }
                else
                {
                    return combinedParts;
                }
            }
        }
        else if (operand2 instanceof UnaryOperatorNode)
        {
            
            // A UnaryOperatorNode is a one-sided range, so a single comparison is enough.
            switch (operand2.getNodeType().value())
            {
            case 51: // up to, end included
                leNodeType = ExpressionNodeType.NotGreaterThan;
                break;
            case 52: // up to, end excluded
                leNodeType = ExpressionNodeType.LessThan;
                break;
            case 53: // from, start included
                leNodeType = ExpressionNodeType.NotLessThan;
                break;
            case 54: // from, start excluded
                leNodeType = ExpressionNodeType.GreaterThan;
                break;
            default:
                assert false;
                return null;                
            }
            // For NotEqual the single comparison is negated: field NotEqual (up to b, end
            // included) becomes field GreaterThan b.
            if (expr.getNodeType() == ExpressionNodeType.NotEqual)
            {
                leNodeType = getComplementNodeType(leNodeType);
            }
            // Unlike the two-bound case, the result is the processed comparison itself, with no
            // And or Not wrapper.
            return processInternal(new BinaryOperatorNode(expr, leNodeType, new FieldValueNode(
                operand1, operand1.getField()), ((UnaryOperatorNode)operand2).getOperand()));
                     
        }
        else
        {
            // Any other right operand is not expected here; with assertions off the expansion
            // yields null.
            assert false;
            return null;
        }
    }

    /**
     * Expands field < constRange to an equivilant expression
     * on the range boundaries
     */
    private ExpressionNode reduceCompareValueToRange(BinaryOperatorNode expr, FieldValueNode operand1,
            ExpressionNode operand2) throws FormulaException
    {

        // Reached from processCompareValueToRange only with useRangeBounds set; there the operator
        // has already been inverted when isInRange is false.
        assert m_options.useRangeBounds();
        // the field is always on the left and assigned to 'operand1'

        ExpressionNode lowerBound = null;
        ExpressionNode upperBound = null;
        boolean inclusiveLowerBound = false;
        boolean inclusiveUpperBound = false;

        // Get the lower and upper bound as well as the inclusion flags
        
        if (operand2 instanceof ValueNode)
        {
            // [a..b], [a..], [..b]
            ValueNode rngNode = (ValueNode)operand2;
            FormulaValue start, end;
            RangeValue rng = (RangeValue)rngNode.getValue();
            // A ValueNode without a range value gives nothing to compare with.
            if (rng == null)
            {
                return null;
            }
            start = rng.getStartValue();
            end = rng.getEndValue();
            inclusiveLowerBound = rng.getIncludeStart();
            inclusiveUpperBound = rng.getIncludeEnd();

            // Each bound that is present becomes its own ValueNode derived from rngNode; a null
            // start or end leaves that side open.
            if (start != null)
            {
                lowerBound = new ValueNode(rngNode, start);
            }
            if (end != null)
            {
                upperBound = new ValueNode(rngNode, end);
            }
        }
        else if (operand2 instanceof BinaryOperatorNode)
        {       
            // [a-->b]
            BinaryOperatorNode rngNode = (BinaryOperatorNode)operand2;
            
            // Only the both-included, start-excluded and end-excluded forms are read; the
            // inclusion flag of an excluded side stays false.
            switch (rngNode.getNodeType().value())
            {
                case 47: // both bounds included
                    inclusiveLowerBound = true;
                    inclusiveUpperBound = true;
                    break;
                case 48: // start excluded
                    inclusiveUpperBound = true;
                    break;
                case 49: // end excluded
                    inclusiveLowerBound = true;
                    break;
                default: 
                    // no support for other range types
                    assert false;
                    return null;
            }
            
            // The bounds here are the range node's own operand expressions, not constants.
            lowerBound = rngNode.getLeftOperand();
            upperBound = rngNode.getRightOperand();
        }
        else if (operand2 instanceof UnaryOperatorNode)
        {
            // A one-sided range sets only the bound it has and leaves the other null; a comparison
            // that needs the missing bound returns null below.
            UnaryOperatorNode rngNode = (UnaryOperatorNode)operand2;
            switch (rngNode.getNodeType().value())
            {
            case 51: // up to, end included
                inclusiveUpperBound = true;
                upperBound = rngNode.getOperand();
                break;
            case 52: // up to, end excluded
                upperBound = rngNode.getOperand();
                break;
            case 53: // from, start included
                inclusiveLowerBound = true;
            // deliberate fall-thru
            case 54: // from, start excluded
                lowerBound = rngNode.getOperand();
                break;
            default:
                assert false;
                return null;
            }
        }
                
        // build the left and/or right part of the expression
        ExpressionNodeType binExpressionBoundType = expr.getNodeType();
        ExpressionNode compareWith = null;
        
        // The operator decides which bound matters and whether the comparison with it must be
        // loosened or tightened when that bound is excluded.
        switch (expr.getNodeType().value())
        {
        // field LessThan [a..b] becomes field LessThan a; with a excluded, as in (a..b], it
        // becomes field NotGreaterThan a.
        case 57: // <
            if (!inclusiveLowerBound)
            {
                binExpressionBoundType = ExpressionNodeType.NotGreaterThan;
            }
            compareWith = lowerBound;
            break;
        // field GreaterThan [a..b] becomes field GreaterThan b; with b excluded it becomes field
        // NotLessThan b.
        case 58: // >
            if (!inclusiveUpperBound)
            {
                binExpressionBoundType = ExpressionNodeType.NotLessThan;
            }
            compareWith = upperBound;
            break;
        // field NotLessThan [a..b] becomes field NotLessThan a; with a excluded it becomes field
        // GreaterThan a.
        case 59: // >=
            if (!inclusiveLowerBound)
            {
                binExpressionBoundType = ExpressionNodeType.GreaterThan;
            }
            compareWith = lowerBound;
    
            break;
        // field NotGreaterThan [a..b] becomes field NotGreaterThan b; with b excluded it becomes
        // field LessThan b.
        case 60: // <=
            if (!inclusiveUpperBound)
            {
                binExpressionBoundType = ExpressionNodeType.LessThan;
            }
            compareWith = upperBound;
            break;
        // Any other operator leaves compareWith null.
        default:
            break;
        }

        // Having no usable bound, whether from an open side or an unhandled operator, means the
        // comparison is not extractable.
        if (compareWith == null)
        {
            return null;
        }
        else
        {
            // The single-bound comparison is processed again like any other comparison node.
            return processInternal(new BinaryOperatorNode(expr, binExpressionBoundType, operand1,
                compareWith));
        }
    }

    /**
     * For time fields, adjust a comparison to an array of dateTime/time values
     * by adjusting the comparison to each element to second precision.
     */
    private ExpressionNode adjustComparisonToArrayForSubSeconds(BinaryOperatorNode node, FieldValueNode operand1,
            ValueNode constantExpr)
    {
        // Reached from processValueInArray only when the constant is a date-time or time array.
        assert m_options.adjustDateTimes()
            && (constantExpr.getFormulaValueType() == FormulaValueType.dateTimeArray
            || constantExpr.getFormulaValueType() == FormulaValueType.timeArray);

        ArrayValue arrVal = (ArrayValue)constantExpr.getFormulaValue();

        // if array length is 1, just extract the value
        if (arrVal.getLength() == 1)
        {
            // A one-element array is treated as a comparison to its only value, with no And or Or
            // wrapper.
            return adjustComparisonToValueForSubSeconds(node, operand1, new ValueNode(constantExpr, arrVal.get(0)));
        }

        // As in expandValueInNonValueArray, NotEqual joins the parts with And and the other types
        // join them with Or.
        MultiOperatorNode newExpr = 
        	new MultiOperatorNode(node, 
        	   node.getNodeType() == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);
        
        for (int i = 0; i < arrVal.getLength(); i++)
        {
            // Each element is adjusted directly rather than processed again, and any null part
            // discards the whole result.
            ExpressionNode pushedExpr = adjustComparisonToValueForSubSeconds(node, new FieldValueNode(operand1,
                operand1.getField()), new ValueNode(constantExpr, arrVal.get(i)));
            if (pushedExpr == null)
            {
                return null;
            }
            newExpr.add(pushedExpr);
        }
        return newExpr;

    }

    /**
     * For time fields, adjust "field = dateTimeRangeArray" to push "field = dateTimeRangeArrayElement" for arrays of length
     * two or more and "field = dateTimeRangeArray[0]" for arrays of length one.
     */
    private ExpressionNode adjustComparisonToRangeArrayForSubSeconds(BinaryOperatorNode node, FieldValueNode operand1,
        ValueNode constantExpr)
    {
        // Same shape as the array case, but each element is a range adjusted with
        // adjustComparisonToRangeForSubSeconds.
        assert m_options.adjustDateTimes()
            && (constantExpr.getFormulaValueType() == FormulaValueType.dateTimeRangeArray
            || constantExpr.getFormulaValueType() == FormulaValueType.timeRangeArray);

        ArrayValue arrVal = (ArrayValue)constantExpr.getFormulaValue();

        // if the array length == 1, just push operand1 = rangeVal
        if (arrVal.getLength() == 1)
        {
            return adjustComparisonToRangeForSubSeconds(node, operand1, new ValueNode(constantExpr, arrVal.get(0)));
        }

        MultiOperatorNode newExpr = new MultiOperatorNode(node,
            node.getNodeType() == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);
        for (int i = 0; i < arrVal.getLength(); i++)
        {
            // Each element gets a fresh field node, and the first element that cannot be adjusted
            // makes the whole comparison not extractable.
            ExpressionNode pushedExpr = adjustComparisonToRangeForSubSeconds(node, new FieldValueNode(operand1,
                operand1.getField()), new ValueNode(constantExpr, arrVal.get(i)));
            if (pushedExpr == null)
            {
                return null;
            }
            newExpr.add(pushedExpr);
        }
        return newExpr;
    }

    /**
     * For dateTime/time fields, adjust "field = dateTimeConst" to "field = [dateTimeConst..dateTimeConst + 1)"
     * and "dateTimeField > dateTimeConst" to "dateTimeField >= dateTimeConstToNextSecond".
     */
    private ExpressionNode adjustComparisonToValueForSubSeconds(BinaryOperatorNode e, FieldValueNode operand1,
            ValueNode constantExpr)
    {
        assert m_options.adjustDateTimes();
        switch (e.getNodeType().value())
        {
        // In and Equal share this case; the node keeps its own type and gets the one-second range
        // as its right operand.
        case 56: // In
        case 61: // Equal
            {
                // F1 = V ====> F1 = [V..V+1)
                return updateOperands(e, operand1, makeOneSecondRangeNode(constantExpr));
            }
        // NotEqual is expressed as Not around an Equal to the range rather than as a complemented
        // range.
        case 62: // NotEqual
            {
                // F1 <> V ====> Not (F1 = [V..V+1))
                return new UnaryOperatorNode(e, ExpressionNodeType.Not, updateOperands(new BinaryOperatorNode(
                    e, ExpressionNodeType.Equal), operand1, makeOneSecondRangeNode(constantExpr)));
            }
        case 57: // <
        case 59: // >=
            {
                // F < V and F >= V stay unchanged
                return updateOperands(e, operand1, constantExpr);
            }
        case 58: // >
            {
                // F > V ==> F >= V+1
                FormulaValue newRVal = incrementTimeToNextSecond(constantExpr.getValue());
                // incrementTimeToNextSecond returns null when V cannot move on, e.g. a time at or
                // past the day's last second or a date-time on the configured maximum date; the
                // comparison is then replaced by the constant FALSE.
                if (newRVal == null)
                {
                    // Always false
                    return new ValueNode(e, BooleanValue.FALSE);
                }
                // A new node holds V+1: the constant is the compiled formula's own node, which
                // evaluation and the next extraction still read as V.
                constantExpr = new ValueNode(constantExpr, newRVal);
                // field GreaterThan V becomes field NotLessThan V+1, built as a new node derived
                // from e.
                return new BinaryOperatorNode(e, ExpressionNodeType.NotLessThan, operand1, constantExpr);
            }
        case 60: // <=
            {
                // F <= V ==> F < V+1
                FormulaValue newRVal = incrementTimeToNextSecond(constantExpr.getValue());
                // In the same null case, the <= comparison is replaced by the constant TRUE.
                if (newRVal == null)
                {
                    // Always true
                    return new ValueNode(e, BooleanValue.TRUE);
                }
                constantExpr = new ValueNode(constantExpr, newRVal);
                return new BinaryOperatorNode(e, ExpressionNodeType.LessThan, operand1, constantExpr);
            }
        default:
            assert false;
            return null;
        }
    }

    /*
     * For dateTime/time fields, turn an inclusive range end into an exclusive end at the next second
     * and an exclusive range start into an inclusive start at the next second.
     */
    private ExpressionNode adjustComparisonToRangeForSubSeconds(BinaryOperatorNode node, FieldValueNode operand1,
            ValueNode constantExpr)
    {
        // Example: [a..b] becomes [a..b+1) and (a..b] becomes [a+1..b+1), while [a..b) keeps its
        // bounds as they are.
        assert m_options.adjustDateTimes();
        RangeValue rng;
        assert (constantExpr.getValue() instanceof RangeValue);
        rng = (RangeValue)constantExpr.getValue();

        FormulaValue newStartVal = rng.getStartValue();
        FormulaValue newEndVal = rng.getEndValue();
        boolean includeAtStart = rng.getIncludeStart();
        boolean includeAtEnd = rng.getIncludeEnd();
        // A range with neither bound is not expected here.
        assert newStartVal != null || newEndVal != null;
        if (newEndVal != null && includeAtEnd)
        {
            // After this step includeAtEnd is false even when the increment failed, which leaves
            // newEndVal null and the range open at the top.
            newEndVal = incrementTimeToNextSecond(newEndVal);
            includeAtEnd = false;
            // Special case: end value cannot be moved to the next second and there is no start value
            if (newEndVal == null && newStartVal == null)
            {
                // Always true
                return new ValueNode(node, BooleanValue.TRUE);
            }
        }
        if (newStartVal != null && !includeAtStart)
        {
            // A start that cannot move on leaves newStartVal null and includeAtStart false, so the
            // range loses its lower bound while an end remains.
            newStartVal = incrementTimeToNextSecond(newStartVal);
            if (newStartVal != null)
            {
                includeAtStart = true;
            }
            else if (newEndVal == null) // Special case: start value cannot be moved to the next second
            {
                // Always false
                return new ValueNode(node, BooleanValue.FALSE);
            }
        }
        if (newStartVal == null && newEndVal == null)
        {
            // no bound left to compare against
            return null;
        }
        else
        {
            // The adjusted bounds go into a new constant range node derived from constantExpr, and
            // the node is rebuilt with the field on the left.
            return updateOperands(node, operand1, new ValueNode(constantExpr, RangeValue.fromStartAndEndValues(newStartVal,
                    newEndVal, includeAtStart, includeAtEnd)));
        }
    }

    /**
     * Creates a time range of one second from start of time field
     * ie. [V..V+1).
     */
    private ValueNode makeOneSecondRangeNode(ValueNode constantExpr)
    {
        // Only single date-time or time constants are expected.
        assert constantExpr.getFormulaValueType() == FormulaValueType.dateTime || constantExpr.getFormulaValueType() == FormulaValueType.time;
        FormulaValue v1 = constantExpr.getValue();
        // The start is included and the end excluded, so the range covers V and everything before
        // V+1.
        return new ValueNode(constantExpr, RangeValue.fromStartAndEndValues(v1, incrementTimeToNextSecond(v1), true,
                false));
    }

    /**
     * Returns the value one step later, or null when it cannot move on: a TimeValue at or past
     * TimeValue.maxTimeValueInSeconds, a DateTimeValue whose time is there on the options' maximum
     * date, or any other value type.
     */
    private FormulaValue incrementTimeToNextSecond(FormulaValue newRng)
    {
        if (newRng instanceof TimeValue)
        {
            TimeValue tVal = (TimeValue)newRng;
            if (tVal.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
            // last second of the day
            {
                return null;
            }
            // Within the day, the time simply advances by 1.0 through addNumberToTime.
            return (tVal.addNumberToTime(1.0));
        }
        else if (newRng instanceof DateTimeValue)
        {
            // A date-time is split so that the time can be checked against the day's end apart
            // from the date.
            DateTimeValue dtVal = (DateTimeValue)newRng;
            TimeValue tVal = dtVal.getTimeValue();
            DateValue dateVal = dtVal.getDateValue();
            if (tVal.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
            // last second of the day: move to the start of the next day
            {
                // Without a maximum date in the options, the date can always roll over to the next
                // day.
                if (m_options.getMaxDate() != null)
                {
                    // Condition below is true only if max date allowed has been set and dateVal == max
                    if (dateVal.compareTo(m_options.getMaxDate()) == 0)
                    { // constantExpr is maximum date allowed, and
                      // cannot adjust to next day
                        return null;
                    }
                    else
                    {
                        // The next day's date is coerced to a date-time, so the result is a
                        // date-time on the following date rather than a time past midnight.
                        return dateVal.addNumberToDate(1).coerceToDateTime();
                    }

                }
                return dateVal.addNumberToDate(1).coerceToDateTime();
            }
            // Otherwise the date stays the same and only the time advances.
            return DateTimeValue.fromDateAndTimeValues(dateVal, tVal.addNumberToTime(1.0));
        }
        else
        {
            // Other value types are not expected; with assertions off they are treated as unable
            // to move on.
            assert false;
            return null;
        }
    }

    /**
     * Returns the inverse of a node type.
     */
    private ExpressionNodeType getInverseNodeType(ExpressionNodeType nodeType)
    {
        // Gives the operator that keeps a comparison true when its operands change sides, e.g. 3
        // LessThan field holds exactly when field GreaterThan 3; processCompareValues and
        // processCompareValueToRange use it.
        ExpressionNodeType ret;
        switch (nodeType.value())
        {
        case 57: // <
            ret = ExpressionNodeType.GreaterThan;
            break;
        case 58: // >
            ret = ExpressionNodeType.LessThan;
            break;
        case 59: // >=
            ret = ExpressionNodeType.NotGreaterThan;
            break;
        case 60: // <=
            ret = ExpressionNodeType.NotLessThan;
            break;
        default:
            // OK to return null, it is only the node types that have been
            // handled that we might need to be able to invert
            return null;
        }
        return ret;
    }
    /**
     * Returns the complement of a node type.
     */
    private ExpressionNodeType getComplementNodeType(ExpressionNodeType nodeType)
    {
        // Gives the logical negation of a comparison, e.g. LessThan becomes NotLessThan;
        // expandValueInNonValueRange uses it to negate a one-sided range test under NotEqual.
        ExpressionNodeType ret;
        switch (nodeType.value())
        {
        case 57: // <
            ret = ExpressionNodeType.NotLessThan;
            break;
        case 58: // >
            ret = ExpressionNodeType.NotGreaterThan;
            break;
        case 61: // =
            ret = ExpressionNodeType.NotEqual;
            break;
        case 59: // >=
            ret = ExpressionNodeType.LessThan;
            break;
        case 60: // <=
            ret = ExpressionNodeType.GreaterThan;
            break;
        case 62: // <>
            ret = ExpressionNodeType.Equal;
            break;
        
        default:
            // OK to return null, it is only the node types that have been
            // handled that we might need to be able to complement
            return null;
        }
        return ret;
    }

    /**
     * Set by extract for the length of one walk and null at all other times; every handler that
     * consults an option reads it from here.
     */
    private FieldExpression.Options m_options;

}
