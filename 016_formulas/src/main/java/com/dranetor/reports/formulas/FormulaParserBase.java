package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

import java.util.Locale;

/**
 * <code>"FormulaParserBase"</code> holds the parsing shared by the formula syntaxes:
 * operators, argument lists, subscripts, assignments, function arguments and type declarations.
 */
abstract class FormulaParserBase extends BaseParser {

	/**
	 * Locale to use for all of the comparisons
	 */
	static final Locale US_LOCALE = Locale.US;
	
	/**
	 * Token that opens a separated operator, e.g. the '[' of x[y]
	 */
	private final ExpressionNodeType separatorType;

	/**
	 * Token that closes a separated operator, e.g. the ']' of x[y]
	 */
	private final ExpressionNodeType operatorType;

	/**
	 * Error reported when the closing token of a separated operator is missing
	 */
	private final String errorKey;
	
	// operator matchers
	private static final NodeTypeFilter orMatcher         = new NodeTypeFilter(ExpressionNodeTypeSet.implicationOps,    true);
	/**
	 * Each filter pairs a token set with the precedence level whose method passes it to
	 * parseBinaryChain below. The level a filter serves is fixed by those calls, not by the
	 * filter's name. The boolean decides whether that level may chain more than one operator.
	 */
	private static final NodeTypeFilter andMatcher        = new NodeTypeFilter(ExpressionNodeTypeSet.equivalenceOps,    true);
	private static final NodeTypeFilter notMatcher        = new NodeTypeFilter(ExpressionNodeTypeSet.exclusiveOrOps,    true);
	private static final NodeTypeFilter comparisonMatcher = new NodeTypeFilter(ExpressionNodeTypeSet.orOps,             true);	
	private static final NodeTypeFilter concatMatcher     = new NodeTypeFilter(ExpressionNodeTypeSet.andOps,            true);
	private static final NodeTypeFilter addMatcher        = new NodeTypeFilter(ExpressionNodeTypeSet.equalityOps,       false);
	private static final NodeTypeFilter multiplyMatcher   = new NodeTypeFilter(ExpressionNodeTypeSet.comparisonOps,     false);
	private static final NodeTypeFilter powerMatcher      = new NodeTypeFilter(ExpressionNodeTypeSet.concatOps,          true);
	private static final NodeTypeFilter equalityMatcher   = new NodeTypeFilter(ExpressionNodeTypeSet.rangeOps,           false);
	private static final NodeTypeFilter rangeMatcher      = new NodeTypeFilter(ExpressionNodeTypeSet.additiveOps,        true);
	private static final NodeTypeFilter indexMatcher      = new NodeTypeFilter(ExpressionNodeTypeSet.integerDivideOps,   true);
	private static final NodeTypeFilter factorMatcher     = new NodeTypeFilter(ExpressionNodeTypeSet.modOps,             true);
	private static final NodeTypeFilter statementMatcher  = new NodeTypeFilter(ExpressionNodeTypeSet.multiplicativeOps, true);
	/**
	 * This filter is used by parsePrefixExpression, not by parseBinaryChain.
	 */
	private static final NodeTypeFilter unaryMatcher      = new NodeTypeFilter(ExpressionNodeTypeSet.unaryOps,           false);
	private static final NodeTypeFilter subscriptMatcher  = new NodeTypeFilter(ExpressionNodeTypeSet.powerOps,           true);
	private static final NodeTypeFilter assignMatcher     = new NodeTypeFilter(ExpressionNodeTypeSet.commaOps,           true);

	/**
	 * Creates a new <code>"FormulaParserBase"</code>
	 * 
	 * @param env FormulaEnvironment
	 * @param separatorType ExpressionNodeType
	 * @param operatorType ExpressionNodeType
	 * @param errorKey String
	 */
	FormulaParserBase(FormulaEnvironment env, ExpressionNodeType separatorType, ExpressionNodeType operatorType, String errorKey) {
		// The three values are used only by parseSeparatedOperators. They are the opening token,
		// the closing token and the error reported when the closing token is missing.
		super(env);
		this.separatorType = separatorType;
		this.operatorType = operatorType;
		this.errorKey = errorKey;
	}

