/*
 * Splits formula text into tokens one at a time and leaves each token in currentToken as an
 * expression node for the parsers that create returns. advance keeps a two-character window,
 * currentChar and nextChar, and shifts scanner positions along with it, so each token records
 * start and end indices in the text. scanToken dispatches on the current character, either to
 * single-symbol nodes or to readers for strings, dates, field references, numbers and identifiers.
 * Identifiers are resolved against the static keyword tables, the user function declarations and
 * the environment's function manager. Malformed literals and unknown fields raise FormulaException
 * through throwParseError, which carries the current token.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.Locale;

abstract class TokenText implements Evaluable
{
  final FormulaEnvironment environment;
  final String text;
  /**
   * The most recently scanned token; each new token is built from it, and errors report it as
   * their location.
   */
  ExpressionNode currentToken;
  String tokenText = null;
  StringBuffer tokenBuffer = new StringBuffer();
  /**
   * Scanner position paired with currentChar; scanToken copies it into each token's startIndex and
   * endIndex.
   */
  int previousChar = 0;
  /**
   * lookahead is the source position right after nextChar was read; advance moves lookahead into
   * nextPreviousChar and that into previousChar, so positions stay in step with the characters.
   */
  int nextPreviousChar = 0;
  int lookahead = 0;
  /**
   * Must be assigned before the first advance, which reads from it until the end has been reached.
   */
  StringScanner charSource;
  /**
   * Both start as spaces, so the first skipWhitespace call advances at least twice and fills the
   * window with real input.
   */
  char currentChar = ' ';
  char nextChar = ' ';
  /**
   * Set once the source returns 0; from then on advance feeds 0 into nextChar.
   */
  boolean endOfInput = false;
  /**
   * Declarations looked up by lowercased name in matchUserFunction.
   */
  DeclarationTable userFunctions = new DeclarationTable();
  boolean exitFlag = false;
  boolean numberFlag = false;
  /**
   * Keys are lowercase words filled once in the static block; readIdentifier lowercases before
   * every lookup, so keywords match in any case.
   */
  static final NameTable variableTypeKeywords;
  static final NameTable declarationKeywords;
  static final NameTable operatorKeywords;
  static final BooleanValueCache booleanLiterals;

  /**
   * Syntax code 0 gives FormulaParser and 1 gives FormulaParser2; any other code returns null, so
   * callers must handle a null result.
   */
  public static Evaluable create(FormulaEnvironment environment)
  {
    switch (environment.getFormulaInfo().getSyntax().getCode())
    {
    case 0:
      return new FormulaParser(environment);
    case 1:
      return new FormulaParser2(environment);
    }
    return null;
  }

  TokenText(FormulaEnvironment environment)
  {
    this.environment = environment;
    this.text = this.environment.getFormulaInfo().getText();
    this.currentToken = ExpressionNode.fromText(this.text);
  }

  public abstract ExpressionNode evaluate() throws FormulaException;

  void scanToken() throws FormulaException
  {
    // Whitespace is skipped first, so a token's start index never includes leading blanks.
    skipWhitespace();
    this.currentToken = ExpressionNode.newRoot(this.currentToken);
    this.currentToken.startIndex = this.previousChar;
    this.tokenText = "";
    this.tokenBuffer.setLength(0);
    // Each recognised branch consumes exactly the token's characters; an unknown character leaves
    // a bare root node and is not consumed.
    switch (this.currentChar)
    {
    // No advance here, so once input is used up every further call returns END_OF_INPUT again.
    case '\000':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.END_OF_INPUT);
      break;
    case '$':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.DOLLAR);
      advance();
      break;
    case '^':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.CARET);
      advance();
      break;
    case '*':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.ASTERISK);
      advance();
      break;
    case '(':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LEFT_PAREN);
      advance();
      break;
    case ')':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.RIGHT_PAREN);
      advance();
      break;
    case '-':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.MINUS);
      advance();
      break;
    case '+':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.PLUS);
      advance();
      break;
    case ',':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.COMMA);
      advance();
      break;
    case '/':
      // Two slashes start a line comment, which is skipped up to the newline before scanning
      // restarts, so the caller gets the token after the comment with its own start index.
      if (this.nextChar == '/')
      {
        skipComment();
        scanToken();
      }
      else
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.SLASH);
        advance();
      }

      break;
    case '.':
      // A dot begins a number only before a digit, as in .5; a lone dot is left unconsumed as a
      // bare root node.
      if (Character.isDigit(this.nextChar))
        readNumber();
      else
        this.currentToken = ExpressionNode.newRoot(this.currentToken);
      break;
    case ';':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.SEMICOLON);
      advance();
      break;
    case ':':
      // A two-character operator advances once here and once more after the branch, so ':='
      // consumes two characters and ':' only one.
      if (this.nextChar == '=')
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.ASSIGN);
        advance();
      }
      else
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.COLON);
      }
      advance();
      break;
    case '=':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.EQUAL);
      advance();
      break;
    case '<':
      // '<=' and '<>' consume two characters, and plain '<' one, through the shared advance after
      // the branch.
      if (this.nextChar == '=')
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LESS_OR_EQUAL);
        advance();
      }
      else if (this.nextChar == '>')
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.NOT_EQUAL);
        advance();
      }
      else
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LESS_THAN);
      }
      advance();
      break;
    case '>':
      if (this.nextChar == '=')
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.GREATER_OR_EQUAL);
        advance();
      }
      else
      {
        this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.GREATER_THAN);
      }
      advance();
      break;
    case '#':
      readDateLiteral();
      break;
    case '\\':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.BACKSLASH);
      advance();
      break;
    case ']':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.RIGHT_BRACKET);
      advance();
      break;
    case '&':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.AMPERSAND);
      advance();
      break;
    case '[':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.LEFT_BRACKET);
      advance();
      break;
    case '%':
      this.currentToken = new SimpleNode(this.currentToken, ExpressionKind.PERCENT);
      advance();
      break;
    case '{':
      readFieldReference();
      break;
    case '\'':
    case '"':
      readStringLiteral();
      break;
    default:
      if (Character.isDigit(this.currentChar))
        readNumber();
      else if ((Character.isLetter(this.currentChar)) || (this.currentChar == '_'))
        readIdentifier();
      else
        this.currentToken = ExpressionNode.newRoot(this.currentToken);
      break;
    }
    // previousChar now belongs to the first character after the token, so endIndex is exclusive.
    this.currentToken.endIndex = this.previousChar;
  }

  void skipWhitespace()
  {
    // Only space, newline and tab are skipped; this also consumes the newline that advance inserts
    // at end of input, leaving currentChar at 0.
    while ((this.currentChar == ' ') || (this.currentChar == '\n') || (this.currentChar == '\t'))
      advance();
  }

  void skipComment()
  {
    // Stops on the newline without consuming it; skipWhitespace in the following scanToken call
    // removes it.
    while ((this.currentChar != '\n') && (this.currentChar != 0))
      advance();
  }

  void readStringLiteral()
    throws FormulaException
  {
    // c is the opening delimiter, and only the same character closes the literal.
    char c = this.currentChar;
    advance();
    // A doubled delimiter stands for one delimiter character inside the literal.
    while ((this.currentChar != '\n') && ((this.currentChar != c) || (this.nextChar == c)))
    {
      this.tokenBuffer.append(this.currentChar);
      if (this.currentChar == c)
        advance();
      advance();
    }
    // A literal cannot span lines: reaching a newline, including the one added at end of input,
    // raises an error naming the missing delimiter.
    if (this.currentChar == c)
    {
      this.tokenText = this.tokenBuffer.toString();
      advance();
      this.currentToken.endIndex = this.previousChar;
      this.currentToken = new FormulaConstant(this.currentToken, StringValue.fromString(this.tokenText));
    }
    else
    {
      this.currentToken.endIndex = this.previousChar;
      this.currentToken = ExpressionNode.newRoot(this.currentToken);
      throwError(c == '"' ? "ParserError_QuoteExpected" : "ParserError_ApostropheExpected");
    }
  }

  void readDateLiteral()
    throws FormulaException
  {
    char c = '#';
    advance();
    // The doubled-delimiter rule of string literals applies here too, so ## inside the literal
    // stands for one #.
    while ((this.currentChar != '\n') && ((this.currentChar != c) || (this.nextChar == c)))
    {
      this.tokenBuffer.append(this.currentChar);
      if (this.currentChar == c)
        advance();
      advance();
    }
    if (this.currentChar == c)
    {
      this.tokenText = this.tokenBuffer.toString();
      advance();
      this.currentToken.endIndex = this.previousChar;
      // Parsing always uses US conventions; a null result becomes a DateTimeLiteralParsingFailed
      // error.
      DateTimeValue value = parseDateTime(this.tokenText);
      if (value == null)
      {
        this.currentToken = ExpressionNode.newRoot(this.currentToken);
        throwError("ParserError_DateTimeLiteralParsingFailed");
      }
      else
      {
        this.currentToken = new FormulaConstant(this.currentToken, value);
      }
    }
    else
    {
      this.currentToken.endIndex = this.previousChar;
      this.currentToken = ExpressionNode.newRoot(this.currentToken);
      throwError("ParserError_HashSignExpected");
    }
  }

  void readFieldReference()
    throws FormulaException
  {
    advance();
    // Field names have no escapes: everything up to the first } is taken literally, and a newline
    // before it means the brace is missing.
    while ((this.currentChar != '}') && (this.currentChar != '\n'))
    {
      this.tokenBuffer.append(this.currentChar);
      advance();
    }
    if (this.currentChar == '}')
    {
      this.tokenText = this.tokenBuffer.toString();
      advance();
      this.currentToken.endIndex = this.previousChar;
      // The text between the braces is resolved by the formula client; null means there is no such
      // field.
      OperandField field = this.environment.getFormulaClient().getFieldByFormulaForm(this.tokenText);
      if (field == null)
      {
        this.currentToken = ExpressionNode.newRoot(this.currentToken);
        throwError("ParserError_InvalidField");
      }
      else
      {
        this.currentToken = new SimpleFieldExpression(this.currentToken, field);
      }
    }
    else
    {
      this.currentToken.endIndex = this.previousChar;
      this.currentToken = ExpressionNode.newRoot(this.currentToken);
      throwError("ParserError_RBraceExpected");
    }
  }

  void readNumber()
  {
    double value = 0.0D;
    // Integer and fraction digits accumulate into one whole number, while scale counts the
    // fraction digits as a power of ten.
    while (Character.isDigit(this.currentChar))
    {
      value = value * 10.0D + (this.currentChar - '0');
      advance();
    }
    double scale = 1.0D;
    if (this.currentChar == '.')
    {
      advance();
      while (Character.isDigit(this.currentChar))
      {
        value = value * 10.0D + (this.currentChar - '0');
        scale *= 10.0D;
        advance();
      }
    }
    // The constant receives the number times 100: for 12.5, value is 125 and scale 10, giving 100
    // / 10 * 125 = 1250; for 7. the scale stays 1, giving 700. There is no exponent form, so 1e3
    // scans as 1 followed by the identifier e3.
    this.currentToken = new FormulaConstant(this.currentToken, NumberValue.fromScaledDouble(100.0D / scale * value));
  }

  void readIdentifier()
  {
    // A do-while is enough because scanToken calls this only when currentChar is a letter or
    // underscore.
    do
    {
      this.tokenBuffer.append(this.currentChar);
      advance();
    }
    while ((this.currentChar == '_') || (Character.isLetterOrDigit(this.currentChar)));
    this.tokenText = this.tokenBuffer.toString();
    this.currentToken.endIndex = this.previousChar;
    // The English locale keeps the lowercasing independent of the default locale.
    String lowerCaseText = this.tokenText.toLowerCase(Locale.ENGLISH);
    // Order sets precedence: keywords, then boolean literals, then user functions, then built-in
    // functions. A user function therefore hides a built-in with the same name but never a
    // keyword, and anything unmatched becomes a NamedNode that keeps the original spelling.
    if ((!matchKeyword(lowerCaseText)) && (!matchBooleanLiteral(lowerCaseText)) && (!matchUserFunction(lowerCaseText)) && (!matchFunction(this.tokenText, lowerCaseText)))
      this.currentToken = new NamedNode(this.currentToken, this.tokenText);
  }

  /**
   * Returns the name carried by a variable, named or function-call node, or null for any other
   * node.
   */
  static String getName(ExpressionNode node)
  {
    if ((node instanceof VariableNode))
      return ((VariableNode)node).name;
    if ((node instanceof NamedNode))
      return ((NamedNode)node).name;
    if ((node instanceof FunctionCallNode))
      return ((FunctionCallNode)node).functionName;
    return null;
  }

  boolean matchKeyword(String name)
  {
    // Only operator and variable-type words become keyword tokens here; declaration words such as
    // dim are not checked and fall through to the later lookups.
    ExpressionKind kind = operatorKeywords.get(name);
    if (kind == null)
      kind = variableTypeKeywords.get(name);
    if (kind == null)
      return false;
    this.currentToken = new SimpleNode(this.currentToken, kind);
    return true;
  }

  boolean matchBooleanLiteral(String name)
  {
    BooleanValue value = booleanLiterals.get(name);
    if (value == null)
      return false;
    this.currentToken = new FormulaConstant(this.currentToken, value);
    return true;
  }

  /**
   * Operator words and boolean literals are reserved in every syntax, variable-type words unless
   * the syntax is basicSyntax, and declaration words unless it is crystalSyntax.
   */
  static boolean isReservedWord(String name, FormulaInfo.Syntax formulaKind)
  {
    if (operatorKeywords.get(name) != null)
      return true;
    if (booleanLiterals.get(name) != null)
      return true;
    if ((formulaKind != FormulaInfo.Syntax.basicSyntax) && (variableTypeKeywords.get(name) != null))
      return true;
    if ((formulaKind != FormulaInfo.Syntax.crystalSyntax) && (declarationKeywords.get(name) != null))
      return true;
    return false;
  }

  boolean matchFunction(String name, String lowerCaseName)
  {
    // Built-in lookup here always uses crystalSyntax; matchFunctionWithType takes the syntax as an
    // argument.
    return matchFunctionWithType(name, lowerCaseName, FormulaInfo.Syntax.crystalSyntax);
  }

  boolean matchFunctionWithType(String name, String lowerCaseName, FormulaInfo.Syntax formulaKind)
  {
    FormulaSymbol function = this.environment.getFormulaService().getFunctionManager().findFunction(lowerCaseName, formulaKind);
    if (function == null)
      return false;
    // The node keeps the name as written, while the lookup used the lowercased form.
    this.currentToken = new FunctionCallNode(this.currentToken, name, function);
    return true;
  }

  boolean matchUserFunction(String name)
  {
    VariableNode declaration = this.userFunctions.getDeclaration(name);
    if (declaration == null)
      return false;
    // A new node is built from the declaration's name, kinds and flags each time, so the stored
    // declaration itself never enters the token stream.
    this.currentToken = new VariableNode(this.currentToken, declaration.name, declaration.kind2, declaration.valueType2, false, declaration.isReturnVariable, declaration.isReturnValue);
    return true;
  }

  void advance()
  {
    this.previousChar = this.nextPreviousChar;
    this.currentChar = this.nextChar;
    this.nextPreviousChar = this.lookahead;
    // After the end, nextChar stays 0, so the input always ends in a newline followed by 0. For an
    // empty text, the first scanToken treats that newline as whitespace and then returns
    // END_OF_INPUT.
    if (this.endOfInput)
    {
      this.nextChar = 0;
    }
    else
    {
      this.nextChar = this.charSource.readChar();
      this.lookahead = this.charSource.getPosition();
      // A newline replaces the first 0 so that the literal and comment loops, which stop on
      // newline, always terminate.
      if (this.nextChar == 0)
      {
        this.nextChar = '\n';
        this.endOfInput = true;
      }
    }
  }

  void throwError(String messageKey)
    throws FormulaException
  {
    // No argument is given, so the message receives a single null argument.
    throwParseError(messageKey, null);
  }

  void throwParseError(String messageKey, String argument)
    throws FormulaException
  {
    // Keys are compared by reference, which matches when callers pass the same string literals.
    // For these three errors on an identifier token, the function manager is asked which external
    // library is expected to supply that name; if there is one, the error becomes UFLNotFound with
    // the library name as its argument.
    if (((messageKey == "ParserError_FactorExpected") || (messageKey == "ParserError_EndOfExprExpected") || (messageKey == "ParserError_FunctionNameExpected")) && (this.currentToken.kind == ExpressionKind.IDENTIFIER))
    {
      String libraryName = this.environment.getFormulaService().getFunctionManager().getExpectedExternalFunctionLibrary(((NamedNode)this.currentToken).name);
      if (libraryName != null)
      {
        messageKey = "ParserError_UFLNotFound";
        argument = libraryName;
      }
    }
    // The current token goes into the exception so the error can be placed in the text.
    throw new FormulaException(ErrorMessages.getResources(), messageKey, new String[] { argument }, this.environment, this.currentToken);
  }

  static DateTimeValue parseDateTime(String text)
  {
    DateTimeParser parser = DateTimeParser.getInstance(Locale.US);
    DateTimeValue value = parser.parse(text, true, true);
    if (value == null)
      return null;
    return value;
  }

  static
  {
    variableTypeKeywords = new NameTable();
    variableTypeKeywords.put("numbervar", ExpressionKind.NUMBER);
    variableTypeKeywords.put("currencyvar", ExpressionKind.CURRENCY);
    variableTypeKeywords.put("booleanvar", ExpressionKind.BOOLEAN);
    variableTypeKeywords.put("datevar", ExpressionKind.DATE);
    variableTypeKeywords.put("timevar", ExpressionKind.TIME);
    variableTypeKeywords.put("datetimevar", ExpressionKind.DATE_TIME);
    variableTypeKeywords.put("stringvar", ExpressionKind.STRING);
    // array and default sit with the variable-type words and share their reserved-word rule.
    variableTypeKeywords.put("array", ExpressionKind.ARRAY);
    variableTypeKeywords.put("default", ExpressionKind.DEFAULT);
    declarationKeywords = new NameTable();
    declarationKeywords.put("dim", ExpressionKind.DIM);
    declarationKeywords.put("as", ExpressionKind.AS);
    declarationKeywords.put("number", ExpressionKind.NUMBER);
    declarationKeywords.put("double", ExpressionKind.NUMBER);
    declarationKeywords.put("currency", ExpressionKind.CURRENCY);
    declarationKeywords.put("boolean", ExpressionKind.BOOLEAN);
    declarationKeywords.put("date", ExpressionKind.DATE);
    declarationKeywords.put("time", ExpressionKind.TIME);
    declarationKeywords.put("datetime", ExpressionKind.DATE_TIME);
    declarationKeywords.put("string", ExpressionKind.STRING);
    declarationKeywords.put("elseif", ExpressionKind.ELSE_IF);
    declarationKeywords.put("end", ExpressionKind.END);
    declarationKeywords.put("until", ExpressionKind.UNTIL);
    declarationKeywords.put("wend", ExpressionKind.WEND);
    declarationKeywords.put("next", ExpressionKind.NEXT);
    declarationKeywords.put("rem", ExpressionKind.REM);
    declarationKeywords.put("let", ExpressionKind.LET);
    declarationKeywords.put("call", ExpressionKind.CALL);
    operatorKeywords = new NameTable();
    operatorKeywords.put("shared", ExpressionKind.SHARED);
    operatorKeywords.put("global", ExpressionKind.GLOBAL);
    operatorKeywords.put("local", ExpressionKind.LOCAL);
    operatorKeywords.put("range", ExpressionKind.RANGE);
    operatorKeywords.put("not", ExpressionKind.NOT);
    operatorKeywords.put("to", ExpressionKind.TO);
    // The underscore variants are separate keywords; each scans as one identifier because
    // readIdentifier accepts underscores.
    operatorKeywords.put("_to", ExpressionKind.UNDERSCORE_TO);
    operatorKeywords.put("to_", ExpressionKind.TO_UNDERSCORE);
    operatorKeywords.put("_to_", ExpressionKind.UNDERSCORE_TO_UNDERSCORE);
    operatorKeywords.put("upto", ExpressionKind.UP_TO);
    operatorKeywords.put("upto_", ExpressionKind.UP_TO_UNDERSCORE);
    operatorKeywords.put("upfrom", ExpressionKind.UP_FROM);
    operatorKeywords.put("upfrom_", ExpressionKind.UP_FROM_UNDERSCORE);
    operatorKeywords.put("is", ExpressionKind.IS);
    operatorKeywords.put("in", ExpressionKind.IN);
    operatorKeywords.put("and", ExpressionKind.AND);
    operatorKeywords.put("or", ExpressionKind.OR);
    operatorKeywords.put("xor", ExpressionKind.XOR);
    operatorKeywords.put("eqv", ExpressionKind.EQV);
    operatorKeywords.put("imp", ExpressionKind.IMP);
    operatorKeywords.put("mod", ExpressionKind.MOD);
    operatorKeywords.put("if", ExpressionKind.IF);
    operatorKeywords.put("then", ExpressionKind.THEN);
    operatorKeywords.put("else", ExpressionKind.ELSE);
    operatorKeywords.put("do", ExpressionKind.DO);
    operatorKeywords.put("for", ExpressionKind.FOR);
    operatorKeywords.put("while", ExpressionKind.WHILE);
    operatorKeywords.put("exit", ExpressionKind.EXIT);
    operatorKeywords.put("step", ExpressionKind.STEP);
    operatorKeywords.put("select", ExpressionKind.SELECT);
    operatorKeywords.put("case", ExpressionKind.CASE);
    operatorKeywords.put("startswith", ExpressionKind.STARTS_WITH);
    operatorKeywords.put("like", ExpressionKind.LIKE);
    operatorKeywords.put("redim", ExpressionKind.REDIM);
    operatorKeywords.put("preserve", ExpressionKind.PRESERVE);
    operatorKeywords.put("function", ExpressionKind.FUNCTION);
    operatorKeywords.put("optional", ExpressionKind.OPTIONAL);
    operatorKeywords.put("option", ExpressionKind.OPTION);
    operatorKeywords.put("loop", ExpressionKind.LOOP);
    operatorKeywords.put("isnull", ExpressionKind.IS_NULL);
    booleanLiterals = new BooleanValueCache();
    // Four spellings map to two values, with yes and no meaning true and false.
    booleanLiterals.put("true", BooleanValue.TRUE);
    booleanLiterals.put("false", BooleanValue.FALSE);
    booleanLiterals.put("yes", BooleanValue.TRUE);
    booleanLiterals.put("no", BooleanValue.FALSE);
  }
}
