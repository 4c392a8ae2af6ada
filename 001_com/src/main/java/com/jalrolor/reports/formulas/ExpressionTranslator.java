/*
 * Type-checks a formula expression tree and rebuilds it by recursive descent: translate wraps
 * translateNode, which switches on each node's type code and sends the node either to a private
 * translate method or straight to an abstract build method. Each translate method first translates
 * the operands, left before right, and returns null if any of them comes back null. It then reads
 * their value type codes and wraps operands in ToCurrency, ToDateTime, ToEndOfDayDateTime,
 * ToDateTimeRange, ToRange, ToArray or ToText nodes so the pair fits one of the build methods a
 * subclass supplies. Mismatches become FormulaException objects keyed by resource names and built
 * with the shared environment.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * <p>
 * The base class for expression tree traversals. Each node kind is dispatched to a translate
 * method that checks the value types of the translated operands, inserts conversion nodes where
 * needed and hands the result to an abstract build method.
 * </p>
 * <p>
 * Value type codes used in the switches: 6 number, 7 currency, 8 boolean, 9 date, 10 time,
 * 11 string, 15 date-time; adding 4096 gives the range type, 8192 the array type and 12288 the
 * range array type.
 * </p>
 */
abstract class ExpressionTranslator
{
	/** The current formula environment. */
	final FormulaEnvironment environment;

	/**
	 * <p>
	 * Construct an ExpressionTranslator with the specified environment.
	 * </p>
	 * 
	 * @param environment the current formula environment.
	 */
	ExpressionTranslator(FormulaEnvironment environment)
	{
		// Set once here. The same environment goes to every FormulaException, to the ArrayPool
		// borrow and release calls, and to the function lookup in convertToText.
		this.environment = environment;
	}

	/**
	 * <p>
	 * Returns the environment in which this translator is operating.
	 * </p>
	 * 
	 * @return the current formula environment.
	 */
	public FormulaEnvironment getEnvironment()
	{
		return environment;
	}

	/**
	 * Translate an expression node tree. A stack overflow during translation is reported as a
	 * formula error.
	 */
	final ExpressionNode translate(ExpressionNode root) throws FormulaException
	{
		// The whole recursion runs inside this try, so a StackOverflowError thrown at any depth,
		// such as from a very deeply nested formula, comes out as a FormulaException with the
		// StackOverflow key instead of an Error.
		try
		{
			return translateNode(root);
		}
		catch (StackOverflowError e)
		{
			// Unlike newFormulaError, this exception is built without an expression node, because
			// the node at which the stack ran out is not known here.
			throw new FormulaException(FormulaResources.getResourcesFactory(), "StackOverflow", environment);
		}
	}

	/**
	 * Each case casts the node to the class paired with its type code and calls exactly one
	 * handler. A node whose class does not match its code therefore fails with a
	 * ClassCastException, not with a formula error.
	 */
	ExpressionNode translateNode(ExpressionNode expr) throws FormulaException
	{
		// A null node yields null, and every translate method below passes such a null operand
		// upward as its own result instead of building a node.
		if (expr == null) { return null; }

		switch (expr.type.value())
		{
			case 1:
				return translateValue((ValueNode) expr);

			case 7:
				return translateField((FieldNode) expr);

			case 8:
				return translateFunction((FunctionNode) expr);

			// This case hands its node to the build method untranslated, so the subclass must
			// translate any children itself. The same holds for codes 12, 30, 35, 63, 64, 120, 124
			// to 130 and 144 to 149.
			case 10:
				return buildOptionLoop((OptionLoopNode) expr);

			case 12:
				return buildCustomFunction((CustomFunctionDefinitionNode) expr);

			case 14:
				return translateVariable((VariableNode) expr);

			case 29:
				return translateAssignment((BinaryOperatorNode) expr);

			case 30:
				return buildAndOperation((MultiOperatorNode) expr);

			case 35:
				return buildConcatenation((MultiOperatorNode) expr);

			// Three codes share one handler, which only tells number from currency. The particular
			// operation stays in expr for the builder to read.
			case 36:
			case 39:
			case 41:
				return translateNumericPair((BinaryOperatorNode) expr);

			case 37:
				return translateBooleanNot((UnaryOperatorNode) expr);

			case 38:
				return translateIntegerBinary((BinaryOperatorNode) expr);

			case 40:
				return translateNumberBinary((BinaryOperatorNode) expr);

			case 42:
				return translateNumericCompare((BinaryOperatorNode) expr);

			case 43:
				return translateAddOperation((BinaryOperatorNode) expr);

			case 44:
				return translateBinaryArithmetic((BinaryOperatorNode) expr);

			case 45:
				return translateScalarBinary((BinaryOperatorNode) expr);

			case 46:
				return translateNumericUnary((UnaryOperatorNode) expr);

			case 47:
			case 48:
			case 49:
			case 50:
				return translateSameTypeBinary((BinaryOperatorNode) expr);

			case 51:
			case 52:
			case 53:
			case 54:
				return translateScalarUnary((UnaryOperatorNode) expr);

			case 56:
				return translateRangeBinary((BinaryOperatorNode) expr);

			case 57:
			case 58:
			case 59:
			case 60:
				return translateEqualityBinary((BinaryOperatorNode) expr);

			case 61:
			case 62:
				return translateComparison((BinaryOperatorNode) expr);

			case 63:
				return buildMultiOperator((MultiOperatorNode) expr);

			case 64:
				return buildOrOperation((MultiOperatorNode) expr);

			case 65:
				return translateBooleanAnd((BinaryOperatorNode) expr);

			case 66:
				return translateBooleanOr((BinaryOperatorNode) expr);

			case 67:
				return translateBooleanXor((BinaryOperatorNode) expr);

			case 90:
				return translateStringBinary((BinaryOperatorNode) expr);

			case 91:
				return translateStringPattern((BinaryOperatorNode) expr);

			case 92:
				return translateRedim((RedimNode) expr);

			case 110:
				return translateUnaryOperand((UnaryOperatorNode) expr);

			case 116:
				return translateParent((ParentNode) expr);

			case 118:
				return translateSubscript((BinaryOperatorNode) expr);

			case 119:
				return translateSubscriptVariable((BinaryOperatorNode) expr);

			case 120:
				return buildConditional((ConditionalNode) expr);

			case 121:
				return translateNegation((UnaryOperatorNode) expr);

			case 122:
				return translateSignedUnary((UnaryOperatorNode) expr);

			case 124:
			case 125:
				return buildConditionalFour((ConditionalNode) expr);

			case 126:
				return buildConditionalTwo((ConditionalNode) expr);

			case 127:
				return buildLeaf((LeafNode) expr);

			case 128:
				return buildLeafValue((LeafNode) expr);

			case 129:
				return buildLeafOther((LeafNode) expr);

			case 130:
				return buildForCondition((ForConditionNode) expr);

			case 131:
				return translateNonBooleanUnary((UnaryOperatorNode) expr);

			case 132:
				return translateArrayUnary((UnaryOperatorNode) expr);

			case 134:
				return translateDateUnary((UnaryOperatorNode) expr);

			case 135:
				return translateDateOnlyUnary((UnaryOperatorNode) expr);

			case 136:
				return translateDateVariantUnary((UnaryOperatorNode) expr);

			case 137:
				return translateFieldReference((FieldNode) expr);

			case 138:
				return translateVariableReference((VariableNode) expr);

			case 139:
				return translateArrayIndex((BinaryOperatorNode) expr);

			case 144:
				return buildParentNode((ParentNode) expr);

			case 145:
				return buildConditionalThree((ConditionalNode) expr);

			case 146:
				return buildConditionalFive((ConditionalNode) expr);

			case 147:
				return buildParentVariant((ParentNode) expr);

			case 148:
				return buildConditionalSix((ConditionalNode) expr);

			case 149:
				return buildConditionalVariant((ConditionalNode) expr);

			case 150:
				return translateNumericUnaryAll((UnaryOperatorNode) expr);

			default:
				// Any type code without a case ends here, with expr.toString() passed as the
				// message parameter, so a new node kind needs its own case above.
				throw newFormulaErrorWithArgs("UnknownExpression", new String[] { expr.toString() }, expr);
		}
	}

	// Operand translation; the second argument gives subclasses the context of the operand.
	ExpressionNode translateRightOperand(ExpressionNode root, ExpressionNode ctx)
			throws FormulaException
	{
		// The default ignores the context argument. Most binary translate methods (all but
		// translateArrayIndex and translateAssignment) pass the already translated left operand
		// through this hook, which is why the left side is always translated first.
		return translateNode(root);
	}

	ExpressionNode translateRightOperandList(ExpressionNode root, ExpressionNodeList ctx)
			throws FormulaException
	{
		return translateNode(root);
	}

	ExpressionNode translateRightOperandArray(ExpressionNode root, ExpressionNode[] ctx)
			throws FormulaException
	{
		// translateParent and translateFunction pass their pooled operand array here. When child i
		// is translated, slots 0 to i-1 already hold the translated earlier children.
		return translateNode(root);
	}

	/**
	 * Leaves and references get no type checks in this class. The subclass decides their
	 * valueType, and every check below reads that field.
	 */
	abstract ExpressionNode translateValue(ValueNode expr) throws FormulaException;

	abstract ExpressionNode translateField(FieldNode expr) throws FormulaException;

	abstract ExpressionNode translateFieldReference(FieldNode expr) throws FormulaException;

	abstract ExpressionNode translateVariable(VariableNode expr) throws FormulaException;

	abstract ExpressionNode translateVariableReference(VariableNode expr) throws FormulaException;

