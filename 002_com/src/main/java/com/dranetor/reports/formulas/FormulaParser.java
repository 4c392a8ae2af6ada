/*
 * Turns formula text into an expression tree with a recursive-descent parser, where one method
 * handles each precedence level, from implication down to subscripted terms. Each level calls the
 * next-tighter level through a small ExpressionParser object and hands both to parseOperator,
 * which builds the nodes for its level's operator set. The whole walk shares one current token,
 * curToken, which getToken advances. Concrete subclasses supply the top-level grammar, factors and
 * subscript brackets. A nested PropertyParser separately reads the annotation block of a custom
 * function into its FormulaInfo.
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

/**
 * Formula Language Parser.
 */
public abstract class FormulaParser extends Parser {

    /**
     * Subclasses pass the token types that open and close a subscript, plus the message key to
     * report when the closing token is missing. addTerm uses all three, so one term loop serves
     * both bracket styles.
     */
    FormulaParser(FormulaEnvironment environment, ExpressionNodeType leftTermTokenType,
            ExpressionNodeType rightTermTokenType, String missingRightTermTokenError) {
        super(environment);
        this.leftTermTokenType = leftTermTokenType;
        this.rightTermTokenType = rightTermTokenType;
        this.missingRightTermTokenError = missingRightTermTokenError;
    }

    /**
     * A fixed locale, so any code that formats or reads formula text with it does not depend on
     * the JVM default locale.
     */
    final static Locale formulaLanguageLocale = Locale.US;
    /**
     * addTerm starts a subscript while the current token has this type.
     */
    private final ExpressionNodeType leftTermTokenType;
    private final ExpressionNodeType rightTermTokenType;
    /**
     * The error key noted by addTerm when a subscript is not followed by rightTermTokenType.
     */
    private final String missingRightTermTokenError;
    
    
    public static final String TAG_START = "@";
    public static final String SYNOPSIS_TAG = TAG_START + "synopsis";
    public static final String HELP_TEXT_TAG = TAG_START + "helpText";
    public static final String CATEGORY_TAG = TAG_START + "category";
    public static final String AUTHOR_TAG = TAG_START + "author";
    public static final String ARGUMENT_DESCRIPTION_TAG = TAG_START + "param";
    public static final String ARGUMENT_DEFAULT_VALUE_TAG = TAG_START + "paramValue";
    
    
    /**
     * These token-type sets are filled in the static block below. They group operators by
     * precedence level; the broader BinaryOperator, UnaryOperator and MultiOperator sets are
     * unions for other code to classify node types.
     */
    static final Set<ExpressionNodeType> Imp;
    static final Set<ExpressionNodeType> Eqv;
    static final Set<ExpressionNodeType> Xor;
    static final Set<ExpressionNodeType> Or;
    static final Set<ExpressionNodeType> And;
    static final Set<ExpressionNodeType> Equal;
    static final Set<ExpressionNodeType> Comparison;
    static final Set<ExpressionNodeType> Ampersand;
    static final Set<ExpressionNodeType> Range;
    static final Set<ExpressionNodeType> Add;
    static final Set<ExpressionNodeType> Mod;
    static final Set<ExpressionNodeType> IntegerDivision;
    static final Set<ExpressionNodeType> Multiply;
    static final Set<ExpressionNodeType> Power;
    static final Set<ExpressionNodeType> List;
    static final Set<ExpressionNodeType> Sequence;
    static final Set<ExpressionNodeType> Subscript;
    static final Set<ExpressionNodeType> UnaryOperator;
    static final Set<ExpressionNodeType> BinaryOperator;
    /**
     * Holds And, Or, List and Sequence rather than BinaryOperator, so those types are classed
     * apart from the two-operand operators.
     */
    static final Set<ExpressionNodeType> MultiOperator;

