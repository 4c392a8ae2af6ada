/*
 * Implements the shared recursive-descent part of the formula parser: parse() runs once,
 * dispatches to the subclass's formula or custom-function body rule, and requires the whole text
 * to be consumed. Operator precedence is a ladder of levels, each calling parseOperatorChain with
 * a TokenFilter over a TokenCursor operator set and an ExpressionProducer for the next tighter
 * level. From loosest to tightest, the sets are implication, equivalence, xor, or, and, equality,
 * comparison, concatenation, range, additive, mod, integer divide and multiplicative, then unary
 * prefixes, power and subscripts above parsePrimary. All rules share the current token and advance
 * it with nextToken, leaving it on the first token they did not use. An empty-expression node
 * means a rule found nothing, and callers that need an operand turn it into
 * ParserError_FactorExpected.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;

import java.util.Locale;

abstract class FormulaParserBase extends ExpressionParser
{
  /**
   * The open and close tokens and the error key let each subclass choose its own subscript
   * delimiters for parseDelimitedChain.
   */
  FormulaParserBase( FormulaEnvironment env, ExpressionNodeType openToken, ExpressionNodeType closeToken, String closeErrorKey )
  {
    super( env );
    this.openToken     = openToken;
    this.closeToken    = closeToken;
    this.closeErrorKey = closeErrorKey;
  }


  /**
   * This fixed locale is used for case conversion of identifiers, as in CustomFunctionWrapper, so
   * results do not depend on the JVM default; under a Turkish default, for example, "I" would not
   * lowercase to "i".
   */
  static final Locale locale = Locale.US;


  // Tokens that open and close a subscript, and the error reported when the closing token is missing:
  private final ExpressionNodeType openToken;
  private final ExpressionNodeType closeToken;
  private final String             closeErrorKey;


  @Override
  public ExpressionNode parse() throws FormulaException
  {
    // A parser instance handles exactly one parse, and the flag is set before parsing begins, so
    // even a second call after a failed parse throws.
    if ( parsed )
    {
      throw new IllegalStateException( "parse () has already been invoked." );
    }
    parsed = true;

    // Create the FormulaTextReader that we use to read the input text:
    reader = new FormulaTextReader( formulaText );

    // Parse the input text as a formula or a custom function:
    ExpressionNode expr
      = environment.getFormula().isCustomFunction()
        ? parseCustomFunctionBody()
        : parseFormulaBody();

    // The returned tree's span is forced to start at the first character of the text, whatever
    // position its first token started at.
    expr.startLocation = 0;

    // If we didn't parse the whole text,
    // report an error here as close as possible to the extraneous text:
    if ( token.type != ExpressionNodeType.EndOfText )
    {
      // "Expected the end of expression"
      token.endLocation = reader.getLength();
      // Stretching the leftover token to the end of the text makes the reported error cover all
      // the remaining input, not just its first token.
      throwParserError( "ParserError_EndOfExprExpected" );
    }

    // Done:
    return expr;
  }


  /**
   * Expects the current token to be Option, followed by a Loop token and a number literal holding
   * a whole number of at least 1; with the literal 500 the node records 500. A non-literal, a
   * non-number, a fraction such as 2.5, or 0 each give ParserError_PositiveIntegerExpected.
   */
  ExpressionNode parseOptionLoop() throws FormulaException
  {
    CrystalAssert.assertTrue( token.type == ExpressionNodeType.Option );
    ExpressionNode optionToken = token;
    nextToken();
    // Expected "loop"
    if ( token.type != ExpressionNodeType.Loop ) throwParserError( "ParserError_KeywordExpected", "loop" );
    nextToken();
    // Expected a positive integer
    if ( !(token instanceof ValueNode) ) throwParserError( "ParserError_PositiveIntegerExpected" );
    FormulaValue fval = ((ValueNode)token).getFormulaValue();
    if ( !(fval instanceof NumberValue) ) throwParserError( "ParserError_PositiveIntegerExpected" );
    NumberValue nval = (NumberValue)fval;
    if ( !nval.isIntegerValue() ) throwParserError( "ParserError_PositiveIntegerExpected" );
    int loopCount = nval.getInt();
    if ( loopCount <= 0 ) throwParserError( "ParserError_PositiveIntegerExpected" );

    ExpressionNode result = new OptionLoopNode( optionToken, loopCount );
    // The end is taken from the literal before advancing, so the node's span stops at the count.
    result.endLocation = token.endLocation;
    nextToken();
    return result;
  }


  /**
   * The subclass defines both top-level grammars; parse() picks between them by whether the
   * environment's formula is a custom function.
   */
  abstract ExpressionNode parseFormulaBody() throws FormulaException;
  abstract ExpressionNode parseCustomFunctionBody() throws FormulaException;


  /**
   * This is the entry for a full expression at the loosest precedence; the argument, subscript and
   * assignment rules all start here.
   */
  ExpressionNode parseOrLevel() throws FormulaException
  {
    return parseOrExpression();
  }


  ExpressionNode parseOrExpression() throws FormulaException
  {
    return parseOperatorChain( logicalOrOps, orLevelSource );
  }


  ExpressionNode parseAndLevel() throws FormulaException
  {
    return parseOperatorChain( logicalAndOps, xorLevelSource );
  }


  ExpressionNode parseXorLevel() throws FormulaException
  {
    return parseOperatorChain( logicalXorOps, eqvLevelSource );
  }


  ExpressionNode parseEqvLevel() throws FormulaException
  {
    return parseOperatorChain( orOps, compareLevelSource );
  }


  ExpressionNode parseCompareLevel() throws FormulaException
  {
    return parseOperatorChain( comparisonOps, addLevelSource );
  }


  /**
   * The filter here is not chainable, so at most one equality operator is taken; in a = b = c the
   * second operator is left unconsumed for the enclosing rules.
   */
  ExpressionNode parseAddLevel() throws FormulaException
  {
    return parseOperatorChain( additiveOps, mulLevelSource );
  }


  /**
   * Also not chainable, so a second comparison operator, as in a < b < c, is not absorbed into
   * this node.
   */
  ExpressionNode parseMulLevel() throws FormulaException
  {
    return parseOperatorChain( multiplicativeOps, concatLevelSource );
  }


  ExpressionNode parseConcatLevel() throws FormulaException
  {
    return parseOperatorChain( exponentOps, shiftLevelSource );
  }


  /**
   * Range operators are not chainable either, so each range node has exactly two operands.
   */
  ExpressionNode parseShiftLevel() throws FormulaException
  {
    return parseOperatorChain( concatOps, powerLevelSource );
  }


  ExpressionNode parsePowerLevel() throws FormulaException
  {
    return parseOperatorChain( shiftOps, termLevelSource );
  }


  ExpressionNode parseTermLevel() throws FormulaException
  {
    return parseOperatorChain( modOps, factorLevelSource );
  }


  ExpressionNode parseFactorLevel() throws FormulaException
  {
    return parseOperatorChain( powerOps, bitLevelSource );
  }


  /**
   * Operands at this multiplicative level come from parsePrefixOperator, so a sign may directly
   * follow the operator, as in 2 * -3.
   */
  ExpressionNode parseBitLevel() throws FormulaException
  {
    return parseOperatorChain( unaryOps, prefixLevelSource );
  }


  /**
   * Power operators chain over subscripted primaries; because prefixes sit below this level, a
   * negation before a power expression wraps the whole power expression and is not folded into a
   * literal.
   */
  ExpressionNode parseSubscriptLevel() throws FormulaException
  {
    return parseOperatorChain( subscriptOps, subscriptLevelSource );
  }


  // Args ::= OrLevel [ "," OrLevel ]*
  // Returns:
  // - 'list' (or a new comma list if 'list' is null) holding all arguments if there was a comma
  // - the single argument if there was no comma and 'list' is null
  // - 'list' holding the single argument if there was no comma and 'list' was supplied
  // - 'list', or the empty expression if 'list' is null, if there are no items
  ExpressionNode parseArguments( ParentNode list ) throws FormulaException
  {
    ExpressionNode arg;
    arg = parseOrLevel();
    if ( arg.isEmptyExpression() )
    {
      // When nothing is parsed, a supplied list comes back unchanged, so an empty parenthesized
      // call adds no arguments.
      return list == null ? arg : list;
    }

    // Example: for 1, 2, 3 with a null list, a comma list is created at the first comma and ends
    // up holding 1, 2 and 3; a comma with nothing after it is ParserError_FactorExpected.
    while ( token.type==ExpressionNodeType.Comma )
    {
      if ( list == null )
        list = OperatorNode.newCommaList( token );
      list.add( arg );

      nextToken(); // ignore the comma
      arg = parseOrLevel();
      if ( arg.isEmptyExpression() )
      {
        // Expected a Factor
        throwParserError( "ParserError_FactorExpected" );
      }
    }

    if ( list == null )
    {
      return arg;
    }

    // Each loop pass adds the argument before its comma, so the last argument is added here.
    list.add( arg );
    return list;
  }


  // parses an expression whose syntax is:
  //   Operand [chainOp Operand]*
  // A filter that is not chainable accepts at most one operator.
  ExpressionNode parseOperatorChain( TokenFilter chainOps, ExpressionProducer operandSource ) throws FormulaException
  {
    OperatorNode result = null;
    ExpressionNode output;

    // Parse the first term:
    output = operandSource.parseExpression();
    // An empty first operand is returned rather than reported, so the caller decides whether an
    // operand was required.
    if ( output.isEmptyExpression() )
    {
      return output;
    }

    // If the next token isn't a chain operator we've got our one operand:
    if ( !chainOps.matches( token.type ) )
    {
      return output;
    }

    // Use <leftExpr><op><leftExpr> OperatorNode:
    ExpressionNode leftExpr  = output;
    ExpressionNode op        = token;

    // The chain node is created from the first operator token, and the left operand is added as
    // its first child.
    result = OperatorNode.create( op, op.type );
    result.add( leftExpr );

    // Parse more chain expressions:
    for (;;)
    {
      nextToken();                                   // consume the chain op
      output = operandSource.parseExpression();        // parse the right operand
      if ( output.isEmptyExpression() )              // error if there was none
      {
        // Expected a factor:
        throwParserError( "ParserError_FactorExpected" );
      }
      result.add( output );

      if ( !chainOps.chainable )               // only one operator allowed
      {
        break;
      }

      if ( !chainOps.matches( token.type ) )   // if the next token isn't another chain operator, we're done
      {
        break;
      }

      // Each further operator is passed to OperatorNode.combine together with the chain built so
      // far, and the next operand is added to the result; for 1 + 2 + 3, the first node gets 1 and
      // 2, then 3 is added to what combine returns at the second operator.
      op     = token;
      result = OperatorNode.combine( result, op );
    }

    return result;
  }


  /**
   * Prefix operators are handled by recursion, so several can stack; when the token is not in
   * TokenCursor.unaryOperators, parsing falls through to the subscript level.
   */
  ExpressionNode parsePrefixOperator() throws FormulaException
  {
    if ( prefixOps.matches( token.type ) )
    {
      ExpressionNode op;

      switch ( token.type.value() )
      {
        // One prefix token type starts a two-token operator: the token after it must be one of
        // four types, each mapped to a range leaf type, and any other token is
        // ParserError_IsComparisonOperatorExpected.
        case 55:
        {
          int startLocation = token.startLocation;
          nextToken();
          switch ( token.type.value() )
          {
            case 57:
              token = new InvalidLeafNode( token, ExpressionNodeType.RangeUpTo_ );
              break;
            case 58:
              token = new InvalidLeafNode( token, ExpressionNodeType.RangeUpFrom_ );
              break;
            case 59:
              token = new InvalidLeafNode( token, ExpressionNodeType.RangeUpFrom );
              break;
            case 60:
              token = new InvalidLeafNode( token, ExpressionNodeType.RangeUpTo );
              break;
            default:
              throwParserError( "ParserError_IsComparisonOperatorExpected" );
              break;
          }
          // The first token's start is kept on the combined leaf, so its span covers both tokens.
          token.startLocation = startLocation;
          break;
        }

        // The two remaining rewritten prefixes become Negate and Identity leaves; other unary
        // tokens keep their own type.
        case 45:
          token = new InvalidLeafNode( token, ExpressionNodeType.Negate );
          break;

       case 44:
          token = new InvalidLeafNode( token, ExpressionNodeType.Identity );
          break;
       } // switch (token.type)

       op = token;
       nextToken();

       // Parsing the operand with this same method lets prefixes nest; an empty operand, such as a
       // sign at the end of the text, is an error.
       ExpressionNode operand = parsePrefixOperator();
       // Expected an Expression
       if ((operand.isEmptyExpression())) throwParserError( "ParserError_FactorExpected" );

       // A numeric literal under identity, negation or currency conversion is folded into a single ValueNode.
       if ( operand.type == ExpressionNodeType.Value
            && ((ValueNode)operand).getFormulaValue() instanceof NumericValue
            && ( op.type == ExpressionNodeType.Identity || op.type == ExpressionNodeType.Negate || op.type == ExpressionNodeType.ToCurrency ) )
       {
           // Folding works from the inside out: for --5, the inner negation folds to -5 first,
           // then the outer one folds that to 5, leaving a single ValueNode.
           ValueNode valueNode = (ValueNode)operand;
        valueNode.startLocation = op.startLocation;
        if ( op.type == ExpressionNodeType.Negate )
        {
          // Negation works on the scaled double and rebuilds the value with the literal's value
          // type, so a currency literal stays currency.
          double rawValue = -(((NumericValue)valueNode.getFormulaValue()).getScaledDouble());
          valueNode = new ValueNode( valueNode, NumericValue.fromScaledDouble( rawValue, valueNode.valueType ) );
        }
        else if ( op.type == ExpressionNodeType.ToCurrency )
        {
          // Currency conversion coerces the value and marks the node as currency; Identity leaves
          // the value alone and only moves the start.
          valueNode = new ValueNode( valueNode, valueNode.getFormulaValue().coerceToCurrency() );
          valueNode.valueType = FormulaValueType.currency;
        }
        // The start is set again on the replacement node, so the returned node always starts at
        // the operator.
        valueNode.startLocation = op.startLocation;
        return valueNode;
      }
      else
      {
        return new UnaryOperatorNode( op, operand );
      }
    }

    return parseSubscriptLevel();
  }


  ExpressionNode parseSubscripted() throws FormulaException
  {
    ExpressionNode base = parsePrimary();
    // An empty primary is returned unchanged, so the caller reports it if an operand was required.
    if ( base.isEmptyExpression() ) return base;

    // Variable values get SubscriptVariableValue nodes and everything else gets Subscript nodes,
    // with no limit on how many subscripts follow.
    if ( base.type == ExpressionNodeType.VariableValue )
    {
      return parseDelimitedChain( ExpressionNodeType.SubscriptVariableValue, base, Integer.MAX_VALUE );

    }
    else
    {
      return parseDelimitedChain( ExpressionNodeType.Subscript,              base, Integer.MAX_VALUE );
    }
  }


  /**
   * Wraps the base once per delimited subscript, up to maxCount; x followed by subscripts 1 and 2
   * becomes x subscripted by 1, with that result subscripted by 2. Each node is built on the
   * closing token.
   */
  ExpressionNode parseDelimitedChain( ExpressionNodeType subOpType, ExpressionNode base, int maxCount ) throws FormulaException
  {
    ExpressionNode result = base;
    ExpressionNode subscript;

    for ( int repeats=0; token.type==openToken && repeats<maxCount; ++repeats )
    {
      nextToken(); // eat the opening token of the subscript
      subscript = parseOrLevel();
      if ( subscript.isEmptyExpression() ) throwParserError( "ParserError_FactorExpected" );

      // The error key comes from the subclass, matching its closing delimiter.
      if ( token.type != closeToken ) throwParserError( closeErrorKey );

      result = new BinaryOperatorNode( token, subOpType, result, subscript );
      nextToken(); // Get the next token
    }

    return result;
  }


  /**
   * Accepts either Assign or Equal as the operator but always builds an Assign node, so := and =
   * give the same tree.
   */
  ExpressionNode parseAssignment( ExpressionNode tgt ) throws FormulaException
  {
    CrystalAssert.assertTrue( token.type == ExpressionNodeType.Assign || token.type == ExpressionNodeType.Equal );
    ExpressionNode op = token;

    nextToken(); // eat := or =
    ExpressionNode rval = parseOrLevel();
    if ( rval.isEmptyExpression() ) throwParserError( "ParserError_FactorExpected" );
    return new BinaryOperatorNode( op, ExpressionNodeType.Assign, tgt, rval );
  }


  /**
   * Parentheses are optional: without them the function node is returned with no arguments and its
   * end unchanged. With them, arguments go directly into funcToken and the end extends to the
   * closing parenthesis.
   */
  ExpressionNode parseFunctionArguments( FunctionNode funcToken ) throws FormulaException
  {
    CrystalAssert.assertTrue( token.type == ExpressionNodeType.Function );

    nextToken(); // skip function name
    if ( token.type == ExpressionNodeType.LParenthesis )
    {
      nextToken(); // skip LParenthesis

      parseArguments( funcToken );

      if ( token.type != ExpressionNodeType.RParenthesis ) throwParserError( "ParserError_RParenthesisExpected" );
      funcToken.endLocation = token.endLocation;
      nextToken(); // eat right parenthesis
    }

    return funcToken;
  }


  /**
   * Returns null without consuming anything when the token is not a value-type keyword, so callers
   * can try other forms.
   */
  FormulaValueType parseValueType( boolean forTypedefNamespace ) throws FormulaException
  {
    FormulaValueType vtype;
    switch( token.type.value() )
    {
      case 20:
        vtype = FormulaValueType.number;
        break;
      case 21:
        vtype = FormulaValueType.currency;
        break;
      case 22:
        vtype = FormulaValueType.bool;
        break;
      case 23:
        vtype = FormulaValueType.date;
        break;
      case 24:
        vtype = FormulaValueType.time;
        break;
      case 25:
        vtype = FormulaValueType.dateTime;
        break;
      case 26:
        vtype = FormulaValueType.string;
        break;

      default:
        return null;
    }
    nextToken(); // eat the value type
    // An optional range declaration replaces the scalar type with its range type. The listed type
    // values are accepted, the one value that reaches ParserError_BadBooleanRange is rejected, and
    // any other trips an assertion.
    if ( token.type == ExpressionNodeType.RangeDecl )
    {
      switch ( vtype.value() )
      {
        case 6: case 7: case 9: case 10: case 11: case 15:
          vtype = vtype.getRangeFormulaValueType();
          break;

        case 8:
          throwParserError( "ParserError_BadBooleanRange" );

        default:
          CrystalAssert.assertTrue( false );
      }
      nextToken(); // eat the range declaration
    }

    // Array declarations are read only for the typedef namespace; otherwise the array token is
    // left for the caller. With it enabled, a number type followed by range and array declarations
    // yields an array of number ranges.
    if ( forTypedefNamespace && token.type == ExpressionNodeType.ArrayDecl )
    {
      vtype = vtype.getArrayFormulaValueType();
      nextToken(); // eat the array declaration
    }

    return vtype;
  }


  abstract ExpressionNode parsePrimary() throws FormulaException;


  // A filter for operator chains:
  private static final TokenFilter
    logicalOrOps                   = new TokenFilter( TokenCursor.implicationOperators,     true  ),
    logicalAndOps                  = new TokenFilter( TokenCursor.equivalenceOperators,     true  ),
    logicalXorOps                  = new TokenFilter( TokenCursor.xorOperators,             true  ),
    orOps                          = new TokenFilter( TokenCursor.orOperators,              true  ),
    comparisonOps                  = new TokenFilter( TokenCursor.andOperators,             true  ),
    additiveOps                    = new TokenFilter( TokenCursor.equalityOperators,        false ),
    multiplicativeOps                = new TokenFilter( TokenCursor.comparisonOperators,      false ),
    exponentOps                    = new TokenFilter( TokenCursor.concatenationOperators,   true  ),
    concatOps                    = new TokenFilter( TokenCursor.rangeOperators,           false ),
    shiftOps                    = new TokenFilter( TokenCursor.additiveOperators,        true  ),
    modOps                    = new TokenFilter( TokenCursor.modOperators,             true  ),
    powerOps                    = new TokenFilter( TokenCursor.integerDivideOperators,   true  ),
    unaryOps                    = new TokenFilter( TokenCursor.multiplicativeOperators,  true  ),
    prefixOps                      = new TokenFilter( TokenCursor.unaryOperators,           false ),
    subscriptOps             = new TokenFilter( TokenCursor.powerOperators,           true  ),
    doKeywordOps                   = new TokenFilter( TokenCursor.commaOperators           , true  );


  // ExpressionProducers for parsing rules, or for chains of operators:
  private final ExpressionProducer
    orLevelSource = new ExpressionProducer()
    {
      // The producers are instance fields because each calls an instance parse method on this
      // parser; each one hands a level's operator chain the next tighter rule.
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseAndLevel();
      }
    },
    xorLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseXorLevel();
      }
    },
    eqvLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseEqvLevel();
      }
    },
    compareLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseCompareLevel();
      }
    },
    addLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseAddLevel();
      }
    },
    mulLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseMulLevel();
      }
    },
    concatLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseConcatLevel();
      }
    },
    shiftLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseShiftLevel();
      }
    },
    powerLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parsePowerLevel();
      }
    },
    termLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseTermLevel();
      }
    },
    factorLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseFactorLevel();
      }
    },
    bitLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseBitLevel();
      }
    },
    prefixLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parsePrefixOperator();
      }
    },
    subscriptLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseSubscripted();
      }
    },
    primaryLevelSource = new ExpressionProducer()
    {
      @Override
      public ExpressionNode parseExpression() throws FormulaException
      {
        return parseOrLevel();
      }
    };
}
