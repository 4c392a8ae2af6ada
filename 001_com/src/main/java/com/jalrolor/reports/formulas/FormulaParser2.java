package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;

import java.util.Locale;

abstract class FormulaParser2 extends FormulaParser {

	static final Locale US_LOCALE = Locale.US;

	// opening and closing tokens of a subscript, and the error reported when
	// the closing token is missing.
	private final ExpressionNodeType separatorType;
	private final ExpressionNodeType terminatorType;
	private final String terminatorError;

	FormulaParser2(FormulaEnvironment env, ExpressionNodeType separatorType, ExpressionNodeType terminatorType, String terminatorError) {
		super(env);
		this.separatorType = separatorType;
		this.terminatorType = terminatorType;
		this.terminatorError = terminatorError;
	}

	@Override
	public ExpressionNode parse() throws FormulaException {
		// The flag is set before any parsing, so a parse that fails cannot be retried on the same
		// instance.
		if (this.parsed)
			throw new IllegalStateException("parse () has already been invoked.");
		this.parsed = true;
		this.source = new BooleanLiteralTable(this.text);

		ExpressionNode root;
		// A custom function body has its own grammar and goes through a separate entry point.
		if (this.environment.getFormula().isCustomFunction()) {
			root = parseCustomFunctionBody();
		} else {
			root = parseStatement();
		}

		// The root always starts at offset 0, whatever its first token's start was.
		root.startPos = 0; // first element
		// Everything must be consumed; leftover tokens, such as a second operator at a level that
		// takes only one, end here as an error.
		if (this.node.nodeType != ExpressionNodeType.EndOfText) {
			this.node.endPos = this.source.position(); // endExcl
			error("ParserError_EndOfExprExpected");
		}

		return root;
	}

	/**
	 * Parses a loop clause that may occur in an 'option' statement. The 'option'
	 * token must be the current token. In the case of success, scanToken() is
	 * applied.
	 *
	 * @return the loop option node.
	 */
	ExpressionNode parseOptionLoop() throws FormulaException {
		// The caller must have left the 'option' token current; it is used as the position source
		// of the result.
		CrystalAssert.assertTrue(this.node.nodeType == ExpressionNodeType.Option);
		ExpressionNode option = this.node;
		scanToken();

		if (this.node.nodeType != ExpressionNodeType.Loop) {
			throwError("ParserError_KeywordExpected", "loop");
		}
		scanToken();

		// The count must be a literal integer NumberValue greater than zero, so 'option loop 5'
		// gives maxLoop 5 and 0, -1 or 2.5 are rejected.
		if (!(this.node instanceof ValueNode)) {
			error("ParserError_PositiveIntegerExpected");
		}
		FormulaValue value = ((ValueNode) this.node).getFormulaValue();
		if (!(value instanceof NumberValue)) {
			error("ParserError_PositiveIntegerExpected");
		}
		NumberValue nv = (NumberValue) value;
		if (!nv.isIntegerValue()) {
			error("ParserError_PositiveIntegerExpected");
		}
		int maxLoop = nv.getInt();
		if (maxLoop <= 0) {
			error("ParserError_PositiveIntegerExpected");
		}

		ExpressionNode loop = new OptionLoopNode(option, maxLoop);
		// The end is taken from the number token before advancing past it.
		loop.endPos = this.node.endPos;
		scanToken();
		return loop;
	}

	/**
	 * Parses the body of a formula.
	 */
	abstract ExpressionNode parseStatement() throws FormulaException;

	/**
	 * Parses the body of a custom function.
	 */
	abstract ExpressionNode parseCustomFunctionBody() throws FormulaException;

	/**
	 * Entry point for a full expression. Each level below parses its operands with the next one
	 * down, so later levels bind tighter: or, and, comparison, additive, multiplicative, exponent,
	 * concat, range, equality, comparison chain, not, like, unary prefix, unary, then subscripted
	 * primaries.
	 */
	ExpressionNode parseLogicalOperand() throws FormulaException {
		return parseOr();
	}

