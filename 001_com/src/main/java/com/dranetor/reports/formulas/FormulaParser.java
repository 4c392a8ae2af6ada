/*
 * Recursive-descent parser that turns formula text into an ExpressionNode tree, leaving top-level
 * grammar, primaries and custom-function bodies to subclasses through abstract hooks. parse() runs
 * once per instance: it opens a CharSource over the formula text and enters either
 * parseCustomFunction or parseVoidContext. The rules share the current token and advance it with
 * nextToken. Binary precedence is a chain of parse methods, each calling parseBinaryLevel with its
 * OperatorLevel and a supplier for the next tighter level, down through parseUnary and parsePower
 * to parseSubscript and parsePrimary. A nested AnnotationParser reads doc-comment tags into the
 * formula's FormulaInfo once the parameter list is known.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class FormulaParser extends ReservedNameChecker {
    /**
     * The three values configure parseBinaryChain: the token type that opens a subscript, the one
     * that must close it, and the error key reported when the closing token is missing.
     */
    FormulaParser(FormulaEnvironment formulaEnvironment, ExpressionNodeType openingType, ExpressionNodeType closingType, String closingErrorKey) {
        super(formulaEnvironment);
        this.openingType = openingType;
        this.closingType = closingType;
        this.closingErrorKey = closingErrorKey;
    }

    /**
     * The one locale object that both LOCALE and NAME_LOCALE refer to.
     */
    static final Locale US_LOCALE = Locale.US;
    /** The locale identifiers and names are lower-cased in. */
    public static final Locale LOCALE = US_LOCALE;
    static final Locale NAME_LOCALE = US_LOCALE;
    private final ExpressionNodeType openingType;
    private final ExpressionNodeType closingType;
    private final String closingErrorKey;
    /**
     * Tag spellings for doc-comment annotations. AnnotationParser matches these same spellings
     * ignoring case, and it treats any trimmed line starting with the prefix as a tag line.
     */
    public static final String ANNOTATION_PREFIX = "@";
    public static final String SYNOPSIS_TAG = "@synopsis";
    public static final String HELP_TEXT_TAG = "@helpText";
    public static final String CATEGORY_TAG = "@category";
    public static final String AUTHOR_TAG = "@author";
    public static final String PARAM_TAG = "@param";
    public static final String PARAM_VALUE_TAG = "@paramValue";

    /**
     * Operator sets for each precedence level, filled in the static block. A set can serve both as
     * a level's membership test and as a part of the BINARY_OPERATORS or CONNECTIVE_OPERATORS
     * unions.
     */
    static final Set<ExpressionNodeType> IMPLIES_OPERATORS;
    static final Set<ExpressionNodeType> EQUIVALENCE_OPERATORS;
    static final Set<ExpressionNodeType> XOR_OPERATORS;
    static final Set<ExpressionNodeType> OR_OPERATORS;
    static final Set<ExpressionNodeType> AND_OPERATORS;
    static final Set<ExpressionNodeType> EQUALITY_OPERATORS;
    static final Set<ExpressionNodeType> RELATIONAL_OPERATORS;
    static final Set<ExpressionNodeType> CONCAT_OPERATORS;
    static final Set<ExpressionNodeType> RANGE_TO_OPERATORS;
    static final Set<ExpressionNodeType> ADDITIVE_OPERATORS;
    static final Set<ExpressionNodeType> MOD_OPERATORS;
    static final Set<ExpressionNodeType> INT_DIVIDE_OPERATORS;
    static final Set<ExpressionNodeType> MULTIPLICATIVE_OPERATORS;
    static final Set<ExpressionNodeType> POWER_OPERATORS;
    static final Set<ExpressionNodeType> COMMA_OPERATORS;
    static final Set<ExpressionNodeType> SEMICOLON_OPERATORS;
    static final Set<ExpressionNodeType> SUBSCRIPT_OPERATORS;
    /**
     * Holds the prefix tokens parseUnary accepts and also the node types it rewrites some of them
     * into, such as Identity, Negate and the RangeUp variants.
     */
    static final Set<ExpressionNodeType> UNARY_OPERATORS;
    static final Set<ExpressionNodeType> BINARY_OPERATORS;
    static final Set<ExpressionNodeType> CONNECTIVE_OPERATORS;

    /**
     * One OperatorLevel per precedence step, loosest first in declaration order; each pairs an
     * operator set with whether parseBinaryLevel may take more than one operator at that level.
     */
    private static final OperatorLevel IMPLIES_LEVEL;
    private static final OperatorLevel EQUIVALENCE_LEVEL;
    private static final OperatorLevel XOR_LEVEL;
    private static final OperatorLevel OR_LEVEL;
    private static final OperatorLevel AND_LEVEL;
    private static final OperatorLevel EQUALITY_LEVEL;
    private static final OperatorLevel RELATIONAL_LEVEL;
    private static final OperatorLevel CONCAT_LEVEL;
    private static final OperatorLevel RANGE_LEVEL;
    private static final OperatorLevel ADDITIVE_LEVEL;
    private static final OperatorLevel MOD_LEVEL;
    private static final OperatorLevel INT_DIVIDE_LEVEL;
    private static final OperatorLevel MULTIPLICATIVE_LEVEL;
    private static final OperatorLevel UNARY_LEVEL;
    private static final OperatorLevel POWER_LEVEL;

    /**
     * Suppliers let the single parseBinaryLevel loop parse an operand at the next tighter level;
     * each names the level just below the one that uses it, so implies takes equivalence operands,
     * equivalence takes xor operands, and so on.
     */
    private final ReservedNameChecker.ExpressionSupplier equivalenceOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseEquivalence();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier xorOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseXor();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier orOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseOr();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier andOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseAnd();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier equalityOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseEquality();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier relationalOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseRelational();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier concatOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseConcat();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier rangeOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseRange();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier additiveOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseAdditive();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier modOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseMod();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier intDivideOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseIntegerDivide();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier multiplicativeOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseMultiplicative();
        }
    };
    private final ReservedNameChecker.ExpressionSupplier unaryOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseUnary();
        }
    };
    /**
     * Power operands come from parseSubscript rather than parseUnary, so the unary level sits
     * outside the power level: in -2^2 parseUnary takes the prefix operator first and parsePower
     * then builds 2^2 underneath it.
     */
    private final ReservedNameChecker.ExpressionSupplier powerOperand = new ReservedNameChecker.ExpressionSupplier() {
        public ExpressionNode get() throws FormulaException {
            return FormulaParser.this.parseSubscript();
        }
    };

    /** Set by parse(): a parser reads its text once. */
    private boolean parsed;

    @Override
    public ExpressionNode parse() throws FormulaException {
        // The flag is set before any parsing starts, so an instance whose first call failed with
        // an exception still refuses a second call.
        if (this.parsed)
            throw new IllegalStateException("parse () has already been invoked.");
        this.parsed = true;
        // The reader has to exist before either entry rule runs, because both pull tokens from it.
        this.tokenReader = new CharSource(this.formulaText);
        ExpressionNode expressionNode;

        // The formula kind decides the top-level grammar: a custom-function definition or a plain
        // formula body.
        if (this.environment.getFormula().isCustomFunction()) {
            expressionNode = parseCustomFunction();
        } else {
            expressionNode = parseVoidContext();
        }
        // The root is made to start at offset 0, whatever position its first token had.
        expressionNode.startLocation = 0;
        // Anything left after the entry rule returns is an error; the current token's end is
        // stretched to the reader position so the reported span reaches that point.
        if (this.token.nodeType != ExpressionNodeType.EndOfText) {
            this.token.endLocation = this.position;
            syntaxError("ParserError_EndOfExprExpected");
        }
        return expressionNode;
    }

    /**
     * Parses an option token, then the loop keyword, then a positive integer literal, into an
     * OptionLoopNode. A missing keyword reports ParserError_KeywordExpected with loop. A token
     * that is not a value, a value that is not a NumberValue, a fractional number, or a number of
     * zero or less all report ParserError_PositiveIntegerExpected. For option loop 500 the result
     * is OptionLoopNode(option, 500) ending where 500 ends, and the token after 500 becomes
     * current.
     */
    ExpressionNode parseOptionLoop() throws FormulaException {
        assert (this.token.nodeType == ExpressionNodeType.Option);
        ExpressionNode expressionNode = this.token;
        nextToken();
        if (this.token.nodeType != ExpressionNodeType.Loop)
        {
            syntaxErrorWithArgument("ParserError_KeywordExpected", "loop");
        }
        nextToken();
        if (!(this.token instanceof ValueNode))
        {
            syntaxError("ParserError_PositiveIntegerExpected");
        }
        FormulaValue formulaValue = ((ValueNode)this.token).getFormulaValue();
        if (!(formulaValue instanceof NumberValue))
        {
            syntaxError("ParserError_PositiveIntegerExpected");
        }
        NumberValue numberValue = (NumberValue)formulaValue;
        if (!numberValue.isIntegerValue())
        {
            syntaxError("ParserError_PositiveIntegerExpected");
        }
        int n = numberValue.getInt();
        if (n <= 0)
        {
            syntaxError("ParserError_PositiveIntegerExpected");
        }
        ExpressionNode expressionNode2 = new OptionLoopNode(expressionNode, n);
        expressionNode2.endLocation = this.token.endLocation;
        nextToken();
        return expressionNode2;
    }

    /**
     * Subclass hook for a plain formula body, called by parse(). It has to leave the current token
     * at EndOfText, or parse() reports an error.
     */
    abstract ExpressionNode parseVoidContext()
            throws FormulaException;

    /**
     * Subclass hook for a custom-function definition. parse() chooses it when the environment's
     * formula is a custom function.
     */
    abstract ExpressionNode parseCustomFunction()
            throws FormulaException;

    /**
     * Entry for a full expression at the loosest precedence. Argument lists, subscripts and the
     * right-hand side of an assignment all start here.
     */
    ExpressionNode parseExpression()
            throws FormulaException {
        return parseImplies();
    }

    /**
     * Precedence runs from loosest to tightest: implies, equivalence, xor, or, and, equality,
     * relational, concat, range, additive, mod, integer divide, multiplicative, unary, power.
     * Because mod sits between additive and integer divide, tokens Add, Mod, IntegerDivide and
     * Multiply in that order in a + b mod c intdiv d * e group as a + (b mod (c intdiv (d * e))).
     */
    ExpressionNode parseImplies()
            throws FormulaException {
        return parseBinaryLevel(IMPLIES_LEVEL, this.equivalenceOperand);
    }

    ExpressionNode parseEquivalence()
            throws FormulaException {
        return parseBinaryLevel(EQUIVALENCE_LEVEL, this.xorOperand);
    }

    ExpressionNode parseXor()
            throws FormulaException {
        return parseBinaryLevel(XOR_LEVEL, this.orOperand);
    }

    ExpressionNode parseOr()
            throws FormulaException {
        return parseBinaryLevel(OR_LEVEL, this.andOperand);
    }

    ExpressionNode parseAnd()
            throws FormulaException {
        return parseBinaryLevel(AND_LEVEL, this.equalityOperand);
    }

    /**
     * Equality and relational levels are not repeatable, so a chain such as a < b < c stops after
     * a < b and leaves the second operator as the current token for the rules above.
     */
    ExpressionNode parseEquality()
            throws FormulaException {
        return parseBinaryLevel(EQUALITY_LEVEL, this.relationalOperand);
    }

    ExpressionNode parseRelational()
            throws FormulaException {
        return parseBinaryLevel(RELATIONAL_LEVEL, this.concatOperand);
    }

    ExpressionNode parseConcat()
            throws FormulaException {
        return parseBinaryLevel(CONCAT_LEVEL, this.rangeOperand);
    }

    /**
     * Range is not repeatable either: a single operator from the RangeTo family joins two additive
     * operands.
     */
    ExpressionNode parseRange()
            throws FormulaException {
        return parseBinaryLevel(RANGE_LEVEL, this.additiveOperand);
    }

    ExpressionNode parseAdditive()
            throws FormulaException {
        return parseBinaryLevel(ADDITIVE_LEVEL, this.modOperand);
    }

    ExpressionNode parseMod()
            throws FormulaException {
        return parseBinaryLevel(MOD_LEVEL, this.intDivideOperand);
    }

    ExpressionNode parseIntegerDivide()
            throws FormulaException {
        return parseBinaryLevel(INT_DIVIDE_LEVEL, this.multiplicativeOperand);
    }

    ExpressionNode parseMultiplicative()
            throws FormulaException {
        return parseBinaryLevel(MULTIPLICATIVE_LEVEL, this.unaryOperand);
    }

    /**
     * Reached from parseUnary when no prefix operator is present; its operands are subscripted
     * primaries.
     */
    ExpressionNode parsePower()
            throws FormulaException {
        return parseBinaryLevel(POWER_LEVEL, this.powerOperand);
    }

    /**
     * Parses a comma-separated list. With a parent node, every argument is added to it and the
     * parent is returned, even when the list is empty, so f() yields the parent with no children.
     * Without a parent, a single expression comes back bare, and two or more are gathered under a
     * comma node built from the first comma token. An empty expression after a comma reports
     * ParserError_FactorExpected, so a trailing comma as in f(a,) is rejected.
     */
    ExpressionNode parseArguments(ParentNode parentNode)
            throws FormulaException {
        ParentNode operatorNode = parentNode;
        ExpressionNode expressionNode = parseExpression();
        if (expressionNode.isEmptyExpression())
        {
            return operatorNode == null ? expressionNode : operatorNode;
        }
        while (this.token.nodeType == ExpressionNodeType.Comma) {
            if (operatorNode == null) {
                operatorNode = OperatorNode.makeCommaNode(this.token);
            }
            operatorNode.add(expressionNode);
            nextToken();
            expressionNode = parseExpression();
            if (expressionNode.isEmptyExpression()) {
                syntaxError("ParserError_FactorExpected");
            }
        }
        if (operatorNode == null) {
            return expressionNode;
        } else {
            operatorNode.add(expressionNode);
            return operatorNode;
        }
    }

    /**
     * The left operand is parsed first. An empty one goes back to the caller unchanged, so a
     * higher rule decides whether emptiness is allowed. The first operator found builds an
     * OperatorNode holding the left operand. Later operators at the same level go through
     * OperatorNode.appendOperand, which can return a different node, so the variable is
     * reassigned. A missing right operand reports ParserError_FactorExpected. With no operator at
     * all the lone operand is returned without a wrapper.
     */
    ExpressionNode parseBinaryLevel(OperatorLevel operatorLevel, ReservedNameChecker.ExpressionSupplier expressionSupplier)
            throws FormulaException
    {
        OperatorNode operatorNode = null;
        ExpressionNode expressionNode = expressionSupplier.get();
        if (expressionNode.isEmptyExpression())
        {
            return expressionNode;
        }
        // For a + b - c at the additive level: a is taken, + creates the node over a, b is added,
        // then - goes through appendOperand before c is added.
        while (operatorLevel.contains(this.token.nodeType))
        {
            ExpressionNode expressionNode2 = this.token;
            if (operatorNode == null) {
                operatorNode = OperatorNode.createOperatorNode(expressionNode2, expressionNode2.nodeType);

                operatorNode.add(expressionNode);
            } else {
                operatorNode = OperatorNode.appendOperand(operatorNode, expressionNode2);

            }
            nextToken();
            expressionNode = expressionSupplier.get();
            if (expressionNode.isEmptyExpression()) {
                syntaxError("ParserError_FactorExpected");
            }
            operatorNode.add(expressionNode);
            // a non-repeatable level accepts a single operator only
            if (!operatorLevel.repeatable) {
                break;
            }
        }

        return operatorNode == null ? expressionNode : operatorNode;
    }

    /**
     * Handles prefix operators by recursion, so several prefixes nest with the last one innermost.
     * When the current token is not in UNARY_LEVEL it falls through to parsePower. The switch
     * below first rewrites some tokens as LeafNodes of a more specific type; other unary tokens
     * are used as they are.
     */
    ExpressionNode parseUnary()
            throws FormulaException {
        if (UNARY_LEVEL.contains(this.token.nodeType))
        {
            // The switch runs on the node type's numeric value. Two single-token cases become
            // Identity and Negate leaves, and one case consumes a second token that has to be one
            // of four comparison tokens.
            switch (this.token.nodeType.value())
            {
                case 44:
                    this.token = new LeafNode(this.token, ExpressionNodeType.Identity);

                    break;
                case 45:
                    this.token = new LeafNode(this.token, ExpressionNodeType.Negate);

                    break;


                case 55:
                    // The first token's start is saved because the replacement leaf is built from
                    // the second token. Restoring it below makes the combined operator span both
                    // tokens.
                    int i = this.token.startLocation;


                    nextToken();

                    switch (this.token.nodeType.value())
                    {
                        case 59:
                            this.token = new LeafNode(this.token, ExpressionNodeType.RangeUpFrom);

                            break;
                        case 60:

                            this.token = new LeafNode(this.token, ExpressionNodeType.RangeUpTo);

                            break;
                        case 58:

                            this.token = new LeafNode(this.token, ExpressionNodeType.RangeUpFrom_);

                            break;
                        case 57:

                            this.token = new LeafNode(this.token, ExpressionNodeType.RangeUpTo_);

                            break;
                        // Any other second token reports ParserError_IsComparisonOperatorExpected.
                        default:
                            syntaxError("ParserError_IsComparisonOperatorExpected");
                    }

                    this.token.startLocation = i;
                    break;
            }



            // The operator leaf is kept and the operand after it is parsed by recursion, so the
            // operand can carry prefixes of its own.
            ExpressionNode expressionNode2 = this.token;
            nextToken();
            ExpressionNode expressionNode = parseUnary();

            if (expressionNode.isEmptyExpression()) {
                syntaxError("ParserError_FactorExpected");
            }

            // Identity, Negate or ToCurrency applied directly to a numeric literal is folded into
            // a single ValueNode instead of an operator node. Negate flips the sign of the scaled
            // double and keeps the literal's value type. Identity keeps the value, and ToCurrency
            // coerces it and marks the node currency. In each case the literal's span is widened
            // to start at the operator. A literal under two Negates folds twice: the inner call
            // returns -5 as a value, and the outer one turns it back into 5.
            if (expressionNode.nodeType == ExpressionNodeType.Value && ((ValueNode)expressionNode)
                    .getFormulaValue() instanceof NumericValue && (expressionNode2.nodeType == ExpressionNodeType.Identity || expressionNode2.nodeType == ExpressionNodeType.Negate || expressionNode2.nodeType == ExpressionNodeType.ToCurrency))
            {
                ValueNode valueNode = (ValueNode)expressionNode;
                valueNode.startLocation = expressionNode2.startLocation;
                if (expressionNode2.nodeType == ExpressionNodeType.Negate) {
                    double d = -((NumericValue)valueNode.getFormulaValue()).getScaledDouble();

                    valueNode = new ValueNode(valueNode, NumericValue.fromScaledDouble(d, valueNode.valueType));
                }
                else if (expressionNode2.nodeType == ExpressionNodeType.ToCurrency) {
                    valueNode = new ValueNode(valueNode, valueNode.getFormulaValue().coerceToCurrency());


                    valueNode.valueType = FormulaValueType.currency;
                }

                valueNode.startLocation = expressionNode2.startLocation;
                return valueNode;
            }
            // Any other operand, or any other prefix operator, is kept as a UnaryOperatorNode over
            // the operand.
            return new UnaryOperatorNode(expressionNode2, expressionNode);
        }
        return parsePower();
    }

    /**
     * Parses a primary and then any number of trailing subscripts. A VariableValue base gets
     * SubscriptVariableValue nodes at every level, and any other base gets Subscript nodes. An
     * empty primary is passed back up unchanged.
     */
    ExpressionNode parseSubscript() throws FormulaException {
        ExpressionNode expressionNode = parsePrimary();
        if (expressionNode.isEmptyExpression())
            return expressionNode;
        return parseBinaryChain(expressionNode.nodeType == ExpressionNodeType.VariableValue ? ExpressionNodeType.SubscriptVariableValue : ExpressionNodeType.Subscript, expressionNode, Integer.MAX_VALUE);
    }

    /**
     * Builds a left-nested chain of BinaryOperatorNodes, one per opening/closing pair, up to n
     * pairs. Each node is created from the closing token, with the chain so far as its left
     * operand and the enclosed expression as its right. For a base x followed by enclosed 1 and
     * then enclosed 2, the result is Subscript(Subscript(x, 1), 2). With n = 1 the second opening
     * token stays current.
     */
    ExpressionNode parseBinaryChain(ExpressionNodeType expressionNodeType, ExpressionNode expressionNode, int n) throws FormulaException {
        ExpressionNode expressionNode2 = expressionNode;
        int n2 = 0;
        while (this.token.nodeType == this.openingType && n2 < n) {
            nextToken();
            ExpressionNode expressionNode3 = parseExpression();
            if (expressionNode3.isEmptyExpression())
                syntaxError("ParserError_FactorExpected");
            // The closing type and the error key come from the constructor, so each subclass picks
            // its own delimiters and message.
            if (this.token.nodeType != this.closingType)
                syntaxError(this.closingErrorKey);
            expressionNode2 = new BinaryOperatorNode(this.token, expressionNodeType, expressionNode2, expressionNode3);

            ++n2;
            nextToken();
        }
        return expressionNode2;
    }

    /**
     * The caller has already parsed the target and passes it in. The current token can be Assign
     * or Equal, and either way the node built is typed Assign. The right-hand side is parsed at
     * the loosest precedence, and an empty one reports ParserError_FactorExpected.
     */
    ExpressionNode parseAssignment(ExpressionNode expressionNode1) throws FormulaException {
        assert (this.token.nodeType == ExpressionNodeType.Assign || this.token.nodeType == ExpressionNodeType.Equal);
        ExpressionNode expressionNode2 = this.token;
        nextToken();
        ExpressionNode expressionNode3 = parseExpression();
        if (expressionNode3.isEmptyExpression())
            syntaxError("ParserError_FactorExpected");
        return new BinaryOperatorNode(expressionNode2, ExpressionNodeType.Assign, expressionNode1, expressionNode3);

    }

    /**
     * The current token has to be Function, and the caller supplies the node to fill. Arguments
     * are read only when an opening parenthesis follows; they go straight into the function node
     * through parseArguments, and the node's end moves to the closing parenthesis. Without
     * parentheses the node is returned as given and the next token stays current.
     */
    ExpressionNode parseFunctionCall(FunctionNode functionNode) throws FormulaException {
        assert (this.token.nodeType == ExpressionNodeType.Function);
        nextToken();
        if (this.token.nodeType == ExpressionNodeType.LParenthesis) {
            nextToken();
            parseArguments((ParentNode)functionNode);
            if (this.token.nodeType != ExpressionNodeType.RParenthesis) {
                syntaxError("ParserError_RParenthesisExpected");
            }
            functionNode.endLocation = this.token.endLocation;
            nextToken();
        }
        return functionNode;
    }

    protected void parseAnnotations(FormulaFunctionArgumentDefinition[] parsedFormulaParams, int exprStartPosition) throws FormulaException {
        if (this.annotationEnd == 0)
            return;
        if (this.annotationStart > exprStartPosition) {
            this.token = ExpressionNode.makeUnknownLeaf(this.token);
            this.token.startLocation = this.annotationStart;
            this.token.endLocation = this.annotationEnd;
            syntaxError("ParserError_InvalidPositionForAnnotation");
        }

        FormulaInfo formulaInfo = this.environment.getFormula().getFormulaInfo();
        // The range is stored first because parseDocComment reads its bounds back from
        // FormulaInfo.
        formulaInfo.setAnnotationRange(this.annotationStart, this.annotationEnd);
        (new AnnotationParser(formulaInfo, parsedFormulaParams)).parseDocComment();
    }

    /**
     * Splits the annotation text into lines and walks them with lineIndex, handing each line that
     * starts with @ to parseTag. Tag handlers consume their own lines, and other lines are
     * skipped. Results go to FormulaInfo setters, and the per-argument metadata list is stored at
     * the end.
     */
    private static class AnnotationParser {
        private final FormulaInfo info;
        private String[] argNames;
        private List<FormulaInfo.ArgumentMetaData> argMetaData;
        private String[] lines;
        /**
         * Shared cursor. takeLine advances it, parseTag advances it on an unknown tag or a failed
         * argument lookup, and parseDocComment advances it only past non-tag lines.
         */
        int lineIndex = 0;

        /**
         * Builds one entry per parsed parameter, in the same order, so an index found in argNames
         * addresses the matching ArgumentMetaData. Each parameter is cast to
         * FormulaLanguageFunctionArgumentObject to read its name.
         */
        AnnotationParser(FormulaInfo formulaInfo, FormulaFunctionArgumentDefinition[] parsedFormulaParams) {
            this.info = formulaInfo;
            int n = parsedFormulaParams.length;
            this.argNames = new String[n];
            this.argMetaData = new ArrayList<>();
            for (int i = 0; i < n; i++) {

                this.argNames[i] = ((FormulaLanguageFunctionArgumentObject)parsedFormulaParams[i]).getName();
                this.argMetaData.add(new FormulaInfo.ArgumentMetaData(""));
            }
        }

        public void parseDocComment() {
            // A fixed number of characters is cut from the start of the stored range and another
            // fixed number from the end of the trimmed text; the rest is split on newline
            // characters only.
            String string = this.info.getText().substring(this.info.getAnnotationStart() + 3, this.info.getAnnotationEnd()).trim();

            this.lines = string.substring(0, string.length() - 2).trim().split("\n");
            if (this.lines.length == 0) {
                return;
            }
            // Each line is trimmed, and one leading asterisk, if present, is removed together with
            // the spaces after it, so that ' * @author X' becomes '@author X'.
            for (int i = 0; i < this.lines.length; i++) {
                this.lines[i] = this.lines[i].trim();
                if (this.lines[i].length() != 0 &&
                        this.lines[i].charAt(0) == '*') {
                    this.lines[i] = this.lines[i].substring(1).trim();

                }
            }
            this.lineIndex = 0;
            // The tag handler moves lineIndex itself, which is why the tag branch continues
            // without incrementing.
            while (this.lineIndex < this.lines.length) {
                if (this.lines[this.lineIndex].length() != 0 &&
                        this.lines[this.lineIndex].startsWith("@"))
                {
                    parseTag();
                    continue;
                }
                this.lineIndex++;
            }
            // Stored even when no @param tag matched, leaving those entries as the constructor
            // built them.
            this.info.setArgumentMetaDataList(this.argMetaData);
        }

        private void parseTag() {
            try {
                String string = takeTagName();
                if (string.equalsIgnoreCase("@synopsis")) {
                    this.info.setSynopsis(readMultiLineValue());
                    return;
                }
                if (string.equalsIgnoreCase("@helpText")) {
                    this.info.setHelpText(readMultiLineValue());
                    return;
                }
                if (string.equalsIgnoreCase("@category")) {
                    this.info.setCategory(takeLine());
                    return;
                }
                if (string.equalsIgnoreCase("@author")) {
                    this.info.setAuthor(takeLine());
                    return;
                }
                if (string.equalsIgnoreCase("@param")) {
                    // For '@param rate Yearly rate', findArgumentIndex cuts 'rate' and looks it
                    // up, and 'Yearly rate' is passed to setName on that argument's metadata.
                    this.argMetaData.get(findArgumentIndex()).setName(takeLine());
                    return;
                }
                if (string.equalsIgnoreCase("@paramValue")) {
                    this.argMetaData.get(findArgumentIndex()).addValue(takeLine());
                    return;
                }
            } catch (ParseException parseException) {}

            this.lineIndex++;
        }

        private String readMultiLineValue() {
            StringBuilder stringBuilder = new StringBuilder();
            while (this.lineIndex < this.lines.length && !this.lines[this.lineIndex].startsWith("@")) {
                stringBuilder.append(takeLine());
                stringBuilder.append("\n");
            }
            return stringBuilder.toString().trim();
        }

        /**
         * Splits at the first whitespace character. The line is rewritten in place to what
         * follows, or to empty when nothing follows the word, so the next reader of this line sees
         * only the value.
         */
        private String takeTagName() {
            String[] parts = this.lines[this.lineIndex].split("\\s", 2);

            this.lines[this.lineIndex] = (parts.length == 2) ? parts[1] : "";

            return parts[0];
        }

        /**
         * Takes a second word from the line and matches it against argNames exactly, case
         * included. The ParseException carries the line index as its offset.
         */
        private int findArgumentIndex() throws ParseException {
            String string = takeTagName();

            for (int i = 0; i < this.argNames.length; i++) {
                if (this.argNames[i].equals(string)) {
                    return i;
                }
            }
            throw new ParseException("Argument Name Expected", this.lineIndex);
        }

        /**
         * Returns the current line as it now stands, after any tag words were cut, and moves to
         * the next line.
         */
        private String takeLine() { return this.lines[this.lineIndex++]; }
    }



    /**
     * Returns null without consuming anything when the current token is none of the seven values
     * mapped below. Otherwise the token is consumed. An optional RangeDecl then turns the type
     * into its range type, and only when allowArray is set an optional ArrayDecl turns the result
     * into its array type. Range is checked first, so RangeDecl then ArrayDecl gives an array of
     * ranges, while a RangeDecl after ArrayDecl stays the current token.
     */
    FormulaValueType parseValueType(boolean allowArray) throws FormulaException {
        FormulaValueType formulaValueType;
        switch (this.token.nodeType.value()) {
            case 20:
                formulaValueType = FormulaValueType.number;
                break;
            case 21:
                formulaValueType = FormulaValueType.currency;
                break;
            case 22:
                formulaValueType = FormulaValueType.bool;
                break;
            case 23:
                formulaValueType = FormulaValueType.date;
                break;
            case 24:
                formulaValueType = FormulaValueType.time;
                break;
            case 25:
                formulaValueType = FormulaValueType.dateTime;
                break;
            case 26:
                formulaValueType = FormulaValueType.string;
                break;
            default:
                return null;
        }
        nextToken();
        if (this.token.nodeType == ExpressionNodeType.RangeDecl) {
            // The switch runs on the value type's numeric value: the listed values take their
            // range type, and one value reports ParserError_BadBooleanRange.
            switch (formulaValueType.value()) {
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 15:
                    formulaValueType = formulaValueType.getRangeFormulaValueType();
                    break;
                case 8:
                    syntaxError("ParserError_BadBooleanRange");
                default:
                    assert(false);
                    break;
            }

            nextToken();
        }
        if (allowArray && this.token.nodeType == ExpressionNodeType.ArrayDecl) {
            formulaValueType = formulaValueType.getArrayFormulaValueType();
            nextToken();
        }

        return formulaValueType;
    }

    /**
     * Subclass hook for the tightest rule. An empty expression it returns travels back up
     * unchanged through parseSubscript and parseBinaryLevel to the first rule that requires an
     * operand.
     */
    abstract ExpressionNode parsePrimary()
            throws FormulaException;

    static  {
        // Every level set is filled before the unions, because BINARY_OPERATORS and
        // CONNECTIVE_OPERATORS copy members with addAll at the moment they are built. And and Or
        // go only into the connectives, together with Comma and Semicolon, while Assign is added
        // to the binary set by itself.
        IMPLIES_OPERATORS = new HashSet();
        IMPLIES_OPERATORS.add(ExpressionNodeType.Imp);
        EQUIVALENCE_OPERATORS = new HashSet();
        EQUIVALENCE_OPERATORS.add(ExpressionNodeType.Eqv);
        XOR_OPERATORS = new HashSet();
        XOR_OPERATORS.add(ExpressionNodeType.Xor);
        OR_OPERATORS = new HashSet();
        OR_OPERATORS.add(ExpressionNodeType.Or);
        AND_OPERATORS = new HashSet();
        AND_OPERATORS.add(ExpressionNodeType.And);
        EQUALITY_OPERATORS = new HashSet();
        EQUALITY_OPERATORS.add(ExpressionNodeType.Equal);
        EQUALITY_OPERATORS.add(ExpressionNodeType.NotEqual);
        EQUALITY_OPERATORS.add(ExpressionNodeType.StartsWith);
        EQUALITY_OPERATORS.add(ExpressionNodeType.Like);
        EQUALITY_OPERATORS.add(ExpressionNodeType.In);
        EQUALITY_OPERATORS.add(ExpressionNodeType.NotLike);
        EQUALITY_OPERATORS.add(ExpressionNodeType.NotStartsWith);
        EQUALITY_OPERATORS.add(ExpressionNodeType.NotIn);
        RELATIONAL_OPERATORS = new HashSet();
        RELATIONAL_OPERATORS.add(ExpressionNodeType.LessThan);
        RELATIONAL_OPERATORS.add(ExpressionNodeType.GreaterThan);
        RELATIONAL_OPERATORS.add(ExpressionNodeType.NotLessThan);
        RELATIONAL_OPERATORS.add(ExpressionNodeType.NotGreaterThan);
        CONCAT_OPERATORS = new HashSet();
        CONCAT_OPERATORS.add(ExpressionNodeType.Ampersand);
        RANGE_TO_OPERATORS = new HashSet();
        RANGE_TO_OPERATORS.add(ExpressionNodeType.RangeTo);
        RANGE_TO_OPERATORS.add(ExpressionNodeType.Range_To);
        RANGE_TO_OPERATORS.add(ExpressionNodeType.RangeTo_);
        RANGE_TO_OPERATORS.add(ExpressionNodeType.Range_To_);
        ADDITIVE_OPERATORS = new HashSet();
        ADDITIVE_OPERATORS.add(ExpressionNodeType.Add);
        ADDITIVE_OPERATORS.add(ExpressionNodeType.Subtract);
        MOD_OPERATORS = new HashSet();
        MOD_OPERATORS.add(ExpressionNodeType.Mod);
        INT_DIVIDE_OPERATORS = new HashSet();
        INT_DIVIDE_OPERATORS.add(ExpressionNodeType.IntegerDivide);
        MULTIPLICATIVE_OPERATORS = new HashSet();
        MULTIPLICATIVE_OPERATORS.add(ExpressionNodeType.Multiply);
        MULTIPLICATIVE_OPERATORS.add(ExpressionNodeType.Divide);
        MULTIPLICATIVE_OPERATORS.add(ExpressionNodeType.PerCent);
        POWER_OPERATORS = new HashSet();
        POWER_OPERATORS.add(ExpressionNodeType.Power);
        COMMA_OPERATORS = new HashSet<ExpressionNodeType>();
        COMMA_OPERATORS.add(ExpressionNodeType.Comma);
        SEMICOLON_OPERATORS = new HashSet<ExpressionNodeType>();
        SEMICOLON_OPERATORS.add(ExpressionNodeType.Semicolon);
        SUBSCRIPT_OPERATORS = new HashSet<ExpressionNodeType>();
        SUBSCRIPT_OPERATORS.add(ExpressionNodeType.Subscript);
        SUBSCRIPT_OPERATORS.add(ExpressionNodeType.SubscriptVariableValue);
        SUBSCRIPT_OPERATORS.add(ExpressionNodeType.SubscriptVariableReference);
        UNARY_OPERATORS = new HashSet<ExpressionNodeType>();
        UNARY_OPERATORS.add(ExpressionNodeType.Add);
        UNARY_OPERATORS.add(ExpressionNodeType.Subtract);
        UNARY_OPERATORS.add(ExpressionNodeType.ToCurrency);
        UNARY_OPERATORS.add(ExpressionNodeType.Not);
        UNARY_OPERATORS.add(ExpressionNodeType.RangeUpTo);
        UNARY_OPERATORS.add(ExpressionNodeType.RangeUpTo_);
        UNARY_OPERATORS.add(ExpressionNodeType.RangeUpFrom);
        UNARY_OPERATORS.add(ExpressionNodeType.RangeUpFrom_);
        UNARY_OPERATORS.add(ExpressionNodeType.Is);
        UNARY_OPERATORS.add(ExpressionNodeType.Identity);
        UNARY_OPERATORS.add(ExpressionNodeType.Negate);
        UNARY_OPERATORS.add(ExpressionNodeType.IsNull);
        UNARY_OPERATORS.add(ExpressionNodeType.ToDateTime);
        UNARY_OPERATORS.add(ExpressionNodeType.ToEndOfDayDateTime);
        UNARY_OPERATORS.add(ExpressionNodeType.ToRange);
        UNARY_OPERATORS.add(ExpressionNodeType.ToArray);
        UNARY_OPERATORS.add(ExpressionNodeType.Normalize);
        UNARY_OPERATORS.add(ExpressionNodeType.NotIsNull);
        BINARY_OPERATORS = new HashSet<ExpressionNodeType>();
        BINARY_OPERATORS.addAll(IMPLIES_OPERATORS);
        BINARY_OPERATORS.addAll(EQUIVALENCE_OPERATORS);
        BINARY_OPERATORS.addAll(XOR_OPERATORS);
        BINARY_OPERATORS.addAll(EQUALITY_OPERATORS);
        BINARY_OPERATORS.addAll(RELATIONAL_OPERATORS);
        BINARY_OPERATORS.addAll(CONCAT_OPERATORS);
        BINARY_OPERATORS.addAll(RANGE_TO_OPERATORS);
        BINARY_OPERATORS.addAll(ADDITIVE_OPERATORS);
        BINARY_OPERATORS.addAll(MOD_OPERATORS);
        BINARY_OPERATORS.addAll(INT_DIVIDE_OPERATORS);
        BINARY_OPERATORS.addAll(MULTIPLICATIVE_OPERATORS);
        BINARY_OPERATORS.addAll(POWER_OPERATORS);
        BINARY_OPERATORS.addAll(SUBSCRIPT_OPERATORS);


        BINARY_OPERATORS.add(ExpressionNodeType.Assign);
        CONNECTIVE_OPERATORS = new HashSet<ExpressionNodeType>();
        CONNECTIVE_OPERATORS.addAll(AND_OPERATORS);
        CONNECTIVE_OPERATORS.addAll(OR_OPERATORS);
        CONNECTIVE_OPERATORS.addAll(COMMA_OPERATORS);
        CONNECTIVE_OPERATORS.addAll(SEMICOLON_OPERATORS);
        // parseBinaryLevel reads each level's flag; equality, relational and range are the binary
        // levels that are not repeatable.
        IMPLIES_LEVEL = new OperatorLevel(IMPLIES_OPERATORS, true);
        EQUIVALENCE_LEVEL = new OperatorLevel(EQUIVALENCE_OPERATORS, true);
        XOR_LEVEL = new OperatorLevel(XOR_OPERATORS, true);
        OR_LEVEL = new OperatorLevel(OR_OPERATORS, true);
        AND_LEVEL = new OperatorLevel(AND_OPERATORS, true);
        EQUALITY_LEVEL = new OperatorLevel(EQUALITY_OPERATORS, false);
        RELATIONAL_LEVEL = new OperatorLevel(RELATIONAL_OPERATORS, false);
        CONCAT_LEVEL = new OperatorLevel(CONCAT_OPERATORS, true);
        RANGE_LEVEL = new OperatorLevel(RANGE_TO_OPERATORS, false);
        ADDITIVE_LEVEL = new OperatorLevel(ADDITIVE_OPERATORS, true);
        MOD_LEVEL = new OperatorLevel(MOD_OPERATORS, true);
        INT_DIVIDE_LEVEL = new OperatorLevel(INT_DIVIDE_OPERATORS, true);
        MULTIPLICATIVE_LEVEL = new OperatorLevel(MULTIPLICATIVE_OPERATORS, true);
        UNARY_LEVEL = new OperatorLevel(UNARY_OPERATORS, false);
        POWER_LEVEL = new OperatorLevel(POWER_OPERATORS, true);
    }

    /**
     * The operator sets under the names the node classes use: the types a BinaryOperatorNode, a
     * MultiOperatorNode (the connectives) and a UnaryOperatorNode may take. Declared after the
     * static block so that they see its sets.
     */
    static final Set<ExpressionNodeType> binaryOperatorTypes = BINARY_OPERATORS;
    /**
     * Like binaryOperatorTypes, these names refer to the same set objects as CONNECTIVE_OPERATORS
     * and UNARY_OPERATORS rather than copies, so a change made through either name shows through
     * the other.
     */
    static final Set<ExpressionNodeType> multiOperatorTypes = CONNECTIVE_OPERATORS;
    static final Set<ExpressionNodeType> unaryOperatorTypes = UNARY_OPERATORS;

    /** The locale that variable names are compared in, ignoring case. */
    static final Locale nameComparisonMode = NAME_LOCALE;
}
