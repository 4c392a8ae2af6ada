/*
 * Parses formula text by recursive descent into an expression tree: semicolon-separated statement
 * sequences, if/else chains, select/case blocks, for, while and do-while loops, exit statements,
 * array literals, typed variable declarations with scopes, redim, and custom function headers with
 * parameter lists. Each parse method is entered with currentToken on its leading token, consumes
 * tokens through advance, and returns with currentToken on the first token after the construct.
 * Callers then test that token for the separator or keyword they need next. Declarations and
 * parameters are recorded in the shared variables map under lower-cased names. The
 * constantExpression flag is raised only while an optional parameter's default is parsed, and
 * while it is raised declarations and subscripted variables are reported as errors.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class CrystalParser extends FormulaParserBase {

    CrystalParser(FormulaEnvironment environment) {
        // Passes the array-bracket token types and the missing-right-bracket error key to the
        // shared base parser.
        super(environment, ExpressionNodeType.LBracket, ExpressionNodeType.RBracket, "ParserError_RBracketExpected");
    }

    /**
     * Parses a whole formula. The list node is built from the token current on entry, and advance
     * then moves to the first token to parse. Unless the text is only a loop option, the result is
     * always this semicolon list, even for a single statement: for a and b separated by a
     * semicolon it holds a, then b.
     */
    ExpressionNode parseStatement() throws FormulaException {
        ParentNode statementList = OperatorNode.semicolonList(this.currentToken);
        this.advance();
        // A leading option must either stand alone or be followed by a semicolon; in the second
        // case it becomes the first element of the list and the remaining statements are appended
        // after it.
        if (this.currentToken.nodeType == ExpressionNodeType.Option) {
            ExpressionNode optionLeaf = this.parseLoopOption();
            if (this.currentToken.nodeType == ExpressionNodeType.EndOfText) {
                return optionLeaf;
            }

            if (this.currentToken.nodeType != ExpressionNodeType.Semicolon) {
                this.throwError("ParserError_EndOfExprExpected");
            }

            statementList.add(optionLeaf);
            this.advance();
        }

        return this.parseSequence(statementList);
    }

    /**
     * Parses statements separated by semicolons and appends them to sequence. With a null sequence
     * the list is created lazily from the first semicolon token, so one statement comes back
     * unwrapped and two or more come back as a list; parenthesized sequences and custom function
     * bodies rely on this.
     */
    private ExpressionNode parseSequence(ParentNode sequence) throws FormulaException {
        ExpressionNode statement = this.parseControlStatement();

        while(this.currentToken.nodeType == ExpressionNodeType.Semicolon) {
            if (sequence == null) {
                sequence = OperatorNode.semicolonList(this.currentToken);
            }

            sequence.add(statement);
            this.advance();
            statement = this.parseControlStatement();
        }

        if (sequence == null) {
            return statement;
        } else {
            sequence.add(statement);
            return sequence;
        }
    }

    /**
     * Loop and exit keywords are dispatched by their numeric node-type value, and each called
     * method asserts the token it expects; any other token starts an ordinary expression.
     */
    private ExpressionNode parseControlStatement() throws FormulaException {
        switch (this.currentToken.nodeType.value()) {
            case 73:
                return this.parseDoLoop();
            case 74:
                return this.parseFor();
            case 75:
                return this.parseWhile();
            case 78:
                return this.parseExit();
            default:
                return this.parseExpression();
        }
    }

    /**
     * Parses one operand. Two node types are returned as the token itself after advancing past it.
     * Function calls and variables go on to argument or subscript parsing, and the casts require
     * those tokens to be FunctionNode and VariableNode instances.
     */
    ExpressionNode parseFactor() throws FormulaException {
        switch (this.currentToken.nodeType.value()) {
            case 1:
            case 7:
                ExpressionNode token = this.currentToken;
                this.advance();
                return token;
            case 8:
                return this.parseFunctionArguments((FunctionNode)this.currentToken);
            case 14:
                return this.parseSubscriptedVariable((VariableNode)this.currentToken);
            case 31:
                return this.parseParenthesized();
            case 33:
                return this.parseArrayLiteral();
            case 68:
                return this.parseIf();
            case 82:
                return this.parseSelect();
            case 92:
                return this.parseRedim();
            // Anything unmatched is tried as a variable declaration, which yields an empty
            // expression when neither a scope keyword nor a type follows.
            default:
                return this.parseVariableDeclaration();
        }
    }

    private ExpressionNode parseParenthesized() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.LParenthesis);
        int startPosition = this.currentToken.position;
        this.advance();
        ExpressionNode sequence = this.parseSequence(null);
        if (this.currentToken.nodeType != ExpressionNodeType.RParenthesis) {
            this.throwError("ParserError_RParenthesisExpected");
        }

        // The node's position is moved back to the opening parenthesis and its line is taken from
        // the closing one; when the parentheses hold a single statement, that statement node
        // itself is changed, because parseSequence returns it unwrapped.
        sequence.position = startPosition;
        sequence.lineNumber = this.currentToken.lineNumber;
        this.advance();
        return sequence;
    }

    private ExpressionNode parseArrayLiteral() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.LBracket);
        ParentNode array = new ParentNode(this.currentToken, ExpressionNodeType.Array);
        array.position = this.currentToken.position;
        this.advance();
        // Elements are collected by parseArguments into the Array node; an empty literal is
        // reported before the closing bracket is even checked.
        this.parseArguments(array);
        array.lineNumber = this.currentToken.lineNumber;
        if (array.size() == 0) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.RBracket) {
            this.throwError("ParserError_RBracketExpected");
        }

        this.advance();
        return array;
    }

    /**
     * Builds one IfSequence that holds every branch of an if/else-if/else chain in source order.
     */
    private ExpressionNode parseIf() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.If);
        ParentNode ifSequence = new ParentNode(this.currentToken, ExpressionNodeType.IfSequence);
        this.parseIfBranches(this.currentToken, ifSequence);
        return ifSequence;
    }

    /**
     * Adds one branch and recurses for each else followed by if, so the chain stays flat: if a
     * then x else if b then y else z yields branches (a, x), (b, y) and (true, z), with the middle
     * branch keyed to its else token. Each body is a single control statement, so several
     * statements need parentheses.
     */
    private void parseIfBranches(ExpressionNode branchToken, ParentNode ifSequence) throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.If);
        this.advance();
        ExpressionNode condition = this.parseExpression();
        if (condition.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.Then) {
            this.expectKeyword("ParserError_KeywordExpected", "then");
        }

        this.advance();
        ExpressionNode thenBody = this.parseControlStatement();
        if (thenBody.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        ifSequence.add(ConditionalNode.ifBranch(branchToken, condition, thenBody));
        if (this.currentToken.nodeType == ExpressionNodeType.Else) {
            ExpressionNode elseToken = this.currentToken;
            this.advance();
            if (this.currentToken.nodeType == ExpressionNodeType.If) {
                this.parseIfBranches(elseToken, ifSequence);
            } else {
                ExpressionNode elseBody = this.parseControlStatement();
                if (elseBody.isEmptyExpression()) {
                    this.throwError("ParserError_FactorExpected");
                }

                // The final else is stored as a branch whose condition is always true.
                ifSequence.add(ConditionalNode.ifBranch(elseToken, new ValueNode(elseToken, BooleanValue.TRUE), elseBody));
            }
        }

    }

    /**
     * Parses a select: a selector expression, zero or more case clauses each with a
     * comma-separated value list, a colon and one body, then at most one default clause. The
     * default is checked only after the case loop ends, so it must come after every case.
     */
    private ExpressionNode parseSelect() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Select);
        ExpressionNode selectToken = this.currentToken;
        this.advance();
        ExpressionNode selector = this.parseExpression();
        if (selector.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        // The CaseSequence node takes the token that follows the selector.
        ParentNode cases = new ParentNode(this.currentToken, ExpressionNodeType.CaseSequence);

        while(this.currentToken.nodeType == ExpressionNodeType.Case) {
            ExpressionNode caseToken = this.currentToken;
            this.advance();
            ExpressionNode caseValues = this.parseArguments((ParentNode)null);
            if (caseValues.isEmptyExpression()) {
                this.throwError("ParserError_FactorExpected");
            }

            if (this.currentToken.nodeType != ExpressionNodeType.Colon) {
                this.throwError("ParserError_ColonExpected");
            }

            this.advance();
            ExpressionNode caseBody = this.parseControlStatement();
            if (caseBody.isEmptyExpression()) {
                this.throwError("ParserError_FactorExpected");
            }

            cases.add(ConditionalNode.caseBranch(caseToken, caseValues, caseBody));
        }

        if (this.currentToken.nodeType == ExpressionNodeType.Default) {
            ExpressionNode defaultToken = this.currentToken;
            this.advance();
            if (this.currentToken.nodeType != ExpressionNodeType.Colon) {
                this.throwError("ParserError_ColonExpected");
            }

            this.advance();
            ExpressionNode defaultBody = this.parseControlStatement();
            if (defaultBody.isEmptyExpression()) {
                this.throwError("ParserError_FactorExpected");
            }

            cases.add(ConditionalNode.defaultBranch(defaultToken, defaultBody));
        }

        return ConditionalNode.select(selectToken, selector, cases);
    }

    /**
     * Parses for, a variable, an assignment, the start value, to, the end value, an optional step,
     * do, and one body statement. All three bounds use parseRangeExpression, and stepValue stays
     * null when no step clause is given; ForConditionNode receives it as it is.
     */
    private ExpressionNode parseFor() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.For);
        ExpressionNode forToken = this.currentToken;
        this.advance();
        if (this.currentToken.nodeType != ExpressionNodeType.VariableValue) {
            this.throwError("ParserError_VarNameExpected");
        }

        // Only a plain variable token is accepted as the counter, and the cast requires that token
        // to be a VariableNode.
        VariableNode loopVariable = (VariableNode)this.currentToken;
        this.advance();
        if (this.currentToken.nodeType != ExpressionNodeType.Assign) {
            this.throwError("ParserError_AssignExpected");
        }

        this.advance();
        ExpressionNode startValue = parseRangeExpression();
        if (startValue.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.RangeTo) {
            this.expectKeyword("ParserError_KeywordExpected", "to");
        }

        this.advance();
        ExpressionNode endValue = parseRangeExpression();
        if (endValue.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        ExpressionNode stepValue = null;
        if (this.currentToken.nodeType == ExpressionNodeType.Step) {
            this.advance();
            stepValue = parseRangeExpression();
            if (stepValue.isEmptyExpression()) {
                this.throwError("ParserError_FactorExpected");
            }
        }

        if (this.currentToken.nodeType != ExpressionNodeType.Do) {
            this.expectKeyword("ParserError_KeywordExpected", "do");
        }

        this.advance();
        ExpressionNode body = this.parseControlStatement();
        if (body.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        return ConditionalNode.forLoop(forToken, new ForConditionNode(forToken, loopVariable, startValue, endValue, stepValue), body);
    }

    /**
     * The condition comes before the body here, while parseDoLoop reads the body first and the
     * condition after while.
     */
    private ExpressionNode parseWhile() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.While);
        ExpressionNode whileToken = this.currentToken;
        this.advance();
        ExpressionNode condition = this.parseExpression();
        if (condition.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.Do) {
            this.expectKeyword("ParserError_KeywordExpected", "do");
        }

        this.advance();
        ExpressionNode body = this.parseControlStatement();
        if (body.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        return ConditionalNode.whileLoop(whileToken, condition, body);
    }

    private ExpressionNode parseDoLoop() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Do);
        ExpressionNode doToken = this.currentToken;
        this.advance();
        ExpressionNode body = this.parseControlStatement();
        if (body.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.While) {
            this.expectKeyword("ParserError_KeywordExpected", "while");
        }

        this.advance();
        ExpressionNode condition = this.parseExpression();
        if (condition.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        return ConditionalNode.doLoop(doToken, body, condition);
    }

    /**
     * The keyword after exit selects ExitFor or ExitWhile by its numeric node type; the leaf takes
     * its line from that keyword, which is then consumed.
     */
    private ExpressionNode parseExit() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Exit);
        ExpressionNode exitToken = this.currentToken;
        ExpressionNodeType exitType = ExpressionNodeType.Unknown;
        this.advance();
        switch (this.currentToken.nodeType.value()) {
            case 74:
                exitType = ExpressionNodeType.ExitFor;
                break;
            case 75:
                exitType = ExpressionNodeType.ExitWhile;
                break;
            default:
                this.expectKeyword("ParserError_KeywordExpected", "while");
        }

        ExpressionNode exitNode = new LeafNode(exitToken, exitType);
        exitNode.lineNumber = this.currentToken.lineNumber;
        this.advance();
        return exitNode;
    }

    /**
     * Parses an optional scope keyword, a type, a name and an optional initial assignment. Without
     * a keyword the scope defaults to LOCAL inside a custom function and to GLOBAL elsewhere.
     */
    private ExpressionNode parseVariableDeclaration() throws FormulaException {
        ExpressionNode declarationToken = this.currentToken;
        FormulaVariable.Scope scope = this.context.getFormula().isCustomFunction() ? FormulaVariable.Scope.LOCAL : FormulaVariable.Scope.GLOBAL;
        boolean hasScopeKeyword = false;
        switch (this.currentToken.nodeType.value()) {
            case 15:
                hasScopeKeyword = true;
                scope = FormulaVariable.Scope.SHARED;
                break;
            case 16:
                hasScopeKeyword = true;
                scope = FormulaVariable.Scope.GLOBAL;
                break;
            case 17:
                hasScopeKeyword = true;
                scope = FormulaVariable.Scope.LOCAL;
        }

        // Inside a custom function only local variables may be declared, so an explicit shared or
        // global keyword is reported.
        if (this.context.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.LOCAL) {
            this.throwError("ParserError_LocalVariableRequired");
        }

        if (hasScopeKeyword) {
            this.advance();
        }

        FormulaValueType valueType = this.parseVariableType();
        // With no type and no scope keyword this is not a declaration, and an empty node is
        // returned for the caller to judge; after a scope keyword a type is required.
        if (valueType == null) {
            if (!hasScopeKeyword) {
                return ExpressionNode.createEmpty(this.currentToken);
            }

            this.expectKeyword("ParserError_VarTypeExpected", "numberVar");
        }

        if (this.constantExpression) {
            this.throwError("ParserError_ConstantExpressionExpected");
        }

        // A name that already arrives as a variable token may be declared again only with the same
        // type and scope: numberVar x followed by stringVar x is reported, while numberVar x
        // repeated is accepted.
        if (this.currentToken.nodeType == ExpressionNodeType.VariableValue) {
            VariableNode existing = (VariableNode)this.currentToken;
            if (existing.valueType != valueType || existing.getScope() != scope) {
                this.throwError("ParserError_VarRedeclaration");
            }
        }

        String name = parseName(this.currentToken);
        if (name == null) {
            this.throwError("ParserError_VarNameExpected");
        }

        VariableNode variable = new VariableNode(declarationToken, name, scope, valueType, true, false, false);
        variable.lineNumber = this.currentToken.lineNumber;
        // Keys are lower-cased with a fixed US locale, so names differing only in case share one
        // entry regardless of the default locale; a redeclaration replaces the earlier entry.
        this.variables.put(name.toLowerCase(FormulaParserBase.US_LOCALE), variable);
        this.advance();
        // When an assignment follows the name, the declaration is parsed as an assignment whose
        // target is the new VariableNode.
        return this.currentToken.nodeType == ExpressionNodeType.Assign ? this.parseAssignment(variable) : variable;
    }

    private FormulaValueType parseVariableType() throws FormulaException {
        return this.parseTypeDeclaration(true);
    }

    private ExpressionNode parseSubscriptedVariable(VariableNode variable) throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.VariableValue);
        if (this.constantExpression) {
            this.throwError("ParserError_ConstantExpressionExpected");
        }

        this.advance();
        // Subscripts after the variable are parsed as SubscriptVariableValue operators, and an
        // assignment after them targets the whole subscripted expression, not the bare variable.
        ExpressionNode result = this.parseSeparatedOperators(ExpressionNodeType.SubscriptVariableValue, variable, 1);
        if (this.currentToken.nodeType == ExpressionNodeType.Assign) {
            result = this.parseAssignment(result);
        }

        return result;
    }

    /**
     * Parses redim, an optional preserve, a variable name and one bracketed size expression; the
     * node takes its line from the closing bracket.
     */
    private ExpressionNode parseRedim() throws FormulaException {
        Assertions.check(this.currentToken.nodeType == ExpressionNodeType.Redim);
        ExpressionNode redimToken = this.currentToken;
        this.advance();
        boolean preserve = this.currentToken.nodeType == ExpressionNodeType.Preserve;
        if (preserve) {
            this.advance();
        }

        if (this.currentToken.nodeType != ExpressionNodeType.VariableValue) {
            this.throwError("ParserError_VarNameExpected");
        }

        ExpressionNode variableToken = this.currentToken;
        this.advance();
        if (this.currentToken.nodeType != ExpressionNodeType.LBracket) {
            this.throwError("ParserError_LBracketExpected");
        }

        this.advance();
        ExpressionNode size = this.parseExpression();
        if (size.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.nodeType != ExpressionNodeType.RBracket) {
            this.throwError("ParserError_RBracketExpected");
        }

        RedimNode redim = new RedimNode(redimToken, preserve, variableToken, size);
        redim.lineNumber = this.currentToken.lineNumber;
        this.advance();
        return redim;
    }

    /**
     * The first advance must land on the function keyword, and the parameter list and a statement
     * sequence follow it. The cast requires the formula in the current context to be a
     * CustomFunctionDefinition.
     */
    ExpressionNode parseCustomFunctionBody() throws FormulaException {
        this.advance();
        if (this.currentToken.nodeType != ExpressionNodeType.CustomFunction) {
            this.expectKeyword("ParserError_KeywordExpected", "function");
        }

        ExpressionNode functionToken = this.currentToken;
        ParentNode parameters = this.parseParameterList();
        ExpressionNode body = this.parseSequence(null);
        if (body.isEmptyExpression()) {
            this.throwError("ParserError_FactorExpected");
        }

        return new CustomFunctionDefinitionNode(functionToken, (CustomFunctionDefinition)this.context.getFormula(), null, parameters, body);
    }

    /**
     * Parses the parenthesized parameter list into a comma list, starting with currentToken on the
     * function keyword. Each element is either a LOCAL VariableNode or, for an optional parameter,
     * the assignment that holds its default; an empty pair of parentheses yields an empty list.
     */
    private ParentNode parseParameterList() throws FormulaException {
        boolean optionalSeen = false;
        this.advance();
        if (this.currentToken.nodeType != ExpressionNodeType.LParenthesis) {
            this.throwError("ParserError_LParenthesisExpected");
        }

        OperatorNode parameters = OperatorNode.commaList(this.currentToken);
        parameters.position = this.currentToken.position;
        this.advance();

        while(this.currentToken.nodeType != ExpressionNodeType.RParenthesis) {
            // Every parameter after the first starts on the comma that the previous iteration's
            // check left current, so that comma is skipped here.
            if (parameters.size() > 0) {
                this.advance();
            }

            ExpressionNode parameterToken = this.currentToken;
            // Once an optional parameter appears, all following parameters must be optional too.
            if (this.currentToken.nodeType == ExpressionNodeType.Optional) {
                optionalSeen = true;
                this.advance();
            } else if (optionalSeen) {
                this.expectKeyword("ParserError_KeywordExpected", "optional");
            }

            FormulaValueType valueType = this.parseVariableType();
            if (valueType == null) {
                this.expectKeyword("ParserError_VarTypeExpected", "numberVar");
            }

            // A name that arrives as a variable token is reported as a redeclared argument instead
            // of being declared again.
            if (this.currentToken.nodeType == ExpressionNodeType.VariableValue) {
                this.throwError("ParserError_ArgRedeclaration");
            }

            String name = BaseParser.parseName(this.currentToken);
            if (name == null) {
                this.throwError("ParserError_VarNameExpected");
            }

            VariableNode parameter = new VariableNode(parameterToken, name, FormulaVariable.Scope.LOCAL, valueType, true, false, false);
            parameter.lineNumber = this.currentToken.lineNumber;
            this.variables.put(name.toLowerCase(FormulaParserBase.US_LOCALE), parameter);
            parameterToken = parameter;
            this.advance();
            if (optionalSeen) {
                if (this.currentToken.nodeType != ExpressionNodeType.Assign) {
                    this.throwError("ParserError_AssignExpected");
                }

                // Defaults are parsed with constantExpression raised, so a declaration or a
                // subscripted variable inside a default is reported; the flag is lowered right
                // after the default is parsed.
                this.constantExpression = true;
                parameterToken = this.parseAssignment(parameter);
                this.constantExpression = false;
            }

            // Only a comma or the closing parenthesis may follow a parameter, and the loop
            // condition then stops on the parenthesis.
            if (this.currentToken.nodeType != ExpressionNodeType.Comma && this.currentToken.nodeType != ExpressionNodeType.RParenthesis) {
                this.throwError("ParserError_RParenthesisExpected");
            }

            parameters.add(parameterToken);
        }

        parameters.lineNumber = this.currentToken.lineNumber;
        this.advance();
        return parameters;
    }
}
