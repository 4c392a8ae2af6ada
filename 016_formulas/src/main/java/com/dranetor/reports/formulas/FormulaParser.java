/*
 * Tokenizes and parses a line-oriented, keyword-delimited formula language into ExpressionNode
 * trees. nextToken reads characters through the inherited ch, peek and reader state and replaces
 * the shared token field. Parse methods start at the current token and generally leave the token
 * after their construct current, so callers test this.token.type right after each call.
 * parseFormula and parseCustomFunction are the two entry points; both declare a hidden result
 * variable, run parseStatements and end the tree with a read of that variable. Statements dispatch
 * through parseStatement, while expressions go through the inherited parseExpression, which calls
 * back into the overridden parseFactor.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Parser for the line-based syntax: statements are separated by line breaks or colons, blocks
 * close with keyword pairs such as End If, Wend or Next, and an apostrophe or Rem starts a comment
 * that runs to the end of the line.
 */
final class FormulaParser extends ExpressionParser
{
    /**
     * Name of the hidden result variable; parseFormula writes the same text as a literal, so the
     * two must stay equal.
     */
    static final String FORMULA_NAME = "formula";

    FormulaParser(final FormulaEnvironment environment) {
        // Gives the base parser the token types that open and close a parenthesized group and the
        // error key reported when the closing one is missing.
        super(environment, ExpressionNodeType.LParenthesis, ExpressionNodeType.RParenthesis, "ParserError_RParenthesisExpected");
    }

    /**
     * Consumes blanks and tabs only, never line breaks, because a line break is a statement
     * separator token. A blank followed by '_' and then only blanks up to a line break is a line
     * continuation: the '_', the trailing blanks and the line break are all consumed, so the next
     * line joins the current statement. A '_' not preceded by a blank is never seen here.
     */
    void skipWhitespace() {
        while (this.ch == ' ' || this.ch == '\t') {
            // A '_' followed only by blanks up to the line break continues the statement on the next line.
            if (this.peek == '_') {
                // Look past the '_' for the first non-blank character, then rewind, so this check
                // consumes nothing when the '_' turns out not to be a continuation.
                final int mark = this.reader.mark();
                char c;
                for (c = this.reader.read(); c == ' ' || c == '\t'; c = this.reader.read()) {}
                this.reader.reset(mark);
                if (c == '\n') {
                    // The two advances step over the current blank and the '_'; the loop then
                    // drops trailing blanks, leaving ch on the line break, which the advance at
                    // the bottom of the outer loop consumes.
                    this.advance();
                    this.advance();
                    while (this.ch == ' ' || this.ch == '\t') {
                        this.advance();
                    }
                    // The lookahead already proved a line break follows, so this only guards the
                    // cursor steps above.
                    com.dranetor.reports.common.diagnostics.Assertions.check(this.ch == '\n');
                }
            }
            this.advance();
        }
    }

    /**
     * Skips comment text, stopping on the line break or the end-of-text character without
     * consuming it, so nextToken can still emit the NewLine or EndOfText token. Because it goes
     * through skipWhitespace, a comment line ending in a blank and '_' continues onto the next
     * line as well.
     */
    void skipComment() {
        while (this.ch != '\n' && this.ch != '\0') {
            this.skipWhitespace();
            if (this.ch == '\n' || this.ch == '\0') {
                return;
            }
            this.advance();
        }
    }

    /**
     * Resolves a word against the single-word keyword table first and the phrase table second. On
     * a hit the current token becomes a leaf of the found type; on a miss the token is left
     * unchanged and false is returned so the caller can try other interpretations.
     */
    boolean matchKeyword(final String s) {
        ExpressionNodeType type = this.keywords.lookup(s);
        if (type == null) {
            type = this.phrases.lookup(s);
        }
        if (type == null) {
            return false;
        }
        this.token = new LeafNode(this.token, type);
        return true;
    }

    /**
     * Same phrase matching as the base class, restricted to phrases of the basic syntax.
     */
    boolean matchBasicPhrase(final String s, final String s2) {
        return this.matchPhrase(s, s2, FormulaInfo.Syntax.basicSyntax);
    }

