/*
 * Turns formula text into an ExpressionNode tree by recursive descent. parse() runs once per
 * instance: it creates a StringScanner over the formula text, picks the statement or expression
 * entry point that subclasses supply, and then checks that all input was consumed. Operand parsing
 * descends through a fixed ladder of levels. Each level is a parseOperatorLevel call that pairs a
 * TokenView with an Evaluable for the next, tighter level, down to parseComparison for prefix
 * operators and parseBinaryChain for a start term with its suffixes. Every method shares the
 * inherited currentToken cursor and moves it with nextToken, so each must be entered with the
 * cursor on the first token it owns.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

abstract class BaseFormulaParser extends TokenText {
   /**
    * Token kind that opens a bracketed suffix in parseLeftAssociative; a token of expectedKind
    * must close it, and expectedMessage is the error key reported when it does not.
    */
   private final ExpressionKind operatorKind;
   private final ExpressionKind expectedKind;
   private final String expectedMessage;
   /**
    * Operator sets for the ladder levels; the second constructor argument becomes allowsChaining,
    * which lets parseOperatorLevel accept repeated operators at one level (true) or stop after a
    * single one (false).
    */
   private static final TokenView orTokens = new TokenView(TokenStream.OR_TOKENS, true);
   private static final TokenView logicalTokens = new TokenView(TokenStream.LOGICAL_TOKENS, true);
   private static final TokenView andTokens = new TokenView(TokenStream.AND_TOKENS, true);
   private static final TokenView relationalTokens = new TokenView(TokenStream.RELATIONAL_TOKENS, true);
   private static final TokenView additiveTokens = new TokenView(TokenStream.ADDITIVE_TOKENS, true);
   private static final TokenView notTokens = new TokenView(TokenStream.NOT_TOKENS, false);
   private static final TokenView exponentTokens = new TokenView(TokenStream.EXPONENT_TOKENS, false);
   private static final TokenView unaryTokens = new TokenView(TokenStream.UNARY_TOKENS, true);
   private static final TokenView inTokens = new TokenView(TokenStream.IN_TOKENS, false);
   private static final TokenView concatTokens = new TokenView(TokenStream.CONCAT_TOKENS, true);
   private static final TokenView rangeTokens = new TokenView(TokenStream.RANGE_TOKENS, true);
   private static final TokenView multiplicativeTokens = new TokenView(TokenStream.MULTIPLICATIVE_TOKENS, true);
   private static final TokenView likeTokens = new TokenView(TokenStream.LIKE_TOKENS, true);
   private static final TokenView comparisonTokens = new TokenView(TokenStream.COMPARISON_TOKENS, false);
   private static final TokenView primaryTokens = new TokenView(TokenStream.PRIMARY_TOKENS, true);
   private static final TokenView loopTokens = new TokenView(TokenStream.LOOP_TOKENS, true);

   /**
    * Entry points chosen by parse(): parseFormulaBody for statement-based formulas,
    * parseExpression otherwise.
    */
   abstract ExpressionNode parseExpression() throws FormulaException;

   abstract ExpressionNode parseFormulaBody() throws FormulaException;

   BaseFormulaParser(FormulaEnvironment environment, ExpressionKind operatorKind, ExpressionKind expectedKind, String expectedMessage) {
      super(environment);
      this.operatorKind = operatorKind;
      this.expectedKind = expectedKind;
      this.expectedMessage = expectedMessage;
   }

   public ExpressionNode parse() throws FormulaException {
      // parseInvoked is never cleared here, so each parser instance parses its text once and a
      // second call throws IllegalStateException.
      if (this.parseInvoked) {
         throw new IllegalStateException("parse () has already been invoked.");
      } else {
         this.parseInvoked = true;
         // Created fresh for this parse over the stored formula text; its length is also used
         // below to size the end-of-input error.
         this.scanner = new StringScanner(this.formulaText);
         ExpressionNode result;
         if (this.environment.getFormula().isStatementBased()) {
            result = this.parseFormulaBody();
         } else {
            result = this.parseExpression();
         }

         // The root's span is forced to begin at 0 regardless of where its first token started.
         result.startOffset = 0;
         // Leftover tokens mean the grammar stopped early, for example at a second operator on a
         // non-chaining level; the current token is stretched to the end of the text so the error
         // span covers all unparsed input.
         if (this.currentToken.kind != ExpressionKind.END_OF_INPUT) {
            this.currentToken.endOffset = this.scanner.getLength();
            this.reportError("ParserError_EndOfExprExpected");
         }

         return result;
      }
   }

   ExpressionNode parseOperand() throws FormulaException {
      return this.parseOr();
   }

   // Parses the keyword "loop" followed by a positive integer limit.
   ExpressionNode parseLoop() throws FormulaException {
      // Precondition: the caller is on the OPTION token, which is kept as the node's anchor while
      // the cursor moves on.
      Assertions.check(this.currentToken.kind == ExpressionKind.OPTION);
      ExpressionNode optionToken = this.currentToken;
      this.nextToken();
      if (this.currentToken.kind != ExpressionKind.LOOP) {
         this.reportErrorWithArgument("ParserError_KeywordExpected", "loop");
      }

      this.nextToken();
      // The limit must pass four checks in turn: a constant token, a NumberValue, an integer, and
      // greater than zero; e.g. 100 is accepted while 0 or 2.5 report PositiveIntegerExpected.
      if (!(this.currentToken instanceof FormulaConstant)) {
         this.reportError("ParserError_PositiveIntegerExpected");
      }

      FormulaValue formulaValue = ((FormulaConstant)this.currentToken).getFormulaValue();
      if (!(formulaValue instanceof NumberValue)) {
         this.reportError("ParserError_PositiveIntegerExpected");
      }

      NumberValue value = (NumberValue)formulaValue;
      if (!value.isIntegerValue()) {
         this.reportError("ParserError_PositiveIntegerExpected");
      }

      int limit = value.getInt();
      if (limit <= 0) {
         this.reportError("ParserError_PositiveIntegerExpected");
      }

      // The node spans from the OPTION token to the number token, and the cursor is then moved
      // past the number.
      ExpressionNode loopNode = new DelimitedNameFormula(optionToken, limit);
      loopNode.endOffset = this.currentToken.endOffset;
      this.nextToken();
      return loopNode;
   }

   /**
    * Each level parses its operands with the next level's Evaluable, so later levels in this chain
    * bind tighter: parseOr, parseAnd, parseEquality and so on down to parseLike, then
    * parseComparison; precedence comes from the order of these calls and the token set passed, not
    * from the method names.
    */
   ExpressionNode parseOr() throws FormulaException {
      return this.parseOperatorLevel(orTokens, this.andOperand);
   }

   ExpressionNode parseAnd() throws FormulaException {
      return this.parseOperatorLevel(logicalTokens, this.equalityOperand);
   }

   ExpressionNode parseEquality() throws FormulaException {
      return this.parseOperatorLevel(andTokens, this.relationalOperand);
   }

   ExpressionNode parseRelational() throws FormulaException {
      return this.parseOperatorLevel(relationalTokens, this.additiveOperand);
   }

   ExpressionNode parseAdditive() throws FormulaException {
      return this.parseOperatorLevel(additiveTokens, this.multiplicativeOperand);
   }

   ExpressionNode parseMultiplicative() throws FormulaException {
      return this.parseOperatorLevel(notTokens, this.exponentOperand);
   }

   ExpressionNode parseExponent() throws FormulaException {
      return this.parseOperatorLevel(exponentTokens, this.unaryOperand);
   }

   ExpressionNode parseUnaryOperand() throws FormulaException {
      return this.parseOperatorLevel(unaryTokens, this.notOperand);
   }

   ExpressionNode parseNot() throws FormulaException {
      return this.parseOperatorLevel(inTokens, this.concatOperand);
   }

   ExpressionNode parseConcat() throws FormulaException {
      return this.parseOperatorLevel(concatTokens, this.rangeOperand);
   }

   ExpressionNode parseRange() throws FormulaException {
      return this.parseOperatorLevel(rangeTokens, this.inOperand);
   }

   ExpressionNode parseIn() throws FormulaException {
      return this.parseOperatorLevel(multiplicativeTokens, this.likeOperand);
   }

   ExpressionNode parseLike() throws FormulaException {
      return this.parseOperatorLevel(likeTokens, this.comparisonOperand);
   }

   /**
    * Innermost ladder level: operators in primaryTokens join terms produced by parseBinaryChain.
    */
   ExpressionNode parsePrimary() throws FormulaException {
      return this.parseOperatorLevel(primaryTokens, this.binaryChainOperand);
   }

   /**
    * Handles prefix operators right-recursively so several can stack; without a prefix token it
    * falls through to parsePrimary.
    */
   ExpressionNode parseComparison() throws FormulaException {
      if (comparisonTokens.matches(this.currentToken.kind)) {
         // Some prefix kinds are reclassified by code before use: 44 becomes UNARY_PLUS, 45
         // NEGATE, and 55 consumes a second token that must be one of four codes and becomes an
         // IS_ comparison kind.
         switch (this.currentToken.kind.code()) {
            case 44:
               this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.UNARY_PLUS);
               break;
            case 45:
               this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.NEGATE);
               break;
            case 55:
               int isStart = this.currentToken.startOffset;
               this.nextToken();
               switch (this.currentToken.kind.code()) {
                  case 57:
                     this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.IS_LESS);
                     break;
                  case 58:
                     this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.IS_GREATER);
                     break;
                  case 59:
                     this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.IS_LESS_OR_EQUAL);
                     break;
                  case 60:
                     this.currentToken = new ReclassifiedToken(this.currentToken, ExpressionKind.IS_GREATER_OR_EQUAL);
                     break;
                  default:
                     this.reportError("ParserError_IsComparisonOperatorExpected");
               }

               // The reclassified second token takes the first token's start so the operator spans
               // both words.
               this.currentToken.startOffset = isStart;
         }

         ExpressionNode operatorToken = this.currentToken;
         this.nextToken();
         // Recursing here rather than calling parsePrimary lets prefixes nest, each applying to
         // everything the inner call returns.
         ExpressionNode operand = this.parseComparison();
         if (operand.isEmpty()) {
            this.reportError("ParserError_FactorExpected");
         }

         // A sign or currency conversion applied to a numeric constant is folded into the constant.
         if (operand.kind == ExpressionKind.CONSTANT && ((FormulaConstant)operand).getFormulaValue() instanceof NumericValue && (operatorToken.kind == ExpressionKind.UNARY_PLUS || operatorToken.kind == ExpressionKind.NEGATE || operatorToken.kind == ExpressionKind.TO_CURRENCY)) {
            // Example: NEGATE on constant 5 yields a new constant -5.0 keeping the constant's
            // value type; TO_CURRENCY coerces the value and forces the type to currency;
            // UNARY_PLUS keeps the constant object and only moves its start.
            FormulaConstant constant = (FormulaConstant)operand;
            constant.startOffset = operatorToken.startOffset;
            if (operatorToken.kind == ExpressionKind.NEGATE) {
               double negated = -((NumericValue)constant.getFormulaValue()).getDouble();
               constant = new FormulaConstant(constant, NumericValue.fromDouble(negated, constant.valueType));
            } else if (operatorToken.kind == ExpressionKind.TO_CURRENCY) {
               constant = new FormulaConstant(constant, constant.getFormulaValue().coerceToCurrency());
               constant.valueType = FormulaValueType.currency;
            }

            // Set again because NEGATE and TO_CURRENCY replace the constant object, and the
            // returned node must start at the operator.
            constant.startOffset = operatorToken.startOffset;
            return constant;
         }

         // Any other operand keeps the operator as a UnaryNode around it.
         operand = new UnaryNode(operatorToken, operand);
         return operand;
      } else {
         return this.parsePrimary();
      }
   }

   /**
    * Parses the subclass's start term, then any number of bracketed suffixes; a FIELD start gets
    * FIELD_SUBSCRIPT nodes so suffixes on a field carry their own kind. An empty start is returned
    * unchanged so callers' emptiness checks see it.
    */
   ExpressionNode parseBinaryChain() throws FormulaException {
      ExpressionNode start = this.parseStart();
      if (start.isEmpty()) {
         return start;
      } else {
         ExpressionKind subscriptKind = start.kind == ExpressionKind.FIELD ? ExpressionKind.FIELD_SUBSCRIPT : ExpressionKind.SUBSCRIPT;
         return this.parseLeftAssociative(subscriptKind, start, Integer.MAX_VALUE);
      }
   }

   abstract ExpressionNode parseStart() throws FormulaException;

   /**
    * Parses a comma-separated operand list. With list null, a single operand is returned bare and
    * a list is created only at the first comma, taking that comma as its token: 'a' returns a, 'a,
    * b' returns a list of a and b. A non-null list, such as a function call, receives every
    * operand in place. An empty first operand ends parsing with nothing added; an empty operand
    * after a comma is an error.
    */
   ExpressionNode parseBinaryOperators(ArrayNode list) throws FormulaException {
      ExpressionNode item = this.parseOperand();
      if (item.isEmpty()) {
         return list == null ? item : list;
      }

      while (this.currentToken.kind == ExpressionKind.COMMA) {
         if (list == null) {
            list = OperatorNode.createList(this.currentToken);
         }

         list.addOperand(item);
         this.nextToken();
         item = this.parseOperand();
         if (item.isEmpty()) {
            this.reportError("ParserError_FactorExpected");
         }
      }

      if (list == null) {
         return item;
      }

      list.addOperand(item);
      return list;
   }

   /**
    * Parses operand (operator operand)* at one level. The first operator creates an OperatorNode
    * holding the left operand and each later one extends it, so 'a + b + c' adds a and b, then
    * extends and adds c. An empty first operand is returned as is so an outer level decides
    * whether something was required.
    */
   ExpressionNode parseOperatorLevel(TokenView operators, Evaluable operandParser) throws FormulaException {
      OperatorNode operatorNode = null;
      ExpressionNode operand = operandParser.evaluate();
      if (operand.isEmpty()) {
         return operand;
      }

      while (operators.matches(this.currentToken.kind)) {
         ExpressionNode operatorToken = this.currentToken;
         if (operatorNode == null) {
            operatorNode = OperatorNode.create(operatorToken, operatorToken.kind);
            operatorNode.addOperand(operand);
         } else {
            operatorNode = OperatorNode.extend(operatorNode, operatorToken);
         }

         this.nextToken();
         operand = operandParser.evaluate();
         if (operand.isEmpty()) {
            this.reportError("ParserError_FactorExpected");
         }

         operatorNode.addOperand(operand);
         // Levels that do not chain accept a single operator only.
         if (!operators.allowsChaining) {
            // Any further operator is left as the current token for an outer level or for
            // parse()'s end-of-input check.
            break;
         }
      }

      return operatorNode == null ? operand : operatorNode;
   }

   /**
    * Consumes up to maxCount suffixes, each an operatorKind token, an operand, then an
    * expectedKind token. Each suffix wraps the result so far on the left and is anchored at the
    * closing token, so two suffixes on t with operands 1 and 2 give BinaryNode(BinaryNode(t, 1),
    * 2).
    */
   ExpressionNode parseLeftAssociative(ExpressionKind kind, ExpressionNode left, int maxCount) throws FormulaException {
      ExpressionNode result = left;

      int count;
      for(count = 0; this.currentToken.kind == this.operatorKind && count < maxCount; ++count) {
         this.nextToken();
         ExpressionNode inner = this.parseOperand();
         if (inner.isEmpty()) {
            this.reportError("ParserError_FactorExpected");
         }

         if (this.currentToken.kind != this.expectedKind) {
            this.reportError(this.expectedMessage);
         }

         result = new BinaryNode(this.currentToken, kind, result, inner);
         this.nextToken();
      }

      return result;
   }

   ExpressionNode parseSuffixOperator(ExpressionNode left) throws FormulaException {
      // Precondition: the cursor is on a suffix operator or its alias; both produce a BinaryNode
      // of kind SUFFIX_OPERATOR with left as the operand already parsed.
      Assertions.check(this.currentToken.kind == ExpressionKind.SUFFIX_OPERATOR || this.currentToken.kind == ExpressionKind.SUFFIX_OPERATOR_ALIAS);
      ExpressionNode operatorToken = this.currentToken;
      this.nextToken();
      ExpressionNode right = this.parseOperand();
      if (right.isEmpty()) {
         this.reportError("ParserError_FactorExpected");
      }

      ExpressionNode result = new BinaryNode(operatorToken, ExpressionKind.SUFFIX_OPERATOR, left, right);
      return result;
   }

   ExpressionNode parseFunctionCall(FunctionCallNode call) throws FormulaException {
      // Arguments are appended into call itself by parseBinaryOperators, so its return value is
      // not needed. Without a LEFT_PAREN after the name, the call is returned with no arguments;
      // with one, endOffset moves to the closing parenthesis.
      Assertions.check(this.currentToken.kind == ExpressionKind.FUNCTION_NAME);
      this.nextToken();
      if (this.currentToken.kind == ExpressionKind.LEFT_PAREN) {
         this.nextToken();
         this.parseBinaryOperators((ArrayNode)call);
         if (this.currentToken.kind != ExpressionKind.RIGHT_PAREN) {
            this.reportError("ParserError_RParenthesisExpected");
         }

         call.endOffset = this.currentToken.endOffset;
         this.nextToken();
      }

      return call;
   }

   FormulaValueType parseTypeName(boolean allowArray) throws FormulaException {
      FormulaValueType type;
      // Maps a type keyword to a FormulaValueType, or returns null without consuming anything when
      // the token is not one of the seven type kinds. An optional RANGE token then turns the type
      // into its range type, and, only when allowArray is set, a following ARRAY token turns it
      // into its array type, so the range marker must come first.
      switch (this.currentToken.kind.code()) {
         case 20:
            type = FormulaValueType.number;
            break;
         case 21:
            type = FormulaValueType.currency;
            break;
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
         case 26:
            type = FormulaValueType.string;
            break;
         default:
            return null;
      }

      this.nextToken();
      if (this.currentToken.kind == ExpressionKind.RANGE) {
         // Only the listed type values have range forms; value 8 reports the boolean range error,
         // and other values fail the assertion.
         switch (type.value()) {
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
               break;
         }

         this.nextToken();
      }

      if (allowArray && this.currentToken.kind == ExpressionKind.ARRAY) {
         type = type.getArrayFormulaValueType();
         this.nextToken();
      }

      return type;
   }

   /**
    * Each level's next-level parser is wrapped in an Evaluable so parseOperatorLevel can call any
    * level the same way; they are instance fields because they call back into this parser.
    */
   private final Evaluable andOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseAnd();
      }
   };
   private final Evaluable equalityOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseEquality();
      }
   };
   private final Evaluable relationalOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseRelational();
      }
   };
   private final Evaluable additiveOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseAdditive();
      }
   };
   private final Evaluable multiplicativeOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseMultiplicative();
      }
   };
   private final Evaluable exponentOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseExponent();
      }
   };
   private final Evaluable unaryOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseUnaryOperand();
      }
   };
   private final Evaluable notOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseNot();
      }
   };
   private final Evaluable concatOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseConcat();
      }
   };
   private final Evaluable rangeOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseRange();
      }
   };
   private final Evaluable inOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseIn();
      }
   };
   private final Evaluable likeOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseLike();
      }
   };
   private final Evaluable comparisonOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseComparison();
      }
   };
   private final Evaluable binaryChainOperand = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseBinaryChain();
      }
   };
   private final Evaluable operandSource = new Evaluable() {
      public ExpressionNode evaluate() throws FormulaException {
         return BaseFormulaParser.this.parseOperand();
      }
   };
}
