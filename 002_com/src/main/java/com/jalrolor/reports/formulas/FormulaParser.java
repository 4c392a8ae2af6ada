/*
 * Implements the lexer and recursive descent statement parser for the Basic syntax of the formula
 * language, on top of FormulaParserBase, which owns the character reader, the current and
 * lookahead characters, the current token and the symbol table. nextToken turns characters into a
 * linked chain of TokenNode objects, and the parse methods consume that chain one token at a time.
 * Each parse method expects the current token to be its own leading keyword and, on return, leaves
 * the first token after its construct as the current token. parseFormula or parseFunction is the
 * entry point; either one declares the result variable in the symbol table before any token is
 * read.
 */
package com.jalrolor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaVariable.VariableScope;
import com.jalrolor.reports.print.StringUtil2;
import com.jalrolor.reports.print.debug.Assert;

/**
 * <code>FormulaParser</code> implements a top down recursive descent parser for the Basic syntax of the
 * formula language.
 */
final class FormulaParser extends FormulaParserBase {

   /**
    * Gives the base class the parenthesis token types used for grouping, and the message key it
    * reports when a closing parenthesis is missing.
    */
   FormulaParser(FormulaContextToken formulaContextToken) {
      super(formulaContextToken, TokenType.LPAREN, TokenType.RPAREN, "ParserError_RParenthesisExpected");
   }

   /**
    * Skip white space characters up to the next non white space. A '_' followed by the end of the line
    * continues the line.
    */
   @Override
   void skipWhitespace() {
      // A line continuation is recognised only when whitespace comes before the underscore,
      // because the check runs inside this whitespace loop. For "a _  \n  b", the reader is
      // marked, the characters after the underscore are peeked past any spaces and tabs, and the
      // reader is reset so that nothing is consumed unless a newline follows.
      while (current == ' ' || current == '\011') {
         if (lookahead == '_') {
            int mark = reader.mark();
            char c = reader.read();
            while (c == ' ' || c == '\011') {
               c = reader.read();
            }
            reader.reset(mark);
            // The two nextChar calls step onto the underscore and then past it; trailing blanks
            // are then skipped so that current lands on the newline, which the nextChar at the
            // bottom of the outer loop consumes, joining the two lines.
            if (c == '\n') {
               nextChar();
               nextChar();
               while (current == ' ' || current == '\011') {
                  nextChar();
               }
               Assert.check(current == '\n');
            }
         }
         nextChar();
      }
   }

   /**
    * Skip a comment to the end of line. Nothing left on current line will be parsed, but more lines following will be
    * processed for syntax. 
    */
   @Override
   void skipComment() {
      // Stops on the newline without consuming it, so that nextToken still emits a NEWLINE token
      // and the statement separator after a comment is kept; '\0' marks the end of the text.
      while (current != '\n' && current != '\0') {
         skipWhitespace();
         if (current == '\n' || current == '\0') {
            break;
         }
         nextChar();
      }
   }

   @Override
   boolean matchName(String name) {
      // Keywords are checked before operators, so a name present in both tables is treated as a
      // keyword; on a match a new token is linked after the current one.
      TokenType type = keywords.lookup(name);
      if (type == null) {
         type = operatorTable.lookup(name);
      }
      if (type != null) {
         token = new TokenNode(token, type);
         return true;
      }
      return false;
   }

   @Override
   boolean matchPhrase(String first, String second) {
      // Two-word keyword phrases are matched in keyword mode by the base class.
      return matchWords(first, second, FormulaCompileState.Mode.KEYWORD);
   }