    /**
     * Each of these anonymous ExpressionParser fields calls the method one precedence level
     * tighter than its user. This lets parseOperator take "parse the next level" as an argument;
     * for example, parseImp passes eqvParser.
     */
    private final ExpressionParser eqvParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseEqv();
        }
    };

    private final ExpressionParser xorParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseXor();
        }
    };

    private final ExpressionParser orParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseOr();
        }
    };

    private final ExpressionParser andParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseAnd();
        }
    };

    private final ExpressionParser equalParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseEqual();
        }
    };

    private final ExpressionParser comparisonParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseComparison();
        }
    };

    private final ExpressionParser ampersandParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseAmpersand();
        }
    };

    private final ExpressionParser rangeParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseRange();
        }
    };

    private final ExpressionParser addParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseAdd();
        }
    };

    private final ExpressionParser modParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseMod();
        }
    };

    private final ExpressionParser integerDivisionParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseIntegerDivision();
        }
    };

    private final ExpressionParser multiplyParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseMultiply();
        }
    };

    /**
     * Used by parseMultiply, so unary operators bind tighter than multiplication but looser than
     * power.
     */
    private final ExpressionParser unaryParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseUnaryOperator();
        }
    };

    /**
     * Used by parsePower, so exponent operands are whole terms, including any subscripts.
     */
    private final ExpressionParser termParser = new ExpressionParser() {

        public ExpressionNode parse() throws FormulaException {
            return FormulaParser.this.parseTerm();
        }
    };

    /**
     * One-shot entry point: a second call throws IllegalStateException instead of re-reading the
     * stream, because curToken and the stream are instance state.
     */
    @Override
    public ExpressionNode parse() throws FormulaException {
        if (this.parseCalled) {
            throw new IllegalStateException("parse () has already been invoked.");
        } else {
            this.parseCalled = true;
            // The stream is created here, not in the constructor, so no token is read before parse
            // is called.
            this.formulaStream = new FormulaStream(this.formulaText);
            ExpressionNode expressionNode;
            // Custom functions and plain formulas share the same precedence chain but have
            // different top-level grammars, both supplied by the subclass.
            if (environment.getFormula().isCustomFunction()) {
                expressionNode = this.parseCustomFunction();
            } else {
                expressionNode = this.parseFormula();
            }

            // The root always claims position 0, so the tree's span covers any leading text the
            // top-level parse skipped.
            expressionNode.startLocation = 0;
            // Any token left after the top-level parse, such as the second "<" in "a < b < c",
            // gets an error spanning from that token to the end of the text.
            if (this.curToken.nodeType != ExpressionNodeType.EndOfText) {
                this.curToken.endLocation = this.formulaStream.getLength();
                noteError("ParserError_EndOfExprExpected");
            }

            return expressionNode;
        }
    }

    /**
     * Reads the three-token form Option, Loop, integer. For "option loop 100" it returns an
     * OptionLoopNode with count 100, leaving curToken on the token after the number.
     */
    ExpressionNode parseOptionLoop() throws FormulaException {
        assert this.curToken.nodeType == ExpressionNodeType.Option;

        ExpressionNode optionNode = this.curToken;
        this.getToken();// move currentToken to the token after "option"
        if (this.curToken.nodeType != ExpressionNodeType.Loop) {
            this.noteError("ParserError_KeywordExpected", "loop");
        }

        // The count must be a ValueNode holding an integral NumberValue greater than zero; a count
        // of 0, -3 or 2.5 each notes PositiveIntegerExpected.
        this.getToken();// currentToken should be a number
        if (!(this.curToken instanceof ValueNode)) {
            this.noteError("ParserError_PositiveIntegerExpected");
        }

        FormulaValue fv = ((ValueNode) this.curToken).getFormulaValue();
        if (!(fv instanceof NumberValue)) {
            this.noteError("ParserError_PositiveIntegerExpected");
        }

        NumberValue nv = (NumberValue) fv;
        if (!nv.isIntegerValue()) {
            this.noteError("ParserError_PositiveIntegerExpected");
        }

        int loopCount = nv.getInt();
        if (loopCount <= 0) {
            this.noteError("ParserError_PositiveIntegerExpected");
        }

        // The node spans from the Option token, which it is built from, to the end of the number
        // token.
        ExpressionNode expressionNode = new OptionLoopNode(optionNode, loopCount);
        expressionNode.endLocation = this.curToken.endLocation;
        this.getToken();
        return expressionNode;
    }

    /**
     * Subclass grammar for a plain formula; parse calls it when the environment's formula is not a
     * custom function.
     */
    abstract ExpressionNode parseFormula() throws FormulaException;

    /**
     * Subclass grammar for a custom function body, chosen by parse when isCustomFunction is true.
     */
    abstract ExpressionNode parseCustomFunction() throws FormulaException;

    /**
     * A full expression starts at the loosest level, implication, and descends through every
     * tighter level.
     */
    ExpressionNode parseExpression() throws FormulaException {
        return this.parseImp();
    }

    /**
     * The levels from here to parsePower form the precedence chain, from loosest to tightest: Imp,
     * Eqv, Xor, Or, And, Equal, Comparison, Ampersand, Range, Add, Mod, IntegerDivision, Multiply,
     * unary, Power, then term. A level's operators group the results of all tighter levels, so "a
     * + b * c" groups b * c first.
     */
    ExpressionNode parseImp() throws FormulaException {
        return this.parseOperator(impOperators, this.eqvParser);
    }

    ExpressionNode parseEqv() throws FormulaException {
        return this.parseOperator(eqvOperators, this.xorParser);
    }

    ExpressionNode parseXor() throws FormulaException {
        return this.parseOperator(xorOperators, this.orParser);
    }

    ExpressionNode parseOr() throws FormulaException {
        return this.parseOperator(orOperators, this.andParser);
    }

    ExpressionNode parseAnd() throws FormulaException {
        return this.parseOperator(andOperators, this.equalParser);
    }

    ExpressionNode parseEqual() throws FormulaException {
        return this.parseOperator(equalOperators, this.comparisonParser);
    }

    ExpressionNode parseComparison() throws FormulaException {
        return this.parseOperator(comparisonOperators, this.ampersandParser);
    }

    ExpressionNode parseAmpersand() throws FormulaException {
        return this.parseOperator(ampersandOperators, this.rangeParser);
    }

    ExpressionNode parseRange() throws FormulaException {
        return this.parseOperator(rangeOperators, this.addParser);
    }

    ExpressionNode parseAdd() throws FormulaException {
        return this.parseOperator(addOperators, this.modParser);
    }

    /**
     * Mod sits looser than IntegerDivision and Multiply, so "a mod b * c" parses as a mod (b * c).
     */
    ExpressionNode parseMod() throws FormulaException {
        return this.parseOperator(modOperators, this.integerDivisionParser);
    }

    ExpressionNode parseIntegerDivision() throws FormulaException {
        return this.parseOperator(integerDivisionOperators, this.multiplyParser);
    }

    ExpressionNode parseMultiply() throws FormulaException {
        return this.parseOperator(multiplyOperators, this.unaryParser);
    }

    /**
     * Reached from parseUnaryOperator when no prefix operator is present, so in "-2 ^ 2" the power
     * is parsed first and the negation wraps it.
     */
    ExpressionNode parsePower() throws FormulaException {
        return this.parseOperator(powerOperators, this.termParser);
    }

    /**
     * Parses comma-separated expressions. With a parent such as a FunctionNode, every item becomes
     * a child of that parent. With a null parent, a list node is created only once a comma
     * appears, so "x" returns x itself while "1, 2, 3" returns one list node holding 1, 2 and 3.
     */
    ExpressionNode parseExpressionList(ParentNode parent) throws FormulaException {
        ExpressionNode child = this.parseExpression();
        // An empty first item means there are no items: for "f()" the function node comes back
        // with no children, and a null parent gets the empty node back so the caller can detect
        // it.
        if (child.isEmptyExpression()) {
            return parent == null ? child : parent;
        } else {
            while (this.curToken.nodeType == ExpressionNodeType.Comma) {
                if (parent == null) {
                    // The list node is built from the first comma token, which gives it that
                    // token's location.
                    parent = OperatorNode.makeListNode(this.curToken);
                }

                parent.add(child);
                this.getToken();
                child = this.parseExpression();
                // After a comma, an item is required, so "1, , 2" notes FactorExpected.
                if (child.isEmptyExpression()) {
                    this.noteError("ParserError_FactorExpected");
                }
            }

            // The last item is added after the loop because each pass adds the item before the
            // comma it found.
            if (parent == null) {
                return child;
            } else {
                parent.add(child);
                return parent;
            }
        }
    }

    /**
     * Shared loop for every binary precedence level: it parses one operand with subParser, then,
     * while the current token is in operatorSet, consumes the operator and parses another operand.
     * The first operator creates the node and adopts the left operand; later operators go through
     * OperatorNode.splitIfNecessary, which returns the node the next operand is added to.
     */
    ExpressionNode parseOperator(OperatorSet operatorSet, ExpressionParser subParser) throws FormulaException {
        OperatorNode operator = null;

        ExpressionNode operand = subParser.parse();
        // An empty first operand is returned as is, without looking for operators, so callers such
        // as parseExpressionList can treat the input as having no expression.
        if (operand.isEmptyExpression()) {
            return operand;
        } else {
            while (operatorSet.contains(this.curToken.nodeType)) {
                ExpressionNode op = this.curToken;
                if (operator == null) {
                    operator = OperatorNode.makeBinaryOrMulti(op, op.nodeType);
                    operator.add(operand);
                } else {
                    operator = OperatorNode.splitIfNecessary(operator, op);
                }

                this.getToken();
                operand = subParser.parse();
                // An operator with no right operand, such as a trailing "+", notes FactorExpected;
                // the empty node is still added below.
                if (operand.isEmptyExpression()) {
                    this.noteError("ParserError_FactorExpected");
                }

                operator.add(operand);
                // Sets built with false (Equal, Comparison, Range) accept only one operator per
                // level, so in "a = b = c" the second "=" stays as curToken for the callers.
                if (!operatorSet.resultCanBeLeftOperand) {
                    break;
                }
            }

            // With no operator found, the single operand passes through unwrapped, so a lone "x"
            // does not get a one-child operator node.
            return operator == null ? operand : operator;
        }
    }

    /**
     * Parses a chain of prefix operators by recursing into itself for the operand, then hands off
     * to parsePower when none remains. A Value operand holding a NumericValue under an Identity,
     * Negate or ToCurrency operator is folded into a new constant instead of getting a
     * UnaryOperatorNode.
     */
    ExpressionNode parseUnaryOperator() throws FormulaException {
        if (unaryOperators.contains(this.curToken.nodeType)) {
            // Some token codes are retyped first: two become Identity or Negate leaf nodes, which
            // is what the folding test below checks for.
            switch (this.curToken.nodeType.value()) {
            case 44:
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Identity);
                break;
            case 45:
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Negate);
                break;
            // For this code the operator spans two tokens. The following token is read and mapped
            // to one of four range node types; any other follower notes
            // IsComparisonOperatorExpected.
            case 55: {
                int startLocation = this.curToken.startLocation;
                this.getToken();
                switch (this.curToken.nodeType.value()) {
                case 57:
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.RangeUpTo_);
                    break;
                case 58:
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.RangeUpFrom_);
                    break;
                case 59:
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.RangeUpFrom);
                    break;
                case 60:
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.RangeUpTo);
                    break;
                default:
                    this.noteError("ParserError_IsComparisonOperatorExpected");
                }

                // Gives the combined node the first token's start, so its location covers both
                // tokens.
                this.curToken.startLocation = startLocation;
                break;
            }
            default:
                break;
            }

            ExpressionNode operatorToken = this.curToken;
            this.getToken();
            // The recursion allows stacked prefixes; for "- - 5", the inner call folds to the
            // constant -5, and the outer call folds again to 5.
            ExpressionNode topNode = this.parseUnaryOperator();
            if (topNode.isEmptyExpression()) {
                this.noteError("ParserError_FactorExpected");
            }

            // For "-5", the operand is a numeric Value and the operator is Negate, so the result
            // is a ValueNode holding -5 that starts at the "-" instead of a UnaryOperatorNode.
            if (topNode.nodeType == ExpressionNodeType.Value
                    && ((ValueNode) topNode).getFormulaValue() instanceof NumericValue
                    && (operatorToken.nodeType == ExpressionNodeType.Identity || operatorToken.nodeType == ExpressionNodeType.Negate
                            || operatorToken.nodeType == ExpressionNodeType.ToCurrency)) {
                // Fold the unary operator directly into the numeric constant.
                ValueNode constantNode = (ValueNode) topNode;
                constantNode.startLocation = operatorToken.startLocation;
                double d;
                // Negation goes through the scaled double and back with the constant's own value
                // type, so a currency constant stays currency.
                if (operatorToken.nodeType == ExpressionNodeType.Negate) {
                    d = -((NumericValue) constantNode.getFormulaValue()).getScaledDouble();
                    constantNode = new ValueNode(constantNode, NumericValue.fromScaledDouble(d, constantNode.getFormulaValueType()));
                } else if (operatorToken.nodeType == ExpressionNodeType.ToCurrency) {
                    // ToCurrency coerces the value and forces the node's type to currency;
                    // Identity needs no change beyond the start location.
                    constantNode = new ValueNode(constantNode, constantNode.getFormulaValue().coerceToCurrency());
                    constantNode.setFormulaValueType(FormulaValueType.currency);
                }

                constantNode.startLocation = operatorToken.startLocation;
                return constantNode;
            } else {
                // Any other operand, or any other operator, keeps the operator as a node over the
                // parsed operand.
                return new UnaryOperatorNode(operatorToken, topNode);
            }
        } else {
            return this.parsePower();
        }
    }

    /**
     * A term is a factor followed by any number of subscripts; an empty factor is returned at once
     * so callers can report the missing operand.
     */
    ExpressionNode parseTerm() throws FormulaException {
        ExpressionNode factor = this.parseFactor();
        if (factor.isEmptyExpression()) {
            return factor;
        } else {
            // Subscripting a VariableValue factor gets its own node type, SubscriptVariableValue,
            // so that case stays distinct in the tree from subscripting any other factor.
            ExpressionNodeType t = (factor.nodeType == ExpressionNodeType.VariableValue)
                    ? ExpressionNodeType.SubscriptVariableValue 
                    : ExpressionNodeType.Subscript;

            return this.addTerm(t, factor, Integer.MAX_VALUE);
        }
    }

    /**
     * Applies up to maxCount bracketed subscripts, each built as a BinaryOperatorNode from the
     * closing token, whose left side is everything before it. For "x[1][2]" with square brackets
     * as the term tokens, the result nests as ((x[1])[2]).
     */
    ExpressionNode addTerm(ExpressionNodeType operatorType, ExpressionNode baseNode, int maxCount) throws FormulaException {
        ExpressionNode leftTerm = baseNode;

        // maxCount lets callers stop early; parseTerm passes Integer.MAX_VALUE for no limit.
        for (int i = 0; this.curToken.nodeType == this.leftTermTokenType && i < maxCount; ++i) {
            this.getToken();
            ExpressionNode subscript = this.parseExpression();
            if (subscript.isEmptyExpression()) {
                this.noteError("ParserError_FactorExpected");
            }

            // A missing closing token notes the subclass's error key; the node is still built, and
            // getToken below still advances past whatever token is current.
            if (this.curToken.nodeType != this.rightTermTokenType) {
                this.noteError(this.missingRightTermTokenError);
            }

            leftTerm = new BinaryOperatorNode(this.curToken, operatorType, leftTerm, subscript);
            this.getToken();
        }

        return leftTerm;
    }

    /**
     * Accepts either an Assign or an Equal token as the operator but always builds an Assign node,
     * with lhs as given and a full expression on the right.
     */
    ExpressionNode parseVariableAssignment(ExpressionNode lhs) throws FormulaException {
        assert this.curToken.nodeType == ExpressionNodeType.Assign || this.curToken.nodeType == ExpressionNodeType.Equal;

        ExpressionNode token = this.curToken;
        this.getToken();
        ExpressionNode rhs = this.parseExpression();
        if (rhs.isEmptyExpression()) {
            this.noteError("ParserError_FactorExpected");
        }

        return new BinaryOperatorNode(token, ExpressionNodeType.Assign, lhs, rhs);
    }

    /**
     * The parentheses are optional: with no "(" after the function token, the function is returned
     * with no arguments and curToken is left on the token after its name.
     */
    ExpressionNode parseFunctionArguments(FunctionNode function) throws FormulaException {
        assert this.curToken.nodeType == ExpressionNodeType.Function;

        this.getToken();
        if (this.curToken.nodeType == ExpressionNodeType.LParenthesis) {
            this.getToken();
            // The arguments go straight into the function node, since it is passed as the parent
            // list.
            this.parseExpressionList(function);
            if (this.curToken.nodeType != ExpressionNodeType.RParenthesis) {
                this.noteError("ParserError_RParenthesisExpected");
            }

            // On success the function's span is stretched to the closing parenthesis.
            function.endLocation = this.curToken.endLocation;
            this.getToken();
        }

        return function;
    }
    
    /**
     * Parses the property annotation block of a formula or custom function into its formula info.
     * 
     * @param argumentDefinitions used to validate the argument names referred to in a param/paramValue tag.
     * @param endAllowedForAnnotation the last position at which the annotation block may start.
     * @throws FormulaException
     */
    protected void parseCustomFunctionProperties(FormulaFunctionArgumentDefinition[] argumentDefinitions, int endAllowedForAnnotation)
            throws FormulaException {
        // An end location of 0 means no annotation block was recorded, so nothing is set on the
        // formula info.
        if (this.formulaPropertyAnnotationBlockEndLocation == 0) {
            /*
             *  No annotation block was found.
             */
            return;            
        }
        else if (this.formulaPropertyAnnotationBlockStartLocation > endAllowedForAnnotation) {
            // curToken is replaced by an unknown node spanning the block so the error location
            // points at the annotation itself. Parsing of the properties still continues below.
            curToken = ExpressionNode.makeUnknownNode(curToken);
            curToken.startLocation = this.formulaPropertyAnnotationBlockStartLocation;
            curToken.endLocation = this.formulaPropertyAnnotationBlockEndLocation;
            this.noteError("ParserError_InvalidPositionForAnnotation");
        }

        // The block locations are stored on the FormulaInfo before PropertyParser is built,
        // because parseProperties reads its text range from there.
        FormulaInfo formulaInfo = this.environment.getFormula().getFormulaInfo();
        formulaInfo.setFormulaPropertyAnnotationBlockLocations(this.formulaPropertyAnnotationBlockStartLocation,
                this.formulaPropertyAnnotationBlockEndLocation);

        PropertyParser propertyParser = new PropertyParser(formulaInfo, argumentDefinitions);
        propertyParser.parseProperties();
    }

    /** 
     * This class is used to parse properties from a function. 
     */
    private static class PropertyParser {

        /** 
         * The formulaInfo object to store properties in. 
         */
        private final FormulaInfo formulaInfo;

        /**
         * The names of all the arguments in the function. 
         */
        private String[] argNames;

        /**
         * A list of all the metadata for every argument in the function.
         */
        private List<FormulaInfo.ArgumentMetaData> argMetaDataList;

        /**
         * A line by line representation of all the properties.
         */
        private String[] propertyLines;

        /**
         * The current line number being processed in the propertyLines array.
         */
        int lineNum = 0;

        /**
         * creates a new property parser that takes the properties from 'formulaInfo' and parses them
         * into their proper property state. The list of argument definitions used to know what argument
         * names we should be looking for to link arguments to metadata.
         * 
         * @param formulaInfo The formulaInfo object (for the function) to store parsed properties in.
         * @param argDefs An array of the argument definitions found in a the function.
         */
        PropertyParser(FormulaInfo formulaInfo, FormulaFunctionArgumentDefinition[] argDefs) {
            // argNames and argMetaDataList are parallel: index i in both refers to argument i,
            // which is how parseArgName's result selects the metadata to update.
            this.formulaInfo = formulaInfo;
            int argCount = argDefs.length;
            this.argNames = new String[argCount];
            this.argMetaDataList = new ArrayList<>();
            for (int i = 0; i < argCount; i++) {
                // Each definition is cast to FormulaLanguageFunctionArgumentObject to read its
                // name.
                this.argNames[i] = ((FormulaLanguageFunctionArgumentObject) argDefs[i]).getName();
                // Every argument starts with metadata holding an empty description, so arguments
                // with no tags still get an entry.
                this.argMetaDataList.add(new FormulaInfo.ArgumentMetaData(""));
            }

        }

        /**
         * Parses the properties of a function from the formulaInfo object.
         * Precondition is that the formulaInfo object has the property annotation block already set.
         */
        public void parseProperties() {
            // Skips the first three characters of the recorded block and ends at its end location,
            // then trims.
            String rawProperties = this.formulaInfo.getText().substring(
                    this.formulaInfo.getFormulaPropertyAnnotationBlockStartLocation() + 3,
                    this.formulaInfo.getFormulaPropertyAnnotationBlockEndLocation()).trim();
            // Drops the last two characters of the trimmed text and trims again; this needs at
            // least two characters left.
            rawProperties = rawProperties.substring(0, rawProperties.length() - 2).trim();
            this.propertyLines = rawProperties.split("\n");
            /**
             * Remove beginning asterisks.
             */
            if (this.propertyLines.length == 0) {
                return;
            }

            // Each line is trimmed and loses one leading '*', so " * @author X" becomes "@author
            // X".
            for (int i = 0; i < this.propertyLines.length; i++) {
                this.propertyLines[i] = this.propertyLines[i].trim();
                if (this.propertyLines[i].length() != 0 && this.propertyLines[i].charAt(0) == '*') {
                    this.propertyLines[i] = this.propertyLines[i].substring(1).trim();
                }
            }

            // lineNum is the shared cursor; parseProperty and the helpers it calls move it
            // forward.
            this.lineNum = 0;
            while (this.lineNum < this.propertyLines.length) {
                // Blank lines and lines not starting with '@' between properties are skipped one
                // at a time.
                if (this.propertyLines[this.lineNum].length() == 0 || !this.propertyLines[this.lineNum].startsWith(TAG_START)) {
                    this.lineNum++;
                    /**
                     * Note that all parsing methods called are responsible for advancing the lineNum variable
                     * past the lines they consume.
                     *
                     * Also, any line not starting with a '@' is skipped.
                     */
                    continue;
                }
                parseProperty();
            }

            // The list is handed over only after all lines are read, so it carries every
            // description and default value found.
            this.formulaInfo.setArgumentMetaDataList(this.argMetaDataList);
        }

        /**
         * Parses a single property starting at the current line, if there is one.
         * This function checks whether the tag on the current line is one of the supported tags:
         * synopsis, helpText, category, author, param, paramValue.
         * If it is, the data structure in the given formulaInfo is updated by another parsing function
         * that parses the property completely and advances the lineNum field.
         * If the tag is unknown or its data could not be parsed, nothing is changed, and the
         * lineNum field is incremented past the line.
         */
        private void parseProperty() {

            try {
                // parseToken removes the tag from the current line, leaving the rest of the line
                // for the value parser.
                String nextProperty = parseToken();
                // Synopsis and help text may continue across later lines; category, author and the
                // argument tags take only the rest of their own line.
                if (nextProperty.equalsIgnoreCase(SYNOPSIS_TAG)) {
                    this.formulaInfo.setSynopsis(parseMultiLinePropertyValue());
                    return;
                } else if (nextProperty.equalsIgnoreCase(HELP_TEXT_TAG)) {
                    this.formulaInfo.setHelpText(parseMultiLinePropertyValue());
                    return;
                } else if (nextProperty.equalsIgnoreCase(CATEGORY_TAG)) {
                    this.formulaInfo.setCategory(parseLine());
                    return;
                } else if (nextProperty.equalsIgnoreCase(AUTHOR_TAG)) {
                    this.formulaInfo.setAuthor(parseLine());
                    return;
                } else if (nextProperty.equalsIgnoreCase(ARGUMENT_DESCRIPTION_TAG)) {
                    // For "@param count how many", parseArgName returns the index of "count", and
                    // parseLine supplies "how many" as the description. An unknown name throws
                    // ParseException, and the line is skipped below.
                    int argID = parseArgName();
                    this.argMetaDataList.get(argID).setDescription(parseLine());
                    return;
                } else if (nextProperty.equalsIgnoreCase(ARGUMENT_DEFAULT_VALUE_TAG)) {
                    // Each "@paramValue" line calls addDefaultValue once for the named argument.
                    int argID = parseArgName();
                    this.argMetaDataList.get(argID).addDefaultValue(parseLine());
                    return;
                }
            } catch (ParseException e) {
                /**
                 * Parsing errors should be swallowed.
                 */
            }

            // Only reached for an unknown tag or a failed argument name, so that the line is
            // skipped without changing the formula info.
            this.lineNum++;
        }

        /**
         * Parses a property value that may span several lines, starting at the current line.
         * The value ends before the next line starting with a '@' or at the end of the lines.
         * 
         * @return the value of the property started on the current line, trimmed.
         **/
        private String parseMultiLinePropertyValue() {
            StringBuilder text = new StringBuilder();

            // The first pass reads what remains of the tag's own line. For "@synopsis Adds", "two
            // numbers", "@author X", the value is "Adds\ntwo numbers" and lineNum stops at the
            // @author line.
            while (this.lineNum < this.propertyLines.length && !this.propertyLines[this.lineNum].startsWith(TAG_START)) {
                text.append(parseLine());
                text.append("\n");
            }
            // Blank lines inside the value are kept as newlines, but leading and trailing blank
            // lines are removed by the trim.
            return text.toString().trim();
        }

        /**
         * Splits off the text of the current line up to the first whitespace and returns it.
         * The rest of the line after that whitespace remains as the current line, or an empty string if there is none.
         * 
         * @return The text of the current line before the first whitespace.
         */
        private String parseToken() {
            // The split is on one whitespace character with a limit of 2, so "@param  x" with two
            // spaces leaves " x" as the rest, and the next parseToken returns an empty token.
            String token[] = this.propertyLines[this.lineNum].split("\\s", 2);
            // The current line is overwritten in place, so repeated calls consume the line token
            // by token while lineNum stays put.
            this.propertyLines[this.lineNum] = (token.length == 2) ? token[1] : "";
            return token[0];
        }

        /**
         * Parses the next token of the current line as an argument name, and returns its argument ID number if it is
         * a valid argument name.
         * 
         * @return the position within the list of argument name definitions of the argument name
         * @throws ParseException if the token is not the name of an argument
         */
        private int parseArgName() throws ParseException {
            String name = parseToken();
            for (int i = 0; i < this.argNames.length; i++) {
                // The comparison is case-sensitive, unlike the tag match, and the first argument
                // with that name wins.
                if (this.argNames[i].equals(name)) {
                    return i;
                }
            }
            // The line index is passed as the exception's error offset; parseProperty discards the
            // exception.
            throw new ParseException("Argument Name Expected", this.lineNum);
        }

        /**
         * returns The current line for unparsed property processing ends the current line by incrementing the line
         * number.
         * 
         * @return - The rest of the current line for unparsed property processing.
         */
        private String parseLine() {
            // Returns the unconsumed remainder of the line and moves to the next line.
            return this.propertyLines[this.lineNum++];
        }
    }

    /**
     * Reads a type keyword with optional range and array suffixes. It returns null and consumes
     * nothing when the current token is not a type keyword.
     */
    FormulaValueType parseFormulaValueType(boolean allowArrayDecl) throws FormulaException {
        FormulaValueType vt;
        // Dispatches on the token type's numeric code to choose the base value type.
        switch (this.curToken.nodeType.value()) {
        case 20:
            vt = FormulaValueType.number;
            break;
        case 21:
            vt = FormulaValueType.currency;
            break;
        case 22:
            vt = FormulaValueType.bool;
            break;
        case 23:
            vt = FormulaValueType.date;
            break;
        case 24:
            vt = FormulaValueType.time;
            break;
        case 25:
            vt = FormulaValueType.dateTime;
            break;
        case 26:
            vt = FormulaValueType.string;
            break;
        case 156:
            vt = FormulaValueType.groupInstance;
            break;
        default:
            return null;
        }

        // The range suffix is checked before the array suffix, so a range type can be turned into
        // an array type.
        this.getToken();
        if (this.curToken.nodeType == ExpressionNodeType.RangeDecl) {
            switch (vt.value()) {
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 15:
                // Only the listed base type codes have a range form; the type's
                // getRangeFormulaValueType supplies it.
                vt = vt.getRangeFormulaValueType();
                break;
            case 8:
                this.noteError("ParserError_BadBooleanRange");
            default:
                assert false;
            }

            this.getToken();
        }

        // An array suffix is taken only when the caller allows it; otherwise it stays as curToken
        // for the caller.
        if (allowArrayDecl && this.curToken.nodeType == ExpressionNodeType.ArrayDecl) {
            vt = vt.getArrayFormulaValueType();
            this.getToken();
        }

        return vt;
    }

    /**
     * Subclass grammar for the innermost operand, such as a literal or a name; parseTerm calls it
     * and wraps the result in subscripts.
     */
    abstract ExpressionNode parseFactor() throws FormulaException;

    static {
        // Fills the precedence sets used by the OperatorSet fields below.
        Imp = new HashSet<>();
        Imp.add(ExpressionNodeType.Imp);
        Eqv = new HashSet<>();
        Eqv.add(ExpressionNodeType.Eqv);
        Xor = new HashSet<>();
        Xor.add(ExpressionNodeType.Xor);
        Or = new HashSet<>();
        Or.add(ExpressionNodeType.Or);
        And = new HashSet<>();
        And.add(ExpressionNodeType.And);
        Equal = new HashSet<>();
        Equal.add(ExpressionNodeType.Equal);
        Equal.add(ExpressionNodeType.NotEqual);
        Equal.add(ExpressionNodeType.StartsWith);
        Equal.add(ExpressionNodeType.Like);
        Equal.add(ExpressionNodeType.In);
        Equal.add(ExpressionNodeType.NotLike);
        Equal.add(ExpressionNodeType.NotStartsWith);
        Equal.add(ExpressionNodeType.NotIn);
        Comparison = new HashSet<>();
        Comparison.add(ExpressionNodeType.LessThan);
        Comparison.add(ExpressionNodeType.GreaterThan);
        Comparison.add(ExpressionNodeType.NotLessThan);
        Comparison.add(ExpressionNodeType.NotGreaterThan);
        Ampersand = new HashSet<>();
        Ampersand.add(ExpressionNodeType.Ampersand);
        Range = new HashSet<>();
        Range.add(ExpressionNodeType.RangeTo);
        Range.add(ExpressionNodeType.Range_To);
        Range.add(ExpressionNodeType.RangeTo_);
        Range.add(ExpressionNodeType.Range_To_);
        Add = new HashSet<>();
        Add.add(ExpressionNodeType.Add);
        Add.add(ExpressionNodeType.Subtract);
        Mod = new HashSet<>();
        Mod.add(ExpressionNodeType.Mod);
        IntegerDivision = new HashSet<>();
        IntegerDivision.add(ExpressionNodeType.IntegerDivide);
        Multiply = new HashSet<>();
        Multiply.add(ExpressionNodeType.Multiply);
        Multiply.add(ExpressionNodeType.Divide);
        Multiply.add(ExpressionNodeType.PerCent);
        Power = new HashSet<>();
        Power.add(ExpressionNodeType.Power);
        List = new HashSet<>();
        List.add(ExpressionNodeType.Comma);
        Sequence = new HashSet<>();
        Sequence.add(ExpressionNodeType.Semicolon);
        Subscript = new HashSet<>();
        Subscript.add(ExpressionNodeType.Subscript);
        Subscript.add(ExpressionNodeType.SubscriptVariableValue);
        Subscript.add(ExpressionNodeType.SubscriptVariableReference);
        UnaryOperator = new HashSet<>();
        // Add and Subtract appear here and in the Add set. parseUnaryOperator checks this set only
        // where an operand is expected, while parseAdd checks its set after an operand, so the
        // same tokens work as prefix and infix operators.
        UnaryOperator.add(ExpressionNodeType.Add);
        UnaryOperator.add(ExpressionNodeType.Subtract);
        UnaryOperator.add(ExpressionNodeType.ToCurrency);
        UnaryOperator.add(ExpressionNodeType.Not);
        UnaryOperator.add(ExpressionNodeType.RangeUpTo);
        UnaryOperator.add(ExpressionNodeType.RangeUpTo_);
        UnaryOperator.add(ExpressionNodeType.RangeUpFrom);
        UnaryOperator.add(ExpressionNodeType.RangeUpFrom_);
        UnaryOperator.add(ExpressionNodeType.Is);
        UnaryOperator.add(ExpressionNodeType.Identity);
        UnaryOperator.add(ExpressionNodeType.Negate);
        UnaryOperator.add(ExpressionNodeType.IsNull);
        UnaryOperator.add(ExpressionNodeType.ToDateTime);
        UnaryOperator.add(ExpressionNodeType.ToEndOfDayDateTime);
        UnaryOperator.add(ExpressionNodeType.ToRange);
        UnaryOperator.add(ExpressionNodeType.ToArray);
        UnaryOperator.add(ExpressionNodeType.Normalize);
        UnaryOperator.add(ExpressionNodeType.NotIsNull);
        // Unions of the level sets, assembled only after those sets are filled above.
        BinaryOperator = new HashSet<>();
        BinaryOperator.addAll(Imp);
        BinaryOperator.addAll(Eqv);
        BinaryOperator.addAll(Xor);
        BinaryOperator.addAll(Equal);
        BinaryOperator.addAll(Comparison);
        BinaryOperator.addAll(Ampersand);
        BinaryOperator.addAll(Range);
        BinaryOperator.addAll(Add);
        BinaryOperator.addAll(Mod);
        BinaryOperator.addAll(IntegerDivision);
        BinaryOperator.addAll(Multiply);
        BinaryOperator.addAll(Power);
        BinaryOperator.addAll(Subscript);
        BinaryOperator.add(ExpressionNodeType.Assign);
        MultiOperator = new HashSet<>();
        MultiOperator.addAll(And);
        MultiOperator.addAll(Or);
        MultiOperator.addAll(List);
        MultiOperator.addAll(Sequence);
    }

    /**
     * These fields come after the static block on purpose: static initializers run in source
     * order, so placed earlier they would wrap sets that are still null.
     */
    private static final OperatorSet impOperators = new OperatorSet(Imp, true);
    private static final OperatorSet eqvOperators = new OperatorSet(Eqv, true);
    private static final OperatorSet xorOperators = new OperatorSet(Xor, true);
    private static final OperatorSet orOperators = new OperatorSet(Or, true);
    private static final OperatorSet andOperators = new OperatorSet(And, true);
    /**
     * false makes parseOperator stop after one operator, so equality, comparison and range
     * operators cannot be chained at the same level.
     */
    private static final OperatorSet equalOperators = new OperatorSet(Equal, false);
    private static final OperatorSet comparisonOperators = new OperatorSet(Comparison, false);
    private static final OperatorSet ampersandOperators = new OperatorSet(Ampersand, true);
    private static final OperatorSet rangeOperators = new OperatorSet(Range, false);
    private static final OperatorSet addOperators = new OperatorSet(Add, true);
    private static final OperatorSet modOperators = new OperatorSet(Mod, true);
    private static final OperatorSet integerDivisionOperators = new OperatorSet(IntegerDivision, true);
    private static final OperatorSet multiplyOperators = new OperatorSet(Multiply, true);
    /**
     * Only its contains check is used, in parseUnaryOperator; prefix chaining comes from recursion
     * there, not from parseOperator's loop.
     */
    private static final OperatorSet unaryOperators = new OperatorSet(UnaryOperator, false);
    private static final OperatorSet powerOperators = new OperatorSet(Power, true);
}
