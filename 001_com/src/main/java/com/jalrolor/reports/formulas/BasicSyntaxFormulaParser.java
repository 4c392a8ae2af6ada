package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValueType;

final class BasicSyntaxFormulaParser extends FormulaParserBase {
    static final String defaultFormulaName = "formula";

    BasicSyntaxFormulaParser(FormulaEnvironment fe) {
        super(fe, ExpressionNodeType.LParenthesis, ExpressionNodeType.RParenthesis, "ParserError_RParenthesisExpected");
    }

    @Override
    void skipWhitespace() {
        for(; currentChar == ' ' || currentChar == '\t'; advance()) {
            if (nextChar != '_') continue;
            // A '_' followed only by blanks up to the line break continues the statement on the next line.
            int savePos = reader.getPosition();
            char c = reader.readChar();
            while(c == ' ' || c == '\t') {
                c = reader.readChar();
            }
            reader.setPosition(savePos);
            if (c == '\n') {
                advance();
                advance();
                while(currentChar == ' ' || currentChar == '\t') {
                    advance();
                }
                CrystalAssert.assertTrue(currentChar == '\n');
            }
        }
    }

    @Override
    void skipToEndOfLine() {
        while(currentChar != '\n' && currentChar != '\u0000') {
            skipWhitespace();
            if (currentChar != '\n' && currentChar != '\u0000') {
                advance();
            } else {
                return;
            }
        }
    }

    @Override
    boolean tryAddKeywordOperator(String name) {
        ExpressionNodeType opType = operatorKeywords.getKeyword(name);
        if (opType == null) {
            opType = statementKeywords.getKeyword(name);
        }

        if (opType == null) {
            return false;
        } else {
            token = new InvalidLeafNode(token, opType);
            return true;
        }
    }

    boolean matchesBasicSyntaxKeyword(String candidate, String keyword) {
        return matchesKeyword(candidate, keyword, FormulaInfo.Syntax.basicSyntax);
    }

    @Override
    void nextToken() throws FormulaException {
        skipWhitespace();
        token = ExpressionNode.makeUnknownCopy(token);
        token.startLocation = position;
        tokenText = "";
        tokenBuffer.setLength(0);
        switch(currentChar) {
            case '\u0000':
                token = new InvalidLeafNode(token, ExpressionNodeType.EndOfText);
                break;
            case '\n':
                token = new InvalidLeafNode(token, ExpressionNodeType.NewLine);
                advance();
                break;
            case '"':
                parseStringLiteral();
                break;
            case '#':
                parseDateLiteral();
                break;
            case '&':
                token = new InvalidLeafNode(token, ExpressionNodeType.Ampersand);
                advance();
                break;
            case '\'':
                skipToEndOfLine();
                nextToken();
                break;
            case '(':
                token = new InvalidLeafNode(token, ExpressionNodeType.LParenthesis);
                advance();
                break;
            case ')':
                token = new InvalidLeafNode(token, ExpressionNodeType.RParenthesis);
                advance();
                break;
            case '*':
                token = new InvalidLeafNode(token, ExpressionNodeType.Multiply);
                advance();
                break;
            case '+':
                token = new InvalidLeafNode(token, ExpressionNodeType.Add);
                advance();
                break;
            case ',':
                token = new InvalidLeafNode(token, ExpressionNodeType.Comma);
                advance();
                break;
            case '-':
                token = new InvalidLeafNode(token, ExpressionNodeType.Subtract);
                advance();
                break;
            case '.':
                if (Character.isDigit(nextChar)) {
                    parseNumber();
                } else {
                    token = ExpressionNode.makeUnknownCopy(token);
                }
                break;
            case '/':
                token = new InvalidLeafNode(token, ExpressionNodeType.Divide);
                advance();
                break;
            case ':':
                token = new InvalidLeafNode(token, ExpressionNodeType.Colon);
                advance();
                break;
            case '<':
                if (nextChar == '=') {
                    token = new InvalidLeafNode(token, ExpressionNodeType.NotGreaterThan);
                    advance();
                } else if (nextChar == '>') {
                    token = new InvalidLeafNode(token, ExpressionNodeType.NotEqual);
                    advance();
                } else {
                    token = new InvalidLeafNode(token, ExpressionNodeType.LessThan);
                }

                advance();
                break;
            case '=':
                token = new InvalidLeafNode(token, ExpressionNodeType.Equal);
                advance();
                break;
            case '>':
                if (nextChar == '=') {
                    token = new InvalidLeafNode(token, ExpressionNodeType.NotLessThan);
                    advance();
                } else {
                    token = new InvalidLeafNode(token, ExpressionNodeType.GreaterThan);
                }

                advance();
                break;
            case '\\':
                token = new InvalidLeafNode(token, ExpressionNodeType.IntegerDivide);
                advance();
                break;
            case '^':
                token = new InvalidLeafNode(token, ExpressionNodeType.Power);
                advance();
                break;
            case '{':
                parseFieldReference();
                break;
            default:
                if (Character.isDigit(currentChar)) {
                    parseNumber();
                } else if (!Character.isLetter(currentChar) && currentChar != '_') {
                    token = ExpressionNode.makeUnknownCopy(token);
                } else {
                    parseIdentifier();
                }
        }

        token.endLocation = position;
    }