   @Override
   void nextToken() throws FormulaException2 {
      // Each token starts after any blanks or continuations, and lexeme and buffer are cleared
      // here so that the literal, number and identifier parsers always start from empty text.
      skipWhitespace();
      token = FormulaNode.endOf(token);
      token.start = position;
      lexeme = "";
      buffer.setLength(0);
      switch (current) {
      case '\0':
         token = new TokenNode(token, TokenType.EOF);
         break;
      case '\n':
         token = new TokenNode(token, TokenType.NEWLINE);
         nextChar();
         break;

      case ',':
         token = new TokenNode(token, TokenType.COMMA);
         nextChar();
         break;
      case ':':
         token = new TokenNode(token, TokenType.COLON);
         nextChar();
         break;

      case '&':
         token = new TokenNode(token, TokenType.AMPERSAND);
         nextChar();
         break;
      case '"':
         parseString();
         break;

      case '{':
         parseBraceLiteral();
         break;
      case '#':
         parseDateLiteral();
         break;
      case '(':
         token = new TokenNode(token, TokenType.LPAREN);
         nextChar();
         break;

      case ')':
         token = new TokenNode(token, TokenType.RPAREN);
         nextChar();
         break;

      case '=':
         token = new TokenNode(token, TokenType.EQ);
         nextChar();
         break;

      case '+':
         token = new TokenNode(token, TokenType.PLUS);
         nextChar();
         break;

      case '-':
         token = new TokenNode(token, TokenType.MINUS);
         nextChar();
         break;

      case '^':
         token = new TokenNode(token, TokenType.CARET);
         nextChar();
         break;

      case '*':
         token = new TokenNode(token, TokenType.STAR);
         nextChar();
         break;
      case '/':
         token = new TokenNode(token, TokenType.SLASH);
         nextChar();
         break;
      case '\\':
         token = new TokenNode(token, TokenType.BACKSLASH);
         nextChar();
         break;
      case '<':
         // Two-character operators consume the extra character inside the branch, and the shared
         // nextChar below consumes the first one; "<=" yields LE, "<>" yields NE, and a lone "<"
         // yields LT after a single advance.
         if (lookahead == '=') {
            token = new TokenNode(token, TokenType.LE);
            nextChar();
         } else if (lookahead == '>') {
            token = new TokenNode(token, TokenType.NE);
            nextChar();
         } else {
            token = new TokenNode(token, TokenType.LT);
         }
         nextChar();
         break;
      case '>':
         if (lookahead == '=') {
            token = new TokenNode(token, TokenType.GE);
            nextChar();
         } else {
            token = new TokenNode(token, TokenType.GT);
         }
         nextChar();
         break;
      case '.':
         // if the next character is a digit then compile as a number
         if (Character.isDigit(lookahead)) {
            parseNumber();
            break;
         }
         token = FormulaNode.endOf(token);
         break;
      default:
         if (Character.isDigit(current)) {
            parseNumber();
         } else if (Character.isLetter(current) || current == '_') {
            parseIdentifier();
         } else {
            token = FormulaNode.endOf(token);
         }
         break;
      // An apostrophe starts a comment: the rest of the line is skipped and the recursive call
      // returns the following token, normally the NEWLINE, so a comment never shows up as a token
      // of its own here.
      case '\'':
         skipComment();
         nextToken();
         break;
      }
      // end is set after the switch, so each token covers the characters consumed for it,
      // including those taken by the literal parsers.
      token.end = position;
   }

   /**
    * Passes over empty lines and comments, but not colons, before a required keyword.
    */
   private void skipNewlines() throws FormulaException2 {
      while(token.tokenType == TokenType.NEWLINE || token.tokenType == TokenType.COMMENT) {
         if (token.tokenType == TokenType.COMMENT) {
            skipComment();
         }
         nextToken();
      }
   }

   /**
    * Like skipNewlines, but colons are also skipped, so any run of blank lines, comments and
    * colons separates statements.
    */
   private void skipSeparators() throws FormulaException2 {
      while(token.tokenType == TokenType.NEWLINE || token.tokenType == TokenType.COMMENT || token.tokenType == TokenType.COLON) {
         if (token.tokenType == TokenType.COMMENT) {
            skipComment();
         }
         nextToken();
      }
   }

   /**
    * Declare a variable and add it to the symbol table.
    * @param name
    * @return
    */
   private VariableReferenceNode declareVariable(String name) {
      // The symbol table key is lower-cased with LOCALE, so later lookups of the name ignore case.
      // The node is not tied to any source text, hence the zero span.
      VariableReferenceNode result = new VariableReferenceNode(token, name, VariableScope.DEFAULT, FormulaValueType.unknown, true, true, false);
      result.start = 0;
      result.end = 0;
      symbols.put(name.toLowerCase(LOCALE), result);
      return result;
   }

   private VariableReferenceNode createTempVariable(String name) {
      // The reference is built with flags different from declareVariable's and is not put into the
      // symbol table; callers append it as the last child of a block.
      VariableReferenceNode result = new VariableReferenceNode(token, name, VariableScope.DEFAULT, FormulaValueType.unknown, false, true, true);
      result.start = 0;
      result.end = 0;
      return result;
   }

