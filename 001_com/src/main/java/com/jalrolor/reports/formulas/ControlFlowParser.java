package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Recursive-descent parser for formula text with statements, loops, conditionals and declarations;
 * array literals use square brackets as the list delimiters.
 */
final class ControlFlowParser extends FormulaParserBase
{

    ControlFlowParser(FormulaEnvironment environment)
    {
        super(environment, ExpressionNodeType.LBracket, ExpressionNodeType.RBracket, "ParserError_RBracketExpected");
    }

    @Override
    ExpressionNode parse()
        throws FormulaException
    {
        // The sequence node is built from the first token before advancing, so it takes that
        // token's position.
        ParentNode sequence = OperatorNode.createSequence(current);
        advance();
        // An option clause may only appear first; if it is the whole text it is returned alone,
        // otherwise a semicolon must follow it.
        if(current.type == ExpressionNodeType.Option)
        {
            ExpressionNode option = parseOptionClause();
            if(current.type == ExpressionNodeType.EndOfText)
                return option;
            if(current.type != ExpressionNodeType.Semicolon)
                error("ParserError_EndOfExprExpected");
            sequence.add(option);
            advance();
        }
        return parseStatements(sequence);
    }

    /**
     * Statements are separated by semicolons. With a null sequence and no semicolon the single
     * statement is returned unwrapped; a sequence is created only once a second statement appears.
     */
    private ExpressionNode parseStatements(ParentNode sequence)
        throws FormulaException
    {
        ExpressionNode statement = parseStatement();
        while(current.type == ExpressionNodeType.Semicolon) 
        {
            if(sequence == null)
                sequence = OperatorNode.createSequence(current);
            sequence.add(statement);
            advance();
            statement = parseStatement();
        }
        if(sequence == null)
            return statement;
        sequence.add(statement);
        return sequence;
    }

    /**
     * Loop and exit keywords are only recognised at statement level; anything else falls through
     * to expression parsing.
     */
    private ExpressionNode parseStatement()
        throws FormulaException
    {
        switch(current.type.value())
        {
        case 75: // While
            return parseWhile();

        case 73: // Do
            return parseDo();

        case 74: // For
            return parseFor();

        case 78: // Exit
            return parseExit();
        }
        return parseSimpleExpression();
    }

    @Override
    ExpressionNode parseFactor()
        throws FormulaException
    {
        // Literal-like tokens, cases 7 and 1, are returned as they are; any unmatched token is
        // tried as a variable declaration, which may yield an empty node.
        switch(current.type.value())
        {
        case 7:
        case 1:
            ExpressionNode token = current;
            advance();
            return token;

        case 8:
            return parseFunctionCall((FunctionNode)current);

        case 68: // If
            return parseIf();

        case 82: // Select
            return parseSelect();

        case 31: // LParenthesis
            return parseParenthesized();

        case 33: // LBracket
            return parseArray();

        case 14: // VariableValue
            return parseSubscriptVariable((VariableNode)current);

        case 92: // Redim
            return parseRedim();
        }
        return parseVariableDeclaration();
    }

