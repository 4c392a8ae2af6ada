package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the formula parsers: it reads the formula text one character at a time and scans it
 * into tokens for the grammar in the subclasses. Each scanned token replaces <code>token</code>;
 * <code>tokenText</code> holds the text of literals and words, and <code>position</code> the
 * offset of <code>currentChar</code> in the text. The scanner here reads Crystal syntax; a parser
 * for another syntax overrides nextToken and the helpers it needs.
 */
abstract class ExpressionParser
{
  /**
   * Keywords and literals by lower case text. Operator words serve both syntaxes, type words
   * Crystal syntax only and statement words Basic syntax only.
   */
  static final KeywordTable operatorKeywords  = new KeywordTable();
  static final KeywordTable typeKeywords      = new KeywordTable();
  static final KeywordTable statementKeywords = new KeywordTable();
  static final Map          booleanLiterals  = new HashMap();

  static
  {
    String[] operatorWords = { "shared", "global", "local", "range", "not", "to", "_to", "to_", "_to_", "upto", "upto_", "upfrom", "upfrom_", "is", "in", "and", "or", "xor", "eqv", "imp", "mod", "if", "then", "else", "do", "for", "while", "exit", "step", "select", "case", "startswith", "like", "redim", "preserve", "function", "optional", "option", "loop", "isnull" };
    ExpressionNodeType[] operatorTypes = { ExpressionNodeType.SharedVar, ExpressionNodeType.GlobalVar, ExpressionNodeType.LocalVar, ExpressionNodeType.RangeDecl, ExpressionNodeType.Not, ExpressionNodeType.RangeTo, ExpressionNodeType.Range_To, ExpressionNodeType.RangeTo_, ExpressionNodeType.Range_To_, ExpressionNodeType.RangeUpTo, ExpressionNodeType.RangeUpTo_, ExpressionNodeType.RangeUpFrom, ExpressionNodeType.RangeUpFrom_, ExpressionNodeType.Is, ExpressionNodeType.In, ExpressionNodeType.And, ExpressionNodeType.Or, ExpressionNodeType.Xor, ExpressionNodeType.Eqv, ExpressionNodeType.Imp, ExpressionNodeType.Mod, ExpressionNodeType.If, ExpressionNodeType.Then, ExpressionNodeType.Else, ExpressionNodeType.Do, ExpressionNodeType.For, ExpressionNodeType.While, ExpressionNodeType.Exit, ExpressionNodeType.Step, ExpressionNodeType.Select, ExpressionNodeType.Case, ExpressionNodeType.StartsWith, ExpressionNodeType.Like, ExpressionNodeType.Redim, ExpressionNodeType.Preserve, ExpressionNodeType.CustomFunction, ExpressionNodeType.Optional, ExpressionNodeType.Option, ExpressionNodeType.Loop, ExpressionNodeType.IsNull };
    for ( int i = 0; i < operatorWords.length; i++ )
      operatorKeywords.putKeyword( operatorWords[i], operatorTypes[i] );

    String[] typeWords = { "numbervar", "currencyvar", "booleanvar", "datevar", "timevar", "datetimevar", "stringvar", "array", "default" };
    ExpressionNodeType[] typeTypes = { ExpressionNodeType.NumberVar, ExpressionNodeType.CurrencyVar, ExpressionNodeType.BooleanVar, ExpressionNodeType.DateVar, ExpressionNodeType.TimeVar, ExpressionNodeType.DateTimeVar, ExpressionNodeType.StringVar, ExpressionNodeType.ArrayDecl, ExpressionNodeType.Default };
    for ( int i = 0; i < typeWords.length; i++ )
      typeKeywords.putKeyword( typeWords[i], typeTypes[i] );

    // "number" and "double" both spell the number type in Basic syntax.
    String[] statementWords = { "dim", "as", "number", "double", "currency", "boolean", "date", "time", "datetime", "string", "elseif", "end", "until", "wend", "next", "rem", "let", "call" };
    ExpressionNodeType[] statementTypes = { ExpressionNodeType.DimVar, ExpressionNodeType.As, ExpressionNodeType.NumberVar, ExpressionNodeType.NumberVar, ExpressionNodeType.CurrencyVar, ExpressionNodeType.BooleanVar, ExpressionNodeType.DateVar, ExpressionNodeType.TimeVar, ExpressionNodeType.DateTimeVar, ExpressionNodeType.StringVar, ExpressionNodeType.ElseIf, ExpressionNodeType.End, ExpressionNodeType.Until, ExpressionNodeType.Wend, ExpressionNodeType.NextIteration, ExpressionNodeType.Rem, ExpressionNodeType.Let, ExpressionNodeType.BasicSyntaxCall };
    for ( int i = 0; i < statementWords.length; i++ )
      statementKeywords.putKeyword( statementWords[i], statementTypes[i] );

    // "yes" and "no" are aliases of true and false.
    booleanLiterals.put( "true",  BooleanValue.TRUE );
    booleanLiterals.put( "false", BooleanValue.FALSE );
    booleanLiterals.put( "yes",   BooleanValue.TRUE );
    booleanLiterals.put( "no",    BooleanValue.FALSE );
  }