   static final String FORMULA_NAME = "formula";
   @Override
   FormulaNode parseFormula() throws FormulaException2 {
      CompositeNode root = NodeBuilder.create(token);
      VariableReferenceNode variable = declareVariable(FORMULA_NAME);
      nextToken();
      skipSeparators();
      if (token.tokenType == TokenType.RESULT) {
         FormulaNode result = parseResultExpression();
         if (token.tokenType == TokenType.EOF) {
            return result;
         }
         if (!(token.tokenType == TokenType.NEWLINE || token.tokenType == TokenType.COLON)) {
            error("ParserError_EndOfExprExpected");
         }
         root.addChild(result);
         nextToken();
      }

      root.addChild(variable);
      parseBlockInto(root);

      // With fewer than two children there are no statements besides the declared variable, and
      // the root is converted by NodeBuilder instead of receiving the trailing reference.
      if (root.childCount() < 2) {
         return NodeBuilder.create(root);
      }

      root.addChild(createTempVariable(FORMULA_NAME));
      return root;
   }

   @Override
   FormulaNode parseFunction() throws FormulaException2 {
      // The function result variable takes the name of the current formula context, so assignments
      // to that name inside the body set the value returned.
      String formulaName = FormulaContext.current().getName();
      VariableReferenceNode formulaVariable = declareVariable(formulaName);
      nextToken();
      // token1 is kept as the position of the whole definition, after leading blank lines are
      // skipped.
      FormulaNode token1 = token;
      skipNewlines();
      if (token.tokenType != TokenType.FUNCTION) {
         fail("ParserError_KeywordExpected", "function");
      }
      nextToken();
      if (token.tokenType != TokenType.IDENTIFIER) {
         fail("ParserError_CustomFunctionNameExpected", formulaName);
      }
      // parseParameters first steps past the function name, so after it the current token is
      // either AS or the newline that must end the header.
      CompositeNode parameterNode = parseParameters();
      if (token.tokenType == TokenType.AS) {
         nextToken();
         FormulaValueType valueType = parseValueType();
         if (valueType == null) {
            fail("ParserError_VarTypeExpected", "string");
         }
         // The declared return type is stored on the result variable; with no AS clause it stays
         // unknown.
         formulaVariable.type = valueType;
      }
      if (token.tokenType != TokenType.NEWLINE) {
         error("ParserError_NewLineExpected");
      }
      nextToken();
      CompositeNode block = NodeBuilder.create(token);
      parseBlockInto(block);
      // The temporary reference to the result variable is appended after the body statements,
      // before the End Function keywords are checked.
      block.addChild(createTempVariable(formulaName));
      if (token.tokenType != TokenType.END) {
         fail("ParserError_KeywordPhraseExpected", "end function");
      }
      nextToken();
      if (token.tokenType != TokenType.FUNCTION) {
         fail("ParserError_KeywordExpected", "function");
      }
      nextToken();
      // Trailing blank lines, comments and colons after End Function are consumed.
      skipSeparators();
      return new SwitchNode(token1, (FormulaEnvironment)FormulaContext.current(), formulaVariable, parameterNode, block);
   }

   private CompositeNode parseParameters() throws FormulaException2 {
      // The first nextToken leaves the function name. Without an opening parenthesis the parameter
      // list is empty and spans zero characters.
      NodeBuilder parameterNodes = NodeBuilder.createBlock(token);
      boolean isOptional = false;
      nextToken();
      parameterNodes.start = token.start;
      if (token.tokenType != TokenType.LPAREN) {
         parameterNodes.end = parameterNodes.start;
         return parameterNodes;
      }
      nextToken();
      while(token.tokenType != TokenType.RPAREN) {
         // On every pass after the first, the current token is the comma left by the previous
         // parameter, and it is skipped here.
         if (parameterNodes.childCount() > 0) {
            nextToken();
         }
         FormulaNode token = this.token;
         // Once a parameter is marked optional, every later one must be too. For "(x As Number,
         // Optional y As Number = 2)" the flag is set at y, and a third parameter without the
         // keyword fails.
         if (token.tokenType == TokenType.OPTIONAL) {
            isOptional = true;
            nextToken();
         }
         else if (isOptional) {
            fail("ParserError_KeywordExpected", "optional");
         }
         // A null block puts parseVariableDeclaration in parameter mode, where an AS type is
         // required and an array size is rejected.
         FormulaNode param = parseVariableDeclaration(VariableScope.DEFAULT, null);
         // The local token was captured before the optional keyword was skipped, so the parameter
         // span starts at that keyword when it is present.
         param.start = token.start;
         if (isOptional) {
            if (this.token.tokenType != TokenType.EQ) {
               error("ParserError_EqualSignExpected");
            }
            // An optional parameter must carry a default value, and it is parsed as an assignment
            // to the parameter.
            param = parseAssignmentTo(param);
         }
         if (this.token.tokenType != TokenType.COMMA && this.token.tokenType != TokenType.RPAREN) {
            error("ParserError_RParenthesisExpected");
         }
         parameterNodes.addChild(param);
      }
      parameterNodes.end = this.token.end;
      nextToken();
      return parameterNodes;
   }

