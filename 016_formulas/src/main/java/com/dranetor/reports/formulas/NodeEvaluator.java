/*
 * Rewrites a formula expression tree, keeping the parts built around fields and literal values and
 * reshaping field comparisons as the given options allow. NodeEvaluator plugs into the
 * ExpressionTypeChecker walk: each check or build method gets a node, or an operator with its
 * already visited operands, and returns a node to keep or null. Null marks a construct that cannot
 * be kept, and many forms, such as variables, function calls, loops, assignments and date
 * arithmetic, always return it. optimize stores the EvaluationOption in a field for the whole walk
 * and clears it afterwards, so every method that reads options must run inside an optimize call.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * Package-private evaluator; an instance holds one option set at a time in its options field, so
 * it serves one optimize call at a time.
 */
class NodeEvaluator extends ExpressionTypeChecker
{

    public NodeEvaluator(FormulaEnvironment formulaenvironment)
    {
        super(formulaenvironment, false);
    }

    /**
     * Runs checkSafely over the tree with evaluationoption in force and returns its
     * EvaluationResult. The finally block resets options even when a FormulaException escapes, so
     * the option set never outlives this call.
     */
    public EvaluationResult optimize(ExpressionNode expressionnode, EvaluationResult.EvaluationOption evaluationoption)
        throws FormulaException
    {
        options = evaluationoption;
        try
        {
            return checkSafely(expressionnode);
        }
        finally
        {
            options = null;
        }
    }

    /**
     * Literal values are always kept as they are.
     */
    ExpressionNode checkValue(ValueNode valuenode)
        throws FormulaException
    {
        return valuenode;
    }

    /**
     * Both field forms, field values and plain fields, go through the same option filter below.
     */
    ExpressionNode checkFieldValue(FieldNode fieldnode)
        throws FormulaException
    {
        return checkFieldSelectable(fieldnode);
    }

    ExpressionNode checkField(FieldNode fieldnode)
        throws FormulaException
    {
        return checkFieldSelectable(fieldnode);
    }

    /**
     * A field survives only when options.isFieldAllowed accepts its OperandField. Otherwise null
     * removes it, and the comparison builders that need a FieldValue left operand then return null
     * in turn.
     */
    private ExpressionNode checkFieldSelectable(FieldNode fieldnode)
        throws FormulaException
    {
        OperandField operandfield = fieldnode.getField();
        if (options.isFieldAllowed(operandfield))
        {
            return fieldnode;
        }
        else
        {
            return null;
        }
    }

    /**
     * Variables, variable references and parent operations cannot be kept, so each of these
     * returns null.
     */
    ExpressionNode checkVariable(VariableNode variablenode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkVariableReference(VariableNode variablenode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkParentOperation(ParentNode parentnode)
        throws FormulaException
    {
        return null;
    }

    /**
     * The general unary form is rebuilt over the visited operand by withOperand.
     */
    ExpressionNode buildUnaryOperation(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return withOperand(unaryoperatornode, operand);
    }

    /**
     * Integer and real unary forms return the visited operand itself in place of the unary node.
     */
    ExpressionNode buildIntegerUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return operand;
    }

    ExpressionNode buildRealUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return operand;
    }