	private ExpressionNode translateUnaryOperand(UnaryOperatorNode expr)
			throws FormulaException
	{
		// No value type check is made for this node kind, so rebuildUnary receives any non-null
		// translated operand.
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		return rebuildUnary(expr, operand);
	}

	abstract ExpressionNode rebuildUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateNumericUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Number or currency is accepted in all four shapes: scalar (6, 7), range (4102, 4103),
		// array (8198, 8199) and range array (12294, 12295). Only the base type chooses the
		// builder, so the builder has to handle the shape.
		switch (operand.valueType.value())
		{
			case 6:
			case 4102:
			case 8198:
			case 12294:
				return buildNumberUnary(expr, operand);

			case 7:
			case 4103:
			case 8199:
			case 12295:
				return buildCurrencyUnary(expr, operand);

			default:
				throw newFormulaError("NumericRequired", operand);
		}
	}

	abstract ExpressionNode buildNumberUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	abstract ExpressionNode buildCurrencyUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateDateUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// A date in any of its four shapes (9, 4105, 8201, 12297) goes to one builder. A date-time
		// (15) is neither accepted nor converted.
		switch (operand.valueType.value())
		{
			case 9:
			case 4105:
			case 8201:
			case 12297:
				return buildDateUnary(expr, operand);

			default:
				throw newFormulaError("DateRequired", operand);
		}
	}

	abstract ExpressionNode buildDateUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateDateOnlyUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Only a plain scalar date is accepted. A date range or date array fails with
		// DateRequired, the same key a non-date gets.
		switch (operand.valueType.value())
		{
			case 9:
				return buildDateOnlyUnary(expr, operand);

			default:
				throw newFormulaError("DateRequired", operand);
		}
	}

	abstract ExpressionNode buildDateOnlyUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateDateVariantUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Date operands are split by shape: a scalar goes to buildDateScalarUnary, a range or
		// range array (4105, 12297) to buildDateUnary, and a plain array (8201) to
		// buildDateArrayUnary.
		switch (operand.valueType.value())
		{
			case 9:
				return buildDateScalarUnary(expr, operand);

			case 4105:
			case 12297:
				return buildDateUnary(expr, operand);

			case 8201:
				return buildDateArrayUnary(expr, operand);

			default:
				throw newFormulaError("DateRequired", operand);
		}
	}

	abstract ExpressionNode buildDateScalarUnary(UnaryOperatorNode expr,
			ExpressionNode operand) throws FormulaException;

	abstract ExpressionNode buildDateArrayUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateNonBooleanUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Scalars and arrays of number, currency, date, time, string and date-time pass. Booleans
		// (8, 8200) and every range shape fail with NonBooleanRequired, even though the key names
		// only booleans.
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
				return buildNonBooleanUnary(expr, operand);

			default:
				throw newFormulaError("NonBooleanRequired", operand);
		}
	}

	abstract ExpressionNode buildNonBooleanUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateArrayUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// For shape, this check is the reverse of the one above. Every scalar, boolean included,
		// and every non-boolean range passes, while arrays and range arrays fail with
		// NonArrayRequired.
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
				return buildArrayUnary(expr, operand);

			default:
				throw newFormulaError("NonArrayRequired", operand);
		}
	}

	abstract ExpressionNode buildArrayUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateSignedUnary(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Only a scalar number or currency is accepted. Ranges and arrays of numbers are refused
		// here, unlike in translateNumericUnary.
		switch (operand.valueType.value())
		{
			case 6:
				return buildSignedNumberUnary(expr, operand);

			case 7:
				return buildSignedCurrencyUnary(expr, operand);

			default:
				throw newFormulaError("NumericRequired", operand);
		}
	}

	abstract ExpressionNode buildSignedNumberUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	abstract ExpressionNode buildSignedCurrencyUnary(UnaryOperatorNode expr,
			ExpressionNode operand) throws FormulaException;

	private ExpressionNode translateNegation(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// The accepted set matches translateSignedUnary: a scalar number or currency, each with
		// its own builder.
		switch (operand.valueType.value())
		{
			case 6:
				return buildNumberNegation(expr, operand);

			case 7:
				return buildCurrencyNegation(expr, operand);

			default:
				throw newFormulaError("NumericRequired", operand);
		}
	}

	abstract ExpressionNode buildNumberNegation(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	abstract ExpressionNode buildCurrencyNegation(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateNumericUnaryAll(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Number or currency in every shape reaches a single builder, so, unlike
		// translateNumericUnary, the builder must tell number from currency itself.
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
				return buildNumericAnyUnary(expr, operand);

			default:
				throw newFormulaError("NumericRequired", operand);
		}
	}

	abstract ExpressionNode buildNumericAnyUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	ExpressionNode translateBooleanNot(UnaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }
		// Only a scalar boolean is accepted. A boolean array (8200) also fails with
		// BooleanRequired.
		switch (operand.valueType.value())
		{
			case 8:
				return buildBooleanNot(expr, operand);

			default:
				throw newFormulaError("BooleanRequired", operand);
		}
	}

	abstract ExpressionNode buildBooleanNot(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateBinaryArithmetic(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		// Both sides are translated before this null check, so the right side is translated even
		// when the left came back null. The result is still null in that case.
		if (left == null || right == null) { return null; }

		// The outer switch is on the left code and the inner one on the right. Two scalars go to a
		// type-specific builder. Once a range, array or range array is involved, operands are
		// wrapped and sent to buildBinaryOperation, and a number meeting currency is converted to
		// currency.
		switch (left.valueType.value())
		{
			case 6:
			{
				// With a currency right, the number is wrapped ToCurrency and the builder gets
				// currency=true. With a date, time or date-time on the right, the operands are
				// swapped so the non-number comes first, and false is passed. The same pairs
				// written the other way round pass true, so the flag records whether the written
				// order was kept.
				switch (right.valueType.value())
				{
					case 6:
						return buildNumericArithmetic(expr, left, right, false);

					case 7:
						return buildNumericArithmetic(expr, convertToCurrency(left), right, true);

					case 9:
						return buildDateArithmetic(expr, right, left, false);

					case 10:
						return buildTimeArithmetic(expr, right, left, false);

					case 15:
						return buildDateTimeArithmetic(expr, right, left, false);

					// A number range on the right is first wrapped ToArray. The break then sends
					// both to the last line of this case, where the left number is wrapped ToRange
					// and ToArray. A number range array (12294) skips the first ToArray.
					case 4102:
						right = convertToArray(right);
						break;

					// A currency range takes the same ToArray step and falls into the currency
					// range array case. There the number becomes ToArray(ToRange(ToCurrency(n))),
					// so it matches the currency range array side.
					case 4103:
						right = convertToArray(right);
						// fall through
					case 12295:
						return buildBinaryOperation(expr, convertToRangeArray(convertToCurrency(left)), right);

					// Against an array, the number is only wrapped ToArray, after ToCurrency when
					// the array holds currency.
					case 8198:
						return buildBinaryOperation(expr, convertToArray(left), right);

					case 8199:
						return buildBinaryOperation(expr,
								convertToArray(convertToCurrency(left)), right);

					case 12294:
						break;

					default:
						throw newFormulaError("ScalarRequired", right);
				}
				return buildBinaryOperation(expr, convertToRangeArray(left), right);
			}
			case 7:
			{
				// With currency on the left, a scalar number becomes currency and the pair reaches
				// buildNumericArithmetic with currency=true. Number collections are made currency
				// first and then share the currency collection cases by fall-through.
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					// For ranges and range arrays on the right, the left currency becomes a range
					// array and the right is wrapped ToArray. convertToArray returns a node
					// unchanged when its type already reports isArray.
					case 4102:
					case 12294:
						right = convertToCurrency(right);
						// fall through
					case 4103:
					case 12295:
						return buildBinaryOperation(expr, convertToRangeArray(left),
								convertToArray(right));

					case 8198:
						right = convertToCurrency(right);
						// fall through
					case 8199:
						return buildBinaryOperation(expr, convertToArray(left), right);

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildNumericArithmetic(expr, left, right, true);
			}
			case 8:
			{
				// A scalar boolean combines only with a boolean array, and the boolean is wrapped
				// ToArray. Two scalar booleans are refused.
				switch (right.valueType.value())
				{
					case 8200:
						return buildBinaryOperation(expr, convertToArray(left), right);

					default:
						throw newFormulaError("BooleanArrayRequired", right);
				}
			}
			case 9:
			{
				// Date with number and date with time use their dedicated builders with flag true,
				// the date first. A date facing a date-time range or range array becomes
				// ToArray(ToDateTimeRange(date)). Facing a date-time array, it is converted to
				// date-time and then wrapped ToArray.
				switch (right.valueType.value())
				{
					case 6:
						return buildDateArithmetic(expr, left, right, true);

					case 10:
						return buildDateAndTimeArithmetic(expr, left, right, true);

					case 4105:
						right = convertToArray(right);
						break;

					case 4111:
						right = convertToArray(right);
						// fall through
					case 12303:
						return buildBinaryOperation(expr, convertToArray(convertToDateTimeRange(left)), right);

					case 8201:
						return buildBinaryOperation(expr, convertToArray(left), right);

					case 8207:
						return buildBinaryOperation(expr, convertToArray(convertToDateTime(left)), right);

					case 12297:
						break;

					default:
						throw newFormulaError("NumberOrTimeRequired", right);
				}
				return buildBinaryOperation(expr, convertToRangeArray(left), right);
			}
			case 10:
			{
				// This is the date case mirrored for time. Number and date scalars use the
				// dedicated builders, and the date-and-time builder receives the date first with
				// false, because the written order was swapped.
				switch (right.valueType.value())
				{
					case 6:
						return buildTimeArithmetic(expr, left, right, true);

					case 9:
						return buildDateAndTimeArithmetic(expr, right, left, false);

					case 4106:
						right = convertToArray(right);
						break;

					case 8202:
						return buildBinaryOperation(expr, convertToArray(left), right);

					case 12298:
						break;

					default:
						throw newFormulaError("NumberOrDateRequired", right);
				}
				return buildBinaryOperation(expr, convertToRangeArray(left), right);
			}
			case 11:
			{
				// Strings combine only with strings. Two scalars go to buildStringArithmetic;
				// collections take the usual ToArray or range-array wrapping.
				switch (right.valueType.value())
				{
					case 11:
						return buildStringArithmetic(expr, left, right);

					case 4107:
						right = convertToArray(right);
						break;

					case 8203:
						return buildBinaryOperation(expr, convertToArray(left), right);

					case 12299:
						break;

					default:
						throw newFormulaError("StringRequired", right);
				}
				return buildBinaryOperation(expr, convertToRangeArray(left), right);
			}
			case 15:
			{
				// With a date-time on the left, a number goes to buildDateTimeArithmetic with
				// true. A date range (4105) is wrapped ToArray and, like a date range array
				// (12297), reaches the last line. There the right side is converted to date-time
				// and the left wrapped ToRange and ToArray.
				switch (right.valueType.value())
				{
					case 6:
						return buildDateTimeArithmetic(expr, left, right, true);

					case 4105:
						right = convertToArray(right);
						break;

					case 4111:
						right = convertToArray(right);
						// fall through
					case 12303:
						return buildBinaryOperation(expr, convertToRangeArray(left), right);

					case 8201:
						return buildBinaryOperation(expr, convertToArray(left), convertToDateTime(right));

					case 8207:
						return buildBinaryOperation(expr, convertToArray(left), right);

					case 12297:
						break;

					default:
						throw newFormulaError("NumberOrDateTimeRequired", right);
				}
				return buildBinaryOperation(expr, convertToRangeArray(left), convertToDateTime(right));
			}
			// Each range-on-the-left case below wraps the left ToArray and the right ToRange then
			// ToArray, whatever shape the right has. Currency or date-time promotion is applied
			// first, as it is for scalars.
			case 4102:
			{
				switch (right.valueType.value())
				{
					case 6:
					case 4102:
					case 8198:
					case 12294:
						return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));

					case 7:
					case 4103:
					case 8199:
					case 12295:
						return buildBinaryOperation(expr,
								convertToArray(convertToCurrency(left)), convertToRangeArray(right));

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
			}
			// For a currency range on the left, any number-based right operand is wrapped
			// ToCurrency before the shared return.
			case 4103:
			{
				switch (right.valueType.value())
				{
					case 6:
					case 4102:
					case 8198:
					case 12294:
						right = convertToCurrency(right);
						break;

					case 7:
					case 4103:
					case 8199:
					case 12295:
						break;

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
				return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));
			}
			case 4105:
			{
				switch (right.valueType.value())
				{
					case 9:
					case 4105:
					case 8201:
					case 12297:
						return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));

					case 15:
					case 4111:
					case 8207:
					case 12303:
						return buildBinaryOperation(expr, convertToArray(convertToDateTime(left)), convertToRangeArray(right));

					default:
						throw newFormulaError("DateArrayRequired", right);
				}
			}
			case 4106:
			{
				switch (right.valueType.value())
				{
					case 10:
					case 4106:
					case 8202:
					case 12298:
						return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));

					default:
						throw newFormulaError("TimeArrayRequired", right);
				}
			}
			case 4107:
			{
				switch (right.valueType.value())
				{
					case 11:
					case 4107:
					case 8203:
					case 12299:
						return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));

					default:
						throw newFormulaError("StringArrayRequired", right);
				}
			}
			// For a date-time range on the left, a date-based right operand is first turned into a
			// date-time range with ToDateTimeRange.
			case 4111:
			{
				switch (right.valueType.value())
				{
					case 9:
					case 4105:
					case 8201:
					case 12297:
						right = convertToDateTimeRange(right);
						break;

					case 15:
					case 4111:
					case 8207:
					case 12303:
						break;

					default:
						throw newFormulaError("DateTimeArrayRequired", right);
				}
				return buildBinaryOperation(expr, convertToArray(left), convertToRangeArray(right));
			}
			// With an array on the left, a scalar right is wrapped ToArray. A range right is
			// wrapped ToArray while the left is wrapped ToRange, and a range array right needs
			// only the left ToRange. Two number arrays pass unchanged.
			case 8198:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToArray(right);
						break;

					case 7:
						right = convertToArray(right);
						// fall through
					case 8199:
						return buildBinaryOperation(expr, convertToCurrency(left), right);

					case 4102:
						right = convertToArray(right);
						// fall through
					case 12294:
						return buildBinaryOperation(expr, convertToRange(left), right);

					case 4103:
						right = convertToArray(right);
						// fall through
					case 12295:
						return buildBinaryOperation(expr, convertToRange(convertToCurrency(left)),
								right);

					case 8198:
						break;

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// For a currency array on the left, number right operands are made currency. Scalars
			// (6 after ToCurrency, or 7) then take ToArray, and 8198 after ToCurrency also passes
			// through convertToArray, which leaves an array-typed node as it is.
			case 8199:
			{
				switch (right.valueType.value())
				{
					case 6:
					case 8198:
						right = convertToCurrency(right);
						// fall through
					case 7:
						right = convertToArray(right);
						break;

					case 4102:
					case 12294:
						right = convertToCurrency(right);
						// fall through
					case 4103:
					case 12295:
						return buildBinaryOperation(expr, convertToRange(left), convertToArray(right));

					case 8199:
						break;

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// A boolean array combines only with another boolean array or with a scalar boolean
			// wrapped ToArray.
			case 8200:
			{
				switch (right.valueType.value())
				{
					case 8:
						right = convertToArray(right);
						break;

					case 8200:
						break;

					default:
						throw newFormulaError("BooleanArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a date array on the left, a date-time right operand converts the left to
			// date-time. A range right operand adds ToRange to the left, or ToDateTimeRange when
			// the range holds date-times.
			case 8201:
			{
				switch (right.valueType.value())
				{
					case 9:
						right = convertToArray(right);
						break;

					case 15:
						right = convertToArray(right);
						// fall through
					case 8207:
						return buildBinaryOperation(expr, convertToDateTime(left), right);

					case 4105:
						right = convertToArray(right);
						// fall through
					case 12297:
						return buildBinaryOperation(expr, convertToRange(left), right);

					case 4111:
						right = convertToArray(right);
						// fall through
					case 12303:
						return buildBinaryOperation(expr, convertToDateTimeRange(left), right);

					case 8201:
						break;

					default:
						throw newFormulaError("DateArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// The time array case, and the string array case below, follow the number-array
			// pattern without any type promotion.
			case 8202:
			{
				switch (right.valueType.value())
				{
					case 10:
						right = convertToArray(right);
						break;

					case 4106:
						right = convertToArray(right);
						// fall through
					case 12298:
						return buildBinaryOperation(expr, convertToRange(left), right);

					case 8202:
						break;

					default:
						throw newFormulaError("TimeArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			case 8203:
			{
				switch (right.valueType.value())
				{
					case 11:
						right = convertToArray(right);
						break;

					case 4107:
						right = convertToArray(right);
						// fall through
					case 12299:
						return buildBinaryOperation(expr, convertToRange(left), right);

					case 8203:
						break;

					default:
						throw newFormulaError("StringArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a date-time array on the left, date right operands are converted to date-time
			// first. Scalars then take ToArray; ranges take ToArray while the left takes ToRange.
			case 8207:
			{
				switch (right.valueType.value())
				{
					case 9:
					case 8201:
						right = convertToDateTime(right);
						// fall through
					case 15:
						right = convertToArray(right);
						break;

					case 4105:
					case 12297:
						right = convertToDateTime(right);
						// fall through
					case 4111:
					case 12303:
						return buildBinaryOperation(expr, convertToRange(left), convertToArray(right));

					case 8207:
						break;

					default:
						throw newFormulaError("DateTimeArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a number range array on the left, scalars, ranges and arrays on the right are
			// wrapped ToRange and ToArray. When the right side holds currency, the left is
			// converted with ToCurrency instead of staying number.
			case 12294:
			{
				switch (right.valueType.value())
				{
					case 6:
					case 4102:
					case 8198:
						right = convertToRangeArray(right);
						break;

					case 7:
					case 4103:
					case 8199:
					case 12295:
						return buildBinaryOperation(expr, convertToCurrency(left), convertToRangeArray(right));

					case 12294:
						break;

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a currency range array on the left, number right operands become currency
			// first. Every right operand that is not already a currency range array is then
			// wrapped ToRange and ToArray.
			case 12295:
			{
				switch (right.valueType.value())
				{
					case 6:
					case 4102:
					case 8198:
					case 12294:
						right = convertToCurrency(right);
						// fall through
					case 7:
					case 4103:
					case 8199:
						right = convertToRangeArray(right);
						break;

					case 12295:
						break;

					default:
						throw newFormulaError("NumericArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a date range array on the left, date right operands are lifted to range arrays.
			// A date-time right operand converts the left to date-time instead.
			case 12297:
			{
				switch (right.valueType.value())
				{
					case 9:
					case 4105:
					case 8201:
						right = convertToRangeArray(right);
						break;

					case 15:
					case 4111:
					case 8207:
					case 12303:
						return buildBinaryOperation(expr, convertToDateTime(left), convertToRangeArray(right));

					case 12297:
						break;

					default:
						throw newFormulaError("DateArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			case 12298:
			{
				switch (right.valueType.value())
				{
					case 10:
					case 4106:
					case 8202:
						right = convertToRangeArray(right);
						break;

					case 12298:
						break;

					default:
						throw newFormulaError("TimeArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			case 12299:
			{
				switch (right.valueType.value())
				{
					case 11:
					case 4107:
					case 8203:
						right = convertToRangeArray(right);
						break;

					case 12299:
						break;

					default:
						throw newFormulaError("StringArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			// With a date-time range array on the left, date right operands are made date-time
			// ranges and then, by fall-through, lifted with ToRange and ToArray.
			case 12303:
			{
				switch (right.valueType.value())
				{
					case 9:
					case 4105:
					case 8201:
					case 12297:
						right = convertToDateTimeRange(right);
						// fall through
					case 15:
					case 4111:
					case 8207:
						right = convertToRangeArray(right);
						break;

					case 12303:
						break;

					default:
						throw newFormulaError("DateTimeArrayRequired", right);
				}
				return buildBinaryOperation(expr, left, right);
			}
			default:
				// Codes without a case, such as any boolean range, end here, and the left operand
				// is named in the error.
				throw newFormulaError("ValueRequired", left);
		}
	}

	/**
	 * currency is false only for the number-number pair. Every other accepted pair reaches this
	 * builder with both sides currency-typed and passes true.
	 */
	abstract ExpressionNode buildNumericArithmetic(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean currency) throws FormulaException;

	/**
	 * The left argument is always the date. flag is true when the date was written first and false
	 * when translateBinaryArithmetic swapped the operands.
	 */
	abstract ExpressionNode buildDateArithmetic(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	/**
	 * Here left is always the date and right the time. flag again tells whether that matches the
	 * written order.
	 */
	abstract ExpressionNode buildDateAndTimeArithmetic(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	/**
	 * As with dates, left is always the time or date-time value, and flag is false when the
	 * operands were swapped to put it there.
	 */
	abstract ExpressionNode buildTimeArithmetic(BinaryOperatorNode expr,
			ExpressionNode left, ExpressionNode right, boolean flag) throws FormulaException;

	abstract ExpressionNode buildDateTimeArithmetic(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	abstract ExpressionNode buildStringArithmetic(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	/**
	 * Receives the operands after all wrapping. The translator makes no further check before this
	 * call.
	 */
	abstract ExpressionNode buildBinaryOperation(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateScalarBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Only scalars are accepted. Any range, array or range array on the left fails with
		// ScalarRequired, and on the right with the key for the left operand's type.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildScalarBinary(expr, left, right, false);

					case 7:
						return buildScalarBinary(expr, convertToCurrency(left), right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildScalarBinary(expr, left, right, true);
			}
			case 9:
			{
				switch (right.valueType.value())
				{
					// A date with a number goes to buildDateDifference, and a date with a date to
					// buildDateDateBinary. A number on the left never reaches these, since the
					// number case accepts only numbers and currency.
					case 6:
						return buildDateDifference(expr, left, right);

					case 9:
						return buildDateDateBinary(expr, left, right);

					// A date facing a date-time is converted with plain ToDateTime, not the
					// end-of-day form, and the pair is handled as two date-times.
					case 15:
						return buildDateTimeBinary(expr, convertToDateTime(left), right);

					default:
						throw newFormulaError("NumberOrDateRequired", right);
				}
			}
			case 10:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildTimeNumberBinary(expr, left, right);

					case 10:
						return buildTimeTimeBinary(expr, left, right);

					default:
						throw newFormulaError("NumberOrTimeRequired", right);
				}
			}
			case 15:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildDateTimeNumber(expr, left, right);

					case 9:
						// A date on the right of a date-time is converted the same way and then
						// shares the date-time pair builder.
						right = convertToDateTime(right);
						break;

					case 15:
						break;

					default:
						throw newFormulaError("NumberOrDateTimeRequired", right);
				}
				return buildDateTimeBinary(expr, left, right);
			}
			default:
				throw newFormulaError("ScalarRequired", left);
		}
	}

	abstract ExpressionNode buildScalarBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean currency) throws FormulaException;

	abstract ExpressionNode buildDateDifference(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildDateDateBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildTimeNumberBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildTimeTimeBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildDateTimeNumber(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildDateTimeBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateIntegerBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// No operand is converted here; the currency flag alone marks that one side is currency.
		// Number-number passes false, number-currency and currency-number pass true, and
		// currency-currency is refused with NumberRequired.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildIntegerBinary(expr, left, right, false);

					case 7:
						return buildIntegerBinary(expr, left, right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildIntegerBinary(expr, left, right, true);

					default:
						throw newFormulaError("NumberRequired", right);
				}
			}
			default:
				throw newFormulaError("NumericRequired", left);
		}
	}

	abstract ExpressionNode buildIntegerBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean currency) throws FormulaException;

	private ExpressionNode translateNumericPair(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// The accepted pairs and their flags are: 6,6 false; 7,6 true; 7,7 false. A number on the
		// left with currency on the right is refused with NumberRequired, and operands are never
		// converted.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildNumericPair(expr, left, right, false);

					default:
						throw newFormulaError("NumberRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildNumericPair(expr, left, right, true);

					case 7:
						return buildNumericPair(expr, left, right, false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			default:
				throw newFormulaError("NumericRequired", left);
		}
	}

	abstract ExpressionNode buildNumericPair(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean currency) throws FormulaException;

	private ExpressionNode translateNumericCompare(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Number-number passes false, and currency on the left with number or currency on the
		// right passes true. A currency right operand after a number left fails with
		// NumberRequired.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildNumericCompare(expr, left, right, false);

					default:
						throw newFormulaError("NumberRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildNumericCompare(expr, left, right, true);

					case 7:
						return buildNumericCompare(expr, left, right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			default:
				throw newFormulaError("NumericRequired", left);
		}
	}

	abstract ExpressionNode buildNumericCompare(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean currency) throws FormulaException;

	private ExpressionNode translateNumberBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Only plain numbers are accepted, on both sides; currency and collections fail with
		// NumberRequired.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildNumberBinary(expr, left, right);

					default:
						throw newFormulaError("NumberRequired", right);
				}
			}
			default:
				throw newFormulaError("NumberRequired", left);
		}
	}

	abstract ExpressionNode buildNumberBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateAddOperation(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Both operands are turned into text and the result is translated as an Add node.
		switch (left.valueType.value())
		{
			// Every scalar type other than string is accepted, boolean included. Ranges and arrays
			// fail with ValueRequired.
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 15:
				left = convertToText(left);
				break;

			case 11:
				break;

			default:
				throw newFormulaError("ValueRequired", left);
		}

		switch (right.valueType.value())
		{
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 15:
				right = convertToText(right);
				break;

			case 11:
				break;

			default:
				throw newFormulaError("ValueRequired", right);
		}

		// The new node copies expr as its template but carries the Add type. translateNode then
		// runs on it, so the already translated operands are translated a second time under that
		// type's handler.
		BinaryOperatorNode newExpr = new BinaryOperatorNode(expr, ExpressionNodeType.Add);
		newExpr.setLeftOperand(left);
		newExpr.setRightOperand(right);
		return translateNode(newExpr);
	}

	private ExpressionNode translateComparison(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Four builders are chosen by the shape of the non-scalar side: two scalars go to
		// buildSameTypeComparison, a range to buildComparisonWithFlag, an array to
		// buildComparisonWithOperands, and a range array to buildRangeComparison. The scalar is
		// always passed first; flag true means it was written on the left.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildSameTypeComparison(expr, left, right);

					case 7:
						// A number facing currency is converted to currency in every shape
						// pairing, which is why each currency case here wraps left.
						return buildSameTypeComparison(expr, convertToCurrency(left), right);

					case 4102:
						return buildComparisonWithFlag(expr, left, right, true);

					case 4103:
						return buildComparisonWithFlag(expr, convertToCurrency(left), right, true);

					case 8198:
						return buildComparisonWithOperands(expr, left, right, true);

					case 8199:
						return buildComparisonWithOperands(expr, convertToCurrency(left), right,
								true);

					case 12294:
						return buildRangeComparison(expr, left, right, true);

					case 12295:
						return buildRangeComparison(expr, convertToCurrency(left), right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					case 4102:
						right = convertToCurrency(right);
						// fall through
					case 4103:
						return buildComparisonWithFlag(expr, left, right, true);

					case 8198:
						right = convertToCurrency(right);
						// fall through
					case 8199:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12294:
						right = convertToCurrency(right);
						// fall through
					case 12295:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildSameTypeComparison(expr, left, right);
			}
			// Booleans compare only with booleans or boolean arrays; boolean ranges are refused.
			case 8:
			{
				switch (right.valueType.value())
				{
					case 8:
						return buildSameTypeComparison(expr, left, right);

					case 8200:
						return buildComparisonWithOperands(expr, left, right, true);

					default:
						throw newFormulaError("BooleanRequired", right);
				}
			}
			case 9:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildSameTypeComparison(expr, left, right);

					case 15:
						// A scalar date facing a scalar date-time is not compared as two scalars.
						// The date becomes ToDateTime(ToRange(date)) and goes second with false,
						// the way a range would. Left 15 with right 9 below applies the same
						// conversion to the right side and passes true.
						return buildComparisonWithFlag(expr, right, convertToDateTime(convertToRange(left)), false);

					case 4105:
						return buildComparisonWithFlag(expr, left, right, true);

					case 4111:
						return buildComparisonWithFlag(expr, convertToDateTime(left), right, true);

					case 8201:
						return buildComparisonWithOperands(expr, left, right, true);

					case 8207:
						return buildComparisonWithOperands(expr, convertToDateTime(left), right, true);

					case 12297:
						return buildRangeComparison(expr, left, right, true);

					case 12303:
						return buildRangeComparison(expr, convertToDateTime(left), right, true);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 10:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildSameTypeComparison(expr, left, right);

					case 4106:
						return buildComparisonWithFlag(expr, left, right, true);

					case 8202:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12298:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 11:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildSameTypeComparison(expr, left, right);

					case 4107:
						return buildComparisonWithFlag(expr, left, right, true);

					case 8203:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12299:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 15:
			{
				switch (right.valueType.value())
				{
					// Date right operands are lifted to date-time: a scalar date is wrapped
					// ToRange and falls into 4105, and a date array is wrapped ToRange, falls into
					// 12297 and goes to buildRangeComparison. A date-time is never compared with a
					// plain date or date array.
					case 9:
						right = convertToRange(right);
						// fall through
					case 4105:
						right = convertToDateTime(right);
						break;

					case 15:
						return buildSameTypeComparison(expr, left, right);

					case 4111:
						break;

					case 8201:
						right = convertToRange(right);
						// fall through
					case 12297:
						right = convertToDateTime(right);
						// fall through
					case 12303:
						return buildRangeComparison(expr, left, right, true);

					case 8207:
						return buildComparisonWithOperands(expr, left, right, true);

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildComparisonWithFlag(expr, left, right, true);
			}
			// Here and in every later case, a collection on the left accepts only a scalar on the
			// right. The operands are swapped so the scalar comes first with flag false, and
			// collections on both sides are refused.
			case 4102:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildComparisonWithFlag(expr, right, left, false);

					case 7:
						return buildComparisonWithFlag(expr, right, convertToCurrency(left), false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 4103:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildComparisonWithFlag(expr, right, left, false);
			}
			case 4105:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildComparisonWithFlag(expr, right, left, false);

					case 15:
						return buildComparisonWithFlag(expr, right, convertToDateTime(left), false);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 4106:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildComparisonWithFlag(expr, right, left, false);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 4107:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildComparisonWithFlag(expr, right, left, false);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 4111:
			{
				switch (right.valueType.value())
				{
					case 9:
						// A scalar date is converted to date-time so it can be compared with the
						// date-time range.
						right = convertToDateTime(right);
						break;

					case 15:
						break;

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildComparisonWithFlag(expr, right, left, false);
			}
			// Arrays on the left mirror the ranges above but use buildComparisonWithOperands.
			case 8198:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildComparisonWithOperands(expr, right, left, false);

					case 7:
						return buildComparisonWithOperands(expr, right, convertToCurrency(left), false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 8199:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildComparisonWithOperands(expr, right, left, false);
			}
			case 8200:
			{
				switch (right.valueType.value())
				{
					case 8:
						return buildComparisonWithOperands(expr, right, left, false);

					default:
						throw newFormulaError("BooleanRequired", right);
				}
			}
			case 8201:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildComparisonWithOperands(expr, right, left, false);

					case 15:
						return buildComparisonWithOperands(expr, right, convertToDateTime(left), false);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 8202:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildComparisonWithOperands(expr, right, left, false);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 8203:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildComparisonWithOperands(expr, right, left, false);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 8207:
			{
				switch (right.valueType.value())
				{
					case 9:
						right = convertToDateTime(right);
						break;

					case 15:
						break;

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildComparisonWithOperands(expr, right, left, false);
			}
			// Range arrays on the left use buildRangeComparison with the same swap and false flag.
			case 12294:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildRangeComparison(expr, right, left, false);

					case 7:
						return buildRangeComparison(expr, right, convertToCurrency(left), false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 12295:
			{
				switch (right.valueType.value())
				{
					case 6:
						right = convertToCurrency(right);
						break;

					case 7:
						break;

					default:
						throw newFormulaError("NumericRequired", right);
				}
				return buildRangeComparison(expr, right, left, false);
			}
			case 12297:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildRangeComparison(expr, right, left, false);

					case 15:
						return buildRangeComparison(expr, right, convertToDateTime(left), false);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 12298:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildRangeComparison(expr, right, left, false);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 12299:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildRangeComparison(expr, right, left, false);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 12303:
			{
				switch (right.valueType.value())
				{
					case 9:
						right = convertToDateTime(right);
						break;

					case 15:
						break;

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildRangeComparison(expr, right, left, false);
			}
			default:
				// Unmatched left codes, such as any boolean range, end here.
				throw newFormulaError("ValueRequired", left);
		}
	}

	private ExpressionNode translateRangeBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// The left must be a scalar. The right must be a range, array or range array of a
		// compatible type, except for a string pair and a scalar date facing a date-time. Builders
		// and flags match translateComparison.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 4102:
						return buildComparisonWithFlag(expr, left, right, true);

					case 4103:
						return buildComparisonWithFlag(expr, convertToCurrency(left), right, true);

					case 8198:
						return buildComparisonWithOperands(expr, left, right, true);

					case 8199:
						return buildComparisonWithOperands(expr, convertToCurrency(left), right,
								true);

					case 12294:
						return buildRangeComparison(expr, left, right, true);

					case 12295:
						return buildRangeComparison(expr, convertToCurrency(left), right, true);

					default:
						throw newFormulaError("NumericRangeOrArrayRequired", right);
				}
			}
			case 7:
			{
				// With a currency left, number collections on the right are made currency. Ranges
				// then reach buildComparisonWithFlag after the switch, while arrays and range
				// arrays return inside it.
				switch (right.valueType.value())
				{
					case 4102:
						right = convertToCurrency(right);
						break;

					case 4103:
						break;

					case 8198:
						right = convertToCurrency(right);
						// fall through
					case 8199:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12294:
						right = convertToCurrency(right);
						// fall through
					case 12295:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("NumericRangeOrArrayRequired", right);
				}
				return buildComparisonWithFlag(expr, left, right, true);
			}
			case 8:
			{
				switch (right.valueType.value())
				{
					case 8200:
						return buildComparisonWithOperands(expr, left, right, true);

					default:
						throw newFormulaError("BooleanArrayRequired", right);
				}
			}
			case 9:
			{
				switch (right.valueType.value())
				{
					case 4105:
						return buildComparisonWithFlag(expr, left, right, true);

					case 4111:
						return buildComparisonWithFlag(expr, convertToDateTime(left), right, true);

					case 8201:
						return buildComparisonWithOperands(expr, left, right, true);

					case 8207:
						return buildComparisonWithOperands(expr, convertToDateTime(left), right, true);

					case 12297:
						return buildRangeComparison(expr, left, right, true);

					case 12303:
						return buildRangeComparison(expr, convertToDateTime(left), right, true);

					default:
						throw newFormulaError("DateRangeOrArrayRequired", right);
				}
			}
			case 10:
			{
				switch (right.valueType.value())
				{
					case 4106:
						return buildComparisonWithFlag(expr, left, right, true);

					case 8202:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12298:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("TimeRangeOrArrayRequired", right);
				}
			}
			case 11:
			{
				switch (right.valueType.value())
				{
					case 11:
						// Two strings are the one scalar pair accepted here, and they go to
						// buildStringPair.
						return buildStringPair(expr, left, right);

					case 4107:
						return buildComparisonWithFlag(expr, left, right, true);

					case 8203:
						return buildComparisonWithOperands(expr, left, right, true);

					case 12299:
						return buildRangeComparison(expr, left, right, true);

					default:
						throw newFormulaError("StringOrRangeOrArrayRequired", right);
				}
			}
			case 15:
			{
				switch (right.valueType.value())
				{
					case 9:
						// A scalar date on the right of a date-time is accepted here: it is
						// wrapped ToRange and converted to date-time, then compared as a date-time
						// range.
						right = convertToRange(right);
						// fall through
					case 4105:
						right = convertToDateTime(right);
						break;

					case 4111:
						break;

					case 8201:
						right = convertToRange(right);
						// fall through
					case 12297:
						right = convertToDateTime(right);
						// fall through
					case 12303:
						return buildRangeComparison(expr, left, right, true);

					case 8207:
						return buildComparisonWithOperands(expr, left, right, true);

					default:
						throw newFormulaError("DateTimeRangeOrArrayRequired", right);
				}
				return buildComparisonWithFlag(expr, left, right, true);
			}
			default:
				throw newFormulaError("ValueRequired", left);
		}
	}

	private ExpressionNode translateEqualityBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Only scalars against scalars or ranges are accepted. Arrays and range arrays on either
		// side fail, and a boolean left operand falls to the default with NonBooleanRequired. The
		// scalar goes first, with flag false when it was written on the right.
		switch (left.valueType.value())
		{
			case 6:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildSameTypeEquality(expr, left, right);

					case 7:
						return buildSameTypeEquality(expr, convertToCurrency(left), right);

					case 4102:
						return buildEqualityWithFlag(expr, left, right, true);

					case 4103:
						return buildEqualityWithFlag(expr, convertToCurrency(left), right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 7:
			{
				switch (right.valueType.value())
				{
					// Number facing currency converts whichever side is the number, whether it
					// stands on the left or the right.
					case 6:
						return buildSameTypeEquality(expr, left, convertToCurrency(right));

					case 7:
						return buildSameTypeEquality(expr, left, right);

					case 4102:
						return buildEqualityWithFlag(expr, left, convertToCurrency(right), true);

					case 4103:
						return buildEqualityWithFlag(expr, left, right, true);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 9:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildSameTypeEquality(expr, left, right);

					case 15:
						// A date facing a date-time is handled as in translateComparison: the date
						// becomes a date-time range, and the date-time goes first with false.
						return buildEqualityWithFlag(expr, right, convertToDateTime(convertToRange(left)), false);

					case 4105:
						return buildEqualityWithFlag(expr, left, right, true);

					case 4111:
						return buildEqualityWithFlag(expr, convertToDateTime(left), right, true);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 10:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildSameTypeEquality(expr, left, right);

					case 4106:
						return buildEqualityWithFlag(expr, left, right, true);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 11:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildSameTypeEquality(expr, left, right);

					case 4107:
						return buildEqualityWithFlag(expr, left, right, true);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 15:
			{
				switch (right.valueType.value())
				{
					case 9:
						right = convertToRange(right);
						// fall through
					case 4105:
						right = convertToDateTime(right);
						break;

					case 15:
						return buildSameTypeEquality(expr, left, right);

					case 4111:
						break;

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildEqualityWithFlag(expr, left, right, true);
			}
			case 4102:
			{
				// With a range on the left and a scalar on the right, the operands are swapped. A
				// currency scalar converts a number range to currency, and in the 4103 case below
				// a number scalar is converted instead.
				switch (right.valueType.value())
				{
					case 6:
						return buildEqualityWithFlag(expr, right, left, false);

					case 7:
						return buildEqualityWithFlag(expr, right, convertToCurrency(left), false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 4103:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildEqualityWithFlag(expr, convertToCurrency(right), left, false);

					case 7:
						return buildEqualityWithFlag(expr, right, left, false);

					default:
						throw newFormulaError("NumericRequired", right);
				}
			}
			case 4105:
			{
				switch (right.valueType.value())
				{
					case 9:
						return buildEqualityWithFlag(expr, right, left, false);

					case 15:
						return buildEqualityWithFlag(expr, right, convertToDateTime(left), false);

					default:
						throw newFormulaError("DateRequired", right);
				}
			}
			case 4106:
			{
				switch (right.valueType.value())
				{
					case 10:
						return buildEqualityWithFlag(expr, right, left, false);

					default:
						throw newFormulaError("TimeRequired", right);
				}
			}
			case 4107:
			{
				switch (right.valueType.value())
				{
					case 11:
						return buildEqualityWithFlag(expr, right, left, false);

					default:
						throw newFormulaError("StringRequired", right);
				}
			}
			case 4111:
			{
				switch (right.valueType.value())
				{
					case 9:
						right = convertToDateTime(right);
						break;

					case 15:
						break;

					default:
						throw newFormulaError("DateTimeRequired", right);
				}
				return buildEqualityWithFlag(expr, right, left, false);
			}
			default:
				// Boolean scalars, boolean ranges and every array or range array reach this
				// default.
				throw newFormulaError("NonBooleanRequired", left);
		}
	}

	abstract ExpressionNode buildSameTypeComparison(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildSameTypeEquality(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	/**
	 * translateComparison, translateRangeBinary and translateEqualityBinary's sibling builder all
	 * pass the scalar side as left and the collection as right.
	 */
	abstract ExpressionNode buildComparisonWithFlag(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	abstract ExpressionNode buildComparisonWithOperands(BinaryOperatorNode expr,
			ExpressionNode left, ExpressionNode right, boolean flag) throws FormulaException;

	abstract ExpressionNode buildRangeComparison(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	abstract ExpressionNode buildStringPair(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildEqualityWithFlag(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right, boolean flag) throws FormulaException;

	ExpressionNode translateSameTypeBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Boolean, array and range operands are refused first, left before right, so the error
		// names the left operand when both are bad. Testing the base type catches boolean
		// collections as well.
		if ((left.valueType.getBaseFormulaValueType() == FormulaValueType.bool)
				|| (left.valueType.isArray()) || (left.valueType.isRange()))
		{
			throw newFormulaError("NonBooleanRequired", left);
		}

		if ((right.valueType.getBaseFormulaValueType() == FormulaValueType.bool)
				|| (right.valueType.isArray()) || (right.valueType.isRange()))
		{
			throw newFormulaError("NonBooleanRequired", right);
		}

		// Differing types are reconciled only for number with currency and date with date-time.
		// Any other mismatch, such as string with number, fails with IncompatibleOperands naming
		// the right operand.
		if (left.valueType != right.valueType)
		{
			if (left.valueType == FormulaValueType.number
					&& right.valueType == FormulaValueType.currency)
			{
				left = convertToCurrency(left);
			}
			else if (left.valueType == FormulaValueType.currency
					&& right.valueType == FormulaValueType.number)
			{
				right = convertToCurrency(right);
			}
			else if (left.valueType == FormulaValueType.date
					&& right.valueType == FormulaValueType.dateTime)
			{
				left = convertToDateTime(left);
			}
			else if (left.valueType == FormulaValueType.dateTime
					&& right.valueType == FormulaValueType.date)
			{
				// A date on the right of a date-time is converted with ToEndOfDayDateTime, while a
				// date on the left gets plain ToDateTime, so the two written orders convert the
				// date differently.
				right = convertToEndOfDayDateTime(right);
			}
			else
			{
				throw newFormulaError("IncompatibleOperands", right);
			}
		}
		return buildSameTypeBinary(expr, left, right);
	}

	ExpressionNode translateScalarUnary(UnaryOperatorNode expr) throws FormulaException
	{
		ExpressionNode operand = translateNode(expr.getOperand());
		if (operand == null) { return null; }

		// Only collections are refused. A boolean scalar passes here, unlike in
		// translateSameTypeBinary, even though the error key names booleans.
		if (operand.valueType.isArray() || (operand.valueType.isRange()))
		{
			throw newFormulaError("NonBooleanRequired", operand);
		}

		return buildScalarUnary(expr, operand);
	}

	abstract ExpressionNode buildSameTypeBinary(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildScalarUnary(UnaryOperatorNode expr, ExpressionNode operand)
			throws FormulaException;

	private ExpressionNode translateParent(ParentNode expr) throws FormulaException
	{
		int count = expr.size();

		// Children are translated in order into a pooled array. The finally block returns that
		// array to ArrayPool on every exit, including the early null return and a thrown
		// FormulaException.
		ExpressionNode[] ta = ArrayPool.borrowExpressionNodes(count, environment);
		try
		{
			for (int i = 0; i < count; i++)
			{
				ExpressionNode operand = expr.get(i);
				operand = translateRightOperandArray(operand, ta);

				// a child that translates to null makes the whole node null
				if (operand == null) { return null; }

				ta[i] = operand;
			}
			// buildParent receives the pooled array itself, which is released as soon as it
			// returns. A builder that kept the array would be holding one already handed back to
			// the pool.
			return buildParent(expr, ta);
		}
		finally
		{
			ArrayPool.releaseExpressionNodes(ta, environment);
		}
	}

	abstract ExpressionNode buildParent(ParentNode expr, ExpressionNode[] operands)
			throws FormulaException;

	private ExpressionNode translateRedim(RedimNode expr) throws FormulaException
	{
		// substituteVariableReference rewrites the target before translation, so field (7),
		// variable (14) and subscript (119) targets are translated as their reference node kinds.
		// The dimension is translated normally.
		ExpressionNode variable = substituteVariableReference(expr.getVariable());
		variable = translateNode(variable);

		ExpressionNode dimension = translateNode(expr.getDimension());

		if (variable == null || dimension == null) { return null; }

		// After translation, only a node of type VariableReference is accepted as the target; any
		// other node kind fails with ArrayVariableRequired.
		if (variable.type != ExpressionNodeType.VariableReference)
		{
			throw newFormulaError("ArrayVariableRequired", variable);
		}

		return buildRedim(expr, variable, dimension);
	}

	abstract ExpressionNode buildRedim(RedimNode expr, ExpressionNode variable,
			ExpressionNode dimension) throws FormulaException;

	private ExpressionNode translateSubscript(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Strings, array codes and non-boolean range-array codes can be subscripted, by a number
		// or a number range (4102). Plain ranges and other scalars fail with
		// StringOrArrayRequired.
		switch (left.valueType.value())
		{
			case 11:
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildStringSubscript(expr, left, right);

					case 4102:
						return buildStringRangeSubscript(expr, left, right);

					default:
						throw newFormulaError("NumberOrRangeRequired", right);
				}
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
			{
				switch (right.valueType.value())
				{
					case 6:
						return buildArraySubscript(expr, left, right);

					case 4102:
						return buildArrayRangeSubscript(expr, left, right);

					default:
						throw newFormulaError("NumberOrRangeRequired", right);
				}
			}
			default:
				throw newFormulaError("StringOrArrayRequired", left);
		}
	}

	private ExpressionNode translateSubscriptVariable(BinaryOperatorNode expr)
			throws FormulaException
	{
		// The operands are copied across untranslated and translateSubscript is called directly,
		// so the new node's type never passes through translateNode's switch.
		BinaryOperatorNode newExpr = new BinaryOperatorNode(expr, // expr parameter is the
																	// template for this new
																	// node
				ExpressionNodeType.Subscript);

		newExpr.setLeftOperand(expr.getLeftOperand());
		newExpr.setRightOperand(expr.getRightOperand());

		return translateSubscript(newExpr);
	}

	private ExpressionNode translateArrayIndex(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		// Unlike most binary methods, this one translates the right side with translateNode rather
		// than translateRightOperand, so a subclass's context hook never sees this index.
		ExpressionNode right = translateNode(expr.getRightOperand());

		if (left == null || right == null) { return null; }
		// The left must have an array type and the index must be exactly number. A currency or
		// number-range index fails with NumberRequired.
		if (!left.valueType.isArray()) { throw newFormulaError("ArrayVariableRequired", left); }
		if (right.valueType != FormulaValueType.number) { throw newFormulaError("NumberRequired", right); }

		return buildArrayIndex(expr, left, right);
	}

	abstract ExpressionNode buildStringSubscript(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildStringRangeSubscript(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildArraySubscript(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildArrayRangeSubscript(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildArrayIndex(BinaryOperatorNode expr, ExpressionNode array,
			ExpressionNode index) throws FormulaException;

	private ExpressionNode translateAssignment(BinaryOperatorNode expr)
			throws FormulaException
	{
		// The target is put in reference form before it is translated. The value is translated
		// after the target and gets no type check here.
		ExpressionNode variable = substituteVariableReference(expr.getLeftOperand());
		variable = translateNode(variable);

		ExpressionNode value = translateNode(expr.getRightOperand());
		if (variable == null || value == null) { return null; }

		// Only the node codes that translateNode sends to translateVariableReference (138) and
		// translateArrayIndex (139) can be assigned to.
		switch (variable.type.value())
		{
			case 138:
				return buildVariableAssignment(expr, variable, value);

			case 139:
				return buildSubscriptAssignment(expr, variable, value);

			default:
				throw newFormulaError("VariableRequired", variable);
		}
	}

	abstract ExpressionNode buildVariableAssignment(BinaryOperatorNode expr,
			ExpressionNode variable, ExpressionNode value) throws FormulaException;

	abstract ExpressionNode buildSubscriptAssignment(BinaryOperatorNode expr,
			ExpressionNode target, ExpressionNode value) throws FormulaException;

	abstract ExpressionNode buildMultiOperator(MultiOperatorNode expr) throws FormulaException;

	abstract ExpressionNode buildOrOperation(MultiOperatorNode expr) throws FormulaException;

	private ExpressionNode translateBooleanAnd(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Both sides must be exactly the scalar boolean type. Left is checked first, so it is the
		// one named when both are wrong.
		if (left.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", left); }
		if (right.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", right); }

		return buildBooleanAnd(expr, left, right);
	}

	abstract ExpressionNode buildBooleanAnd(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateBooleanOr(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Same checks and order as translateBooleanAnd.
		if (left.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", left); }
		if (right.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", right); }

		return buildBooleanOr(expr, left, right);
	}

	abstract ExpressionNode buildBooleanOr(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateBooleanXor(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Same checks and order as translateBooleanAnd.
		if (left.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", left); }
		if (right.valueType != FormulaValueType.bool) { throw newFormulaError("BooleanRequired", right); }

		return buildBooleanXor(expr, left, right);
	}

	abstract ExpressionNode buildBooleanXor(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateStringPattern(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// The left must be a plain string. The right may be a string or a string array, and each
		// has its own builder.
		if (left.valueType != FormulaValueType.string) { throw newFormulaError("StringRequired", left); }

		switch (right.valueType.value())
		{
			case 11:
				return buildStringPattern(expr, left, right);

			case 8203:
				return buildStringArrayPattern(expr, left, right);

			default:
				throw newFormulaError("StringOrArrayRequired", right);
		}
	}

	abstract ExpressionNode buildStringPattern(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildStringArrayPattern(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	private ExpressionNode translateStringBinary(BinaryOperatorNode expr)
			throws FormulaException
	{
		ExpressionNode left = translateNode(expr.getLeftOperand());
		ExpressionNode right = translateRightOperand(expr.getRightOperand(), left);
		if (left == null || right == null) { return null; }

		// Same shape as translateStringPattern, but a bad right operand reports StringRequired
		// instead of StringOrArrayRequired.
		if (left.valueType != FormulaValueType.string) { throw newFormulaError("StringRequired", left); }

		switch (right.valueType.value())
		{
			case 11:
				return buildStringOperation(expr, left, right);

			case 8203:
				return buildStringArrayOperation(expr, left, right);

			default:
				throw newFormulaError("StringRequired", right);
		}
	}

	abstract ExpressionNode buildStringOperation(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildStringArrayOperation(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right) throws FormulaException;

	abstract ExpressionNode buildAndOperation(MultiOperatorNode expr) throws FormulaException;

	abstract ExpressionNode buildConcatenation(MultiOperatorNode expr) throws FormulaException;

	abstract ExpressionNode buildParentNode(ParentNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalThree(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalFive(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildParentVariant(ParentNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalSix(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalVariant(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalFour(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildConditionalTwo(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildConditional(ConditionalNode expr) throws FormulaException;

	abstract ExpressionNode buildForCondition(ForConditionNode expr) throws FormulaException;

	abstract ExpressionNode buildLeaf(LeafNode expr) throws FormulaException;

	abstract ExpressionNode buildLeafValue(LeafNode expr) throws FormulaException;

	abstract ExpressionNode buildLeafOther(LeafNode expr) throws FormulaException;

	abstract ExpressionNode buildOptionLoop(OptionLoopNode expr) throws FormulaException;

	abstract ExpressionNode buildCustomFunction(CustomFunctionDefinitionNode expr)
			throws FormulaException;

	ExpressionNode translateFunction(FunctionNode expr) throws FormulaException
	{
		int count = expr.size();

		// As in translateParent, children are translated in order into a pooled array that the
		// finally block releases. buildFunction receives that same pooled array.
		ExpressionNode[] ta = ArrayPool.borrowExpressionNodes(count, environment);

		try
		{
			for (int i = 0; i < count; i++)
			{
				ExpressionNode operand = expr.get(i);
				operand = translateRightOperandArray(operand, ta);

				// a child that translates to null makes the whole node null
				if (operand == null) { return null; }

				ta[i] = operand;
			}
			return buildFunction(expr, ta);
		}
		finally
		{
			ArrayPool.releaseExpressionNodes(ta, environment);
		}
	}

	abstract ExpressionNode buildFunction(FunctionNode expr, ExpressionNode[] operands)
			throws FormulaException;

	// /////////////////////////////////
	// Expression building helpers
	// /////////////////////////////////

	static ExpressionNode convertToCurrency(ExpressionNode expr)
	{
		// A node whose base type is already currency is returned unchanged in any shape. Otherwise
		// the node must be numeric, as the assertion checks.
		if (expr.valueType.getBaseFormulaValueType() == FormulaValueType.currency) { return expr; }
		CrystalAssert.assertTrue(expr.valueType.isNumeric());

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the
															// template for this new node
				expr, ExpressionNodeType.ToCurrency);

		newExpr.setOperand(expr);

		// The wrapper keeps the operand's container shape, and the range-array test comes before
		// the array and range tests. For example, a number array node comes back wrapped
		// ToCurrency with type currencyArray.
		newExpr.valueType = expr.valueType.isRangeArray() ? FormulaValueType.currencyRangeArray
				: expr.valueType.isArray() ? FormulaValueType.currencyArray
						: expr.valueType.isRange() ? FormulaValueType.currencyRange
								: FormulaValueType.currency;
		return newExpr;
	}

	static ExpressionNode convertToDateTime(ExpressionNode expr)
	{
		// Mirrors convertToCurrency for dates: a date-time in any shape passes through, and
		// anything whose base type is not date trips the assertion.
		if (expr.valueType.getBaseFormulaValueType() == FormulaValueType.dateTime) { return expr; }
		CrystalAssert.assertTrue(expr.valueType.getBaseFormulaValueType() == FormulaValueType.date);

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the
															// template for this new node
				expr, ExpressionNodeType.ToDateTime);

		newExpr.setOperand(expr);

		newExpr.valueType = expr.valueType.isRangeArray() ? FormulaValueType.dateTimeRangeArray
				: expr.valueType.isArray() ? FormulaValueType.dateTimeArray
						: expr.valueType.isRange() ? FormulaValueType.dateTimeRange
								: FormulaValueType.dateTime;
		return newExpr;
	}

	static ExpressionNode convertToEndOfDayDateTime(ExpressionNode expr)
	{
		// Unlike convertToDateTime, this compares exact types, so only a scalar dateTime passes
		// and only a scalar date may be wrapped; the result is always a scalar dateTime.
		if (expr.valueType == FormulaValueType.dateTime) { return expr; }
		CrystalAssert.assertTrue(expr.valueType == FormulaValueType.date);

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the
															// template for this new node
				expr, ExpressionNodeType.ToEndOfDayDateTime);

		newExpr.setOperand(expr);

		newExpr.valueType = FormulaValueType.dateTime;
		return newExpr;
	}

	static ExpressionNode convertToDateTimeRange(ExpressionNode expr)
	{
		// The node is returned unchanged when getNonArrayFormulaValueType gives dateTimeRange.
		// Otherwise any date-based node is wrapped, and only isArray decides the result: a scalar
		// date becomes dateTimeRange, a date array becomes dateTimeRangeArray.
		if (expr.valueType.getNonArrayFormulaValueType() == FormulaValueType.dateTimeRange) { return expr; }
		CrystalAssert.assertTrue(expr.valueType.getBaseFormulaValueType() == FormulaValueType.date);

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the
															// template for this new node
				expr, ExpressionNodeType.ToDateTimeRange);

		newExpr.setOperand(expr);

		newExpr.valueType = expr.valueType.isArray() ? FormulaValueType.dateTimeRangeArray
				: FormulaValueType.dateTimeRange;
		return newExpr;
	}

	ExpressionNode convertToText(ExpressionNode operand)
	{
		// Strings are returned as they are, and other operands must be scalars. The ToText node is
		// bound to the totext function group looked up for the formula's current syntax, takes the
		// operand as its only argument and has string as its value type.
		if (operand.valueType == FormulaValueType.string) { return operand; }
		CrystalAssert.assertTrue(!operand.valueType.isRange() && !operand.valueType.isArray());

		String functionName = "totext";
		FormulaInfo.Syntax syntax = environment.getFormulaInfo().getSyntax();
		ParserSymbol symbol = environment.getFormulaService().getFunctionManager().lookupFunctionGroup(
				functionName, syntax);

		FunctionNode fn = new FunctionNode(operand, // expr parameter is the template for this new
													// node
				"ToText", symbol);

		fn.add(operand);

		fn.valueType = FormulaValueType.string;
		return fn;
	}

	ExpressionNode convertToRange(ExpressionNode expr) throws FormulaException
	{
		// Ranges pass unchanged. A boolean base type is refused with a formula error rather than
		// an assertion, which is why this method and convertToRangeArray declare FormulaException.
		// The result type comes from the operand's getRangeFormulaValueType.
		if (expr.valueType.isRange()) { return expr; }
		if (expr.valueType.getBaseFormulaValueType() == FormulaValueType.bool) { throw newFormulaError("NonBooleanRequired", expr); }

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the template for
															// this new node
				expr, ExpressionNodeType.ToRange);

		newExpr.setOperand(expr);

		newExpr.valueType = expr.valueType.getRangeFormulaValueType();
		return newExpr;
	}

	ExpressionNode convertToArray(ExpressionNode expr)
	{
		// Any array type is returned as it is. Otherwise the node is wrapped ToArray with the
		// operand's getArrayFormulaValueType, and no base-type check is made.
		if (expr.valueType.isArray()) { return expr; }

		UnaryOperatorNode newExpr = new UnaryOperatorNode( // expr parameter is the template for
															// this new node
				expr, ExpressionNodeType.ToArray);

		newExpr.setOperand(expr);
		newExpr.valueType = expr.valueType.getArrayFormulaValueType();
		return newExpr;
	}

	ExpressionNode convertToRangeArray(ExpressionNode expr) throws FormulaException
	{
		// Range comes first, then array. A scalar date, for example, becomes
		// ToArray(ToRange(date)), while a node that is already a range only gains ToArray.
		return convertToArray(convertToRange(expr));
	}

	static ExpressionNode substituteVariableReference(ExpressionNode expr)
	{
		// A new node is returned only for the three codes below; anything else comes back as the
		// same object. The subscript case rewrites its left side recursively, so nested subscripts
		// reach the underlying field or variable, and the index is kept as it is.
		switch (expr.type.value())
		{
			case 7:
				return new FieldReferenceNode((FieldValueNode) expr);

			case 14:
				return new VariableNode((VariableNode) expr,
						ExpressionNodeType.VariableReference);

			case 119:
			{
				BinaryOperatorNode newExpr = new BinaryOperatorNode( // expr parameter is the
																		// template for this
																		// new node
						(BinaryOperatorNode) expr,
						ExpressionNodeType.SubscriptVariableReference);

				newExpr
						.setLeftOperand(substituteVariableReference(((BinaryOperatorNode) expr)
								.getLeftOperand()));

				newExpr.setRightOperand(((BinaryOperatorNode) expr).getRightOperand());
				return newExpr;
			}
			default:
				return expr;
		}
	}

	public ExpressionNode coerceTo(ExpressionNode operand, FormulaValueType type)
			throws FormulaException
	{
		// Compensate for optional operands.
		if (operand == null) { return null; }

		// Already the target value type?
		if (operand.valueType == type || type == FormulaValueType.unknown) { return operand; }

		// Compensate for type conversions.
		FormulaValueType operandEType = operand.valueType.getBaseFormulaValueType();
		// Conversions run in a fixed order: currency, range, date-time, array. Range comes before
		// date-time so convertToDateTime sees a range and yields dateTimeRange, and array comes
		// last so ToArray wraps the finished value. For example, a scalar number coerced to a
		// currency type that reports isRange and isArray becomes ToArray(ToRange(ToCurrency(n))).
		FormulaValueType typeEType = type.getBaseFormulaValueType();

		if ((operandEType == FormulaValueType.number) && (typeEType == FormulaValueType.currency))
		{
			operand = convertToCurrency(operand);
			operandEType = FormulaValueType.currency;
		}

		if (type.isRange())
		{
			operand = convertToRange(operand);
		}

		if ((operandEType == FormulaValueType.date)
				&& (typeEType == FormulaValueType.dateTime))
		{
			operand = convertToDateTime(operand);
			operandEType = FormulaValueType.dateTime;
		}

		if (type.isArray())
		{
			operand = convertToArray(operand);
		}

		// Pairs with no rule get only the shape wrappers, and no error is raised here. A string
		// coerced to number, for instance, comes back unchanged.
		return operand;
	}

	// /////////////////////////////////////
	// Expression manipulation helpers
	// /////////////////////////////////////

	static boolean haveSameChildren(ParentNode expr, ExpressionNodeList children)
	{
		// Children are compared by reference, so an equal but separately built child counts as
		// different and leads the callers to build a new node.
		if (expr.size() != children.size()) { return false; }

		for (int i = 0, count = expr.size(); i < count; i++)
		{
			if (expr.get(i) != children.get(i)) { return false; }
		}
		return true;
	}

	static boolean haveSameChildrenArray(ParentNode expr, ExpressionNode[] children)
	{
		// Same identity check as haveSameChildren, for an array of children.
		if (expr.size() != children.length) { return false; }

		for (int i = 0, count = expr.size(); i < count; i++)
		{
			if (expr.get(i) != children[i]) { return false; }
		}
		return true;
	}

	static UnaryOperatorNode withOperand(UnaryOperatorNode expr, ExpressionNode operand)
	{
		// The same node is returned when the operand is the identical object. Otherwise a deep
		// copy receives the new operand, and the original node is left untouched.
		if (operand == expr.getOperand()) { return expr; }

		UnaryOperatorNode newExpr = (UnaryOperatorNode) expr.deepCopy();

		newExpr.setOperand(operand);
		return newExpr;
	}

	static BinaryOperatorNode withOperands(BinaryOperatorNode expr, ExpressionNode left,
			ExpressionNode right)
	{
		// Reuse needs both operands to be the identical objects. Otherwise the node is deep-copied
		// and both operands are set on the copy.
		if (left == expr.getLeftOperand() && right == expr.getRightOperand()) { return expr; }

		BinaryOperatorNode newExpr = (BinaryOperatorNode) expr.deepCopy();

		newExpr.setLeftOperand(left);
		newExpr.setRightOperand(right);
		return newExpr;
	}

	/** Construct a MultiOperator <em>only</em> if needed */
	static ExpressionNode makeMultiOperator(MultiOperatorNode template,
			ExpressionNodeList operands)
	{
		// A single operand is returned bare, with no wrapper. An empty list is not special-cased:
		// the template is reused only if it also has no children, and otherwise a new node wraps
		// the empty list.
		if (operands.size() == 1) { return operands.get(0); }

		// Reuse an existing MultiOperator node?
		if (haveSameChildren(template, operands)) { return template; }

		// Construct a new MultiOperator node.
		return new MultiOperatorNode(template, // Template for the newly constructed
												// MultiOperator node.
				operands);
	}

	/** Construct a MultiOperator <em>only</em> if needed */
	static ExpressionNode makeMultiOperatorArray(MultiOperatorNode template,
			ExpressionNode[] operands)
	{
		// Same three outcomes as makeMultiOperator, for an array of operands.
		if (operands.length == 1) { return operands[0]; }

		// Reuse an existing MultiOperator node?
		if (haveSameChildrenArray(template, operands)) { return template; }

		// Construct a new MultiOperator node.
		return new MultiOperatorNode(template, // Template for the newly constructed
												// MultiOperator node.
				operands);
	}

	// /////////////////////////////////
	// Error reporting helpers
	// /////////////////////////////////

	FormulaException newFormulaError(String key, ExpressionNode expr)
	{
		// Shorthand for the common case with neither message parameters nor a cause.
		return newFormulaErrorFull(key, (String[]) null, (Throwable) null, expr);
	}

	FormulaException newFormulaErrorWithArgs(String key, String[] params,
			ExpressionNode expr)
	{
		return newFormulaErrorFull(key, params, (Throwable) null, expr);
	}

	FormulaException newFormulaErrorWithCause(String key, Throwable innerException,
			ExpressionNode expr)
	{
		return newFormulaErrorFull(key, (String[]) null, innerException, expr);
	}

	FormulaException newFormulaErrorFull(String key, String[] params,
			Throwable innerException, ExpressionNode expr)
	{
		// Every error carries the environment and the offending node, and the key selects the
		// message text from the resource factory.
		return new FormulaException(FormulaResources.getResourcesFactory(), // Localization
																			// resource
																			// factory.
				key, // The key into the localization resources for the error message.
				params, // Parameters for the error message.
				innerException, // The exception wrapped by the formula error.
				environment, // The current formula environment.
				expr // The expression node for the error message.
		);
	}

	FormulaException wrapFormulaError(CrystalException err, ExpressionNode node)
	{
		// An existing CrystalException is kept as the wrapped error instead of building a new
		// message from a key.
		return new FormulaException(err, // The error being wrapped.
				environment, // The current formula environment.
				node // The erring expression node.
		);
	}
}