   private FormulaNode parseBlock() throws FormulaException2 {
      // Statements of a multi-line block are separated by both newlines and colons.
      return parseBlockBody(false);
   }

   private FormulaNode parseBlockBody(boolean newlineSeparator) throws FormulaException2 {
      CompositeNode blockNode = NodeBuilder.create(token);
      parseStatementList(blockNode, newlineSeparator);
      // Every block built this way ends with a constant TRUE node of zero width, placed just past
      // the block's end.
      ValueNode2 terminatorNode = new ValueNode2(blockNode, BooleanValue.TRUE);
      terminatorNode.start = blockNode.end + 1;
      terminatorNode.end = terminatorNode.start;
      blockNode.addChild(terminatorNode);
      return blockNode;
   }

   private FormulaNode parseBlockInto(CompositeNode block) throws FormulaException2 {
      return parseStatementList(block, false);
   }

   private FormulaNode parseStatementList(CompositeNode block, boolean newlineSeparator) throws FormulaException2 {
      FormulaNode statement = parseStatement();
      // Read as COLON or (NEWLINE and not newlineSeparator). With newlineSeparator set, as for a
      // single-line If, only colons continue the list and the first newline ends it. The first
      // token that is neither, such as End, Next or Wend, stops the list and is left for the
      // caller to check.
      while(token.tokenType == TokenType.COLON || token.tokenType == TokenType.NEWLINE && !newlineSeparator) {
         if (block == null) {
            block = NodeBuilder.create(statement);
         }
         block.addChild(statement);
         nextToken();
         statement = parseStatement();
      }
      if (block == null) {
         return statement;
      }
      block.addChild(statement);
      return block;
   }

   private FormulaNode parseStatement() throws FormulaException2 {
      // Dispatch is on the numeric code of the token type; each branch hands off to a method that
      // asserts its own leading token, and any unlisted code reports that a statement was
      // expected.
      switch(token.tokenType.getCode()) {
      default:
         error("ParserError_StatementExpected");
         return null;
      case 8:
         return parseCallExpression((FunctionCallNode)token);

      case 14:
         return parseAssignment((VariableReferenceNode)token);

      case 15:
      case 16:
      case 17:
      case 18:
         return parseVarDeclaration();
      case 92:
         return parseDim();

      case 68:
         return parseIf();

      case 74:
         return parseFor();

      case 75:
         return parseWhile();

      case 73:
         return parseDoLoop();

      case 78:
         return parseExit();
         
      case 87:
         return parseCall();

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
         // These token types become a statement as they are, wrapped without further parsing.
         return FormulaNode.wrap(token);

      case 85:
         return parseRemark();
         
      case 86:
         return parseLet();
         
      case 82:
         return parseSelect();
      }
   }