  /**
   * The keywords and boolean literals of a syntax, or of both syntaxes when it is null.
   */
  static FormulaLanguageObject[] getLanguageObjects( FormulaInfo.Syntax syntax )
  {
    java.util.List words = new java.util.ArrayList( operatorKeywords.getKeywordNames() );
    if ( syntax != FormulaInfo.Syntax.basicSyntax )
      words.addAll( typeKeywords.getKeywordNames() );
    if ( syntax != FormulaInfo.Syntax.crystalSyntax )
      words.addAll( statementKeywords.getKeywordNames() );
    words.addAll( booleanLiterals.keySet() );

    FormulaLanguageObject[] objects = new FormulaLanguageObject[words.size()];
    for ( int i = 0; i < objects.length; i++ )
      objects[i] = new FormulaLanguageObjectStringWrapper( (String) words.get( i ) );
    return objects;
  }


  /**
   * Creates the parser for the syntax of the environment's formula.
   */
  static ExpressionParser create( FormulaEnvironment env )
  {
    if ( env.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax )
      return new BasicSyntaxFormulaParser( env );
    return new ControlFlowParser( env );
  }


  final FormulaEnvironment environment;
  final String             formulaText;

  /** Set by parse(): a parser reads its text once. */
  boolean                  parsed;
  FormulaTextReader        reader;

  /** The current token. */
  ExpressionNode           token;
  String                   tokenText = "";
  final StringBuilder      tokenBuffer = new StringBuilder();

  /** The variables declared so far, by lower case name. */
  final VariableNodeTable  variables = new VariableNodeTable();

  // The character being scanned and the one after it, with their offsets. Both start as blanks,
  // so the first skipWhitespace pulls the first two characters of the text in.
  char currentChar = ' ';
  char nextChar    = ' ';
  int  position;
  int  nextPosition;


  ExpressionParser( FormulaEnvironment environment )
  {
    this.environment = environment;
    this.formulaText = environment.getFormulaInfo().getText();
    // Until the first nextToken, the token is an unknown leaf over the whole text.
    this.token = ExpressionNode.makeNamedUnknownNode( formulaText );
  }


  /** Parses the formula text and returns the root of the parse tree. */
  abstract ExpressionNode parse() throws FormulaException;


  /**
   * Moves to the next character. The end of the text reads as '\0'.
   */
  void advance()
  {
    currentChar = nextChar;
    position    = nextPosition;
    if ( nextChar == '\0' )
      return;
    nextPosition = reader.getPosition();
    nextChar     = reader.readChar();
  }


  /** Skips blanks, tabs and line breaks. */
  void skipWhitespace()
  {
    while ( currentChar == ' ' || currentChar == '\t' || currentChar == '\n' )
      advance();
  }


  /** Skips the rest of a "//" comment, leaving the line break. */
  void skipToEndOfLine()
  {
    while ( currentChar != '\n' && currentChar != '\0' )
      advance();
  }