    private void skipNewLinesAndComments() throws FormulaException {
        while(token.type == ExpressionNodeType.NewLine || token.type == ExpressionNodeType.Rem) {
            if (token.type == ExpressionNodeType.Rem) {
                skipToEndOfLine();
            }

            nextToken();
        }

    }

    private void skipStatementSeparators() throws FormulaException {
        while(token.type == ExpressionNodeType.NewLine || token.type == ExpressionNodeType.Rem || token.type == ExpressionNodeType.Colon) {
            if (token.type == ExpressionNodeType.Rem) {
                skipToEndOfLine();
            }

            nextToken();
        }

    }

    private VariableNode declareFormulaVariable(String name) {
        VariableNode formulaVariable = new VariableNode(token, name, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, true, true, false);
        formulaVariable.startLocation = formulaVariable.endLocation = 0;
        variables.addVariable(name.toLowerCase(locale), formulaVariable);
        return formulaVariable;
    }

    private VariableNode createVariableNode(String name) {
        VariableNode formulaVariable = new VariableNode(token, name, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, false, true, true);
        formulaVariable.startLocation = formulaVariable.endLocation = 0;
        return formulaVariable;
    }

    @Override
    ExpressionNode parseFormulaBody() throws FormulaException {
        ParentNode root = OperatorNode.newSequence(token);
        VariableNode newvar = declareFormulaVariable("formula");
        nextToken();
        skipStatementSeparators();
        if (token.type == ExpressionNodeType.Option) {
            ExpressionNode n = parseOptionLoop();
            if (token.type == ExpressionNodeType.EndOfText) {
                return n;
            }

            if (token.type != ExpressionNodeType.NewLine && token.type != ExpressionNodeType.Colon) {
                throwParserError("ParserError_EndOfExprExpected");
            }

            root.add(n);
            nextToken();
        }

        root.add(newvar);
        parseStatements(root);
        if (root.size() < 2) {
            return OperatorNode.newSequence(root);
        } else {
            root.add(createVariableNode("formula"));
            return root;
        }
    }

    @Override
    ExpressionNode parseCustomFunctionBody() throws FormulaException {
        String name = environment.getFormula().getFormulaForm();
        VariableNode resultVar = declareFormulaVariable(name);
        nextToken();
        ExpressionNode defn = token;
        skipNewLinesAndComments();
        if (token.type != ExpressionNodeType.CustomFunction) {
            throwParserError("ParserError_KeywordExpected", "function");
        }

        nextToken();
        if (token.type != ExpressionNodeType.VariableValue) {
            throwParserError("ParserError_CustomFunctionNameExpected", name);
        }

        ParentNode params = parseParameterList();
        if (token.type == ExpressionNodeType.As) {
            nextToken();
            FormulaValueType type = parseType();
            if (type == null) {
                throwParserError("ParserError_VarTypeExpected", "string");
            }

            resultVar.valueType = type;
        }

        if (token.type != ExpressionNodeType.NewLine) {
            throwParserError("ParserError_NewLineExpected");
        }

        nextToken();
        ParentNode body = OperatorNode.newSequence(token);
        parseStatements(body);
        body.add(createVariableNode(name));
        if (token.type != ExpressionNodeType.End) {
            throwParserError("ParserError_KeywordPhraseExpected", "end function");
        }

        nextToken();
        if (token.type != ExpressionNodeType.CustomFunction) {
            throwParserError("ParserError_KeywordExpected", "function");
        }

        nextToken();
        skipStatementSeparators();
        return new CustomFunctionDefinitionNode(defn, (CustomFunctionDefinition) environment.getFormula(), resultVar, params, body);
    }

