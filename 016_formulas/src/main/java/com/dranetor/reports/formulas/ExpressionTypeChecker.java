/*
 * Type-checks a formula expression tree and rebuilds it, inserting conversion nodes where operand
 * types differ. checkNode dispatches each node by its numeric node type to a check method. That
 * method checks the children recursively and returns null if any child comes back null. It then
 * switches on the children's value-type codes to pick an abstract build method that a subclass
 * implements, or throws a FormulaException made by newError. The to* helpers wrap an operand in a
 * conversion node that carries the converted value type, but only while implicitConversions is
 * set. The environment is shared by error creation, the array pool used for parent and
 * function-call children, and the function lookup behind toText.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Type checking pass that validates expressions and inserts implicit type
 * conversions where appropriate.
 *
 * <ul>
 *   <li>Each node is visited by node type, recursively type-checking its
 *       children and handing the checked children to a subclass to build
 *       the resulting node.</li>
 *   <li>Binary, unary, and multi-operand operators are checked against
 *       their operand types, reporting errors for incompatible operand
 *       types.</li>
 *   <li>When implicit conversions are enabled, conversions are inserted
 *       between {@code Number} and {@code Currency}, between {@code Date}
 *       and {@code DateTime}, to range types, and to array types.</li>
 * </ul>
 *
 * <p>Value type codes are a base type (6 number, 7 currency, 8 boolean,
 * 9 date, 10 time, 11 string, 15 date-time) plus 4096 for a range and
 * 8192 for an array.</p>
 */
abstract class ExpressionTypeChecker {

  /**
   * Shared by every error this checker creates, by the FormulaArrayPool calls in checkParentNode
   * and checkFunctionCall, and by toText, which reads the formula syntax and function manager
   * through it.
   */
  final FormulaEnvironment environment;
  /**
   * When false, toCurrency, toDateTime, toEndOfDayDateTime, toDateTimeRange, toText, toRange,
   * toArray, toReference and coerceToType all return their input unchanged. The type switches
   * still run, so builders can then receive operands of mixed types, such as a number beside a
   * currency.
   */
  final boolean implicitConversions;


  /**
   * Convenience constructor that turns implicit conversions on.
   */
  ExpressionTypeChecker(FormulaEnvironment environment_) {
    this(environment_, true);
  }


  ExpressionTypeChecker(FormulaEnvironment environment_, boolean implicitConversions) {
    environment = environment_;
    this.implicitConversions = implicitConversions;
  }


  public FormulaEnvironment getEnvironment() {
    return environment;
  }


  /**
   * Entry point that bounds recursion failures: checkNode recurses once per nesting level, so a
   * deeply nested tree can overflow the Java stack. That error is caught here and rethrown as a
   * FormulaException keyed "StackOverflow". The exception carries the environment but no node, so
   * it has no location in the formula.
   */
  final ExpressionNode checkSafely(ExpressionNode node_) throws FormulaException {
    try {
      return checkNode(node_);
    } catch (StackOverflowError e_) {
      // Deeply nested formulas can exhaust the stack; report it as a formula error.
      throw new FormulaException(FormulaResources.getResources(), "StackOverflow",
        environment);
    }
  }


  /**
   * Central dispatcher that every check method calls for its children. A null input yields null,
   * and each caller treats a null child as "stop" and returns null itself, so one null anywhere
   * makes the whole result null. Several node-type codes share one handler: 36, 39 and 41 all go
   * to division, and 47 to 50 all go to equality. Any code not listed raises "UnknownExpression"
   * with the node's toString as the message argument.
   */
  ExpressionNode checkNode(ExpressionNode node_) throws FormulaException {
    if (node_ == null) {
      return null;
    }
    // Each case casts the node to the class its handler expects. A node whose type code does not
    // match its Java class fails with a ClassCastException, not a FormulaException.
    switch (node_.nodeType.value()) {
      case 1:
        return checkValue((ValueNode)node_);

      case 7:
        return checkField((FieldNode)node_);

      case 8:
        return checkFunctionCall((FunctionNode)node_);

      case 10:
        return checkOptionLoop((OptionLoopNode)node_);

      case 12:
        return checkCustomFunctionDefinition((CustomFunctionDefinitionNode)node_);

      case 14:
        return checkVariable((VariableNode)node_);

      case 29:
        return checkAssignment((BinaryOperatorNode)node_);

      case 30:
        return checkMultiNode((MultiOperatorNode)node_);

      case 35:
        return checkMultiNodeAlt((MultiOperatorNode)node_);

      case 36:
      case 39:
      case 41:
        return checkDivisionOperands((BinaryOperatorNode)node_);

      case 37:
        return checkBooleanUnary((UnaryOperatorNode)node_);

      case 38:
        return checkPowerOperands((BinaryOperatorNode)node_);

      case 40:
        return checkModuloOperands((BinaryOperatorNode)node_);

      case 42:
        return checkIntegerDivisionOperands((BinaryOperatorNode)node_);

      case 43:
        return checkConcatenation((BinaryOperatorNode)node_);

      case 44:
        return checkComparison((BinaryOperatorNode)node_);

      case 45:
        return checkScalarArithmetic((BinaryOperatorNode)node_);

      case 46:
        return checkNumericUnary((UnaryOperatorNode)node_);

      case 47:
      case 48:
      case 49:
      case 50:
        return checkEquality((BinaryOperatorNode)node_);

      case 51:
      case 52:
      case 53:
      case 54:
        return checkNot((UnaryOperatorNode)node_);

      case 56:
        return checkRangeOperands((BinaryOperatorNode)node_);

      case 57:
      case 58:
      case 59:
      case 60:
        return checkLogicalOperands((BinaryOperatorNode)node_);

      case 61:
      case 62:
        return checkAddOrRange((BinaryOperatorNode)node_);

      case 63:
        return checkMultiOperator((MultiOperatorNode)node_);

      case 64:
        return checkMultiOperatorAlt((MultiOperatorNode)node_);

      case 65:
        return checkAnd((BinaryOperatorNode)node_);

      case 66:
        return checkOr((BinaryOperatorNode)node_);

      case 67:
        return checkXor((BinaryOperatorNode)node_);

      case 90:
        return checkStringConcat((BinaryOperatorNode)node_);

      case 91:
        return checkStringOperation((BinaryOperatorNode)node_);

      case 92:
        return checkRedim((RedimNode)node_);

      case 110:
        return checkUnaryOperation((UnaryOperatorNode)node_);

      case 116:
        return checkParentNode((ParentNode)node_);

      case 118:
        return checkSubscript((BinaryOperatorNode)node_);

      case 119:
        return checkSubscriptNode((BinaryOperatorNode)node_);

      case 120:
        return checkCaseNode((ConditionalNode)node_);

      case 121:
        return checkNumericNegation((UnaryOperatorNode)node_);

      case 122:
        return checkNumericSign((UnaryOperatorNode)node_);

      case 124:
      case 125:
        return checkLoop((ConditionalNode)node_);

      case 126:
        return checkLoopBody((ConditionalNode)node_);

      case 127:
        return checkLeafNode((LeafNode)node_);

      case 128:
        return checkLeafValue((LeafNode)node_);

      case 129:
        return checkLeafReference((LeafNode)node_);

      case 130:
        return checkForCondition((ForConditionNode)node_);

      case 131:
        return checkNonBooleanUnary((UnaryOperatorNode)node_);

      case 132:
        return checkArrayUnary((UnaryOperatorNode)node_);

      case 134:
        return checkDateUnary((UnaryOperatorNode)node_);

      case 135:
        return checkDateNegation((UnaryOperatorNode)node_);

      case 136:
        return checkDateOrNumericUnary((UnaryOperatorNode)node_);

      case 137:
        return checkFieldReference((FieldNode)node_);

      case 138:
        return checkVariableReference((VariableNode)node_);

      case 139:
        return checkArrayIndex((BinaryOperatorNode)node_);

      case 144:
        return checkParentCall((ParentNode)node_);

      case 145:
        return checkConditional((ConditionalNode)node_);

      case 146:
        return checkConditionalNode((ConditionalNode)node_);

      case 147:
        return checkParentOperation((ParentNode)node_);

      case 148:
        return checkConditionalValue((ConditionalNode)node_);

      case 149:
        return checkConditionalBranch((ConditionalNode)node_);

      case 150:
        return checkNumericOperand((UnaryOperatorNode)node_);

      // Unlisted codes, including any new node type added elsewhere, end here until a case is
      // added for them.
      default:
        throw newErrorWithArgs("UnknownExpression",
          new String[] { node_.toString() }, node_);
    }
  }


  /**
   * Hook that sees the already-checked left operand while the right one is checked. The base
   * version ignores the left operand; a subclass may override it to use the left's type as
   * context. The left operand can be null here, because callers test for null only after both
   * sides are checked.
   */
  ExpressionNode checkNodeWithLeft(ExpressionNode right_, ExpressionNode left_)
      throws FormulaException {
    return checkNode(right_);
  }


  /**
   * List-taking counterpart of checkNodeWithLeft. The base version ignores the list and checks the
   * node alone.
   */
  ExpressionNode checkNodeWithList(ExpressionNode node_, ExpressionNodeList children_)
      throws FormulaException {
    return checkNode(node_);
  }


  /**
   * Called by checkParentNode and checkFunctionCall with the pooled array that is being filled.
   * When child i is checked, only slots 0 to i-1 hold checked children; later slots are not yet
   * set by this pass.
   */
  ExpressionNode checkNodeWithArray(ExpressionNode node_, ExpressionNode[] children_)
      throws FormulaException {
    return checkNode(node_);
  }


  /**
   * Leaf nodes are checked entirely by the subclass, which must set their value types; every
   * operator rule below relies on those types.
   */
  abstract ExpressionNode checkValue(ValueNode valueNode_) throws FormulaException;

  abstract ExpressionNode checkField(FieldNode fieldNode_) throws FormulaException;

  abstract ExpressionNode checkFieldReference(FieldNode fieldReferenceNode_)
      throws FormulaException;

  abstract ExpressionNode checkVariable(VariableNode variableNode_)
      throws FormulaException;

  abstract ExpressionNode checkVariableReference(VariableNode variableNode_)
      throws FormulaException;

