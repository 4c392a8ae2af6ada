/*
 * Reduces a formula expression tree to the part that compares accepted fields against constant
 * values, returning null for any subtree that cannot be expressed that way. It extends
 * ExpressionTranslator and overrides its per-node hooks. Each hook keeps a node (rebuilt around
 * its translated operands through withOperand or withOperands), passes an operand through, or
 * returns null. The options passed to extractFieldExpression are shared state for the length of
 * that call. They switch on optional rewrites: moving the field to the left, stripping
 * first-character subscripts, expanding arrays and ranges into Or/And chains, and turning
 * date-time literals into one-second ranges. Private helpers build the rewritten comparisons and
 * pass most of them back through translateNode, so the same hooks check them again.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.TimeValue;

/**
 * Each override handles one node kind for the base translator. A null result marks a subtree as
 * not expressible, and enclosing hooks reject that subtree or drop it from the result.
 */
class FieldSelectionExtractor extends ExpressionTranslator {
   /**
    * Set only while extractFieldExpression runs and null at any other time, so any hook that reads
    * it must run inside that call.
    */
   private FieldExpression.Options options;

   public FieldSelectionExtractor(FormulaEnvironment env) {
      super(env);
   }

   /**
    * The options are stored before translate runs, because the hooks reached during translation
    * read them. The finally block clears them again after a normal return and after a thrown
    * FormulaException alike.
    */
   public FieldExpression extractFieldExpression(ExpressionNode expr, FieldExpression.Options options) throws FormulaException {
      this.options = options;

      FieldExpression result;
      try {
         result = this.translate(expr);
      } finally {
         // A later call must always pass its own options, because none are carried over from this
         // one.
         this.options = null;
      }

      return result;
   }

   /**
    * Literal values need no field and are kept unchanged.
    */
   @Override
   ExpressionNode translateValue(ValueNode expr) throws FormulaException {
      return expr;
   }

   @Override
   ExpressionNode translateField(FieldNode expr) throws FormulaException {
      return this.selectField(expr);
   }

   @Override
   ExpressionNode translateFieldReference(FieldNode expr) throws FormulaException {
      return this.selectField(expr);
   }

   /**
    * A field or field reference survives only when options.accepts approves its OperandField. A
    * rejected field becomes null, and the comparison hooks below then reject any expression built
    * on it.
    */
   private ExpressionNode selectField(FieldNode expr) throws FormulaException {
      OperandField field = expr.getField();
      return this.options.accepts(field) ? expr : null;
   }

   /**
    * Variables are never expressible in a field selection, in either the value form or the
    * reference form.
    */
   @Override
   ExpressionNode translateVariable(VariableNode variable) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode translateVariableReference(VariableNode variable) throws FormulaException {
      return null;
   }

   /**
    * The unary node is copied around its translated operand rather than reused as it is.
    */
   @Override
   ExpressionNode rebuildUnary(UnaryOperatorNode originalUnary, ExpressionNode operand) throws FormulaException {
      return this.withOperand(originalUnary, operand);
   }

   /**
    * The operator is dropped and only the translated operand is returned, so the result is the
    * bare operand expression. The currency form and the negation forms below do the same.
    */
   @Override
   ExpressionNode buildNumberUnary(UnaryOperatorNode originalUnary, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   @Override
   ExpressionNode buildCurrencyUnary(UnaryOperatorNode originalNegation, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   /**
    * Every date-related unary form, and the non-boolean and array unary forms, give null.
    */
   @Override
   ExpressionNode buildDateUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateOnlyUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateScalarUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateArrayUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildNonBooleanUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildArrayUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return null;
   }

   /**
    * Signed number and currency unaries keep their operator, unlike the plain number and currency
    * forms above.
    */
   @Override
   ExpressionNode buildSignedNumberUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return this.withOperand(unary, operand);
   }