    private ParentNode parseParameterList() throws FormulaException {
        OperatorNode paramList = OperatorNode.newCommaList(token);
        boolean isOptionalSeen = false;
        nextToken();
        paramList.startLocation = token.startLocation;
        if (token.type != ExpressionNodeType.LParenthesis) {
            paramList.endLocation = paramList.startLocation;
            return paramList;
        } else {
            nextToken();

            while(token.type != ExpressionNodeType.RParenthesis) {
                if (paramList.size() > 0) {
                    nextToken();
                }

                ExpressionNode defn = token;
                if (token.type == ExpressionNodeType.Optional) {
                    isOptionalSeen = true;
                    nextToken();
                } else if (isOptionalSeen) {
                    throwParserError("ParserError_KeywordExpected", "optional");
                }

                ExpressionNode p = parseVariableDeclaration(FormulaVariable.Scope.LOCAL, null);
                p.startLocation = defn.startLocation;
                if (isOptionalSeen) {
                    if (token.type != ExpressionNodeType.Equal) {
                        throwParserError("ParserError_EqualSignExpected");
                    }

                    p = parseAssignment(p);
                }

                if (token.type != ExpressionNodeType.Comma && token.type != ExpressionNodeType.RParenthesis) {
                    throwParserError("ParserError_RParenthesisExpected");
                }

                paramList.add(p);
            }

            paramList.endLocation = token.endLocation;
            nextToken();
            return paramList;
        }
    }

    private ExpressionNode parseStatementBlock() throws FormulaException {
        return parseStatementBlockWithFlag(false);
    }

    private ExpressionNode parseStatementBlockWithFlag(boolean parseLineOnly) throws FormulaException {
        ParentNode body = OperatorNode.newSequence(token);
        parseStatementList(body, parseLineOnly);
        ValueNode trueNode = new ValueNode(body, BooleanValue.TRUE);
        trueNode.startLocation = body.endLocation + 1;
        trueNode.endLocation = trueNode.startLocation;
        body.add(trueNode);
        return body;
    }

    private ExpressionNode parseStatements(ParentNode root) throws FormulaException {
        return parseStatementList(root, false);
    }

    private ExpressionNode parseStatementList(ParentNode root, boolean parseLineOnly) throws FormulaException {
        ExpressionNode n;
        for(n = parseStatement(); token.type == ExpressionNodeType.Colon || token.type == ExpressionNodeType.NewLine && !parseLineOnly; n = parseStatement()) {
            if (root == null) {
                root = OperatorNode.newSequence(n);
            }

            root.add(n);
            nextToken();
        }

        if (root == null) {
            return n;
        } else {
            root.add(n);
            return root;
        }
    }

    private ExpressionNode parseStatement() throws FormulaException {
        switch (token.type.value()) {
            case 2:
            case 70:
            case 71:
            case 72:
            case 77:
            case 79:
            case 80:
            case 83:
            case 88:
            case 89:
                return ExpressionNode.wrapInSemicolon(token);
            case 8:
                return parseFunctionArguments((FunctionNode)token);
            case 14:
                return parseAssignment((VariableNode)token);
            case 15:
            case 16:
            case 17:
            case 18:
                return parseDim();
            case 68:
                return parseIf();
            case 73:
                return parseDo();
            case 74:
                return parseFor();
            case 75:
                return parseWhile();
            case 78:
                return parseExit();
            case 82:
                return parseSelect();
            case 85:
                return parseRem();
            case 86:
                return parseLet();
            case 87:
                return parseBasicSyntaxCall();
            case 92:
                return parseRedim();
            default:
                throwParserError("ParserError_StatementExpected");
                return null;
        }
    }

