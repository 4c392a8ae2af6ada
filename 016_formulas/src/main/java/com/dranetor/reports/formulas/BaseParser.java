package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Base class for Crystal and Basic syntax parsers. This class does most of the work of converting 
 * formula text into an expression tree, which it returns from {@link #parse}.
 */
abstract class BaseParser implements FormulaParser2
{
  /** Registry of names that represent Crystal Syntax objects and should be parsed into ExpressionNodeType objects. */
  static final ExpressionNodeTypeRegistry crystalTypes = new ExpressionNodeTypeRegistry();

  /** Registry of names that represent Basic Syntax objects and should be parsed into ExpressionNodeType objects. */
  static final ExpressionNodeTypeRegistry basicKeywords;

  /** Registry of names that represent objects common to both Crystal and Basic syntax and should be parsed into ExpressionNodeType objects. */
  static final ExpressionNodeTypeRegistry commonKeywords;

  /** Registry of names that should be parsed into literal values. */
  static final LiteralTable literals;

  static
  {
    // Names that represent Crystal Syntax types
    crystalTypes.register("numbervar",  ExpressionNodeType.NumberVar);
    crystalTypes.register("currencyvar",  ExpressionNodeType.CurrencyVar);
    crystalTypes.register("booleanvar",  ExpressionNodeType.BooleanVar);
    crystalTypes.register("datevar",  ExpressionNodeType.DateVar);
    crystalTypes.register("timevar",  ExpressionNodeType.TimeVar);
    crystalTypes.register("datetimevar",  ExpressionNodeType.DateTimeVar);
    crystalTypes.register("stringvar",  ExpressionNodeType.StringVar);
    crystalTypes.register("array",  ExpressionNodeType.ArrayDecl);
    crystalTypes.register("default",  ExpressionNodeType.Default);

    // Names that represent Basic Syntax keywords and types
    basicKeywords = new ExpressionNodeTypeRegistry();
    basicKeywords.register("dim",  ExpressionNodeType.DimVar);
    basicKeywords.register("as",  ExpressionNodeType.As);
    // "number" and "double" both map to NumberVar.
    basicKeywords.register("number",  ExpressionNodeType.NumberVar);
    basicKeywords.register("double",  ExpressionNodeType.NumberVar);
    basicKeywords.register("currency",  ExpressionNodeType.CurrencyVar);
    basicKeywords.register("boolean",  ExpressionNodeType.BooleanVar);
    basicKeywords.register("date",  ExpressionNodeType.DateVar);
    basicKeywords.register("time",  ExpressionNodeType.TimeVar);
    basicKeywords.register("datetime",  ExpressionNodeType.DateTimeVar);
    basicKeywords.register("string",  ExpressionNodeType.StringVar);
    basicKeywords.register("elseif",  ExpressionNodeType.ElseIf);
    basicKeywords.register("end",  ExpressionNodeType.End);
    basicKeywords.register("until",  ExpressionNodeType.Until);
    basicKeywords.register("wend",  ExpressionNodeType.Wend);
    basicKeywords.register("next",  ExpressionNodeType.NextIteration);
    basicKeywords.register("rem",  ExpressionNodeType.Rem);
    basicKeywords.register("let",  ExpressionNodeType.Let);
    basicKeywords.register("call",  ExpressionNodeType.BasicSyntaxCall);

    // Names that represent keywords and operations supported in both Crystal and Basic Syntax
    commonKeywords = new ExpressionNodeTypeRegistry();
    commonKeywords.register("shared",  ExpressionNodeType.SharedVar);
    commonKeywords.register("global",  ExpressionNodeType.GlobalVar);
    commonKeywords.register("local",  ExpressionNodeType.LocalVar);
    commonKeywords.register("range",  ExpressionNodeType.RangeDecl);
    commonKeywords.register("not",  ExpressionNodeType.Not);
    commonKeywords.register("to",  ExpressionNodeType.RangeTo);
    commonKeywords.register("_to",  ExpressionNodeType.Range_To);
    commonKeywords.register("to_",  ExpressionNodeType.RangeTo_);
    commonKeywords.register("_to_",  ExpressionNodeType.Range_To_);
    commonKeywords.register("upto",  ExpressionNodeType.RangeUpTo);
    commonKeywords.register("upto_",  ExpressionNodeType.RangeUpTo_);
    commonKeywords.register("upfrom",  ExpressionNodeType.RangeUpFrom);
    commonKeywords.register("upfrom_",  ExpressionNodeType.RangeUpFrom_);
    commonKeywords.register("is",  ExpressionNodeType.Is);
    commonKeywords.register("in",  ExpressionNodeType.In);
    commonKeywords.register("and",  ExpressionNodeType.And);
    commonKeywords.register("or",  ExpressionNodeType.Or);
    commonKeywords.register("xor",  ExpressionNodeType.Xor);
    commonKeywords.register("eqv",  ExpressionNodeType.Eqv);
    commonKeywords.register("imp",  ExpressionNodeType.Imp);
    commonKeywords.register("mod",  ExpressionNodeType.Mod);
    commonKeywords.register("if",  ExpressionNodeType.If);
    commonKeywords.register("then",  ExpressionNodeType.Then);
    commonKeywords.register("else",  ExpressionNodeType.Else);
    commonKeywords.register("do",  ExpressionNodeType.Do);
    commonKeywords.register("for",  ExpressionNodeType.For);
    commonKeywords.register("while",  ExpressionNodeType.While);
    commonKeywords.register("exit",  ExpressionNodeType.Exit);
    commonKeywords.register("step",  ExpressionNodeType.Step);
    commonKeywords.register("select",  ExpressionNodeType.Select);
    commonKeywords.register("case",  ExpressionNodeType.Case);
    commonKeywords.register("startswith",  ExpressionNodeType.StartsWith);
    commonKeywords.register("like",  ExpressionNodeType.Like);
    commonKeywords.register("redim",  ExpressionNodeType.Redim);
    commonKeywords.register("preserve",  ExpressionNodeType.Preserve);
    commonKeywords.register("function",  ExpressionNodeType.CustomFunction);
    commonKeywords.register("optional",  ExpressionNodeType.Optional);
    commonKeywords.register("option",  ExpressionNodeType.Option);
    commonKeywords.register("loop",  ExpressionNodeType.Loop);
    commonKeywords.register("isnull",  ExpressionNodeType.IsNull);

    // Names that represent literals
    literals = new LiteralTable();
    literals.put("true",  BooleanValue.TRUE);
    literals.put("false",  BooleanValue.FALSE);
    // "yes" and "no" are aliases of true and false.
    literals.put("yes",  BooleanValue.TRUE);
    literals.put("no",  BooleanValue.FALSE);
  }


  /** Returns the keywords and literals of the requested syntax, or those of all syntaxes if it is null. */
  static FormulaLanguageObject[] getLanguageObjects(FormulaInfo.Syntax formulaSyntax)
  {
    if (formulaSyntax == null)  {
      return allObjects();
    }

    if (formulaSyntax == FormulaInfo.Syntax.crystalSyntax)  {
      return crystalObjects();
    }

    if (formulaSyntax == FormulaInfo.Syntax.basicSyntax)  {
      return basicObjects();
    }

    // Any syntax other than the two handled ones gives null, not an empty array.
    return null;
  }


  /** Returns all Crystal and Basic objects for purposes of unknown syntax */
  private static FormulaLanguageObject[] allObjects()
  {
    int count =
        commonKeywords.size() +
        crystalTypes.size() +
        basicKeywords.size() +
        literals.size();
    // The array is sized from the registry sizes, so each getNames set must have exactly size()
    // entries or addObjects will overrun or leave null slots. Names shared between registries,
    // such as type words in both syntaxes, appear once per registry.
    FormulaLanguageObject[] legacyFunctionsAndTypes = new FormulaLanguageObject[count];

    int i = 0;
    addObjects(commonKeywords.getNames(), legacyFunctionsAndTypes, i);
    i += commonKeywords.size();
    addObjects(crystalTypes.getNames(), legacyFunctionsAndTypes, i);
    i += crystalTypes.size();
    addObjects(basicKeywords.getNames(), legacyFunctionsAndTypes, i);
    i += basicKeywords.size();
    addObjects(literals.getNames(), legacyFunctionsAndTypes, i);

    return legacyFunctionsAndTypes;
  }

  /** Returns objects for Crystal syntax */
  private static FormulaLanguageObject[] crystalObjects()
  {
    int count =
        commonKeywords.size() +
        crystalTypes.size() +
        literals.size();
    FormulaLanguageObject[] crystalFunctionsAndTypes = new FormulaLanguageObject[count];

    int i = 0;
    addObjects(commonKeywords.getNames(), crystalFunctionsAndTypes, i);
    i += commonKeywords.size();
    addObjects(crystalTypes.getNames(), crystalFunctionsAndTypes, i);
    i += crystalTypes.size();
    addObjects(literals.getNames(), crystalFunctionsAndTypes, i);

    return crystalFunctionsAndTypes;
  }

  /** Returns objects for Basic syntax */
  private static FormulaLanguageObject[] basicObjects()
  {
    // Crystal type keywords are not included here

    int count =
        commonKeywords.size() +
        basicKeywords.size() +
        literals.size();
    FormulaLanguageObject[] basicFunctionsAndTypes = new FormulaLanguageObject[count];

    int i = 0;
    addObjects(commonKeywords.getNames(), basicFunctionsAndTypes,  i);
    i += commonKeywords.size();
    addObjects(basicKeywords.getNames(), basicFunctionsAndTypes, i);
    i += basicKeywords.size();
    addObjects(literals.getNames(), basicFunctionsAndTypes, i);

    return basicFunctionsAndTypes;
  }

  /**
   * Fills consecutive slots from startLoc in the set's iteration order. The caller advances its
   * own index, since startLoc is a local copy.
   */
  private static void addObjects(Set objectNames, FormulaLanguageObject[] fillObjects, int startLoc)
  {
    String currObject;
    Iterator objectsIt = objectNames.iterator();
    while (objectsIt.hasNext())
    {
      currObject = (String) objectsIt.next();
      fillObjects[startLoc++] =  new NamedFormulaObject(currObject);
    }
  }

  /** Creates and returns an appropriate parser for parsing a formula in the specified environment. */
  public static FormulaParser2 create(FormulaEnvironment environment)
  {
    // Syntax value 0 selects the Crystal parser and 1 the Basic-style FormulaParser. Any other
    // value returns null.
    switch (environment.getFormulaInfo().getSyntax().value()) 
    {
    case 0:
      return new CrystalParser(environment);

    case 1:
      return new FormulaParser(environment);

    default:
      return null;
    }
  }


  /** Environment we're parsing this formula in. */
  final FormulaEnvironment environment;
  /** Text we're parsing. */
  final String text;
  /** Expression we've built up so far from this text. */
  ExpressionNode expression;

  /** Text of the token we just read. */
  String tokenText = null;
  /** Buffer for gathering text of a token. */
  StringBuffer buffer = new StringBuffer();
  /** Position of the character we're reading now. */
  int tokenPosition = 0;
  /** Position of the next character after the one we're reading now. */
  int pendingPosition = 0;
  /** Position reported by the source after reading ahead. */
  int readPosition = 0;
  /** Source we read character data from. */
  CharSource source;
  /** The character we're reading now, i.e. first character of the next/current token. */
  char currentChar = ' ';
  /** The next character after the one we're reading now, i.e. second character of the next/current token. */
  char nextChar = ' ';
  /** Flag indicating that we've reached the end of our text. */
  boolean atEnd = false;
  /** Table of special variable names available to the formula we're parsing. */
  VariableTable variables = new VariableTable();
  boolean unusedFlag = false;
  boolean unusedFlag2 = false;


  /** Constructs a new parser for the formula text of the specified environment. */
  BaseParser(FormulaEnvironment environment)
  {
    this.environment = environment;
    // The start node is created from the whole text, and each token node is chained after it by
    // createNext.
    this.text = this.environment.getFormulaInfo().getText();
    this.expression = ExpressionNode.createStart(this.text);
  }

  /** Parses the formula text and returns the resulting expression tree. */
  public abstract ExpressionNode parse()
      throws FormulaException;

  /** Reads in the next token from the text. */
  void nextToken()
      throws FormulaException
  {
    skipWhitespace();

    expression = ExpressionNode.createNext(expression);
    expression.startPosition = tokenPosition;
    tokenText = "";
    buffer.setLength(0);

    switch (currentChar)
    {
      case '\0':
        // At the end of text no advance is made, so repeated calls keep returning EndOfText.
        expression = new OperatorNode(expression, ExpressionNodeType.EndOfText);
        break;

      case '&':
        expression = new OperatorNode(expression, ExpressionNodeType.Ampersand);
        advance();
        break;

      case '<':
        if (nextChar == '=')
        {
          expression = new OperatorNode(expression, ExpressionNodeType.NotGreaterThan);
          advance();
        }
        else if (nextChar == '>')
        {
          expression = new OperatorNode(expression, ExpressionNodeType.NotEqual);
          advance();
        }
        else
        {
          expression = new OperatorNode(expression, ExpressionNodeType.LessThan);
        }

        // This shared advance consumes the '<' itself; the branches above advance once more for
        // two-character operators.
        advance();
        break;

      case '>':
        if (nextChar == '=')
        {
          expression = new OperatorNode(expression, ExpressionNodeType.NotLessThan);
          advance();
        }
        else
        {
          expression = new OperatorNode(expression, ExpressionNodeType.GreaterThan);
        }

        advance();
        break;

      case '=':
        expression = new OperatorNode(expression, ExpressionNodeType.Equal);
        advance();
        break;

      case '+':
        expression = new OperatorNode(expression, ExpressionNodeType.Add);
        advance();
        break;

      case '-':
        expression = new OperatorNode(expression, ExpressionNodeType.Subtract);
        advance();
        break;

      case '*':
        expression = new OperatorNode(expression, ExpressionNodeType.Multiply);
        advance();
        break;

      case '/':
        // "//" starts a comment to the end of the line, and the token after it is read
        // recursively. The node created above is replaced by the recursive call, and the end
        // position is set again when it returns.
        if (nextChar == '/')
        {
          skipComment();
          nextToken();
        }
        else
        {
          expression = new OperatorNode(expression, ExpressionNodeType.Divide);
          advance();
        }

        break;

      case '\\':
        expression = new OperatorNode(expression, ExpressionNodeType.IntegerDivide);
        advance();
        break;

      case '^':
        expression = new OperatorNode(expression, ExpressionNodeType.Power);
        advance();
        break;

      case '(':
        expression = new OperatorNode(expression, ExpressionNodeType.LParenthesis);
        advance();
        break;

      case ')':
        expression = new OperatorNode(expression, ExpressionNodeType.RParenthesis);
        advance();
        break;

      case '"':
      case '\'':
        readStringLiteral();
        break;

      case '#':
        readDateLiteral();
        break;

      case '{':
        readFieldLiteral();
        break;

      case ',':
        expression = new OperatorNode(expression, ExpressionNodeType.Comma);
        advance();
        break;

      case '.':

        // A '.' followed by a digit starts a number such as ".5". Otherwise the dot produces a
        // plain node with no operator type.
        if (Character.isDigit(nextChar))
          readNumber();
        else
          expression = ExpressionNode.createNext(expression);

        break;

      case ';':
        expression = new OperatorNode(expression, ExpressionNodeType.Semicolon);
        advance();
        break;

      case ':':
        if (nextChar == '=')
        {
          expression = new OperatorNode(expression, ExpressionNodeType.Assign);
          advance();
        }
        else
        {
          expression = new OperatorNode(expression, ExpressionNodeType.Colon);
        }

        advance();
        break;

      case '[':
        expression = new OperatorNode(expression, ExpressionNodeType.LBracket);
        advance();
        break;

      case ']':
        expression = new OperatorNode(expression, ExpressionNodeType.RBracket);
        advance();
        break;

      case '%':
        expression = new OperatorNode(expression, ExpressionNodeType.PerCent);
        advance();
        break;

      case '$':
        expression = new OperatorNode(expression, ExpressionNodeType.ToCurrency);
        advance();
        break;

      default:

        if (Character.isDigit(currentChar))
          readNumber();

        else if (Character.isLetter(currentChar) || currentChar == '_')
          readIdentifier();

        else
          expression = ExpressionNode.createNext(expression);

        break;
    }

    expression.endPosition = tokenPosition;
  }


  /** Skips the next run of spaces, newlines, and tabs. */
  void skipWhitespace()
  {
    while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t')
      advance();
  }


  /** Skips a comment, which extends to the next newline or the end of the text. */
  void skipComment()
  {
    while (currentChar != '\n' && currentChar != '\0')
      advance();
  }


  /** builds string literal, which extend from the next quote to the next quote.  */
  void readStringLiteral()
      throws FormulaException
  {
    char quoteType = currentChar;
    advance();
    // A doubled quote inside the literal stands for one quote character. The first quote is
    // appended, then both are skipped, so 'it''s' yields it's. A newline ends the scan, so
    // literals never span lines.
    while (currentChar != '\n' && (currentChar != quoteType || nextChar == quoteType))
    {
      buffer.append(currentChar);
      if (currentChar == quoteType)
        advance();
      advance();
    }

    // The loop only stops at a newline or at a single closing quote, so anything other than the
    // quote here means the literal was left unterminated on its line.
    if (currentChar != quoteType)
    {
      // The end position is recorded and a fresh node is started before failing, so the exception
      // points at the text scanned so far.
      expression.endPosition = tokenPosition;
      expression = ExpressionNode.createNext(expression);
      fail(quoteType == '"' ? "ParserError_QuoteExpected" : "ParserError_ApostropheExpected");
    }
    else
    {
      tokenText = buffer.toString();
      advance();
      expression.endPosition = tokenPosition;
      expression = new ValueNode(expression, StringValue.fromString(tokenText));
    }
  }


  /** builds date literal, which extend from the next '#' to the next '#'.  */
  void readDateLiteral()
      throws FormulaException
  {
    advance();
    // As with strings, "##" inside the literal stands for one '#' character.
    while (currentChar != '\n' && (currentChar != '#' || nextChar == '#'))
    {
      buffer.append(currentChar);
      if (currentChar == '#')
        advance();
      advance();
    }

    if (currentChar != '#')
    {
      expression.endPosition = tokenPosition;
      expression = ExpressionNode.createNext(expression);
      fail("ParserError_HashSignExpected");
    }
    else
    {
      tokenText = buffer.toString();
      advance();
      expression.endPosition = tokenPosition;

      // Now build and return a Date, Time, or Date/Time value
      DateTimeValue dtv = parseDate(tokenText);
      if (dtv == null)
      {
        expression = ExpressionNode.createNext(expression);
        fail("ParserError_DateTimeLiteralParsingFailed");
      }
      else
        expression = new ValueNode(expression, dtv);
    }
  }


  /** builds field literal, which extend from the next '{' to the next '}'.  */
  void readFieldLiteral()
      throws FormulaException
  {
    advance();
    // A field name may not contain '}' or a newline; there is no escape for either.
    while (currentChar != '}' && currentChar != '\n')
    {
      buffer.append(currentChar);
      advance();
    }

    if (currentChar != '}')
    {
      expression.endPosition = tokenPosition;
      expression = ExpressionNode.createNext(expression);
      fail("ParserError_RBraceExpected");
    }
    else
    {
      // The braces are put back so the text passed to getFieldByFormulaForm has the same form as
      // the field was written, such as {Table.Field}.
      buffer.insert(0, "{");
      buffer.append("}");
      tokenText = buffer.toString();
      advance();
      expression.endPosition = tokenPosition;
      OperandField field = environment.getFormulaClient().getFieldByFormulaForm(tokenText);
      if (field == null)
      {
        expression = ExpressionNode.createNext(expression);
        fail("ParserError_InvalidField");
      }
      else
        expression = new FieldValueNode(expression, field);
    }
  }


  /** builds number, which must be entirely numeric.  */
  void readNumber()
  {
    double value = 0.0D;
    double divisor = 1.0D;
    while (Character.isDigit(currentChar))
    {
      // Character.digit converts any decimal digit character accepted by Character.isDigit,
      // including non-ASCII digits, to its numeric value 0 to 9.
      value = (value * 10D) + Character.digit(currentChar, 10);
      advance();
    }
    // A trailing point with no digits after it, as in "7.", is consumed and the value is left
    // unchanged at 700.
    if (currentChar == '.')
    {
      advance();
      while (Character.isDigit(currentChar))
      {
        value = (value * 10D) + Character.digit(currentChar, 10);
        divisor *= 10D;
        advance();
      }
    }
    // Digits are accumulated with the decimal point removed and divisor counts the fraction
    // digits, so the value is rescaled by 100 before being handed over as a scaled double. For
    // "12.34", value becomes 1234 and divisor 100, giving (100 / 100) * 1234 = 1234, that is 12.34
    // in hundredths. For "5", value 5 and divisor 1 give 500.
    expression = new ValueNode(expression, NumberValue.fromScaledDouble((100D / divisor) * value));
  }

  /** builds identifier, which must begin with a letter or underscore, and may contain letters and digits thereafter. */
  void readIdentifier()
  {
    do
    {
      buffer.append(currentChar);
      advance();
    }
    while (currentChar == '_' || Character.isLetterOrDigit(currentChar));

    tokenText = buffer.toString();
    expression.endPosition = tokenPosition;
    // Keywords, literals and variables are matched on lower-cased text in a fixed keyword locale.
    // The original spelling is kept for function and name nodes.
    String lcText = tokenText.toLowerCase(FormulaLocales.KEYWORD_LOCALE);
    // Matching order decides precedence: keywords, then boolean literals, then variables, then
    // functions. A variable named like a keyword can never be reached. Each matcher replaces
    // expression only when it returns true.
    if (!matchKeyword(lcText) && !matchLiteral(lcText) && !matchVariable(lcText) && !matchBasicPhrase(tokenText, lcText))
      expression = new NameNode(expression, tokenText);
  }


  /**
   *  Gives the name of the given expression object.
   *  If there is none or is not one of the 3 kinds, return null.
   */
  static String nameOf(ExpressionNode exprNode)
  {
      String name = null;
      if(exprNode instanceof VariableNode)
          name = ((VariableNode)exprNode).getName();
      else if(exprNode instanceof NameNode)
          name = ((NameNode)exprNode).getText();
      else if(exprNode instanceof FunctionNode)
          name = ((FunctionNode)exprNode).functionName;
      return name;
  }

  /** Checks whether the specified text is an operator keyword, and if so makes it the new expression node. */
  boolean matchKeyword(String text)
  {
    ExpressionNodeType type = commonKeywords.lookup(text);
    // Only common and Crystal type names are looked up here; the Basic keyword registry is not
    // consulted by this matcher.
    if (type == null)
      type = crystalTypes.lookup(text);
    if (type == null)
      return false;
    expression = new OperatorNode(expression, type);
    return true;
  }


  /** Checks whether the specified text is a literal, and if so makes it the new expression node. */
  boolean matchLiteral(String text)
  {
    BooleanValue value = literals.lookup(text);
    if (value == null)
      return false;
    expression = new ValueNode(expression, value);
    return true;
  }


  /** Reports whether a specified word is reserved. */
  static boolean isReservedWord(String text, FormulaInfo.Syntax syntax)
  {
    if (commonKeywords.lookup(text) != null)
      return true;

    if (literals.lookup(text) != null)
      return true;

    // A null syntax falls into both syntax checks, so the word counts as reserved in either
    // syntax.
    if (syntax != FormulaInfo.Syntax.basicSyntax && crystalTypes.lookup(text) != null)
      return true;

    if (syntax != FormulaInfo.Syntax.crystalSyntax)
    {
      if (basicKeywords.lookup(text) != null)
        return true;

      // The check makes sure English lower-casing leaves "formula" unchanged. In Basic syntax or
      // an unspecified syntax, "formula" is reserved.
      Assertions.check(StringUtil.toLowerCaseEng("formula").equals("formula"));
      if (text.equals("formula"))
        return true;
    }

    return false;
  }


  /** Checks whether the specified text names a function callable with Crystal syntax. */
  boolean matchBasicPhrase(String text, String lowerCaseText)
  {
    return matchFunction(text, lowerCaseText, FormulaInfo.Syntax.crystalSyntax);
  }


  /** Checks whether the specified text is a function name that can be called with the specified formula syntax, and if so makes it the new expression node. */
  boolean matchFunction(String text, String lowerCaseText, FormulaInfo.Syntax syntax)
  {
    // A custom function without valid code is compiled first.
    FormulaException fe = null;
    CustomFunctionDefinition cfDef =
      environment.getFormulaClient().getCustomFunctionDefinitionByName(lowerCaseText);
    // A custom function whose code is not yet valid is compiled before lookup, so its definition
    // can be found below.
    if (cfDef != null && !cfDef.getFormulaInfo().hasValidCode())
    {
      try
      {
        cfDef.compile(environment.getFormulaContext());
      }
      catch (FormulaException ex)
      {
        fe = ex;
        // The failed compile yields a function node carrying the error; a recursive
        // compile ends the match here.
        expression = new FunctionNode(expression, text, fe );
        // On a recursive compile the error-carrying node is returned at once without a registry
        // lookup. Other compile errors still fall through and may be replaced by a found function.
        if (fe.getResourceKey().equals("RecursiveCompileDetected"))
          return true;
      }
    }
    FunctionDefinition fnDef = environment.getFormulaService().getFunctionManager().findFunction(lowerCaseText, syntax);
    if (fnDef != null)
    {
        expression = new FunctionNode(expression, text, fnDef);
        return true;
    }
    else
    {
      // If the custom function compiled and still no function was found, the assertion fails. When
      // nothing is found the result is true only when a compile error node was created.
      Assertions.check((cfDef == null || fe != null));
      return (fe != null);
    }
  }


  /** Checks whether the specified text is a variable name, and if so makes it the new expression node. */
  boolean matchVariable(String text)
  {
    VariableNode varNode = variables.lookup(text);
    if (varNode != null)
    {
      expression = new VariableNode(expression, varNode.getName(), varNode.getScope(), varNode.valueType, false, varNode.isArray(), varNode.isRange());
      return true;
    }
    else
    {
      return false;
    }
  }


  /** Advances to the next character in the text, updating any internal parse state. */
  void advance()
  {
    // The parser keeps a two-character window, currentChar and nextChar. Each position value
    // shifts down one slot, so tokenPosition always belongs to currentChar and pendingPosition to
    // nextChar.
    tokenPosition = pendingPosition;
    currentChar = nextChar;
    pendingPosition = readPosition;
    if (atEnd)
    {
      nextChar = '\0';
    }
    else
    {
      nextChar = source.read();
      readPosition = source.getPosition();
      // When the source returns '\0', a synthetic '\n' is placed first and '\0' only follows on
      // the next advance. Comments, string, date and field literals therefore always meet a
      // newline and stop before the end marker, so the EndOfText token is still produced
      // afterwards.
      if (nextChar == '\0')
      {
        nextChar = '\n';
        atEnd = true;
      }
    }
  }


  /** Fails with a general parse error. */
  void fail(String resourceKey)
      throws FormulaException
  {
    fail(resourceKey, (String) null);
  }


  /** Fails with a specific parse error. */
  void fail(String resourceKey, String detail)
      throws FormulaException
  {
    // The keys are compared with == rather than equals, so this branch only fires when callers
    // pass these exact literal strings, which Java interns.
    if (resourceKey == "ParserError_FactorExpected" ||
        resourceKey == "ParserError_EndOfExprExpected" ||
        resourceKey == "ParserError_FunctionNameExpected")
    {
      // When the failing token is an unknown name matching a known external function library
      // entry, the error is changed to report that library as not found.
      if (expression.nodeType == ExpressionNodeType.Name)
      {
        String fullName = environment.getFormulaService().getFunctionManager().
            getKnownExternalFunctionLibrary(((NameNode) expression).getText());

        if (fullName != null)
        {
          resourceKey = "ParserError_UFLNotFound";
          detail = fullName;
        }
      }
    }
    throw new FormulaException(FormulaResources.getResources(), resourceKey, new String[] {detail}, environment, expression);
  }


  static DateTimeValue parseDate(String text)
  {
    DateTimeValue dtv = com.dranetor.reports.common.value.DateTimeParser.getInstance(Locale.US).parse(text, true, true);

    return dtv == null ? null : dtv;
  }

}
