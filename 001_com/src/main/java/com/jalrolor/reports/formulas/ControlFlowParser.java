/*
 * Parses statement-style formula text into an expression tree on top of FormulaParserBase, using
 * its token cursor, nextToken, expression levels such as parseOrLevel, and variables table.
 * parseFormulaBody and parseCustomFunctionBody both feed parseStatements, which splits on
 * semicolons and passes each statement to parseStatement. Plain expressions descend through the
 * inherited levels and come back into the parsePrimary override here. Each construct method starts
 * on its keyword and leaves the cursor on the first token after the construct. The
 * constantExpression flag, set by parseParameters around a default value, makes declarations and
 * variable references fail.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValueType;

final class ControlFlowParser extends FormulaParserBase
{

    /** Set while an optional parameter's default value is parsed, which must be a constant. */
    private boolean constantExpression;

    ControlFlowParser(FormulaEnvironment environment)
    {
        // Passes the bracket token pair and the message key for a missing right bracket to the
        // base parser.
        super(environment, ExpressionNodeType.LBracket, ExpressionNodeType.RBracket, "ParserError_RBracketExpected");
    }

    /**
     * The sequence node is built from the current token before the first nextToken, so it is
     * anchored where parsing starts. A leading option block is parsed by parseOptionLoop. If the
     * text ends right after it, the option node alone is the result. Otherwise a semicolon must
     * follow and the option becomes the sequence's first item, so an option block followed by two
     * statements yields a sequence of the option node and both statements.
     */
    @Override
    ExpressionNode parseFormulaBody()
        throws FormulaException
    {
        ParentNode sequence = OperatorNode.newSequence(token);
        nextToken();
        if(token.type == ExpressionNodeType.Option)
        {
            ExpressionNode option = parseOptionLoop();
            if(token.type == ExpressionNodeType.EndOfText)
                return option;
            if(token.type != ExpressionNodeType.Semicolon)
                throwParserError("ParserError_EndOfExprExpected");
            sequence.add(option);
            nextToken();
        }
        return parseStatements(sequence);
    }

    /**
     * Builds the statement list for a body. The sequence argument may be null, and then one is
     * created only when the first semicolon is seen. Text without semicolons therefore returns its
     * single statement unwrapped, while two statements joined by a semicolon yield a sequence of
     * both. A sequence passed in keeps what it already holds, and the new statements are appended
     * after it.
     */
    private ExpressionNode parseStatements(ParentNode sequence)
        throws FormulaException
    {
        ExpressionNode statement = parseStatement();
        while(token.type == ExpressionNodeType.Semicolon) 
        {
            if(sequence == null)
                sequence = OperatorNode.newSequence(token);
            sequence.add(statement);
            nextToken();
            statement = parseStatement();
        }
        if(sequence == null)
            return statement;
        sequence.add(statement);
        return sequence;
    }

    /**
     * Dispatches on the loop and exit keyword tokens. Anything else is parsed as an expression
     * from parseOrLevel, which is also how if, select, declarations and assignments arrive,
     * through parsePrimary.
     */
    private ExpressionNode parseStatement()
        throws FormulaException
    {
        switch(token.type.value())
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
        return parseOrLevel();
    }

    /**
     * Returns the node for one primary at the current token. The two token types in the first case
     * are used as nodes themselves and consumed, and a function token has its argument list parsed
     * onto it. Any token not listed goes to parseVariableDeclaration, which also covers the case
     * where no primary is present.
     */
    @Override
    ExpressionNode parsePrimary()
        throws FormulaException
    {
        switch(token.type.value())
        {
        case 7:
        case 1:
            ExpressionNode startToken = token;
            nextToken();
            return startToken;

        case 8:
            return parseFunctionArguments((FunctionNode)token);

        case 68: // If
            return parseIf();

        case 82: // Select
            return parseSelect();

        case 31: // LParenthesis
            return parseParenthesized();

        case 33: // LBracket
            return parseArray();

        case 14: // VariableValue
            return parseSubscriptVariable((VariableNode)token);

        case 92: // Redim
            return parseRedim();
        }
        return parseVariableDeclaration();
    }

    /**
     * Parentheses hold a full statement list, so semicolon-separated statements can form one
     * operand or a multi-statement loop body. The returned node's span is widened to cover both
     * parentheses.
     */
    private ExpressionNode parseParenthesized()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.LParenthesis);
        int i = token.startLocation;
        nextToken();
        ExpressionNode node = parseStatements(null);
        if(token.type != ExpressionNodeType.RParenthesis)
            throwParserError("ParserError_RParenthesisExpected");
        node.startLocation = i;
        node.endLocation = token.endLocation;
        nextToken();
        return node;
    }

    /**
     * Builds an Array node from the bracketed argument list. The end location is taken from the
     * current token before the closing bracket is checked. An empty list is reported as a missing
     * factor before any bracket error.
     */
    private ExpressionNode parseArray()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.LBracket);
        ParentNode array = new ParentNode(token, ExpressionNodeType.Array);
        array.startLocation = token.startLocation;
        nextToken();
        parseArguments(array);
        array.endLocation = token.endLocation;
        if(array.size() == 0)
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.RBracket)
            throwParserError("ParserError_RBracketExpected");
        nextToken();
        return array;
    }

    /**
     * All clauses of an if / else if / else chain are flattened into one IfSequence node. For
     * example, a condition, an else-if condition and a final else give three clauses in order.
     */
    private ExpressionNode parseIf()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.If);
        ParentNode sequence = new ParentNode(token, ExpressionNodeType.IfSequence);
        parseIfClause(token, sequence);
        return sequence;
    }

    /**
     * Parses one condition and its body into a clause, then handles what follows else. Another if
     * recurses with the else token as that clause's start; otherwise the remaining body becomes
     * the last clause. The body is a single parseStatement, so a body with several statements
     * needs parentheses.
     */
    private void parseIfClause(ExpressionNode startToken, ParentNode sequence)
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.If);
        nextToken();
        ExpressionNode condition = parseOrLevel();
        if(condition.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.Then)
            throwParserError("ParserError_KeywordExpected", "then");
        nextToken();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        sequence.add(ConditionalNode.makeIfElseClause(startToken, condition, body));
        if(token.type == ExpressionNodeType.Else)
        {
            ExpressionNode elseToken = token;
            nextToken();
            if(token.type == ExpressionNodeType.If)
            {
                parseIfClause(elseToken, sequence);
            } else
            {
                ExpressionNode elseBody = parseStatement();
                if(elseBody.isEmptyExpression())
                    throwParserError("ParserError_FactorExpected");
                // the final else branch is a condition that is always true
                sequence.add(ConditionalNode.makeIfElseClause(elseToken, new ValueNode(elseToken, BooleanValue.TRUE), elseBody));
            }
        }
    }

    /**
     * Builds a selection from a selector expression and a CaseSequence of clauses. Each case takes
     * a label list from parseArguments, a colon and one statement. A default clause is optional
     * and is accepted only after the cases. No closing keyword is consumed, and a select with no
     * clauses still returns, with an empty CaseSequence.
     */
    private ExpressionNode parseSelect()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Select);
        ExpressionNode selectToken = token;
        nextToken();
        ExpressionNode selector = parseOrLevel();
        if(selector.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        // The clause list is anchored at the token after the selector, which is the first case
        // keyword when there is one.
        ParentNode cases = new ParentNode(token, ExpressionNodeType.CaseSequence);
        while(token.type == ExpressionNodeType.Case)
        {
            ExpressionNode caseToken = token;
            nextToken();
            ExpressionNode labels = parseArguments((ParentNode)null);
            if(labels.isEmptyExpression())
                throwParserError("ParserError_FactorExpected");
            if(token.type != ExpressionNodeType.Colon)
                throwParserError("ParserError_ColonExpected");
            nextToken();
            ExpressionNode body = parseStatement();
            if(body.isEmptyExpression())
                throwParserError("ParserError_FactorExpected");
            cases.add(ConditionalNode.makeCaseClauseWithNext(caseToken, labels, body));
        }

        if(token.type == ExpressionNodeType.Default)
        {
            ExpressionNode defaultToken = token;
            nextToken();
            if(token.type != ExpressionNodeType.Colon)
                throwParserError("ParserError_ColonExpected");
            nextToken();
            ExpressionNode body = parseStatement();
            if(body.isEmptyExpression())
                throwParserError("ParserError_FactorExpected");
            cases.add(ConditionalNode.makeDefaultClauseWithStatement(defaultToken, body));
        }
        return ConditionalNode.makeSelectionWithBody(selectToken, selector, cases);
    }

    /**
     * The counter must already be lexed as a variable token, so a declaration cannot appear in the
     * for header. Start, end and step are parsed with parsePowerLevel rather than parseOrLevel.
     * Step stays null when no step keyword is present and reaches ForConditionNode as null.
     */
    private ExpressionNode parseFor()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.For);
        ExpressionNode forToken = token;
        nextToken();
        if(token.type != ExpressionNodeType.VariableValue)
            throwParserError("ParserError_VarNameExpected");
        VariableNode counter = (VariableNode)token;
        nextToken();
        if(token.type != ExpressionNodeType.Assign)
            throwParserError("ParserError_AssignExpected");
        nextToken();
        ExpressionNode start = parsePowerLevel();
        if(start.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.RangeTo)
            throwParserError("ParserError_KeywordExpected", "to");
        nextToken();
        ExpressionNode end = parsePowerLevel();
        if(end.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        ExpressionNode step = null;
        if(token.type == ExpressionNodeType.Step)
        {
            nextToken();
            step = parsePowerLevel();
            if(step.isEmptyExpression())
                throwParserError("ParserError_FactorExpected");
        }
        if(token.type != ExpressionNodeType.Do)
            throwParserError("ParserError_KeywordExpected", "do");
        nextToken();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        return ConditionalNode.makeForStatementWithCondition(forToken, new ForConditionNode(forToken, counter, start, end, step), body);
    }

    /**
     * Reads the while keyword, a condition, the do keyword and one statement, building a loop
     * whose condition is placed before its body.
     */
    private ExpressionNode parseWhile()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.While);
        ExpressionNode startToken = token;
        nextToken();
        ExpressionNode condition = parseOrLevel();
        if(condition.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.Do)
            throwParserError("ParserError_KeywordExpected", "do");
        nextToken();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        return ConditionalNode.makeBeginConditionWhileWithBody(startToken, condition, body);
    }

    /**
     * Reads do, one statement, while and a condition, building a loop whose condition is placed
     * after its body.
     */
    private ExpressionNode parseDo()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Do);
        ExpressionNode startToken = token;
        nextToken();
        ExpressionNode body = parseStatement();
        if(body.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.While)
            throwParserError("ParserError_KeywordExpected", "while");
        nextToken();
        ExpressionNode condition = parseOrLevel();
        if(condition.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        return ConditionalNode.makeEndConditionWhileWithBody(startToken, body, condition);
    }

    /**
     * Accepts only exit followed by while or for. It produces an ExitWhile or ExitFor leaf that
     * spans from exit to the loop keyword. Any other token is reported as a missing while keyword.
     */
    private ExpressionNode parseExit()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Exit);
        ExpressionNode startToken = token;
        ExpressionNodeType exitType = ExpressionNodeType.Unknown;
        nextToken();
        switch(token.type.value())
        {
        case 75: // While
            exitType = ExpressionNodeType.ExitWhile;
            break;

        case 74: // For
            exitType = ExpressionNodeType.ExitFor;
            break;

        default:
            throwParserError("ParserError_KeywordExpected", "while");
            break;
        }
        ExpressionNode exitNode = new LeafNode(startToken, exitType);
        exitNode.endLocation = token.endLocation;
        nextToken();
        return exitNode;
    }

    /**
     * Handles an optional scope keyword followed by a type and a name. Without a scope keyword the
     * scope is Local in a custom function and Global elsewhere, and a custom function rejects any
     * non-Local scope. When neither a scope keyword nor a type is found, nothing is consumed and
     * an empty sequence at the current token is returned as parsePrimary's fallback result.
     */
    private ExpressionNode parseVariableDeclaration()
        throws FormulaException
    {
        ExpressionNode startToken = token;
        FormulaVariable.Scope scope = environment.getFormula().isCustomFunction() ? FormulaVariable.Scope.Local : FormulaVariable.Scope.Global;
        boolean hasScopeKeyword = false;
        // The three cases map their token types to the Local, Global and Shared scopes.
        switch(token.type.value())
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
        if(environment.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.Local)
            throwParserError("ParserError_LocalVariableRequired");
        if(hasScopeKeyword)
            nextToken();
        FormulaValueType valueType = parseVariableType();
        if(valueType == null)
            if(!hasScopeKeyword)
                return OperatorNode.newSequence(token);
            else
                throwParserError("ParserError_VarTypeExpected", "numberVar");
        // A declaration is refused inside an optional parameter's default value.
        if(constantExpression)
            throwParserError("ParserError_ConstantExpressionExpected");
        // A name already lexed as a variable may be declared again only with the same type and
        // scope. The new node then replaces the old one in the table.
        if(token.type == ExpressionNodeType.VariableValue)
        {
            VariableNode existing = (VariableNode)token;
            if(existing.valueType != valueType || existing.getScope() != scope)
                throwParserError("ParserError_VarRedeclaration");
        }
        String s = getVariableName(token);
        if(s == null)
            throwParserError("ParserError_VarNameExpected");
        VariableNode variable = new VariableNode(startToken, s, scope, valueType, true, false, false);
        variable.endLocation = token.endLocation;
        // Names are stored lowercased with the parser locale, so names differing only in case
        // share one entry.
        variables.addVariable(s.toLowerCase(FormulaParserBase.locale), variable);
        nextToken();
        // An assignment after the name makes this a declaration with an initial value.
        if(token.type == ExpressionNodeType.Assign)
            return parseAssignment(variable);
        else
            return variable;
    }

    private FormulaValueType parseVariableType()
        throws FormulaException
    {
        return parseValueType(true);
    }

    /**
     * Parses a variable reference with any subscripts chained on by parseDelimitedChain, then an
     * optional assignment to the result, so a subscripted element can be assigned. Variable
     * references are refused while constantExpression is set.
     */
    private ExpressionNode parseSubscriptVariable(VariableNode variable)
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.VariableValue);
        if(constantExpression)
            throwParserError("ParserError_ConstantExpressionExpected");
        nextToken();
        ExpressionNode node = parseDelimitedChain(ExpressionNodeType.SubscriptVariableValue, variable, 1);
        if(token.type == ExpressionNodeType.Assign)
            node = parseAssignment(node);
        return node;
    }

    /**
     * Parses redim, an optional preserve keyword, an already-lexed variable and one bracketed size
     * expression. The result is a RedimNode spanning through the closing bracket.
     */
    private ExpressionNode parseRedim()
        throws FormulaException
    {
        CrystalAssert.assertTrue(token.type == ExpressionNodeType.Redim);
        ExpressionNode startToken = token;
        nextToken();
        boolean preserve = token.type == ExpressionNodeType.Preserve;
        if(preserve)
            nextToken();
        if(token.type != ExpressionNodeType.VariableValue)
            throwParserError("ParserError_VarNameExpected");
        ExpressionNode target = token;
        nextToken();
        if(token.type != ExpressionNodeType.LBracket)
            throwParserError("ParserError_LBracketExpected");
        nextToken();
        ExpressionNode size = parseOrLevel();
        if(size.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        if(token.type != ExpressionNodeType.RBracket)
            throwParserError("ParserError_RBracketExpected");
        RedimNode redimnode = new RedimNode(startToken, preserve, target, size);
        redimnode.endLocation = token.endLocation;
        nextToken();
        return redimnode;
    }

    /**
     * After the first nextToken the function keyword must be current, and parseParameters advances
     * past it to the parameter list. The rest is a statement list that must not be empty. The
     * environment's formula is cast to CustomFunctionDefinition for the resulting node.
     */
    @Override
    ExpressionNode parseCustomFunctionBody()
        throws FormulaException
    {
        nextToken();
        if(token.type != ExpressionNodeType.CustomFunction)
            throwParserError("ParserError_KeywordExpected", "function");
        ExpressionNode startToken = token;
        ParentNode parameters = parseParameters();
        ExpressionNode body = parseStatements(null);
        if(body.isEmptyExpression())
            throwParserError("ParserError_FactorExpected");
        return new CustomFunctionDefinitionNode(startToken, (CustomFunctionDefinition)environment.getFormula(), null, parameters, body);
    }

    /**
     * Parses a parenthesized parameter list into a comma list, and empty parentheses give an empty
     * list. For each parameter after the first, the leading nextToken skips the comma that the
     * end-of-parameter check accepted. Each parameter is declared as a Local variable. Unlike
     * parseVariableDeclaration, this rejects any name already lexed as a variable.
     */
    private ParentNode parseParameters()
        throws FormulaException
    {
        nextToken();
        if(token.type != ExpressionNodeType.LParenthesis)
            throwParserError("ParserError_LParenthesisExpected");
        OperatorNode parameters = OperatorNode.newCommaList(token);
        boolean optional = false;
        parameters.startLocation = token.startLocation;
        nextToken();
        while(token.type != ExpressionNodeType.RParenthesis)
        {
            if(parameters.size() > 0)
                nextToken();
            ExpressionNode startToken = token;
            // once an optional parameter appears, all following ones must be optional
            if(token.type == ExpressionNodeType.Optional)
            {
                optional = true;
                nextToken();
            } else
            if(optional)
                throwParserError("ParserError_KeywordExpected", "optional");
            FormulaValueType valueType = parseVariableType();
            if(valueType == null)
                throwParserError("ParserError_VarTypeExpected", "numberVar");
            if(token.type == ExpressionNodeType.VariableValue)
                throwParserError("ParserError_ArgRedeclaration");
            String s = ExpressionParser.getVariableName(token);
            if(s == null)
                throwParserError("ParserError_VarNameExpected");
            VariableNode variable = new VariableNode(startToken, s, FormulaVariable.Scope.Local, valueType, true, false, false);
            variable.endLocation = token.endLocation;
            variables.addVariable(s.toLowerCase(FormulaParserBase.locale), variable);
            ExpressionNode parameter = variable;
            nextToken();
            // An optional parameter must have a default, parsed as an assignment with
            // constantExpression set so that variable references and declarations in it fail. For
            // example, a required a followed by an optional b with default 1 yields a and an
            // assignment node for b.
            if(optional)
            {
                if(token.type != ExpressionNodeType.Assign)
                    throwParserError("ParserError_AssignExpected");
                constantExpression = true;
                parameter = parseAssignment(parameter);
                constantExpression = false;
            }
            if(token.type != ExpressionNodeType.Comma && token.type != ExpressionNodeType.RParenthesis)
                throwParserError("ParserError_RParenthesisExpected");
            parameters.add(parameter);
        }

        parameters.endLocation = token.endLocation;
        nextToken();
        return parameters;
    }
}