  /**
   * Scans the next token of Crystal syntax into <code>token</code>.
   */
  void nextToken() throws FormulaException
  {
    skipWhitespace();
    token = ExpressionNode.makeUnknownCopy( token );
    token.startLocation = position;
    tokenText = "";
    tokenBuffer.setLength( 0 );

    switch ( currentChar )
    {
      case '\0': token = new InvalidLeafNode( token, ExpressionNodeType.EndOfText ); break;
      case '"':
      case '\'': parseStringLiteral(); break;
      case '#':  parseDateLiteral(); break;
      case '{':  parseFieldReference(); break;
      case '[':  operator( ExpressionNodeType.LBracket ); break;
      case ']':  operator( ExpressionNodeType.RBracket ); break;
      case ',':  operator( ExpressionNodeType.Comma ); break;
      case '(':  operator( ExpressionNodeType.LParenthesis ); break;
      case ')':  operator( ExpressionNodeType.RParenthesis ); break;
      case ';':  operator( ExpressionNodeType.Semicolon ); break;
      case '=':  operator( ExpressionNodeType.Equal ); break;
      case '+':  operator( ExpressionNodeType.Add ); break;
      case '-':  operator( ExpressionNodeType.Subtract ); break;
      case '*':  operator( ExpressionNodeType.Multiply ); break;
      case '\\': operator( ExpressionNodeType.IntegerDivide ); break;
      case '^':  operator( ExpressionNodeType.Power ); break;
      case '%':  operator( ExpressionNodeType.PerCent ); break;
      case '&':  operator( ExpressionNodeType.Ampersand ); break;
      case '$':  operator( ExpressionNodeType.ToCurrency ); break;
      case '/':
        // A "//" comment runs to the end of the line and is no token.
        if ( nextChar == '/' )
        {
          skipToEndOfLine();
          nextToken();
          return;
        }
        operator( ExpressionNodeType.Divide );
        break;
      case '>':
        if ( nextChar == '=' ) { advance(); operator( ExpressionNodeType.NotLessThan ); }
        else operator( ExpressionNodeType.GreaterThan );
        break;
      case '<':
        if ( nextChar == '=' ) { advance(); operator( ExpressionNodeType.NotGreaterThan ); }
        else if ( nextChar == '>' ) { advance(); operator( ExpressionNodeType.NotEqual ); }
        else operator( ExpressionNodeType.LessThan );
        break;
      case ':':
        if ( nextChar == '=' ) { advance(); operator( ExpressionNodeType.Assign ); }
        else operator( ExpressionNodeType.Colon );
        break;
      case '.':
        // ".5" is a number; a lone '.' is an unknown token.
        if ( Character.isDigit( nextChar ) ) parseNumber();
        else advance();
        break;
      default:
        if ( Character.isDigit( currentChar ) )
          parseNumber();
        else if ( Character.isLetter( currentChar ) || currentChar == '_' )
          parseIdentifier();
        else
          advance();
        break;
    }

    token.endLocation = position;
  }


  private void operator( ExpressionNodeType type )
  {
    token = new InvalidLeafNode( token, type );
    advance();
  }


  /** Reads a string in double or single quotes; a doubled quote stands for one quote. */
  void parseStringLiteral() throws FormulaException
  {
    char quote = currentChar;
    advance();
    while ( currentChar != '\n' && currentChar != '\0' && ( currentChar != quote || nextChar == quote ) )
    {
      tokenBuffer.append( currentChar );
      if ( currentChar == quote )
        advance();
      advance();
    }
    if ( currentChar != quote )
    {
      token.endLocation = position;
      throwParserError( quote == '"' ? "ParserError_QuoteExpected" : "ParserError_ApostropheExpected" );
    }
    tokenText = tokenBuffer.toString();
    advance();
    token = new ValueNode( token, StringValue.fromString( tokenText ) );
  }


  /** Reads a date-time literal between '#' signs, in US conventions whatever the locale. */
  void parseDateLiteral() throws FormulaException
  {
    advance();
    while ( currentChar != '\n' && currentChar != '\0' && currentChar != '#' )
    {
      tokenBuffer.append( currentChar );
      advance();
    }
    if ( currentChar != '#' )
    {
      token.endLocation = position;
      throwParserError( "ParserError_HashSignExpected" );
    }
    tokenText = tokenBuffer.toString();
    advance();
    token.endLocation = position;
    DateTimeValue dt = DTSParser.getInstance( Locale.US ).parseDateTime( tokenText, true, true );
    if ( dt == null )
      throwParserError( "ParserError_DateTimeLiteralParsingFailed" );
    token = new ValueNode( token, dt );
  }


  /** Reads a field in braces and asks the client for it by its written form. */
  void parseFieldReference() throws FormulaException
  {
    tokenBuffer.append( currentChar );
    advance();
    while ( currentChar != '}' && currentChar != '\n' && currentChar != '\0' )
    {
      tokenBuffer.append( currentChar );
      advance();
    }
    if ( currentChar != '}' )
    {
      token.endLocation = position;
      throwParserError( "ParserError_RBraceExpected" );
    }
    tokenBuffer.append( currentChar );
    tokenText = tokenBuffer.toString();
    advance();
    token.endLocation = position;
    OperandField field = environment.getFormulaClient().getFieldByFormulaForm( tokenText );
    if ( field == null )
      throwParserError( "ParserError_InvalidField" );
    token = new FieldValueNode( token, field );
  }


