package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class FormulaParser2 extends BaseFormulaParser {
  FormulaParser2(FormulaEnvironment environment) {
    super(environment, ExpressionKind.LPAREN, ExpressionKind.RPAREN, "ParserError_RParenthesisExpected");
  }

  void skipWhitespace() {
    while(this.currentChar == ' ' || this.currentChar == '\t') {
      // A "_" followed only by blanks up to the line end continues the statement on the next line.
      if (this.nextChar == '_') {
        int mark = this.charSource.mark();
        char chr;
        for (chr = this.charSource.read(); chr == ' ' || chr == '\t'; chr = this.charSource.read()) {
        }

        this.charSource.reset(mark);
        if (chr == '\n') {
          this.advance();
          this.advance();

          while(this.currentChar == ' ' || this.currentChar == '\t') {
            this.advance();
          }

          Assertions.check(this.currentChar == '\n');
        }
      }

      this.advance();
    }

  }

  void skipToEndOfLine() {
    for(; this.currentChar != '\n' && this.currentChar != 0; this.advance()) {
      this.skipWhitespace();
      if (this.currentChar == '\n' || this.currentChar == 0) {
        return;
      }
    }

  }

  boolean matchKeyword(String name) {
    ExpressionKind kind = TokenText.operatorKeywords.get(name);
    if (kind == null) {
      kind = TokenText.declarationKeywords.get(name);
    }

    if (kind == null) {
      return false;
    } else {
      this.currentToken = new SimpleNode(this.currentToken, kind);
      return true;
    }
  }

  boolean matchKeywordPair(String first, String second) {
    return this.matchFunctionWithType(first, second, FormulaInfo.Syntax.basicSyntax);
  }

  void nextToken() throws FormulaException {
    this.skipWhitespace();
    this.currentToken = ExpressionNode.newRoot(this.currentToken);
    this.currentToken.startIndex = this.previousChar;
    this.tokenText = "";
    this.tokenBuffer.setLength(0);
    switch (this.currentChar) {
      case '\u0000':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.END_OF_INPUT);
        break;
      case '\n':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.NEWLINE);
        this.advance();
        break;
      case '!':
      case '$':
      case '%':
      case '@':
      case 'A':
      case 'B':
      case 'C':
      case 'D':
      case 'E':
      case 'F':
      case 'G':
      case 'H':
      case 'I':
      case 'J':
      case 'K':
      case 'L':
      case 'M':
      case 'N':
      case 'O':
      case 'P':
      case 'Q':
      case 'R':
      case 'S':
      case 'T':
      case 'U':
      case 'V':
      case 'W':
      case 'X':
      case 'Y':
      case 'Z':
      case '[':
      case ']':
      case '_':
      case '`':
      case 'a':
      case 'b':
      case 'c':
      case 'd':
      case 'e':
      case 'f':
      case 'g':
      case 'h':
      case 'i':
      case 'j':
      case 'k':
      case 'l':
      case 'm':
      case 'n':
      case 'o':
      case 'p':
      case 'q':
      case 'r':
      case 's':
      case 't':
      case 'u':
      case 'v':
      case 'w':
      case 'x':
      case 'y':
      case 'z':
      case '|':
      case '~':
      default:
        if (Character.isDigit(this.currentChar)) {
          this.readNumber();
        } else if (Character.isLetter(this.currentChar) || this.currentChar == '_') {
          this.readIdentifier();
        } else {
          this.currentToken = ExpressionNode.newRoot(this.currentToken);
        }
        break;
      case '"':
        this.readStringLiteral();
        break;
      case '#':
        this.readDateLiteral();
        break;
      case '&':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.AMPERSAND);
        this.advance();
        break;
      case '\'':
        this.skipToEndOfLine();
        this.nextToken();
        break;
      case '(':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LPAREN);
        this.advance();
        break;
      case ')':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.RPAREN);
        this.advance();
        break;
      case '*':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.MULTIPLY);
        this.advance();
        break;
      case '+':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.PLUS);
        this.advance();
        break;
      case ',':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.COMMA);
        this.advance();
        break;
      case '-':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.MINUS);
        this.advance();
        break;
      case '.':
        if (Character.isDigit(this.nextChar)) {
          this.readNumber();
        } else {
          this.currentToken = ExpressionNode.newRoot(this.currentToken);
        }
        break;
      case '/':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.DIVIDE);
        this.advance();
        break;
      case ':':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.COLON);
        this.advance();
        break;
      case '<':
        if (this.nextChar == '=') {
          this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LESS_OR_EQUAL);
          this.advance();
        } else if (this.nextChar == '>') {
          this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.NOT_EQUAL);
          this.advance();
        } else {
          this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LESS_THAN);
        }

        this.advance();
        break;
      case '=':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.EQUAL);
        this.advance();
        break;
      case '>':
        if (this.nextChar == '=') {
          this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.GREATER_OR_EQUAL);
          this.advance();
        } else {
          this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.GREATER_THAN);
        }

        this.advance();
        break;
      case '\\':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.INT_DIVIDE);
        this.advance();
        break;
      case '^':
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.POWER);
        this.advance();
        break;
      case '{':
        this.readFieldReference();
    }

    this.currentToken.endIndex = this.previousChar;
  }

  private void skipLineBreaks() throws FormulaException {
    while(this.currentToken.kind == ExpressionKind.NEWLINE || this.currentToken.kind == ExpressionKind.COMMENT) {
      if (this.currentToken.kind == ExpressionKind.COMMENT) {
        this.skipToEndOfLine();
      }

      this.nextToken();
    }

  }

  private void skipStatementSeparators() throws FormulaException {
    while(this.currentToken.kind == ExpressionKind.NEWLINE || this.currentToken.kind == ExpressionKind.COMMENT || this.currentToken.kind == ExpressionKind.COLON) {
      if (this.currentToken.kind == ExpressionKind.COMMENT) {
        this.skipToEndOfLine();
      }

      this.nextToken();
    }

  }

  private VariableNode newFormulaVariable(String name) {
    VariableNode variable = new VariableNode(this.currentToken, name, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, true, true, false);
    variable.startIndex = 0;
    variable.endIndex = 0;
    this.userFunctions.put(name.toLowerCase(), variable);
    return variable;
  }

  private VariableNode newVariableReference(String name) {
    return new VariableNode(this.currentToken, name, FormulaVariable.Scope.LOCAL, FormulaValueType.unknown, false, true, true);
  }

  ExpressionNode parseFormula() throws FormulaException {
    String formulaName = "formula";
    ArrayNode variables = ParserFactory.newNegation(this.currentToken);
    variables.addChild(this.newFormulaVariable("formula"));
    this.nextToken();
    this.skipStatementSeparators();
    if (this.currentToken.kind == ExpressionKind.FORMULA_RESULT) {
      ExpressionNode root = this.parseLoop();
      if (this.currentToken.kind == ExpressionKind.END_OF_INPUT) {
        return root;
      }

      if (this.currentToken.kind != ExpressionKind.NEWLINE && this.currentToken.kind != ExpressionKind.COLON) {
        this.throwError("ParserError_EndOfExprExpected");
      }

      variables.addChild(root);
      this.nextToken();
    }

    this.parseStatements(variables);
    if (variables.getChildCount() < 2) {
      return ParserFactory.newNegation(variables);
    } else {
      variables.addChild(this.newVariableReference("formula"));
      return variables;
    }
  }

  ExpressionNode parseFunctionDeclaration() throws FormulaException {
    String functionName = this.environment.getFormula().getOperandFieldName();
    VariableNode resultVariable = this.newFormulaVariable(functionName);
    this.nextToken();
    ExpressionNode functionToken = this.currentToken;
    this.skipLineBreaks();
    if (this.currentToken.kind != ExpressionKind.FUNCTION) {
      this.throwParseError("ParserError_KeywordExpected", "function");
    }

    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.IDENTIFIER) {
      this.throwParseError("ParserError_CustomFunctionNameExpected", functionName);
    }

    ArrayNode parameters = this.parseFunctionParameters();
    if (this.currentToken.kind == ExpressionKind.AS) {
      this.nextToken();
      FormulaValueType returnType = this.parseValueType();
      if (returnType == null) {
        this.throwParseError("ParserError_VarTypeExpected", "string");
      }

      resultVariable.valueType2 = returnType;
    }

    if (this.currentToken.kind != ExpressionKind.NEWLINE) {
      this.throwError("ParserError_NewLineExpected");
    }

    this.nextToken();
    ArrayNode body = ParserFactory.newNegation(this.currentToken);
    this.parseStatements(body);
    body.addChild(this.newVariableReference(functionName));
    if (this.currentToken.kind != ExpressionKind.END) {
      this.throwParseError("ParserError_KeywordPhraseExpected", "end function");
    }

    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.FUNCTION) {
      this.throwParseError("ParserError_KeywordExpected", "function");
    }

    this.nextToken();
    this.skipStatementSeparators();
    return new FunctionDefinitionNode(functionToken, (CustomFunctionFormula)this.environment.getFormula(), resultVariable, parameters, body);
  }

  private ArrayNode parseFunctionParameters() throws FormulaException {
    ParserFactory params = ParserFactory.newSingleOperand(this.currentToken);
    boolean inOptionalPart = false;
    this.nextToken();
    params.startIndex = this.currentToken.startIndex;
    if (this.currentToken.kind != ExpressionKind.LPAREN) {
      params.endIndex = params.startIndex;
      return params;
    } else {
      this.nextToken();

      while(this.currentToken.kind != ExpressionKind.RPAREN) {
        if (params.getChildCount() > 0) {
          this.nextToken();
        }

        ExpressionNode param = null;
        ExpressionNode paramToken = this.currentToken;
        if (this.currentToken.kind == ExpressionKind.OPTIONAL) {
          inOptionalPart = true;
          this.nextToken();
        } else if (inOptionalPart) {
          this.throwParseError("ParserError_KeywordExpected", "optional");
        }

        param = this.parseVariableDeclarator(FormulaVariable.Scope.LOCAL, (ArrayNode)null);
        param.startIndex = paramToken.startIndex;
        if (inOptionalPart) {
          if (this.currentToken.kind != ExpressionKind.EQUAL) {
            this.throwError("ParserError_EqualSignExpected");
          }

          param = this.parseSuffixOperator(param);
        }

        if (this.currentToken.kind != ExpressionKind.COMMA && this.currentToken.kind != ExpressionKind.RPAREN) {
          this.throwError("ParserError_RParenthesisExpected");
        }

        params.addChild(param);
      }

      params.endIndex = this.currentToken.endIndex;
      this.nextToken();
      return params;
    }
  }

  private ExpressionNode parseBlock() throws FormulaException {
    return this.parseStatementsUntil(false);
  }

  private ExpressionNode parseStatementsUntil(boolean endOfLine) throws FormulaException {
    ArrayNode list = ParserFactory.newNegation(this.currentToken);
    this.parseStatementList(list, endOfLine);
    FormulaConstant trueNode = new FormulaConstant(list, BooleanValue.TRUE);
    trueNode.startIndex = list.endIndex + 1;
    trueNode.endIndex = trueNode.startIndex;
    list.addChild(trueNode);
    return list;
  }

  private ExpressionNode parseStatements(ArrayNode list) throws FormulaException {
    return this.parseStatementList(list, false);
  }

  private ExpressionNode parseStatementList(ArrayNode list, boolean endOfLine) throws FormulaException {
    ExpressionNode statement;
    for(statement = this.parseStatement(); this.currentToken.kind == ExpressionKind.COLON || this.currentToken.kind == ExpressionKind.NEWLINE && !endOfLine; statement = this.parseStatement()) {
      if (list == null) {
        list = ParserFactory.newNegation(statement);
      }

      list.addChild(statement);
      this.nextToken();
    }

    if (list == null) {
      return statement;
    } else {
      list.addChild(statement);
      return list;
    }
  }

  private ExpressionNode parseStatement() throws FormulaException {
    switch (this.currentToken.kind.getCode()) {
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
        return ExpressionNode.wrap(this.currentToken);
      case 8:
        return this.parseFunctionCall((FunctionCallNode)this.currentToken);
      case 14:
        return this.parseAssignment((VariableNode)this.currentToken);
      case 15:
      case 16:
      case 17:
      case 18:
        return this.parseVariableDeclaration();
      case 68:
        return this.parseIfStatement();
      case 73:
        return this.parseDoLoop();
      case 74:
        return this.parseForStatement();
      case 75:
        return this.parseWhileStatement();
      case 78:
        return this.parseExitStatement();
      case 82:
        return this.parseSelectCase();
      case 85:
        return this.parseRemark();
      case 86:
        return this.parseLetStatement();
      case 87:
        return this.parseCallStatement();
      case 92:
        return this.parseDimStatement();
      default:
        this.throwError("ParserError_StatementExpected");
        return null;
    }
  }

  private ExpressionNode parseDimStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.DIM);
    ParserFactory variables = ParserFactory.newNegation(this.currentToken);
    variables.startIndex = this.currentToken.startIndex;
    this.nextToken();
    boolean shared = this.currentToken.kind == ExpressionKind.SHARED;
    if (shared) {
      this.nextToken();
    }

    while(true) {
      if (variables.getChildCount() > 0) {
        this.nextToken();
      }

      if (this.currentToken.kind != ExpressionKind.IDENTIFIER) {
        this.throwError("ParserError_VarNameExpected");
      }

      ExpressionNode variable = this.currentToken;
      this.nextToken();
      if (this.currentToken.kind != ExpressionKind.LPAREN) {
        this.throwError("ParserError_LParenthesisExpected");
      }

      this.nextToken();
      ExpressionNode arraySize = this.parseOperand();
      if (arraySize.isEmptyWrapper()) {
        this.throwError("ParserError_FactorExpected");
      }

      if (this.currentToken.kind != ExpressionKind.RPAREN) {
        this.throwError("ParserError_RParenthesisExpected");
      }

      ArrayAccessNode destination = new ArrayAccessNode(variable, shared, variable, arraySize);
      destination.endIndex = this.currentToken.endIndex;
      variables.addChild(destination);
      this.nextToken();
      if (this.currentToken.kind != ExpressionKind.COMMA) {
        break;
      }
    }

    if (variables.getChildCount() == 1) {
      ExpressionNode root = variables.getChild(0);
      root.startIndex = variables.startIndex;
      return root;
    } else {
      return variables;
    }
  }

  private ExpressionNode parseVariableDeclaration() throws FormulaException {
    ParserFactory declarations = ParserFactory.newNegation(this.currentToken);
    declarations.startIndex = this.currentToken.startIndex;
    FormulaVariable.Scope scope = FormulaVariable.Scope.LOCAL;
    switch (this.currentToken.kind.getCode()) {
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
        Assertions.check(false);
    }

    if (this.environment.getFormula().isFunction() && scope != FormulaVariable.Scope.LOCAL) {
      this.throwError("ParserError_LocalVariableRequired");
    }

    do {
      this.nextToken();
      this.parseVariableDeclarator(scope, declarations);
    } while(this.currentToken.kind == ExpressionKind.COMMA);

    if (declarations.getChildCount() == 1) {
      ExpressionNode single = declarations.getChild(0);
      single.startIndex = declarations.startIndex;
      return single;
    } else {
      return declarations;
    }
  }

  private ExpressionNode parseVariableDeclarator(FormulaVariable.Scope scope, ArrayNode declarations) throws FormulaException {
    boolean singleDeclaration = declarations == null;
    if (this.currentToken.kind == ExpressionKind.IDENTIFIER) {
      this.throwError("ParserError_BasicSyntaxVarRedeclaration");
    }

    String name = TokenText.getName(this.currentToken);
    if (name == null) {
      this.throwError("ParserError_VarNameExpected");
    }

    ExpressionNode variable = this.currentToken;
    this.nextToken();
    ExpressionNode arraySize = null;
    if (this.currentToken.kind == ExpressionKind.LPAREN) {
      arraySize = this.parseParenthesized();
      if (singleDeclaration && !arraySize.isEmptyWrapper()) {
        this.throwError("ParserError_RParenthesisExpected");
      }

      if (!arraySize.isEmptyWrapper() && this.currentToken.kind != ExpressionKind.AS) {
        this.throwError("ParserError_AsExpected");
      }
    }

    FormulaValueType type = FormulaValueType.unknown;
    if (this.currentToken.kind == ExpressionKind.AS) {
      this.nextToken();
      type = this.parseValueType();
      if (type == null) {
        this.throwParseError("ParserError_VarTypeExpected", "string");
      }
    } else if (singleDeclaration) {
      this.throwError("ParserError_AsExpected");
    }

    if (arraySize != null) {
      type = type.getArrayFormulaValueType();
    }

    VariableNode summary = new VariableNode(variable, name, scope, type, true, false, false);
    summary.endIndex = this.currentToken.endIndex;
    this.userFunctions.put(name.toLowerCase(), summary);
    if (singleDeclaration) {
      return summary;
    } else {
      declarations.addChild(summary);
      if (arraySize != null && !arraySize.isEmptyWrapper()) {
        declarations.addChild(new ArrayAccessNode(summary, true, summary, arraySize));
      }

      return declarations;
    }
  }

  private FormulaValueType parseValueType() throws FormulaException {
    return this.parseTypeName(false);
  }

  private ExpressionNode parseLetStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.LET);
    int start = this.currentToken.startIndex;
    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.IDENTIFIER) {
      this.throwError("ParserError_VarNameExpected");
    }

    this.currentToken.startIndex = start;
    return this.parseAssignment((VariableNode)this.currentToken);
  }

  private ExpressionNode parseRemark() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.COMMENT);
    ExpressionNode remark = this.currentToken;
    this.skipToEndOfLine();
    remark.endIndex = this.currentToken.endIndex;
    this.nextToken();
    return ExpressionNode.wrap(remark);
  }

  private ExpressionNode parseAssignment(VariableNode destination) throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.IDENTIFIER);
    this.nextToken();
    ExpressionNode statement = this.parseLeftAssociative(ExpressionKind.ASSIGN, destination, 1);
    if (this.currentToken.kind != ExpressionKind.EQUAL) {
      this.throwError("ParserError_EqualSignExpected");
    }

    return this.parseSuffixOperator(statement);
  }

  private ExpressionNode parseCallStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.CALL);
    int start = this.currentToken.startIndex;
    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.FUNCTION_NAME) {
      this.throwError("ParserError_FunctionNameExpected");
    }

    this.currentToken.startIndex = start;
    return this.parseFunctionCall((FunctionCallNode)this.currentToken);
  }

  private ExpressionNode parseSelectCase() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.SELECT);
    ExpressionNode token = this.currentToken;
    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.CASE) {
      this.throwParseError("ParserError_KeywordExpected", "case");
    }

    this.nextToken();
    ExpressionNode subject = this.parseOperand();
    if (subject.isEmptyWrapper()) {
      this.throwError("ParserError_FactorExpected");
    }

    if (this.currentToken.kind != ExpressionKind.NEWLINE) {
      this.throwError("ParserError_NewLineExpected");
    }

    do {
      this.nextToken();
    } while(this.currentToken.kind == ExpressionKind.NEWLINE);

    ArrayNode body = new ArrayNode(this.currentToken, ExpressionKind.SELECT_BLOCK);

    boolean end = false;
    while (this.currentToken.kind == ExpressionKind.CASE && !end) {
      ExpressionNode caseToken = this.currentToken;
      this.nextToken();
      if (this.currentToken.kind == ExpressionKind.ELSE) {
        end = true;
        this.nextToken();
        if (this.currentToken.kind != ExpressionKind.NEWLINE) {
          this.throwError("ParserError_NewLineExpected");
        }

        this.nextToken();
        body.addChild(IfNode.elseBranch(caseToken, this.parseBlock()));
      } else {
        ExpressionNode caseValue = this.parseBinaryOperators((ArrayNode)null);
        if (caseValue.isEmptyWrapper()) {
          this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.kind != ExpressionKind.NEWLINE) {
          this.throwError("ParserError_NewLineExpected");
        }

        this.nextToken();
        body.addChild(IfNode.caseBranch(caseToken, caseValue, this.parseBlock()));
      }
    }

    if (this.currentToken.kind != ExpressionKind.END) {
      this.throwParseError("ParserError_KeywordPhraseExpected", "end select");
    }

    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.SELECT) {
      this.throwParseError("ParserError_KeywordExpected", "select");
    }

    IfNode root = IfNode.selectStatement(token, subject, body);
    root.endIndex = this.currentToken.endIndex;
    this.nextToken();
    return root;
  }

  private ExpressionNode parseForStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.FOR);
    ExpressionNode forToken = this.currentToken;
    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.IDENTIFIER) {
      this.throwError("ParserError_VarNameExpected");
    }

    ExpressionNode loopVariable = this.currentToken;
    this.nextToken();
    if (this.currentToken.kind != ExpressionKind.EQUAL) {
      this.throwError("ParserError_EqualSignExpected");
    }

    this.nextToken();
    ExpressionNode startValue = this.parseConcat();
    if (startValue.isEmptyWrapper()) {
      this.throwError("ParserError_FactorExpected");
    }

    if (this.currentToken.kind != ExpressionKind.TO) {
      this.throwParseError("ParserError_KeywordExpected", "to");
    }

    this.nextToken();
    ExpressionNode endValue = this.parseConcat();
    if (endValue.isEmptyWrapper()) {
      this.throwError("ParserError_FactorExpected");
    }

    ExpressionNode stepValue = null;
    if (this.currentToken.kind == ExpressionKind.STEP) {
      this.nextToken();
      stepValue = this.parseConcat();
      if (stepValue.isEmptyWrapper()) {
        this.throwError("ParserError_FactorExpected");
      }
    }

    if (this.currentToken.kind != ExpressionKind.NEWLINE) {
      this.throwError("ParserError_NewLineExpected");
    }

    this.nextToken();
    ExpressionNode body = this.parseBlock();
    if (this.currentToken.kind != ExpressionKind.NEXT) {
      this.throwParseError("ParserError_KeywordExpected", "next");
    }

    this.nextToken();
    if (this.currentToken.kind == ExpressionKind.IDENTIFIER) {
      if (!((VariableNode)this.currentToken).name.equalsIgnoreCase(((VariableNode)loopVariable).name)) {
        this.throwError("ParserError_UnmatchedForAndNextVariables");
      }

      this.nextToken();
    }

    OptionalArgsFormula forOperands = new OptionalArgsFormula(forToken, loopVariable, startValue, endValue, stepValue);
    return IfNode.loop(forToken, forOperands, body);
  }

  private ExpressionNode parseWhileStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.WHILE);
    ExpressionNode whileToken = this.currentToken;
    this.nextToken();
    ExpressionNode condition = this.parseOperand();
    if (condition.isEmptyWrapper()) {
      this.throwError("ParserError_FactorExpected");
    }

    if (this.currentToken.kind != ExpressionKind.NEWLINE) {
      this.throwError("ParserError_NewLineExpected");
    }

    this.nextToken();
    IfNode whileLoop = IfNode.whileStatement(whileToken, condition, this.parseBlock());
    if (this.currentToken.kind != ExpressionKind.WEND) {
      this.throwParseError("ParserError_KeywordExpected", "wend");
    }

    whileLoop.endIndex = this.currentToken.endIndex;
    this.nextToken();
    return whileLoop;
  }

  private ExpressionNode parseDoLoop() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.DO);
    ExpressionNode doToken = this.currentToken;
    this.nextToken();
    boolean not = false;
    if (this.currentToken.kind == ExpressionKind.UNTIL) {
      not = true;
    }

    if (this.currentToken.kind != ExpressionKind.WHILE && !not) {
      if (this.currentToken.kind == ExpressionKind.NEWLINE) {
        this.nextToken();
        ExpressionNode body = this.parseBlock();
        if (this.currentToken.kind != ExpressionKind.LOOP) {
          this.throwParseError("ParserError_KeywordExpected", "loop");
        }

        this.nextToken();
        not = false;
        if (this.currentToken.kind == ExpressionKind.UNTIL) {
          not = true;
        }

        if (this.currentToken.kind != ExpressionKind.WHILE && !not) {
          this.throwParseError("ParserError_KeywordExpected", "while");
        }

        this.nextToken();
        ExpressionNode condition = this.parseOperand();
        if (condition.isEmptyWrapper()) {
          this.throwError("ParserError_FactorExpected");
        }

        if (not) {
          condition = new UnaryNode(condition, ExpressionKind.NOT, condition);
        }

        return IfNode.loop(doToken, body, condition);
      } else {
        this.throwParseError("ParserError_KeywordExpected", "while");
        return null;
      }
    } else {
      this.nextToken();
      ExpressionNode condition = this.parseOperand();
      if (condition.isEmptyWrapper()) {
        this.throwError("ParserError_FactorExpected");
      }

      if (this.currentToken.kind != ExpressionKind.NEWLINE) {
        this.throwError("ParserError_NewLineExpected");
      }

      if (not) {
        condition = new UnaryNode(condition, ExpressionKind.NOT, condition);
      }

      this.nextToken();
      IfNode doLoop = IfNode.doLoop(doToken, condition, this.parseBlock());
      if (this.currentToken.kind != ExpressionKind.LOOP) {
        this.throwParseError("ParserError_KeywordExpected", "loop");
      }

      doLoop.endIndex = this.currentToken.endIndex;
      this.nextToken();
      return doLoop;
    }
  }

  private ExpressionNode parseExitStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.EXIT);
    ExpressionNode start = this.currentToken;
    ExpressionKind exitKind = ExpressionKind.EXIT_UNKNOWN;
    this.nextToken();
    switch (this.currentToken.kind.getCode()) {
      case 12:
        if (!this.environment.getFormula().isFunction()) {
          this.throwParseError("ParserError_KeywordExpected", "do");
        }

        exitKind = ExpressionKind.EXIT_DO;
        break;
      case 73:
        exitKind = ExpressionKind.EXIT_FOR;
        break;
      case 74:
        exitKind = ExpressionKind.EXIT_FUNCTION;
        break;
      default:
        this.throwParseError("ParserError_KeywordExpected", "do");
    }

    ExpressionNode root = new ExitNode(start, exitKind);
    root.endIndex = this.currentToken.endIndex;
    this.nextToken();
    return root;
  }

  private ExpressionNode parseIfStatement() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.IF);
    ExpressionNode token = this.currentToken;
    ArrayNode ifBlock = new ArrayNode(token, ExpressionKind.IF_BLOCK);
    this.nextToken();
    ExpressionNode condition = this.parseOperand();
    if (condition.isEmptyWrapper()) {
      this.throwError("ParserError_FactorExpected");
    }

    if (this.currentToken.kind != ExpressionKind.THEN) {
      this.throwParseError("ParserError_KeywordExpected", "then");
    }

    this.nextToken();
    // Anything other than a line break after "then" makes a single-line if.
    boolean endOfLine = this.currentToken.kind != ExpressionKind.NEWLINE;
    if (!endOfLine) {
      this.nextToken();
      ExpressionNode body = this.parseStatementsUntil(endOfLine);
      ifBlock.addChild(IfNode.conditionalBranch(token, condition, body));

      while(this.currentToken.kind == ExpressionKind.ELSEIF) {
        token = this.currentToken;
        this.nextToken();
        condition = this.parseOperand();
        if (condition.isEmptyWrapper()) {
          this.throwError("ParserError_FactorExpected");
        }

        if (this.currentToken.kind != ExpressionKind.THEN) {
          this.throwParseError("ParserError_KeywordExpected", "then");
        }

        this.nextToken();
        if (this.currentToken.kind != ExpressionKind.NEWLINE) {
          this.throwError("ParserError_NewLineExpected");
        }

        this.nextToken();
        body = this.parseStatementsUntil(endOfLine);
        ifBlock.addChild(IfNode.conditionalBranch(token, condition, body));
      }

      if (this.currentToken.kind == ExpressionKind.ELSE) {
        token = this.currentToken;
        this.nextToken();
        if (this.currentToken.kind != ExpressionKind.NEWLINE) {
          this.throwError("ParserError_NewLineExpected");
        }

        this.nextToken();
        body = this.parseStatementsUntil(endOfLine);
        ifBlock.addChild(IfNode.conditionalBranch(token, new FormulaConstant(token, BooleanValue.TRUE), body));
      }

      if (this.currentToken.kind != ExpressionKind.END) {
        this.throwParseError("ParserError_KeywordPhraseExpected", "end if");
      }

      this.nextToken();
      if (this.currentToken.kind != ExpressionKind.IF) {
        this.throwParseError("ParserError_KeywordExpected", "if");
      }

      ifBlock.endIndex = this.currentToken.endIndex;
      this.nextToken();
    } else {
      ExpressionNode statements = this.parseStatementsUntil(endOfLine);
      ifBlock.addChild(IfNode.conditionalBranch(token, condition, statements));
      if (this.currentToken.kind == ExpressionKind.ELSE) {
        token = this.currentToken;
        this.nextToken();
        statements = this.parseStatementsUntil(endOfLine);
        ifBlock.addChild(IfNode.conditionalBranch(token, new FormulaConstant(token, BooleanValue.TRUE), statements));
      }
    }

    return ifBlock;
  }

  ExpressionNode parseStart() throws FormulaException {
    switch (this.currentToken.kind.getCode()) {
      case 1:
      case 7:
      case 14:
        ExpressionNode result = this.currentToken;
        this.nextToken();
        return result;
      case 8:
        return this.parseFunctionCall((FunctionCallNode)this.currentToken);
      case 31:
        return this.parseParenthesized();
      default:
        return ExpressionNode.wrap(this.currentToken);
    }
  }

  private ExpressionNode parseParenthesized() throws FormulaException {
    Assertions.check(this.currentToken.kind == ExpressionKind.LPAREN);
    int start = this.currentToken.startIndex;
    this.nextToken();
    ExpressionNode expression = this.parseOperand();
    if (this.currentToken.kind != ExpressionKind.RPAREN) {
      this.throwError("ParserError_RParenthesisExpected");
    }

    expression.startIndex = start;
    expression.endIndex = this.currentToken.endIndex;
    this.nextToken();
    return expression;
  }
}
