/*
 * Builds a reduced copy of a formula parse tree that keeps only the parts that can filter on
 * accepted fields. FieldFilterRewriter plugs into ExpressionTypeChecker's traversal.
 * checkExpression visits the nodes and calls the check and build hooks below, and each hook
 * returns a rebuilt node or null. A null drops that subtree from whatever encloses it.
 * toFieldExpression holds the FieldExpression.Options in a field for one traversal and clears it
 * afterwards, and every hook that reads the options needs such a call in progress. Depending on
 * the options, comparisons are put field-first, arrays and ranges become And/Or combinations,
 * dateTime and time comparisons widen to half-open ranges, boolean operands can be complemented,
 * and boolean if-then-else becomes And or Or.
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
 * This class copies a parse tree and rewrites it based on the FieldExpression.Options
 * that are provided. It is used to generate new field expressions from existing
 * formula trees in order to filter the results.
 *
 * This rewriter makes copies of field nodes when it breaks an expression apart.
 */
class FieldFilterRewriter extends ExpressionTypeChecker
{
  /**
   * Set only while toFieldExpression runs and null otherwise, so any hook that calls
   * options.accepts or another option method outside that call fails with a NullPointerException.
   */
  private FieldExpression.Options options;

  public FieldFilterRewriter(FormulaEnvironment env)
  {
    super(env, false);
  }

  /**
   * Entry point: stores the options, runs the inherited traversal and casts its result to
   * FieldExpression. The finally block clears the options even when a FormulaException escapes, so
   * no later call sees options left over from an earlier one.
   */
  public FieldExpression toFieldExpression(ExpressionNode node, FieldExpression.Options ff) throws FormulaException
  {
    this.options = ff;
    try
    {
      return (FieldExpression) checkExpression(node);
    }
    finally
    {
      this.options = null;
    }
  }

  @Override
  ExpressionNode checkValue(ValueNode node)
    throws FormulaException
  {
    // Literal values take part in filters unchanged, and the same node instance is returned rather
    // than a copy.
    return node;
  }


  @Override
  ExpressionNode checkField(FieldNode node) throws FormulaException
  {
    // Field values and field references both go through the same acceptance test.
    return filterField(node);
  }

  @Override
  ExpressionNode checkFieldReference(FieldNode node) throws FormulaException
  {
    return filterField(node);
  }

  /**
   * @return the field node if the options accept its field, null otherwise.
   */
  private ExpressionNode filterField(FieldNode node) throws FormulaException
  {
    // A null result tells the enclosing builder that this field is filtered out, and that builder
    // then decides whether its whole expression is dropped.
    OperandField field = node.getField();
    if (!options.accepts(field))
      return null;
    return node;
  }

  @Override
  ExpressionNode checkVariable(VariableNode node)
    throws FormulaException
  {
    // Variables can never appear in a field filter, so every variable use and variable reference
    // is removed.
    return null;
  }

  @Override
  ExpressionNode checkVariableReference(VariableNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode applyUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // The unary node is rebuilt around the already rewritten operand.
    return withOperand(node, operand);
  }

  @Override
  ExpressionNode buildNegate(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // The sign is discarded: the operand itself is returned, so a negated field filters like the
    // plain field.
    return operand;
  }

  @Override
  ExpressionNode buildNegateCurrency(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return operand;
  }

  @Override
  ExpressionNode buildDateOperand(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // Date and dateTime conversions, date values and arrays of them, Not and array unaries all
    // return null here, which removes them from the filter.
    return null;
  }

