package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class BasicSyntaxFormulaParser extends FormulaParser
{
    BasicSyntaxFormulaParser(FormulaEnvironment formulaEnvironment)
    {
        super(formulaEnvironment, ExpressionNodeType.LParenthesis, ExpressionNodeType.RParenthesis, "ParserError_RParenthesisExpected");
    }

    void skipBlanks()
    {
        while(this.curChar == ' ' || this.curChar == '\t')
        {
            // a blank followed by '_' and a line break continues the statement on the next line
            if(this.nextChar == '_')
            {
                int i = formulaStream.getNextCharIndex();
                char c = formulaStream.getNextChar();
                while(c == ' ' || c == '\t')
                    c = formulaStream.getNextChar();
                formulaStream.setNextCharIndex(i);
                if(c == '\n')
                {
                    getChar();
                    getChar();
                    while(this.curChar == ' ' || this.curChar == '\t')
                        getChar();
                    CrystalAssert.ASSERT(this.curChar == '\n');
                }
            }
            getChar();
        }
    }

    void skipToEndOfLine()
    {
        while(this.curChar != '\n' && this.curChar != '\u0000')
        {
            skipBlanks();
            if(this.curChar == '\n' || this.curChar == '\u0000')
                return;
            getChar();
        }
    }

    boolean lookUpKeyword(String s)
    {
        ExpressionNodeType expressionnodetype = (ExpressionNodeType)BothSyntaxKeywordMap.get(s);
        if(expressionnodetype == null)
            expressionnodetype = (ExpressionNodeType)BasicSyntaxOnlyKeywordMap.get(s);
        if(expressionnodetype == null)
            return false;
        this.curToken = new LeafNode(this.curToken, expressionnodetype);
        return true;
    }

    boolean lookUpFormulaFunction(String s, String s1)
    {
        return lookUpFormulaFunction(s, s1, FormulaInfo.Syntax.basicSyntax);
    }

    void getToken() throws FormulaException
    {
        skipBlanks();
        this.curToken = ExpressionNode.makeUnknownNode(this.curToken);
        this.curToken.startLocation = this.curLocation;
        this.curString = "";
        this.curStringBuffer.setLength(0);
        switch(this.curChar)
        {
            case '"':
                getString();
                break;
            case '#':
                getDateTimeLiteral();
                break;
            case '{':
                getField();
                break;
            case '\'':
                this.skipToEndOfLine();
                this.getToken();
                break;
            case '\n':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.NewLine);
                getChar();
                break;
            case '\u0000':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.EndOfText);
                break;
            case '&':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Ampersand);
                getChar();
                break;
            case '(':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.LParenthesis);
                getChar();
                break;
            case ')':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.RParenthesis);
                getChar();
                break;
            case '*':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Multiply);
                getChar();
                break;
            case '+':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Add);
                getChar();
                break;
            case ',':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Comma);
                getChar();
                break;
            case '-':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Subtract);
                getChar();
                break;
            case '.':
                if(Character.isDigit(this.nextChar))
                {
                    this.getNumber();
                    break;
                }
                this.curToken = ExpressionNode.makeUnknownNode(this.curToken);
                break;
            case '/':
                getChar();
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Divide);
                break;
            case ':':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Colon);
                getChar();
                break;
            case '<':
                if(this.nextChar == '=')
                {
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.NotGreaterThan);
                    getChar();
                }
                else if(this.nextChar == '>')
                {
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.NotEqual);
                    getChar();
                }
                else
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.LessThan);
                getChar();
                break;
            case '=':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Equal);
                getChar();
                break;
            case '>':
                if(this.nextChar == '=')
                {
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.NotLessThan);
                    getChar();
                }
                else
                    this.curToken = new LeafNode(this.curToken, ExpressionNodeType.GreaterThan);
                getChar();
                break;
            case '\\':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.IntegerDivide);
                getChar();
                break;
            case '^':
                this.curToken = new LeafNode(this.curToken, ExpressionNodeType.Power);
                getChar();
                break;
            default:
                if(Character.isDigit(this.curChar))
                    this.getNumber();
                else if(Character.isLetter(this.curChar) || this.curChar == '_')
                    this.getName();
                else
                    this.curToken = ExpressionNode.makeUnknownNode(this.curToken);
        }
        this.curToken.endLocation = this.curLocation;
    }

    private void parseNewLineRemarkPadding() throws FormulaException
    {
        while(this.curToken.nodeType == ExpressionNodeType.NewLine || this.curToken.nodeType == ExpressionNodeType.Rem)
        {
            if(this.curToken.nodeType == ExpressionNodeType.Rem)
                skipToEndOfLine();
            getToken();
        }
    }

    private void parseNewLineRemarkColonPadding() throws FormulaException
    {
        while(this.curToken.nodeType == ExpressionNodeType.NewLine || this.curToken.nodeType == ExpressionNodeType.Rem || this.curToken.nodeType == ExpressionNodeType.Colon)
        {
            if(this.curToken.nodeType == ExpressionNodeType.Rem)
                skipToEndOfLine();
            getToken();
        }
    }

    private VariableNode makeReturnVariableDeclaration(String s)
    {
        VariableNode variablenode = new VariableNode(this.curToken, s, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, true, true, false);
        variablenode.startLocation = 0;
        variablenode.endLocation = 0;
        this.variableMap.put(s.toLowerCase(formulaLanguageLocale), variablenode);
        return variablenode;
    }

    private VariableNode makeReturnVariableExpression(String s)
    {
        VariableNode variablenode = new VariableNode(this.curToken, s, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, false, true, true);
        variablenode.startLocation = 0;
        variablenode.endLocation = 0;
        return variablenode;
    }

    ExpressionNode parseFormula() throws FormulaException
    {
        OperatorNode operatornode = OperatorNode.makeSequenceNode(this.curToken);
        VariableNode variablenode = this.makeReturnVariableDeclaration("formula");
        this.getToken();
        this.parseNewLineRemarkColonPadding();
        if(this.curToken.nodeType == ExpressionNodeType.Option)
        {
            ExpressionNode expressionnode = this.parseOptionLoop();
            if(this.curToken.nodeType == ExpressionNodeType.EndOfText)
                return expressionnode;
            if(this.curToken.nodeType != ExpressionNodeType.NewLine && this.curToken.nodeType != ExpressionNodeType.Colon)
                this.noteError("ParserError_EndOfExprExpected");
            operatornode.add(expressionnode);
            this.getToken();
        }
        operatornode.add(variablenode);
        this.parseStatementSequence(operatornode);
        if(operatornode.size() < 2)
            return OperatorNode.makeSequenceNode(operatornode);
        operatornode.add(this.makeReturnVariableExpression("formula"));
        return operatornode;
    }

    ExpressionNode parseCustomFunction() throws FormulaException
    {
        String s = this.environment.getFormula().getFormulaForm();
        VariableNode variablenode = this.makeReturnVariableDeclaration(s);
        this.getToken();
        ExpressionNode expressionnode = this.curToken;
        this.parseNewLineRemarkPadding();
        if(this.curToken.nodeType != ExpressionNodeType.CustomFunction)
            this.noteError("ParserError_KeywordExpected", "function");
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.VariableValue)
            this.noteError("ParserError_CustomFunctionNameExpected", s);
        ParentNode parentnode = this.parseCustomFunctionArguments();
        if(this.curToken.nodeType == ExpressionNodeType.As)
        {
            this.getToken();
            FormulaValueType formulavaluetype = this.parseFormulaValueType();
            if(formulavaluetype == null)
                this.noteError("ParserError_VarTypeExpected", "string");
            variablenode.setFormulaValueType(formulavaluetype);
        }
        if(this.curToken.nodeType != ExpressionNodeType.NewLine)
            this.noteError("ParserError_NewLineExpected");
        this.getToken();
        ParentNode parentnode1 = OperatorNode.makeSequenceNode(this.curToken);
        this.parseStatementSequence(parentnode1);
        parentnode1.add(this.makeReturnVariableExpression(s));
        if(this.curToken.nodeType != ExpressionNodeType.End)
            this.noteError("ParserError_KeywordPhraseExpected", "end function");
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.CustomFunction)
            this.noteError("ParserError_KeywordExpected", "function");
        this.getToken();
        this.parseNewLineRemarkColonPadding();
        CustomFunctionDefinitionNode customfunctiondefinitionnode = new CustomFunctionDefinitionNode(expressionnode, (CustomFunctionDefinition)this.environment.getFormula(), variablenode, parentnode, parentnode1);
        this.parseCustomFunctionProperties(customfunctiondefinitionnode.getArgumentDefinitions(), expressionnode.startLocation);
        return customfunctiondefinitionnode;
    }

    private ParentNode parseCustomFunctionArguments() throws FormulaException
    {
        boolean flag = false;
        OperatorNode operatornode = OperatorNode.makeListNode(this.curToken);
        this.getToken();
        operatornode.startLocation = this.curToken.startLocation;
        if(this.curToken.nodeType != ExpressionNodeType.LParenthesis)
        {
            operatornode.endLocation = operatornode.startLocation;
            return operatornode;
        }
        this.getToken();
        while(this.curToken.nodeType != ExpressionNodeType.RParenthesis)
        {
            if(operatornode.size() > 0)
                this.getToken();
            ExpressionNode expressionnode = this.curToken;
            if(this.curToken.nodeType == ExpressionNodeType.Optional)
            {
                flag = true;
                this.getToken();
            }
            else if(flag)
                this.noteError("ParserError_KeywordExpected", "optional");
            ExpressionNode expressionnode1 = this.parseSingleVariableDeclaration(FormulaVariable.Scope.LOCAL, null);
            expressionnode1.startLocation = expressionnode.startLocation;
            if(flag)
            {
                if(this.curToken.nodeType != ExpressionNodeType.Equal)
                    this.noteError("ParserError_EqualSignExpected");
                expressionnode1 = this.parseVariableAssignment(expressionnode1);
            }
            if(this.curToken.nodeType != ExpressionNodeType.Comma && this.curToken.nodeType != ExpressionNodeType.RParenthesis)
                this.noteError("ParserError_RParenthesisExpected");
            operatornode.add(expressionnode1);
        }
        operatornode.endLocation = this.curToken.endLocation;
        this.getToken();
        return operatornode;
    }

    private ExpressionNode parseStatementSequenceWithValue() throws FormulaException
    {
        return this.parseStatementSequenceWithValue(false);
    }

    private ExpressionNode parseStatementSequenceWithValue(boolean flag) throws FormulaException
    {
        ParentNode parentnode = OperatorNode.makeSequenceNode(this.curToken);
        this.parseStatementSequence(parentnode, flag);
        ValueNode valuenode = new ValueNode(parentnode, BooleanValue.TRUE);
        valuenode.startLocation = parentnode.endLocation + 1;
        valuenode.endLocation = valuenode.startLocation;
        parentnode.add(valuenode);
        return parentnode;
    }

    private ExpressionNode parseStatementSequence(ParentNode parentnode) throws FormulaException
    {
        return this.parseStatementSequence(parentnode, false);
    }

    private ExpressionNode parseStatementSequence(ParentNode parentnode, boolean flag) throws FormulaException
    {
        ParentNode parentnode1 = parentnode;
        ExpressionNode expressionnode = this.parseStatement();
        while(this.curToken.nodeType == ExpressionNodeType.Colon || this.curToken.nodeType == ExpressionNodeType.NewLine && !flag)
        {
            if(parentnode1 == null)
                parentnode1 = OperatorNode.makeSequenceNode(expressionnode);
            parentnode1.add(expressionnode);
            this.getToken();
            expressionnode = this.parseStatement();
        }
        if(parentnode1 == null)
            return expressionnode;
        parentnode1.add(expressionnode);
        return parentnode1;
    }

    private ExpressionNode parseStatement() throws FormulaException
    {
        switch(this.curToken.nodeType.value())
        {
            case 2:
            case 70:
            case 71:
                return ExpressionNode.makeEmptyExpression(this.curToken);
            case 14:
                return this.parseAssignmentStatement((VariableNode)this.curToken);
            case 15:
            case 16:
            case 17:
            case 18:
                return this.parseVariableDeclarationStatement();
            case 72:
            case 77:
            case 79:
            case 80:
            case 83:
            case 88:
            case 89:
                return ExpressionNode.makeEmptyExpression(this.curToken);
            case 8:
                return this.parseFunctionArguments((FunctionNode)this.curToken);
            case 68:
                return this.parseIfStatement();
            case 73:
                return this.parseDoStatement();
            case 74:
                return this.parseForStatement();
            case 75:
                return this.parseWhileStatement();
            case 78:
                return this.parseExitStatement();
            case 82:
                return this.parseSelectStatement();
            case 85:
                return this.parseRemStatement();
            case 86:
                return this.parseLetStatement();
            case 87:
                return this.parseCallStatement();
            case 92:
                return this.parseRedimStatement();
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
            case 76:
            case 81:
            case 84:
            case 90:
            case 91:
            default:
                this.noteError("ParserError_StatementExpected");
                return null;
        }
    }

    private ExpressionNode parseRedimStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Redim);
        OperatorNode operatornode = OperatorNode.makeSequenceNode(this.curToken);
        operatornode.startLocation = this.curToken.startLocation;
        this.getToken();
        boolean flag = this.curToken.nodeType == ExpressionNodeType.Preserve;
        if(flag)
            this.getToken();
        do
        {
            if(operatornode.size() > 0)
                this.getToken();
            if(this.curToken.nodeType != ExpressionNodeType.VariableValue)
                this.noteError("ParserError_VarNameExpected");
            ExpressionNode expressionnode = this.curToken;
            this.getToken();
            if(this.curToken.nodeType != ExpressionNodeType.LParenthesis)
                this.noteError("ParserError_LParenthesisExpected");
            this.getToken();
            ExpressionNode expressionnode1 = this.parseExpression();
            if(expressionnode1.isEmptyExpression())
                this.noteError("ParserError_FactorExpected");
            if(this.curToken.nodeType != ExpressionNodeType.RParenthesis)
                this.noteError("ParserError_RParenthesisExpected");
            RedimNode redimnode = new RedimNode(expressionnode, flag, expressionnode, expressionnode1);
            redimnode.endLocation = this.curToken.endLocation;
            operatornode.add(redimnode);
            this.getToken();
        }
        while(this.curToken.nodeType == ExpressionNodeType.Comma);
        if(operatornode.size() == 1)
        {
            ExpressionNode expressionnode2 = operatornode.get(0);
            expressionnode2.startLocation = operatornode.startLocation;
            return expressionnode2;
        }
        return operatornode;
    }

    private ExpressionNode parseVariableDeclarationStatement() throws FormulaException
    {
        OperatorNode operatornode = OperatorNode.makeSequenceNode(this.curToken);
        operatornode.startLocation = this.curToken.startLocation;
        FormulaVariable.Scope scope = FormulaVariable.Scope.LOCAL;
        switch(this.curToken.nodeType.value())
        {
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
                CrystalAssert.ASSERT(false);
        }
        if(this.environment.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.LOCAL)
            this.noteError("ParserError_LocalVariableRequired");
        do
        {
            this.getToken();
            this.parseSingleVariableDeclaration(scope, operatornode);
        }
        while(this.curToken.nodeType == ExpressionNodeType.Comma);
        if(operatornode.size() == 1)
        {
            ExpressionNode expressionnode1 = operatornode.get(0);
            expressionnode1.startLocation = operatornode.startLocation;
            return expressionnode1;
        }
        return operatornode;
    }

    private ExpressionNode parseSingleVariableDeclaration(FormulaVariable.Scope scope, ParentNode parentnode) throws FormulaException
    {
        boolean flag = parentnode == null;
        if(this.curToken.nodeType == ExpressionNodeType.VariableValue)
            this.noteError("ParserError_BasicSyntaxVarRedeclaration");
        String s = this.getDeclaredVariableName(this.curToken);
        if(s == null)
            this.noteError("ParserError_VarNameExpected");
        ExpressionNode expressionnode = this.curToken;
        this.getToken();
        ExpressionNode expressionnode1 = null;
        if(this.curToken.nodeType == ExpressionNodeType.LParenthesis)
        {
            expressionnode1 = this.parseParenthetic();
            if(flag && !expressionnode1.isEmptyExpression())
                this.noteError("ParserError_RParenthesisExpected");
            if(!expressionnode1.isEmptyExpression() && this.curToken.nodeType != ExpressionNodeType.As)
                this.noteError("ParserError_AsExpected");
        }
        FormulaValueType formulavaluetype = FormulaValueType.unknown;
        if(this.curToken.nodeType == ExpressionNodeType.As)
        {
            this.getToken();
            formulavaluetype = this.parseFormulaValueType();
            if(formulavaluetype == null)
                this.noteError("ParserError_VarTypeExpected", "string");
        }
        else if(flag)
            this.noteError("ParserError_AsExpected");
        if(expressionnode1 != null)
            formulavaluetype = formulavaluetype.getArrayFormulaValueType();
        VariableNode variablenode = new VariableNode(expressionnode, s, scope, formulavaluetype, true, false, false);
        variablenode.endLocation = this.curToken.endLocation;
        this.variableMap.put(s.toLowerCase(formulaLanguageLocale), variablenode);
        if(flag)
            return variablenode;
        parentnode.add(variablenode);
        if(expressionnode1 != null && !expressionnode1.isEmptyExpression())
            parentnode.add(new RedimNode(variablenode, true, variablenode, expressionnode1));
        return parentnode;
    }

    private FormulaValueType parseFormulaValueType() throws FormulaException
    {
        return this.parseFormulaValueType(false);
    }

    private ExpressionNode parseLetStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Let);
        int i = this.curToken.startLocation;
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.VariableValue)
            this.noteError("ParserError_VarNameExpected");
        this.curToken.startLocation = i;
        return this.parseAssignmentStatement((VariableNode)this.curToken);
    }

    private ExpressionNode parseRemStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Rem);
        ExpressionNode expressionnode = this.curToken;
        this.skipToEndOfLine();
        expressionnode.endLocation = this.curToken.endLocation;
        this.getToken();
        return ExpressionNode.makeEmptyExpression(expressionnode);
    }

    private ExpressionNode parseAssignmentStatement(VariableNode variablenode) throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.VariableValue);
        this.getToken();
        ExpressionNode expressionnode = this.addTerm(ExpressionNodeType.SubscriptVariableValue, variablenode, 1);
        if(this.curToken.nodeType != ExpressionNodeType.Equal)
            this.noteError("ParserError_EqualSignExpected");
        return this.parseVariableAssignment(expressionnode);
    }

    private ExpressionNode parseCallStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.BasicSyntaxCall);
        int i = this.curToken.startLocation;
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.Function)
            this.noteError("ParserError_FunctionNameExpected");
        this.curToken.startLocation = i;
        return this.parseFunctionArguments((FunctionNode)this.curToken);
    }

    private ExpressionNode parseSelectStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Select);
        ExpressionNode expressionnode = this.curToken;
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.Case)
            this.noteError("ParserError_KeywordExpected", "case");
        this.getToken();
        ExpressionNode expressionnode1 = this.parseExpression();
        if(expressionnode1.isEmptyExpression())
            this.noteError("ParserError_FactorExpected");
        if(this.curToken.nodeType != ExpressionNodeType.NewLine)
            this.noteError("ParserError_NewLineExpected");
        do
            this.getToken();
        while(this.curToken.nodeType == ExpressionNodeType.NewLine);
        ParentNode parentnode = new ParentNode(this.curToken, ExpressionNodeType.CaseSequence);
        boolean flag = false;
        while(this.curToken.nodeType == ExpressionNodeType.Case && !flag)
        {
            ExpressionNode expressionnode2 = this.curToken;
            this.getToken();
            if(this.curToken.nodeType == ExpressionNodeType.Else)
            {
                flag = true;
                this.getToken();
                if(this.curToken.nodeType != ExpressionNodeType.NewLine)
                    this.noteError("ParserError_NewLineExpected");
                this.getToken();
                ConditionalNode conditionalnode = ConditionalNode.makeDefaultClause(expressionnode2, this.parseStatementSequenceWithValue());
                parentnode.add(conditionalnode);
            }
            else
            {
                ExpressionNode expressionnode3 = this.parseExpressionList(null);
                if(expressionnode3.isEmptyExpression())
                    this.noteError("ParserError_FactorExpected");
                if(this.curToken.nodeType != ExpressionNodeType.NewLine)
                    this.noteError("ParserError_NewLineExpected");
                this.getToken();
                ConditionalNode conditionalnode1 = ConditionalNode.makeCaseClause(expressionnode2, expressionnode3, this.parseStatementSequenceWithValue());
                parentnode.add(conditionalnode1);
            }
        }
        if(this.curToken.nodeType != ExpressionNodeType.End)
            this.noteError("ParserError_KeywordPhraseExpected", "end select");
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.Select)
            this.noteError("ParserError_KeywordExpected", "select");
        ConditionalNode conditionalnode2 = ConditionalNode.makeSelection(expressionnode, expressionnode1, parentnode);
        conditionalnode2.endLocation = this.curToken.endLocation;
        this.getToken();
        return conditionalnode2;
    }

    private ExpressionNode parseForStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.For);
        ExpressionNode expressionnode = this.curToken;
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.VariableValue)
            this.noteError("ParserError_VarNameExpected");
        VariableNode variablenode = (VariableNode)this.curToken;
        this.getToken();
        if(this.curToken.nodeType != ExpressionNodeType.Equal)
            this.noteError("ParserError_EqualSignExpected");
        this.getToken();
        ExpressionNode expressionnode1 = this.parseAdd();
        if(expressionnode1.isEmptyExpression())
            this.noteError("ParserError_FactorExpected");
        if(this.curToken.nodeType != ExpressionNodeType.RangeTo)
            this.noteError("ParserError_KeywordExpected", "to");
        this.getToken();
        ExpressionNode expressionnode2 = this.parseAdd();
        if(expressionnode2.isEmptyExpression())
            this.noteError("ParserError_FactorExpected");
        ExpressionNode expressionnode3 = null;
        if(this.curToken.nodeType == ExpressionNodeType.Step)
        {
            this.getToken();
            expressionnode3 = this.parseAdd();
            if(expressionnode3.isEmptyExpression())
                this.noteError("ParserError_FactorExpected");
        }
        if(this.curToken.nodeType != ExpressionNodeType.NewLine)
            this.noteError("ParserError_NewLineExpected");
        this.getToken();
        ExpressionNode expressionnode4 = this.parseStatementSequenceWithValue();
        if(this.curToken.nodeType != ExpressionNodeType.NextIteration)
            this.noteError("ParserError_KeywordExpected", "next");
        this.getToken();
        if(this.curToken.nodeType == ExpressionNodeType.VariableValue)
        {
            if(!StringUtil.equalsIgnoreCase(((VariableNode)this.curToken).getName(), variablenode.getName(), formulaLanguageLocale))
                this.noteError("ParserError_UnmatchedForAndNextVariables");
            this.getToken();
        }
        ExpressionNode expressionnode5 = ConditionalNode.makeForStatement(expressionnode, new ForConditionNode(expressionnode, variablenode, expressionnode1, expressionnode2, expressionnode3), expressionnode4);
        return expressionnode5;
    }

    private ExpressionNode parseWhileStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.While);
        ExpressionNode expressionnode = this.curToken;
        this.getToken();
        ExpressionNode expressionnode1 = this.parseExpression();
        if(expressionnode1.isEmptyExpression())
            this.noteError("ParserError_FactorExpected");
        if(this.curToken.nodeType != ExpressionNodeType.NewLine)
            this.noteError("ParserError_NewLineExpected");
        this.getToken();
        ConditionalNode conditionalnode = ConditionalNode.makeNoExitBeginConditionWhile(expressionnode, expressionnode1, this.parseStatementSequenceWithValue());
        if(this.curToken.nodeType != ExpressionNodeType.Wend)
            this.noteError("ParserError_KeywordExpected", "wend");
        conditionalnode.endLocation = this.curToken.endLocation;
        this.getToken();
        return conditionalnode;
    }

    private ExpressionNode parseDoStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Do);
        ExpressionNode expressionnode = this.curToken;
        this.getToken();
        boolean flag = this.curToken.nodeType == ExpressionNodeType.Until;
        if(this.curToken.nodeType == ExpressionNodeType.While || flag)
        {
            this.getToken();
            ExpressionNode expressionnode3 = this.parseExpression();
            if(expressionnode3.isEmptyExpression())
                this.noteError("ParserError_FactorExpected");
            if(this.curToken.nodeType != ExpressionNodeType.NewLine)
                this.noteError("ParserError_NewLineExpected");
            if(flag)
                expressionnode3 = new UnaryOperatorNode(expressionnode3, ExpressionNodeType.Not, expressionnode3);
            this.getToken();
            ConditionalNode conditionalnode = ConditionalNode.makeBeginConditionWhile(expressionnode, expressionnode3, this.parseStatementSequenceWithValue());
            if(this.curToken.nodeType != ExpressionNodeType.Loop)
                this.noteError("ParserError_KeywordExpected", "loop");
            conditionalnode.endLocation = this.curToken.endLocation;
            this.getToken();
            return conditionalnode;
        }
        if(this.curToken.nodeType == ExpressionNodeType.NewLine)
        {
            this.getToken();
            ExpressionNode expressionnode1 = this.parseStatementSequenceWithValue();
            if(this.curToken.nodeType != ExpressionNodeType.Loop)
                this.noteError("ParserError_KeywordExpected", "loop");
            this.getToken();
            boolean flag1 = this.curToken.nodeType == ExpressionNodeType.Until;
            if(this.curToken.nodeType != ExpressionNodeType.While && !flag1)
                this.noteError("ParserError_KeywordExpected", "while");
            this.getToken();
            ExpressionNode expressionnode2 = this.parseExpression();
            if(expressionnode2.isEmptyExpression())
                this.noteError("ParserError_FactorExpected");
            if(flag1)
                expressionnode2 = new UnaryOperatorNode(expressionnode2, ExpressionNodeType.Not, expressionnode2);
            ConditionalNode conditionalnode1 = ConditionalNode.makeEndConditionWhile(expressionnode, expressionnode1, expressionnode2);
            return conditionalnode1;
        }
        this.noteError("ParserError_KeywordExpected", "while");
        return null;
    }

    private ExpressionNode parseExitStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.Exit);
        ExpressionNode expressionnode = this.curToken;
        ExpressionNodeType expressionnodetype = ExpressionNodeType.Unknown;
        this.getToken();
        switch(this.curToken.nodeType.value())
        {
            case 12:
                if(!this.environment.getFormula().isCustomFunction())
                    this.noteError("ParserError_KeywordExpected", "do");
                expressionnodetype = ExpressionNodeType.ExitFunction;
                break;
            case 73:
                expressionnodetype = ExpressionNodeType.ExitWhile;
                break;
            case 74:
                expressionnodetype = ExpressionNodeType.ExitFor;
                break;
            default:
                this.noteError("ParserError_KeywordExpected", "do");
        }
        ExpressionNode expressionnode1 = new LeafNode(expressionnode, expressionnodetype);
        expressionnode1.endLocation = this.curToken.endLocation;
        this.getToken();
        return expressionnode1;
    }

    private ExpressionNode parseIfStatement() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.If);
        ExpressionNode expressionnode = this.curToken;
        ParentNode parentnode = new ParentNode(expressionnode, ExpressionNodeType.IfSequence);
        this.getToken();
        ExpressionNode expressionnode1 = this.parseExpression();
        if(expressionnode1.isEmptyExpression())
            this.noteError("ParserError_FactorExpected");
        if(this.curToken.nodeType != ExpressionNodeType.Then)
            this.noteError("ParserError_KeywordExpected", "then");
        this.getToken();
        boolean flag = this.curToken.nodeType != ExpressionNodeType.NewLine;
        if(flag)
        {
            ConditionalNode conditionalnode = ConditionalNode.makeIfClause(expressionnode, expressionnode1, this.parseStatementSequenceWithValue(flag));
            parentnode.add(conditionalnode);
            if(this.curToken.nodeType == ExpressionNodeType.Else)
            {
                ExpressionNode expressionnode2 = this.curToken;
                this.getToken();
                ConditionalNode conditionalnode1 = ConditionalNode.makeIfClause(expressionnode2, new ValueNode(expressionnode2, BooleanValue.TRUE), this.parseStatementSequenceWithValue(flag));
                parentnode.add(conditionalnode1);
            }
        }
        else
        {
            this.getToken();
            ConditionalNode conditionalnode2 = ConditionalNode.makeIfClause(expressionnode, expressionnode1, this.parseStatementSequenceWithValue(flag));
            parentnode.add(conditionalnode2);
            ExpressionNode expressionnode3;
            while(this.curToken.nodeType == ExpressionNodeType.ElseIf)
            {
                expressionnode3 = this.curToken;
                this.getToken();
                ExpressionNode expressionnode4 = this.parseExpression();
                if(expressionnode4.isEmptyExpression())
                    this.noteError("ParserError_FactorExpected");
                if(this.curToken.nodeType != ExpressionNodeType.Then)
                    this.noteError("ParserError_KeywordExpected", "then");
                this.getToken();
                if(this.curToken.nodeType != ExpressionNodeType.NewLine)
                    this.noteError("ParserError_NewLineExpected");
                this.getToken();
                ConditionalNode conditionalnode3 = ConditionalNode.makeIfClause(expressionnode3, expressionnode4, this.parseStatementSequenceWithValue(flag));
                parentnode.add(conditionalnode3);
            }
            if(this.curToken.nodeType == ExpressionNodeType.Else)
            {
                expressionnode3 = this.curToken;
                this.getToken();
                if(this.curToken.nodeType != ExpressionNodeType.NewLine)
                    this.noteError("ParserError_NewLineExpected");
                this.getToken();
                ConditionalNode conditionalnode4 = ConditionalNode.makeIfClause(expressionnode3, new ValueNode(expressionnode3, BooleanValue.TRUE), this.parseStatementSequenceWithValue(flag));
                parentnode.add(conditionalnode4);
            }
            if(this.curToken.nodeType != ExpressionNodeType.End)
                this.noteError("ParserError_KeywordPhraseExpected", "end if");
            this.getToken();
            if(this.curToken.nodeType != ExpressionNodeType.If)
                this.noteError("ParserError_KeywordExpected", "if");
            parentnode.endLocation = this.curToken.endLocation;
            this.getToken();
        }
        return parentnode;
    }

    ExpressionNode parseFactor() throws FormulaException
    {
        ExpressionNode expressionnode;
        switch(this.curToken.nodeType.value())
        {
            case 8:
                return this.parseFunctionArguments((FunctionNode)this.curToken);
            case 31:
                return this.parseParenthetic();
            case 1:
            case 7:
            case 14:
                expressionnode = this.curToken;
                this.getToken();
                return expressionnode;
            default:
                return ExpressionNode.makeEmptyExpression(this.curToken);
        }
    }

    private ExpressionNode parseParenthetic() throws FormulaException
    {
        CrystalAssert.ASSERT(this.curToken.nodeType == ExpressionNodeType.LParenthesis);
        int i = this.curToken.startLocation;
        this.getToken();
        ExpressionNode expressionnode = this.parseExpression();
        if(this.curToken.nodeType != ExpressionNodeType.RParenthesis)
            this.noteError("ParserError_RParenthesisExpected");
        expressionnode.startLocation = i;
        expressionnode.endLocation = this.curToken.endLocation;
        this.getToken();
        return expressionnode;
    }

    final static String returnVariableName = "formula";
}