   private FormulaNode parseDim() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.DIM);
      NodeBuilder dimNodes = NodeBuilder.create(token);
      // For "Dim Preserve a(10), b(n)", a single Preserve flag before the first name applies to
      // every array in the statement.
      dimNodes.start = token.start;
      nextToken();
      boolean preserve = token.tokenType == TokenType.PRESERVE;
      if (preserve) {
         nextToken();
      }
      for( ; ; ) {
         // After the first array, the current token is the comma that ended the previous one.
         if (dimNodes.childCount() > 0) {
            nextToken();
         }
         if (token.tokenType != TokenType.IDENTIFIER) {
            error("ParserError_VarNameExpected");
         }
         FormulaNode varNode = token;
         nextToken();
         if (token.tokenType != TokenType.LPAREN) {
            error("ParserError_LParenthesisExpected");
         }
         nextToken();
         FormulaNode valueNode = parseExpression();
         if (valueNode.isMissing()) {
            error("ParserError_FactorExpected");
         }
         if (token.tokenType != TokenType.RPAREN) {
            error("ParserError_RParenthesisExpected");
         }
         // Each array becomes a SubscriptNode holding the name, the Preserve flag and the size
         // expression, and its span runs to the closing parenthesis.
         SubscriptNode varDimNode = new SubscriptNode(varNode, preserve, varNode, valueNode);
         varDimNode.end = token.end;
         dimNodes.addChild(varDimNode);
         nextToken();
         if (token.tokenType != TokenType.COMMA) {
            break;
         }
      }
      // A single array is returned unwrapped, with its start moved back to the Dim keyword so that
      // the span covers the whole statement.
      if (dimNodes.childCount() == 1) {
         FormulaNode result = dimNodes.child(0);
         result.start = dimNodes.start;
         return result;
      }
      return dimNodes;
   }

   private FormulaNode parseVarDeclaration() throws FormulaException2 {
      NodeBuilder results = NodeBuilder.create(token);
      results.start = token.start;
      VariableScope scope = VariableScope.DEFAULT;
      // The declaring keyword sets the scope; two of the four codes share the default scope.
      switch(token.tokenType.getCode()) {
      case 15: 
         scope = VariableScope.LOCAL;
         break;
      case 16: 
         scope = VariableScope.GLOBAL;
         break;
      case 17:
      case 18:
         scope = VariableScope.DEFAULT;
         break;
       default :
          Assert.check(false);
          break;
      }
      // Under Basic syntax any scope other than the default is rejected.
      if (FormulaContext.current().isBasicSyntax() && scope != VariableScope.DEFAULT) {
         error("ParserError_LocalVariableRequired");
      }
      do {
         // nextToken first steps off the declaring keyword and then off each comma, so "x As
         // Number, y As String" declares both variables into results.
         nextToken();
         parseVariableDeclaration(scope, results);
      } while(token.tokenType == TokenType.COMMA);
      // As in parseDim, a single declaration is returned unwrapped with its start moved to the
      // keyword.
      if (results.childCount() == 1) {
         FormulaNode result = results.child(0);
         result.start = results.start;
         return result;
      }
      return results;
   }

   private FormulaNode parseVariableDeclaration(VariableScope scope, CompositeNode block) throws FormulaException2 {
      // A null block means a function parameter: the node is returned alone instead of being added
      // to a block.
      boolean isParameter = block == null;
      // A name that the lexer already returns as an IDENTIFIER token is rejected here as a
      // redeclaration.
      if (token.tokenType == TokenType.IDENTIFIER) {
         error("ParserError_BasicSyntaxVarRedeclaration");
      }
      String name = nameOf(token);
      if (name == null) {
         error("ParserError_VarNameExpected");
      }
      FormulaNode varToken = token;
      FormulaNode dimNode = null;
      nextToken();
      if (token.tokenType == TokenType.LPAREN) {
         // For "x(5) As Number" the size expression is read here. A parameter may only have empty
         // parentheses, and a sized array must state its type.
         dimNode = parseParenthesized();
         if (isParameter && !dimNode.isMissing()) {
            error("ParserError_RParenthesisExpected");
         }
         if (!dimNode.isMissing() && token.tokenType != TokenType.AS) {
            error("ParserError_AsExpected");
         }
      }
      
      FormulaValueType valueType = FormulaValueType.unknown;
      if (token.tokenType == TokenType.AS) {
         nextToken();
         valueType = parseValueType();
         if (valueType == null) {
            fail("ParserError_VarTypeExpected", "string");
         }
      }
      else if (isParameter) {
         error("ParserError_AsExpected");
      }
      // Any parentheses, empty or sized, turn the element type into the matching array type.
      if (dimNode != null) {
         valueType = valueType.getArrayFormulaValueType();
      }
      VariableReferenceNode  variableNode = new VariableReferenceNode(varToken, name, scope, valueType, true, false, false);
      variableNode.end = token.end;
      // put replaces an earlier entry with the same lower-cased name, so the latest declaration
      // wins for later lookups.
      symbols.put(name.toLowerCase(LOCALE), variableNode);
      if (isParameter) {
         return variableNode;
      }
      block.addChild(variableNode);
      // A sized array also gets a SubscriptNode that sizes it, with the preserve flag set to true.
      if (dimNode != null && !dimNode.isMissing()) {
         block.addChild(new SubscriptNode(variableNode, true, variableNode, dimNode));
      }
      return block;
   }

   private FormulaValueType parseValueType() throws FormulaException2 {
      return matchValueType(false);
   }

   private FormulaNode parseLet() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.LET);
      // the assignment starts at the keyword
      int position = token.start;
      nextToken();
      if (token.tokenType != TokenType.IDENTIFIER) {
         error("ParserError_VarNameExpected");
      }
      token.start = position;
      return parseAssignment((VariableReferenceNode)token);
   }

   private FormulaNode parseRemark() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.COMMENT);
      FormulaNode remark = token;
      skipComment();
      // The comment token is widened to the end of the line before the following token is read.
      remark.end = position;
      nextToken();
      return FormulaNode.wrap(remark);
   }

   private FormulaNode parseAssignment(VariableReferenceNode variableReference) throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.IDENTIFIER);
      nextToken();
      // The target built by parseCompound, starting from the variable, must then be followed by an
      // equals sign.
      FormulaNode variable = parseCompound(TokenType.ASSIGNMENT, variableReference, 1);
      if (token.tokenType != TokenType.EQ) {
         error("ParserError_EqualSignExpected");
      }
      return parseAssignmentTo(variable);
   }

   private FormulaNode parseCall() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.CALL);
      // the call starts at the keyword
      int position = token.start;
      nextToken();
      if (token.tokenType != TokenType.FUNCTION_NAME) {
         error("ParserError_FunctionNameExpected");
      }
      token.start = position;
      return parseCallExpression((FunctionCallNode)token);
   }

   private FormulaNode parseSelect() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.SELECT);
      FormulaNode selectToken = token;
      nextToken();
      if (token.tokenType != TokenType.CASE) {
         fail("ParserError_KeywordExpected", "case");
      }
      nextToken();
      FormulaNode condition = parseExpression();
      if (condition.isMissing()) {
         error("ParserError_FactorExpected");
      }
      if (token.tokenType != TokenType.NEWLINE) {
         error("ParserError_NewLineExpected");
      }
      // Blank lines between the selector line and the first Case are skipped.
      do {
         nextToken();
      } while(token.tokenType == TokenType.NEWLINE);
      CompositeNode cases = new CompositeNode(token, TokenType.CASE_BLOCK);
      boolean hasDefault = false;
      // Case Else ends the loop, so it can only be the last case; any Case after it is left
      // unparsed and then fails the End Select check.
      while(token.tokenType == TokenType.CASE && !hasDefault) {
         FormulaNode caseToken = token;
         nextToken();
         if (token.tokenType == TokenType.ELSE) {
            hasDefault = true;
            nextToken();
            if (token.tokenType != TokenType.NEWLINE) {
               error("ParserError_NewLineExpected");
            }
            nextToken();
            cases.addChild(ConditionalNode.createCaseElse(caseToken, parseBlock()));
         }
         else {
            // A single Case line may list several comma-separated values.
            FormulaNode caseExpression = parseExpressionList((CompositeNode) null);
            if (caseExpression.isMissing()) {
               error("ParserError_FactorExpected");
            }
            if (token.tokenType != TokenType.NEWLINE) {
               error("ParserError_NewLineExpected");
            }
            nextToken();
            cases.addChild(ConditionalNode.createCase(caseToken, caseExpression, parseBlock()));
         }
      }
      if (token.tokenType != TokenType.END) {
         fail("ParserError_KeywordPhraseExpected", "end select");
      }
      nextToken();
      if (token.tokenType != TokenType.SELECT) {
         fail("ParserError_KeywordExpected", "select");
      }
      // The span ends at the closing Select keyword, which is consumed afterward.
      ConditionalNode result = ConditionalNode.create(selectToken , condition, cases);
      result.end = token.end;
      nextToken();
      return result;
   }

   private FormulaNode parseFor() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.FOR);
      FormulaNode loop = token;
      nextToken();
      if (token.tokenType != TokenType.IDENTIFIER) {
         error("ParserError_VarNameExpected");
      }
      VariableReferenceNode var = (VariableReferenceNode)token;
      nextToken();
      if (token.tokenType != TokenType.EQ) {
         error("ParserError_EqualSignExpected");
      }
      nextToken();
      // The start, end and step values are parsed with parseSimpleExpression, not parseExpression.
      FormulaNode first = parseSimpleExpression();
      if (first.isMissing()) {
         error("ParserError_FactorExpected");
      }
      if (token.tokenType != TokenType.TO) {
         fail("ParserError_KeywordExpected", "to");
      }
      nextToken();
      FormulaNode last = parseSimpleExpression();
      if (last.isMissing()) {
         error("ParserError_FactorExpected");
      }
      // step stays null when no STEP clause is given.
      FormulaNode step = null;
      if (token.tokenType == TokenType.STEP) {
         nextToken();
         step = parseSimpleExpression();
         if (step.isMissing()) {
            error("ParserError_FactorExpected");
         }
      }
      if (token.tokenType != TokenType.NEWLINE) {
         error("ParserError_NewLineExpected");
      }
      nextToken();
      FormulaNode statement = parseBlock();
      if (token.tokenType != TokenType.NEXT) {
         fail("ParserError_KeywordExpected", "next");
      }
      nextToken();
      // The variable after Next is optional; when given it must match the loop variable, ignoring
      // case with LOCALE, so "For I ... Next i" is accepted.
      if (token.tokenType == TokenType.IDENTIFIER) {
         if (!StringUtil2.equalsIgnoreCase(((VariableReferenceNode)token).getName(), var.getName(), LOCALE)) {
            error("ParserError_UnmatchedForAndNextVariables");
         }
         nextToken();
      }
      // The RangeLoopNode, holding the variable, bounds and step, becomes the condition of a
      // ConditionalNode whose body is the loop block.
      return ConditionalNode.create(loop, new RangeLoopNode(loop, var, first, last, step), statement);
   }

   private FormulaNode parseWhile() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.WHILE);
      FormulaNode loop = token;
      nextToken();
      FormulaNode expression = parseExpression();
      if (expression.isMissing()) {
         error("ParserError_FactorExpected");
      }
      if (token.tokenType != TokenType.NEWLINE) {
         error("ParserError_NewLineExpected");
      }
      nextToken();
      FormulaNode statement = parseBlock();
      if (token.tokenType != TokenType.WEND) {
         fail("ParserError_KeywordExpected", "wend");
      }
      ConditionalNode result = ConditionalNode.createWhile(loop, expression, statement);
      result.end = token.end;
      nextToken();
      return result;
   }

   private FormulaNode parseDoLoop() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.DO);
      FormulaNode doLoopToken = token;
      nextToken();
      // Two forms are accepted: a test at the top ("Do While|Until expr", body, "Loop") and a test
      // at the bottom ("Do", body, "Loop While|Until expr").
      boolean hasUntil = token.tokenType == TokenType.UNTIL;
      if (token.tokenType == TokenType.WHILE || hasUntil) {
         nextToken();
         FormulaNode expression = parseExpression();
         if (expression.isMissing()) {
            error("ParserError_FactorExpected");
         }
         if (token.tokenType != TokenType.NEWLINE) {
            error("ParserError_NewLineExpected");
         }
         // Until is turned into While by negation, so "Do Until x > 3" loops while Not (x > 3),
         // and the loop node only ever repeats on a true condition.
         FormulaNode condition = hasUntil? new UnaryNode(expression, TokenType.NOT, expression) : expression;
         nextToken();
         ConditionalNode result = ConditionalNode.createDoLoop(doLoopToken, condition, parseBlock());
         if (token.tokenType != TokenType.LOOP) {
            fail("ParserError_KeywordExpected", "loop");
         }
         result.end = token.end;
         nextToken();
         return result;
      } else if (token.tokenType != TokenType.NEWLINE) {
         fail("ParserError_KeywordExpected", "while");
         return null;
      }
      // Bottom-test form: the Do keyword must be followed directly by a newline.
      nextToken();
      FormulaNode statement = parseBlock();
      if (token.tokenType != TokenType.LOOP) {
         fail("ParserError_KeywordExpected", "loop");
      }
      nextToken();
      boolean hasTest = token.tokenType == TokenType.UNTIL;
      if (token.tokenType != TokenType.WHILE && !hasTest) {
         fail("ParserError_KeywordExpected", "while");
      }
      nextToken();
      FormulaNode expression = parseExpression();
      if (expression.isMissing()) {
         error("ParserError_FactorExpected");
      }
      // The bottom-test Until is negated in the same way as the top-test form.
      FormulaNode test = hasTest? new UnaryNode(expression, TokenType.NOT, expression) : expression;
      return ConditionalNode.createDoWhile(doLoopToken, statement, test);
   }

   private FormulaNode parseExit() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.EXIT);
      FormulaNode exitToken = token;
      TokenType result = TokenType.EXIT_NONE;
      nextToken();
      // The token after Exit selects the exit kind. The branch that produces EXIT_FUNCTION is
      // accepted only when the context uses Basic syntax, and any other token fails.
      switch (token.tokenType.getCode()) {
         case 12 :
            if (!FormulaContext.current().isBasicSyntax()) {
               fail("ParserError_KeywordExpected", "do");
            }
            result= TokenType.EXIT_FUNCTION;
            break;
         case 73: result= TokenType.EXIT_DO; break;
         case 74: result= TokenType.EXIT_FOR; break;
         default : fail("ParserError_KeywordExpected", "do"); break;
      }
      // The node's span ends at the second keyword, which is then consumed.
      LoopNode node = new LoopNode(exitToken, result);
      node.end = token.end;
      nextToken();
      return node;
   }

   private FormulaNode parseIf() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.IF);
      FormulaNode ifNode = token;
      CompositeNode newNode = new CompositeNode(ifNode, TokenType.IF_BLOCK);
      nextToken();
      FormulaNode expression = parseExpression();
      if (expression.isMissing()) {
         error("ParserError_FactorExpected");
      }
      if (token.tokenType != TokenType.THEN) {
         fail("ParserError_KeywordExpected", "then");
      }
      nextToken();
      // Anything other than a newline after Then selects the single-line form: its statements are
      // joined by colons only, end at the line break, may be followed by an Else on the same line,
      // and need no End If.
      boolean singleLineIf = token.tokenType != TokenType.NEWLINE;
      if (singleLineIf) {
         newNode.addChild(ConditionalNode.create(ifNode, expression, parseBlockBody(singleLineIf)));
         if (token.tokenType == TokenType.ELSE) {
            FormulaNode elseNode = token;
            nextToken();
            // An Else branch is stored as a conditional whose condition is the constant TRUE, so
            // the branches can be tried in order and the last one always matches.
            newNode.addChild(ConditionalNode.create(elseNode, new ValueNode2(elseNode, BooleanValue.TRUE), parseBlockBody(singleLineIf)));
         }
      }
      else {
         nextToken();
         newNode.addChild(ConditionalNode.create(ifNode, expression, parseBlockBody(singleLineIf)));
         // Multi-line form: any number of ElseIf branches, each with its own Then and newline, are
         // added to the IF_BLOCK in source order.
         while(token.tokenType == TokenType.ELSEIF) {
            FormulaNode elseNode = token;
            nextToken();
            FormulaNode elseIfExpression = parseExpression();
            if (elseIfExpression.isMissing()) {
               error("ParserError_FactorExpected");
            }
            if (token.tokenType != TokenType.THEN) {
               fail("ParserError_KeywordExpected", "then");
            }
            nextToken();
            if (token.tokenType != TokenType.NEWLINE) {
               error("ParserError_NewLineExpected");
            }
            nextToken();
            newNode.addChild(ConditionalNode.create(elseNode, elseIfExpression, parseBlockBody(singleLineIf)));
         }
         if (token.tokenType == TokenType.ELSE) {
            FormulaNode elseNode = token;
            nextToken();
            if (token.tokenType != TokenType.NEWLINE) {
               error("ParserError_NewLineExpected");
            }
            nextToken();
            newNode.addChild(ConditionalNode.create(elseNode, new ValueNode2(elseNode, BooleanValue.TRUE), parseBlockBody(singleLineIf)));
         }
         // Only the multi-line form needs End If, and only it sets the block's end span.
         if (token.tokenType != TokenType.END) {
            fail("ParserError_KeywordPhraseExpected", "end if");
         }
         nextToken();
         if (token.tokenType != TokenType.IF) {
            fail("ParserError_KeywordExpected", "if");
         }
         newNode.end = token.end;
         nextToken();
      }
      return newNode;
   }

   @Override
   FormulaNode parseOperand() throws FormulaException2 {
      // These token types are used as operands as they are and consumed; parenthesised groups and
      // function calls get their own parsers, and anything else is wrapped without advancing.
      switch (token.tokenType.getCode()) {
         case 1 :
         case 7 :
         case 14 : {
            FormulaNode operand = token;
            nextToken();
            return operand;
         }
         case 31:
            return parseParenthesized();

         case 8:
            return parseCallExpression((FunctionCallNode)token);
      }
      return FormulaNode.wrap(token);

   }

   private FormulaNode parseParenthesized() throws FormulaException2 {
      Assert.check(token.tokenType == TokenType.LPAREN);
      // The expression's span is widened to include both parentheses, so later error positions
      // cover "(a + b)" as a whole.
      int savepos = token.start;
      nextToken();
      FormulaNode expression = parseExpression();
      if (token.tokenType != TokenType.RPAREN) {
         error("ParserError_RParenthesisExpected");
      }
      expression.start = savepos;
      expression.end = token.end;
      nextToken();
      return expression;
   }
}