	/**
	 * The operand steps are instance fields because they call instance methods of this parser.
	 */
	private final FormulaParserBase orOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseAnd();
		}
	};

	ExpressionNode parseOr() throws FormulaException {
		return parseBinaryLevel(orLevelMatcher, this.orOperandStep);
	}

	private final FormulaParserBase andOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseComparison();
		}
	};

	ExpressionNode parseAnd() throws FormulaException {
		return parseBinaryLevel(andLevelMatcher, this.andOperandStep);
	}

	private static final TokenMatcher orLevelMatcher = new TokenMatcher(TokenType.OR_LEVEL, true);

	private static final TokenMatcher andLevelMatcher = new TokenMatcher(TokenType.AND_LEVEL, true);

	private final FormulaParserBase comparisonOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseAdditive();
		}
	};

	ExpressionNode parseComparison() throws FormulaException {
		return parseBinaryLevel(andMatcher, this.comparisonOperandStep);
	}

	private static final TokenMatcher andMatcher = new TokenMatcher(TokenType.AND, true);

	private final FormulaParserBase additiveOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseMultiplicative();
		}
	};

	ExpressionNode parseAdditive() throws FormulaException {
		return parseBinaryLevel(additiveLevelMatcher, this.additiveOperandStep);
	}

	private static final TokenMatcher additiveLevelMatcher = new TokenMatcher(TokenType.ADDITIVE_LEVEL, true);

	private final FormulaParserBase multiplicativeOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseExponent();
		}
	};

	ExpressionNode parseMultiplicative() throws FormulaException {
		return parseBinaryLevel(multiplicativeLevelMatcher, this.multiplicativeOperandStep);
	}

	private static final TokenMatcher multiplicativeLevelMatcher = new TokenMatcher(TokenType.MULTIPLICATIVE_LEVEL, true);

	private final FormulaParserBase exponentOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseConcat();
		}
	};

	ExpressionNode parseExponent() throws FormulaException {
		return parseBinaryLevel(unaryMatcher, this.exponentOperandStep);
	}

	/**
	 * The false flag makes the level non-repeatable: at most one operator is taken, and a second
	 * one is left for an enclosing level.
	 */
	private static final TokenMatcher unaryMatcher = new TokenMatcher(TokenType.UNARY, false);

	private final FormulaParserBase concatOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseRange();
		}
	};

	ExpressionNode parseConcat() throws FormulaException {
		return parseBinaryLevel(concatLevelMatcher, this.concatOperandStep);
	}

	private static final TokenMatcher concatLevelMatcher = new TokenMatcher(TokenType.CONCAT_LEVEL, false);

	private final FormulaParserBase rangeOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseEquality();
		}
	};

	ExpressionNode parseRange() throws FormulaException {
		return parseBinaryLevel(rangeLevelMatcher, this.rangeOperandStep);
	}

	private static final TokenMatcher rangeLevelMatcher = new TokenMatcher(TokenType.RANGE_LEVEL, true);

	private final FormulaParserBase equalityOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseComparisonChain();
		}
	};

	ExpressionNode parseEquality() throws FormulaException {
		return parseBinaryLevel(equalityMatcher, this.equalityOperandStep);
	}

	private static final TokenMatcher equalityMatcher = new TokenMatcher(TokenType.EQUALITY, false);

	private final FormulaParserBase unaryOperandStep2 = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseNotLevel();
		}
	};

	ExpressionNode parseComparisonChain() throws FormulaException {
		return parseBinaryLevel(comparisonMatcher, this.unaryOperandStep2);
	}

	private static final TokenMatcher comparisonMatcher = new TokenMatcher(TokenType.COMPARISON, true);

	private final FormulaParserBase likeOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseLike();
		}
	};

	ExpressionNode parseNotLevel() throws FormulaException {
		return parseBinaryLevel(powerMatcher, this.likeOperandStep);
	}

	private static final TokenMatcher powerMatcher = new TokenMatcher(TokenType.POWER, true);

	private final FormulaParserBase unaryPrefixOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseUnaryPrefix();
		}
	};

	ExpressionNode parseLike() throws FormulaException {
		return parseBinaryLevel(concatMatcher, this.unaryPrefixOperandStep);
	}

	private static final TokenMatcher concatMatcher = new TokenMatcher(TokenType.CONCAT, true);

	private final FormulaParserBase unaryOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseUnary();
		}
	};

	ExpressionNode parseUnaryPrefix() throws FormulaException {
		return parseBinaryLevel(multiplicativeMatcher, this.unaryOperandStep);
	}

	private static final TokenMatcher multiplicativeMatcher = new TokenMatcher(TokenType.MULTIPLICATIVE, true);

	/**
	 * @return a non-null expression if success
	 */
	ExpressionNode parseUnary() throws FormulaException {
		// Token types not listed in the switch keep their own type as the operator.
		if (this.unaryPrefixMatcher.matches(this.node.nodeType)) {
			switch (this.node.nodeType.value()) {
			case 44:
				this.node = new RetypedTokenNode(this.node, ExpressionNodeType.Identity);
				break;

			case 45:
				this.node = new RetypedTokenNode(this.node, ExpressionNodeType.Negate);
				break;

			// must be followed by a comparison operator; the resulting node
			// keeps the start position of the first token.
			case 55:
				// The resulting node keeps the start of the first token, not of the comparison
				// token that replaces it.
				final int operatorPos = this.node.startPos;
				scanToken();
				switch (this.node.nodeType.value()) {
				case 57:
					this.node = new RetypedTokenNode(this.node, ExpressionNodeType.RangeUpTo_);
					break;
				case 58:
					this.node = new RetypedTokenNode(this.node, ExpressionNodeType.RangeUpFrom_);
					break;
				case 59:
					this.node = new RetypedTokenNode(this.node, ExpressionNodeType.RangeUpFrom);
					break;
				case 60:
					this.node = new RetypedTokenNode(this.node, ExpressionNodeType.RangeUpTo);
					break;
				default:
					error("ParserError_IsComparisonOperatorExpected");
					break;
				}
				this.node.startPos = operatorPos;
				break;
			}
			ExpressionNode operator = this.node;
			scanToken();

			// Recursion lets prefixes stack: '- - 3' folds inner to -3 and then outer to 3.
			ExpressionNode a = parseUnary();
			if (a.isEmptyExpression()) {
				error("ParserError_FactorExpected");
			}

			// In some cases, we may want to evaluate at compile-time.
			if (a.nodeType == ExpressionNodeType.Value && ((ValueNode) a).getFormulaValue() instanceof NumericValue
					&& (operator.nodeType == ExpressionNodeType.Identity || operator.nodeType == ExpressionNodeType.Negate || operator.nodeType == ExpressionNodeType.ToCurrency)) {
				ValueNode result = (ValueNode) a;
				result.startPos = operator.startPos;
				if (operator.nodeType == ExpressionNodeType.Negate) {
					double doubleValue = -((NumericValue) result.getFormulaValue()).getScaledDouble();
					result = new ValueNode(result, NumericValue.fromScaledDouble(doubleValue, result.valueType));
				} else if (operator.nodeType == ExpressionNodeType.ToCurrency) {
					result = new ValueNode(result, result.getFormulaValue().coerceToCurrency());
					result.valueType = FormulaValueType.currency;
				}
				// Set again because the node may have been replaced above, so the result starts at
				// the operator either way.
				result.startPos = operator.startPos;
				return result;
			}

			a = new UnaryOperatorNode(operator, a);
			return a;
		}

		return parseUnaryPrimary();
	}

	private static final TokenMatcher unaryPrefixMatcher = new TokenMatcher(TokenType.UNARY_PREFIX, false);

	private static final TokenMatcher additiveMatcher = new TokenMatcher(TokenType.ADDITIVE, true);

	private static final TokenMatcher spareMatcher = new TokenMatcher(TokenType.SPARE_LEVEL, true);

	private final FormulaParserBase subscriptOperandStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseSubscripted();
		}
	};

	/**
	 * Parses a chain of optionally-subscripted primaries.
	 */
	ExpressionNode parseUnaryPrimary() throws FormulaException {
		return parseBinaryLevel(additiveMatcher, this.subscriptOperandStep);
	}

	/**
	 * @param useParent
	 *            optional parent node that receives the arguments
	 * @return the single argument, or the parent with all arguments added.
	 */
	ExpressionNode parseArguments(ParentNode useParent) throws FormulaException {
		// An empty first argument yields no arguments: the parent unchanged, or the empty
		// expression.
		ExpressionNode a = parseLogicalOperand();
		if (a.isEmptyExpression()) {
			return useParent == null ? a : useParent;
		}
		// The list node is created from the first comma token, so a single argument is returned
		// bare unless a parent was given; a trailing comma is an error.
		while (this.node.nodeType == ExpressionNodeType.Comma) {
			if (useParent == null) {
				useParent = OperatorNode.listForToken(this.node);
			}
			useParent.add(a);
			scanToken();
			a = parseLogicalOperand();
			if (a.isEmptyExpression())
				error("ParserError_FactorExpected");
		}
		if (useParent == null)
			return a;
		else {
			useParent.add(a);
			return useParent;
		}
	}

	/**
	 * This method will accumulate operands parsed by the next-precedence level
	 * while the current token matches operatorTest.
	 *
	 * @return a new expression if at least one operator was matched, or whatever
	 *         expression was returned by the contextOperator. The result will be
	 *         an empty expression if the contextOperator failed.
	 */
	ExpressionNode parseBinaryLevel(TokenMatcher operatorTest, FormulaParserBase contextOperator) throws FormulaException {
		// An empty first operand is returned as is so the caller decides whether it is an error;
		// an empty operand after an operator is always an error.
		ExpressionNode a = contextOperator.parseOperand();

		OperatorNode result = null;

		// couldn't get a, so return the empty expression.
		if (a.isEmptyExpression())
			return a;

		while (operatorTest.matches(this.node.nodeType)) {
			ExpressionNode operator = this.node;

			// The first operator creates the node and takes the left operand; later operators go
			// through OperatorNode.chain.
			if (result == null) {
				result = OperatorNode.forToken(operator, operator.nodeType);
				result.add(a);
			} else
				result = OperatorNode.chain(result, operator);

			scanToken();

			a = contextOperator.parseOperand();
			if (a.isEmptyExpression())
				error("ParserError_FactorExpected");

			result.add(a);

			if (!operatorTest.repeatable) {
				break;
			}
		}

		return (result == null) ? a : result;
	}

	private final FormulaParserBase primaryStep = new FormulaParserBase() {
		public ExpressionNode parseOperand() throws FormulaException {
			return parseLogicalOperand();
		}
	};

	ExpressionNode parseSubscripted() throws FormulaException {
		ExpressionNode e = parsePrimary();
		if (e.isEmptyExpression())
			return e;

		// Variable values get their own subscript node type; the subscript count is unbounded.
		e = parseChain(e.nodeType == ExpressionNodeType.VariableValue ? ExpressionNodeType.SubscriptVariableValue : ExpressionNodeType.Subscript, e, Integer.MAX_VALUE);
		return e;
	}

	/**
	 * Parses subscripts following the operand, each enclosed by the opening and
	 * closing tokens given to the constructor.
	 *
	 * @param maxCount
	 *            the maximum number of subscripts to parse
	 * @return a non-empty expression. In the case of success, scanToken() is
	 *         applied.
	 */
	ExpressionNode parseChain(ExpressionNodeType separatorType, ExpressionNode operand, int maxCount) throws FormulaException {
		// The separatorType parameter is the node type to build and hides the field; the field is
		// the opening token tested below.
		ExpressionNode a = operand;
		ExpressionNode b;
		int count = 0;
		while (this.node.nodeType == this.separatorType && count < maxCount) {
			scanToken();
			b = parseLogicalOperand();
			if (b.isEmptyExpression()) {
				error("ParserError_FactorExpected");
			}
			if (this.node.nodeType != this.terminatorType) {
				error(this.terminatorError);
			}
			// Nodes nest to the left, so a[1][2] becomes Subscript(Subscript(a, 1), 2), positioned
			// on the closing token.
			a = new BinaryOperatorNode(this.node, separatorType, a, b);
			count++;
			scanToken();
		}

		return a;
	}

	/**
	 * @param a
	 *            A non-empty expression.
	 * @return A non-empty expression. In the case of success, scanToken() is
	 *         applied.
	 */
	ExpressionNode parseAssignment(ExpressionNode a) throws FormulaException {
		// Both the Assign and the Equal token produce an Assign node.
		CrystalAssert.assertTrue(this.node.nodeType == ExpressionNodeType.Assign || this.node.nodeType == ExpressionNodeType.Equal);

		ExpressionNode operator = this.node;
		ExpressionNode b;
		scanToken();

		b = parseLogicalOperand();
		if (b.isEmptyExpression())
			error("ParserError_FactorExpected");

		b = new BinaryOperatorNode(operator, ExpressionNodeType.Assign, a, b);
		return b;
	}

	/**
	 * @param func
	 *            A non-empty expression with the function name.
	 * @return func, with any arguments added. In the case of success,
	 *         scanToken() is applied.
	 */
	ExpressionNode parseFunctionCall(FunctionNode func) throws FormulaException {
		CrystalAssert.assertTrue(this.node.nodeType == ExpressionNodeType.Function);
		scanToken();
		// Without parentheses the function is returned with no arguments, and the token after the
		// name stays current.
		if (this.node.nodeType != ExpressionNodeType.LParenthesis) {
			return func;
		}

		scanToken();
		parseArguments(func);

		if (this.node.nodeType != ExpressionNodeType.RParenthesis) {
			error("ParserError_RParenthesisExpected");
		}

		// The call ends at its closing parenthesis.
		func.endPos = this.node.endPos;
		scanToken();

		return func;
	}

	/**
	 * @param allowArray
	 *            Whether array declarations are permitted.
	 * @return A non-null valueType in the case of a successful parse. If the first
	 *         token is invalid, null. If the syntax is valid syntax for a
	 *         declaration but is semantically invalid, will report an error.
	 */
	FormulaValueType parseValueType(boolean allowArray) throws FormulaException {
		// Get the header and advance
		FormulaValueType valueType;
		switch (this.node.nodeType.value()) {
		case 20:
			valueType = FormulaValueType.number;
			break;
		case 21:
			valueType = FormulaValueType.currency;
			break;
		case 22:
			valueType = FormulaValueType.bool;
			break;
		case 23:
			valueType = FormulaValueType.date;
			break;
		case 24:
			valueType = FormulaValueType.time;
			break;
		case 25:
			valueType = FormulaValueType.dateTime;
			break;
		case 26:
			valueType = FormulaValueType.string;
			break;
		default:
			// An unknown first token returns null without consuming it, so the caller can try
			// something else.
			return null;
		}
		scanToken();

		// Now check to see if a range is specified
		if (this.node.nodeType == ExpressionNodeType.RangeDecl) {
			// Only the listed value types have a range form; a boolean range is reported as an
			// error.
			switch (valueType.value()) {
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 15:
				valueType = valueType.getRangeFormulaValueType();
				break;
			case 8:
				error("ParserError_BadBooleanRange");
			default:
				CrystalAssert.assertTrue(false);
				break;
			}
			scanToken();
		}

		// Now check to see if an array is specified
		if (allowArray && this.node.nodeType == ExpressionNodeType.ArrayDecl) {
			valueType = valueType.getArrayFormulaValueType();
			scanToken();
		}

		return valueType;
	}

	abstract ExpressionNode parsePrimary() throws FormulaException;
}