   @Override
   ExpressionNode buildSignedCurrencyUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return this.withOperand(unary, operand);
   }

   @Override
   ExpressionNode buildNumberNegation(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   @Override
   ExpressionNode buildCurrencyNegation(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   @Override
   ExpressionNode buildNumericAnyUnary(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return operand;
   }

   /**
    * Boolean Not is kept around its translated operand.
    */
   @Override
   ExpressionNode buildBooleanNot(UnaryOperatorNode unary, ExpressionNode operand) throws FormulaException {
      return this.withOperand(unary, operand);
   }

   /**
    * Numeric arithmetic is rebuilt with its translated operands. The date, time and date-time
    * arithmetic hooks that follow all give null.
    */
   @Override
   ExpressionNode buildNumericArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   @Override
   ExpressionNode buildDateArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateAndTimeArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildTimeArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return null;
   }

   /**
    * String arithmetic is rebuilt with its translated operands. The generic binary operation below
    * is not kept.
    */
   @Override
   ExpressionNode buildStringArithmetic(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   @Override
   ExpressionNode buildBinaryOperation(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   /**
    * Scalar, integer, numeric-pair and number binaries are all rebuilt around their translated
    * operands.
    */
   @Override
   ExpressionNode buildScalarBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   /**
    * Date differences and the date, time and date-time binary combinations below are never
    * expressible.
    */
   @Override
   ExpressionNode buildDateDifference(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateDateBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildTimeNumberBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildTimeTimeBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateTimeNumber(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildDateTimeBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildIntegerBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   @Override
   ExpressionNode buildNumericPair(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   /**
    * Numeric comparisons give null, so only the typed comparison hooks further down produce
    * selections.
    */
   @Override
   ExpressionNode buildNumericCompare(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildNumberBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   /**
    * Brings a comparison into the shape of a field on the left and a value on the right, then
    * applies the optional rewrites. The later checks depend on this order: the swap runs before
    * the subscript test, which expects the subscript on the left. The subscript removal must also
    * run before the FieldValue check, because a subscript left operand would otherwise be
    * rejected.
    */
   @Override
   ExpressionNode buildSameTypeComparison(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      // Put the field operand on the left side
      if ((rightOperand.type == ExpressionNodeType.FieldValue || rightOperand.type == ExpressionNodeType.Subscript) && leftOperand.type != ExpressionNodeType.FieldValue && leftOperand.type != ExpressionNodeType.Subscript) {
         // The swapped node keeps the original operator type; buildSameTypeEquality, by contrast,
         // mirrors the operator through toOrderedOperator when it swaps.
         BinaryOperatorNode temp = this.withOperands(original, rightOperand, leftOperand);
         leftOperand = temp.getLeftOperand();
         rightOperand = temp.getRightOperand();
         original = temp;
      }

      // With subscript removal on, an Equal between a subscripted field and a string literal is
      // rewritten. The subscript's index, given as a number or as a range's start, must be 1; it
      // is dropped and the operator becomes NotLessThan. For example, field[1] = "K" becomes field
      // NotLessThan "K".
      if (this.options.removesStringSubscripts() && leftOperand.type == ExpressionNodeType.Subscript && rightOperand instanceof ValueNode && rightOperand.valueType == FormulaValueType.string && original.type == ExpressionNodeType.Equal) {
         // This value only chooses between the range cast and the number cast. The assertion then
         // reads the index again from the subscript's right operand.
         FormulaValue subscriptTemp = ((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue();
         CrystalAssert.assertTrue(subscriptTemp instanceof RangeValue ? ((NumberValue)((RangeValue)((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue()).getStartValue()).getInt() == 1 : ((NumberValue)((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue()).getInt() == 1, "Trying to remove subscript from a field expression where the index is not 1.");
         leftOperand = ((BinaryOperatorNode)leftOperand).getLeftOperand();
         original = this.withOperands(new BinaryOperatorNode(original, ExpressionNodeType.NotLessThan), leftOperand, rightOperand);
      }

      // Anything that is still not a plain field on the left gives null here. That covers two
      // literals, a subscript left in place and a computed expression.
      if (leftOperand.type != ExpressionNodeType.FieldValue) {
         return null;
      } else if (this.options.expandsArrays() && rightOperand.type == ExpressionNodeType.Array) {
         return this.extractFieldInList(original, (FieldValueNode)leftOperand, (ParentNode)rightOperand);
      } else {
         // A single dateTime or time literal is converted into one-second form when
         // convertsDateTimes is set. Otherwise the comparison is rebuilt as it stands.
         return this.options.convertsDateTimes() && rightOperand.type == ExpressionNodeType.Value && (rightOperand.valueType == FormulaValueType.dateTime || rightOperand.valueType == FormulaValueType.time) ? this.convertFieldDateTimeValue(original, (FieldValueNode)leftOperand, (ValueNode)rightOperand) : this.withOperands(original, leftOperand, rightOperand);
      }
   }

   /**
    * Works like buildSameTypeComparison, with two differences. A swap mirrors the operator so the
    * meaning is kept. Subscript stripping applies to LessThan and GreaterThan, keeps the operator,
    * and takes no array path.
    */
   @Override
   ExpressionNode buildSameTypeEquality(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      BinaryOperatorNode temp;
      // Put the field operand on the left side, mirroring the operator
      if ((rightOperand.type == ExpressionNodeType.FieldValue || rightOperand.type == ExpressionNodeType.Subscript) && leftOperand.type != ExpressionNodeType.FieldValue && leftOperand.type != ExpressionNodeType.Subscript) {
         // toOrderedOperator maps only four operator codes; any other type yields null here.
         ExpressionNodeType type = this.toOrderedOperator(original.type);
         temp = this.withOperands(new BinaryOperatorNode(original, type), rightOperand, leftOperand);
         leftOperand = temp.getLeftOperand();
         rightOperand = temp.getRightOperand();
         original = temp;
      }

      // The index must again be 1, through a number or a range start. Only the subscript is
      // removed; the operator and the right operand stay as they are.
      if (this.options.removesStringSubscripts() && leftOperand.type == ExpressionNodeType.Subscript && rightOperand instanceof ValueNode && rightOperand.valueType == FormulaValueType.string && (original.type == ExpressionNodeType.LessThan || original.type == ExpressionNodeType.GreaterThan)) {
         FormulaValue subscriptTemp = ((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue();
         CrystalAssert.assertTrue(subscriptTemp instanceof RangeValue ? ((NumberValue)((RangeValue)((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue()).getStartValue()).getInt() == 1 : ((NumberValue)((ValueNode)((BinaryOperatorNode)leftOperand).getRightOperand()).getValue()).getInt() == 1, "Trying to remove subscript from a field expression where the index is not 1.");
         leftOperand = ((BinaryOperatorNode)leftOperand).getLeftOperand();
      }

      if (leftOperand.type != ExpressionNodeType.FieldValue) {
         return null;
      } else {
         return this.options.convertsDateTimes() && rightOperand.type == ExpressionNodeType.Value && (rightOperand.valueType == FormulaValueType.dateTime || rightOperand.valueType == FormulaValueType.time) ? this.convertFieldDateTimeValue(original, (FieldValueNode)leftOperand, (ValueNode)rightOperand) : this.withOperands(original, leftOperand, rightOperand);
      }
   }

   /**
    * The left operand must be a FieldValueNode instance. The assertion allows a comparison that is
    * not the last sibling only when its operator is Equal or NotEqual.
    */
   @Override
   ExpressionNode buildComparisonWithFlag(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      if (!(leftOperand instanceof FieldValueNode)) {
         return null;
      } else {
         CrystalAssert.assertTrue(isLastSibling || original.type == ExpressionNodeType.Equal || original.type == ExpressionNodeType.NotEqual);
         // A right side that is not a literal (a range expression node) is split into bound
         // comparisons when expandsRanges is set. Otherwise it is kept as a single comparison.
         if (this.options.expandsRanges() && rightOperand.type != ExpressionNodeType.Value) {
            return this.extractFieldRangeComparison(original, (FieldValueNode)leftOperand, rightOperand);
         } else {
            // A dateTimeRange or timeRange literal has its bounds normalized by
            // convertFieldRangeValue. Any other literal is compared as it is.
            return this.options.convertsDateTimes() && rightOperand.type == ExpressionNodeType.Value && (rightOperand.valueType == FormulaValueType.dateTimeRange || rightOperand.valueType == FormulaValueType.timeRange) ? this.convertFieldRangeValue(original, (FieldValueNode)leftOperand, (ValueNode)rightOperand) : this.withOperands(original, leftOperand, rightOperand);
         }
      }
   }

   /**
    * Same gatekeeping as buildComparisonWithFlag, but a right side that is not a literal goes to
    * list expansion. That requires the right operand to be a ParentNode, or the cast fails.
    */
   @Override
   ExpressionNode buildComparisonWithOperands(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      if (!(leftOperand instanceof FieldValueNode)) {
         return null;
      } else {
         CrystalAssert.assertTrue(isLastSibling || original.type == ExpressionNodeType.Equal || original.type == ExpressionNodeType.NotEqual);
         if (this.options.expandsArrays() && rightOperand.type != ExpressionNodeType.Value) {
            return this.extractFieldInList(original, (FieldValueNode)leftOperand, (ParentNode)rightOperand);
         } else {
            // A literal array of date-times or times is split into one converted comparison per
            // element.
            return this.options.convertsDateTimes() && rightOperand.type == ExpressionNodeType.Value && (rightOperand.valueType == FormulaValueType.dateTimeArray || rightOperand.valueType == FormulaValueType.timeArray) ? this.expandFieldDateTimeArray(original, (FieldValueNode)leftOperand, (ValueNode)rightOperand) : this.withOperands(original, leftOperand, rightOperand);
         }
      }
   }

   /**
    * The checks here run in a different order from buildComparisonWithOperands, but they reach the
    * same outcome. A list that is not a literal is expanded when expandsArrays is set. A literal
    * array of date-time or time ranges is expanded element by element.
    */
   @Override
   ExpressionNode buildRangeComparison(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      if (!(leftOperand instanceof FieldValueNode)) {
         return null;
      } else {
         CrystalAssert.assertTrue(isLastSibling || original.type == ExpressionNodeType.Equal || original.type == ExpressionNodeType.NotEqual);
         if (rightOperand.type != ExpressionNodeType.Value && this.options.expandsArrays()) {
            return this.extractFieldInList(original, (FieldValueNode)leftOperand, (ParentNode)rightOperand);
         } else {
            // The date-time range-array expansion applies only when convertsDateTimes is set, as
            // the assertion inside expandFieldRangeArray requires.
            return this.options.convertsDateTimes() && rightOperand.type == ExpressionNodeType.Value && (rightOperand.valueType == FormulaValueType.dateTimeRangeArray || rightOperand.valueType == FormulaValueType.timeRangeArray) ? this.expandFieldRangeArray(original, (FieldValueNode)leftOperand, (ValueNode)rightOperand) : this.withOperands(original, leftOperand, rightOperand);
         }
      }
   }

   /**
    * String pairs are never kept.
    */
   @Override
   ExpressionNode buildStringPair(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   /**
    * If this comparison is not the last sibling, the operator is first replaced by its
    * toOrderedOperator mapping. With extractsRangeBounds set, the comparison is then reduced to a
    * single bound of the right operand. Otherwise it is rebuilt as it is.
    */
   @Override
   ExpressionNode buildEqualityWithFlag(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean isLastSibling) throws FormulaException {
      if (!(leftOperand instanceof FieldValueNode)) {
         return null;
      } else {
         if (!isLastSibling) {
            ExpressionNodeType type = this.toOrderedOperator(original.type);
            original = this.withOperands(new BinaryOperatorNode(original, type), leftOperand, rightOperand);
         }

         return this.options.extractsRangeBounds() ? this.extractFieldRangeBound(original, (FieldValueNode)leftOperand, rightOperand) : this.withOperands(original, leftOperand, rightOperand);
      }
   }

   /**
    * Same-type binaries and scalar unaries below are rebuilt around their translated operands.
    */
   @Override
   ExpressionNode buildSameTypeBinary(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return this.withOperands(original, leftOperand, rightOperand);
   }

   @Override
   ExpressionNode buildScalarUnary(UnaryOperatorNode original, ExpressionNode operand) throws FormulaException {
      return this.withOperand(original, operand);
   }

   /**
    * The original parent is returned; the translated children passed in are not used.
    */
   @Override
   ExpressionNode buildParent(ParentNode original, ExpressionNode[] children) throws FormulaException {
      return original;
   }

   /**
    * Redim, array subscripts, array indexing and both kinds of assignment all give null.
    */
   @Override
   ExpressionNode buildRedim(RedimNode original, ExpressionNode lowerBound, ExpressionNode upperBound) throws FormulaException {
      return null;
   }

   /**
    * A string subscript survives only on a plain field whose index literal is 1. For example,
    * field[1] is kept and field[2] gives null. The right operand must be a ValueNode holding a
    * NumberValue.
    */
   @Override
   ExpressionNode buildStringSubscript(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return leftOperand.getNodeType() == ExpressionNodeType.FieldValue && ((NumberValue)((ValueNode)rightOperand).getValue()).getInt() == 1 ? this.withOperands(original, leftOperand, rightOperand) : null;
   }

   /**
    * A range subscript survives only when its range includes its start and that start is 1. For
    * example, a range from 1 to 3 is kept, while a range that excludes its start, or starts at 2,
    * gives null.
    */
   @Override
   ExpressionNode buildStringRangeSubscript(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      if (leftOperand.getNodeType() == ExpressionNodeType.FieldValue) {
         RangeValue range = (RangeValue)((ValueNode)rightOperand).getValue();
         if (range.getIncludeStart() && ((NumberValue)range.getStartValue()).getInt() == 1) {
            return this.withOperands(original, leftOperand, rightOperand);
         }
      }

      return null;
   }

   @Override
   ExpressionNode buildArraySubscript(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildArrayRangeSubscript(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildArrayIndex(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildVariableAssignment(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildSubscriptAssignment(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   /**
    * Translates each operand itself through translateNode and silently drops the ones that come
    * back null. For example, three operands with one referring to a variable give a node of the
    * other two. Null is returned only when every operand is dropped.
    */
   @Override
   ExpressionNode buildMultiOperator(MultiOperatorNode original) throws FormulaException {
      int operandCount = original.size();
      ExpressionNodeList operands = new ExpressionNodeList();

      // Keep every operand that can be expressed; drop the rest
      for(int i = 0; i < operandCount; i++) {
         ExpressionNode item = this.translateNode(original.getOperand(i));
         if (item != null) {
            operands.add(item);
         }
      }

      if (operands.size() == 0) {
         return null;
      } else {
         return this.makeMultiOperator(original, operands);
      }
   }

   /**
    * Unlike buildMultiOperator, a single operand that cannot be expressed rejects the whole node.
    * Keeping only the other alternatives would match fewer cases than the original.
    */
   @Override
   ExpressionNode buildOrOperation(MultiOperatorNode original) throws FormulaException {
      int operandCount = original.size();
      ExpressionNodeList operands = new ExpressionNodeList();

      // Every operand must be expressible, otherwise the whole node is rejected
      for(int i = 0; i < operandCount; i++) {
         ExpressionNode item = this.translateNode(original.getOperand(i));
         if (item == null) {
            return null;
         }

         operands.add(item);
      }

      return this.makeMultiOperator(original, operands);
   }

   /**
    * The binary boolean And, Or and Xor forms are not kept; only the multi-operator forms above
    * are.
    */
   @Override
   ExpressionNode buildBooleanAnd(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildBooleanOr(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildBooleanXor(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return null;
   }

   /**
    * Pattern and string operations, on scalars and arrays, are kept only as a plain field on the
    * left against a literal on the right. A field compared with a computed expression gives null.
    */
   @Override
   ExpressionNode buildStringPattern(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return leftOperand.type == ExpressionNodeType.FieldValue && rightOperand instanceof ValueNode ? this.withOperands(original, leftOperand, rightOperand) : null;
   }

   @Override
   ExpressionNode buildStringArrayPattern(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return leftOperand.type == ExpressionNodeType.FieldValue && rightOperand instanceof ValueNode ? this.withOperands(original, leftOperand, rightOperand) : null;
   }

   @Override
   ExpressionNode buildStringOperation(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return leftOperand.type == ExpressionNodeType.FieldValue && rightOperand instanceof ValueNode ? this.withOperands(original, leftOperand, rightOperand) : null;
   }

   @Override
   ExpressionNode buildStringArrayOperation(BinaryOperatorNode original, ExpressionNode leftOperand, ExpressionNode rightOperand) throws FormulaException {
      return leftOperand.type == ExpressionNodeType.FieldValue && rightOperand instanceof ValueNode ? this.withOperands(original, leftOperand, rightOperand) : null;
   }

   /**
    * Multi-operand And and concatenation are never kept.
    */
   @Override
   ExpressionNode buildAndOperation(MultiOperatorNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConcatenation(MultiOperatorNode original) throws FormulaException {
      return null;
   }

   /**
    * Rewrites a two-child conditional into a boolean And or Or, but only when
    * simplifiesConditionals is set. Any other child count gives null. The first child is cast to
    * ConditionalNode, so the code expects the two-child shape to be a conditional followed by its
    * else part.
    */
   @Override
   ExpressionNode buildParentNode(ParentNode original) throws FormulaException {
      if (!this.options.simplifiesConditionals()) {
         return null;
      } else if (original.size() != 2) {
         return null;
      } else {
         // "if c then s else false" and "if c then true else e" become "c and s" / "c or e"
         ConditionalNode firstElement = (ConditionalNode)original.get(0);
         // The And/Or built below holds the untranslated condition and branch nodes taken from
         // original, not results from the hooks.
         ExpressionNode statement = firstElement.getStatement();
         ExpressionNode secondElement = original.get(1);
         if (statement.valueType == FormulaValueType.bool && secondElement.valueType == FormulaValueType.bool) {
            // The first branch turns "if c then s else false" into "c and s". The second branch
            // turns "if c then true else e" into "c or e". Any other shape returns null. Both
            // parts must be boolean-typed.
            return secondElement instanceof ValueNode && ((ValueNode)secondElement).getValue().equals(BooleanValue.FALSE) ? new MultiOperatorNode(ExpressionNodeType.And, new ExpressionNode[]{firstElement.getCondition(), statement}) : (statement instanceof ValueNode && ((ValueNode)statement).getValue().equals(BooleanValue.TRUE) ? new MultiOperatorNode(ExpressionNodeType.Or, new ExpressionNode[]{firstElement.getCondition(), secondElement}) : null);
         } else {
            // A non-boolean branch cannot become an And or Or operand, so the conditional is
            // dropped.
            return null;
         }
      }
   }

   /**
    * None of the other conditional shapes, the parent variant or the for-condition is expressible.
    */
   @Override
   ExpressionNode buildConditionalThree(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditionalFive(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildParentVariant(ParentNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditionalSix(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditionalVariant(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditionalFour(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditionalTwo(ConditionalNode conditional) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildConditional(ConditionalNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildForCondition(ForConditionNode original) throws FormulaException {
      return null;
   }

   /**
    * Leaf nodes of every kind, option loops, custom functions and function calls all give null.
    */
   @Override
   ExpressionNode buildLeaf(LeafNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildLeafValue(LeafNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildLeafOther(LeafNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildOptionLoop(OptionLoopNode original) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildCustomFunction(CustomFunctionDefinitionNode customFunction) throws FormulaException {
      return null;
   }

   @Override
   ExpressionNode buildFunction(FunctionNode original, ExpressionNode[] children) throws FormulaException {
      return null;
   }

   /**
    * Turns "field op list" into one comparison per element, so that each element goes through the
    * same hooks, date-time conversion included. In becomes Equal. NotEqual joins the parts with
    * And, and the other operators with Or. For example, field In [3, 7] gives Or(field = 3, field
    * = 7), and field <> [3, 7] gives And(field <> 3, field <> 7).
    */
   private ExpressionNode extractFieldInList(BinaryOperatorNode original, FieldValueNode fieldNode, ParentNode list) throws FormulaException {
      CrystalAssert.assertTrue(this.options.expandsArrays() && (original.type == ExpressionNodeType.Equal || original.type == ExpressionNodeType.NotEqual || original.type == ExpressionNodeType.In));
      if (original.type == ExpressionNodeType.In) {
         original = new BinaryOperatorNode(original, ExpressionNodeType.Equal);
      }

      MultiOperatorNode orNode = new MultiOperatorNode(original, original.type == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);

      for(int i = 0; i < list.size(); ++i) {
         ExpressionNode element = list.get(i);
         CrystalAssert.assertTrue(element != null);
         // Each element gets its own FieldValueNode copy rather than sharing fieldNode between
         // several parents.
         ExpressionNode orElement = this.translateNode(this.withOperands(original, new FieldValueNode(fieldNode, fieldNode.getField()), element));
         // A single element that cannot be expressed rejects the whole list, because a partial Or
         // would select fewer values.
         if (orElement == null) {
            return null;
         }

         orNode.add(orElement);
      }

      // An empty list gives null, and a one-element list returns its only comparison without a
      // wrapper.
      if (orNode.size() < 1) {
         return null;
      } else {
         return orNode.size() == 1 ? orNode.get(0) : orNode;
      }
   }

   /**
    * Replaces a field compared against a range expression with bound comparisons. For a two-sided
    * range node, each of the codes 47–50 picks the operator for the lower bound (NotLessThan or
    * GreaterThan) and the operator for the upper bound (NotGreaterThan or LessThan).
    */
   private ExpressionNode extractFieldRangeComparison(BinaryOperatorNode original, FieldValueNode fieldNode, ExpressionNode range) throws FormulaException {
      CrystalAssert.assertTrue(this.options.expandsRanges() && (original.type == ExpressionNodeType.Equal || original.type == ExpressionNodeType.NotEqual || original.type == ExpressionNodeType.In));
      ExpressionNodeType compare1;
      ExpressionNodeType compare2;
      ExpressionNode le;
      if (range instanceof BinaryOperatorNode) {
         BinaryOperatorNode betweenNode = (BinaryOperatorNode)range;
         switch (range.type.value()) {
            case 47:
               compare1 = ExpressionNodeType.NotLessThan;
               compare2 = ExpressionNodeType.NotGreaterThan;
               break;
            case 48:
               compare1 = ExpressionNodeType.GreaterThan;
               compare2 = ExpressionNodeType.NotGreaterThan;
               break;
            case 49:
               compare1 = ExpressionNodeType.NotLessThan;
               compare2 = ExpressionNodeType.LessThan;
               break;
            case 50:
               compare1 = ExpressionNodeType.GreaterThan;
               compare2 = ExpressionNodeType.LessThan;
               break;
            default:
               CrystalAssert.assertTrue(false);
               return null;
         }

         ExpressionNode ge;
         // le compares the field with the range's left operand using compare1, and ge compares it
         // with the right operand using compare2. Each gets a fresh field copy and is checked
         // again by translateNode.
         le = this.translateNode(new BinaryOperatorNode(original, compare1, new FieldValueNode(fieldNode, fieldNode.getField()), betweenNode.getLeftOperand()));
         ge = this.translateNode(new BinaryOperatorNode(original, compare2, new FieldValueNode(fieldNode, fieldNode.getField()), betweenNode.getRightOperand()));
         // Both halves must translate, and they are joined with And. Under NotEqual the And is
         // wrapped in Not. For example, NotEqual with a code-47 range over 2 and 9 gives
         // Not(And(field NotLessThan 2, field NotGreaterThan 9)).
         if (le != null && ge != null) {
            MultiOperatorNode andNode = new MultiOperatorNode(original, ExpressionNodeType.And);
            andNode.add(le);
            andNode.add(ge);
            return original.type == ExpressionNodeType.NotEqual ? new UnaryOperatorNode(original, ExpressionNodeType.Not, andNode) : andNode;
         } else {
            return null;
         }
      } else if (range instanceof UnaryOperatorNode) {
         UnaryOperatorNode compareNode = (UnaryOperatorNode)range;
         switch (range.type.value()) {
            case 51:
               compare1 = ExpressionNodeType.NotGreaterThan;
               break;
            case 52:
               compare1 = ExpressionNodeType.LessThan;
               break;
            case 53:
               compare1 = ExpressionNodeType.NotLessThan;
               break;
            case 54:
               compare1 = ExpressionNodeType.GreaterThan;
               break;
            default:
               CrystalAssert.assertTrue(false);
               return null;
         }

         if (original.type == ExpressionNodeType.NotEqual) {
            compare1 = this.negateOperator(compare1);
         }

         return this.translateNode(new BinaryOperatorNode(original, compare1, new FieldValueNode(fieldNode, fieldNode.getField()), compareNode.getOperand()));
      } else {
         // A range in any other node shape fails the assertion and gives null.
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   /**
    * Reduces "field op range" to one comparison against one end of the range. It first gathers the
    * lower bound (ge), the upper bound (le), whether the start is included (includeClosedRange)
    * and whether the end is included (includeOpenRange). The range may come from a literal
    * RangeValue, a binary range node or a unary one-sided node. The operator code then decides
    * which end is used and whether the operator changes.
    */
   private ExpressionNode extractFieldRangeBound(BinaryOperatorNode original, FieldValueNode fieldNode, ExpressionNode range) throws FormulaException {
      CrystalAssert.assertTrue(this.options.extractsRangeBounds());
      ExpressionNode le = null;
      ExpressionNode ge = null;
      boolean includeClosedRange = false;
      boolean includeOpenRange = false;
      // The right side must be a literal holding a RangeValue, or the cast fails. A missing start
      // or end leaves that bound null.
      if (range instanceof ValueNode) {
         ValueNode valueNode = (ValueNode)range;
         FormulaValue value = valueNode.getValue();
         RangeValue rangeValue = (RangeValue)value;
         FormulaValue lowerBound = rangeValue.getStartValue();
         FormulaValue upperBound = rangeValue.getEndValue();
         includeClosedRange = rangeValue.getIncludeStart();
         includeOpenRange = rangeValue.getIncludeEnd();
         if (lowerBound != null) {
            ge = new ValueNode(valueNode, lowerBound);
         }

         if (upperBound != null) {
            le = new ValueNode(valueNode, upperBound);
         }
      } else if (range instanceof BinaryOperatorNode) {
         BinaryOperatorNode binaryNode = (BinaryOperatorNode)range;
         // Codes 47–50 set the inclusion flags: 47 includes both ends, 48 only the end, 49 only
         // the start and 50 neither. The left operand is the lower bound and the right operand the
         // upper bound.
         switch (range.type.value()) {
            case 47:
               includeOpenRange = true;
               includeClosedRange = true;
               break;
            case 48:
               includeOpenRange = true;
               break;
            case 49:
               includeClosedRange = true;
               break;
            case 50:
               break;
            default:
               CrystalAssert.assertTrue(false);
               return null;
         }

         ge = binaryNode.getLeftOperand();
         le = binaryNode.getRightOperand();
      } else if (range instanceof UnaryOperatorNode) {
         UnaryOperatorNode unaryNode = (UnaryOperatorNode)range;
         switch (range.type.value()) {
            // Codes 51 and 52 set only an upper bound, inclusive for 51. Codes 53 and 54 set only
            // a lower bound, inclusive for 53.
            case 51:
               includeOpenRange = true;
               le = unaryNode.getOperand();
               break;
            case 52:
               le = unaryNode.getOperand();
               break;
            case 53:
               includeClosedRange = true;
               // falls through: an inclusive start is still the lower bound
            case 54:
               ge = unaryNode.getOperand();
               break;
            default:
               CrystalAssert.assertTrue(false);
               return null;
         }
      }

      ExpressionNode bound = null;
      ExpressionNodeType nodeType = original.type;
      // Codes 57 and 59 use the lower bound, and 58 and 60 the upper bound. When that end is
      // excluded, the operator is replaced by NotGreaterThan, NotLessThan, GreaterThan or LessThan
      // respectively. For example, code 58 against a literal range ending at 10 with its end
      // excluded gives field NotLessThan 10.
      switch (original.type.value()) {
         case 57:
            if (!includeClosedRange) {
               nodeType = ExpressionNodeType.NotGreaterThan;
            }

            bound = ge;
            break;
         case 58:
            if (!includeOpenRange) {
               nodeType = ExpressionNodeType.NotLessThan;
            }

            bound = le;
            break;
         case 59:
            if (!includeClosedRange) {
               nodeType = ExpressionNodeType.GreaterThan;
            }

            bound = ge;
            break;
         case 60:
            if (!includeOpenRange) {
               nodeType = ExpressionNodeType.LessThan;
            }

            bound = le;
            break;
         default:
            break;
      }

      // Null comes back when the chosen end is missing, such as code 57 against an upper-only
      // range. It also comes back for an operator code outside 57–60 or a range of another node
      // class.
      if (bound == null) {
         return null;
      } else {
         // The comparison reuses fieldNode itself rather than a copy, and goes through
         // translateNode so the comparison hooks can rewrite it further.
         BinaryOperatorNode binaryNode = new BinaryOperatorNode(original, nodeType, fieldNode, bound);
         return this.translateNode(binaryNode);
      }
   }

   /**
    * A one-element array is converted directly, with no wrapper. Longer arrays give one converted
    * comparison per element, joined with And under NotEqual and with Or otherwise. Any element
    * that converts to null rejects the whole array. With zero elements the loop never runs, and
    * the empty multi-operator node is returned.
    */
   private ExpressionNode expandFieldDateTimeArray(BinaryOperatorNode originalComparison, FieldValueNode fieldNode, ValueNode value) {
      CrystalAssert.assertTrue(this.options.convertsDateTimes() && (value.valueType == FormulaValueType.dateTimeArray || value.valueType == FormulaValueType.timeArray));
      ArrayValue array = (ArrayValue)value.getFormulaValue();
      if (array.getLength() == 1) {
         return this.convertFieldDateTimeValue(originalComparison, fieldNode, new ValueNode(value, array.get(0)));
      } else {
         MultiOperatorNode orNode = new MultiOperatorNode(originalComparison, originalComparison.type == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);

         for(int i = 0; i < array.getLength(); ++i) {
            ExpressionNode orElement = this.convertFieldDateTimeValue(originalComparison, new FieldValueNode(fieldNode, fieldNode.getField()), new ValueNode(value, array.get(i)));
            if (orElement == null) {
               return null;
            }

            orNode.add(orElement);
         }

         return orNode;
      }
   }

   /**
    * Mirrors expandFieldDateTimeArray for arrays of ranges. Each element is normalized by
    * convertFieldRangeValue, with a fresh field copy for each element after the first.
    */
   private ExpressionNode expandFieldRangeArray(BinaryOperatorNode originalComparison, FieldValueNode fieldNode, ValueNode value) {
      CrystalAssert.assertTrue(this.options.convertsDateTimes() && (value.valueType == FormulaValueType.dateTimeRangeArray || value.valueType == FormulaValueType.timeRangeArray));
      ArrayValue array = (ArrayValue)value.getFormulaValue();
      if (array.getLength() == 1) {
         return this.convertFieldRangeValue(originalComparison, fieldNode, new ValueNode(value, array.get(0)));
      } else {
         MultiOperatorNode orNode = new MultiOperatorNode(originalComparison, originalComparison.type == ExpressionNodeType.NotEqual ? ExpressionNodeType.And : ExpressionNodeType.Or);

         for(int i = 0; i < array.getLength(); ++i) {
            ExpressionNode orElement = this.convertFieldRangeValue(originalComparison, new FieldValueNode(fieldNode, fieldNode.getField()), new ValueNode(value, array.get(i)));
            if (orElement == null) {
               return null;
            }

            orNode.add(orElement);
         }

         return orNode;
      }
   }

   /**
    * Rewrites a comparison with one date-time or time literal v so that it works at one-second
    * steps. Codes 56 and 61 compare the field against the half-open range from v to v plus one
    * second. Codes 57 and 59 keep v. Code 58 becomes NotLessThan v plus one second, and 60 becomes
    * LessThan v plus one second. Code 62 becomes Not(field Equal that range).
    */
   private ExpressionNode convertFieldDateTimeValue(BinaryOperatorNode originalComparison, FieldValueNode fieldNode, ValueNode value) {
      CrystalAssert.assertTrue(this.options.convertsDateTimes());
      FormulaValue plusOne;
      switch (originalComparison.type.value()) {
         case 56:
         case 61:
            return this.withOperands(originalComparison, fieldNode, this.toInclusiveRange(value));
         case 57:
         case 59:
            return this.withOperands(originalComparison, fieldNode, value);
         case 58:
            plusOne = this.nextTimeValue(value.getValue());
            if (plusOne == null) {
               // No later value exists after v, so the comparison is replaced by the constant
               // FALSE.
               return new ValueNode(originalComparison, BooleanValue.FALSE);
            }

            // A new value node holds the next second, so the caller's ValueNode keeps the
            // literal it passed in.
            value = new ValueNode(value, plusOne);
            return new BinaryOperatorNode(originalComparison, ExpressionNodeType.NotLessThan, fieldNode, value);
         case 60:
            plusOne = this.nextTimeValue(value.getValue());
            if (plusOne == null) {
               // With no value after v, code 60 becomes the constant TRUE.
               return new ValueNode(originalComparison, BooleanValue.TRUE);
            }

            value = new ValueNode(value, plusOne);
            return new BinaryOperatorNode(originalComparison, ExpressionNodeType.LessThan, fieldNode, value);
         case 62:
            return new UnaryOperatorNode(originalComparison, ExpressionNodeType.Not, this.withOperands(new BinaryOperatorNode(originalComparison, ExpressionNodeType.Equal), fieldNode, this.toInclusiveRange(value)));
         default:
            CrystalAssert.assertTrue(false);
            return null;
      }
   }

   /**
    * Normalizes a date-time or time range literal to an inclusive start and an exclusive end by
    * stepping with nextTimeValue. An inclusive end e becomes an exclusive end at e plus one
    * second. An exclusive start s becomes an inclusive start at s plus one second. For example, a
    * range with exclusive start t1 and inclusive end t2 becomes the range from t1+1s inclusive to
    * t2+1s exclusive.
    */
   private ExpressionNode convertFieldRangeValue(BinaryOperatorNode originalComparison, FieldValueNode fieldNode, ValueNode value) {
      CrystalAssert.assertTrue(this.options.convertsDateTimes() && value.getValue() instanceof RangeValue);
      RangeValue rangeValue = (RangeValue)value.getValue();
      FormulaValue lowerBound = rangeValue.getStartValue();
      FormulaValue upperBound = rangeValue.getEndValue();
      boolean lowerInclusive = rangeValue.getIncludeStart();
      boolean upperInclusive = rangeValue.getIncludeEnd();
      CrystalAssert.assertTrue(lowerBound != null || upperBound != null);
      // Normalize to an inclusive start and an exclusive end
      if (upperBound != null && upperInclusive) {
         upperBound = this.nextTimeValue(upperBound);
         upperInclusive = false;
         // The range had no start and its end cannot be stepped, so no value lies beyond it and
         // the comparison becomes the constant TRUE.
         if (upperBound == null && lowerBound == null) {
            return new ValueNode(originalComparison, BooleanValue.TRUE);
         }
      }

      if (lowerBound != null && !lowerInclusive) {
         lowerBound = this.nextTimeValue(lowerBound);
         // If the start cannot be stepped but an upper bound remains, the start becomes null and
         // lowerInclusive stays false. The range is then left without a lower limit.
         if (lowerBound != null) {
            lowerInclusive = true;
         } else if (upperBound == null) {
            // No value lies after the start, and there is no upper bound, so the comparison
            // becomes the constant FALSE.
            return new ValueNode(originalComparison, BooleanValue.FALSE);
         }
      }

      if (lowerBound == null && upperBound == null) {
         return null;
      } else {
         // The rebuilt range is put in a new ValueNode, so the caller's literal node keeps its
         // original range.
         ValueNode boundsValueNode = new ValueNode(value, RangeValue.fromStartAndEndValues(lowerBound, upperBound, lowerInclusive, upperInclusive));
         return this.withOperands(originalComparison, fieldNode, boundsValueNode);
      }
   }

   /**
    * Builds the one-second range from v inclusive to v plus one second exclusive. When v is
    * already at the maximum, nextTimeValue gives null and that null is passed as the end.
    */
   private ValueNode toInclusiveRange(ValueNode timeLiteral) {
      CrystalAssert.assertTrue(timeLiteral.valueType == FormulaValueType.dateTime || timeLiteral.valueType == FormulaValueType.time);
      FormulaValue value = timeLiteral.getValue();
      return new ValueNode(timeLiteral, RangeValue.fromStartAndEndValues(value, this.nextTimeValue(value), true, false));
   }

   // Returns the value one second later, or null if that would pass the largest representable value.
   private FormulaValue nextTimeValue(FormulaValue formulaValue) {
      // A time at or past maxTimeValueInSeconds has no successor. Any smaller time gets one more
      // second.
      if (formulaValue instanceof TimeValue) {
         TimeValue timeValue = (TimeValue)formulaValue;
         return timeValue.compareTo(TimeValue.maxTimeValueInSeconds) >= 0 ? null : timeValue.addNumberToTime(1.0);
      } else if (formulaValue instanceof DateTimeValue) {
         DateTimeValue dateTimeValue = (DateTimeValue)formulaValue;
         TimeValue timePart = dateTimeValue.getTimeValue();
         DateValue datePart = dateTimeValue.getDateValue();
         // A date-time whose time part is at the maximum rolls over to the next date through
         // coerceToDateTime. It gives null instead when options.getMaxDate is set and equals the
         // current date. A null max date always allows the rollover.
         if (timePart.compareTo(TimeValue.maxTimeValueInSeconds) >= 0) {
            return this.options.getMaxDate() != null && datePart.compareTo(this.options.getMaxDate()) == 0 ? null : datePart.addNumberToDate(1).coerceToDateTime();
         } else {
            return DateTimeValue.fromDateAndTimeValues(datePart, timePart.addNumberToTime(1.0));
         }
      } else {
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   // Operator to use when the two operands are swapped
   private ExpressionNodeType toOrderedOperator(ExpressionNodeType binaryOp) {
      // Covers only codes 57–60; every other operator code maps to null.
      switch (binaryOp.value()) {
         case 57:
            return ExpressionNodeType.GreaterThan;
         case 58:
            return ExpressionNodeType.LessThan;
         case 59:
            return ExpressionNodeType.NotGreaterThan;
         case 60:
            return ExpressionNodeType.NotLessThan;
         default:
            return null;
      }
   }

   /**
    * Covers codes 57–62 and returns the opposite comparison for each. Other codes give null.
    * extractFieldRangeComparison uses it to negate a one-sided bound under NotEqual.
    */
   private ExpressionNodeType negateOperator(ExpressionNodeType binaryOp) {
      switch (binaryOp.value()) {
         case 57:
            return ExpressionNodeType.NotLessThan;
         case 58:
            return ExpressionNodeType.NotGreaterThan;
         case 59:
            return ExpressionNodeType.LessThan;
         case 60:
            return ExpressionNodeType.GreaterThan;
         case 61:
            return ExpressionNodeType.NotEqual;
         case 62:
            return ExpressionNodeType.Equal;
         default:
            return null;
      }
   }
}