  /** Reads digits with an optional fraction; a sign is always a separate token. */
  void parseNumber()
  {
    double value = 0;
    double scale = 1;
    while ( Character.isDigit( currentChar ) )
    {
      value = value * 10 + Character.digit( currentChar, 10 );
      advance();
    }
    if ( currentChar == '.' )
    {
      advance();
      while ( Character.isDigit( currentChar ) )
      {
        value = value * 10 + Character.digit( currentChar, 10 );
        scale *= 10;
        advance();
      }
    }
    token = new ValueNode( token, NumberValue.fromScaledDouble( 100 * value / scale ) );
  }


  /**
   * Reads a word and makes it a keyword, a boolean literal, a variable, a function or else a
   * name, tried in that order.
   */
  void parseIdentifier() throws FormulaException
  {
    do
    {
      tokenBuffer.append( currentChar );
      advance();
    }
    while ( currentChar == '_' || Character.isLetterOrDigit( currentChar ) );
    tokenText = tokenBuffer.toString();
    token.endLocation = position;

    String lkey = tokenText.toLowerCase( Locale.US );
    if ( tryAddKeywordOperator( lkey ) )
      return;
    BooleanValue literal = (BooleanValue) booleanLiterals.get( lkey );
    if ( literal != null )
    {
      token = new ValueNode( token, literal );
      return;
    }
    VariableNode variable = variables.getVariable( lkey );
    if ( variable != null )
    {
      token = new VariableNode( token, variable.getName(), variable.getScope(), variable.valueType, false, variable.isReturnVariable(), variable.isReturnValue() );
      return;
    }
    if ( tryFunction( tokenText, lkey ) )
      return;
    token = new NameNode( token, tokenText );
  }


  /** Operator words first, then the type words of Crystal syntax. */
  boolean tryAddKeywordOperator( String lkey )
  {
    ExpressionNodeType type = operatorKeywords.getKeyword( lkey );
    if ( type == null )
      type = typeKeywords.getKeyword( lkey );
    if ( type == null )
      return false;
    token = new InvalidLeafNode( token, type );
    return true;
  }


  /**
   * A custom function without valid code is compiled on first use; a failed compile gives a
   * function token that carries the error.
   */
  boolean tryFunction( String name, String lkey ) throws FormulaException
  {
    FormulaException failure = null;
    CustomFunctionDefinition custom = environment.getFormulaClient().getCustomFunctionDefinitionByName( lkey );
    if ( custom != null && !custom.getFormulaInfo().hasValidCode() )
    {
      try
      {
        custom.compile( environment.getFormulaContext() );
      }
      catch ( FormulaException ex )
      {
        failure = ex;
      }
    }
    ParserSymbol group = environment.getFormulaService().getFunctionManager().lookupFunctionGroup( lkey, environment.getFormulaInfo().getSyntax() );
    if ( group != null )
    {
      token = new FunctionNode( token, name, group );
      return true;
    }
    if ( failure != null )
    {
      token = new FunctionNode( token, name, failure );
      return true;
    }
    return false;
  }


  /** Keywords match whatever their case. */
  boolean matchesKeyword( String candidate, String keyword, FormulaInfo.Syntax syntax )
  {
    return candidate != null && candidate.toLowerCase( Locale.US ).equals( keyword );
  }


  /** The name a variable, name or function token holds, or null for any other token. */
  static String getVariableName( ExpressionNode node )
  {
    if ( node instanceof VariableNode )
      return ((VariableNode) node).getName();
    if ( node instanceof NameNode )
      return ((NameNode) node).getName();
    if ( node instanceof FunctionNode )
      return ((FunctionNode) node).name;
    return null;
  }


  void throwParserError( String resourceKey ) throws FormulaException
  {
    throwParserError( resourceKey, null );
  }


  /**
   * Throws the error at the current token. An unknown name where a factor or function was
   * expected is reported as a missing function library when a known library has that name.
   */
  void throwParserError( String resourceKey, String replacement ) throws FormulaException
  {
    if ( token instanceof NameNode
         && ( resourceKey.equals( "ParserError_FactorExpected" ) || resourceKey.equals( "ParserError_EndOfExprExpected" ) || resourceKey.equals( "ParserError_FunctionNameExpected" ) ) )
    {
      String library = environment.getFormulaService().getFunctionManager().getKnownExternalFunctionLibrary( ((NameNode) token).getName() );
      if ( library != null )
      {
        resourceKey = "ParserError_UFLNotFound";
        replacement = library;
      }
    }
    throw new FormulaException( FormulaResources.getResourcesFactory(), resourceKey, replacement == null ? null : new String[] { replacement }, environment, token );
  }
}