  @Override
  ExpressionNode buildDateTimeUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateValue(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateArrayValue(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildNot(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildArrayUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildIntegerUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // Integer and real conversions keep their node and wrap the rewritten operand.
    return withOperand(node, operand);
  }

  @Override
  ExpressionNode buildRealUnary(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return withOperand(node, operand);
  }

  @Override
  ExpressionNode buildAbs(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // Absolute value and numeric conversions are dropped in the same way as negation, and only the
    // operand stays.
    return operand;
  }

  @Override
  ExpressionNode buildAbsCurrency(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return operand;
  }

  @Override
  ExpressionNode buildNumericOperand(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return operand;
  }

  @Override
  ExpressionNode buildBooleanOperand(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    // With complementNot set, the operand is replaced by its logical complement instead of being
    // wrapped. complement returns null when nothing survives and throws
    // UnsupportedOperationException for node types it does not handle.
    if (options.complementNot())
    {
      return complement(operand);
    }
    return withOperand(node, operand);
  }

  /**
   * Returns the logical complement of a boolean expression, or null if nothing can be complemented.
   */
  private ExpressionNode complement(ExpressionNode node)
  {
    BinaryOperatorNode binOp;
    MultiOperatorNode multiOp;
    UnaryOperatorNode unOp;
    ExpressionNode op;

    // A null input passes straight through, so the multi-operand branch below can drop operands
    // that were already filtered away.
    if (node == null)
      return null;

    // Dispatches on the numeric node type code.
    switch (node.nodeType.value())
    {
    case 1: {
      ValueNode valueNode = (ValueNode) node;
      // A boolean literal flips. It is compared by reference with the shared TRUE and FALSE
      // constants, so a value node holding any other value throws.
      if (valueNode.getValue() == com.dranetor.reports.common.value.BooleanValue.TRUE)
        return new ValueNode(com.dranetor.reports.common.value.BooleanValue.FALSE);
      else if (valueNode.getValue() == com.dranetor.reports.common.value.BooleanValue.FALSE)
        return new ValueNode(com.dranetor.reports.common.value.BooleanValue.TRUE);
      else
        throw new IllegalStateException("encounted an illegal value node for a Not operation!");
    }
    case 7:
      // This code is not transformed; the node is wrapped in a new Not node.
      return new UnaryOperatorNode(ExpressionNodeType.Not, node);

    case 56:
    case 57:
    case 58:
    case 59:
    case 60:
    case 61:
    case 62:
    case 90:
    case 91:
    case 152:
    case 153:
    case 155: {
      // Each of these comparison codes has a partner in complementType. The complement is a new
      // node of that partner type over the same left and right operands, which are shared and not
      // copied.
      binOp = (BinaryOperatorNode) node;
      return new BinaryOperatorNode(complementType(node.nodeType), binOp.getLeftOperand(), binOp.getRightOperand());
    }
    case 63:
    case 64: {
      // Multi-operand codes follow De Morgan's law: each operand is complemented and
      // complementType swaps the connective (63 to Or, 64 to And). Operands whose complement is
      // null are left out, and when none remain the result is null.
      int size = node.size();
      multiOp = (MultiOperatorNode) node;
      List list = new ArrayList();
      for (int i = 0; i < size; i++)
      {
        op = complement(multiOp.getOperand(i));
        // discard nodes which cannot be complemented
        if (null != op)
          list.add(op);
      }
      if (list.size() == 0)
        return null;
      else
        return new MultiOperatorNode(complementType(node.nodeType), list);
    }
    case 110:
    case 154: {
      // These two unary codes swap with each other through complementType (110 gives NotIsNull,
      // 154 gives IsNull) and keep the same operand.
      unOp = (UnaryOperatorNode) node;
      return new UnaryOperatorNode(complementType(node.nodeType), unOp.getOperand());
    }
    case 37: {
      unOp = (UnaryOperatorNode) node;
      // Code 37 has no entry in complementType; its complement is taken to be its bare operand,
      // which removes one level of wrapping.
      return unOp.getOperand();
    }
    default:
      // Any node type not listed above cannot be complemented and aborts the whole rewrite with an
      // unchecked exception.
      throw new java.lang.UnsupportedOperationException("complementing " + node.nodeType.value() + " is not yet supported");
    }
  }

  private ExpressionNodeType complementType(ExpressionNodeType originalType)
  {
    // Maps each code complement passes in to the node type of its opposite. Every code used by
    // complement's comparison, multi-operand and paired unary branches has an entry, and any other
    // code throws.
    switch (originalType.value())
    {
    case 61:
      return ExpressionNodeType.NotEqual;
    case 62:
      return ExpressionNodeType.Equal;
    case 90:
      return ExpressionNodeType.NotLike;
    case 152:
      return ExpressionNodeType.Like;
    case 58:
      return ExpressionNodeType.NotGreaterThan;
    case 60:
      return ExpressionNodeType.GreaterThan;
    case 57:
      return ExpressionNodeType.NotLessThan;
    case 59:
      return ExpressionNodeType.LessThan;
    case 56:
      return ExpressionNodeType.NotIn;
    case 155:
      return ExpressionNodeType.In;
    case 91:
      return ExpressionNodeType.NotStartsWith;
    case 153:
      return ExpressionNodeType.StartsWith;
    case 110:
      return ExpressionNodeType.NotIsNull;
    case 154:
      return ExpressionNodeType.IsNull;
    case 63:
      return ExpressionNodeType.Or;
    case 64:
      return ExpressionNodeType.And;
    default:
      throw new java.lang.UnsupportedOperationException("complementing " + originalType.value() + " is not yet supported");
    }
  }

  @Override
  ExpressionNode buildNumericComparison(BinaryOperatorNode node, ExpressionNode left,
                                        ExpressionNode right, boolean commute)
    throws FormulaException
  {
    // Numeric comparisons keep their operator and take the rewritten operands; the commute flag is
    // not used.
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildDateComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean commute) throws FormulaException
  {
    // Date, dateTime and time comparisons arriving here are dropped. Comparisons of a field with
    // dateTime or time values are handled through the buildAdd hooks below.
    return null;
  }

  @Override
  ExpressionNode buildDateAndTimeComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean commute) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildTimeComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean commute) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateTimeComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean commute) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildStringComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // String and scalar comparisons are rebuilt unchanged around the rewritten operands.
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildArrayBinary(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // Array binaries and all date and time arithmetic produce no filter and return null.
    return null;
  }

  @Override
  ExpressionNode buildScalarComparison(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean commute) throws FormulaException
  {
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildNumberDateAdd(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateDiff(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildTimeAdd(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildTimeDiff(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateTimeAdd(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildDateTimeDiff(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildMultiply(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean acceptBoolean) throws FormulaException
  {
    // Multiply, divide and power keep their node, while integer divide further down is dropped.
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildDivide(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean acceptBoolean) throws FormulaException
  {
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildIntegerDivide(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean acceptBoolean) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildPower(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildAddSame(BinaryOperatorNode n, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // node is reassigned below, so the incoming parameter stays untouched and later steps always
    // read the current rebuilt node.
    BinaryOperatorNode node = n;
    // ensure that the field or subscripted field is listed first whenever possible, to make the
    // rules we pick out easier to recognize.
    if ((right.nodeType == ExpressionNodeType.FieldValue || right.nodeType == ExpressionNodeType.Subscript) && left.nodeType != ExpressionNodeType.FieldValue && left.nodeType != ExpressionNodeType.Subscript)
    {
      // Only the operands swap here; the operator type is kept as it is, unlike the swap in
      // buildAddOp.
      node = withOperands(node, right, left);
      left = node.getLeftOperand();
      right = node.getRightOperand();
    }

    // $x[1] = "y" -> $x >= "y"
    if (options.removeStringSubscript() && left.nodeType == ExpressionNodeType.Subscript && right instanceof ValueNode && right.valueType == FormulaValueType.string && node.nodeType == ExpressionNodeType.Equal)
    {
      // The subscript's right operand must be a value holding the number 1 or a range starting at
      // 1, the only shapes buildSubscript and buildSubscriptRange keep. A subscript that reaches
      // here with any other value is reported through CrystalAssert.
      CrystalAssert.ASSERT(((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue() instanceof RangeValue
          ? ((NumberValue) ((RangeValue) ((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue()).getStartValue()).getInt() == 1
          : ((NumberValue) ((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue()).getInt() == 1,
        "Trying to remove subscript from a field expression where the index is not 1.");
      // The subscript is stripped, so the comparison applies to the whole field value.
      left = ((BinaryOperatorNode) left).getLeftOperand();
      // A copy of node with type NotLessThan takes the bare field and the string. The Equal test
      // becomes a lower-bound test on the full string.
      node = withOperands(new BinaryOperatorNode(node, ExpressionNodeType.NotLessThan), left, right);
    }

    // Past this point only a bare field on the left can survive. A subscript left in place, or any
    // other left operand, makes the whole comparison drop out.
    if (left.nodeType == ExpressionNodeType.FieldValue)
    {
      // $StringField = {2,3,4} -> Or($S=2,$S=3,$S=4)
      if (options.expandArrays() && right.nodeType == ExpressionNodeType.Array)
      {
        return rewriteSetMembership(node, (FieldValueNode) left, (ParentNode) right);
      }

      // With adjustDateTimes set, a single dateTime or time literal on the right is rewritten so
      // that the comparison covers its whole step.
      if (options.adjustDateTimes() && (right.nodeType == ExpressionNodeType.Value) && ((right.valueType == FormulaValueType.dateTime) || (right.valueType == FormulaValueType.time)))
      {
        return rewriteDateTimeComparison(node, (FieldValueNode) left, (ValueNode) right);
      }

      return withOperands(node, left, right);
    }

    return null;
  }

  @Override
  ExpressionNode buildAddOp(BinaryOperatorNode n, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    BinaryOperatorNode node = n;
    // ensure that the field or subscripted field is listed first whenever possible, to make the
    // rules we pick out easier to recognize.
    if ((right.nodeType == ExpressionNodeType.FieldValue || right.nodeType == ExpressionNodeType.Subscript) && left.nodeType != ExpressionNodeType.FieldValue && left.nodeType != ExpressionNodeType.Subscript)
    {
      // The operands swap below, so the operator must swap too. flipComparison gives the type that
      // keeps the meaning once the field is on the left.
      ExpressionNodeType type = flipComparison(node.nodeType);

      // A copy of the node with the flipped type is made, and then it receives the operands in
      // swapped order.
      node = withOperands(new BinaryOperatorNode(node, type), right, left);
      left = node.getLeftOperand();
      right = node.getRightOperand();
    }

    // $x[1] < "z" -> $x < "z"
    if (options.removeStringSubscript() && left.nodeType == ExpressionNodeType.Subscript && right instanceof ValueNode && right.valueType == FormulaValueType.string && (node.nodeType == ExpressionNodeType.LessThan || node.nodeType == ExpressionNodeType.GreaterThan))
    {
      CrystalAssert.ASSERT(((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue() instanceof RangeValue
          ? ((NumberValue) ((RangeValue) ((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue()).getStartValue()).getInt() == 1
          : ((NumberValue) ((ValueNode) ((BinaryOperatorNode) left).getRightOperand()).getValue()).getInt() == 1,
        "Trying to remove subscript from a field expression where the index is not 1.");
      // The subscript is stripped while LessThan or GreaterThan stays as it is. The rebuilt node
      // is only created at the end, with the bare field as its left operand.
      left = ((BinaryOperatorNode) left).getLeftOperand();
    }

    if (left.nodeType != ExpressionNodeType.FieldValue)
    {
      // Anything but a bare field on the left, after the reordering and stripping above, cannot
      // form a filter.
      return null;
    }

    if (options.adjustDateTimes() && (right.nodeType == ExpressionNodeType.Value) && ((right.valueType == FormulaValueType.dateTime) || (right.valueType == FormulaValueType.time)))
    {
      return rewriteDateTimeComparison(node, (FieldValueNode) left, (ValueNode) right);
    }

    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildAddMixed(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean allowBooleanMultiply) throws FormulaException
  {
    if (left instanceof FieldValueNode)
    {
      // Unless allowBooleanMultiply is set, only Equal or NotEqual may reach here. The check runs
      // only when Java assertions are enabled.
      assert allowBooleanMultiply || ((node.nodeType == ExpressionNodeType.Equal) || (node.nodeType == ExpressionNodeType.NotEqual));
      // A right operand that is not a literal is a range expression, which rewriteFieldComparison
      // turns into bound comparisons.
      if (options.expandRanges() && right.nodeType != ExpressionNodeType.Value)
      {
        return rewriteFieldComparison(node, (FieldValueNode) left, right);
      }

      // A literal dateTime or time range is normalised by rewriteRangeValue to an inclusive start
      // and an exclusive end.
      if (options.adjustDateTimes() && (right.nodeType == ExpressionNodeType.Value) && ((right.valueType == FormulaValueType.dateTimeRange) || (right.valueType == FormulaValueType.timeRange)))
      {
        return rewriteRangeValue(node, (FieldValueNode) left, (ValueNode) right);
      }

      return withOperands(node, left, right);
    }

    return null;
  }

  @Override
  ExpressionNode buildAddRange(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean allowBooleanMultiply) throws FormulaException
  {
    if (left instanceof FieldValueNode)
    {
      assert allowBooleanMultiply || ((node.nodeType == ExpressionNodeType.Equal) || (node.nodeType == ExpressionNodeType.NotEqual));
      // A right operand that is not a literal is cast to ParentNode and expanded element by
      // element.
      if (options.expandArrays() && right.nodeType != ExpressionNodeType.Value)
      {
        return rewriteSetMembership(node, (FieldValueNode) left, (ParentNode) right);
      }

      // A literal array of dateTimes or times becomes one adjusted comparison per element.
      if (options.adjustDateTimes() && (right.nodeType == ExpressionNodeType.Value) && ((right.valueType == FormulaValueType.dateTimeArray) || (right.valueType == FormulaValueType.timeArray)))
      {
        return rewriteArrayEquality(node, (FieldValueNode) left, (ValueNode) right);
      }


      return withOperands(node, left, right);
    }

    return null;
  }

  @Override
  ExpressionNode buildAddDateTime(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right, boolean allowBooleanMultiply) throws FormulaException
  {
    if (left instanceof FieldValueNode)
    {
      assert allowBooleanMultiply || ((node.nodeType == ExpressionNodeType.Equal) || (node.nodeType == ExpressionNodeType.NotEqual));
      // Same shape as buildAddRange, except that literal arrays of dateTime or time ranges are
      // expanded through rewriteRangeValue for each element.
      if (right.nodeType != ExpressionNodeType.Value && options.expandArrays())
      {
        return rewriteSetMembership(node, (FieldValueNode) left, (ParentNode) right);
      }

      if (options.adjustDateTimes() && (right.nodeType == ExpressionNodeType.Value) && ((right.valueType == FormulaValueType.dateTimeRangeArray) || (right.valueType == FormulaValueType.timeRangeArray)))
      {
        return rewriteRangeArrayComparison(node, (FieldValueNode) left, (ValueNode) right);
      }

      return withOperands(node, left, right);
    }

    return null;
  }

  @Override
  ExpressionNode buildAddString(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // String concatenation never forms a filter.
    return null;
  }

  @Override
  ExpressionNode buildAddTime(BinaryOperatorNode n, ExpressionNode left, ExpressionNode rightArg, boolean allowBooleanMultiply) throws FormulaException
  {
    BinaryOperatorNode node = n;
    ExpressionNode right = rightArg;
    // Only a bare field on the left is handled here.
    if (!(left instanceof FieldValueNode))
      return null;
    // When allowBooleanMultiply is false, the operator is replaced by flipComparison's result
    // while the operands stay in place.
    if (!allowBooleanMultiply)
    {
      ExpressionNodeType type = flipComparison(node.nodeType);

      node = withOperands(new BinaryOperatorNode(node, type), left, right);
    }
    // With useRangeBounds set, the comparison against a range is reduced to a comparison against
    // one of its bounds.
    if (options.useRangeBounds())
      return rewriteRangeBound(node, (FieldValueNode) left, right);
    return withOperands(node, left, right);
  }

  @Override
  ExpressionNode buildEquals(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // Equality and the Not operator keep their node around the rewritten operands.
    return withOperands(node, left, right);
  }


  @Override
  ExpressionNode buildNotOperator(UnaryOperatorNode node, ExpressionNode operand) throws FormulaException
  {
    return withOperand(node, operand);
  }

  @Override
  ExpressionNode buildParent(ParentNode parent, ExpressionNode[] ops) throws FormulaException
  {
    return parent;
  }

  @Override
  ExpressionNode buildRedim(RedimNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildSubscript(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // Only field[1] survives. The index must be a literal number value, or the casts throw
    // ClassCastException.
    if (left.getNodeType() == ExpressionNodeType.FieldValue && (((NumberValue) ((ValueNode) right).getValue()).getInt()) == 1)
      return withOperands(node, left, right);
    else
      return null;
  }

  @Override
  ExpressionNode buildSubscriptRange(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    if (left.getNodeType() == ExpressionNodeType.FieldValue)
    {
      RangeValue range = (RangeValue) ((ValueNode) right).getValue();
      // A range subscript survives only if its start is included and equals 1, so the range begins
      // at the field's first character.
      if (range.getIncludeStart() && (((NumberValue) range.getStartValue()).getInt()) == 1)
      {
        return withOperands(node, left, right);
      }
    }
    return null;
  }

  @Override
  ExpressionNode buildRangeElement(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // Range elements, array subscripts, array elements, assignments and redims are dropped.
    return null;
  }

  @Override
  ExpressionNode buildSubscriptArray(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildArrayElement(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildAssign(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildArrayAssign(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode checkMulti(MultiOperatorNode node) throws FormulaException
  {
    // Each operand is rewritten on its own and null operands are left out, so one unusable operand
    // does not cancel the rest. For example, with three operands where one returns null,
    // makeMultiList gets the other two. If all three fail, the result is null.
    int size = node.size();
    List list = new ArrayList();
    for (int i = 0; i < size; i++)
    {
      ExpressionNode op = checkNode(node.getOperand(i));
      if (null != op)
      {
        list.add(op);
      }
    }

    if (list.size() == 0)
      return null;
    return makeMultiList(node, list);
  }

  /**
   * Applies the same filter to all operands of a multi-operand node.
   * If any operand fails/returns null then the rewrite is terminated.
   */
  @Override
  ExpressionNode checkMultiBlock(MultiOperatorNode node) throws FormulaException
  {
    int size = node.size();
    List list = new ArrayList();
    for (int i = 0; i < size; i++)
    {
      // Unlike checkMulti, a single operand that fails discards the whole node, because the
      // remaining operands are not kept.
      ExpressionNode op = checkNode(node.getOperand(i));
      if (null == op)
        return null;
      list.add(op);
    }

    return makeMultiList(node, list);
  }

  @Override
  ExpressionNode buildAnd(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // Binary And, Or and Xor nodes are dropped.
    return null;
  }

  @Override
  ExpressionNode buildOr(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildXor(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildStringMatch(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    // String match and Like, with single patterns or arrays, survive only as a bare field compared
    // with a literal.
    if (left.nodeType == ExpressionNodeType.FieldValue && right instanceof ValueNode)
      return withOperands(node, left, right);
    else
      return null;
  }

  @Override
  ExpressionNode buildStringLikeArray(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    if (left.nodeType == ExpressionNodeType.FieldValue && right instanceof ValueNode)
      return withOperands(node, left, right);
    else
      return null;
  }

  @Override
  ExpressionNode buildStringLike(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    if (left.nodeType == ExpressionNodeType.FieldValue && right instanceof ValueNode)
      return withOperands(node, left, right);
    else
      return null;
  }

  @Override
  ExpressionNode buildStringMatchArray(BinaryOperatorNode node, ExpressionNode left, ExpressionNode right) throws FormulaException
  {
    if (left.nodeType == ExpressionNodeType.FieldValue && right instanceof ValueNode)
      return withOperands(node, left, right);
    else
      return null;
  }

  @Override
  ExpressionNode buildMultiOperator(MultiOperatorNode node) throws FormulaException
  {
    // Generic multi operators and multi checks return null.
    return null;
  }

  @Override
  ExpressionNode buildMultiCheck(MultiOperatorNode node) throws FormulaException
  {
    return null;
  }

  /**
   * When enabled, rewrites a boolean if-then-else into an And or an Or of the condition and one branch.
   */
  @Override
  ExpressionNode buildParentOperator(ParentNode parent) throws FormulaException
  {
    // Only a parent with exactly two children is considered: the if node with its then branch,
    // followed by the else branch.
    if (options.rewriteConditionals() && parent.size() == 2)
    {
      ConditionalNode ifNode = (ConditionalNode) parent.get(0);
      ExpressionNode then = ifNode.getStatement();
      ExpressionNode else_ = parent.get(1);

      // Both branches must be boolean for the And or Or form to mean the same thing.
      if (then.valueType != FormulaValueType.bool || else_.valueType != FormulaValueType.bool)
      {
        return null;
      }

      // "if c then x else false" is true only when c and x both hold, so it becomes And(c, x).
      if (else_ instanceof ValueNode && ((ValueNode) else_).getValue().equals(BooleanValue.FALSE))
      {
        return new MultiOperatorNode(ExpressionNodeType.And, new ExpressionNode[]{ifNode.getCondition(), then});
      }

      // "if c then true else y" is true when c holds or y holds, so it becomes Or(c, y). When
      // neither branch is such a literal the result is null.
      if (then instanceof ValueNode && ((ValueNode) then).getValue().equals(BooleanValue.TRUE))
      {
        return new MultiOperatorNode(ExpressionNodeType.Or, new ExpressionNode[]{ifNode.getCondition(), else_});
      }
    }
    return null;
  }

  @Override
  ExpressionNode buildIfCondition(ConditionalNode node) throws FormulaException
  {
    // Plain conditionals, select, case, loops, leaves, option loops, custom function definitions
    // and function calls all return null, so none of them ever reaches a field filter.
    return null;
  }

  @Override
  ExpressionNode checkConditional(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildSelect(ParentNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildConditional(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildConditionalOperator(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildCase(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildCaseRange(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildLoop(ConditionalNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode checkForCondition(ForConditionNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildLeaf(LeafNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode checkLeaf(LeafNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildLeafValue(LeafNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode checkOptionLoop(OptionLoopNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode checkCustomFunction(CustomFunctionDefinitionNode node) throws FormulaException
  {
    return null;
  }

  @Override
  ExpressionNode buildFunction(FunctionNode node, ExpressionNode[] arguments) throws FormulaException
  {
    return null;
  }

  // --- Helper methods ---

  private ExpressionNode rewriteSetMembership(BinaryOperatorNode n, FieldValueNode left, ParentNode array) throws FormulaException
  {
    BinaryOperatorNode node = n;
    // Only Equal, NotEqual or In arrive here, and only with expandArrays set.
    assert this.options.expandArrays() && (node.nodeType == ExpressionNodeType.Equal || node.nodeType == ExpressionNodeType.NotEqual || node.nodeType == ExpressionNodeType.In);

    if (node.nodeType == ExpressionNodeType.In)
    {
      // In is treated as equality with each element, so every element gives one field = element
      // test.
      node = new BinaryOperatorNode(node, ExpressionNodeType.Equal);
    }

    // NotEqual must differ from every element, so its tests are joined by And; the other operators
    // need only one element to match, so theirs are joined by Or. For example, $f <> [2,3] gives
    // And($f <> 2, $f <> 3).
    MultiOperatorNode result = new MultiOperatorNode(node, node.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);

    for (int i = 0; i < array.size(); i++)
    {
      ExpressionNode op = array.get(i);
      assert op != null;
      // Each element is compared with a fresh copy of the field node, so no field node is shared
      // between parents. checkNode then runs the rewriter on the new comparison, so date
      // adjustments apply to each element.
      op = checkNode((ExpressionNode) withOperands(node, new FieldValueNode(left, left.getField()), op));
      if (op == null)
      {
        // One element that cannot be rewritten makes the whole set membership unusable.
        return null;
      }
      result.add(op);
    }

    if (result.size() < 1)
    {
      return null;
    }
    if (result.size() == 1)
    {
      // With a single element, the comparison is returned without an And or Or wrapper.
      return result.get(0);
    }

    return result;
  }

  private ExpressionNode rewriteFieldComparison(BinaryOperatorNode node, FieldValueNode left, ExpressionNode right) throws FormulaException
  {
    assert options.expandRanges() && (node.nodeType == ExpressionNodeType.Equal || node.nodeType == ExpressionNodeType.NotEqual || node.nodeType == ExpressionNodeType.In);
    ExpressionNode cp;
    if (right instanceof BinaryOperatorNode)
    {
      ExpressionNodeType t1 = null, t2 = null;
      // Each binary range code picks the comparisons for its lower and its upper bound. For
      // example, code 48 gives GreaterThan the left operand and NotGreaterThan the right one.
      switch (right.nodeType.value())
      {
      case 47:
        t1 = ExpressionNodeType.NotLessThan;
        t2 = ExpressionNodeType.NotGreaterThan;
        break;
      case 48:
        t1 = ExpressionNodeType.GreaterThan;
        t2 = ExpressionNodeType.NotGreaterThan;
        break;
      case 49:
        t1 = ExpressionNodeType.NotLessThan;
        t2 = ExpressionNodeType.LessThan;
        break;
      case 50:
        t1 = ExpressionNodeType.GreaterThan;
        t2 = ExpressionNodeType.LessThan;
        break;
      default:
        assert false;
        return null;
      }
      // Both bounds are compared with separate field copies and rewritten through checkNode, and a
      // failure on either side drops the range.
      ExpressionNode lowerCheck = checkNode((ExpressionNode) new BinaryOperatorNode(node, t1, new FieldValueNode(left, left.getField()), ((BinaryOperatorNode) right).getLeftOperand()));
      ExpressionNode upperCheck = checkNode((ExpressionNode) new BinaryOperatorNode(node, t2, new FieldValueNode(left, left.getField()), ((BinaryOperatorNode) right).getRightOperand()));
      if (lowerCheck == null || upperCheck == null)
      {
        return null;
      }
      cp = new MultiOperatorNode(node, ExpressionNodeType.And);
      ((MultiOperatorNode) cp).add(lowerCheck);
      ((MultiOperatorNode) cp).add(upperCheck);
      if (node.nodeType == ExpressionNodeType.NotEqual)
      {
        // For NotEqual, the field must lie outside the range, so the And of both bounds is wrapped
        // in Not. For example, $f <> (1 to 5) gives Not(And($f NotLessThan 1, $f NotGreaterThan
        // 5)).
        cp = new UnaryOperatorNode(node, ExpressionNodeType.Not, cp);
      }
    }
    else if (right instanceof UnaryOperatorNode)
    {
      ExpressionNodeType type = null;
      // A one-sided range code yields a single comparison with its one bound.
      switch (right.nodeType.value())
      {
      case 51:
        type = ExpressionNodeType.NotGreaterThan;
        break;
      case 52:
        type = ExpressionNodeType.LessThan;
        break;
      case 53:
        type = ExpressionNodeType.NotLessThan;
        break;
      case 54:
        type = ExpressionNodeType.GreaterThan;
        break;
      default:
        assert false;
        return null;
      }
      if (node.nodeType == ExpressionNodeType.NotEqual)
      {
        // For NotEqual, the chosen comparison is replaced with negateComparison's counterpart
        // rather than wrapped in Not.
        type = negateComparison(type);
      }
      cp = checkNode((ExpressionNode) new BinaryOperatorNode(node, type, new FieldValueNode(left, left.getField()), ((UnaryOperatorNode) right).getOperand()));
    }
    else
    {
      assert false;
      return null;
    }

    return cp;
  }

  /**
   * Rewrites a comparison against a range into a comparison against the relevant bound of the range.
   */
  private ExpressionNode rewriteRangeBound(BinaryOperatorNode node, FieldValueNode left, ExpressionNode right) throws FormulaException
  {
    ExpressionNode rightOp = right;
    assert options.useRangeBounds();

    ExpressionNode startBound = null, endBound = null;
    boolean includeStart = false, includeEnd = false;

    // For a literal range, both bounds and their inclusivity come from the RangeValue, and a
    // missing start or end leaves that bound null.
    if (rightOp instanceof ValueNode)
    {
      ValueNode rv = (ValueNode) rightOp;
      RangeValue rangeValue = (RangeValue) rv.getValue();
      if (null == rangeValue)
      {
        return null;
      }

      FormulaValue start = rangeValue.getStartValue();
      FormulaValue end = rangeValue.getEndValue();
      includeStart = rangeValue.getIncludeStart();
      includeEnd = rangeValue.getIncludeEnd();
      if (start != null)
      {
        startBound = new ValueNode(rv, start);
      }
      if (end != null)
      {
        endBound = new ValueNode(rv, end);
      }
    }
    else if (rightOp instanceof BinaryOperatorNode)
    {
      BinaryOperatorNode bv = (BinaryOperatorNode) rightOp;
      // The binary range forms use the node's left and right operands as bounds. The code decides
      // which ends are included: 47 includes both, 48 only the end, 49 only the start.
      switch (bv.nodeType.value())
      {
      case 47:
        includeEnd = true;
        includeStart = true;
        break;
      case 48:
        includeEnd = true;
        break;
      case 49:
        includeStart = true;
        break;
      default:
        assert false;
        return null;
      }
      startBound = bv.getLeftOperand();
      endBound = bv.getRightOperand();
    }
    else if (rightOp instanceof UnaryOperatorNode)
    {
      UnaryOperatorNode uv = (UnaryOperatorNode) rightOp;
      // The unary range forms have one bound: 51 and 52 give an end and 53 and 54 give a start. 53
      // also marks the start as included before it falls through.
      switch (uv.nodeType.value())
      {
      case 51:
        includeEnd = true;
        endBound = uv.getOperand();
        break;
      case 52:
        endBound = uv.getOperand();
        break;
      case 53:
        includeStart = true;
        // fall through
      case 54:
        startBound = uv.getOperand();
        break;
      default:
        assert false;
        return null;
      }
    }

    ExpressionNode bound = null;
    ExpressionNodeType type = node.nodeType;
    // Codes 57 and 59 compare with the start bound and codes 58 and 60 with the end bound. When
    // that bound is excluded, the operator is swapped for the type shown, and any other operator
    // leaves bound null.
    switch (node.nodeType.value())
    {
    case 57:
      if (!includeStart)
      {
        type = ExpressionNodeType.NotGreaterThan;
      }
      bound = startBound;
      break;
    case 58:
      if (!includeEnd)
      {
        type = ExpressionNodeType.NotLessThan;
      }
      bound = endBound;
      break;
    case 59:
      if (!includeStart)
      {
        type = ExpressionNodeType.GreaterThan;
      }
      bound = startBound;
      break;
    case 60:
      if (!includeEnd)
      {
        type = ExpressionNodeType.LessThan;
      }
      bound = endBound;
      break;
    default:
      break;
    }

    if (bound == null)
    {
      // No bound fits this operator, for example when the range has no start and the operator
      // needs one, so nothing can be filtered.
      return null;
    }
    else
    {
      // The field node is reused here rather than copied, and the new comparison is rewritten
      // again through checkNode.
      return checkNode((ExpressionNode) new BinaryOperatorNode(node, type, left, bound));
    }
  }

  private ExpressionNode rewriteArrayEquality(BinaryOperatorNode node, FieldValueNode left, ValueNode right)
  {
    assert options.adjustDateTimes() && (right.valueType == FormulaValueType.dateTimeArray || right.valueType == FormulaValueType.timeArray);
    ArrayValue rv = (ArrayValue) right.getFormulaValue();
    // A single element is rewritten directly, using the original field node and no And or Or
    // wrapper.
    if (rv.getLength() == 1)
    {
      return rewriteDateTimeComparison(node, left, new ValueNode(right, rv.get(0)));
    }

    // As in rewriteSetMembership, NotEqual joins the per-element tests with And and the other
    // operators with Or. An empty array yields a multi node with no operands.
    MultiOperatorNode result = new MultiOperatorNode(node, node.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);
    for (int i = 0; i < rv.getLength(); i++)
    {
      ExpressionNode cp = rewriteDateTimeComparison(node, new FieldValueNode(left, left.getField()), new ValueNode(right, rv.get(i)));
      // A null result for any element makes the whole array comparison fail.
      if (null == cp)
        return null;
      result.add(cp);
    }

    return result;
  }

  private ExpressionNode rewriteRangeArrayComparison(BinaryOperatorNode node, FieldValueNode left, ValueNode right)
  {
    assert options.adjustDateTimes() && (right.valueType == FormulaValueType.dateTimeRangeArray || right.valueType == FormulaValueType.timeRangeArray);
    ArrayValue rv = (ArrayValue) right.getFormulaValue();
    // Same structure as rewriteArrayEquality, but each element is itself a range and is normalised
    // by rewriteRangeValue.
    if (rv.getLength() == 1)
    {
      return rewriteRangeValue(node, left, new ValueNode(right, rv.get(0)));
    }

    MultiOperatorNode result = new MultiOperatorNode(node, node.nodeType == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);
    for (int i = 0; i < rv.getLength(); i++)
    {
      ExpressionNode op = rewriteRangeValue(node, new FieldValueNode(left, left.getField()), new ValueNode(right, rv.get(i)));
      if (null == op)
        return null;
      result.add(op);
    }

    return result;
  }

  // Rewrites a comparison of a field with a single dateTime or time value.
  private ExpressionNode rewriteDateTimeComparison(BinaryOperatorNode node, FieldValueNode left, ValueNode right)
  {
    assert options.adjustDateTimes();
    switch (node.nodeType.value())
    {
    // For codes 56 and 61, the single value becomes the half-open range from the value to its next
    // step, so the match covers the whole step.
    case 56:
    case 61:
      return withOperands(node, left, toEndpointRange(right));
    case 57:
    case 59:
      // For codes 57 and 59, the literal is used unchanged.
      return withOperands(node, left, right);
    case 58:
    {
      // For code 58, the value moves to its next step and the test becomes NotLessThan. A value
      // with no next step gives the constant FALSE.
      FormulaValue value = nextValue(right.getValue());
      if (null == value)
      {
        return new ValueNode(node, BooleanValue.FALSE);
      }
      // setValue changes the right node that was passed in; the node is not copied.
      right.setValue(value);
      return new BinaryOperatorNode(node, ExpressionNodeType.NotLessThan, left, right);
    }
    case 60:
    {
      // For code 60, the value moves to its next step and the test becomes LessThan. A value with
      // no next step gives the constant TRUE.
      FormulaValue value = nextValue(right.getValue());
      if (null == value)
      {
        return new ValueNode(node, BooleanValue.TRUE);
      }
      right.setValue(value);
      return new BinaryOperatorNode(node, ExpressionNodeType.LessThan, left, right);
    }
    case 62:
      // For code 62, the result is Not of equality with the same half-open range used for codes 56
      // and 61.
      return new UnaryOperatorNode(node, ExpressionNodeType.Not, withOperands(new BinaryOperatorNode(node, ExpressionNodeType.Equal), left, toEndpointRange(right)));
    default:
      assert false;
      return null;
    }
  }

  private ExpressionNode rewriteRangeValue(BinaryOperatorNode node, FieldValueNode left, ValueNode right)
  {
    assert options.adjustDateTimes() && right.getValue() instanceof RangeValue;

    RangeValue rangeValue = (RangeValue) right.getValue();

    FormulaValue start = rangeValue.getStartValue();
    FormulaValue end = rangeValue.getEndValue();
    boolean includeStart = rangeValue.getIncludeStart();
    boolean includeEnd = rangeValue.getIncludeEnd();

    assert start != null || end != null;

    // convert to an interval that includes its start and excludes its end
    if (end != null && includeEnd)
    {
      end = nextValue(end);
      includeEnd = false;

      if (end == null && start == null)
      {
        return new ValueNode(node, BooleanValue.TRUE);
      }
    }
    // An excluded start becomes an included start one step later. If that step does not exist, the
    // start becomes null and stays excluded: with no end the result is FALSE, otherwise only the
    // end bound is kept.
    if (start != null && !includeStart)
    {
      start = nextValue(start);
      if (start != null)
      {
        includeStart = true;
      }
      else if (end == null)
      {
        return new ValueNode(node, BooleanValue.FALSE);
      }
    }

    // Both bounds are gone, so there is nothing left to compare against.
    if (start == null && end == null)
    {
      // no bounds left to compare against
      return null;
    }

    // The rebuilt range replaces the literal, and the operator stays the same.
    return withOperands(node, left, new ValueNode(right, RangeValue.fromStartAndEndValues(start, end, includeStart, includeEnd)));
  }

  /**
   * Convert a dateTime or time value to a new range where the endpoints live on the original value and the next step.
   * @param rightNode    dateTime or time value node
   * @return range value node
   */
  private ValueNode toEndpointRange(ValueNode rightNode)
  {
    assert rightNode.valueType == FormulaValueType.dateTime || rightNode.valueType == FormulaValueType.time;
    FormulaValue value = rightNode.getValue();
    // When the value has no next step, nextValue returns null and that null is passed as the range
    // end.
    return new ValueNode(rightNode, RangeValue.fromStartAndEndValues(value, nextValue(value), true, false));
  }

  private FormulaValue nextValue(FormulaValue value)
  {
    // A time value moves forward by adding 1.0 with addNumberToTime. At or past
    // maxTimeValueInSeconds there is no next value, so the result is null.
    if (value instanceof TimeValue)
    {
      TimeValue time = (TimeValue) value;
      if (time.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
      {
        return null;
      }
      return time.addNumberToTime(1.0);
    }
    if (value instanceof DateTimeValue)
    {
      DateTimeValue dateTime = (DateTimeValue) value;
      TimeValue time = dateTime.getTimeValue();
      DateValue date = dateTime.getDateValue();

      // A dateTime whose time is at or past the maximum rolls over to the next date, turned into a
      // dateTime by coerceToDateTime. If options set a maxDate and the date equals it, there is no
      // next value.
      if (time.compareTo(TimeValue.maxTimeValueInSeconds) >= 0)
      {
        if (this.options.getMaxDate() != null && date.compareTo(this.options.getMaxDate()) == 0)
          return null;

        return date.addNumberToDate(1).coerceToDateTime();
      }
      // Otherwise the date stays and only the time part moves forward by 1.0.
      return DateTimeValue.fromDateAndTimeValues(date, time.addNumberToTime(1.0));
    }

    // Only time and dateTime values have a next step; any other type gives null.
    assert false;
    return null;
  }

  private ExpressionNodeType flipComparison(ExpressionNodeType type)

  {
    // Gives the comparison type that keeps the meaning once the two operands swap sides. Only
    // these four codes are mapped, and any other type returns null.
    switch (type.value())
    {
    case 58:
      return ExpressionNodeType.LessThan;
    case 57:
      return ExpressionNodeType.GreaterThan;
    case 60:
      return ExpressionNodeType.NotLessThan;
    case 59:
      return ExpressionNodeType.NotGreaterThan;
    default:
      return null;
    }
  }

  private ExpressionNodeType negateComparison(ExpressionNodeType type)
  {
    // Used by rewriteFieldComparison to turn the comparison for a one-sided range into its
    // NotEqual form. Types not listed here return null.
    switch (type.value())
    {
    case 61:
      return ExpressionNodeType.NotEqual;
    case 62:
      return ExpressionNodeType.Equal;
    case 58:
      return ExpressionNodeType.NotGreaterThan;
    case 57:
      return ExpressionNodeType.NotLessThan;
    case 60:
      return ExpressionNodeType.GreaterThan;
    case 59:
      return ExpressionNodeType.LessThan;
    default:
      return null;
    }
  }

}
