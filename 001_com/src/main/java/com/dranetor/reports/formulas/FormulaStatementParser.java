package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class FormulaStatementParser extends FormulaParser {
    static final String formulaKeyword = "formula";

    FormulaStatementParser(FormulaEnvironment context) {
        super(context, ExpressionNodeType.LParenthesis, ExpressionNodeType.RParenthesis, "ParserError_RParenthesisExpected");
    }

    @Override
    void skipWhitespace() {
        while (this.currentChar == ' ' || this.currentChar == '\t') {
            // a '_' followed only by blanks up to the line end continues the statement on the next line
            if (this.nextChar == '_') {
                int currentLocation = this.tokenReader.getPosition();
                char next = this.tokenReader.nextChar();
                for (; next == ' ' || next == '\t'; next = this.tokenReader.nextChar()) {
                }
                this.tokenReader.setPosition(currentLocation);
                if (next == '\n') {
                    this.advance();
                    this.advance();
                    while (this.currentChar == ' ' || this.currentChar == '\t') {
                        this.advance();
                    }
                    CrystalAssert.ASSERT(this.currentChar == '\n');
                }
            }
            this.advance();
        }
    }

    @Override
    void skipToEndOfLine() {
        while (this.currentChar != '\n' && this.currentChar != '\u0000') {
            this.skipWhitespace();
            if (this.currentChar == '\n' || this.currentChar == '\u0000') {
                return;
            }
            this.advance();
        }
    }

    @Override
    boolean tryAddKeywordOperator(String opText) {
        ExpressionNodeType operator = basicKeywords.get(opText);
        if (operator == null) {
            operator = crystalKeywords.get(opText);
        }
        if (operator == null) {
            return false;
        }
        this.token = new UnknownNode(this.token, operator);
        return true;
    }

    @Override
    boolean matchCrystalFunction(String argText, String exceptArg) {
        return this.matchFunction(argText, exceptArg, FormulaInfo.Syntax.basicSyntax);
    }

    @Override
    void nextToken() throws FormulaException {
        this.skipWhitespace();
        this.token = ExpressionNode.makeUnknownLeaf(this.token);
        this.token.startLocation = this.position;
        this.tokenText = "";
        this.tokenBuffer.setLength(0);
        switch (this.currentChar) {
            case '\u0000': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.EndOfText);
                break;
            }
            case '\n': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.NewLine);
                this.advance();
                break;
            }
            case '&': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Ampersand);
                this.advance();
                break;
            }
            case '(': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.LParenthesis);
                this.advance();
                break;
            }
            case ')': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.RParenthesis);
                this.advance();
                break;
            }
            case '\'': {
                this.skipToEndOfLine();
                this.nextToken();
                break;
            }
            case '+': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Add);
                this.advance();
                break;
            }
            case '-': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Subtract);
                this.advance();
                break;
            }
            case '*': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Multiply);
                this.advance();
                break;
            }
            case '/': {
                int pos = this.position;
                this.advance();
                this.token = new UnknownNode(this.token, ExpressionNodeType.Divide);
                break;
            }
            case '\\': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.IntegerDivide);
                this.advance();
                break;
            }
            case '^': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Power);
                this.advance();
                break;
            }
            case '=': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Equal);
                this.advance();
                break;
            }
            case '>': {
                if (this.nextChar == '=') {
                    this.token = new UnknownNode(this.token, ExpressionNodeType.NotLessThan);
                    this.advance();
                } else {
                    this.token = new UnknownNode(this.token, ExpressionNodeType.GreaterThan);
                }
                this.advance();
                break;
            }
            case '<': {
                if (this.nextChar == '=') {
                    this.token = new UnknownNode(this.token, ExpressionNodeType.NotGreaterThan);
                    this.advance();
                } else if (this.nextChar == '>') {
                    this.token = new UnknownNode(this.token, ExpressionNodeType.NotEqual);
                    this.advance();
                } else {
                    this.token = new UnknownNode(this.token, ExpressionNodeType.LessThan);
                }
                this.advance();
                break;
            }
            case ':': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Colon);
                this.advance();
                break;
            }
            case ',': {
                this.token = new UnknownNode(this.token, ExpressionNodeType.Comma);
                this.advance();
                break;
            }
            case '{': {
                this.parseBraceLiteral();
                break;
            }
            case '#': {
                this.parseDateTimeLiteral();
                break;
            }
            case '\"': {
                this.parseString();
                break;
            }
            case '.': {
                if (Character.isDigit(this.nextChar)) {
                    this.parseNumber();
                    break;
                }
                this.token = ExpressionNode.makeUnknownLeaf(this.token);
                break;
            }
            default: {
                if (Character.isDigit(this.currentChar)) {
                    this.parseNumber();
                    break;
                }
                if (Character.isLetter(this.currentChar) || this.currentChar == '_') {
                    this.parseName();
                    break;
                }
                this.token = ExpressionNode.makeUnknownLeaf(this.token);
            }
        }
        this.token.endLocation = this.position;
    }

    private void skipNewLines() throws FormulaException {
        while (this.token.nodeType == ExpressionNodeType.NewLine || this.token.nodeType == ExpressionNodeType.Rem) {
            if (this.token.nodeType == ExpressionNodeType.Rem) {
                this.skipToEndOfLine();
            }
            this.nextToken();
        }
    }

    private void skipSeparators() throws FormulaException {
        while (this.token.nodeType == ExpressionNodeType.NewLine || this.token.nodeType == ExpressionNodeType.Rem || this.token.nodeType == ExpressionNodeType.Colon) {
            if (this.token.nodeType == ExpressionNodeType.Rem) {
                this.skipToEndOfLine();
            }
            this.nextToken();
        }
    }

    private VariableNode declareVariable(String varName) {
        VariableNode variable = new VariableNode(this.token, varName, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, true, true, false);
        variable.startLocation = 0;
        variable.endLocation = 0;
        this.variables.put(varName.toLowerCase(FormulaParser.LOCALE), variable);
        return variable;
    }

    private VariableNode createVariableReference(String varName) {
        VariableNode variable = new VariableNode(this.token, varName, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, false, true, true);
        variable.startLocation = 0;
        variable.endLocation = 0;
        return variable;
    }

    @Override
    ExpressionNode parseVoidContext() throws FormulaException {
        ParentNode seq = OperatorNode.makeSequenceNode(this.token);
        VariableNode formulaVar = this.declareVariable("formula");
        this.nextToken();
        this.skipSeparators();
        if (this.token.nodeType == ExpressionNodeType.Option) {
            ExpressionNode options = this.parseOptionLoop();
            if (this.token.nodeType == ExpressionNodeType.EndOfText) {
                return options;
            }
            if (this.token.nodeType != ExpressionNodeType.NewLine && this.token.nodeType != ExpressionNodeType.Colon) {
                this.syntaxError("ParserError_EndOfExprExpected");
            }
            seq.add(options);
            this.nextToken();
        }
        seq.add(formulaVar);
        this.parseStatements(seq);
        if (seq.size() < 2) {
            return OperatorNode.makeSequenceNode(seq);
        }
        seq.add(this.createVariableReference("formula"));
        return seq;
    }

    @Override
    ExpressionNode parseCustomFunction() throws FormulaException {
        String formula = this.environment.getFormula().getFormulaForm();
        VariableNode formulaVarNode = this.declareVariable(formula);
        this.nextToken();
        ExpressionNode parent = this.token;
        this.skipNewLines();
        if (this.token.nodeType != ExpressionNodeType.CustomFunction) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "function");
        }
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.VariableValue) {
            this.syntaxErrorWithArgument("ParserError_CustomFunctionNameExpected", formula);
        }
        ParentNode seq = this.parseParameters();
        if (this.token.nodeType == ExpressionNodeType.As) {
            this.nextToken();
            FormulaValueType valueType = this.parseAsType();
            if (valueType == null) {
                this.syntaxErrorWithArgument("ParserError_VarTypeExpected", "string");
            }
            formulaVarNode.valueType = valueType;
        }
        if (this.token.nodeType != ExpressionNodeType.NewLine) {
            this.syntaxError("ParserError_NewLineExpected");
        }
        this.nextToken();
        ParentNode body = OperatorNode.makeSequenceNode(this.token);
        this.parseStatements(body);
        body.add(this.createVariableReference(formula));
        if (this.token.nodeType != ExpressionNodeType.End) {
            this.syntaxErrorWithArgument("ParserError_KeywordPhraseExpected", "end function");
        }
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.CustomFunction) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "function");
        }
        this.nextToken();
        this.skipSeparators();
        CustomFunctionDefinitionNode customFunctionDefinitionNode = new CustomFunctionDefinitionNode(parent, (CustomFunctionDefinition)this.environment.getFormula(), formulaVarNode, seq, body);
        this.parseAnnotations(customFunctionDefinitionNode.argumentDefinitions(), parent.startLocation);
        return customFunctionDefinitionNode;
    }

    private ParentNode parseParameters() throws FormulaException {
        boolean optionalArgs = false;
        OperatorNode parms = OperatorNode.makeCommaNode(this.token);
        this.nextToken();
        parms.startLocation = this.token.startLocation;
        if (this.token.nodeType != ExpressionNodeType.LParenthesis) {
            parms.endLocation = parms.startLocation;
        } else {
            this.nextToken();
            while (this.token.nodeType != ExpressionNodeType.RParenthesis) {
                if (parms.size() > 0) {
                    this.nextToken();
                }
                ExpressionNode parent = this.token;
                if (this.token.nodeType == ExpressionNodeType.Optional) {
                    optionalArgs = true;
                    this.nextToken();
                } else if (optionalArgs) {
                    this.syntaxErrorWithArgument("ParserError_KeywordExpected", "optional");
                }
                ExpressionNode parm = this.parseVariableDeclaration(FormulaVariable.Scope.LOCAL, null);
                parm.startLocation = parent.startLocation;
                if (optionalArgs) {
                    if (this.token.nodeType != ExpressionNodeType.Equal) {
                        this.syntaxError("ParserError_EqualSignExpected");
                    }
                    parm = this.parseAssignment(parm);
                }
                if (this.token.nodeType != ExpressionNodeType.Comma && this.token.nodeType != ExpressionNodeType.RParenthesis) {
                    this.syntaxError("ParserError_RParenthesisExpected");
                }
                parms.add(parm);
            }
            parms.endLocation = this.token.endLocation;
            this.nextToken();
        }
        return parms;
    }

    private ExpressionNode parseBlock() throws FormulaException {
        return this.parseBlock(false);
    }

    private ExpressionNode parseBlock(boolean singleLineIf) throws FormulaException {
        ParentNode block = OperatorNode.makeSequenceNode(this.token);
        this.parseStatementSequence(block, singleLineIf);
        ValueNode truenode = new ValueNode(block, BooleanValue.TRUE);
        truenode.startLocation = block.endLocation + 1;
        truenode.endLocation = truenode.startLocation;
        block.add(truenode);
        return block;
    }

    private ExpressionNode parseStatements(ParentNode seq) throws FormulaException {
        return this.parseStatementSequence(seq, false);
    }

    private ExpressionNode parseStatementSequence(ParentNode parsedSoFar, boolean forceNamed) throws FormulaException {
        ParentNode seq = parsedSoFar;
        ExpressionNode stmt = this.parseStatement();
        while (this.token.nodeType == ExpressionNodeType.Colon || this.token.nodeType == ExpressionNodeType.NewLine && !forceNamed) {
            if (seq == null) {
                seq = OperatorNode.makeSequenceNode(stmt);
            }
            seq.add(stmt);
            this.nextToken();
            stmt = this.parseStatement();
        }
        if (seq == null) {
            return stmt;
        }
        seq.add(stmt);
        return seq;
    }

    private ExpressionNode parseStatement() throws FormulaException {
        switch (this.token.nodeType.value()) {
            case 8: {
                return this.parseFunctionCall((FunctionNode)this.token);
            }
            case 14: {
                return this.parseAssignment((VariableNode)this.token);
            }
            case 15: 
            case 16: 
            case 17: 
            case 18: {
                return this.parseDim();
            }
            case 73: {
                return this.parseDo();
            }
            case 74: {
                return this.parseFor();
            }
            case 75: {
                return this.parseWhile();
            }
            case 78: {
                return this.parseExit();
            }
            case 82: {
                return this.parseSelect();
            }
            case 68: {
                return this.parseIf();
            }
            case 86: {
                return this.parseLet();
            }
            case 85: {
                return this.parseRem();
            }
            case 87: {
                return this.parseBasicSyntaxCall();
            }
            case 92: {
                return this.parseRedim();
            }
            case 2: 
            case 70: 
            case 71: 
            case 72: 
            case 77: 
            case 79: 
            case 80: 
            case 83: 
            case 88: 
            case 89: {
                return ExpressionNode.makeEmptyExpression(this.token);
            }
        }
        this.syntaxError("ParserError_StatementExpected");
        return null;
    }

    private ExpressionNode parseRedim() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Redim);
        OperatorNode seq = OperatorNode.makeSequenceNode(this.token);
        seq.startLocation = this.token.startLocation;
        this.nextToken();
        boolean preserve = this.token.nodeType == ExpressionNodeType.Preserve;
        if (preserve) {
            this.nextToken();
        }
        do {
            if (seq.size() > 0) {
                this.nextToken();
            }
            if (this.token.nodeType != ExpressionNodeType.VariableValue) {
                this.syntaxError("ParserError_VarNameExpected");
            }
            ExpressionNode varNode = this.token;
            this.nextToken();
            if (this.token.nodeType != ExpressionNodeType.LParenthesis) {
                this.syntaxError("ParserError_LParenthesisExpected");
            }
            this.nextToken();
            ExpressionNode value = this.parseExpression();
            if (value.isEmptyExpression()) {
                this.syntaxError("ParserError_FactorExpected");
            }
            if (this.token.nodeType != ExpressionNodeType.RParenthesis) {
                this.syntaxError("ParserError_RParenthesisExpected");
            }
            RedimNode rn = new RedimNode(varNode, preserve, varNode, value);
            rn.endLocation = this.token.endLocation;
            seq.add(rn);
            this.nextToken();
        } while (this.token.nodeType == ExpressionNodeType.Comma);
        if (seq.size() == 1) {
            seq.get(0).startLocation = seq.startLocation;
            return seq.get(0);
        }
        return seq;
    }

    private ExpressionNode parseDim() throws FormulaException {
        OperatorNode seq = OperatorNode.makeSequenceNode(this.token);
        seq.startLocation = this.token.startLocation;
        FormulaVariable.Scope varScope = FormulaVariable.Scope.LOCAL;
        switch (this.token.nodeType.value()) {
            case 15: {
                varScope = FormulaVariable.Scope.SHARED;
                break;
            }
            case 16: {
                varScope = FormulaVariable.Scope.GLOBAL;
                break;
            }
            case 17: 
            case 18: {
                varScope = FormulaVariable.Scope.LOCAL;
                break;
            }
            default: {
                CrystalAssert.ASSERT(false);
            }
        }
        if (this.environment.getFormula().isCustomFunction() && varScope != FormulaVariable.Scope.LOCAL) {
            this.syntaxError("ParserError_LocalVariableRequired");
        }
        do {
            this.nextToken();
            this.parseVariableDeclaration(varScope, seq);
        } while (this.token.nodeType == ExpressionNodeType.Comma);
        if (seq.size() == 1) {
            seq.get(0).startLocation = seq.startLocation;
            return seq.get(0);
        }
        return seq;
    }

    private ExpressionNode parseVariableDeclaration(FormulaVariable.Scope scope, ParentNode parsedSoFar) throws FormulaException {
        boolean typedDims = parsedSoFar == null;
        if (this.token.nodeType == ExpressionNodeType.VariableValue) {
            this.syntaxError("ParserError_BasicSyntaxVarRedeclaration");
        }
        String varName = nameOf(this.token);
        if (varName == null) {
            this.syntaxError("ParserError_VarNameExpected");
        }
        ExpressionNode varLocation = this.token;
        this.nextToken();
        ExpressionNode dimensions = null;
        if (this.token.nodeType == ExpressionNodeType.LParenthesis) {
            dimensions = this.parseParenthesized();
            if (typedDims && !dimensions.isEmptyExpression()) {
                this.syntaxError("ParserError_RParenthesisExpected");
            }
            if (!dimensions.isEmptyExpression() && this.token.nodeType != ExpressionNodeType.As) {
                this.syntaxError("ParserError_AsExpected");
            }
        }
        FormulaValueType valueType = FormulaValueType.unknown;
        if (this.token.nodeType == ExpressionNodeType.As) {
            this.nextToken();
            valueType = this.parseAsType();
            if (valueType == null) {
                this.syntaxErrorWithArgument("ParserError_VarTypeExpected", "string");
            }
        } else if (typedDims) {
            this.syntaxError("ParserError_AsExpected");
        }
        if (dimensions != null) {
            valueType = valueType.getArrayFormulaValueType();
        }
        VariableNode variable = new VariableNode(varLocation, varName, scope, valueType, true, false, false);
        variable.endLocation = this.token.endLocation;
        this.variables.put(varName.toLowerCase(FormulaParser.LOCALE), variable);
        if (typedDims) {
            return variable;
        }
        parsedSoFar.add(variable);
        if (dimensions != null && !dimensions.isEmptyExpression()) {
            parsedSoFar.add(new RedimNode(variable, true, variable, dimensions));
        }
        return parsedSoFar;
    }

    private FormulaValueType parseAsType() throws FormulaException {
        return this.parseValueType(false);
    }

    private ExpressionNode parseLet() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Let);
        int letLocation = this.token.startLocation;
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.VariableValue) {
            this.syntaxError("ParserError_VarNameExpected");
        }
        this.token.startLocation = letLocation;
        return this.parseAssignment((VariableNode)this.token);
    }

    private ExpressionNode parseRem() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Rem);
        ExpressionNode parent = this.token;
        this.skipToEndOfLine();
        parent.endLocation = this.position;
        this.nextToken();
        return ExpressionNode.makeEmptyExpression(parent);
    }

    private ExpressionNode parseAssignment(VariableNode varNode) throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.VariableValue);
        this.nextToken();
        ExpressionNode target = this.parseBinaryChain(ExpressionNodeType.SubscriptVariableValue, varNode, 1);
        if (this.token.nodeType != ExpressionNodeType.Equal) {
            this.syntaxError("ParserError_EqualSignExpected");
        }
        return this.parseAssignment(target);
    }

    private ExpressionNode parseBasicSyntaxCall() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.BasicSyntaxCall);
        int bsLocation = this.token.startLocation;
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.Function) {
            this.syntaxError("ParserError_FunctionNameExpected");
        }
        this.token.startLocation = bsLocation;
        return this.parseFunctionCall((FunctionNode)this.token);
    }

    private ExpressionNode parseSelect() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Select);
        ExpressionNode parent = this.token;
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.Case) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "case");
        }
        this.nextToken();
        ExpressionNode selector = this.parseExpression();
        if (selector.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        if (this.token.nodeType != ExpressionNodeType.NewLine) {
            this.syntaxError("ParserError_NewLineExpected");
        }
        do {
            this.nextToken();
        } while (this.token.nodeType == ExpressionNodeType.NewLine);
        ParentNode seq = new ParentNode(this.token, ExpressionNodeType.CaseSequence);
        boolean foundElse = false;
        while (this.token.nodeType == ExpressionNodeType.Case && !foundElse) {
            ExpressionNode clause = this.token;
            this.nextToken();
            if (this.token.nodeType == ExpressionNodeType.Else) {
                foundElse = true;
                this.nextToken();
                if (this.token.nodeType != ExpressionNodeType.NewLine) {
                    this.syntaxError("ParserError_NewLineExpected");
                }
                this.nextToken();
                seq.add(ConditionalNode.newDefaultClause(clause, this.parseBlock()));
                continue;
            }
            ExpressionNode caseCriteria = this.parseArguments((ParentNode)null);
            if (caseCriteria.isEmptyExpression()) {
                this.syntaxError("ParserError_FactorExpected");
            }
            if (this.token.nodeType != ExpressionNodeType.NewLine) {
                this.syntaxError("ParserError_NewLineExpected");
            }
            this.nextToken();
            seq.add(ConditionalNode.newCaseClause(clause, caseCriteria, this.parseBlock()));
        }
        if (this.token.nodeType != ExpressionNodeType.End) {
            this.syntaxErrorWithArgument("ParserError_KeywordPhraseExpected", "end select");
        }
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.Select) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "select");
        }
        ConditionalNode stmt = ConditionalNode.newSelection(parent, selector, seq);
        stmt.endLocation = this.token.endLocation;
        this.nextToken();
        return stmt;
    }

    private ExpressionNode parseFor() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.For);
        ExpressionNode parent = this.token;
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.VariableValue) {
            this.syntaxError("ParserError_VarNameExpected");
        }
        VariableNode varNode = (VariableNode)this.token;
        this.nextToken();
        if (this.token.nodeType != ExpressionNodeType.Equal) {
            this.syntaxError("ParserError_EqualSignExpected");
        }
        this.nextToken();
        ExpressionNode min = this.parseAdditive();
        if (min.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        if (this.token.nodeType != ExpressionNodeType.RangeTo) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "to");
        }
        this.nextToken();
        ExpressionNode max = this.parseAdditive();
        if (max.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        ExpressionNode stepping = null;
        if (this.token.nodeType == ExpressionNodeType.Step) {
            this.nextToken();
            stepping = this.parseAdditive();
            if (stepping.isEmptyExpression()) {
                this.syntaxError("ParserError_FactorExpected");
            }
        }
        if (this.token.nodeType != ExpressionNodeType.NewLine) {
            this.syntaxError("ParserError_NewLineExpected");
        }
        this.nextToken();
        ExpressionNode body = this.parseBlock();
        if (this.token.nodeType != ExpressionNodeType.NextIteration) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "next");
        }
        this.nextToken();
        if (this.token.nodeType == ExpressionNodeType.VariableValue) {
            VariableNode nextVarNode = (VariableNode)this.token;
            if (!StringUtil.equalsIgnoreCase(nextVarNode.getName(), varNode.getName(), FormulaParser.LOCALE)) {
                this.syntaxError("ParserError_UnmatchedForAndNextVariables");
            }
            this.nextToken();
        }
        ForConditionNode cond = new ForConditionNode(parent, varNode, min, max, stepping);
        return ConditionalNode.newForStatement(parent, cond, body);
    }

    private ExpressionNode parseWhile() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.While);
        ExpressionNode parent = this.token;
        this.nextToken();
        ExpressionNode cond = this.parseExpression();
        if (cond.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        if (this.token.nodeType != ExpressionNodeType.NewLine) {
            this.syntaxError("ParserError_NewLineExpected");
        }
        this.nextToken();
        ConditionalNode whileNode = ConditionalNode.newNoExitBeginConditionWhile(parent, cond, this.parseBlock());
        if (this.token.nodeType != ExpressionNodeType.Wend) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "wend");
        }
        whileNode.endLocation = this.token.endLocation;
        this.nextToken();
        return whileNode;
    }

    private ExpressionNode parseDo() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Do);
        ExpressionNode parent = this.token;
        this.nextToken();
        boolean isUntil = this.token.nodeType == ExpressionNodeType.Until;
        if (this.token.nodeType == ExpressionNodeType.While || isUntil) {
            ExpressionNode condition;
            this.nextToken();
            condition = this.parseExpression();
            if (condition.isEmptyExpression()) {
                this.syntaxError("ParserError_FactorExpected");
            }
            if (this.token.nodeType != ExpressionNodeType.NewLine) {
                this.syntaxError("ParserError_NewLineExpected");
            }
            if (isUntil) {
                condition = new UnaryOperatorNode(condition, ExpressionNodeType.Not, condition);
            }
            this.nextToken();
            ConditionalNode whileNode = ConditionalNode.newBeginConditionWhile(parent, condition, this.parseBlock());
            if (this.token.nodeType != ExpressionNodeType.Loop) {
                this.syntaxErrorWithArgument("ParserError_KeywordExpected", "loop");
            }
            whileNode.endLocation = this.token.endLocation;
            this.nextToken();
            return whileNode;
        }
        if (this.token.nodeType != ExpressionNodeType.NewLine) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "while");
            return null;
        }
        this.nextToken();
        ExpressionNode body = this.parseBlock();
        if (this.token.nodeType != ExpressionNodeType.Loop) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "loop");
        }
        this.nextToken();
        isUntil = this.token.nodeType == ExpressionNodeType.Until;
        if (this.token.nodeType != ExpressionNodeType.While && !isUntil) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "while");
        }
        this.nextToken();
        ExpressionNode cond = this.parseExpression();
        if (cond.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        if (isUntil) {
            cond = new UnaryOperatorNode(cond, ExpressionNodeType.Not, cond);
        }
        return ConditionalNode.newEndConditionWhile(parent, body, cond);
    }

    private ExpressionNode parseExit() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.Exit);
        ExpressionNode parent = this.token;
        ExpressionNodeType nodeType = ExpressionNodeType.Unknown;
        this.nextToken();
        switch (this.token.nodeType.value()) {
            case 73: {
                nodeType = ExpressionNodeType.ExitWhile;
                break;
            }
            case 74: {
                nodeType = ExpressionNodeType.ExitFor;
                break;
            }
            case 12: {
                if (!this.environment.getFormula().isCustomFunction()) {
                    this.syntaxErrorWithArgument("ParserError_KeywordExpected", "do");
                }
                nodeType = ExpressionNodeType.ExitFunction;
                break;
            }
            default: {
                this.syntaxErrorWithArgument("ParserError_KeywordExpected", "do");
            }
        }
        LeafNode n = new LeafNode(parent, nodeType);
        n.endLocation = this.token.endLocation;
        this.nextToken();
        return n;
    }

    private ExpressionNode parseIf() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.If);
        ExpressionNode parent = this.token;
        ParentNode seq = new ParentNode(parent, ExpressionNodeType.IfSequence);
        this.nextToken();
        ExpressionNode cond = this.parseExpression();
        if (cond.isEmptyExpression()) {
            this.syntaxError("ParserError_FactorExpected");
        }
        if (this.token.nodeType != ExpressionNodeType.Then) {
            this.syntaxErrorWithArgument("ParserError_KeywordExpected", "then");
        }
        this.nextToken();
        boolean singleLineIf = this.token.nodeType != ExpressionNodeType.NewLine;
        if (singleLineIf) {
            seq.add(ConditionalNode.newIfClause(parent, cond, this.parseBlock(singleLineIf)));
            if (this.token.nodeType == ExpressionNodeType.Else) {
                ExpressionNode elseLocation = this.token;
                this.nextToken();
                seq.add(ConditionalNode.newIfClause(elseLocation, new ValueNode(elseLocation, BooleanValue.TRUE), this.parseBlock(singleLineIf)));
            }
        } else {
            this.nextToken();
            seq.add(ConditionalNode.newIfClause(parent, cond, this.parseBlock(singleLineIf)));
            while (this.token.nodeType == ExpressionNodeType.ElseIf) {
                ExpressionNode elseIfLocation = this.token;
                this.nextToken();
                ExpressionNode elseIfCond = this.parseExpression();
                if (elseIfCond.isEmptyExpression()) {
                    this.syntaxError("ParserError_FactorExpected");
                }
                if (this.token.nodeType != ExpressionNodeType.Then) {
                    this.syntaxErrorWithArgument("ParserError_KeywordExpected", "then");
                }
                this.nextToken();
                if (this.token.nodeType != ExpressionNodeType.NewLine) {
                    this.syntaxError("ParserError_NewLineExpected");
                }
                this.nextToken();
                seq.add(ConditionalNode.newIfClause(elseIfLocation, elseIfCond, this.parseBlock(singleLineIf)));
            }
            if (this.token.nodeType == ExpressionNodeType.Else) {
                ExpressionNode elseLocation = this.token;
                this.nextToken();
                if (this.token.nodeType != ExpressionNodeType.NewLine) {
                    this.syntaxError("ParserError_NewLineExpected");
                }
                this.nextToken();
                seq.add(ConditionalNode.newIfClause(elseLocation, new ValueNode(elseLocation, BooleanValue.TRUE), this.parseBlock(singleLineIf)));
            }
            if (this.token.nodeType != ExpressionNodeType.End) {
                this.syntaxErrorWithArgument("ParserError_KeywordPhraseExpected", "end if");
            }
            this.nextToken();
            if (this.token.nodeType != ExpressionNodeType.If) {
                this.syntaxErrorWithArgument("ParserError_KeywordExpected", "if");
            }
            seq.endLocation = this.token.endLocation;
            this.nextToken();
        }
        return seq;
    }

    @Override
    ExpressionNode parsePrimary() throws FormulaException {
        switch (this.token.nodeType.value()) {
            case 1: 
            case 7: 
            case 14: {
                ExpressionNode varLocation = this.token;
                this.nextToken();
                return varLocation;
            }
            case 8: {
                return this.parseFunctionCall((FunctionNode)this.token);
            }
            case 31: {
                return this.parseParenthesized();
            }
        }
        return ExpressionNode.makeEmptyExpression(this.token);
    }

    private ExpressionNode parseParenthesized() throws FormulaException {
        CrystalAssert.ASSERT(this.token.nodeType == ExpressionNodeType.LParenthesis);
        int parLocation = this.token.startLocation;
        this.nextToken();
        ExpressionNode node = this.parseExpression();
        if (this.token.nodeType != ExpressionNodeType.RParenthesis) {
            this.syntaxError("ParserError_RParenthesisExpected");
        }
        node.startLocation = parLocation;
        node.endLocation = this.token.endLocation;
        this.nextToken();
        return node;
    }
}