	/**
	 * Parses the input as a formula.  
	 * 
	 * @return the parsed result
	 * @throws FormulaException - if the input is not a valid formula
	 */
	public ExpressionNode parse() throws FormulaException {
		// A parser is single use. A second call throws instead of reparsing from a fresh
		// CharSource.
		if (this.parsed) {
			throw new IllegalStateException("parse () has already been invoked.");
		}
		this.parsed = true;
		this.charSource = new CharSource(this.formulaText);
		ExpressionNode root;
		// Custom function formulas are parsed as a function body, all others as a statement.
		if (environment.getFormula().isCustomFunction()) {
			root = this.parseCustomFunctionBody();
		} else {
			root = this.parseStatement();
		}
		// The root is made to span from the first character, whatever precedes its first token.
		root.start = 0;
		if (this.currentToken.nodeType != ExpressionNodeType.EndOfText ) {
			// The error token is stretched to the end of the text so the reported span covers all
			// leftover input.
			this.currentToken.end = this.charSource.getLength();
			this.reportError("ParserError_EndOfExprExpected");
		}
		return root;
	}

	
	/**
	 * Creates an <code>OptionLoopNode</code> by parsing an option token followed by
	 * <code>loop</code> and a positive integer.
	 * @return the resulting <code>"OptionLoopNode"</code>
	 * @throws FormulaException if issue a parse error
	 */
	ExpressionNode parseLoopOption() throws FormulaException {
		// Precondition: the current token is the option token, and it becomes the base of the new
		// node.
		Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Option);
		
		ExpressionNode optionLoopNode = this.currentToken; 
		this.nextToken();
		
		
		// parse loop
		if (this.currentToken.nodeType != ExpressionNodeType.Loop) {
			this.reportErrorWithArgument("ParserError_KeywordExpected", "loop"); 
		}
		this.nextToken();
		
		// The loop count must be an integer literal greater than zero. A non-literal, a
		// non-number, a fraction, zero and negatives all report the same error.
		if (!(this.currentToken  instanceof ValueNode)) {
			this.reportError("ParserError_PositiveIntegerExpected");
		}
	
		FormulaValue fv = ((ValueNode)this.currentToken).getFormulaValue();
		if (!(fv instanceof NumberValue)) {
			this.reportError("ParserError_PositiveIntegerExpected");
		}
		NumberValue v = (NumberValue)fv;
		if (!v.isIntegerValue()) {
			this.reportError("ParserError_PositiveIntegerExpected");
		}
		int nLoops = v.getInt();
		
		if (nLoops <= 0) {
			this.reportError("ParserError_PositiveIntegerExpected");
		}
		
		ExpressionNode node = new OptionLoopNode(optionLoopNode, nLoops);
		// The node ends at the count literal, which is consumed next.
		node.end = this.currentToken.end;
		