    /**
     * Statements inside parentheses are allowed, and the resulting node's span is widened to cover
     * both parentheses.
     */
    private ExpressionNode parseParenthesized()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.LParenthesis);
        int i = current.startPos;
        advance();
        ExpressionNode node = parseStatements(null);
        if(current.type != ExpressionNodeType.RParenthesis)
            error("ParserError_RParenthesisExpected");
        node.startPos = i;
        node.endPos = current.endPos;
        advance();
        return node;
    }

    /**
     * An empty array literal is rejected, and the end position is taken before the closing bracket
     * is checked.
     */
    private ExpressionNode parseArray()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.LBracket);
        ParentNode array = new ParentNode(current, ExpressionNodeType.Array);
        array.startPos = current.startPos;
        advance();
        parseExpressionList(array);
        array.endPos = current.endPos;
        if(array.size() == 0)
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.RBracket)
            error("ParserError_RBracketExpected");
        advance();
        return array;
    }

    private ExpressionNode parseIf()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.If);
        ParentNode sequence = new ParentNode(current, ExpressionNodeType.IfSequence);
        parseIfClause(current, sequence);
        return sequence;
    }

    /**
     * An else-if chain is flattened into the same sequence through recursion rather than nested,
     * so the conditions are tested in source order.
     */
    private void parseIfClause(ExpressionNode token, ParentNode sequence)
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.If);
        advance();
        ExpressionNode condition = parseSimpleExpression();
        if(condition.isEmptyExpression())
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.Then)
            expectKeyword("ParserError_KeywordExpected", "then");
        advance();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            error("ParserError_FactorExpected");
        // The condition node is added before the else part is parsed, which keeps the branches in
        // order.
        sequence.add(ConditionalNode.createConditional(token, condition, body));
        if(current.type == ExpressionNodeType.Else)
        {
            ExpressionNode elseToken = current;
            advance();
            if(current.type == ExpressionNodeType.If)
            {
                parseIfClause(elseToken, sequence);
            } else
            {
                ExpressionNode elseBody = parseStatement();
                if(elseBody.isEmptyExpression())
                    error("ParserError_FactorExpected");
                // the final else branch is a condition that is always true
                sequence.add(ConditionalNode.createConditional(elseToken, new ValueNode(elseToken, BooleanValue.TRUE), elseBody));
            }
        }
    }

    /**
     * Case clauses come first and any default clause must follow them; a select with no cases or
     * default still yields an empty case sequence.
     */
    private ExpressionNode parseSelect()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.Select);
        ExpressionNode selectToken = current;
        advance();
        ExpressionNode selector = parseSimpleExpression();
        if(selector.isEmptyExpression())
            error("ParserError_FactorExpected");
        ParentNode cases = new ParentNode(current, ExpressionNodeType.CaseSequence);
        while(current.type == ExpressionNodeType.Case)
        {
            ExpressionNode caseToken = current;
            advance();
            // A case may list several comma-separated labels.
            ExpressionNode labels = parseExpressionList((ParentNode)null);
            if(labels.isEmptyExpression())
                error("ParserError_FactorExpected");
            if(current.type != ExpressionNodeType.Colon)
                error("ParserError_ColonExpected");
            advance();
            ExpressionNode body = parseStatement();
            if(body.isEmptyExpression())
                error("ParserError_FactorExpected");
            cases.add(ConditionalNode.createCase(caseToken, labels, body));
        }

        if(current.type == ExpressionNodeType.Default)
        {
            ExpressionNode defaultToken = current;
            advance();
            if(current.type != ExpressionNodeType.Colon)
                error("ParserError_ColonExpected");
            advance();
            ExpressionNode body = parseStatement();
            if(body.isEmptyExpression())
                error("ParserError_FactorExpected");
            cases.add(ConditionalNode.createDefault(defaultToken, body));
        }
        return ConditionalNode.createSelect(selectToken, selector, cases);
    }

    /**
     * The step is optional and stays null when absent; start, end and step are combined into a
     * single condition node, so the loop is represented as a conditional.
     */
    private ExpressionNode parseFor()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.For);
        ExpressionNode forToken = current;
        advance();
        if(current.type != ExpressionNodeType.VariableValue)
            error("ParserError_VarNameExpected");
        VariableNode counter = (VariableNode)current;
        advance();
        if(current.type != ExpressionNodeType.Assign)
            error("ParserError_AssignExpected");
        advance();
        ExpressionNode start = parseRangeBound();
        if(start.isEmptyExpression())
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.RangeTo)
            expectKeyword("ParserError_KeywordExpected", "to");
        advance();
        ExpressionNode end = parseRangeBound();
        if(end.isEmptyExpression())
            error("ParserError_FactorExpected");
        ExpressionNode step = null;
        if(current.type == ExpressionNodeType.Step)
        {
            advance();
            step = parseRangeBound();
            if(step.isEmptyExpression())
                error("ParserError_FactorExpected");
        }
        if(current.type != ExpressionNodeType.Do)
            expectKeyword("ParserError_KeywordExpected", "do");
        advance();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            error("ParserError_FactorExpected");
        return ConditionalNode.createConditional(forToken, new ForConditionNode(forToken, counter, start, end, step), body);
    }

    private ExpressionNode parseWhile()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.While);
        ExpressionNode token = current;
        advance();
        ExpressionNode condition = parseSimpleExpression();
        if(condition.isEmptyExpression())
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.Do)
            expectKeyword("ParserError_KeywordExpected", "do");
        advance();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            error("ParserError_FactorExpected");
        return ConditionalNode.createWhile(token, condition, body);
    }

    /**
     * The body comes before the while keyword, so a do loop runs it once before testing the
     * condition.
     */
    private ExpressionNode parseDo()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.Do);
        ExpressionNode token = current;
        advance();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.While)
            expectKeyword("ParserError_KeywordExpected", "while");
        advance();
        ExpressionNode condition = parseSimpleExpression();
        if(condition.isEmptyExpression())
            error("ParserError_FactorExpected");
        return ConditionalNode.createDoWhile(token, body, condition);
    }

    /**
     * Exit must be followed by while or for. Any other token reports an error, and the node keeps
     * the Unknown type only if that error returns.
     */
    private ExpressionNode parseExit()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.Exit);
        ExpressionNode token = current;
        ExpressionNodeType exitType = ExpressionNodeType.Unknown;
        advance();
        switch(current.type.value())
        {
        case 75: // While
            exitType = ExpressionNodeType.ExitWhile;
            break;

        case 74: // For
            exitType = ExpressionNodeType.ExitFor;
            break;

        default:
            expectKeyword("ParserError_KeywordExpected", "while");
            break;
        }
        ExpressionNode exitNode = new LeafNode(token, exitType);
        // The node spans from exit to the loop keyword, which is then consumed.
        exitNode.endPos = current.endPos;
        advance();
        return exitNode;
    }

    /**
     * The default scope is Local inside a custom function and Global elsewhere, and custom
     * functions reject any scope other than Local. With no scope keyword and no type, an empty
     * node is returned so the caller can go on.
     */
    private ExpressionNode parseVariableDeclaration()
        throws FormulaException
    {
        ExpressionNode token = current;
        FormulaVariable.Scope scope = context.getFormula().isCustomFunction() ? FormulaVariable.Scope.Local : FormulaVariable.Scope.Global;
        boolean hasScopeKeyword = false;
        switch(current.type.value())
        {
        case 17:
            scope = FormulaVariable.Scope.Local;
            hasScopeKeyword = true;
            break;

        case 16:
            scope = FormulaVariable.Scope.Global;
            hasScopeKeyword = true;
            break;

        case 15:
            scope = FormulaVariable.Scope.Shared;
            hasScopeKeyword = true;
            break;
        }
        if(context.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.Local)
            error("ParserError_LocalVariableRequired");
        if(hasScopeKeyword)
            advance();
        FormulaValueType valueType = parseVariableType();
        if(valueType == null)
            if(!hasScopeKeyword)
                return ExpressionNode.emptyNode(current);
            else
                expectKeyword("ParserError_VarTypeExpected", "numberVar");
        if(constantExpression)
            error("ParserError_ConstantExpressionExpected");
        // Redeclaring an existing variable is allowed only with the same type and scope.
        if(current.type == ExpressionNodeType.VariableValue)
        {
            VariableNode existing = (VariableNode)current;
            if(existing.valueType != valueType || existing.getScope() != scope)
                error("ParserError_VarRedeclaration");
        }
        String s = parseIdentifier(current);
        if(s == null)
            error("ParserError_VarNameExpected");
        VariableNode variable = new VariableNode(token, s, scope, valueType, true, false, false);
        variable.endPos = current.endPos;
        // Names are stored lower-cased, so lookups are case-insensitive; a later declaration
        // replaces an earlier one.
        variables.addVariable(s.toLowerCase(FormulaParserBase.locale), variable);
        advance();
        if(current.type == ExpressionNodeType.Assign)
            return parseAssignment(variable);
        else
            return variable;
    }

    private FormulaValueType parseVariableType()
        throws FormulaException
    {
        return parseValueType(true);
    }

    private ExpressionNode parseSubscriptVariable(VariableNode variable)
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.VariableValue);
        if(constantExpression)
            error("ParserError_ConstantExpressionExpected");
        advance();
        ExpressionNode node = parseVariableSubscript(ExpressionNodeType.SubscriptVariableValue, variable, 1);
        if(current.type == ExpressionNodeType.Assign)
            node = parseAssignment(node);
        return node;
    }

    /**
     * The syntax is redim, optionally preserve, then a variable and a bracketed size expression.
     */
    private ExpressionNode parseRedim()
        throws FormulaException
    {
        CrystalAssert.assertTrue(current.type == ExpressionNodeType.Redim);
        ExpressionNode token = current;
        advance();
        boolean preserve = current.type == ExpressionNodeType.Preserve;
        if(preserve)
            advance();
        if(current.type != ExpressionNodeType.VariableValue)
            error("ParserError_VarNameExpected");
        ExpressionNode target = current;
        advance();
        if(current.type != ExpressionNodeType.LBracket)
            error("ParserError_LBracketExpected");
        advance();
        ExpressionNode size = parseSimpleExpression();
        if(size.isEmptyExpression())
            error("ParserError_FactorExpected");
        if(current.type != ExpressionNodeType.RBracket)
            error("ParserError_RBracketExpected");
        RedimNode redimnode = new RedimNode(token, preserve, target, size);
        redimnode.endPos = current.endPos;
        advance();
        return redimnode;
    }

    @Override
    ExpressionNode parseCustomFunction()
        throws FormulaException
    {
        // The first token is skipped before the function keyword is checked; parseParameters then
        // skips that keyword.
        advance();
        if(current.type != ExpressionNodeType.CustomFunction)
            expectKeyword("ParserError_KeywordExpected", "function");
        ExpressionNode token = current;
        ParentNode parameters = parseParameters();
        ExpressionNode body = parseStatements(null);
        if(body.isEmptyExpression())
            error("ParserError_FactorExpected");
        return new CustomFunctionDefinitionNode(token, (CustomFunctionDefinition)context.getFormula(), null, parameters, body);
    }

    private ParentNode parseParameters()
        throws FormulaException
    {
        advance();
        if(current.type != ExpressionNodeType.LParenthesis)
            error("ParserError_LParenthesisExpected");
        OperatorNode parameters = OperatorNode.createArgumentList(current);
        boolean optional = false;
        parameters.startPos = current.startPos;
        advance();
        // After the first parameter, each iteration consumes the comma that ended the previous
        // one.
        while(current.type != ExpressionNodeType.RParenthesis)
        {
            if(parameters.size() > 0)
                advance();
            ExpressionNode token = current;
            // once an optional parameter appears, all following ones must be optional
            if(current.type == ExpressionNodeType.Optional)
            {
                optional = true;
                advance();
            } else
            if(optional)
                expectKeyword("ParserError_KeywordExpected", "optional");
            FormulaValueType valueType = parseVariableType();
            if(valueType == null)
                expectKeyword("ParserError_VarTypeExpected", "numberVar");
            // A name that already resolves to a variable is reported as redeclaring a parameter.
            if(current.type == ExpressionNodeType.VariableValue)
                error("ParserError_ArgRedeclaration");
            String s = ExpressionParser.parseIdentifier(current);
            if(s == null)
                error("ParserError_VarNameExpected");
            VariableNode variable = new VariableNode(token, s, FormulaVariable.Scope.Local, valueType, true, false, false);
            variable.endPos = current.endPos;
            variables.addVariable(s.toLowerCase(FormulaParserBase.locale), variable);
            ExpressionNode parameter = variable;
            advance();
            if(optional)
            {
                if(current.type != ExpressionNodeType.Assign)
                    error("ParserError_AssignExpected");
                // An optional parameter's default value must be a constant expression; the flag is
                // cleared again afterwards.
                constantExpression = true;
                parameter = parseAssignment(parameter);
                constantExpression = false;
            }
            if(current.type != ExpressionNodeType.Comma && current.type != ExpressionNodeType.RParenthesis)
                error("ParserError_RParenthesisExpected");
            parameters.add(parameter);
        }

        parameters.endPos = current.endPos;
        advance();
        return parameters;
    }
}