  // Unary operators
  private ExpressionNode checkUnaryOperation(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    // Applies no type rule at all: any non-null checked operand goes straight to
    // buildUnaryOperation, so that builder must do its own type validation.
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    return buildUnaryOperation(unaryOperatorNode_, operand_);
  }


  abstract ExpressionNode buildUnaryOperation(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkNumericUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Accepts number and currency in every shape (scalar, range, array, range array). Using the
    // header's coding, 4102 = 6 + 4096 (number range), 8198 = 6 + 8192 (number array) and 12294 =
    // 6 + 4096 + 8192. The number forms go to buildIntegerUnary and the currency forms (7, 4103,
    // 8199, 12295) to buildRealUnary.
    switch (operand_.valueType.value()) {
      case 6:
      case 4102:
      case 8198:
      case 12294:
        return buildIntegerUnary(unaryOperatorNode_, operand_);
      case 7:
      case 4103:
      case 8199:
      case 12295:
        return buildRealUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("NumericRequired", operand_);
    }
  }


  abstract ExpressionNode buildIntegerUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  abstract ExpressionNode buildRealUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkDateUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Accepts a date in any shape: 9 scalar, 4105 range, 8201 array, 12297 range array. Date-time
    // (15) is not accepted here and fails with "DateRequired".
    switch (operand_.valueType.value()) {
      case 9:
      case 4105:
      case 8201:
      case 12297:
        return buildDateUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("DateRequired", operand_);
    }
  }


  abstract ExpressionNode buildDateUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkDateNegation(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Only a scalar date (9) passes; date ranges and arrays are rejected with the same
    // "DateRequired" key as non-dates.
    switch (operand_.valueType.value()) {
      case 9:
        return buildDateNegation(unaryOperatorNode_, operand_);
      default:
        throw newError("DateRequired", operand_);
    }
  }


  abstract ExpressionNode buildDateNegation(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkDateOrNumericUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Splits dates by shape: a scalar date goes to buildDateNumericNegation, a range (4105) or
    // range array (12297) to buildDateUnary, and a plain array (8201) to buildDateArrayUnary. So
    // buildDateUnary is shared with checkDateUnary, and its operand may come from either path.
    switch (operand_.valueType.value()) {
      case 9:
        return buildDateNumericNegation(unaryOperatorNode_, operand_);
      case 4105:
      case 12297:
        return buildDateUnary(unaryOperatorNode_, operand_);
      case 8201:
        return buildDateArrayUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("DateRequired", operand_);
    }
  }


  abstract ExpressionNode buildDateNumericNegation(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  abstract ExpressionNode buildDateArrayUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkNonBooleanUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Accepts scalars of every base type except boolean, plus arrays of those types. Booleans (8),
    // boolean arrays (8200), and every range or range-array code fail with "NonBooleanRequired",
    // even when the failure is really a range.
    switch (operand_.valueType.value()) {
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
        return buildNonBooleanUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("NonBooleanRequired", operand_);
    }
  }


  abstract ExpressionNode buildNonBooleanUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkArrayUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // The complement of the array rule: scalars including boolean, and ranges of non-boolean
    // types, pass. Any code carrying the 8192 array part, and a boolean range, fail with
    // "NonArrayRequired".
    switch (operand_.valueType.value()) {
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
        return buildArrayUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("NonArrayRequired", operand_);
    }
  }


  abstract ExpressionNode buildArrayUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkNumericSign(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Scalar only; a number range such as 4102 is rejected even though checkNumericUnary accepts
    // it. Number and currency get separate builders.
    switch (operand_.valueType.value()) {
      case 6:
        return buildNumericSign(unaryOperatorNode_, operand_);
      case 7:
        return buildCurrencySign(unaryOperatorNode_, operand_);
      default:
        throw newError("NumericRequired", operand_);
    }
  }


  abstract ExpressionNode buildNumericSign(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  abstract ExpressionNode buildCurrencySign(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkNumericNegation(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Same scalar-only split as checkNumericSign, with number to buildIntegerNegation and currency
    // to buildRealNegation.
    switch (operand_.valueType.value()) {
      case 6:
        return buildIntegerNegation(unaryOperatorNode_, operand_);
      case 7:
        return buildRealNegation(unaryOperatorNode_, operand_);
      default:
        throw newError("NumericRequired", operand_);
    }
  }


  abstract ExpressionNode buildIntegerNegation(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  abstract ExpressionNode buildRealNegation(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  private ExpressionNode checkNumericOperand(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    // Every number and currency shape goes to one builder, so buildNumericOperand must tell the
    // eight accepted codes apart itself.
    switch (operand_.valueType.value()) {
      case 6:
      case 7:
      case 4102:
      case 4103:
      case 8198:
      case 8199:
      case 12294:
      case 12295:
        return buildNumericOperand(unaryOperatorNode_, operand_);
      default:
        throw newError("NumericRequired", operand_);
    }
  }


  abstract ExpressionNode buildNumericOperand(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  /**
   * Package-private rather than private, so a subclass can replace the rule. Only a scalar boolean
   * passes; boolean arrays (8200) fail with "BooleanRequired".
   */
  ExpressionNode checkBooleanUnary(UnaryOperatorNode unaryOperatorNode_)
      throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    switch (operand_.valueType.value()) {
      case 8:
        return buildBooleanUnary(unaryOperatorNode_, operand_);
      default:
        throw newError("BooleanRequired", operand_);
    }
  }


  abstract ExpressionNode buildBooleanUnary(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  /**
   * Comparison checker keyed first on the left value type and then on the right. Two scalars of
   * compatible types go to a type-specific comparison builder. When either side is a range or
   * array, both sides are widened to matching array shapes and passed to buildArrayBinary.
   * Unmatched pairs throw with a key naming the type the right side needed. A right-hand case that
   * ends in break falls to the shared buildArrayBinary call after the inner switch.
   */
  private ExpressionNode checkComparison(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    // Number-currency mixes are settled by converting the number side with toCurrency.
    // Date-datetime mixes are settled with toDateTime or toDateTimeRange, always converting the
    // date side toward date-time.
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildNumericComparison(binaryOperatorNode_, left_, right_, false);
          case 7:
            return buildNumericComparison(binaryOperatorNode_, toCurrency(left_),
              right_, true);
          // For the date, time and date-time builders, the non-number operand is passed first. The
          // flag is false when that order reverses the source, as here (5 < date), and true when
          // it keeps it, as at the date-versus-number case below (date < 5).
          case 9:
            return buildIntegerComparison(binaryOperatorNode_, right_, left_, false);
          case 10:
            return buildTimeComparison(binaryOperatorNode_, right_, left_, false);
          case 15:
            return buildDateTimeComparison(binaryOperatorNode_, right_, left_, false);
          // Number against number range: the range becomes a range array here, and the shared tail
          // turns the scalar into a range array too, so both sides reach buildArrayBinary as
          // number range arrays.
          case 4102:
            right_ = toArray(right_);
            break;
          case 4103:
            // Falls into the 12295 case, so the scalar number is made currency, then range, then
            // array to match a currency range array.
            right_ = toArray(right_);
            // FALL THROUGH
          case 12295:
            return buildArrayBinary(binaryOperatorNode_,
              toRangeArray(toCurrency(left_)), right_);
          case 8198:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          case 8199:
            return buildArrayBinary(binaryOperatorNode_, toArray(toCurrency(left_)),
              right_);
          // Already a number range array, so only the scalar side needs widening in the shared
          // tail.
          case 12294:
            break;
          default:
            throw newError("ScalarRequired", right_);
        }
        // Shared tail for the breaks above: toRangeArray runs toRange then toArray on the scalar
        // left operand.
        return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_), right_);
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            // Currency against number converts the number side and leaves the switch to
            // buildNumericComparison. For buildNumericComparison the flag is true whenever a
            // currency operand is involved and false only for number against number.
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          // Number ranges and range arrays are converted to currency first, then share the
          // currency-range path, which pairs the scalar as a range array with the right side as an
          // array.
          case 4102:
          case 12294:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 4103:
          case 12295:
            return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_),
              toArray(right_));
          case 8198:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 8199:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          default:
            throw newError("NumericRequired", right_);
        }
        return buildNumericComparison(binaryOperatorNode_, left_, right_, true);
      case 8:
        // A scalar boolean is comparable only with a boolean array; a boolean against a boolean
        // fails with "BooleanArrayRequired".
        switch (right_.valueType.value()) {
          case 8200:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          default:
            throw newError("BooleanArrayRequired", right_);
        }
      case 9:
        switch (right_.valueType.value()) {
          case 6:
            return buildIntegerComparison(binaryOperatorNode_, left_, right_, true);
          case 10:
            return buildDateComparison(binaryOperatorNode_, left_, right_, true);
          case 4105:
            right_ = toArray(right_);
            break;
          // A date-time range on the right makes the scalar date a date-time range and then an
          // array (through the 12303 case), so both sides have a date-time base.
          case 4111:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12303:
            return buildArrayBinary(binaryOperatorNode_,
              toArray(toDateTimeRange(left_)), right_);
          case 8201:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          // A date-time array on the right makes the scalar date a date-time first, then an array
          // of it.
          case 8207:
            return buildArrayBinary(binaryOperatorNode_, toArray(toDateTime(left_)),
              right_);
          case 12297:
            break;
          default:
            throw newError("NumberOrTimeRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_), right_);
      case 10:
        // Time compares with a number through buildTimeComparison, and with a date through
        // buildDateComparison with the date passed first and the flag false.
        switch (right_.valueType.value()) {
          case 6:
            return buildTimeComparison(binaryOperatorNode_, left_, right_, true);
          case 9:
            return buildDateComparison(binaryOperatorNode_, right_, left_, false);
          case 4106:
            right_ = toArray(right_);
            break;
          case 8202:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          case 12298:
            break;
          default:
            throw newError("NumberOrDateRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_), right_);
      case 11:
        switch (right_.valueType.value()) {
          case 11:
            return buildStringComparison(binaryOperatorNode_, left_, right_);
          case 4107:
            right_ = toArray(right_);
            break;
          case 8203:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          case 12299:
            break;
          default:
            throw newError("StringRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_), right_);
      // Date-time on the left pulls date operands up to date-time: a date array (8201) is
      // converted on the right, and so is the date range array left by the 4105 and 12297 breaks.
      case 15:
        switch (right_.valueType.value()) {
          case 6:
            return buildDateTimeComparison(binaryOperatorNode_, left_, right_, true);
          case 4105:
            right_ = toArray(right_);
            break;
          case 4111:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12303:
            return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_), right_);
          case 8201:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_),
              toDateTime(right_));
          case 8207:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_), right_);
          case 12297:
            break;
          default:
            throw newError("NumberOrDateTimeRequired", right_);
        }
        // Tail for 4105 (already turned into an array) and 12297: the date right side is converted
        // to date-time so it matches the date-time left side.
        return buildArrayBinary(binaryOperatorNode_, toRangeArray(left_),
          toDateTime(right_));
      // A range on the left is widened to an array, and the right side is forced to a range array
      // whatever its shape. A number range against any currency shape first turns the left into a
      // currency range.
      case 4102:
        switch (right_.valueType.value()) {
          case 6:
          case 4102:
          case 8198:
          case 12294:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_),
              toRangeArray(right_));
          case 7:
          case 4103:
          case 8199:
          case 12295:
            return buildArrayBinary(binaryOperatorNode_, toArray(toCurrency(left_)),
              toRangeArray(right_));
          default:
            throw newError("NumericArrayRequired", right_);
        }
      case 4103:
        switch (right_.valueType.value()) {
          case 6:
          case 4102:
          case 8198:
          case 12294:
            right_ = toCurrency(right_);
            break;
          case 8199:
          case 12295:
            break;
          default:
            throw newError("NumericArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, toArray(left_),
          toRangeArray(right_));
      case 4105:
        switch (right_.valueType.value()) {
          case 9:
          case 4105:
          case 8201:
          case 12297:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_),
              toRangeArray(right_));
          case 15:
          case 4111:
          case 8207:
          case 12303:
            return buildArrayBinary(binaryOperatorNode_, toArray(toDateTime(left_)),
              toRangeArray(right_));
          default:
            throw newError("DateArrayRequired", right_);
        }
      case 4106:
        switch (right_.valueType.value()) {
          case 10:
          case 4106:
          case 8202:
          case 12298:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_),
              toRangeArray(right_));
          default:
            throw newError("TimeArrayRequired", right_);
        }
      case 4107:
        switch (right_.valueType.value()) {
          case 11:
          case 4107:
          case 8203:
          case 12299:
            return buildArrayBinary(binaryOperatorNode_, toArray(left_),
              toRangeArray(right_));
          default:
            throw newError("StringArrayRequired", right_);
        }
      // A date-time range on the left converts any date-based right side into a date-time range
      // before both are widened.
      case 4111:
        switch (right_.valueType.value()) {
          case 9:
          case 4105:
          case 8201:
          case 12297:
            right_ = toDateTimeRange(right_);
            break;
          case 15:
          case 4111:
          case 8207:
          case 12303:
            break;
          default:
            throw newError("DateTimeArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, toArray(left_),
          toRangeArray(right_));
      // Array on the left with a scalar on the right: the scalar becomes an array, and the left
      // array is reshaped to match. For example, 8198 against a number range (4102) becomes
      // toRange(left) against toArray(right).
      case 8198:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toArray(right_);
            break;
          case 7:
            right_ = toArray(right_);
            // FALL THROUGH
          case 8199:
            // Reached with a currency scalar already made an array, or with a currency array: the
            // left number array is converted to currency so both bases agree.
            return buildArrayBinary(binaryOperatorNode_, toCurrency(left_), right_);
          case 4102:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12294:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_), right_);
          case 4103:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12295:
            return buildArrayBinary(binaryOperatorNode_, toRange(toCurrency(left_)),
              right_);
          case 8198:
            break;
          default:
            throw newError("NumericArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      // A currency array on the left converts any number right side to currency first. A scalar
      // ends as an array, and a range or range array pairs with the left turned into a range.
      case 8199:
        switch (right_.valueType.value()) {
          case 6:
          case 8198:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 7:
            right_ = toArray(right_);
            break;
          case 4102:
          case 12294:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 4103:
          case 12295:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_),
              toArray(right_));
          case 8199:
            break;
          default:
            throw newError("NumericArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 8200:
        switch (right_.valueType.value()) {
          case 8:
            right_ = toArray(right_);
            break;
          case 8200:
            break;
          default:
            throw newError("BooleanArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 8201:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toArray(right_);
            break;
          case 15:
            right_ = toArray(right_);
            // FALL THROUGH
          case 8207:
            return buildArrayBinary(binaryOperatorNode_, toDateTime(left_), right_);
          case 4105:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12297:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_), right_);
          case 4111:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12303:
            return buildArrayBinary(binaryOperatorNode_, toDateTimeRange(left_),
              right_);
          case 8201:
            break;
          default:
            throw newError("DateArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 8202:
        switch (right_.valueType.value()) {
          case 10:
            right_ = toArray(right_);
            break;
          case 4106:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12298:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_), right_);
          case 8202:
            break;
          default:
            throw newError("TimeArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 8203:
        switch (right_.valueType.value()) {
          case 11:
            right_ = toArray(right_);
            break;
          case 4107:
            right_ = toArray(right_);
            // FALL THROUGH
          case 12299:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_), right_);
          case 8203:
            break;
          default:
            throw newError("StringArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      // For a date-time array on the left, a date right side is converted to date-time and then,
      // if scalar, wrapped as an array. Date ranges become date-time before the left is turned
      // into a range.
      case 8207:
        switch (right_.valueType.value()) {
          case 9:
          case 8201:
            right_ = toDateTime(right_);
            // FALL THROUGH
          case 15:
            right_ = toArray(right_);
            break;
          case 4105:
          case 12297:
            right_ = toDateTime(right_);
            // FALL THROUGH
          case 4111:
          case 12303:
            return buildArrayBinary(binaryOperatorNode_, toRange(left_),
              toArray(right_));
          case 8207:
            break;
          default:
            throw newError("DateTimeArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      // A number range array on the left: a number operand of any shape is widened to a range
      // array. A currency operand instead converts the left to currency.
      case 12294:
        switch (right_.valueType.value()) {
          case 6:
          case 4102:
          case 8198:
            right_ = toRangeArray(right_);
            break;
          case 7:
          case 4103:
          case 8199:
          case 12295:
            return buildArrayBinary(binaryOperatorNode_, toCurrency(left_),
              toRangeArray(right_));
          case 12294:
            break;
          default:
            throw newError("NumericArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 12295:
        switch (right_.valueType.value()) {
          case 6:
          case 4102:
          case 8198:
          case 12294:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 7:
          case 4103:
          case 8199:
            right_ = toRangeArray(right_);
            break;
          case 12295:
            break;
          default:
            throw newError("NumericArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 12297:
        switch (right_.valueType.value()) {
          case 9:
          case 4105:
          case 8201:
            right_ = toRangeArray(right_);
            break;
          case 15:
          case 4111:
          case 8207:
          case 12303:
            return buildArrayBinary(binaryOperatorNode_, toDateTime(left_),
              toRangeArray(right_));
          case 12297:
            break;
          default:
            throw newError("DateArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 12298:
        switch (right_.valueType.value()) {
          case 10:
          case 4106:
          case 8202:
            right_ = toRangeArray(right_);
            break;
          case 12298:
            break;
          default:
            throw newError("TimeArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      case 12299:
        switch (right_.valueType.value()) {
          case 11:
          case 4107:
          case 8203:
            right_ = toRangeArray(right_);
            break;
          case 12299:
            break;
          default:
            throw newError("StringArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      // A date-time range array on the left: date operands go through toDateTimeRange and then, by
      // fall-through, to toRangeArray. Date-time operands only need the range-array widening.
      case 12303:
        switch (right_.valueType.value()) {
          case 9:
          case 4105:
          case 8201:
          case 12297:
            right_ = toDateTimeRange(right_);
            // FALL THROUGH
          case 15:
          case 4111:
          case 8207:
            right_ = toRangeArray(right_);
            break;
          case 12303:
            break;
          default:
            throw newError("DateTimeArrayRequired", right_);
        }
        return buildArrayBinary(binaryOperatorNode_, left_, right_);
      // Reached by boolean ranges and any other left code not listed, such as unknown.
      default:
        throw newError("ValueRequired", left_);
    }
  }


  /**
   * Receives two numeric operands already brought to a common base; the flag tells whether
   * currency is involved (see checkComparison).
   */
  abstract ExpressionNode buildNumericComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_, boolean swap_)
      throws FormulaException;

  abstract ExpressionNode buildIntegerComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_, boolean swap_)
      throws FormulaException;

  abstract ExpressionNode buildDateComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_, boolean swap_)
      throws FormulaException;

  abstract ExpressionNode buildTimeComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_, boolean swap_)
      throws FormulaException;

  abstract ExpressionNode buildDateTimeComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_, boolean swap_)
      throws FormulaException;

  abstract ExpressionNode buildStringComparison(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_) throws FormulaException;

  /**
   * Shared target for every comparison involving a range or array. By the time it runs, both
   * operands have been widened so their base types agree.
   */
  abstract ExpressionNode buildArrayBinary(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftChecked_, ExpressionNode rightChecked_) throws FormulaException;

  /**
   * Arithmetic on scalars only; ranges and arrays are rejected. A number paired with currency
   * becomes currency with the flag true. Dates, times and date-times pick specific builders by the
   * right operand's type. Any mix of date and date-time is converted to date-time and sent to
   * buildDateTimeSubtraction; for example, date with date-time gives
   * buildDateTimeSubtraction(toDateTime(date), dateTime).
   */
  private ExpressionNode checkScalarArithmetic(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    // The order of operands matters here: number with date is rejected through "ScalarRequired"?
    // No — a number on the left accepts only number or currency, so 5 op date fails with
    // "NumericRequired" while date op 5 succeeds.
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildScalarArithmetic(binaryOperatorNode_, left_, right_, false);
          case 7:
            return buildScalarArithmetic(binaryOperatorNode_, toCurrency(left_),
              right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          default:
            throw newError("NumericRequired", right_);
        }
        return buildScalarArithmetic(binaryOperatorNode_, left_, right_, true);
      case 9:
        switch (right_.valueType.value()) {
          case 6:
            return buildIntegerDateArithmetic(binaryOperatorNode_, left_, right_);
          case 9:
            return buildDateArithmetic(binaryOperatorNode_, left_, right_);
          case 15:
            return buildDateTimeSubtraction(binaryOperatorNode_, toDateTime(left_),
              right_);
          default:
            throw newError("NumberOrDateRequired", right_);
        }
      case 10:
        switch (right_.valueType.value()) {
          case 6:
            return buildTimeArithmetic(binaryOperatorNode_, left_, right_);
          case 10:
            return buildTimeTimeArithmetic(binaryOperatorNode_, left_, right_);
          default:
            throw newError("NumberOrTimeRequired", right_);
        }
      case 15:
        switch (right_.valueType.value()) {
          case 6:
            return buildDateTimeArithmetic(binaryOperatorNode_, left_, right_);
          case 9:
            right_ = toDateTime(right_);
            break;
          case 15:
            break;
          default:
            throw newError("NumberOrDateTimeRequired", right_);
        }
        return buildDateTimeSubtraction(binaryOperatorNode_, left_, right_);
      default:
        throw newError("ScalarRequired", left_);
    }
  }


  /**
   * The flag is true when either operand is currency, in which case both have already been
   * converted to currency.
   */
  abstract ExpressionNode buildScalarArithmetic(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftIntegralOrCurrency_, ExpressionNode rightIntegralOrCurrency_,
      boolean swap_) throws FormulaException;

  abstract ExpressionNode buildIntegerDateArithmetic(
      BinaryOperatorNode binaryOperatorNode_, ExpressionNode left_, ExpressionNode right_)
      throws FormulaException;

  abstract ExpressionNode buildDateArithmetic(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildTimeArithmetic(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildTimeTimeArithmetic(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildDateTimeSubtraction(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  /**
   * No conversion is inserted for power. Number^currency and currency^number pass with the
   * currency flag true, while currency^currency fails with "NumberRequired".
   */
  private ExpressionNode checkPowerOperands(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {

    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildPower(binaryOperatorNode_, left_, right_, false);
          case 7:
            return buildPower(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            return buildPower(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumberRequired", right_);
        }
      default:
        throw newError("NumericRequired", left_);
    }
  }


  /**
   * Operands keep their own types, unlike buildScalarArithmetic, so the builder must handle a
   * mixed number and currency pair.
   */
  abstract ExpressionNode buildPower(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode leftNumberOrCurrency_, ExpressionNode rightNumberOrCurrency_,
      boolean currencyResult_) throws FormulaException;

  private ExpressionNode checkDivisionOperands(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    // Currency divided by number gives a currency result (flag true). Currency by currency gives
    // flag false, because the units cancel. Number divided by currency is rejected with
    // "NumberRequired".
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildDivision(binaryOperatorNode_, left_, right_, false);
          default:
            throw newError("NumberRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            return buildDivision(binaryOperatorNode_, left_, right_, true);
          case 7:
            return buildDivision(binaryOperatorNode_, left_, right_, false);
          default:
            throw newError("NumericRequired", right_);
        }
      default:
        throw newError("NumericRequired", left_);
    }
  }


  abstract ExpressionNode buildDivision(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_, boolean isCurrency_)
      throws FormulaException;

  private ExpressionNode checkIntegerDivisionOperands(
      BinaryOperatorNode binaryOperatorNode_) throws FormulaException {

    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);

    if (left_ == null || right_ == null) {
      return null;
    }
    // Unlike checkDivisionOperands, currency divided by currency also passes true, so both
    // currency-left cases set the flag.
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildIntegerDivision(binaryOperatorNode_, left_, right_, false);
          default:
            throw newError("NumberRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            return buildIntegerDivision(binaryOperatorNode_, left_, right_, true);
          case 7:
            return buildIntegerDivision(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      default:
        throw newError("NumericRequired", left_);
    }
  }


  abstract ExpressionNode buildIntegerDivision(
      BinaryOperatorNode binaryOperatorNode_, ExpressionNode left_, ExpressionNode right_,
      boolean isCurrency_) throws FormulaException;

  private ExpressionNode checkModuloOperands(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    // Only number with number passes; currency on either side fails with "NumberRequired".
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildModulo(binaryOperatorNode_, left_, right_);
          default:
            throw newError("NumberRequired", right_);
        }
      default:
        throw newError("NumberRequired", left_);
    }
  }


  abstract ExpressionNode buildModulo(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  /**
   * Text concatenation is checked by rewriting it. Each scalar non-string operand is wrapped in a
   * totext call, then a new Add-typed node is built over both operands. That node goes back
   * through checkNode, so the handler registered for the Add type decides the result, and the
   * operands are checked a second time as its children. With implicit conversions off, toText
   * leaves operands untouched, and the Add handler sees the original types.
   */
  private ExpressionNode checkConcatenation(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 15:
        // Every scalar base except string needs conversion; arrays and ranges have no text form
        // here and fail with "ValueRequired".
        left_ = toText(left_);
        break;
      case 11:
        break;
      default:
        throw newError("ValueRequired", left_);
    }
    switch (right_.valueType.value()) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 15:
        right_ = toText(right_);
        break;
      case 11:
        break;
      default:
        throw newError("ValueRequired", right_);
    }
    // The Add node is built from the original node, with only the operator type changed.
    BinaryOperatorNode addNode_ = new BinaryOperatorNode(binaryOperatorNode_,
      ExpressionNodeType.Add);
    addNode_.setLeftOperand(left_);
    addNode_.setRightOperand(right_);
    return checkNode(addNode_);
  }


  /**
   * Scalars of the same base (number with currency becomes currency) go to buildAdd. A scalar with
   * a range goes to buildRangeOrArray, with an array to buildMultiplyOrScalar, and with a range
   * array to buildRangeAdd. In this method the scalar operand is always passed first to those
   * three builders; the boolean is true when the scalar was the left operand and false when it was
   * the right. Boolean has no range forms, so only an array pairing is offered for it.
   */
  private ExpressionNode checkAddOrRange(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildAdd(binaryOperatorNode_, left_, right_);
          case 7:
            return buildAdd(binaryOperatorNode_, toCurrency(left_), right_);
          case 4102:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 4103:
            return buildRangeOrArray(binaryOperatorNode_, toCurrency(left_), right_,
              true);
          case 8198:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 8199:
            return buildMultiplyOrScalar(binaryOperatorNode_, toCurrency(left_),
              right_, true);
          case 12294:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 12295:
            return buildRangeAdd(binaryOperatorNode_, toCurrency(left_), right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          case 4102:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 4103:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 8198:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 8199:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12294:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 12295:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
        return buildAdd(binaryOperatorNode_, left_, right_);
      case 8:
        switch (right_.valueType.value()) {
          case 8:
            return buildAdd(binaryOperatorNode_, left_, right_);
          case 8200:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("BooleanRequired", right_);
        }
      case 9:
        switch (right_.valueType.value()) {
          case 9:
            return buildAdd(binaryOperatorNode_, left_, right_);
          // Date with date-time: the date-time scalar goes first, and the date is turned into a
          // range and then a date-time range, flag false. So the date side is treated as the
          // range, as in the date-time-left case below.
          case 15:
            return buildRangeOrArray(binaryOperatorNode_, right_,
              toDateTime(toRange(left_)), false);
          case 4105:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 4111:
            return buildRangeOrArray(binaryOperatorNode_, toDateTime(left_), right_,
              true);
          case 8201:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 8207:
            return buildMultiplyOrScalar(binaryOperatorNode_, toDateTime(left_),
              right_, true);
          case 12297:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 12303:
            return buildRangeAdd(binaryOperatorNode_, toDateTime(left_), right_, true);
          default:
            throw newError("DateRequired", right_);
        }
      case 10:
        switch (right_.valueType.value()) {
          case 10:
            return buildAdd(binaryOperatorNode_, left_, right_);
          case 4106:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 8202:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12298:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("TimeRequired", right_);
        }
      case 11:
        switch (right_.valueType.value()) {
          case 11:
            return buildAdd(binaryOperatorNode_, left_, right_);
          case 4107:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 8203:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12299:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("StringRequired", right_);
        }
      // Date-time on the left treats date operands as ranges: a scalar date becomes a range and
      // then a date-time range, which joins the 4105 path. A date array becomes a range before
      // conversion, which joins the range-array path.
      case 15:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toRange(right_);
            // FALL THROUGH
          case 4105:
            right_ = toDateTime(right_);
            break;
          case 15:
            return buildAdd(binaryOperatorNode_, left_, right_);
          case 4111:
            break;
          case 8201:
            right_ = toRange(right_);
            // FALL THROUGH
          case 12297:
            right_ = toDateTime(right_);
            // FALL THROUGH
          case 12303:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 8207:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("DateTimeRequired", right_);
        }
        // Tail for the date and date-range cases that broke out, and for 4111, which is already a
        // date-time range.
        return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
      // Range on the left: the right must be a scalar of matching base, which is passed first with
      // the flag false. A number range with currency is converted by toCurrency so the bases
      // match.
      case 4102:
        switch (right_.valueType.value()) {
          case 6:
            return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
          case 7:
            return buildRangeOrArray(binaryOperatorNode_, right_, toCurrency(left_),
              false);
          default:
            throw newError("NumericRequired", right_);
        }
      case 4103:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          default:
            throw newError("NumericRequired", right_);
        }
        return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
      case 4105:
        switch (right_.valueType.value()) {
          case 9:
            return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
          case 15:
            return buildRangeOrArray(binaryOperatorNode_, right_, toDateTime(left_),
              false);
          default:
            throw newError("DateRequired", right_);
        }
      case 4106:
        switch (right_.valueType.value()) {
          case 10:
            return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("TimeRequired", right_);
        }
      case 4107:
        switch (right_.valueType.value()) {
          case 11:
            return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("StringRequired", right_);
        }
      case 4111:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toDateTime(right_);
            break;
          case 15:
            break;
          default:
            throw newError("DateTimeRequired", right_);
        }
        return buildRangeOrArray(binaryOperatorNode_, right_, left_, false);
      // Array on the left with a matching scalar on the right goes to buildMultiplyOrScalar,
      // scalar first and flag false. A date array with date-time is converted to a date-time
      // array.
      case 8198:
        switch (right_.valueType.value()) {
          case 6:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
          case 7:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_,
              toCurrency(left_), false);
          default:
            throw newError("NumericRequired", right_);
        }
      case 8199:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          default:
            throw newError("NumericRequired", right_);
        }
        return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
      case 8200:
        switch (right_.valueType.value()) {
          case 8:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("BooleanRequired", right_);
        }
      case 8201:
        switch (right_.valueType.value()) {
          case 9:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
          case 15:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_,
              toDateTime(left_), false);
          default:
            throw newError("DateRequired", right_);
        }
      case 8202:
        switch (right_.valueType.value()) {
          case 10:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("TimeRequired", right_);
        }
      case 8203:
        switch (right_.valueType.value()) {
          case 11:
            return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("StringRequired", right_);
        }
      case 8207:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toDateTime(right_);
            break;
          case 15:
            break;
          default:
            throw newError("DateTimeRequired", right_);
        }
        return buildMultiplyOrScalar(binaryOperatorNode_, right_, left_, false);
      // Range array on the left: the same scalar-first pattern with buildRangeAdd. A date-time
      // range array accepts a date scalar by converting it with toDateTime.
      case 12294:
        switch (right_.valueType.value()) {
          case 6:
            return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
          case 7:
            return buildRangeAdd(binaryOperatorNode_, right_, toCurrency(left_), false);
          default:
            throw newError("NumericRequired", right_);
        }
      case 12295:
        switch (right_.valueType.value()) {
          case 6:
            right_ = toCurrency(right_);
            break;
          case 7:
            break;
          default:
            throw newError("NumericRequired", right_);
        }
        return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
      case 12297:
        switch (right_.valueType.value()) {
          case 9:
            return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
          case 15:
            return buildRangeAdd(binaryOperatorNode_, right_, toDateTime(left_), false);
          default:
            throw newError("DateRequired", right_);
        }
      case 12298:
        switch (right_.valueType.value()) {
          case 10:
            return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("TimeRequired", right_);
        }
      case 12299:
        switch (right_.valueType.value()) {
          case 11:
            return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("StringRequired", right_);
        }
      case 12303:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toDateTime(right_);
            break;
          case 15:
            break;
          default:
            throw newError("DateTimeRequired", right_);
        }
        return buildRangeAdd(binaryOperatorNode_, right_, left_, false);
      default:
        throw newError("ValueRequired", left_);
    }
  }


  /**
   * Stricter form of checkAddOrRange: the right side must be a range, array or range array, and
   * two scalars are rejected. The one exception is string with string, which builds a range
   * through buildStringRange. Only scalar left operands are accepted; a range or array on the left
   * fails with "ValueRequired".
   */
  private ExpressionNode checkRangeOperands(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 4102:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 4103:
            return buildRangeOrArray(binaryOperatorNode_, toCurrency(left_), right_,
              true);
          case 8198:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 8199:
            return buildMultiplyOrScalar(binaryOperatorNode_, toCurrency(left_),
              right_, true);
          case 12294:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 12295:
            return buildRangeAdd(binaryOperatorNode_, toCurrency(left_), right_, true);
          default:
            throw newError("NumericRangeOrArrayRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          // A currency scalar with a number range converts the range to currency and then uses the
          // common buildRangeOrArray call after the switch.
          case 4102:
            right_ = toCurrency(right_);
            break;
          case 4103:
            break;
          case 8198:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 8199:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12294:
            right_ = toCurrency(right_);
            // FALL THROUGH
          case 12295:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumericRangeOrArrayRequired", right_);
        }
        return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
      case 8:
        switch (right_.valueType.value()) {
          case 8200:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("BooleanArrayRequired", right_);
        }
      case 9:
        switch (right_.valueType.value()) {
          case 4105:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 4111:
            return buildRangeOrArray(binaryOperatorNode_, toDateTime(left_), right_,
              true);
          case 8201:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 8207:
            return buildMultiplyOrScalar(binaryOperatorNode_, toDateTime(left_),
              right_, true);
          case 12297:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 12303:
            return buildRangeAdd(binaryOperatorNode_, toDateTime(left_), right_, true);
          default:
            throw newError("DateRangeOrArrayRequired", right_);
        }
      case 10:
        switch (right_.valueType.value()) {
          case 4106:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 8202:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12298:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("TimeRangeOrArrayRequired", right_);
        }
      case 11:
        switch (right_.valueType.value()) {
          case 11:
            return buildStringRange(binaryOperatorNode_, left_, right_);
          case 4107:
            return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
          case 8203:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          case 12299:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("StringOrRangeOrArrayRequired", right_);
        }
      // Date-time on the left converts date right sides the same way as in checkAddOrRange: scalar
      // dates become date-time ranges, and date arrays become ranges before reaching
      // buildRangeAdd.
      case 15:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toRange(right_);
            // FALL THROUGH
          case 4105:
            right_ = toDateTime(right_);
            break;
          case 4111:
            break;
          case 8201:
            right_ = toRange(right_);
            // FALL THROUGH
          case 12297:
            right_ = toDateTime(right_);
            // FALL THROUGH
          case 12303:
            return buildRangeAdd(binaryOperatorNode_, left_, right_, true);
          case 8207:
            return buildMultiplyOrScalar(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("DateTimeRangeOrArrayRequired", right_);
        }
        return buildRangeOrArray(binaryOperatorNode_, left_, right_, true);
      default:
        throw newError("ValueRequired", left_);
    }
  }


  /**
   * Handles pairs of matching scalars through buildSubtract, and scalar-with-range pairs through
   * buildLogical. Arrays and range arrays are rejected on either side. As in checkAddOrRange,
   * buildLogical receives the scalar first, with the flag true when the scalar was the left
   * operand. Booleans and array-based left operands fail with "NonBooleanRequired".
   */
  private ExpressionNode checkLogicalOperands(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 6:
        switch (right_.valueType.value()) {
          case 6:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          case 7:
            return buildSubtract(binaryOperatorNode_, toCurrency(left_), right_);
          case 4102:
            return buildLogical(binaryOperatorNode_, left_, right_, true);
          case 4103:
            return buildLogical(binaryOperatorNode_, toCurrency(left_), right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      case 7:
        switch (right_.valueType.value()) {
          case 6:
            // Currency minus number converts the number on the right, matching the
            // number-minus-currency case that converts the left.
            return buildSubtract(binaryOperatorNode_, left_, toCurrency(right_));
          case 7:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          case 4102:
            return buildLogical(binaryOperatorNode_, left_, toCurrency(right_), true);
          case 4103:
            return buildLogical(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("NumericRequired", right_);
        }
      case 9:
        switch (right_.valueType.value()) {
          case 9:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          // Date with date-time: the date-time is passed first and the date is converted into a
          // date-time range, flag false.
          case 15:
            return buildLogical(binaryOperatorNode_, right_, toDateTime(toRange(left_)),
              false);
          case 4105:
            return buildLogical(binaryOperatorNode_, left_, right_, true);
          case 4111:
            return buildLogical(binaryOperatorNode_, toDateTime(left_), right_, true);
          default:
            throw newError("DateRequired", right_);
        }
      case 10:
        switch (right_.valueType.value()) {
          case 10:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          case 4106:
            return buildLogical(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("TimeRequired", right_);
        }
      case 11:
        switch (right_.valueType.value()) {
          case 11:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          case 4107:
            return buildLogical(binaryOperatorNode_, left_, right_, true);
          default:
            throw newError("StringRequired", right_);
        }
      // Date-time on the left: a scalar date becomes a range and then a date-time range, and a
      // date range becomes a date-time range. Both then meet the 4111 case at buildLogical.
      case 15:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toRange(right_);
            // FALL THROUGH
          case 4105:
            right_ = toDateTime(right_);
            break;
          case 15:
            return buildSubtract(binaryOperatorNode_, left_, right_);
          case 4111:
            break;
          default:
            throw newError("DateTimeRequired", right_);
        }
        return buildLogical(binaryOperatorNode_, left_, right_, true);
      case 4102:
        switch (right_.valueType.value()) {
          case 6:
            return buildLogical(binaryOperatorNode_, right_, left_, false);
          case 7:
            return buildLogical(binaryOperatorNode_, right_, toCurrency(left_), false);
          default:
            throw newError("NumericRequired", right_);
        }
      case 4103:
        switch (right_.valueType.value()) {
          case 6:
            return buildLogical(binaryOperatorNode_, toCurrency(right_), left_, false);
          case 7:
            return buildLogical(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("NumericRequired", right_);
        }
      case 4105:
        switch (right_.valueType.value()) {
          case 9:
            return buildLogical(binaryOperatorNode_, right_, left_, false);
          case 15:
            return buildLogical(binaryOperatorNode_, right_, toDateTime(left_), false);
          default:
            throw newError("DateRequired", right_);
        }
      case 4106:
        switch (right_.valueType.value()) {
          case 10:
            return buildLogical(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("TimeRequired", right_);
        }
      case 4107:
        switch (right_.valueType.value()) {
          case 11:
            return buildLogical(binaryOperatorNode_, right_, left_, false);
          default:
            throw newError("StringRequired", right_);
        }
      case 4111:
        switch (right_.valueType.value()) {
          case 9:
            right_ = toDateTime(right_);
            break;
          case 15:
            break;
          default:
            throw newError("DateTimeRequired", right_);
        }
        return buildLogical(binaryOperatorNode_, right_, left_, false);
      default:
        throw newError("NonBooleanRequired", left_);
    }
  }


  abstract ExpressionNode buildAdd(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildSubtract(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildRangeOrArray(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_, boolean arrayResult_)
      throws FormulaException;

  abstract ExpressionNode buildMultiplyOrScalar(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_, boolean arrayResult_)
      throws FormulaException;

  abstract ExpressionNode buildRangeAdd(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_, boolean leftResult_)
      throws FormulaException;

  abstract ExpressionNode buildStringRange(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildLogical(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_, boolean leftResult_)
      throws FormulaException;

  /**
   * Equality-style check for the codes 47 to 50. Both sides must be non-boolean scalars; arrays
   * and ranges fail with "NonBooleanRequired" as well. Identical types pass unchanged. Number with
   * currency converts the number side. Date with date-time converts the date side, but differently
   * by position: a date on the left goes through toDateTime, a date on the right through
   * toEndOfDayDateTime. Any other mismatch, such as string with number, fails with
   * "IncompatibleOperands", reported at the right operand.
   */
  ExpressionNode checkEquality(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);

    if (left_ == null || right_ == null) {
      return null;
    }
    // The left is tested fully before the right, so when both sides are invalid the error points
    // at the left operand.
    if (left_.valueType.getBaseFormulaValueType() == FormulaValueType.bool
        || left_.valueType.isArray() || left_.valueType.isRange()) {
      throw newError("NonBooleanRequired", left_);
    }
    if (right_.valueType.getBaseFormulaValueType() == FormulaValueType.bool
        || right_.valueType.isArray() || right_.valueType.isRange()) {
      throw newError("NonBooleanRequired", right_);
    }
    if (left_.valueType == right_.valueType) {
      // No conversion required.
    } else if (left_.valueType == FormulaValueType.number
        && right_.valueType == FormulaValueType.currency) {
      left_ = toCurrency(left_);
    } else if (left_.valueType == FormulaValueType.currency
        && right_.valueType == FormulaValueType.number) {
      right_ = toCurrency(right_);
    } else if (left_.valueType == FormulaValueType.date
        && right_.valueType == FormulaValueType.dateTime) {
      left_ = toDateTime(left_);
    } else if (left_.valueType == FormulaValueType.dateTime
        && right_.valueType == FormulaValueType.date) {
      right_ = toEndOfDayDateTime(right_);
    } else {
      throw newError("IncompatibleOperands", right_);
    }
    return buildEquality(binaryOperatorNode_, left_, right_);
  }


  /**
   * Handles the codes 51 to 54. Any scalar type passes, booleans included, since only the range
   * and array tests are applied despite the error key's name.
   */
  ExpressionNode checkNot(UnaryOperatorNode unaryOperatorNode_) throws FormulaException {
    ExpressionNode operand_ = checkNode(unaryOperatorNode_.getOperand());
    if (operand_ == null) {
      return null;
    }
    if (operand_.valueType.isArray() || operand_.valueType.isRange()) {
      throw newError("NonBooleanRequired", operand_);
    }
    return buildNot(unaryOperatorNode_, operand_);
  }


  abstract ExpressionNode buildEquality(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildNot(UnaryOperatorNode unaryOperatorNode_,
      ExpressionNode operand_) throws FormulaException;

  /**
   * Checks each child into a pooled array from FormulaArrayPool sized by the child count, then
   * hands the array to buildParentNode. The finally block returns the array to the pool on every
   * exit: the builder's return, the early null return when a child checks to null, and a thrown
   * exception. The builder should therefore not keep the array itself after it returns.
   */
  private ExpressionNode checkParentNode(ParentNode parentNode_) throws FormulaException {
    int size_ = parentNode_.size();
    ExpressionNode[] children_ = FormulaArrayPool.getExpressionNodeArray(size_,
      environment);
    try {
      for (int i = 0; i < size_; ++i) {
        ExpressionNode child_ = checkNodeWithArray(parentNode_.get(i), children_);
        if (child_ == null) {
          return null;
        }
        children_[i] = child_;
      }
      return buildParentNode(parentNode_, children_);
    } finally {
      FormulaArrayPool.releaseExpressionNodeArray(children_, environment);
    }
  }


  /**
   * Receives the pooled array described in checkParentNode; sameChildrenArray can tell whether any
   * child was replaced.
   */
  abstract ExpressionNode buildParentNode(ParentNode parentNode_,
      ExpressionNode[] checkedChildren_) throws FormulaException;

  /**
   * The variable operand is first rewritten into its reference form by toReference, then checked.
   * Only a result whose node type is VariableReference is accepted, so a field or a subscripted
   * variable fails with "ArrayVariableRequired". The dimension expression is checked with no type
   * rule here, leaving that to buildRedim.
   */
  private ExpressionNode checkRedim(RedimNode redimNode_) throws FormulaException {
    ExpressionNode variable_ = checkNode(toReference(redimNode_.getVariable()));
    ExpressionNode dimension_ = checkNode(redimNode_.getDimension());

    if (variable_ == null || dimension_ == null) {
      return null;
    }
    if (variable_.nodeType != ExpressionNodeType.VariableReference) {
      throw newError("ArrayVariableRequired", variable_);
    }
    return buildRedim(redimNode_, variable_, dimension_);
  }


  abstract ExpressionNode buildRedim(RedimNode redimNode_, ExpressionNode variable_,
      ExpressionNode dimension_) throws FormulaException;

  /**
   * Subscript rule: a string takes a number index or a number range (4102), giving character or
   * substring access. Arrays and range arrays of any base take the same two index kinds. Currency
   * indices and plain ranges on the left are rejected, and no conversion is attempted.
   */
  private ExpressionNode checkSubscript(BinaryOperatorNode subscriptNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(subscriptNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(subscriptNode_.getRightOperand(), left_);

    if (left_ == null || right_ == null) {
      return null;
    }
    switch (left_.valueType.value()) {
      case 11:
        switch (right_.valueType.value()) {
          case 6:
            return buildStringSubscript(subscriptNode_, left_, right_);
          case 4102:
            return buildStringRangeSubscript(subscriptNode_, left_, right_);
          default:
            throw newError("NumberOrRangeRequired", right_);
        }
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
        switch (right_.valueType.value()) {
          case 6:
            return buildArraySubscript(subscriptNode_, left_, right_);
          case 4102:
            return buildArrayRangeSubscript(subscriptNode_, left_, right_);
          default:
            throw newError("NumberOrRangeRequired", right_);
        }
      default:
        throw newError("StringOrArrayRequired", left_);
    }
  }


  /**
   * Copies the node under the Subscript type with its unchecked operands and calls checkSubscript
   * directly rather than through checkNode. The operands are then checked once, inside
   * checkSubscript.
   */
  private ExpressionNode checkSubscriptNode(BinaryOperatorNode subscriptNode_)
      throws FormulaException {
    BinaryOperatorNode newSubscript_ = new BinaryOperatorNode(subscriptNode_,
      ExpressionNodeType.Subscript);
    newSubscript_.setLeftOperand(subscriptNode_.getLeftOperand());
    newSubscript_.setRightOperand(subscriptNode_.getRightOperand());
    return checkSubscript(newSubscript_);
  }


  /**
   * Unlike checkSubscript, the index is checked with plain checkNode, without the left-operand
   * hook. The left side must be an array type, and the index must be exactly number. A number
   * range index, which checkSubscript allows, is rejected here.
   */
  private ExpressionNode checkArrayIndex(BinaryOperatorNode arrayIndexNode_)
      throws FormulaException {
    ExpressionNode leftArray_ = checkNode(arrayIndexNode_.getLeftOperand());
    ExpressionNode rightIndex_ = checkNode(arrayIndexNode_.getRightOperand());

    if (leftArray_ == null || rightIndex_ == null) {
      return null;
    }
    if (!leftArray_.valueType.isArray()) {
      throw newError("ArrayVariableRequired", leftArray_);
    }
    if (rightIndex_.valueType != FormulaValueType.number) {
      // Index values must always be numeric.
      throw newError("NumberRequired", rightIndex_);
    }
    return buildArrayIndex(arrayIndexNode_, leftArray_, rightIndex_);
  }


  abstract ExpressionNode buildStringSubscript(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode checkedString_, ExpressionNode checkedNumber_)
      throws FormulaException;

  abstract ExpressionNode buildStringRangeSubscript(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode checkedString_, ExpressionNode checkedNumberRange_)
      throws FormulaException;

  abstract ExpressionNode buildArraySubscript(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode checkedArray_, ExpressionNode checkedNumber_)
      throws FormulaException;

  abstract ExpressionNode buildArrayRangeSubscript(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode checkedArray_, ExpressionNode checkedNumberRange_)
      throws FormulaException;

  abstract ExpressionNode buildArrayIndex(BinaryOperatorNode arrayIndexNode_,
      ExpressionNode leftArray_, ExpressionNode rightIndex_) throws FormulaException;

  /**
   * The left side is converted into its reference form before checking, so checkNode routes it to
   * the reference handlers instead of the value ones. The resulting node type picks the builder:
   * 138, the code checkNode sends to checkVariableReference, assigns a variable; 139, the code it
   * sends to checkArrayIndex, assigns an element. Anything else fails with "VariableRequired". The
   * right side is checked with no type rule, so type compatibility is left to the builders.
   */
  private ExpressionNode checkAssignment(BinaryOperatorNode assignmentNode_)
      throws FormulaException {
    ExpressionNode lvalue_ = checkNode(toReference(assignmentNode_.getLeftOperand()));
    ExpressionNode rvalue_ = checkNode(assignmentNode_.getRightOperand());

    if (lvalue_ == null || rvalue_ == null) {
      return null;
    }
    switch (lvalue_.nodeType.value()) {
      case 138:
        return buildVariableAssignment(assignmentNode_, lvalue_, rvalue_);

      case 139:
        return buildSubscriptAssignment(assignmentNode_, lvalue_, rvalue_);

      default:
        throw newError("VariableRequired", lvalue_);
    }
  }


  abstract ExpressionNode buildVariableAssignment(
      BinaryOperatorNode binaryOperatorNode_, ExpressionNode checkedLvalue_,
      ExpressionNode checkedRvalue_) throws FormulaException;

  abstract ExpressionNode buildSubscriptAssignment(
      BinaryOperatorNode binaryOperatorNode_, ExpressionNode checkedLvalue_,
      ExpressionNode checkedRvalue_) throws FormulaException;

  /**
   * Multi-operand nodes are checked wholly by the subclass, children included; simplifyMulti and
   * simplifyMultiArray below help rebuild them.
   */
  abstract ExpressionNode checkMultiOperator(MultiOperatorNode multiOperatorNode_)
      throws FormulaException;

  abstract ExpressionNode checkMultiOperatorAlt(MultiOperatorNode multiOperatorNode_)
      throws FormulaException;

  /**
   * Both operands are checked before either type test, so an error inside the right subtree is
   * raised before a non-boolean left operand is reported. Only scalar booleans pass; boolean
   * arrays do not.
   */
  private ExpressionNode checkAnd(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    if (left_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", left_);
    }
    if (right_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", right_);
    }
    return buildAnd(binaryOperatorNode_, left_, right_);
  }


  abstract ExpressionNode buildAnd(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode booleanLeftChecked_, ExpressionNode booleanRightChecked_)
      throws FormulaException;

  /**
   * Same rule and order as checkAnd: both sides must be exactly scalar boolean, and the left is
   * reported first.
   */
  private ExpressionNode checkOr(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    if (left_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", left_);
    }
    if (right_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", right_);
    }
    return buildOr(binaryOperatorNode_, left_, right_);
  }


  abstract ExpressionNode buildOr(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode booleanLeftChecked_, ExpressionNode booleanRightChecked_)
      throws FormulaException;

  /**
   * Same rule and order as checkAnd and checkOr, with buildXor as the target.
   */
  private ExpressionNode checkXor(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    if (left_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", left_);
    }
    if (right_.valueType != FormulaValueType.bool) {
      throw newError("BooleanRequired", right_);
    }
    return buildXor(binaryOperatorNode_, left_, right_);
  }


  abstract ExpressionNode buildXor(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode booleanLeftChecked_, ExpressionNode booleanRightChecked_)
      throws FormulaException;

  /**
   * The left must be a scalar string. The right may be a string, which goes to
   * buildStringOperation, or a string array (8203), which goes to buildStringArrayOperation. Any
   * other right type is reported with the key "BooleanRequired".
   */
  private ExpressionNode checkStringOperation(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    if (left_.valueType != FormulaValueType.string) {
      throw newError("StringRequired", left_);
    }
    switch (right_.valueType.value()) {
      case 11:
        return buildStringOperation(binaryOperatorNode_, left_, right_);
      case 8203:
        return buildStringArrayOperation(binaryOperatorNode_, left_, right_);
      default:
        throw newError("BooleanRequired", right_);
    }
  }


  abstract ExpressionNode buildStringOperation(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildStringArrayOperation(
      BinaryOperatorNode binaryOperatorNode_, ExpressionNode left_, ExpressionNode right_)
      throws FormulaException;

  /**
   * Same shape rule as checkStringOperation, with "StringRequired" as the key for a bad right
   * operand. No totext conversion is done here, unlike checkConcatenation.
   */
  private ExpressionNode checkStringConcat(BinaryOperatorNode binaryOperatorNode_)
      throws FormulaException {
    ExpressionNode left_ = checkNode(binaryOperatorNode_.getLeftOperand());
    ExpressionNode right_ = checkNodeWithLeft(binaryOperatorNode_.getRightOperand(),
      left_);
    if (left_ == null || right_ == null) {
      return null;
    }
    if (left_.valueType != FormulaValueType.string) {
      throw newError("StringRequired", left_);
    }
    switch (right_.valueType.value()) {
      case 11:
        return buildStringConcat(binaryOperatorNode_, left_, right_);
      case 8203:
        return buildStringArrayConcat(binaryOperatorNode_, left_, right_);
      default:
        throw newError("StringRequired", right_);
    }
  }


  abstract ExpressionNode buildStringConcat(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  abstract ExpressionNode buildStringArrayConcat(BinaryOperatorNode binaryOperatorNode_,
      ExpressionNode left_, ExpressionNode right_) throws FormulaException;

  /**
   * Like checkMultiOperator, these receive the unchecked node; the subclass must check its parts
   * itself, for example by calling checkNode.
   */
  abstract ExpressionNode checkMultiNode(MultiOperatorNode multiOperatorNode_)
      throws FormulaException;

  abstract ExpressionNode checkMultiNodeAlt(MultiOperatorNode multiOperatorNode_)
      throws FormulaException;

  /**
   * Control-flow and structural nodes (conditionals, loops, case, for conditions, leaves, option
   * loops and custom function definitions) are handed to the subclass unchecked; this class only
   * routes them from checkNode.
   */
  abstract ExpressionNode checkParentCall(ParentNode parentCallNode_)
      throws FormulaException;

  abstract ExpressionNode checkConditional(ConditionalNode conditionalNode_)
      throws FormulaException;

  abstract ExpressionNode checkConditionalNode(ConditionalNode conditionalNode_)
      throws FormulaException;

  abstract ExpressionNode checkParentOperation(ParentNode retNode_)
      throws FormulaException;

  abstract ExpressionNode checkConditionalValue(ConditionalNode conditionalValueNode_)
      throws FormulaException;

  abstract ExpressionNode checkConditionalBranch(ConditionalNode branchNode_)
      throws FormulaException;

  abstract ExpressionNode checkLoop(ConditionalNode loopNode_) throws FormulaException;

  abstract ExpressionNode checkLoopBody(ConditionalNode loopBodyNode_)
      throws FormulaException;

  abstract ExpressionNode checkCaseNode(ConditionalNode caseNode_)
      throws FormulaException;

  abstract ExpressionNode checkForCondition(ForConditionNode forConditionNode_)
      throws FormulaException;

  abstract ExpressionNode checkLeafNode(LeafNode leafNode_) throws FormulaException;

  abstract ExpressionNode checkLeafValue(LeafNode leafValueNode_)
      throws FormulaException;

  abstract ExpressionNode checkLeafReference(LeafNode referenceNode_)
      throws FormulaException;

  abstract ExpressionNode checkOptionLoop(OptionLoopNode optionLoopNode_)
      throws FormulaException;

  abstract ExpressionNode checkCustomFunctionDefinition(
      CustomFunctionDefinitionNode customFunctionNode_) throws FormulaException;

  /**
   * Same pooled-array pattern as checkParentNode: the arguments are checked in order, a null
   * argument returns null, and the array is released in finally on every exit. It is
   * package-private, so a subclass can override it. The FunctionNode that toText builds comes back
   * through here when it is checked again by checkConcatenation's rewrite.
   */
  ExpressionNode checkFunctionCall(FunctionNode functionCallNode_)
      throws FormulaException {
    int size_ = functionCallNode_.size();

    ExpressionNode[] children_ = FormulaArrayPool.getExpressionNodeArray(size_,
      environment);
    try {
      for (int i = 0; i < size_; ++i) {
        ExpressionNode child_ = checkNodeWithArray(functionCallNode_.get(i), children_);
        if (child_ == null) {
          return null;
        }
        children_[i] = child_;
      }
      return buildFunctionCall(functionCallNode_, children_);
    } finally {
      FormulaArrayPool.releaseExpressionNodeArray(children_, environment);
    }
  }


  /**
   * Builds the checked function call from the function node and its checked
   * arguments.
   */
  abstract ExpressionNode buildFunctionCall(FunctionNode functionNode_,
      ExpressionNode[] checkedChildren_) throws FormulaException;

  /**
   * Returns the node itself if conversions are off or its base is already currency; otherwise the
   * base must be numeric, which is asserted. The ToCurrency wrapper keeps the operand's shape. For
   * example, a number range (4102) becomes currencyRange (4103) and a number array (8198) becomes
   * currencyArray (8199).
   */
  ExpressionNode toCurrency(ExpressionNode node_) {
    if (!implicitConversions
        || node_.valueType.getBaseFormulaValueType() == FormulaValueType.currency) {
      return node_;
    }
    CrystalAssert.assertTrue(node_.valueType.isNumeric());
    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToCurrency);

    ((UnaryOperatorNode)ret_).setOperand(node_);
    // The range-array test comes first, so a code with both parts, such as 12294, gets
    // currencyRangeArray rather than falling to a narrower case.
    ret_.valueType = node_.valueType.isRangeArray()
      ? FormulaValueType.currencyRangeArray
      : node_.valueType.isArray()
        ? FormulaValueType.currencyArray
        : node_.valueType.isRange() ? FormulaValueType.currencyRange
          : FormulaValueType.currency;

    return ret_;
  }


  /**
   * Shape-preserving date to date-time conversion: the base must already be date, as asserted. A
   * date range (4105) becomes dateTimeRange and a date array (8201) becomes dateTimeArray. Callers
   * such as checkComparison pass date operands of every shape.
   */
  ExpressionNode toDateTime(ExpressionNode node_) {
    if (!implicitConversions
        || node_.valueType.getBaseFormulaValueType() == FormulaValueType.dateTime) {
      return node_;
    }
    CrystalAssert.assertTrue(
      node_.valueType.getBaseFormulaValueType() == FormulaValueType.date);
    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToDateTime);
    ((UnaryOperatorNode)ret_).setOperand(node_);
    ret_.valueType = node_.valueType.isRangeArray()
      ? FormulaValueType.dateTimeRangeArray
      : node_.valueType.isArray()
        ? FormulaValueType.dateTimeArray
        : node_.valueType.isRange() ? FormulaValueType.dateTimeRange
          : FormulaValueType.dateTime;
    return ret_;
  }


  /**
   * Scalar-only conversion that checkEquality uses when a date stands on the right of a date-time.
   * It asserts an exact date type and marks the result as a plain dateTime.
   */
  ExpressionNode toEndOfDayDateTime(ExpressionNode node_) {
    // Used when a date is compared with a date-time.
    if (!implicitConversions || node_.valueType == FormulaValueType.dateTime) {
      return node_;
    }
    CrystalAssert.assertTrue(node_.valueType == FormulaValueType.date);
    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToEndOfDayDateTime);
    ((UnaryOperatorNode)ret_).setOperand(node_);
    ret_.valueType = FormulaValueType.dateTime;
    return ret_;
  }


  /**
   * Turns a date of any shape into a date-time range; a scalar date becomes a range in the
   * process. Array inputs give dateTimeRangeArray, and all others give dateTimeRange. An input
   * whose non-array type is already a date-time range is returned as is, so 4111 and 12303 pass
   * unchanged.
   */
  ExpressionNode toDateTimeRange(ExpressionNode node_) {
    if (!implicitConversions
        || node_.valueType.getNonArrayFormulaValueType() == FormulaValueType.dateTimeRange) {
      return node_;
    }
    CrystalAssert.assertTrue(
      node_.valueType.getBaseFormulaValueType() == FormulaValueType.date);
    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToDateTimeRange);
    ((UnaryOperatorNode)ret_).setOperand(node_);
    ret_.valueType = node_.valueType.isArray()
      ? FormulaValueType.dateTimeRangeArray
      : FormulaValueType.dateTimeRange;
    return ret_;
  }


  /**
   * Wraps a scalar in a call to the totext function, asserted to be neither range nor array, and
   * types the call as string. The definition is looked up by name under the formula's syntax, so
   * the environment must already provide formula info and a formula service with a function
   * manager.
   */
  ExpressionNode toText(ExpressionNode node_) {
    if (!implicitConversions || node_.valueType == FormulaValueType.string) {
      return node_;
    }
    CrystalAssert.assertTrue(!node_.valueType.isRange() && !node_.valueType.isArray());
    String functionName_ = "totext";
    FormulaInfo.Syntax syntax_ = environment.getFormulaInfo().getSyntax();
    FunctionDefinition toTextFunction_ = environment.getFormulaService()
      .getFunctionManager().getDefinition(functionName_, syntax_);
    // The node is labelled "ToText", while the lookup uses the lowercase name; the operand becomes
    // the call's single argument.
    ExpressionNode ret_ = new FunctionNode(node_, "ToText", toTextFunction_);
    ((FunctionNode)ret_).add(node_);
    ret_.valueType = FormulaValueType.string;
    return ret_;
  }


  /**
   * Conversions off or an existing range return the node unchanged, so the boolean rule below
   * applies only when a conversion is needed. The new ToRange node takes whatever range
   * counterpart the value type reports for the operand.
   */
  ExpressionNode toRange(ExpressionNode node_) throws FormulaException {
    if (!implicitConversions || node_.valueType.isRange()) {
      return node_;
    }
    if (node_.valueType.getBaseFormulaValueType() == FormulaValueType.bool) {
      // Boolean values cannot be turned into ranges.
      throw newError("NonBooleanRequired", node_);
    }

    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToRange);
    ((UnaryOperatorNode)ret_).setOperand(node_);
    ret_.valueType = node_.valueType.getRangeFormulaValueType();
    return ret_;
  }


  /**
   * No base-type restriction, unlike toRange, so booleans can become boolean arrays. An existing
   * array of any kind is returned untouched.
   */
  ExpressionNode toArray(ExpressionNode node_) {
    if (!implicitConversions || node_.valueType.isArray()) {
      return node_;
    }
    ExpressionNode ret_ = new UnaryOperatorNode(node_, ExpressionNodeType.ToArray);
    ((UnaryOperatorNode)ret_).setOperand(node_);
    ret_.valueType = node_.valueType.getArrayFormulaValueType();
    return ret_;
  }


  /**
   * Range first, then array. This order gives range arrays such as 12294, and a boolean input
   * fails in toRange before any array wrapping.
   */
  ExpressionNode toRangeArray(ExpressionNode node_) throws FormulaException {
    return toArray(toRange(node_));
  }


  /**
   * Rewrites an assignable expression into the node kind the reference handlers expect. Code 7
   * becomes a FieldReferenceNode, and code 14 becomes a VariableNode copy typed VariableReference.
   * Code 119 becomes a SubscriptVariableReference whose left side is converted recursively while
   * its index stays a value, so nested subscripts reduce down to the base variable. Other nodes
   * come back unchanged, and callers such as checkAssignment then reject them by node type.
   */
  ExpressionNode toReference(ExpressionNode node_) {
    if (!implicitConversions) {
      return node_;
    }
    switch (node_.nodeType.value()) {
      case 7:
        return new FieldReferenceNode((FieldValueNode)node_);

      case 14:
        return new VariableNode((VariableNode)node_,
          ExpressionNodeType.VariableReference);

      case 119: {
        BinaryOperatorNode ret_ = new BinaryOperatorNode((BinaryOperatorNode)node_,
          ExpressionNodeType.SubscriptVariableReference);
        ret_.setLeftOperand(toReference(((BinaryOperatorNode)node_).getLeftOperand()));
        ret_.setRightOperand(((BinaryOperatorNode)node_).getRightOperand());
        return ret_;
      }

      default:
        return node_;
    }
  }


  /**
   * Adapts a checked node to a declared target type in a fixed order: number to currency, then
   * range shape, then date to date-time, then array shape. For example, a number to
   * currencyRangeArray gives toCurrency (7), then toRange (currency range), then toArray. A null
   * node, a disabled conversion, an equal type, or an unknown target returns the input. Base types
   * other than these two pairs are not converted, so a string aimed at a number target is only
   * reshaped.
   */
  public ExpressionNode coerceToType(ExpressionNode node_, FormulaValueType targetType_)
      throws FormulaException {
    if (node_ == null) {
      return null;
    }
    if (!implicitConversions || node_.valueType == targetType_
        || targetType_ == FormulaValueType.unknown) {

      return node_;
    }
    FormulaValueType baseType_ = node_.valueType.getBaseFormulaValueType();
    FormulaValueType targetBaseType_ = targetType_.getBaseFormulaValueType();

    if ((baseType_ == FormulaValueType.number)
        && (targetBaseType_ == FormulaValueType.currency)) {
      // even if node_ is a range of number, convert to a range of currency now.
      //
      node_ = toCurrency(node_);
      baseType_ = FormulaValueType.currency;
    }
    // A target with the range part forces toRange; this throws "NonBooleanRequired" for a boolean
    // node.
    if ((targetType_.isRange())) {
      node_ = toRange(node_);
    }

    if ((baseType_ == FormulaValueType.date)
        && (targetBaseType_ == FormulaValueType.dateTime)) {
      node_ = toDateTime(node_);
      baseType_ = FormulaValueType.dateTime;
    }

    if ((targetType_.isArray())) {
      node_ = toArray(node_);
    }

    return node_;
  }


  /**
   * Compares children by identity, not equals, so a child rebuilt into an equal but new object
   * counts as changed. Used by simplifyMulti to decide whether the original node can be returned.
   */
  static boolean sameChildren(ParentNode node_, ExpressionNodeList children_) {
    if (node_.size() != children_.size()) {
      return false;
    }
    for (int i = 0, m = node_.size(); i < m; ++i) {
      if (node_.get(i) != children_.get(i)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Array form of sameChildren: the node's size must equal the array length exactly, then each
   * slot is compared by identity.
   */
  static boolean sameChildrenArray(ParentNode node_, ExpressionNode[] children_) {
    if (node_.size() != children_.length) {
      return false;
    }
    for (int i = 0, m = node_.size(); i < m; ++i) {
      if (node_.get(i) != children_[i]) {
        return false;
      }
    }
    return true;
  }


  /**
   * Keeps identity when nothing changed, returning the original node if the checked operand is the
   * same object. Otherwise it copies the node and sets the new operand, so the original tree is
   * not modified.
   */
  static UnaryOperatorNode withOperand(UnaryOperatorNode op_, ExpressionNode operand_) {
    if (operand_ == op_.getOperand()) {
      return op_;
    } else {
      UnaryOperatorNode ret_ = (UnaryOperatorNode)op_.copy();
      ret_.setOperand(operand_);
      return ret_;
    }
  }


  /**
   * Returns the original only when both operands are the very same objects; a change on either
   * side produces a copy with both operands set.
   */
  static BinaryOperatorNode withOperands(BinaryOperatorNode op_, ExpressionNode left_,
      ExpressionNode right_) {
    if (left_ == op_.getLeftOperand() && right_ == op_.getRightOperand()) {
      return op_;
    } else {
      BinaryOperatorNode ret_ = (BinaryOperatorNode)op_.copy();
      ret_.setLeftOperand(left_);
      ret_.setRightOperand(right_);
      return ret_;
    }
  }


  /**
   * Rebuilds a multi-operand node after checking. A single remaining child replaces the node
   * altogether. An unchanged child list returns the original node. Otherwise a new node is made
   * from the original and the new list. An empty list equals the original only when the node
   * itself has no children.
   */
  static ExpressionNode simplifyMulti(MultiOperatorNode op_, ExpressionNodeList children_) {
    if (children_.size() == 1) {
      return children_.get(0);
    } else if (sameChildren(op_, children_)) {
      return op_;
    } else {
      return new MultiOperatorNode(op_, children_);
    }
  }


  /**
   * Array counterpart of simplifyMulti, used with checked children held in an array.
   */
  static ExpressionNode simplifyMultiArray(MultiOperatorNode op_,
      ExpressionNode[] children_) {

    if (children_.length == 1) {
      return children_[0];
    } else if (sameChildrenArray(op_, children_)) {
      return op_;
    } else {
      return new MultiOperatorNode(op_, children_);
    }
  }


  /**
   * Creates but does not throw the exception; every caller writes throw newError(...). The node
   * identifies where in the formula the error is reported, and there are no message arguments and
   * no cause.
   */
  FormulaException newError(String errorKey_, ExpressionNode node_) {
    return newErrorFull(errorKey_, null, null, node_);
  }


  /**
   * Used by checkNode's default branch to pass the unknown node's text as the message argument.
   */
  FormulaException newErrorWithArgs(String errorKey_, String[] args_,
      ExpressionNode node_) {
    return newErrorFull(errorKey_, args_, null, node_);
  }


  FormulaException newErrorWithCause(String errorKey_, Throwable cause_,
      ExpressionNode node_) {
    return newErrorFull(errorKey_, null, cause_, node_);
  }


  /**
   * Common constructor for the helpers above: the key is resolved against the formula resource
   * set, and the environment and node are attached. Null arguments and cause are passed through as
   * given.
   */
  FormulaException newErrorFull(String errorKey_, String[] args_, Throwable cause_,
      ExpressionNode node_) {
    return new FormulaException(FormulaResources.getResources(), errorKey_, args_, cause_,
      environment, node_);
  }


  /**
   * Wraps an existing library exception, attaching this checker's environment and the node, rather
   * than building a message from a resource key.
   */
  FormulaException newErrorFromException(CrystalException e_, ExpressionNode node_) {
    return new FormulaException(e_, environment, node_);
  }
}