    /**
     * Replaces this.token with the next token. Its start is recorded before the switch and its end
     * after it, and text and buffer are cleared so the literal and word scanners begin empty.
     * Single-character operators advance once; comparison pairs advance twice.
     */
    @Override
    void nextToken() throws FormulaException {
        this.skipWhitespace();
        this.token = ExpressionNode.wrap(this.token);
        this.token.start = this.position;
        this.text = "";
        this.buffer.setLength(0);
        switch (this.ch) {
            // End of input never advances, so repeated calls keep returning EndOfText.
            case 0: {
                this.token = new LeafNode(this.token, ExpressionNodeType.EndOfText);
                break;
            }
            // Line breaks are tokens rather than whitespace because they end statements and block
            // headers.
            case '\n': {
                this.token = new LeafNode(this.token, ExpressionNodeType.NewLine);
                this.advance();
                break;
            }
            case '\"': {
                this.parseStringLiteral();
                break;
            }
            case '#': {
                this.parseDateLiteral();
                break;
            }
            case '&': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Ampersand);
                this.advance();
                break;
            }
            case '\'': {
                // The comment is dropped and the recursive call returns the NewLine or EndOfText
                // that ended it, resetting start, text and buffer for that token.
                this.skipComment();
                this.nextToken();
                break;
            }
            case '(': {
                this.token = new LeafNode(this.token, ExpressionNodeType.LParenthesis);
                this.advance();
                break;
            }
            case ')': {
                this.token = new LeafNode(this.token, ExpressionNodeType.RParenthesis);
                this.advance();
                break;
            }
            case '*': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Multiply);
                this.advance();
                break;
            }
            case '+': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Add);
                this.advance();
                break;
            }
            case ',': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Comma);
                this.advance();
                break;
            }
            case '-': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Subtract);
                this.advance();
                break;
            }
            case '.': {
                // A dot starts a number only when a digit follows, as in .5; otherwise a plain
                // wrapped node with no operator type is produced.
                if (Character.isDigit(this.peek)) {
                    this.parseNumber();
                    break;
                }
                this.token = ExpressionNode.wrap(this.token);
                break;
            }
            case '/': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Divide);
                this.advance();
                break;
            }
            case ':': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Colon);
                this.advance();
                break;
            }
            case '<': {
                // For '<=' and '<>' the peeked character is consumed here and '<' by the shared
                // advance below, so both characters become one token; e.g. '<>' advances twice and
                // yields NotEqual. A lone '<' advances once and is LessThan.
                if (this.peek == '=') {
                    this.token = new LeafNode(this.token, ExpressionNodeType.NotGreaterThan);
                    this.advance();
                }
                else if (this.peek == '>') {
                    this.token = new LeafNode(this.token, ExpressionNodeType.NotEqual);
                    this.advance();
                }
                else {
                    this.token = new LeafNode(this.token, ExpressionNodeType.LessThan);
                }
                this.advance();
                break;
            }
            case '=': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Equal);
                this.advance();
                break;
            }
            case '>': {
                // Same pattern as '<': '>=' consumes two characters as NotLessThan, a lone '>' is
                // GreaterThan.
                if (this.peek == '=') {
                    this.token = new LeafNode(this.token, ExpressionNodeType.NotLessThan);
                    this.advance();
                }
                else {
                    this.token = new LeafNode(this.token, ExpressionNodeType.GreaterThan);
                }
                this.advance();
                break;
            }
            case '\\': {
                // A backslash is integer division, a separate operator from '/'.
                this.token = new LeafNode(this.token, ExpressionNodeType.IntegerDivide);
                this.advance();
                break;
            }
            case '^': {
                this.token = new LeafNode(this.token, ExpressionNodeType.Power);
                this.advance();
                break;
            }
            case '{': {
                this.parseBraceLiteral();
                break;
            }
            default: {
                if (Character.isDigit(this.ch)) {
                    this.parseNumber();
                    break;
                }
                // Words may begin with a letter or '_'; a '_' reaching this point was not taken as
                // a line continuation by skipWhitespace.
                if (Character.isLetter(this.ch) || this.ch == '_') {
                    this.parseWord();
                    break;
                }
                // Any other character gets a plain wrapped node with no operator type of its own.
                this.token = ExpressionNode.wrap(this.token);
                break;
            }
        }
        // Set after the switch, so after a comment the end belongs to the token the recursive call
        // produced.
        this.token.end = this.position;
    }

    /**
     * Advances past blank lines and Rem comments, dropping the comment text with skipComment, and
     * stops on the first other token. Colons are not skipped here.
     */
    private void skipNewLines() throws FormulaException {
        while (this.token.type == ExpressionNodeType.NewLine || this.token.type == ExpressionNodeType.Rem) {
            if (this.token.type == ExpressionNodeType.Rem) {
                this.skipComment();
            }
            this.nextToken();
        }
    }

    /**
     * Like skipNewLines but also passes over colons, so a run such as blank lines, comments and
     * ':' before or after the code is ignored.
     */
    private void skipStatementSeparators() throws FormulaException {
        while (this.token.type == ExpressionNodeType.NewLine || this.token.type == ExpressionNodeType.Rem || this.token.type == ExpressionNodeType.Colon) {
            if (this.token.type == ExpressionNodeType.Rem) {
                this.skipComment();
            }
            this.nextToken();
        }
    }

    /**
     * Creates the synthetic result variable at position 0 to 0, since it has no source text, and
     * registers it under its lower-cased name so statements can assign to it by name.
     */
    private VariableNode declareVariable(final String s) {
        final VariableNode variableNode = new VariableNode(this.token, s, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, true, true, false);
        variableNode.start = 0;
        variableNode.end = 0;
        this.variables.add(s.toLowerCase(ExpressionParser.CASE_INSENSITIVE), variableNode);
        return variableNode;
    }

    /**
     * Builds a read of the result variable with different flags from the declaration; it is not
     * added to the variables table because the declaration is already there.
     */
    private VariableNode createVariableReference(final String s) {
        final VariableNode variableNode = new VariableNode(this.token, s, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, false, true, true);
        variableNode.start = 0;
        variableNode.end = 0;
        return variableNode;
    }

    ExpressionNode parseFormula() throws FormulaException {
        // The top-level sequence collects an optional Option clause, the result-variable
        // declaration, the statements and a final read of that variable.
        final ParentNode parent = OperatorNode.createParent(this.token);
        final VariableNode declareVariable = this.declareVariable("formula");
        // Primes the first token; skipping separators lets the text begin with blank lines,
        // comments or colons.
        this.nextToken();
        this.skipStatementSeparators();
        if (this.token.type == ExpressionNodeType.Option) {
            final ExpressionNode optionClause = this.parseOptionClause();
            // Text holding only an Option clause returns that clause alone, without the result
            // variable.
            if (this.token.type == ExpressionNodeType.EndOfText) {
                return optionClause;
            }
            // The clause must be followed by a line break or colon before any statements.
            if (this.token.type != ExpressionNodeType.NewLine && this.token.type != ExpressionNodeType.Colon) {
                this.reportError("ParserError_EndOfExprExpected");
            }
            parent.add(optionClause);
            this.nextToken();
        }
        // The declaration is added after any Option clause, so it precedes every statement.
        parent.add(declareVariable);
        this.parseStatements(parent);
        // With fewer than two children the sequence is returned wrapped in a new parent, without
        // the trailing read of the result variable.
        if (parent.size() < 2) {
            return OperatorNode.createParent(parent);
        }
        // The read is the last child, after every statement that may assign to the result
        // variable.
        parent.add(this.createVariableReference("formula"));
        return parent;
    }

    /**
     * Parses 'Function name(params) [As type]', a body and 'End Function' into a definition node.
     * The result variable is named after the formula's form and is declared before the first token
     * is read; its type is set from the As clause when present and otherwise stays unknown. Like
     * parseFormula, the body ends with a read of that variable.
     */
    ExpressionNode parseCustomFunction() throws FormulaException {
        final String formulaForm = this.environment.getFormula().getFormulaForm();
        final VariableNode declareVariable = this.declareVariable(formulaForm);
        this.nextToken();
        // Captured before blank lines are skipped, so the definition starts at the first token of
        // the text.
        final ExpressionNode start = this.token;
        this.skipNewLines();
        if (this.token.type != ExpressionNodeType.CustomFunction) {
            this.reportError("ParserError_KeywordExpected", "function");
        }
        this.nextToken();
        // The function name must arrive as a variable token; the error message names the expected
        // form.
        if (this.token.type != ExpressionNodeType.VariableValue) {
            this.reportError("ParserError_CustomFunctionNameExpected", formulaForm);
        }
        // parseFunctionParameters consumes the name token itself before looking for '('.
        final ParentNode functionParameters = this.parseFunctionParameters();
        if (this.token.type == ExpressionNodeType.As) {
            this.nextToken();
            final FormulaValueType typeName = this.parseTypeName();
            if (typeName == null) {
                this.reportError("ParserError_VarTypeExpected", "string");
            }
            declareVariable.valueType = typeName;
        }
        // The header must end with a line break before the body starts.
        if (this.token.type != ExpressionNodeType.NewLine) {
            this.reportError("ParserError_NewLineExpected");
        }
        this.nextToken();
        final ParentNode parent = OperatorNode.createParent(this.token);
        this.parseStatements(parent);
        // Appended after the body so the body's last child reads the result variable.
        parent.add(this.createVariableReference(formulaForm));
        if (this.token.type != ExpressionNodeType.End) {
            this.reportError("ParserError_KeywordPhraseExpected", "end function");
        }
        this.nextToken();
        if (this.token.type != ExpressionNodeType.CustomFunction) {
            this.reportError("ParserError_KeywordExpected", "function");
        }
        this.nextToken();
        // Trailing line breaks, comments and colons after End Function are consumed; any other
        // token is left current for the caller.
        this.skipStatementSeparators();
        // The cast requires the environment's formula to be a custom function definition whenever
        // this entry point is used.
        return new CustomFunctionDefinitionNode(start, (CustomFunctionDefinition)this.environment.getFormula(), declareVariable, functionParameters, parent);
    }

    /**
     * Collects parameter declarations into one operator node. Without '(' after the name, a node
     * of zero width at that token is returned, so the list is optional. Each parameter needs As
     * type and may use empty parentheses for an array; once one is Optional every later one must
     * be too, and each optional one needs '= default'.
     */
    private ParentNode parseFunctionParameters() throws FormulaException {
        // Set by the first Optional parameter and never cleared, enforcing that optional
        // parameters come last.
        boolean b = false;
        final OperatorNode operator = OperatorNode.createOperator(this.token);
        this.nextToken();
        operator.start = this.token.start;
        if (this.token.type != ExpressionNodeType.LParenthesis) {
            operator.end = operator.start;
            return operator;
        }
        this.nextToken();
        while (this.token.type != ExpressionNodeType.RParenthesis) {
            // From the second parameter on, consume the comma that ended the previous one.
            if (operator.size() > 0) {
                this.nextToken();
            }
            final ExpressionNode token = this.token;
            if (this.token.type == ExpressionNodeType.Optional) {
                b = true;
                this.nextToken();
            }
            else if (b) {
                this.reportError("ParserError_KeywordExpected", "optional");
            }
            ExpressionNode expressionNode = this.parseVariableDeclaration(FormulaVariable.Scope.LOCAL, null);
            // Widens the declaration to include a leading Optional keyword.
            expressionNode.start = token.start;
            if (b) {
                if (this.token.type != ExpressionNodeType.Equal) {
                    this.reportError("ParserError_EqualSignExpected");
                }
                expressionNode = this.parseAssignmentValue(expressionNode);
            }
            // Each parameter must be followed by a comma or ')'; the loop ends on ')', so '()'
            // gives an empty list.
            if (this.token.type != ExpressionNodeType.Comma && this.token.type != ExpressionNodeType.RParenthesis) {
                this.reportError("ParserError_RParenthesisExpected");
            }
            operator.add(expressionNode);
        }
        // The list spans through ')', which is then consumed so the caller sees As or the line
        // break.
        operator.end = this.token.end;
        this.nextToken();
        return operator;
    }

    /**
     * Multi-line block: colons and line breaks both separate its statements.
     */
    private ExpressionNode parseBlock() throws FormulaException {
        return this.parseBlockWithFlag(false);
    }

    // When b is set, a line break ends the block (single-line form).
    private ExpressionNode parseBlockWithFlag(final boolean b) throws FormulaException {
        // The statement list is followed by a constant TRUE placed one character past the list's
        // end with zero width, so it is always the block's last child.
        final ParentNode parent = OperatorNode.createParent(this.token);
        this.parseStatementList(parent, b);
        final ValueNode valueNode = new ValueNode(parent, BooleanValue.TRUE);
        valueNode.start = parent.end + 1;
        valueNode.end = valueNode.start;
        parent.add(valueNode);
        return parent;
    }

    /**
     * Multi-line statement list added directly to the caller's parent.
     */
    private ExpressionNode parseStatements(final ParentNode parentNode) throws FormulaException {
        return this.parseStatementList(parentNode, false);
    }

    /**
     * Parses a statement; while a colon follows, or a line break in multi-line mode, adds it,
     * consumes the separator and parses another. The loop stops at any other token, such as a
     * closing keyword, and the last statement is added after it. In single-line mode 'If x Then a
     * = 1 : b = 2' keeps both assignments but stops at the line break. A null parent is created
     * from the first statement only when a separator follows, so a lone statement is returned by
     * itself.
     */
    private ExpressionNode parseStatementList(ParentNode parent, final boolean b) throws FormulaException {
        ExpressionNode statement;
        for (statement = this.parseStatement(); this.token.type == ExpressionNodeType.Colon || (this.token.type == ExpressionNodeType.NewLine && !b); statement = this.parseStatement()) {
            if (parent == null) {
                parent = OperatorNode.createParent(statement);
            }
            parent.add(statement);
            this.nextToken();
        }
        if (parent == null) {
            return statement;
        }
        parent.add(statement);
        return parent;
    }

    private ExpressionNode parseStatement() throws FormulaException {
        // Dispatches on the numeric value of the token type. The four declaring types go to
        // parseDim and the rest map to one parser each.
        switch (this.token.type.value()) {
            case 15:
            case 16:
            case 17:
            case 18: {
                return this.parseDim();
            }
            case 92: {
                return this.parseRedim();
            }
            case 86: {
                return this.parseLet();
            }
            case 87: {
                return this.parseBasicCall();
            }
            case 85: {
                return this.parseRem();
            }
            case 8: {
                // Function and variable tokens begin statements directly: a call, or an assignment
                // with optional subscripts.
                return this.parseFunctionCall((FunctionNode)this.token);
            }
            case 14: {
                return this.parseSubscriptAssignment((VariableNode)this.token);
            }
            case 68: {
                return this.parseIf();
            }
            case 82: {
                return this.parseSelect();
            }
            case 75: {
                return this.parseWhile();
            }
            case 73: {
                return this.parseDo();
            }
            case 74: {
                return this.parseFor();
            }
            default: {
                switch (this.token.type.value()) {
                    case 78: {
                        return this.parseExit();
                    }
                    default: {
                        switch (this.token.type.value()) {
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
                                // These types produce a leaf of the current token instead of an
                                // error.
                                return ExpressionNode.leaf(this.token);
                            }
                            default: {
                                // Any other type cannot start a statement; null is returned after
                                // reporting.
                                this.reportError("ParserError_StatementExpected");
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses 'Redim [Preserve] name(size), ...' into one RedimNode per variable, all sharing the
     * Preserve flag. Each size must be a non-empty expression closed by ')'; the variable token is
     * passed both as the node's source and as its target.
     */
    private ExpressionNode parseRedim() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Redim);
        final OperatorNode operator = OperatorNode.createParent(this.token);
        operator.start = this.token.start;
        this.nextToken();
        final boolean b = this.token.type == ExpressionNodeType.Preserve;
        if (b) {
            this.nextToken();
        }
        do {
            // Consume the comma that continued the list.
            if (operator.size() > 0) {
                this.nextToken();
            }
            if (this.token.type != ExpressionNodeType.VariableValue) {
                this.reportError("ParserError_VarNameExpected");
            }
            final ExpressionNode token = this.token;
            this.nextToken();
            if (this.token.type != ExpressionNodeType.LParenthesis) {
                this.reportError("ParserError_LParenthesisExpected");
            }
            this.nextToken();
            final ExpressionNode expression = this.parseExpression();
            if (expression.isEmptyExpression()) {
                this.reportError("ParserError_FactorExpected");
            }
            if (this.token.type != ExpressionNodeType.RParenthesis) {
                this.reportError("ParserError_RParenthesisExpected");
            }
            final RedimNode redimNode = new RedimNode(token, b, token, expression);
            // Each entry spans from its name through ')'.
            redimNode.end = this.token.end;
            operator.add(redimNode);
            this.nextToken();
        } while (this.token.type == ExpressionNodeType.Comma);
        // A single entry is returned without its container and moved to start at Redim; e.g.
        // 'Redim a(3)' gives one RedimNode spanning the whole statement.
        if (operator.size() == 1) {
            final ExpressionNode value = operator.get(0);
            value.start = operator.start;
            return value;
        }
        return operator;
    }

    /**
     * Maps the declaring keyword to a scope and parses comma-separated declarations into one
     * parent. Inside a custom function only local declarations are allowed.
     */
    private ExpressionNode parseDim() throws FormulaException {
        final ParentNode parent = OperatorNode.createParent(this.token);
        parent.start = this.token.start;
        FormulaVariable.Scope scope = FormulaVariable.Scope.LOCAL;
        switch (this.token.type.value()) {
            case 15: {
                scope = FormulaVariable.Scope.SHARED;
                break;
            }
            case 16: {
                scope = FormulaVariable.Scope.GLOBAL;
                break;
            }
            case 17:
            case 18: {
                scope = FormulaVariable.Scope.LOCAL;
                break;
            }
            default: {
                // parseStatement routes only these four types here.
                com.dranetor.reports.common.diagnostics.Assertions.check(false);
                break;
            }
        }
        if (this.environment.getFormula().isCustomFunction() && scope != FormulaVariable.Scope.LOCAL) {
            this.reportError("ParserError_LocalVariableRequired");
        }
        do {
            // The first pass consumes the keyword, later passes the comma.
            this.nextToken();
            this.parseVariableDeclaration(scope, parent);
        } while (this.token.type == ExpressionNodeType.Comma);
        // 'Dim x As Number' yields one child, returned with its start moved to the keyword; 'Dim
        // a(3) As Number' yields the variable plus a RedimNode, so the parent is returned.
        if (parent.size() == 1) {
            final ExpressionNode value = parent.get(0);
            value.start = parent.start;
            return value;
        }
        return parent;
    }

    /**
     * Parses 'name [(size)] [As type]' and registers the name. A null parent means parameter mode:
     * the type is required, a size is rejected and the bare VariableNode is returned. Otherwise
     * the variable, followed by a preserving Redim when a size is given, is added to the parent,
     * which is returned.
     */
    private ExpressionNode parseVariableDeclaration(final FormulaVariable.Scope variableScope, final ParentNode parentNode) throws FormulaException {
        final boolean b = parentNode == null;
        // A name that already scans as a variable token is reported as a redeclaration.
        if (this.token.type == ExpressionNodeType.VariableValue) {
            this.reportError("ParserError_BasicSyntaxVarRedeclaration");
        }
        final String identifierOf = this.identifierOf(this.token);
        if (identifierOf == null) {
            this.reportError("ParserError_VarNameExpected");
        }
        final ExpressionNode token = this.token;
        this.nextToken();
        ExpressionNode subscript = null;
        if (this.token.type == ExpressionNodeType.LParenthesis) {
            subscript = this.parseParenthesized();
            // Parameters may only use empty parentheses, to mark an array.
            if (b && !subscript.isEmptyExpression()) {
                this.reportError("ParserError_RParenthesisExpected");
            }
            // A sized array must state its element type.
            if (!subscript.isEmptyExpression() && this.token.type != ExpressionNodeType.As) {
                this.reportError("ParserError_AsExpected");
            }
        }
        FormulaValueType formulaValueType = FormulaValueType.unknown;
        if (this.token.type == ExpressionNodeType.As) {
            this.nextToken();
            final FormulaValueType typeName = this.parseTypeName();
            if (typeName == null) {
                this.reportError("ParserError_VarTypeExpected", "string");
            }
            formulaValueType = typeName;
        }
        else if (b) {
            this.reportError("ParserError_AsExpected");
        }
        // Any parentheses, even empty ones, turn the declared type into its array type; e.g. 'x()
        // As String' becomes a string array with no Redim added.
        if (subscript != null) {
            formulaValueType = formulaValueType.getArrayFormulaValueType();
        }
        final VariableNode variableNode = new VariableNode(token, identifierOf, variableScope, formulaValueType, true, false, false);
        variableNode.end = this.token.end;
        // Keyed by the lower-cased name, matching declareVariable.
        this.variables.add(identifierOf.toLowerCase(ExpressionParser.CASE_INSENSITIVE), variableNode);
        if (b) {
            return variableNode;
        }
        parentNode.add(variableNode);
        if (subscript != null && !subscript.isEmptyExpression()) {
            // A sized declaration becomes the declaration plus a preserving Redim to that size.
            parentNode.add(new RedimNode(variableNode, true, variableNode, subscript));
        }
        return parentNode;
    }

    private FormulaValueType parseTypeName() throws FormulaException {
        return this.parseValueType(false);
    }

    /**
     * 'Let name = value' is parsed as a plain assignment whose start is moved back to Let.
     */
    private ExpressionNode parseLet() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Let);
        final int start = this.token.start;
        this.nextToken();
        if (this.token.type != ExpressionNodeType.VariableValue) {
            this.reportError("ParserError_VarNameExpected");
        }
        this.token.start = start;
        return this.parseSubscriptAssignment((VariableNode)this.token);
    }

    /**
     * 'Rem' comments out the rest of the line: the token's end is stretched to where the comment
     * stops, and the following NewLine or EndOfText becomes current before the leaf is returned.
     */
    private ExpressionNode parseRem() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Rem);
        final ExpressionNode token = this.token;
        this.skipComment();
        token.end = this.position;
        this.nextToken();
        return ExpressionNode.leaf(token);
    }

    /**
     * Parses optional subscripts after the variable into a SubscriptVariableValue target, then
     * requires '=' and lets parseAssignmentValue build the assignment.
     */
    private ExpressionNode parseSubscriptAssignment(final VariableNode variableNode) throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.VariableValue);
        this.nextToken();
        final ExpressionNode subscript = this.parseSubscript(ExpressionNodeType.SubscriptVariableValue, variableNode, 1);
        if (this.token.type != ExpressionNodeType.Equal) {
            this.reportError("ParserError_EqualSignExpected");
        }
        return this.parseAssignmentValue(subscript);
    }

    /**
     * 'Call f(...)' requires a function name and parses an ordinary call whose start is moved back
     * to Call.
     */
    private ExpressionNode parseBasicCall() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.BasicSyntaxCall);
        final int start = this.token.start;
        this.nextToken();
        if (this.token.type != ExpressionNodeType.Function) {
            this.reportError("ParserError_FunctionNameExpected");
        }
        this.token.start = start;
        return this.parseFunctionCall((FunctionNode)this.token);
    }

    /**
     * Parses 'Select Case expr', its Case clauses and 'End Select' into a conditional over the
     * operand and a CaseSequence. Each Case takes a list of values and a block; 'Case Else' takes
     * only a block and ends the clause loop, so a Case written after it reports a missing End
     * Select.
     */
    private ExpressionNode parseSelect() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Select);
        final ExpressionNode select = this.token;
        this.nextToken();
        if (this.token.type != ExpressionNodeType.Case) {
            this.reportError("ParserError_KeywordExpected", "case");
        }
        this.nextToken();
        final ExpressionNode operand = this.parseExpression();
        if (operand.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        if (this.token.type != ExpressionNodeType.NewLine) {
            this.reportError("ParserError_NewLineExpected");
        }
        // The first pass consumes the header's line break; further passes skip blank lines before
        // the first Case.
        do {
            this.nextToken();
        } while (this.token.type == ExpressionNodeType.NewLine);
        final ParentNode parentNode = new ParentNode(this.token, ExpressionNodeType.CaseSequence);
        boolean b = false;
        while (this.token.type == ExpressionNodeType.Case && !b) {
            final ExpressionNode token = this.token;
            this.nextToken();
            if (this.token.type == ExpressionNodeType.Else) {
                b = true;
                this.nextToken();
                if (this.token.type != ExpressionNodeType.NewLine) {
                    this.reportError("ParserError_NewLineExpected");
                }
                this.nextToken();
                parentNode.add(ConditionalNode.create(token, this.parseBlock()));
            }
            else {
                // Values such as 'Case 1, 2' are read as one expression list.
                final ExpressionNode caseValues = this.parseExpressionList(null);
                if (caseValues.isEmptyExpression()) {
                    this.reportError("ParserError_FactorExpected");
                }
                if (this.token.type != ExpressionNodeType.NewLine) {
                    this.reportError("ParserError_NewLineExpected");
                }
                this.nextToken();
                parentNode.add(ConditionalNode.create(token, caseValues, this.parseBlock()));
            }
        }
        if (this.token.type != ExpressionNodeType.End) {
            this.reportError("ParserError_KeywordPhraseExpected", "end select");
        }
        this.nextToken();
        if (this.token.type != ExpressionNodeType.Select) {
            this.reportError("ParserError_KeywordExpected", "select");
        }
        final ConditionalNode create = ConditionalNode.create(select, operand, parentNode);
        // The whole statement ends at the Select of End Select.
        create.end = this.token.end;
        this.nextToken();
        return create;
    }

    /**
     * Parses 'For v = a To b [Step c]', a block and 'Next [v]'. A name after Next must match the
     * loop variable ignoring case, so 'For I ... Next i' is accepted. Without Step the step
     * operand passed to ForConditionNode is null.
     */
    private ExpressionNode parseFor() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.For);
        final ExpressionNode forToken = this.token;
        this.nextToken();
        if (this.token.type != ExpressionNodeType.VariableValue) {
            this.reportError("ParserError_VarNameExpected");
        }
        final VariableNode loopVar = (VariableNode)this.token;
        this.nextToken();
        if (this.token.type != ExpressionNodeType.Equal) {
            this.reportError("ParserError_EqualSignExpected");
        }
        this.nextToken();
        final ExpressionNode rangeOperand = this.parseRangeOperand();
        if (rangeOperand.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        if (this.token.type != ExpressionNodeType.RangeTo) {
            this.reportError("ParserError_KeywordExpected", "to");
        }
        this.nextToken();
        final ExpressionNode rangeOperand2 = this.parseRangeOperand();
        if (rangeOperand2.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        ExpressionNode rangeOperand3 = null;
        if (this.token.type == ExpressionNodeType.Step) {
            this.nextToken();
            rangeOperand3 = this.parseRangeOperand();
            if (rangeOperand3.isEmptyExpression()) {
                this.reportError("ParserError_FactorExpected");
            }
        }
        if (this.token.type != ExpressionNodeType.NewLine) {
            this.reportError("ParserError_NewLineExpected");
        }
        this.nextToken();
        final ExpressionNode block = this.parseBlock();
        if (this.token.type != ExpressionNodeType.NextIteration) {
            this.reportError("ParserError_KeywordExpected", "next");
        }
        this.nextToken();
        if (this.token.type == ExpressionNodeType.VariableValue) {
            // Names are compared case-insensitively, consistent with the lower-cased variable
            // keys.
            if (!StringUtil.equalsIgnoreCase(((VariableNode)this.token).getName(), loopVar.getName(), ExpressionParser.CASE_INSENSITIVE)) {
                this.reportError("ParserError_UnmatchedForAndNextVariables");
            }
            this.nextToken();
        }
        return ConditionalNode.create(forToken, new ForConditionNode(forToken, loopVar, rangeOperand, rangeOperand2, rangeOperand3), block);
    }

    /**
     * Parses 'While cond', a block and 'Wend' into a while loop whose span ends at Wend.
     */
    private ExpressionNode parseWhile() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.While);
        final ExpressionNode whileToken = this.token;
        this.nextToken();
        final ExpressionNode expression = this.parseExpression();
        if (expression.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        if (this.token.type != ExpressionNodeType.NewLine) {
            this.reportError("ParserError_NewLineExpected");
        }
        this.nextToken();
        final ConditionalNode whileLoop = ConditionalNode.createWhile(whileToken, expression, this.parseBlock());
        if (this.token.type != ExpressionNodeType.Wend) {
            this.reportError("ParserError_KeywordExpected", "wend");
        }
        whileLoop.end = this.token.end;
        this.nextToken();
        return whileLoop;
    }

    /**
     * Handles both loop forms: 'Do While|Until cond' block 'Loop' tests before each pass, and 'Do'
     * block 'Loop While|Until cond' tests after. Until is turned into Not(cond), so every loop
     * carries a condition to keep going on; e.g. 'Do Until n > 5' becomes a loop on Not(n > 5).
     */
    private ExpressionNode parseDo() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Do);
        final ExpressionNode doToken = this.token;
        this.nextToken();
        final boolean b = this.token.type == ExpressionNodeType.Until;
        if (this.token.type == ExpressionNodeType.While || b) {
            this.nextToken();
            ExpressionNode expression = this.parseExpression();
            if (expression.isEmptyExpression()) {
                this.reportError("ParserError_FactorExpected");
            }
            if (this.token.type != ExpressionNodeType.NewLine) {
                this.reportError("ParserError_NewLineExpected");
            }
            if (b) {
                expression = new UnaryOperatorNode(expression, ExpressionNodeType.Not, expression);
            }
            this.nextToken();
            final ConditionalNode doLoop = ConditionalNode.createDoLoop(doToken, expression, this.parseBlock());
            if (this.token.type != ExpressionNodeType.Loop) {
                this.reportError("ParserError_KeywordExpected", "loop");
            }
            doLoop.end = this.token.end;
            this.nextToken();
            return doLoop;
        }
        // Without While or Until, Do must end its line; otherwise the error is reported and null
        // returned.
        if (this.token.type != ExpressionNodeType.NewLine) {
            this.reportError("ParserError_KeywordExpected", "while");
            return null;
        }
        this.nextToken();
        final ExpressionNode block = this.parseBlock();
        if (this.token.type != ExpressionNodeType.Loop) {
            this.reportError("ParserError_KeywordExpected", "loop");
        }
        this.nextToken();
        final boolean b2 = this.token.type == ExpressionNodeType.Until;
        if (this.token.type != ExpressionNodeType.While && !b2) {
            this.reportError("ParserError_KeywordExpected", "while");
        }
        this.nextToken();
        // The post-test condition ends the statement; whatever follows it is left for the
        // statement list.
        ExpressionNode expression2 = this.parseExpression();
        if (expression2.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        if (b2) {
            expression2 = new UnaryOperatorNode(expression2, ExpressionNodeType.Not, expression2);
        }
        return ConditionalNode.createLoopPostTest(doToken, block, expression2);
    }

    /**
     * Parses 'Exit' and the keyword after it into a leaf spanning both. The type value that
     * parseStatement sends to parseDo maps here to ExitWhile, and the For value to ExitFor. The
     * remaining accepted case gives ExitFunction and is allowed only while parsing a custom
     * function; anything else reports 'do' as expected.
     */
    private ExpressionNode parseExit() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.Exit);
        final ExpressionNode exitToken = this.token;
        ExpressionNodeType type = ExpressionNodeType.Unknown;
        this.nextToken();
        switch (this.token.type.value()) {
            case 73: {
                type = ExpressionNodeType.ExitWhile;
                break;
            }
            case 12: {
                if (!this.environment.getFormula().isCustomFunction()) {
                    this.reportError("ParserError_KeywordExpected", "do");
                }
                type = ExpressionNodeType.ExitFunction;
                break;
            }
            case 74: {
                type = ExpressionNodeType.ExitFor;
                break;
            }
            default: {
                this.reportError("ParserError_KeywordExpected", "do");
                break;
            }
        }
        final LeafNode leafNode = new LeafNode(exitToken, type);
        leafNode.end = this.token.end;
        this.nextToken();
        return leafNode;
    }

    /**
     * Builds an IfSequence of conditional branches. If a token other than a line break follows
     * Then, the single-line form is used: blocks stop at the line break, a same-line Else is
     * optional and no End If is read. Otherwise ElseIf branches, an optional Else and End If
     * follow, each header ending with a line break. An Else is a branch whose condition is a
     * constant TRUE value.
     */
    private ExpressionNode parseIf() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.If);
        final ExpressionNode ifToken = this.token;
        final ParentNode parentNode = new ParentNode(ifToken, ExpressionNodeType.IfSequence);
        this.nextToken();
        final ExpressionNode expression = this.parseExpression();
        if (expression.isEmptyExpression()) {
            this.reportError("ParserError_FactorExpected");
        }
        if (this.token.type != ExpressionNodeType.Then) {
            this.reportError("ParserError_KeywordExpected", "then");
        }
        this.nextToken();
        final boolean b = this.token.type != ExpressionNodeType.NewLine;
        if (b) {
            parentNode.add(ConditionalNode.createIf(ifToken, expression, this.parseBlockWithFlag(b)));
            if (this.token.type == ExpressionNodeType.Else) {
                final ExpressionNode elseToken = this.token;
                this.nextToken();
                parentNode.add(ConditionalNode.createIf(elseToken, new ValueNode(elseToken, BooleanValue.TRUE), this.parseBlockWithFlag(b)));
            }
        }
        else {
            // Consume the line break after Then.
            this.nextToken();
            parentNode.add(ConditionalNode.createIf(ifToken, expression, this.parseBlockWithFlag(b)));
            while (this.token.type == ExpressionNodeType.ElseIf) {
                final ExpressionNode elseIfToken = this.token;
                this.nextToken();
                final ExpressionNode expression2 = this.parseExpression();
                if (expression2.isEmptyExpression()) {
                    this.reportError("ParserError_FactorExpected");
                }
                if (this.token.type != ExpressionNodeType.Then) {
                    this.reportError("ParserError_KeywordExpected", "then");
                }
                this.nextToken();
                if (this.token.type != ExpressionNodeType.NewLine) {
                    this.reportError("ParserError_NewLineExpected");
                }
                this.nextToken();
                parentNode.add(ConditionalNode.createIf(elseIfToken, expression2, this.parseBlockWithFlag(b)));
            }
            if (this.token.type == ExpressionNodeType.Else) {
                final ExpressionNode elseToken2 = this.token;
                this.nextToken();
                if (this.token.type != ExpressionNodeType.NewLine) {
                    this.reportError("ParserError_NewLineExpected");
                }
                this.nextToken();
                parentNode.add(ConditionalNode.createIf(elseToken2, new ValueNode(elseToken2, BooleanValue.TRUE), this.parseBlockWithFlag(b)));
            }
            if (this.token.type != ExpressionNodeType.End) {
                this.reportError("ParserError_KeywordPhraseExpected", "end if");
            }
            this.nextToken();
            if (this.token.type != ExpressionNodeType.If) {
                this.reportError("ParserError_KeywordExpected", "if");
            }
            // The multi-line form ends at the If of End If; the single-line form keeps the span
            // given at creation.
            parentNode.end = this.token.end;
            this.nextToken();
        }
        return parentNode;
    }

    /**
     * Supplies operands to the inherited expression parser. The three listed types, variable
     * tokens among them, are complete operands and are consumed; a function token starts a call
     * and '(' a nested expression. Any other type returns ExpressionNode.leaf of the current
     * token, and callers test the result with isEmptyExpression to report
     * ParserError_FactorExpected.
     */
    @Override
    ExpressionNode parseFactor() throws FormulaException {
        switch (this.token.type.value()) {
            case 1:
            case 7:
            case 14: {
                final ExpressionNode token = this.token;
                this.nextToken();
                return token;
            }
            case 8: {
                return this.parseFunctionCall((FunctionNode)this.token);
            }
            case 31: {
                return this.parseParenthesized();
            }
            default: {
                return ExpressionNode.leaf(this.token);
            }
        }
    }

    /**
     * Returns the inner expression itself, with its span widened to cover both parentheses; no
     * node is made for the parentheses. '()' gives an empty expression, which
     * parseVariableDeclaration uses to tell an unsized array from a sized one.
     */
    private ExpressionNode parseParenthesized() throws FormulaException {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.token.type == ExpressionNodeType.LParenthesis);
        final int start = this.token.start;
        this.nextToken();
        final ExpressionNode expression = this.parseExpression();
        if (this.token.type != ExpressionNodeType.RParenthesis) {
            this.reportError("ParserError_RParenthesisExpected");
        }
        expression.start = start;
        expression.end = this.token.end;
        this.nextToken();
        return expression;
    }

}