    /**
     * Date, date-time, non-boolean and array unary forms are never kept.
     */
    ExpressionNode buildDateUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateNegation(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateNumericNegation(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateTimeUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildNonBooleanUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildArrayUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return null;
    }

    /**
     * Sign operators on numbers and strings keep the operator over the visited operand, as
     * buildBooleanUnary and buildNot do.
     */
    ExpressionNode buildNumericSign(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return withOperand(unaryoperatornode, operand);
    }

    ExpressionNode buildStringSign(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return withOperand(unaryoperatornode, operand);
    }

    ExpressionNode buildIntegerNegation(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return operand;
    }

    ExpressionNode buildRealNegation(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return operand;
    }

    ExpressionNode buildNumericOperand(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return operand;
    }

    ExpressionNode buildBooleanUnary(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return withOperand(unaryoperatornode, operand);
    }

    /**
     * Numeric and string comparisons are rebuilt with both visited operands; the integer, date,
     * time and date-time comparison forms below return null.
     */
    ExpressionNode buildNumericComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildIntegerComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildTimeComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateTimeComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildStringComparison(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildArrayBinary(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    /**
     * Scalar arithmetic, power, division and modulo keep the operator with both operands, while
     * the integer-date, date, time, date-time and integer-division forms return null.
     */
    ExpressionNode buildScalarArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildIntegerDateArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildTimeArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildTimeTimeArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildDateTimeSubtraction(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildPower(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildDivision(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildIntegerDivision(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildModulo(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    /**
     * Handles comparisons where the field may sit on either side. A lone field or subscript on the
     * right is moved left, a first-element subscript can be stripped for Equal against a string
     * literal, and then the left side must be a bare field. A field compared with an array node is
     * expanded per element, a date-time or time literal goes to rewriteFieldValue, and anything
     * else is rebuilt as it stands.
     */
    ExpressionNode buildAdd(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        // Move the field to the left-hand side
        if ((right.nodeType == ExpressionNodeType.FieldValue || right.nodeType == ExpressionNodeType.Subscript) && left.nodeType != ExpressionNodeType.FieldValue && left.nodeType != ExpressionNodeType.Subscript)
        {
            // The node type is kept as it is when swapping, whereas buildSubtract flips it with
            // flipRelationalType.
            binaryoperatornode = withOperands(binaryoperatornode, right, left);
            left = binaryoperatornode.getLeftOperand();
            right = binaryoperatornode.getRightOperand();
        }
        // The subscript's right operand is read as a literal index: either a RangeValue, whose
        // start value is taken, or a plain NumberValue. Both casts expect that operand to be a
        // ValueNode holding a NumberValue.
        if (options.canRemoveSubscript() && left.nodeType == ExpressionNodeType.Subscript && (right instanceof ValueNode) && right.valueType == FormulaValueType.string && binaryoperatornode.nodeType == ExpressionNodeType.Equal)
        {
            boolean flag;
            if ((((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue() instanceof RangeValue))
            {
                RangeValue rangevalue = (RangeValue)((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue();
                NumberValue numbervalue = (NumberValue)rangevalue.getStartValue();
                flag = numbervalue.getInt() == 1;
            }
            else
            {
                NumberValue numbervalue1 = (NumberValue)((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue();
                flag = numbervalue1.getInt() == 1;
            }
            // The check holds only when the index found above equals 1, as in field[1] compared
            // with a string; field[2] fails it.
            Assertions.check(flag, "Trying to remove subscript from a field expression where the index is not 1.");
            left = ((BinaryOperatorNode)left).getLeftOperand();
            // The comparison is rebuilt over the bare field with the type NotLessThan, in place of
            // the Equal node.
            binaryoperatornode = withOperands(new BinaryOperatorNode(binaryoperatornode, ExpressionNodeType.NotLessThan), left, right);
        }
        // Everything past this point needs a bare field on the left; a literal or other expression
        // there, or a subscript left in place because canRemoveSubscript is off, drops the
        // comparison.
        if (left.nodeType != ExpressionNodeType.FieldValue)
        {
            return null;
        }
        // With canExpandArray on, an array node on the right becomes one comparison per element
        // through rewriteFieldInList.
        if (options.canExpandArray() && right.nodeType == ExpressionNodeType.Array)
        {
            return rewriteFieldInList(binaryoperatornode, (FieldValueNode)left, (ParentNode)right);
        }
        // A single date-time or time literal is rewritten into bound comparisons by
        // rewriteFieldValue.
        if (options.canRewriteDateTime() && right.nodeType == ExpressionNodeType.Value && (right.valueType == FormulaValueType.dateTime || right.valueType == FormulaValueType.time))
        {
            return rewriteFieldValue(binaryoperatornode, (FieldValueNode)left, (ValueNode)right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * Ordering-comparison counterpart of buildAdd: a lone field or subscript is swapped to the
     * left, a first-element subscript may be stripped, and then a bare field is required. For
     * example x op field becomes field op2 x, where op2 is flipRelationalType(op); a type outside
     * that mapping yields null as the new node type.
     */
    ExpressionNode buildSubtract(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        // Move the field to the left-hand side, swapping the comparison direction
        if ((right.nodeType == ExpressionNodeType.FieldValue || right.nodeType == ExpressionNodeType.Subscript) && left.nodeType != ExpressionNodeType.FieldValue && left.nodeType != ExpressionNodeType.Subscript)
        {
            ExpressionNodeType expressionnodetype = flipRelationalType(binaryoperatornode.nodeType);
            binaryoperatornode = withOperands(new BinaryOperatorNode(binaryoperatornode, expressionnodetype), right, left);
            left = binaryoperatornode.getLeftOperand();
            right = binaryoperatornode.getRightOperand();
        }
        // Unlike buildAdd, the subscript is stripped only for LessThan or GreaterThan against a
        // string literal, and the node keeps its own type; the later withOperands call pairs that
        // type with the bare field.
        if (options.canRemoveSubscript() && left.nodeType == ExpressionNodeType.Subscript && (right instanceof ValueNode) && right.valueType == FormulaValueType.string)
        {
            ExpressionNodeType expressionnodetype1 = binaryoperatornode.nodeType;
            if (expressionnodetype1 == ExpressionNodeType.LessThan || expressionnodetype1 == ExpressionNodeType.GreaterThan)
            {
                boolean flag;
                if ((((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue() instanceof RangeValue))
                {
                    RangeValue rangevalue = (RangeValue)((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue();
                    NumberValue numbervalue = (NumberValue)rangevalue.getStartValue();
                    flag = numbervalue.getInt() == 1;
                }
                else
                {
                    NumberValue numbervalue1 = (NumberValue)((ValueNode)((BinaryOperatorNode)left).getRightOperand()).getValue();
                    flag = numbervalue1.getInt() == 1;
                }
                Assertions.check(flag, "Trying to remove subscript from a field expression where the index is not 1.");
                left = ((BinaryOperatorNode)left).getLeftOperand();
            }
        }
        // A non-field left side, including a subscript kept for other comparison types, drops the
        // comparison.
        if (left.nodeType != ExpressionNodeType.FieldValue)
        {
            return null;
        }
        if (options.canRewriteDateTime() && right.nodeType == ExpressionNodeType.Value && (right.valueType == FormulaValueType.dateTime || right.valueType == FormulaValueType.time))
        {
            return rewriteFieldValue(binaryoperatornode, (FieldValueNode)left, (ValueNode)right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * Compares a field with a range. Only a FieldValueNode left is kept, and the assertion expects
     * flag to be set or the node to be Equal or NotEqual. A non-literal range expression is split
     * into bound comparisons, a date-time or time range literal has its bounds normalized, and
     * anything else is rebuilt unchanged.
     */
    ExpressionNode buildRangeOrArray(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        if (!(left instanceof FieldValueNode))
        {
            return null;
        }
        Assertions.check(flag || binaryoperatornode.nodeType == ExpressionNodeType.Equal || binaryoperatornode.nodeType == ExpressionNodeType.NotEqual);
        // Here right is a range-building node rather than a literal; rewriteFieldComparison turns
        // it into one or two comparisons against its bounds.
        if (options.canExpandRange() && right.nodeType != ExpressionNodeType.Value)
        {
            return rewriteFieldComparison(binaryoperatornode, (FieldValueNode)left, right);
        }
        if (options.canRewriteDateTime() && right.nodeType == ExpressionNodeType.Value && (right.valueType == FormulaValueType.dateTimeRange || right.valueType == FormulaValueType.timeRange))
        {
            return rewriteFieldRangeValue(binaryoperatornode, (FieldValueNode)left, (ValueNode)right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * Compares a field with an array. A non-literal array is expanded element by element through
     * rewriteFieldInList, and a date-time or time array literal goes through
     * rewriteFieldArrayValues.
     */
    ExpressionNode buildMultiplyOrScalar(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        if (!(left instanceof FieldValueNode))
        {
            return null;
        }
        Assertions.check(flag || binaryoperatornode.nodeType == ExpressionNodeType.Equal || binaryoperatornode.nodeType == ExpressionNodeType.NotEqual);
        // The cast to ParentNode expects every non-literal right operand reaching this branch to
        // be a list node.
        if (options.canExpandArray() && right.nodeType != ExpressionNodeType.Value)
        {
            return rewriteFieldInList(binaryoperatornode, (FieldValueNode)left, (ParentNode)right);
        }
        if (options.canRewriteDateTime() && right.nodeType == ExpressionNodeType.Value && (right.valueType == FormulaValueType.dateTimeArray || right.valueType == FormulaValueType.timeArray))
        {
            return rewriteFieldArrayValues(binaryoperatornode, (FieldValueNode)left, (ValueNode)right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * Compares a field with an array of ranges; a non-literal array is expanded per element, and a
     * literal array of date-time or time ranges is rewritten one range at a time by
     * rewriteFieldRangeArrayValues.
     */
    ExpressionNode buildRangeAdd(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        if (!(left instanceof FieldValueNode))
        {
            return null;
        }
        Assertions.check(flag || binaryoperatornode.nodeType == ExpressionNodeType.Equal || binaryoperatornode.nodeType == ExpressionNodeType.NotEqual);
        if (right.nodeType != ExpressionNodeType.Value && options.canExpandArray())
        {
            return rewriteFieldInList(binaryoperatornode, (FieldValueNode)left, (ParentNode)right);
        }
        // Like the other array and range paths, this date-time rewrite runs only when
        // canRewriteDateTime allows it.
        if (options.canRewriteDateTime() && right.nodeType == ExpressionNodeType.Value && (right.valueType == FormulaValueType.dateTimeRangeArray || right.valueType == FormulaValueType.timeRangeArray))
        {
            return rewriteFieldRangeArrayValues(binaryoperatornode, (FieldValueNode)left, (ValueNode)right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * String ranges are never kept.
     */
    ExpressionNode buildStringRange(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    /**
     * Compares a field with a range by one ordering comparison. When flag is false the type is
     * first replaced with flipRelationalType, the same mapping used when operands swap sides. With
     * canCompareRangeBounds on, rewriteFieldRange reduces the comparison to one against a single
     * bound of the range.
     */
    ExpressionNode buildLogical(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right, boolean flag)
        throws FormulaException
    {
        if (!(left instanceof FieldValueNode))
        {
            return null;
        }
        if (!flag)
        {
            // flipRelationalType returns null for any type outside its four cases, so this step
            // expects an ordering comparison here.
            ExpressionNodeType expressionnodetype = flipRelationalType(binaryoperatornode.nodeType);
            binaryoperatornode = withOperands(new BinaryOperatorNode(binaryoperatornode, expressionnodetype), left, right);
        }
        if (options.canCompareRangeBounds())
        {
            return rewriteFieldRange(binaryoperatornode, (FieldValueNode)left, right);
        }
        else
        {
            return withOperands(binaryoperatornode, left, right);
        }
    }

    /**
     * Equality is kept as it is; the two-operand And, Or and Xor forms below return null.
     */
    ExpressionNode buildEquality(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildAnd(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildOr(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildXor(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    /**
     * String operations keep only a field on the left against a literal on the right; the time,
     * concat and range-concat variants use the same test.
     */
    ExpressionNode buildStringOperation(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.nodeType != ExpressionNodeType.FieldValue || !(right instanceof ValueNode))
        {
            return null;
        }
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildStringTimeOperation(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.nodeType != ExpressionNodeType.FieldValue || !(right instanceof ValueNode))
        {
            return null;
        }
        return withOperands(binaryoperatornode, left, right);
    }

    /**
     * The parent node is returned as it came in.
     */
    ExpressionNode buildParentNode(ParentNode parentnode, ExpressionNode aexpressionnode[])
        throws FormulaException
    {
        return parentnode;
    }

    ExpressionNode buildStringConcat(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.nodeType != ExpressionNodeType.FieldValue || !(right instanceof ValueNode))
        {
            return null;
        }
        return withOperands(binaryoperatornode, left, right);
    }

    ExpressionNode buildStringRangeConcat(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.nodeType != ExpressionNodeType.FieldValue || !(right instanceof ValueNode))
        {
            return null;
        }
        return withOperands(binaryoperatornode, left, right);
    }

    /**
     * Visits each operand with checkNode and keeps those that survive, so dropped operands vanish
     * from the list. Example: three operands where the second returns null give a two-element list
     * for simplifyMulti; if all three return null, the whole node is dropped.
     */
    ExpressionNode checkMultiOperator(MultiOperatorNode multioperatornode)
        throws FormulaException
    {
        int i = multioperatornode.size();
        ExpressionNodeList expressionnodelist = new ExpressionNodeList();
        for (int j = 0; j < i; j++)
        {
            ExpressionNode expressionnode = checkNode(multioperatornode.getOperand(j));
            if (expressionnode != null)
            {
                expressionnodelist.add(expressionnode);
            }
        }

        if (expressionnodelist.size() == 0)
        {
            return null;
        }
        else
        {
            return simplifyMulti(multioperatornode, expressionnodelist);
        }
    }

    /**
     * Function calls and redim are never kept.
     */
    ExpressionNode buildFunctionCall(FunctionNode functionnode, ExpressionNode aexpressionnode[])
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildRedim(RedimNode redimnode, ExpressionNode expressionnode, ExpressionNode expressionnode1)
        throws FormulaException
    {
        return null;
    }

    /**
     * A subscript on a field is kept only when its index is a NumberValue literal equal to 1;
     * right is cast without a check, so it must be a ValueNode. field[1] is kept, while field[2]
     * or a subscript on anything other than a field returns null.
     */
    ExpressionNode buildNumberSubscript(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.getNodeType() == ExpressionNodeType.FieldValue)
        {
            NumberValue numbervalue = (NumberValue)((ValueNode)right).getValue();
            if (numbervalue.getInt() == 1)
            {
                return withOperands(binaryoperatornode, left, right);
            }
        }
        return null;
    }

    /**
     * A range subscript is kept only when the range includes its start and that start is 1; the
     * end of the range is not examined, so a range from 1 inclusive to any end passes.
     */
    ExpressionNode buildRangeSubscript(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        if (left.getNodeType() == ExpressionNodeType.FieldValue)
        {
            RangeValue rangevalue = (RangeValue)((ValueNode)right).getValue();
            if (rangevalue.getIncludeStart())
            {
                NumberValue numbervalue = (NumberValue)rangevalue.getStartValue();
                if (numbervalue.getInt() == 1)
                {
                    return withOperands(binaryoperatornode, left, right);
                }
            }
        }
        return null;
    }

    /**
     * Scalar, range-array and array-index subscripts, and both assignment forms below, are never
     * kept.
     */
    ExpressionNode buildScalarSubscript(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildRangeArraySubscript(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildArrayIndex(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildVariableAssignment(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode buildSubscriptAssignment(BinaryOperatorNode binaryoperatornode, ExpressionNode left, ExpressionNode right)
        throws FormulaException
    {
        return null;
    }

    /**
     * checkMultiNode and checkMultiNodeAlt drop their node outright.
     */
    ExpressionNode checkMultiNode(MultiOperatorNode multioperatornode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkMultiNodeAlt(MultiOperatorNode multioperatornode)
        throws FormulaException
    {
        return null;
    }

    /**
     * All-or-nothing counterpart of checkMultiOperator: the first operand that checkNode drops
     * makes the whole node null, and the operands after it are not visited. When every operand is
     * kept, simplifyMulti receives a list as long as the node.
     */
    ExpressionNode checkMultiOperatorAlt(MultiOperatorNode multioperatornode)
        throws FormulaException
    {
        int i = multioperatornode.size();
        ExpressionNodeList expressionnodelist = new ExpressionNodeList();
        for (int j = 0; j < i; j++)
        {
            ExpressionNode expressionnode = checkNode(multioperatornode.getOperand(j));
            if (expressionnode == null)
            {
                return null;
            }
            expressionnodelist.add(expressionnode);
        }

        return simplifyMulti(multioperatornode, expressionnodelist);
    }

    /**
     * Folds a two-part conditional into an AND or an OR when its shape allows that. The first child must be
     * a ConditionalNode, because the cast has no check.
     */
    ExpressionNode checkParentCall(ParentNode parentnode)
        throws FormulaException
    {
        if (options.canSimplifyConditional() && parentnode.size() == 2)
        {
            ConditionalNode conditionalnode = (ConditionalNode)parentnode.get(0);
            ExpressionNode keepchild = conditionalnode.getStatement();
            ExpressionNode returnchild = parentnode.get(1);
            // The kept statement and the second child must both be boolean; otherwise the pair is
            // dropped.
            if (keepchild.valueType != FormulaValueType.bool || returnchild.valueType != FormulaValueType.bool)
            {
                return null;
            }
            // A literal false second child turns the pair into an And of the condition and the
            // statement.
            if ((returnchild instanceof ValueNode) && ((ValueNode)returnchild).getValue().equals(BooleanValue.FALSE))
            {
                ExpressionNode andnode = new MultiOperatorNode(ExpressionNodeType.And, new ExpressionNode[] {
                    conditionalnode.getCondition(), keepchild
                });
                return andnode;
            } else
            if ((keepchild instanceof ValueNode) && ((ValueNode)keepchild).getValue().equals(BooleanValue.TRUE))
            {
                // Otherwise a literal true statement turns the pair into an Or of the condition
                // and the second child.
                ExpressionNode ornode = new MultiOperatorNode(ExpressionNodeType.Or, new ExpressionNode[] {
                    conditionalnode.getCondition(), returnchild
                });
                return ornode;
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Conditionals, case nodes, loops, custom function definitions and leaf nodes are all dropped.
     */
    ExpressionNode checkConditional(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkConditionalNode(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkConditionalBranch(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkCaseNode(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkConditionalValue(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkForCondition(ForConditionNode forconditionnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkLoopBody(ConditionalNode conditionalnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkLoop(ConditionalNode loopnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkOptionLoop(OptionLoopNode optionloopnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkCustomFunctionDefinition(CustomFunctionDefinitionNode customfunctiondefinitionnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkLeafNode(LeafNode leafnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkLeafValue(LeafNode leafnode)
        throws FormulaException
    {
        return null;
    }

    ExpressionNode checkLeafReference(LeafNode leafnode)
        throws FormulaException
    {
        return null;
    }

    /**
     * Not keeps its operator over the visited operand.
     */
    ExpressionNode buildNot(UnaryOperatorNode unaryoperatornode, ExpressionNode operand)
        throws FormulaException
    {
        return withOperand(unaryoperatornode, operand);
    }

    /**
     * Splits a comparison of a field with a range expression into comparisons against the range
     * bounds. A binary range node gives a lower and an upper comparison joined by And, wrapped in
     * Not for NotEqual; a unary one-sided node gives one comparison, negated for NotEqual. Each
     * new comparison gets its own FieldValueNode copy and goes back through checkNode, so it can
     * itself be rewritten or dropped.
     */
    private ExpressionNode rewriteFieldComparison(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ExpressionNode rangenode)
        throws FormulaException
    {
        Assertions.check(options.canExpandRange() && (binaryoperatornode.nodeType == ExpressionNodeType.Equal || binaryoperatornode.nodeType == ExpressionNodeType.NotEqual || binaryoperatornode.nodeType == ExpressionNodeType.In));
        if (rangenode instanceof BinaryOperatorNode)
        {
            ExpressionNodeType expressionnodetype = null;
            ExpressionNodeType expressionnodetype1 = null;
            // The range node's type value picks the two comparison types; for example value 49
            // yields field NotLessThan the left bound and field LessThan the right bound.
            switch (rangenode.nodeType.value())
            {
            case 50:
                expressionnodetype = ExpressionNodeType.GreaterThan;
                expressionnodetype1 = ExpressionNodeType.LessThan;
                break;

            case 49:
                expressionnodetype = ExpressionNodeType.NotLessThan;
                expressionnodetype1 = ExpressionNodeType.LessThan;
                break;

            case 48:
                expressionnodetype = ExpressionNodeType.GreaterThan;
                expressionnodetype1 = ExpressionNodeType.NotGreaterThan;
                break;

            case 47:
                expressionnodetype = ExpressionNodeType.NotLessThan;
                expressionnodetype1 = ExpressionNodeType.NotGreaterThan;
                break;

            default:
                Assertions.check(false);
                return null;
            }
            // Separate FieldValueNode copies keep the two bound comparisons from sharing one field
            // node.
            ExpressionNode expressionnode = checkNode((ExpressionNode)new BinaryOperatorNode(binaryoperatornode, expressionnodetype, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), ((BinaryOperatorNode)rangenode).getLeftOperand()));
            ExpressionNode expressionnode1 = checkNode((ExpressionNode)new BinaryOperatorNode(binaryoperatornode, expressionnodetype1, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), ((BinaryOperatorNode)rangenode).getRightOperand()));
            // If either bound comparison is dropped, the whole rewrite is dropped, so half a range
            // is never kept.
            if (expressionnode == null || expressionnode1 == null)
            {
                return null;
            }
            MultiOperatorNode multioperatornode = new MultiOperatorNode(binaryoperatornode, ExpressionNodeType.And);
            multioperatornode.add(expressionnode);
            multioperatornode.add(expressionnode1);
            if (binaryoperatornode.nodeType == ExpressionNodeType.NotEqual)
            {
                UnaryOperatorNode unaryoperatornode = new UnaryOperatorNode(binaryoperatornode, ExpressionNodeType.Not, multioperatornode);
                return unaryoperatornode;
            } else
            {
                return multioperatornode;
            }
        }
        if (rangenode instanceof UnaryOperatorNode)
        {
            ExpressionNodeType expressionnodetype2 = null;
            // A one-sided range node has a single bound, its operand, so only one comparison is
            // built.
            switch (rangenode.nodeType.value())
            {
            case 54:
                expressionnodetype2 = ExpressionNodeType.GreaterThan;
                break;

            case 53:
                expressionnodetype2 = ExpressionNodeType.NotLessThan;
                break;

            case 52:
                expressionnodetype2 = ExpressionNodeType.LessThan;
                break;

            case 51:
                expressionnodetype2 = ExpressionNodeType.NotGreaterThan;
                break;

            default:
                Assertions.check(false);
                return null;
            }
            // For NotEqual the single comparison type is replaced by its negation instead of
            // wrapping the result in Not; negateRelationalType returns null for types outside its
            // six cases.
            if (binaryoperatornode.nodeType == ExpressionNodeType.NotEqual)
            {
                expressionnodetype2 = negateRelationalType(expressionnodetype2);
            }
            return checkNode((ExpressionNode)new BinaryOperatorNode(binaryoperatornode, expressionnodetype2, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), ((UnaryOperatorNode)rangenode).getOperand()));
        } else
        {
            Assertions.check(false);
            return null;
        }
    }

    /**
     * Expands field = [a, b, c] into (field = a) Or (field = b) Or (field = c), and NotEqual into
     * an And of NotEqual comparisons; In is first retyped to Equal. Each element comparison goes
     * back through checkNode, and one dropped element drops the whole expansion. An empty list
     * yields null, and a single element is returned without the multi-operator wrapper.
     */
    private ExpressionNode rewriteFieldInList(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ParentNode parentnode)
        throws FormulaException
    {
        Assertions.check(options.canExpandArray() && (binaryoperatornode.nodeType == ExpressionNodeType.Equal || binaryoperatornode.nodeType == ExpressionNodeType.NotEqual || binaryoperatornode.nodeType == ExpressionNodeType.In));
        if (binaryoperatornode.nodeType == ExpressionNodeType.In)
        {
            binaryoperatornode = new BinaryOperatorNode(binaryoperatornode, ExpressionNodeType.Equal);
        }
        // NotEqual needs the field to differ from every element, so it joins with And; Equal
        // matches when any one element matches, so it joins with Or.
        ExpressionNodeType expressionnodetype = binaryoperatornode.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or;
        MultiOperatorNode multioperatornode = new MultiOperatorNode(binaryoperatornode, expressionnodetype);
        for (int i = 0; i < parentnode.size(); i++)
        {
            ExpressionNode expressionnode = parentnode.get(i);
            Assertions.check(expressionnode != null);
            ExpressionNode expressionnode1 = withOperands(binaryoperatornode, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), expressionnode);
            expressionnode1 = checkNode(expressionnode1);
            if (expressionnode1 == null)
            {
                return null;
            }
            multioperatornode.add(expressionnode1);
        }

        if (multioperatornode.size() < 1)
        {
            return null;
        }
        if (multioperatornode.size() == 1)
        {
            return multioperatornode.get(0);
        } else
        {
            return multioperatornode;
        }
    }

    /**
     * Normalizes a date-time or time range literal with incrementBoundValue: an included end
     * becomes an excluded end one step later, and an excluded start becomes an included start one
     * step later. Example: t1 excluded to t2 included becomes t1 + 1 included to t2 + 1 excluded.
     * The comparison node and the field stay; only the range literal is replaced.
     */
    private ExpressionNode rewriteFieldRangeValue(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ValueNode valuenode)
    {
        Assertions.check(options.canRewriteDateTime() && (valuenode.getValue() instanceof RangeValue));
        RangeValue rangevalue = (RangeValue)valuenode.getValue();
        FormulaValue formulavalue = rangevalue.getStartValue();
        FormulaValue formulavalue1 = rangevalue.getEndValue();
        boolean flag = rangevalue.getIncludeStart();
        boolean flag1 = rangevalue.getIncludeEnd();
        Assertions.check(formulavalue != null || formulavalue1 != null);
        // An end with no later value becomes null, leaving the range open above; if there was no
        // start either, the whole comparison becomes the literal TRUE.
        if (formulavalue1 != null && flag1)
        {
            formulavalue1 = incrementBoundValue(formulavalue1);
            flag1 = false;
            if (formulavalue1 == null && formulavalue == null)
            {
                return new ValueNode(binaryoperatornode, BooleanValue.TRUE);
            }
        }
        // A start with no later value becomes null while flag stays false; if there is no end
        // either, the comparison becomes the literal FALSE.
        if (formulavalue != null && !flag)
        {
            formulavalue = incrementBoundValue(formulavalue);
            if (formulavalue != null)
            {
                flag = true;
            } else
            if (formulavalue1 == null)
            {
                return new ValueNode(binaryoperatornode, BooleanValue.FALSE);
            }
        }
        if (formulavalue == null && formulavalue1 == null)
        {
            return null;
        } else
        {
            return withOperands(binaryoperatornode, fieldvaluenode, new ValueNode(valuenode, RangeValue.fromStartAndEndValues(formulavalue, formulavalue1, flag, flag1)));
        }
    }

    /**
     * Reduces an ordering comparison between a field and a range to one comparison against a
     * single bound. The range is a RangeValue literal, a binary range node whose type value (47 to
     * 50) fixes which ends are included, or a unary node (51 to 54) that supplies one end. The
     * comparison's own type (57 to 60) then picks the start or end, and an excluded bound swaps
     * the type. A missing bound gives null; otherwise checkNode visits the new comparison.
     */
    private ExpressionNode rewriteFieldRange(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ExpressionNode rangenode)
        throws FormulaException
    {
        Assertions.check(options.canCompareRangeBounds());
        ExpressionNode expressionnode = null;
        ExpressionNode expressionnode1 = null;
        // flag and flag1 tell whether the start and the end bound are included
        boolean flag = false;
        boolean flag1 = false;
        if (rangenode instanceof ValueNode)
        {
            ValueNode valuenode = (ValueNode)rangenode;
            // The cast expects a ValueNode here to hold a RangeValue; either bound may be null,
            // leaving that side without a node.
            RangeValue rangevalue = (RangeValue)valuenode.getValue();
            FormulaValue formulavalue = rangevalue.getStartValue();
            FormulaValue formulavalue1 = rangevalue.getEndValue();
            flag = rangevalue.getIncludeStart();
            flag1 = rangevalue.getIncludeEnd();
            if (formulavalue != null)
            {
                expressionnode = new ValueNode(valuenode, formulavalue);
            }
            if (formulavalue1 != null)
            {
                expressionnode1 = new ValueNode(valuenode, formulavalue1);
            }
        } else
        if (rangenode instanceof BinaryOperatorNode)
        {
            BinaryOperatorNode binaryoperatornode1 = (BinaryOperatorNode)rangenode;
            switch (binaryoperatornode1.nodeType.value())
            {
            case 47:
                flag1 = true;
                flag = true;
                break;

            case 48:
                flag1 = true;
                break;

            case 49:
                flag = true;
                break;

            case 50:
                break;

            default:
                Assertions.check(false);
                return null;
            }
            expressionnode = binaryoperatornode1.getLeftOperand();
            expressionnode1 = binaryoperatornode1.getRightOperand();
        } else
        if (rangenode instanceof UnaryOperatorNode)
        {
            UnaryOperatorNode unaryoperatornode = (UnaryOperatorNode)rangenode;
            switch (unaryoperatornode.nodeType.value())
            {
            case 51:
                flag1 = true;
                expressionnode1 = unaryoperatornode.getOperand();
                break;

            case 52:
                expressionnode1 = unaryoperatornode.getOperand();
                break;

            case 53:
                flag = true;
                // fall through

            case 54:
                expressionnode = unaryoperatornode.getOperand();
                break;

            default:
                Assertions.check(false);
                return null;
            }
        }
        ExpressionNode expressionnode2 = null;
        ExpressionNodeType expressionnodetype = binaryoperatornode.nodeType;
        // A type outside values 57 to 60 leaves expressionnode2 null, so the method returns null.
        switch (binaryoperatornode.nodeType.value())
        {
        // Example: value 59 against a range whose start is excluded becomes field GreaterThan
        // start; with an included start the original type is kept.
        case 59:
            expressionnode2 = expressionnode;
            if (!flag)
            {
                expressionnodetype = ExpressionNodeType.GreaterThan;
            }
            break;

        case 60:
            expressionnode2 = expressionnode1;
            if (!flag1)
            {
                expressionnodetype = ExpressionNodeType.LessThan;
            }
            break;

        case 57:
            expressionnode2 = expressionnode;
            if (!flag)
            {
                expressionnodetype = ExpressionNodeType.NotGreaterThan;
            }
            break;

        case 58:
            expressionnode2 = expressionnode1;
            if (!flag1)
            {
                expressionnodetype = ExpressionNodeType.NotLessThan;
            }
            break;
        }
        if (expressionnode2 == null)
        {
            return null;
        } else
        {
            return checkNode((ExpressionNode)new BinaryOperatorNode(binaryoperatornode, expressionnodetype, fieldvaluenode, expressionnode2));
        }
    }

    /**
     * Splits a date-time or time array literal into one rewriteFieldValue comparison per element,
     * joined by And for NotEqual and by Or otherwise. A one-element array returns that single
     * comparison without a wrapper, and any element returning null drops the whole rewrite. Unlike
     * rewriteFieldInList, the results are not passed back through checkNode.
     */
    private ExpressionNode rewriteFieldArrayValues(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ValueNode valuenode)
    {
        Assertions.check(options.canRewriteDateTime() && (valuenode.valueType == FormulaValueType.dateTimeArray || valuenode.valueType == FormulaValueType.timeArray));
        ArrayValue arrayvalue = (ArrayValue)valuenode.getFormulaValue();
        if (arrayvalue.getLength() == 1)
        {
            return rewriteFieldValue(binaryoperatornode, fieldvaluenode, new ValueNode(valuenode, arrayvalue.get(0)));
        }
        ExpressionNodeType expressionnodetype = binaryoperatornode.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or;
        MultiOperatorNode multioperatornode = new MultiOperatorNode(binaryoperatornode, expressionnodetype);
        for (int i = 0; i < arrayvalue.getLength(); i++)
        {
            // Each element gets its own FieldValueNode copy so the joined comparisons share no
            // field node.
            ExpressionNode expressionnode = rewriteFieldValue(binaryoperatornode, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), new ValueNode(valuenode, arrayvalue.get(i)));
            if (expressionnode == null)
            {
                return null;
            }
            multioperatornode.add(expressionnode);
        }

        return multioperatornode;
    }

    /**
     * Same shape as rewriteFieldArrayValues for arrays of ranges, with each element normalized by
     * rewriteFieldRangeValue; an element that becomes the literal TRUE or FALSE stays in the list
     * as that literal.
     */
    private ExpressionNode rewriteFieldRangeArrayValues(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ValueNode valuenode)
    {
        Assertions.check(options.canRewriteDateTime() && (valuenode.valueType == FormulaValueType.dateTimeRangeArray || valuenode.valueType == FormulaValueType.timeRangeArray));
        ArrayValue arrayvalue = (ArrayValue)valuenode.getFormulaValue();
        if (arrayvalue.getLength() == 1)
        {
            return rewriteFieldRangeValue(binaryoperatornode, fieldvaluenode, new ValueNode(valuenode, arrayvalue.get(0)));
        }
        ExpressionNodeType expressionnodetype = binaryoperatornode.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or;
        MultiOperatorNode multioperatornode = new MultiOperatorNode(binaryoperatornode, expressionnodetype);
        for (int i = 0; i < arrayvalue.getLength(); i++)
        {
            ExpressionNode expressionnode = rewriteFieldRangeValue(binaryoperatornode, new FieldValueNode(fieldvaluenode, fieldvaluenode.getField()), new ValueNode(valuenode, arrayvalue.get(i)));
            if (expressionnode == null)
            {
                return null;
            }
            multioperatornode.add(expressionnode);
        }

        return multioperatornode;
    }

    /**
     * Rewrites a comparison of a field with one date-time or time literal by the comparison's type
     * value. Values 61 and 56 compare with a range from the value, included, to one step later,
     * excluded, and 62 does the same under Not of an Equal. Values 57 and 59 keep the literal.
     * Values 58 and 60 move the literal up one step and switch to NotLessThan or LessThan; with no
     * later value they become FALSE or TRUE.
     */
    private ExpressionNode rewriteFieldValue(BinaryOperatorNode binaryoperatornode, FieldValueNode fieldvaluenode, ValueNode valuenode)
    {
        Assertions.check(options.canRewriteDateTime());
        switch (binaryoperatornode.nodeType.value())
        {
        case 62:
            return new UnaryOperatorNode(binaryoperatornode, ExpressionNodeType.Not, withOperands(new BinaryOperatorNode(binaryoperatornode, ExpressionNodeType.Equal), fieldvaluenode, toExclusiveBoundRange(valuenode)));

        case 61:
        case 56:
            return withOperands(binaryoperatornode, fieldvaluenode, toExclusiveBoundRange(valuenode));

        case 57:
        case 59:
            return withOperands(binaryoperatornode, fieldvaluenode, valuenode);

        case 58:
            // Example: value 58 against t becomes field NotLessThan t + 1, and with no later value
            // than t the result is the literal FALSE.
            FormulaValue formulavalue = incrementBoundValue(valuenode.getValue());
            if (formulavalue == null)
            {
                return new ValueNode(binaryoperatornode, BooleanValue.FALSE);
            } else
            {
                // A new ValueNode holds the new bound, so a caller still holding the node that
                // was passed in keeps its literal.
                valuenode = new ValueNode(valuenode, formulavalue);
                return new BinaryOperatorNode(binaryoperatornode, ExpressionNodeType.NotLessThan, fieldvaluenode, valuenode);
            }

        case 60:
            FormulaValue formulavalue1 = incrementBoundValue(valuenode.getValue());
            if (formulavalue1 == null)
            {
                return new ValueNode(binaryoperatornode, BooleanValue.TRUE);
            } else
            {
                valuenode = new ValueNode(valuenode, formulavalue1);
                return new BinaryOperatorNode(binaryoperatornode, ExpressionNodeType.LessThan, fieldvaluenode, valuenode);
            }
        }
        // Any other type value reaches the failed assertion and null.
        Assertions.check(false);
        return null;
    }

    // Range from the value (included) up to the next second (excluded)
    private ValueNode toExclusiveBoundRange(ValueNode valuenode)
    {
        // When incrementBoundValue finds no later value, the range end is null.
        Assertions.check(valuenode.valueType == FormulaValueType.dateTime || valuenode.valueType == FormulaValueType.time);
        FormulaValue formulavalue = valuenode.getValue();
        return new ValueNode(valuenode, RangeValue.fromStartAndEndValues(formulavalue, incrementBoundValue(formulavalue), true, false));
    }

    // Value one second later, or null when no later value exists
    private FormulaValue incrementBoundValue(FormulaValue formulavalue)
    {
        if (formulavalue instanceof TimeValue)
        {
            TimeValue timevalue = (TimeValue)formulavalue;
            // A time at or beyond TimeValue.maxTimeValueInSeconds has no later time value.
            if (timevalue.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
            {
                return null;
            } else
            {
                return timevalue.addNumberToTime(1.0D);
            }
        }
        if (formulavalue instanceof DateTimeValue)
        {
            DateTimeValue datetimevalue = (DateTimeValue)formulavalue;
            TimeValue timevalue1 = datetimevalue.getTimeValue();
            DateValue datevalue = datetimevalue.getDateValue();
            // At the last time of day the step rolls over: the date advances by one and is
            // converted with coerceToDateTime instead of adding to the time.
            if (timevalue1.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
            {
                // options.getMaximumDate() caps the roll-over: on that date there is no later
                // value and null is returned; when it is null, the date is always advanced.
                if (options.getMaximumDate() != null)
                {
                    if (datevalue.compareTo(options.getMaximumDate()) == 0)
                    {
                        return null;
                    }
                }
                DateValue datevalue1 = datevalue.addNumberToDate(1);
                return datevalue1.coerceToDateTime();
            } else
            {
                // Otherwise the time advances by 1.0 on the same date.
                TimeValue timevalue2 = timevalue1.addNumberToTime(1.0D);
                return DateTimeValue.fromDateAndTimeValues(datevalue, timevalue2);
            }
        } else
        {
            // Values other than TimeValue and DateTimeValue reach the failed assertion and yield
            // null.
            Assertions.check(false);
            return null;
        }
    }

    // Comparison to use when the two operands swap places
    private ExpressionNodeType flipRelationalType(ExpressionNodeType expressionnodetype)
    {
        // Only values 57 to 60 are mapped; any other type yields null.
        switch (expressionnodetype.value())
        {
        case 57:
            return ExpressionNodeType.GreaterThan;

        case 58:
            return ExpressionNodeType.LessThan;

        case 59:
            return ExpressionNodeType.NotGreaterThan;

        case 60:
            return ExpressionNodeType.NotLessThan;
        }
        return null;
    }

    // Logical negation of a comparison
    private ExpressionNodeType negateRelationalType(ExpressionNodeType expressionnodetype)
    {
        // Only values 57 to 62 are mapped, each to its opposite comparison; any other type yields
        // null.
        switch (expressionnodetype.value())
        {
        case 61:
            return ExpressionNodeType.NotEqual;

        case 62:
            return ExpressionNodeType.Equal;

        case 59:
            return ExpressionNodeType.LessThan;

        case 60:
            return ExpressionNodeType.GreaterThan;

        case 57:
            return ExpressionNodeType.NotLessThan;

        case 58:
            return ExpressionNodeType.NotGreaterThan;
        }
        return null;
    }

    /**
     * Set by optimize for one walk and reset to null in its finally block; every option test in
     * the hooks and rewrite helpers reads it.
     */
    private EvaluationResult.EvaluationOption options;
}