    private ExpressionNode parseRedim() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Redim);
        OperatorNode opNode = OperatorNode.newSequence(token);
        opNode.startLocation = token.startLocation;
        nextToken();
        boolean preserve = token.type == ExpressionNodeType.Preserve;
        if (preserve) {
            nextToken();
        }

        do {
            if (opNode.size() > 0) {
                nextToken();
            }

            if (token.type != ExpressionNodeType.VariableValue) {
                throwParserError("ParserError_VarNameExpected");
            }

            ExpressionNode variableNode_ = token;
            nextToken();
            if (token.type != ExpressionNodeType.LParenthesis) {
                throwParserError("ParserError_LParenthesisExpected");
            }

            nextToken();
            ExpressionNode expn = parseOrLevel();
            if (expn.isEmptyExpression()) {
                throwParserError("ParserError_FactorExpected");
            }

            if (token.type != ExpressionNodeType.RParenthesis) {
                throwParserError("ParserError_RParenthesisExpected");
            }

            RedimNode redim = new RedimNode(variableNode_, preserve, variableNode_, expn);
            redim.endLocation = token.endLocation;
            opNode.add(redim);
            nextToken();
        } while(token.type == ExpressionNodeType.Comma);

        if (opNode.size() == 1) {
            ExpressionNode n = opNode.get(0);
            n.startLocation = opNode.startLocation;
            return n;
        } else {
            return opNode;
        }
    }

    private ExpressionNode parseDim() throws FormulaException {
        OperatorNode opNode = OperatorNode.newSequence(token);
        opNode.startLocation = token.startLocation;
        FormulaVariable.Scope scope = FormulaVariable.Scope.LOCAL;
        switch (token.type.value()) {
            case 15:
                scope = FormulaVariable.Scope.SHARED;
                break;
            case 16:
                scope = FormulaVariable.Scope.GLOBAL;
                break;
            case 17:
            case 18:
                scope = FormulaVariable.Scope.LOCAL;
                break;
            default:
                CrystalAssert.assertTrue(false);
        }

        if (environment.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.LOCAL) {
            throwParserError("ParserError_LocalVariableRequired");
        }

        do {
            nextToken();
            parseVariableDeclaration(scope, opNode);
        } while(token.type == ExpressionNodeType.Comma);

        if (opNode.size() == 1) {
            ExpressionNode n = opNode.get(0);
            n.startLocation = opNode.startLocation;
            return n;
        } else {
            return opNode;
        }
    }

    private ExpressionNode parseVariableDeclaration(FormulaVariable.Scope scope, ParentNode root) throws FormulaException {
        boolean isSingleItem = root == null;
        if (token.type == ExpressionNodeType.VariableValue) {
            throwParserError("ParserError_BasicSyntaxVarRedeclaration");
        }

        String name = getVariableName(token);
        if (name == null) {
            throwParserError("ParserError_VarNameExpected");
        }

        ExpressionNode defn = token;
        nextToken();
        ExpressionNode expn = null;
        if (token.type == ExpressionNodeType.LParenthesis) {
            expn = parseParenthesized();
            if (isSingleItem && !expn.isEmptyExpression()) {
                throwParserError("ParserError_RParenthesisExpected");
            }

            if (!expn.isEmptyExpression() && token.type != ExpressionNodeType.As) {
                throwParserError("ParserError_AsExpected");
            }
        }

        FormulaValueType type = FormulaValueType.unknown;
        if (token.type == ExpressionNodeType.As) {
            nextToken();
            type = parseType();
            if (type == null) {
                throwParserError("ParserError_VarTypeExpected", "string");
            }
        } else if (isSingleItem) {
            throwParserError("ParserError_AsExpected");
        }

        if (expn != null) {
            type = type.getArrayFormulaValueType();
        }

        VariableNode var = new VariableNode(defn, name, scope, type, true, false, false);
        var.endLocation = token.endLocation;
        variables.addVariable(name.toLowerCase(locale), var);
        if (isSingleItem) {
            return var;
        } else {
            root.add(var);
            if (expn != null && !expn.isEmptyExpression()) {
                root.add(new RedimNode(var, true, var, expn));
            }

            return root;
        }
    }

    private FormulaValueType parseType() throws FormulaException {
        return parseValueType(false);
    }

    private ExpressionNode parseLet() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Let);
        int startLocation = token.startLocation;
        nextToken();
        if (token.type != ExpressionNodeType.VariableValue) {
            throwParserError("ParserError_VarNameExpected");
        }

        token.startLocation = startLocation;
        return parseAssignment((VariableNode)token);
    }

    private ExpressionNode parseRem() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Rem);
        ExpressionNode n = token;
        skipToEndOfLine();
        n.endLocation = position;
        nextToken();
        return ExpressionNode.wrapInSemicolon(n);
    }

    private ExpressionNode parseAssignment(VariableNode defn) throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.VariableValue);
        nextToken();
        ExpressionNode var = parseDelimitedChain(ExpressionNodeType.SubscriptVariableValue, defn, 1);
        if (token.type != ExpressionNodeType.Equal) {
            throwParserError("ParserError_EqualSignExpected");
        }

        return parseAssignment(var);
    }

    private ExpressionNode parseBasicSyntaxCall() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.BasicSyntaxCall);
        int startLocation = token.startLocation;
        nextToken();
        if (token.type != ExpressionNodeType.Function) {
            throwParserError("ParserError_FunctionNameExpected");
        }

        token.startLocation = startLocation;
        return parseFunctionArguments((FunctionNode)token);
    }

    private ExpressionNode parseSelect() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Select);
        ExpressionNode defn = token;
        nextToken();
        if (token.type != ExpressionNodeType.Case) {
            throwParserError("ParserError_KeywordExpected", "case");
        }

        nextToken();
        ExpressionNode test = parseOrLevel();
        if (test.isEmptyExpression()) {
            throwParserError("ParserError_FactorExpected");
        }

        if (token.type != ExpressionNodeType.NewLine) {
            throwParserError("ParserError_NewLineExpected");
        }

        do {
            nextToken();
        } while(token.type == ExpressionNodeType.NewLine);

        ParentNode defaultClause = new ParentNode(token, ExpressionNodeType.CaseSequence);
        boolean isElseClauseFound = false;

        while(token.type == ExpressionNodeType.Case && !isElseClauseFound) {
            ExpressionNode caseDefn = token;
            nextToken();
            ConditionalNode caseClause;
            if (token.type == ExpressionNodeType.Else) {
                isElseClauseFound = true;
                nextToken();
                if (token.type != ExpressionNodeType.NewLine) {
                    throwParserError("ParserError_NewLineExpected");
                }

                nextToken();
                caseClause = ConditionalNode.makeDefaultClauseWithStatement(caseDefn, parseStatementBlock());
                defaultClause.add(caseClause);
            } else {
                ExpressionNode caseTest = parseArguments((ParentNode) null);
                if (caseTest.isEmptyExpression()) {
                    throwParserError("ParserError_FactorExpected");
                }

                if (token.type != ExpressionNodeType.NewLine) {
                    throwParserError("ParserError_NewLineExpected");
                }

                nextToken();
                caseClause = ConditionalNode.makeCaseClauseWithNext(caseDefn, caseTest, parseStatementBlock());
                defaultClause.add(caseClause);
            }
        }

        if (token.type != ExpressionNodeType.End) {
            throwParserError("ParserError_KeywordPhraseExpected", "end select");
        }

        nextToken();
        if (token.type != ExpressionNodeType.Select) {
            throwParserError("ParserError_KeywordExpected", "select");
        }

        ConditionalNode n = ConditionalNode.makeSelectionWithBody(defn, test, defaultClause);
        n.endLocation = token.endLocation;
        nextToken();
        return n;
    }

    private ExpressionNode parseFor() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.For);
        ExpressionNode defn = token;
        nextToken();
        if (token.type != ExpressionNodeType.VariableValue) {
            throwParserError("ParserError_VarNameExpected");
        }

        VariableNode var = (VariableNode)token;
        nextToken();
        if (token.type != ExpressionNodeType.Equal) {
            throwParserError("ParserError_EqualSignExpected");
        }

        nextToken();
        ExpressionNode from = parsePowerLevel();
        if (from.isEmptyExpression()) {
            throwParserError("ParserError_FactorExpected");
        }

        if (token.type != ExpressionNodeType.RangeTo) {
            throwParserError("ParserError_KeywordExpected", "to");
        }

        nextToken();
        ExpressionNode to = parsePowerLevel();
        if (to.isEmptyExpression()) {
            throwParserError("ParserError_FactorExpected");
        }

        ExpressionNode step = null;
        if (token.type == ExpressionNodeType.Step) {
            nextToken();
            step = parsePowerLevel();
            if (step.isEmptyExpression()) {
                throwParserError("ParserError_FactorExpected");
            }
        }

        if (token.type != ExpressionNodeType.NewLine) {
            throwParserError("ParserError_NewLineExpected");
        }

        nextToken();
        ExpressionNode body = parseStatementBlock();
        if (token.type != ExpressionNodeType.NextIteration) {
            throwParserError("ParserError_KeywordExpected", "next");
        }

        nextToken();
        if (token.type == ExpressionNodeType.VariableValue) {
            VariableNode varNext = (VariableNode)token;
            if (!StringUtil.equalsIgnoreCase(varNext.getName(), var.getName(), locale)) {
                throwParserError("ParserError_UnmatchedForAndNextVariables");
            }

            nextToken();
        }

        ForConditionNode forCond = new ForConditionNode(defn, var, from, to, step);
        ConditionalNode n = ConditionalNode.makeForStatementWithCondition(defn, forCond, body);
        return n;
    }

    private ExpressionNode parseWhile() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.While);
        ExpressionNode defn = token;
        nextToken();
        ExpressionNode cond = parseOrLevel();
        if (cond.isEmptyExpression()) {
            throwParserError("ParserError_FactorExpected");
        }

        if (token.type != ExpressionNodeType.NewLine) {
            throwParserError("ParserError_NewLineExpected");
        }

        nextToken();
        ExpressionNode body = parseStatementBlock();
        ConditionalNode n = ConditionalNode.makeNoExitBeginConditionWhileWithBody(defn, cond, body);
        if (token.type != ExpressionNodeType.Wend) {
            throwParserError("ParserError_KeywordExpected", "wend");
        }

        n.endLocation = token.endLocation;
        nextToken();
        return n;
    }

    private ExpressionNode parseDo() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Do);
        ExpressionNode defn = token;
        nextToken();
        boolean isUntil = token.type == ExpressionNodeType.Until;
        if (token.type == ExpressionNodeType.While || isUntil) {
            nextToken();
            ExpressionNode cond = parseOrLevel();
            if (cond.isEmptyExpression()) {
                throwParserError("ParserError_FactorExpected");
            }

            if (token.type != ExpressionNodeType.NewLine) {
                throwParserError("ParserError_NewLineExpected");
            }

            if (isUntil) {
                cond = new UnaryOperatorNode(cond, ExpressionNodeType.Not, cond);
            }

            nextToken();
            ExpressionNode body = parseStatementBlock();
            ConditionalNode n = ConditionalNode.makeBeginConditionWhileWithBody(defn, cond, body);
            if (token.type != ExpressionNodeType.Loop) {
                throwParserError("ParserError_KeywordExpected", "loop");
            }

            n.endLocation = token.endLocation;
            nextToken();
            return n;
        } else if (token.type != ExpressionNodeType.NewLine) {
            throwParserError("ParserError_KeywordExpected", "while");
            return null;
        } else {
            nextToken();
            ExpressionNode body = parseStatementBlock();
            if (token.type != ExpressionNodeType.Loop) {
                throwParserError("ParserError_KeywordExpected", "loop");
            }

            nextToken();
            isUntil = token.type == ExpressionNodeType.Until;
            if (token.type != ExpressionNodeType.While && !isUntil) {
                throwParserError("ParserError_KeywordExpected", "while");
            }

            nextToken();
            ExpressionNode cond = parseOrLevel();
            if (cond.isEmptyExpression()) {
                throwParserError("ParserError_FactorExpected");
            }

            if (isUntil) {
                cond = new UnaryOperatorNode(cond, ExpressionNodeType.Not, cond);
            }

            return ConditionalNode.makeEndConditionWhileWithBody(defn, body, cond);
        }
    }

    private ExpressionNode parseExit() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Exit);
        ExpressionNode defn = token;
        ExpressionNodeType nodeType = ExpressionNodeType.Unknown;
        nextToken();
        switch (token.type.value()) {
            case 12:
                if (!environment.getFormula().isCustomFunction()) {
                    throwParserError("ParserError_KeywordExpected", "do");
                }

                nodeType = ExpressionNodeType.ExitFunction;
                break;
            case 73:
                nodeType = ExpressionNodeType.ExitWhile;
                break;
            case 74:
                nodeType = ExpressionNodeType.ExitFor;
                break;
            default:
                throwParserError("ParserError_KeywordExpected", "do");
        }

        LeafNode n = new LeafNode(defn, nodeType);
        n.endLocation = token.endLocation;
        nextToken();
        return n;
    }

    private ExpressionNode parseIf() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.If);
        ExpressionNode defn = token;
        ParentNode root = new ParentNode(defn, ExpressionNodeType.IfSequence);
        nextToken();
        ExpressionNode cond = parseOrLevel();
        if (cond.isEmptyExpression()) {
            throwParserError("ParserError_FactorExpected");
        }

        if (token.type != ExpressionNodeType.Then) {
            throwParserError("ParserError_KeywordExpected", "then");
        }

        nextToken();
        // Anything after "then" on the same line makes this a single-line if.
        boolean parseLineOnly = token.type != ExpressionNodeType.NewLine;
        if (parseLineOnly) {
            root.add(ConditionalNode.makeIfElseClause(defn, cond, parseStatementBlockWithFlag(parseLineOnly)));
            if (token.type == ExpressionNodeType.Else) {
                ExpressionNode el = token;
                nextToken();
                root.add(ConditionalNode.makeIfElseClause(el, new ValueNode(el, BooleanValue.TRUE), parseStatementBlockWithFlag(parseLineOnly)));
            }
        } else {
            nextToken();
            ConditionalNode clause = ConditionalNode.makeIfElseClause(defn, cond, parseStatementBlockWithFlag(parseLineOnly));
            root.add(clause);

            while(token.type == ExpressionNodeType.ElseIf) {
                ExpressionNode elseIfDefn = token;
                nextToken();
                ExpressionNode elseIfCond = parseOrLevel();
                if (elseIfCond.isEmptyExpression()) {
                    throwParserError("ParserError_FactorExpected");
                }

                if (token.type != ExpressionNodeType.Then) {
                    throwParserError("ParserError_KeywordExpected", "then");
                }

                nextToken();
                if (token.type != ExpressionNodeType.NewLine) {
                    throwParserError("ParserError_NewLineExpected");
                }

                nextToken();
                clause = ConditionalNode.makeIfElseClause(elseIfDefn, elseIfCond, parseStatementBlockWithFlag(parseLineOnly));
                root.add(clause);
            }

            if (token.type == ExpressionNodeType.Else) {
                ExpressionNode el = token;
                nextToken();
                if (token.type != ExpressionNodeType.NewLine) {
                    throwParserError("ParserError_NewLineExpected");
                }

                nextToken();
                clause = ConditionalNode.makeIfElseClause(el, new ValueNode(el, BooleanValue.TRUE), parseStatementBlockWithFlag(parseLineOnly));
                root.add(clause);
            }

            if (token.type != ExpressionNodeType.End) {
                throwParserError("ParserError_KeywordPhraseExpected", "end if");
            }

            nextToken();
            if (token.type != ExpressionNodeType.If) {
                throwParserError("ParserError_KeywordExpected", "if");
            }

            root.endLocation = token.endLocation;
            nextToken();
        }

        return root;
    }

    @Override
    ExpressionNode parsePrimary() throws FormulaException {
        ExpressionNode defn;
        switch (token.type.value()) {
            case 1:
            case 7:
            case 14:
                defn = token;
                nextToken();
                return defn;
            case 8:
                return parseFunctionArguments((FunctionNode)token);
            case 31:
                return parseParenthesized();
            default:
                return ExpressionNode.wrapInSemicolon(token);
        }
    }

    private ExpressionNode parseParenthesized() throws FormulaException {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.LParenthesis);
        int startPos = token.startLocation;
        nextToken();
        ExpressionNode n = parseOrLevel();
        if (token.type != ExpressionNodeType.RParenthesis) {
            throwParserError("ParserError_RParenthesisExpected");
        }

        n.startLocation = startPos;
        n.endLocation = token.endLocation;
        nextToken();
        return n;
    }
}