		this.nextToken();
		return node;
	}

	
	/**
	 * Parses a statement of the language.
	 * 
	 * @return the result of parsing the statement
	 * @throws FormulaException if it was not a legal statement of the language
	 */
	abstract ExpressionNode parseStatement() throws FormulaException;
	
	/**
	 * Parses the text as a custom function.
	 * 
	 * @return the result of parsing
	 * @throws FormulaException if it was not a legal custom function of the language.
	 */
	abstract ExpressionNode parseCustomFunctionBody() throws FormulaException;
	
	
	/**
	 * Parses an expression, starting at the lowest operator precedence.
	 * 
	 * @return the parsed expression
	 * @throws FormulaException if it was not a legal expression of the language.
	 */
	ExpressionNode parseExpression() throws FormulaException {
		// Entry point at the lowest precedence.
		return this.parseOrExpression();
	}

	
	/**
	 * Parses a chain of <code>orMatcher</code> operators over <code>parseAndExpression</code>.
	 * 
	 * @return the parsed result
	 * @throws FormulaException if it was not a legal expression in the language.
	 */
	ExpressionNode parseOrExpression()  throws FormulaException {
		// Each level parses its operands with the next level's step. The order is or, and, not,
		// comparison, concat, add, multiply, power, equality, range, index, boolean, unary, then
		// prefix.
		return this.parseBinaryChain(FormulaParserBase.orMatcher,this.andStep);
	}
    
    /**
     * Parses a chain of <code>andMatcher</code> operators over <code>parseNotExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseAndExpression() throws FormulaException {
	    return this.parseBinaryChain(FormulaParserBase.andMatcher,this.notStep);
	}

    /**
     * Parses a chain of <code>notMatcher</code> operators over <code>parseComparisonExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseNotExpression()  throws FormulaException {
	    return this.parseBinaryChain(FormulaParserBase.notMatcher,this.comparisonStep);
	}

    /**
     * Parses a chain of <code>comparisonMatcher</code> operators over <code>parseConcatExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseComparisonExpression()  throws FormulaException {
	    return this.parseBinaryChain(FormulaParserBase.comparisonMatcher,this.concatStep);
	}
    
    /**
     * Parses a chain of <code>concatMatcher</code> operators over <code>parseAddExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseConcatExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.concatMatcher,this.addStep);
    }
    
    /**
     * Parses at most one <code>addMatcher</code> operator over <code>parseMultiplyExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
    ExpressionNode parseAddExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.addMatcher,this.multiplyStep);
    }
    
    /**
     * Parses at most one <code>multiplyMatcher</code> operator over <code>parsePowerExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseMultiplyExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.multiplyMatcher,this.powerStep);
    }
    
    /**
     * Parses a chain of <code>powerMatcher</code> operators over <code>parseEqualityExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parsePowerExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.powerMatcher,this.equalityStep);
    }
    
    /**
     * Parses at most one <code>equalityMatcher</code> operator over <code>parseRangeExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseEqualityExpression() throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.equalityMatcher,this.rangeStep);
    }
    
    /**
     * Parses a chain of <code>rangeMatcher</code> operators over <code>parseIndexExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseRangeExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.rangeMatcher,this.indexStep);
    }
    
    /**
     * Parses a chain of <code>indexMatcher</code> operators over <code>parseBooleanExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseIndexExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.indexMatcher,this.signedStep);
    }
    
    /**
     * Parses a chain of <code>factorMatcher</code> operators over <code>parseUnaryExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseBooleanExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.factorMatcher,this.booleanStep);
    }
    
    /**
     * Parses a chain of <code>statementMatcher</code> operators over <code>parsePrefixExpression</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseUnaryExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.statementMatcher,this.unaryStep);
    }
    
    /**
     * Parses a chain of <code>subscriptMatcher</code> operators over <code>parseSubscriptedVariable</code>.
     * 
     * @return the parsed result
     * @throws FormulaException if it was not a legal expression in the language.
     */
	ExpressionNode parseAccessExpression()  throws FormulaException {
        return this.parseBinaryChain(FormulaParserBase.subscriptMatcher,this.prefixStep);
    }
	
	
	/**
	 * Parses a possibly empty comma separated list of arguments
	 * 
	 * @param root the root node for the statement.
	 * 
	 * @return the new root node
	 *
	 */
	ExpressionNode parseArguments  (ParentNode root) throws FormulaException {
		// An empty first expression means no arguments. A given root is then returned unchanged,
		// otherwise the empty expression. Example: f() leaves fn with no children.
		ExpressionNode expression = this.parseExpression();
		if ((expression.isEmptyExpression() == true) ) {
			return (root == null) ? expression : root;
		} else {
			while (( this.currentToken.nodeType == ExpressionNodeType.Comma) ) {
					if (root == null) {
						// The comma list is built only at the first comma, so a single argument is
						// returned bare. With a root such as a FunctionNode, arguments are added
						// to it directly, so the call's argument count is its size().
						root = OperatorNode.commaList(this.currentToken);
					}
					root.add(expression);
					this.nextToken();
					expression = this.parseExpression();
					if ((expression.isEmptyExpression() == true) ) {
						// A trailing comma, as in a, reports a missing factor.
						this.reportError("ParserError_FactorExpected");
					}
			}
			if ((root == null) ) {
				return expression;
			} else {
				// The last argument has no following comma, so it is added after the loop.
				root.add(expression);
				return root;
			}
		}
	}
	
	/**
	 * Parses
	 * <pre>  <em>p1</em> &lt;<em>operator</em> <em>p1</em> &gt;* </pre>
	 * repeating only while the matcher allows chaining.
	 * 
	 * @param operatorMatchSet the set of operator tokens to match
	 * @param p1 the step that parses the operands
	 * @return the parsed result
	 * @throws FormulaException if it was not a legal expression in the language.
	 */
	ExpressionNode parseBinaryChain(NodeTypeFilter operatorMatchSet, ParserStep p1) throws FormulaException {
		ExpressionNode expression1 = p1.parse();
		OperatorNode root = null;
		
        // An empty first operand is returned as is, letting callers detect an empty expression.
        if (expression1.isEmptyExpression()) {
            return expression1;
        }

		for (;;) {
		    if (!operatorMatchSet.matches(this.currentToken.nodeType)) {
				break;
			} 
		   
		    ExpressionNode operator = this.currentToken;
			if (root == null) {
				// The first operator wraps the left operand. Later operators at the same level go
				// through extendOperator, which decides how the existing node grows.
				root = OperatorNode.createOperator(operator, operator.nodeType);
				root.add(expression1);
			} else {
				root = OperatorNode.extendOperator(root, operator);
			}
			this.nextToken();
			ExpressionNode expression2 = p1.parse();
            // An operator must be followed by an operand.
            if ((expression2.isEmptyExpression())) {
                this.reportError("ParserError_FactorExpected");
            }
            root.add(expression2);

		    // A non-repeatable level stops after one operator and leaves any further operator to
		    // the caller.
		    if (!operatorMatchSet.repeatable) {
				break;
			}
		}
		return (root == null) ? expression1 : root;
	}


	/**
	 * Parses a prefix operator followed by its operand, or an access expression
	 * if there is no prefix operator.
	 *  
	 * @return the parsed result
	 * @throws FormulaException if it was not a legal expression in the language.
	 */
	ExpressionNode parsePrefixExpression  () throws FormulaException {
		if (FormulaParserBase.unaryMatcher.matches(this.currentToken.nodeType)) {
			switch (this.currentToken.nodeType.value()) {
			// Tokens with values 44 and 45 are retyped to Identity and Negate in prefix position.
			case 44:
				this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.Identity);
				break;
			case 45:
				this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.Negate);
				break;
			// This token starts a two-token operator. The following token picks one of four range
			// types, and any other token reports an error. The merged node keeps the first token's
			// start so it spans both tokens.
			case 55: {
					int x = this.currentToken.start;
					this.nextToken();
					switch (this.currentToken.nodeType.value()) {
					case 57:
						this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.RangeUpTo_);
						break;
					case 58:
						this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.RangeUpFrom_);
						break;
					case 59:
						this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.RangeUpFrom);
						break;
					case 60:
						this.currentToken = new LeafNode(this.currentToken, ExpressionNodeType.RangeUpTo);
						break;
					default:
						this.reportError("ParserError_IsComparisonOperatorExpected");
						break;
					}                            
					this.currentToken.start = x;
				}
				break;
			}
			ExpressionNode operator = this.currentToken;

			this.nextToken();
			// Recursion allows stacked prefixes. Example: - -3 gives a value of -3 from the inner
			// sign, then 3 from the outer one.
			ExpressionNode operand = this.parsePrefixExpression();

			if ((operand.isEmptyExpression() == true)) {
				this.reportError("ParserError_FactorExpected");
			}

			// collapse literal numbers with prefix
			if ((operand.nodeType == ExpressionNodeType.Value) && (((ValueNode)operand).getFormulaValue() instanceof NumericValue)
					&& (operator.nodeType == ExpressionNodeType.Identity || operator.nodeType == ExpressionNodeType.Negate
					|| operator.nodeType == ExpressionNodeType.ToCurrency)) {
				// A sign on a numeric literal is folded into a single ValueNode that starts at the
				// operator. No UnaryOperatorNode is built.
				ValueNode value = (ValueNode)operand;
				value.start = operator.start;
				if (operator.nodeType == ExpressionNodeType.Negate) {
					// Negation is done on the scaled double and keeps the literal's valueType.
					double v = -((NumericValue)value.getFormulaValue()).getScaledDouble();
					value = new ValueNode(value, NumericValue.fromScaledDouble(v, value.valueType));
				} else if (operator.nodeType == ExpressionNodeType.ToCurrency) {
					value = new ValueNode(value, value.getFormulaValue().coerceToCurrency());
					value.valueType = FormulaValueType.currency;
				}
				// The rebuilt node's start is set again rather than relying on what the ValueNode
				// constructor carries over.
				value.start = operator.start;
				return value;
			}

			return new UnaryOperatorNode(operator, operand);
		} else {
			return this.parseAccessExpression();
		}
	}

	
	/**
	 * Parses a factor followed by any number of subscripts.
	 * 
	 * @return the result
	 * @throws FormulaException if the input could not be parsed
	 */
	ExpressionNode parseSubscriptedVariable() throws FormulaException {
		ExpressionNode factor = this.parseFactor();
		if (factor.isEmptyExpression()) {
			return factor;
		} else {
			// a subscripted variable (variable[...[...]]...)
			ExpressionNodeType type = factor.nodeType == ExpressionNodeType.VariableValue ? 
			    ExpressionNodeType.SubscriptVariableValue
			    : ExpressionNodeType.Subscript;
			return this.parseSeparatedOperators(type, factor, Integer.MAX_VALUE);
		}
	}

	
	/**
	 * Parses <em>&lt; <em>separator</em> <em>Expression</em> <em>closing token</em> &gt;</em>
	 * 
	 * @param operatorType used to control the tree structure 
	 * @param initialValue the initial <code>"Node"</code> 
	 * @param maxCount the maximum number of operators to parse
	 * @return the parsed result
	 * @throws FormulaException if it was not a legal expression in the language.
	 */
	ExpressionNode parseSeparatedOperators(ExpressionNodeType operatorType, ExpressionNode initialValue, int maxCount) throws FormulaException {
		ExpressionNode node = initialValue;
	
		int nOperators = 0; // for maxCount
		// Each subscript wraps the node so far, so x[1][2] nests as (x[1])[2].
		while ((this.currentToken.nodeType == this.separatorType)
		       && (nOperators < maxCount)) {
			this.nextToken();
			ExpressionNode expression = this.parseExpression();
			if ((expression.isEmptyExpression() == true)) {
				this.reportError("ParserError_FactorExpected");
			}
			// A missing closing token reports the error key supplied by the subclass.
			if (this.currentToken.nodeType != this.operatorType) {
				this.reportError(this.errorKey);
			}
			// The node is built from the closing token, with the node type passed in. That type is
			// the parameter, not the field of the same name.
			node = new BinaryOperatorNode(this.currentToken, operatorType, node, expression);
			nOperators++;
			this.nextToken();
		}
		return node;
	}

	/**
	 * Parses an assignment
	 * 
	 *  <pre><ul>
	 *  &lt;Assignment&gt; :=  &lt; lvalue &gt; &lt;Assigner&gt; expression
	 *  </ul></pre>
	 *  
	 * @param lValueText the <em>lvalue</em>
	 * @return the root node for the <em>Assignment</em> 
	 * @throws FormulaException if the assignment could not be parsed
	 */
	ExpressionNode parseAssignment(ExpressionNode lValueText)   throws FormulaException {
		// Precondition: either an Assign or an Equal token. Both produce an Assign node.
		Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Assign || this.currentToken.nodeType == ExpressionNodeType.Equal);

		ExpressionNode op = this.currentToken;
		this.nextToken();
		ExpressionNode expression = this.parseExpression();
		if ((expression.isEmptyExpression() == true)) {
			this.reportError("ParserError_FactorExpected");
		}
		return new BinaryOperatorNode(op, ExpressionNodeType.Assign, lValueText, expression);		}
	
	/**
	 * Parses <code>'(' <em>Argument</em> &lt; <code>,</code> <em>Argument</em> &gt; ')'</code> if it's there.
	 *  
	 * @param fn the function node to apply arguments to
	 * @return the root <code>"FunctionNode"</code>
	 * @throws FormulaException if it was not a legal expression in the language.
	 */
	ExpressionNode parseFunctionArguments(FunctionNode fn) throws FormulaException {
		// Precondition: the current token is the function name.
		Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Function);
		this.nextToken();
		// The parentheses are optional. A bare name returns fn with no arguments and its end
		// unchanged.
		if (this.currentToken.nodeType == ExpressionNodeType.LParenthesis) {
			this.nextToken();
			// Arguments are added to fn itself, so the return value is not needed.
			this.parseArguments(fn);
			if ((this.currentToken.nodeType != ExpressionNodeType.RParenthesis) ) {
				this.reportError("ParserError_RParenthesisExpected");
			}
			// The call then spans up to the closing parenthesis.
			fn.end = this.currentToken.end;
			this.nextToken();
		}
		return fn;
	}
	
	/**
	 * Parses a type declaration into a <code>"FormulaValueType"</code>, optionally as a range
	 * and, if allowed, as an array.
	 * 
	 * @param requireArray whether an array declaration may follow the type
	 * @return a {@link FormulaValueType}, or null if the current token is not a type
	 * @throws FormulaException if the input is not a valid type declaration
	 */
	FormulaValueType parseTypeDeclaration(boolean requireArray) throws FormulaException {
		FormulaValueType type;
		// Only these token values name a type. Any other token returns null without consuming it.
		switch (this.currentToken.nodeType.value()) {
		case 22:
			type = FormulaValueType.bool;
			break;
		case 23:
			type = FormulaValueType.date;
			break;
		case 24:
			type = FormulaValueType.time;
			break;
		case 25:
			type = FormulaValueType.dateTime;
			break;
		case 20:
			type = FormulaValueType.number;
			break;
		case 21:
			type = FormulaValueType.currency;
			break;
		case 26:
			type = FormulaValueType.string;						
			break;
		default:
			return null;
		}
		this.nextToken();
		// A range marker is taken before an array marker, so a ranged array is accepted but the
		// reverse order is not.
		if (this.currentToken.nodeType == ExpressionNodeType.RangeDecl) {
			// only basic types can be ranged except for boolean
			switch (type.value()) {
			// Only these type values have a range type.
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 15:
				type = type.getRangeFormulaValueType();
				break;
			case 8:
				this.reportError("ParserError_BadBooleanRange");
			default:
				Assertions.check(false);
			}
			this.nextToken();
		}

		// When no array is allowed, an ArrayDecl token is left for the caller.
		if ((requireArray) && (this.currentToken.nodeType == ExpressionNodeType.ArrayDecl)) {
			type = type.getArrayFormulaValueType();
			this.nextToken();

		}
		return type;
	}

	
	/**
	 * Parses a factor of the desired language.
	 * 
	 * @return the root node for the <em>Factor</em>
	 * @throws FormulaException if the grammar does not match the definition of a factor.
	 */
	abstract ExpressionNode parseFactor()  throws FormulaException;

	// steps that parse the operands of each precedence level
	private final ParserStep andStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseAndExpression();}};
	/**
	 * Each step calls the method in its body, which is not always the method its name suggests.
	 * For example, signedStep parses a boolean expression and prefixStep parses a subscripted
	 * variable.
	 */
	private final ParserStep notStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseNotExpression();}};
	private final ParserStep comparisonStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseComparisonExpression(); }};
	private final ParserStep concatStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseConcatExpression(); }};
	private final ParserStep addStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseAddExpression();}};
	private final ParserStep multiplyStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseMultiplyExpression();}};
	private final ParserStep powerStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parsePowerExpression();}};
	private final ParserStep equalityStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseEqualityExpression();}};
	private final ParserStep rangeStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseRangeExpression(); }};
	private final ParserStep indexStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseIndexExpression();}};
	private final ParserStep signedStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseBooleanExpression();}};
	private final ParserStep unaryStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parsePrefixExpression();}};
	private final ParserStep prefixStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseSubscriptedVariable(); }};
	private final ParserStep expressionStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseExpression();}};
	private final ParserStep booleanStep = new ParserStep () { public ExpressionNode parse() throws FormulaException { return FormulaParserBase.this.parseUnaryExpression(); }};

	
	}
