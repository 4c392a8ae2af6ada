/*
 * Turns the token stream into an expression tree by recursive descent, extending BaseFormulaParser
 * with statements, control flow, declarations and custom-function headers. Each parse method
 * starts at currentToken, calls nextToken to consume what it matches, and leaves currentToken on
 * the first token after its construct. Callers then test that token for the separator or keyword
 * they expect. Statement lists go through parseOperandList, which admits loops and exit via
 * parseOperand2. Declared variables go into symbolTable under lower-cased names, and while
 * constantOnly is set, declarations and assignments are errors.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class FormulaParser
extends BaseFormulaParser {
    FormulaParser(FormulaEnvironment environment) {
        super(environment, TokenKind.LEFT_BRACKET, TokenKind.RIGHT_BRACKET, "ParserError_RBracketExpected");
    }

    /**
     * The token current on entry becomes the position of the outer sequence and is skipped. When
     * an OPTION token follows, parseLoop reads it. If the text ends there, that result is returned
     * alone; otherwise a statement separator must follow and the result becomes the first entry of
     * the sequence. Because parseOperandList then gets a non-null sequence, the result on that
     * path is always the sequence, even for a single statement.
     */
    ExpressionNode parseExpression() throws FormulaException {
        ArrayNode arrayNode = ParserFactory.createSequence(this.currentToken);
        this.nextToken();
        if (this.currentToken.kind == TokenKind.OPTION) {
            ExpressionNode expressionNode = this.parseLoop();
            if (this.currentToken.kind == TokenKind.END_OF_TEXT) {
                return expressionNode;
            }
            if (this.currentToken.kind != TokenKind.STATEMENT_SEPARATOR) {
                this.error("ParserError_EndOfExprExpected");
            }
            arrayNode.add(expressionNode);
            this.nextToken();
        }
        return this.parseOperandList(arrayNode);
    }

    /**
     * With a null list, a lone operand comes back unwrapped, and a sequence is created only at the
     * first separator: "a; b; c" gives a sequence of a, b and c, while "a" gives a itself. A list
     * that is passed in receives every operand and is returned.
     */
    private ExpressionNode parseOperandList(ArrayNode arrayNode) throws FormulaException {
        ExpressionNode expressionNode = this.parseOperand2();
        while (this.currentToken.kind == TokenKind.STATEMENT_SEPARATOR) {
            if (arrayNode == null) {
                arrayNode = ParserFactory.createSequence(this.currentToken);
            }
            arrayNode.add(expressionNode);
            this.nextToken();
            expressionNode = this.parseOperand2();
        }
        if (arrayNode == null) {
            return expressionNode;
        }
        arrayNode.add(expressionNode);
        return arrayNode;
    }

    /**
     * Dispatches by token id to the loop and exit parsers, so those constructs can stand only
     * where a statement is parsed; every other token goes to parseOperand.
     */
    private ExpressionNode parseOperand2() throws FormulaException {
        switch (this.currentToken.kind.getId()) {
            case 73: {
                return this.parseDoLoop();
            }
            case 74: {
                return this.parseForLoop();
            }
            case 75: {
                return this.parseWhileLoop();
            }
            case 78: {
                return this.parseExitStatement();
            }
        }
        return this.parseOperand();
    }

    /**
     * Dispatches by token id to the construct parsers; two ids are taken as single-token leaves
     * and are returned after being consumed. Anything unmatched falls to parseVariableDeclaration,
     * which yields an empty node when no declaration starts there, so callers check isEmpty.
     */
    ExpressionNode parseStart() throws FormulaException {
        switch (this.currentToken.kind.getId()) {
            case 31: {
                return this.parseParenthesized();
            }
            case 33: {
                return this.parseBracketedFactor();
            }
            case 1: 
            case 7: {
                ExpressionNode expressionNode = this.currentToken;
                this.nextToken();
                return expressionNode;
            }
            case 8: {
                return this.parseFunctionCall((FunctionCallNode)this.currentToken);
            }
            case 68: {
                return this.parseIfExpression();
            }
            case 82: {
                return this.parseSelectCase();
            }
            case 92: {
                return this.parseArrayDeclaration();
            }
            case 14: {
                return this.parseAssignment((VariableNode)this.currentToken);
            }
        }
        return this.parseVariableDeclaration();
    }

    /**
     * The inner list may hold several statements. Instead of wrapping the inner node in a new one,
     * the method widens its span to cover both parentheses.
     */
    private ExpressionNode parseParenthesized() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.LEFT_PAREN);
        int startPos = this.currentToken.startPos;
        this.nextToken();
        ExpressionNode expressionNode = this.parseOperandList(null);
        if (this.currentToken.kind != TokenKind.RIGHT_PAREN) {
            this.error("ParserError_RParenthesisExpected");
        }
        expressionNode.startPos = startPos;
        ExpressionNode expressionNode2 = expressionNode;
        expressionNode2.endPos = this.currentToken.endPos;
        this.nextToken();
        return expressionNode;
    }

    /**
     * Elements are collected into an ARRAY_LITERAL node by parseBinaryOperators, and empty
     * brackets are rejected. The end position is taken before the closing-bracket check, from the
     * token that should be that bracket.
     */
    private ExpressionNode parseBracketedFactor() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.LEFT_BRACKET);
        ArrayNode arrayNode = new ArrayNode(this.currentToken, TokenKind.ARRAY_LITERAL);
        ExpressionNode expressionNode = arrayNode;
        expressionNode.startPos = this.currentToken.startPos;
        this.nextToken();
        this.parseBinaryOperators(arrayNode);
        ExpressionNode expressionNode2 = arrayNode;
        expressionNode2.endPos = this.currentToken.endPos;
        if (arrayNode.size() == 0) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.RIGHT_BRACKET) {
            this.error("ParserError_RBracketExpected");
        }
        this.nextToken();
        return arrayNode;
    }

    private ExpressionNode parseIfExpression() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.IF);
        ArrayNode arrayNode = new ArrayNode(this.currentToken, TokenKind.IF_CHAIN);
        this.parseIfChain(this.currentToken, arrayNode);
        return arrayNode;
    }

    /**
     * Appends one IfNode per branch to the shared chain, recursing for "else if" so that nested
     * elses stay flat: "if a then x else if b then y else z" yields entries for (a, x), (b, y) and
     * (true, z). The condition uses parseOperand, so loops and exit may appear only in the branch
     * bodies.
     */
    private void parseIfChain(ExpressionNode expressionNode, ArrayNode arrayNode) throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.IF);
        this.nextToken();
        ExpressionNode expressionNode2 = this.parseOperand();
        if (expressionNode2.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.THEN) {
            this.errorWithDetail("ParserError_KeywordExpected", "then");
        }
        this.nextToken();
        ExpressionNode expressionNode3 = this.parseOperand2();
        if (expressionNode3.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        arrayNode.add(IfNode.createIf(expressionNode, expressionNode2, expressionNode3));
        if (this.currentToken.kind == TokenKind.ELSE) {
            ExpressionNode expressionNode4 = this.currentToken;
            this.nextToken();
            if (this.currentToken.kind == TokenKind.IF) {
                this.parseIfChain(expressionNode4, arrayNode);
            } else {
                ExpressionNode expressionNode5 = this.parseOperand2();
                if (expressionNode5.isEmpty()) {
                    this.error("ParserError_FactorExpected");
                }
                // A final else becomes a branch whose condition is a TRUE constant. That constant
                // is built directly rather than through FormulaConstant.create, so it is not
                // attached to the constant pool.
                arrayNode.add(IfNode.createIf(expressionNode4, new FormulaConstant(expressionNode4, BooleanValue.TRUE), expressionNode5));
            }
        }
    }

    /**
     * Collects zero or more case clauses, each a value, a colon and a statement, into a CASE_LIST,
     * followed by at most one default clause. A case after the default is not consumed here. The
     * list takes its position from the token after the subject.
     */
    private ExpressionNode parseSelectCase() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.SELECT);
        ExpressionNode expressionNode = this.currentToken;
        this.nextToken();
        ExpressionNode expressionNode2 = this.parseOperand();
        if (expressionNode2.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        ArrayNode arrayNode = new ArrayNode(this.currentToken, TokenKind.CASE_LIST);
        while (this.currentToken.kind == TokenKind.CASE) {
            ExpressionNode expressionNode3 = this.currentToken;
            this.nextToken();
            ExpressionNode expressionNode4 = this.parseBinaryOperators((ArrayNode)null);
            if (expressionNode4.isEmpty()) {
                this.error("ParserError_FactorExpected");
            }
            if (this.currentToken.kind != TokenKind.COLON) {
                this.error("ParserError_ColonExpected");
            }
            this.nextToken();
            ExpressionNode expressionNode5 = this.parseOperand2();
            if (expressionNode5.isEmpty()) {
                this.error("ParserError_FactorExpected");
            }
            arrayNode.add(IfNode.createCase(expressionNode3, expressionNode4, expressionNode5));
        }
        if (this.currentToken.kind == TokenKind.DEFAULT) {
            ExpressionNode expressionNode6 = this.currentToken;
            this.nextToken();
            if (this.currentToken.kind != TokenKind.COLON) {
                this.error("ParserError_ColonExpected");
            }
            this.nextToken();
            ExpressionNode expressionNode7 = this.parseOperand2();
            if (expressionNode7.isEmpty()) {
                this.error("ParserError_FactorExpected");
            }
            arrayNode.add(IfNode.createDefaultCase(expressionNode6, expressionNode7));
        }
        return IfNode.createSelect(expressionNode, expressionNode2, arrayNode);
    }

    /**
     * Reads a variable, an assignment, the start, "to", the end, an optional "step", then "do" and
     * the body; the bounds and the step are read with parseConcat. A missing step is passed as
     * null into the OptionalArgsFormula that bundles the loop header.
     */
    private ExpressionNode parseForLoop() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.FOR);
        ExpressionNode expressionNode = this.currentToken;
        this.nextToken();
        if (this.currentToken.kind != TokenKind.VARIABLE) {
            this.error("ParserError_VarNameExpected");
        }
        ExpressionNode expressionNode2 = this.currentToken;
        this.nextToken();
        if (this.currentToken.kind != TokenKind.ASSIGN) {
            this.error("ParserError_AssignExpected");
        }
        this.nextToken();
        ExpressionNode expressionNode3 = this.parseConcat();
        if (expressionNode3.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.TO) {
            this.errorWithDetail("ParserError_KeywordExpected", "to");
        }
        this.nextToken();
        ExpressionNode expressionNode4 = this.parseConcat();
        if (expressionNode4.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        ExpressionNode expressionNode5 = null;
        if (this.currentToken.kind == TokenKind.STEP) {
            this.nextToken();
            expressionNode5 = this.parseConcat();
            if (expressionNode5.isEmpty()) {
                this.error("ParserError_FactorExpected");
            }
        }
        if (this.currentToken.kind != TokenKind.DO) {
            this.errorWithDetail("ParserError_KeywordExpected", "do");
        }
        this.nextToken();
        ExpressionNode expressionNode6 = this.parseOperand2();
        if (expressionNode6.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        return IfNode.createFor(expressionNode, new OptionalArgsFormula(expressionNode, expressionNode2, expressionNode3, expressionNode4, expressionNode5), expressionNode6);
    }

    /**
     * Reads the condition before the body, whereas parseDoLoop reads the body first and the
     * condition after "while".
     */
    private ExpressionNode parseWhileLoop() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.WHILE);
        ExpressionNode expressionNode = this.currentToken;
        this.nextToken();
        ExpressionNode expressionNode2 = this.parseOperand();
        if (expressionNode2.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.DO) {
            this.errorWithDetail("ParserError_KeywordExpected", "do");
        }
        this.nextToken();
        ExpressionNode expressionNode3 = this.parseOperand2();
        if (expressionNode3.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        return IfNode.createWhile(expressionNode, expressionNode2, expressionNode3);
    }

    private ExpressionNode parseDoLoop() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.DO);
        ExpressionNode expressionNode = this.currentToken;
        this.nextToken();
        ExpressionNode expressionNode2 = this.parseOperand2();
        if (expressionNode2.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.WHILE) {
            this.errorWithDetail("ParserError_KeywordExpected", "while");
        }
        this.nextToken();
        ExpressionNode expressionNode3 = this.parseOperand();
        if (expressionNode3.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        return IfNode.createDoWhile(expressionNode, expressionNode2, expressionNode3);
    }

    /**
     * Accepts only for or while after exit, giving EXIT_FOR or EXIT_WHILE. The node ends at that
     * keyword, which is consumed.
     */
    private ExpressionNode parseExitStatement() throws FormulaException {
        ExpressionNode expressionNode;
        Assertions.check(this.currentToken.kind == TokenKind.EXIT);
        ExpressionNode expressionNode2 = this.currentToken;
        TokenKind exitKind = TokenKind.EXIT_INVALID;
        this.nextToken();
        switch (this.currentToken.kind.getId()) {
            case 74: {
                exitKind = TokenKind.EXIT_FOR;
                break;
            }
            case 75: {
                exitKind = TokenKind.EXIT_WHILE;
                break;
            }
            default: {
                this.errorWithDetail("ParserError_KeywordExpected", "while");
            }
        }
        ExpressionNode expressionNode3 = expressionNode = new ExitNode(expressionNode2, exitKind);
        expressionNode3.endPos = this.currentToken.endPos;
        this.nextToken();
        return expressionNode;
    }

    /**
     * The default scope is LOCAL inside a custom function and GLOBAL elsewhere, and a scope
     * keyword overrides it. Custom functions accept only local variables, so an explicit global or
     * shared scope there fails. Without a scope keyword or a type, the method returns an empty
     * node instead of failing, which is what lets parseStart use it as its fallback.
     */
    private ExpressionNode parseVariableDeclaration() throws FormulaException {
        ExpressionNode expressionNode = this.currentToken;
        FormulaVariable.VariableScope scope = environment.getFormula().isCustomFunction() ? FormulaVariable.VariableScope.LOCAL : FormulaVariable.VariableScope.GLOBAL;
        int explicitScope = 0;
        switch (this.currentToken.kind.getId()) {
            case 16: {
                scope = FormulaVariable.VariableScope.GLOBAL;
                explicitScope = 1;
                break;
            }
            case 17: {
                scope = FormulaVariable.VariableScope.LOCAL;
                explicitScope = 1;
                break;
            }
            case 15: {
                scope = FormulaVariable.VariableScope.SHARED;
                explicitScope = 1;
                break;
            }
        }
        if (environment.getFormula().isCustomFunction() && scope != FormulaVariable.VariableScope.LOCAL) {
            this.error("ParserError_LocalVariableRequired");
        }
        if (explicitScope != 0) {
            this.nextToken();
        }
        FormulaValueType formulaValueType = this.parseVariableType();
        if (formulaValueType == null) {
            if (explicitScope == 0) {
                return ExpressionNode.createEmpty(this.currentToken);
            }
            this.errorWithDetail("ParserError_VarTypeExpected", "numberVar");
        }
        // Declarations are refused wherever only a constant expression is allowed, such as a
        // parameter default.
        if (((BaseFormulaParser)this).constantOnly) {
            this.error("ParserError_ConstantExpressionExpected");
        }
        // A name that already resolves to a variable may be declared again only with the same type
        // and scope.
        if (this.currentToken.kind == TokenKind.VARIABLE) {
            VariableNode variableNode = (VariableNode)this.currentToken;
            if (variableNode.declaredType != formulaValueType || variableNode.scope != scope) {
                this.error("ParserError_VarRedeclaration");
            }
        }
        String string = TokenText.getIdentifier(this.currentToken);
        if (string == null) {
            this.error("ParserError_VarNameExpected");
        }
        VariableNode variableNode = new VariableNode(expressionNode, string, scope, formulaValueType, true, false, false);
        VariableNode variableNode2 = variableNode;
        variableNode2.endPos = this.currentToken.endPos;
        // The key is stored lower-cased, so names that differ only in case map to the same key.
        symbolTable.define(string.toLowerCase(), variableNode);
        this.nextToken();
        // When an assignment follows, parseSuffixOperator continues from the new variable node;
        // otherwise the bare declaration is the result.
        return this.currentToken.kind == TokenKind.ASSIGN ? this.parseSuffixOperator(variableNode) : variableNode;
    }

    private FormulaValueType parseVariableType() throws FormulaException {
        return this.parseTypeName(true);
    }

    /**
     * Like a declaration, this is refused under constantOnly. parseOperatorLevel continues with
     * postfix-level operators from the variable, and an assignment after them goes through
     * parseSuffixOperator.
     */
    private ExpressionNode parseAssignment(VariableNode variableNode) throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.VARIABLE);
        if (((BaseFormulaParser)this).constantOnly) {
            this.error("ParserError_ConstantExpressionExpected");
        }
        this.nextToken();
        ExpressionNode expressionNode = this.parseOperatorLevel(TokenKind.POSTFIX, variableNode, 1);
        if (this.currentToken.kind == TokenKind.ASSIGN) {
            expressionNode = this.parseSuffixOperator(expressionNode);
        }
        return expressionNode;
    }

    /**
     * Reads redim, an optional preserve, a variable and a bracketed expression, and builds an
     * ArrayAccessNode that records the preserve flag.
     */
    private ExpressionNode parseArrayDeclaration() throws FormulaException {
        Assertions.check(this.currentToken.kind == TokenKind.REDIM);
        ExpressionNode expressionNode = this.currentToken;
        this.nextToken();
        boolean preserve = this.currentToken.kind == TokenKind.PRESERVE;
        if (preserve) {
            this.nextToken();
        }
        if (this.currentToken.kind != TokenKind.VARIABLE) {
            this.error("ParserError_VarNameExpected");
        }
        ExpressionNode expressionNode2 = this.currentToken;
        this.nextToken();
        if (this.currentToken.kind != TokenKind.LEFT_BRACKET) {
            this.error("ParserError_LBracketExpected");
        }
        this.nextToken();
        ExpressionNode expressionNode3 = this.parseOperand();
        if (expressionNode3.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        if (this.currentToken.kind != TokenKind.RIGHT_BRACKET) {
            this.error("ParserError_RBracketExpected");
        }
        ArrayAccessNode arrayAccessNode = new ArrayAccessNode(expressionNode, preserve, expressionNode2, expressionNode3);
        arrayAccessNode.endPos = this.currentToken.endPos;
        this.nextToken();
        return arrayAccessNode;
    }

    /**
     * Skips the current token, requires the function keyword, then reads the parameter list and a
     * statement list as the body, which may not be empty. The definition node is tied to the
     * formula held by the environment.
     */
    ExpressionNode parseFunctionDefinition() throws FormulaException {
        this.nextToken();
        if (this.currentToken.kind != TokenKind.FUNCTION) {
            this.errorWithDetail("ParserError_KeywordExpected", "function");
        }
        ExpressionNode expressionNode = this.currentToken;
        ArrayNode arrayNode = this.parseFunctionParameters();
        ExpressionNode expressionNode2 = this.parseOperandList(null);
        if (expressionNode2.isEmpty()) {
            this.error("ParserError_FactorExpected");
        }
        return new FunctionDefinitionNode(expressionNode, (FormulaDefinition)environment.getFormula(), null, arrayNode, expressionNode2);
    }

    /**
     * Parameters are always LOCAL and are defined in the symbol table as they are read, so the
     * body parsed afterward can refer to them. Once one parameter is marked optional, each later
     * one must be too, and each optional parameter needs an assignment for its default value.
     */
    private ArrayNode parseFunctionParameters() throws FormulaException {
        boolean optional;
        this.nextToken();
        if (this.currentToken.kind != TokenKind.LEFT_PAREN) {
            this.error("ParserError_LParenthesisExpected");
        }
        ParserFactory parserFactory = ParserFactory.createParameterList(this.currentToken);
        parserFactory.startPos = this.currentToken.startPos;
        optional = false;
        this.nextToken();
        while (this.currentToken.kind != TokenKind.RIGHT_PAREN) {
            FormulaValueType formulaValueType;
            // From the second parameter on, the comma left by the previous iteration's check is
            // consumed here; an empty list "()" skips the loop entirely.
            if (parserFactory.size() > 0) {
                this.nextToken();
            }
            ExpressionNode expressionNode = this.currentToken;
            if (this.currentToken.kind == TokenKind.OPTIONAL) {
                optional = true;
                this.nextToken();
            } else if (optional) {
                this.errorWithDetail("ParserError_KeywordExpected", "optional");
            }
            if ((formulaValueType = this.parseVariableType()) == null) {
                this.errorWithDetail("ParserError_VarTypeExpected", "numberVar");
            }
            // Unlike a local declaration, a parameter may not reuse a name that already resolves
            // to a variable.
            if (this.currentToken.kind == TokenKind.VARIABLE) {
                this.error("ParserError_VarRedeclaration");
            }
            String string = TokenText.getIdentifier(this.currentToken);
            if (string == null) {
                this.error("ParserError_VarNameExpected");
            }
            VariableNode variableNode = new VariableNode(expressionNode, string, FormulaVariable.VariableScope.LOCAL, formulaValueType, true, false, false);
            VariableNode variableNode2 = variableNode;
            variableNode2.endPos = this.currentToken.endPos;
            symbolTable.define(string.toLowerCase(), variableNode);
            ExpressionNode expressionNode2 = variableNode;
            this.nextToken();
            if (optional) {
                if (this.currentToken.kind != TokenKind.ASSIGN) {
                    this.error("ParserError_AssignExpected");
                }
                // default values of optional parameters must be constant expressions
                ((BaseFormulaParser)this).constantOnly = true;
                expressionNode2 = this.parseSuffixOperator(expressionNode2);
                ((BaseFormulaParser)this).constantOnly = false;
            }
            // Each parameter must end at a comma or at the closing parenthesis, which the loop
            // test and the comma skip above rely on.
            if (this.currentToken.kind != TokenKind.COMMA && this.currentToken.kind != TokenKind.RIGHT_PAREN) {
                this.error("ParserError_RParenthesisExpected");
            }
            parserFactory.add(expressionNode2);
        }
        parserFactory.endPos = this.currentToken.endPos;
        this.nextToken();
        return parserFactory;
    }
}
