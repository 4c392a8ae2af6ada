/*
 * Parses formula text into an expression tree for a statement language: semicolon-separated
 * sequences, if/else chains, select/case, for, while, do-while, exit, redim, typed variable
 * declarations and custom function definitions. Every method reads the inherited current token,
 * advances with nextToken, and returns with the token on the first one past what it consumed.
 * parseVoidContext and parseCustomFunction are the entry points; statements go through
 * parseStatement, and parsePrimary overrides the base parser's primary-level hook. Declared
 * variables and parameters are put into the inherited variables map under their lowercase names.
 * The constantExpressionRequired flag is set only while an optional parameter's default is parsed.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class ControlStructureParser extends FormulaParser
{
  /** Set while an optional parameter's default value is parsed; declarations are refused then. */
  private boolean constantExpressionRequired;

  ControlStructureParser(FormulaEnvironment environment)
  {
    // The bracket token types passed here are the same pair that parseArrayLiteral and parseRedim
    // check for.
    super(environment, ExpressionNodeType.LBracket, ExpressionNodeType.RBracket, "ParserError_RBracketExpected");
  }
  
  /**
   * Parses a whole formula: an optional leading option block, then a statement sequence. If the
   * text ends right after the options, the options node is returned alone. Otherwise a semicolon
   * must follow, and the options become the first element of the sequence.
   */
  @Override
  ExpressionNode parseVoidContext()
    throws FormulaException
  {
    // The sequence node is built from the first token before it is consumed, so the node's
    // location is that first token.
    ParentNode sequence = OperatorNode.makeSequenceNode(token);
    nextToken();
    if (token.nodeType == ExpressionNodeType.Option)
    {
      ExpressionNode options = parseOptionLoop();
      if (token.nodeType == ExpressionNodeType.EndOfText) {
        return options;
      }
      if (token.nodeType != ExpressionNodeType.Semicolon) {
        syntaxError("ParserError_EndOfExprExpected");
      }
      sequence.add(options);
      nextToken();
    }
    // A non-null starting sequence means the result is always a sequence node, even when only one
    // statement follows the options.
    return parseSequence(sequence);
  }
  
  /**
   * With a null start, a single statement is returned unwrapped, and a sequence node is created
   * only at the first semicolon, from that semicolon token. For example, "a" gives a, and "a; b;
   * c" gives a sequence of a, b and c in source order.
   */
  private ExpressionNode parseSequence(ParentNode initialSequence)
    throws FormulaException
  {
    ParentNode sequence = initialSequence;
    ExpressionNode statement = parseStatement();
    while (token.nodeType == ExpressionNodeType.Semicolon)
    {
      if (sequence == null) {
        sequence = OperatorNode.makeSequenceNode(token);
      }
      sequence.add(statement);
      nextToken();
      statement = parseStatement();
    }
    if (sequence == null) {
      return statement;
    }
    sequence.add(statement);
    return sequence;
  }
  
  /**
   * Each listed case calls a parser that asserts its own leading token. Loops and exit are
   * recognised only here, so they can be sequence elements or branch bodies but not operands.
   * Every other token goes to parseExpression.
   */
  private ExpressionNode parseStatement()
    throws FormulaException
  {
    switch (token.nodeType.value())
    {
    case 73: 
      return parseDo();
    case 75: 
      return parseWhile();
    case 74: 
      return parseFor();
    case 78: 
      return parseExit();
    }
    return parseExpression();
  }
  
  /**
   * Two of the cases return the current token itself as a leaf after advancing. Any unmatched
   * token goes to parseVariableDeclaration, which returns an empty expression when no declaration
   * starts there. Callers detect a missing operand with isEmptyExpression.
   */
  @Override
  ExpressionNode parsePrimary()
    throws FormulaException
  {
    switch (token.nodeType.value())
    {
    case 14: 
      return parseVariableReference((VariableNode)token);
    case 92: 
      return parseRedim();
    case 1: 
    case 7: 
      ExpressionNode current = token;
      nextToken();
      return current;
    case 8: 
      return parseFunctionCall((FunctionNode)token);
    case 31: 
      return parseParenthesized();
    case 33: 
      return parseArrayLiteral();
    case 68: 
      return parseIf();
    case 82: 
      return parseSelect();
    }
    return parseVariableDeclaration();
  }
  
  /**
   * Parentheses may hold a full semicolon sequence, not just one expression. No wrapper node is
   * made; instead the inner node's location is widened to cover both parentheses.
   */
  private ExpressionNode parseParenthesized()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.LParenthesis);
    int start = token.startLocation;
    nextToken();
    ExpressionNode inner = parseSequence(null);
    if (token.nodeType != ExpressionNodeType.RParenthesis) {
      syntaxError("ParserError_RParenthesisExpected");
    }
    inner.startLocation = start;
    inner.endLocation = token.endLocation;
    nextToken();
    return inner;
  }
  
  /**
   * Elements are collected into the Array node by the inherited parseArguments. An empty literal
   * "[]" is rejected with a missing-factor error. endLocation is read before the bracket check, so
   * it is the closing bracket's end when that bracket is present.
   */
  private ExpressionNode parseArrayLiteral()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.LBracket);
    ParentNode array = new ParentNode(token, ExpressionNodeType.Array);
    array.startLocation = token.startLocation;
    nextToken();
    parseArguments(array);
    array.endLocation = token.endLocation;
    if (array.size() == 0) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.RBracket) {
      syntaxError("ParserError_RBracketExpected");
    }
    nextToken();
    return array;
  }
  
  /**
   * Every branch of one if / else-if / else chain becomes a clause under a single IfSequence node.
   */
  private ExpressionNode parseIf()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.If);
    ParentNode ifSequence = new ParentNode(token, ExpressionNodeType.IfSequence);
    parseIfChain(token, ifSequence);
    return ifSequence;
  }
  
  // Parses "if ... then ... [else ...]", flattening "else if" chains into one sequence.
  private void parseIfChain(ExpressionNode ifToken, ParentNode ifSequence)
    throws FormulaException
  {
    // branchToken is the if token on the first call and the else token on recursive calls, so each
    // clause is located at the keyword that introduced it.
    ExpressionNode branchToken = ifToken;
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.If);
    nextToken();
    ExpressionNode condition = parseExpression();
    if (condition.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.Then) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "then");
    }
    nextToken();
    // A branch body is one statement. Several statements need parentheses, which parsePrimary
    // routes to parseSequence.
    ExpressionNode thenBranch = parseStatement();
    if (thenBranch.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    ifSequence.add(ConditionalNode.newIfClause(branchToken, condition, thenBranch));
    if (token.nodeType == ExpressionNodeType.Else)
    {
      branchToken = token;
      nextToken();
      if (token.nodeType == ExpressionNodeType.If)
      {
        // Recursion appends to the same IfSequence instead of nesting another one. For example,
        // "if a then x else if b then y else z" yields three clauses: (a, x), (b, y) and (TRUE,
        // z).
        parseIfChain(branchToken, ifSequence);
      }
      else
      {
        ExpressionNode elseBranch = parseStatement();
        if (elseBranch.isEmptyExpression()) {
          syntaxError("ParserError_FactorExpected");
        }
        // A final else is stored as a clause whose condition is the constant TRUE, so all clauses
        // have the same condition-and-body shape.
        ifSequence.add(ConditionalNode.newIfClause(branchToken, new ValueNode(branchToken, BooleanValue.TRUE), elseBranch));
      }
    }
  }
  
  /**
   * Builds a selection from the selector expression and a CaseSequence. The sequence holds case
   * clauses in source order, then at most one default clause, which can only come after all cases.
   * A select with neither cases nor a default is accepted and gives an empty CaseSequence.
   */
  private ExpressionNode parseSelect()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.Select);
    ExpressionNode selectToken = token;
    nextToken();
    ExpressionNode selector = parseExpression();
    if (selector.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    // The CaseSequence node takes its location from the token that follows the selector.
    ParentNode cases = new ParentNode(token, ExpressionNodeType.CaseSequence);
    while (token.nodeType == ExpressionNodeType.Case)
    {
      ExpressionNode caseToken = token;
      nextToken();
      // Case labels are a comma-separated list parsed without a parent node, so one clause can
      // match several values.
      ExpressionNode labels = parseArguments((ParentNode)null);
      if (labels.isEmptyExpression()) {
        syntaxError("ParserError_FactorExpected");
      }
      if (token.nodeType != ExpressionNodeType.Colon) {
        syntaxError("ParserError_ColonExpected");
      }
      nextToken();
      ExpressionNode body = parseStatement();
      if (body.isEmptyExpression()) {
        syntaxError("ParserError_FactorExpected");
      }
      cases.add(ConditionalNode.newCaseClause(caseToken, labels, body));
    }
    if (token.nodeType == ExpressionNodeType.Default)
    {
      ExpressionNode defaultToken = token;
      nextToken();
      if (token.nodeType != ExpressionNodeType.Colon) {
        syntaxError("ParserError_ColonExpected");
      }
      nextToken();
      ExpressionNode body = parseStatement();
      if (body.isEmptyExpression()) {
        syntaxError("ParserError_FactorExpected");
      }
      cases.add(ConditionalNode.newDefaultClause(defaultToken, body));
    }
    return ConditionalNode.newSelection(selectToken, selector, cases);
  }
  
  /**
   * Expects for, an already known variable token, an assign token, a start bound, the to keyword,
   * an end bound, an optional step, then do and one body statement. The bounds and step are parsed
   * with parseAdditive rather than parseExpression.
   */
  private ExpressionNode parseFor()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.For);
    ExpressionNode forToken = token;
    nextToken();
    if (token.nodeType != ExpressionNodeType.VariableValue) {
      syntaxError("ParserError_VarNameExpected");
    }
    VariableNode counter = (VariableNode)token;
    nextToken();
    if (token.nodeType != ExpressionNodeType.Assign) {
      syntaxError("ParserError_AssignExpected");
    }
    nextToken();
    ExpressionNode from = parseAdditive();
    if (from.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.RangeTo) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "to");
    }
    nextToken();
    ExpressionNode to = parseAdditive();
    if (to.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    // step stays null when there is no step keyword, and null is what ForConditionNode receives in
    // that case.
    ExpressionNode step = null;
    if (token.nodeType == ExpressionNodeType.Step)
    {
      nextToken();
      step = parseAdditive();
      if (step.isEmptyExpression()) {
        syntaxError("ParserError_FactorExpected");
      }
    }
    if (token.nodeType != ExpressionNodeType.Do) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "do");
    }
    nextToken();
    ExpressionNode body = parseStatement();
    if (body.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    return ConditionalNode.newForStatement(forToken, new ForConditionNode(forToken, counter, from, to, step), body);
  }
  
  /**
   * The condition is parsed before the do keyword and the body. This order is mirrored by parseDo,
   * which reads the body first.
   */
  private ExpressionNode parseWhile()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.While);
    ExpressionNode whileToken = token;
    nextToken();
    ExpressionNode condition = parseExpression();
    if (condition.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.Do) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "do");
    }
    nextToken();
    ExpressionNode body = parseStatement();
    if (body.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    return ConditionalNode.newBeginConditionWhile(whileToken, condition, body);
  }
  
  /**
   * The body is parsed before the while condition, and the node is built with newEndConditionWhile
   * instead of parseWhile's newBeginConditionWhile.
   */
  private ExpressionNode parseDo()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.Do);
    ExpressionNode doToken = token;
    nextToken();
    ExpressionNode body = parseStatement();
    if (body.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.While) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "while");
    }
    nextToken();
    ExpressionNode condition = parseExpression();
    if (condition.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    return ConditionalNode.newEndConditionWhile(doToken, body, condition);
  }
  
  /**
   * exit must be followed by one of the two loop keywords, which selects ExitWhile or ExitFor. The
   * leaf spans from exit to that keyword, and both tokens are consumed.
   */
  private ExpressionNode parseExit()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.Exit);
    ExpressionNode exitToken = token;
    ExpressionNodeType exitType = ExpressionNodeType.Unknown;
    nextToken();
    switch (token.nodeType.value())
    {
    case 75: 
      exitType = ExpressionNodeType.ExitWhile;
      break;
    case 74: 
      exitType = ExpressionNodeType.ExitFor;
      break;
    default: 
      syntaxErrorWithArgument("ParserError_KeywordExpected", "while");
    }
    ExpressionNode exitNode = new LeafNode(exitToken, exitType);
    exitNode.endLocation = token.endLocation;
    nextToken();
    return exitNode;
  }
  
  /**
   * Scope defaults to LOCAL inside a custom function and GLOBAL elsewhere, and a scope keyword
   * overrides it. A custom function accepts only LOCAL. With neither a scope keyword nor a type,
   * nothing is consumed and an empty expression is returned; a scope keyword without a type is an
   * error. An assign token right after the name turns the declaration into an assignment.
   */
  private ExpressionNode parseVariableDeclaration()
    throws FormulaException
  {
    ExpressionNode startToken = token;
    FormulaVariable.Scope scope = environment.getFormula().isCustomFunction() ? FormulaVariable.Scope.LOCAL : FormulaVariable.Scope.GLOBAL;
    boolean scopeGiven = false;
    switch (token.nodeType.value())
    {
    case 15: 
      scope = FormulaVariable.Scope.SHARED;
      scopeGiven = true;
      break;
    case 16: 
      scope = FormulaVariable.Scope.GLOBAL;
      scopeGiven = true;
      break;
    case 17: 
      scope = FormulaVariable.Scope.LOCAL;
      scopeGiven = true;
    }
    // This check runs after the scope keyword is read, so a custom function rejects both an
    // explicit shared or global keyword and a non-local default.
    if ((environment.getFormula().isCustomFunction()) && (scope != FormulaVariable.Scope.LOCAL)) {
      syntaxError("ParserError_LocalVariableRequired");
    }
    if (scopeGiven) {
      nextToken();
    }
    FormulaValueType valueType = parseVarType();
    if (valueType == null) {
      if (!scopeGiven) {
        return ExpressionNode.makeEmptyExpression(token);
      }
      syntaxErrorWithArgument("ParserError_VarTypeExpected", "numberVar");
    }
    if (constantExpressionRequired) {
      syntaxError("ParserError_ConstantExpressionExpected");
    }
    // A name the tokenizer already knows as a variable may be declared again only with the same
    // value type and scope. For example, redeclaring a GLOBAL variable as LOCAL with the same type
    // fails.
    if (token.nodeType == ExpressionNodeType.VariableValue)
    {
      VariableNode existing = (VariableNode)token;
      if ((existing.valueType != valueType) || (existing.getScope() != scope)) {
        syntaxError("ParserError_VarRedeclaration");
      }
    }
    String name = nameOf(token);
    if (name == null) {
      syntaxError("ParserError_VarNameExpected");
    }
    VariableNode variable = new VariableNode(startToken, name, scope, valueType, true, false, false);
    variable.endLocation = token.endLocation;
    // The key is lowercased with NAME_LOCALE, so "Total" and "total" share one entry, and a later
    // declaration replaces an earlier one.
    variables.put(name.toLowerCase(FormulaParser.NAME_LOCALE), variable);
    nextToken();
    if (token.nodeType == ExpressionNodeType.Assign) {
      return parseAssignment(variable);
    }
    return variable;
  }
  
  /**
   * Returns null when the current token starts no type; both callers treat that as a missing type.
   */
  private FormulaValueType parseVarType()
    throws FormulaException
  {
    return parseValueType(true);
  }
  
  /**
   * Any subscripts after the name are folded by parseBinaryChain into SubscriptVariableValue
   * nodes. A following assign token makes that whole reference the assignment target, so a single
   * array element can be assigned.
   */
  private ExpressionNode parseVariableReference(VariableNode variable)
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.VariableValue);
    // Inside an optional parameter's default, referring to any variable is an error.
    if (constantExpressionRequired) {
      syntaxError("ParserError_ConstantExpressionExpected");
    }
    nextToken();
    ExpressionNode reference = parseBinaryChain(ExpressionNodeType.SubscriptVariableValue, variable, 1);
    if (token.nodeType == ExpressionNodeType.Assign) {
      reference = parseAssignment(reference);
    }
    return reference;
  }
  
  /**
   * Accepts redim, an optional preserve keyword, a known variable and exactly one bracketed size
   * expression. The node spans to the closing bracket.
   */
  private ExpressionNode parseRedim()
    throws FormulaException
  {
    CrystalAssert.ASSERT(token.nodeType == ExpressionNodeType.Redim);
    ExpressionNode redimToken = token;
    nextToken();
    boolean preserve = token.nodeType == ExpressionNodeType.Preserve;
    if (preserve) {
      nextToken();
    }
    if (token.nodeType != ExpressionNodeType.VariableValue) {
      syntaxError("ParserError_VarNameExpected");
    }
    ExpressionNode variable = token;
    nextToken();
    if (token.nodeType != ExpressionNodeType.LBracket) {
      syntaxError("ParserError_LBracketExpected");
    }
    nextToken();
    ExpressionNode size = parseExpression();
    if (size.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    if (token.nodeType != ExpressionNodeType.RBracket) {
      syntaxError("ParserError_RBracketExpected");
    }
    RedimNode redimNode = new RedimNode(redimToken, preserve, variable, size);
    redimNode.endLocation = token.endLocation;
    nextToken();
    return redimNode;
  }
  
  /**
   * The first token after the start must be the function keyword; then come the parameter list and
   * a body sequence. The node is bound to the environment's formula cast to
   * CustomFunctionDefinition, so this is only valid when that formula is one. Annotations are
   * parsed last, against the argument definitions the node built.
   */
  @Override
  ExpressionNode parseCustomFunction()
    throws FormulaException
  {
    nextToken();
    if (token.nodeType != ExpressionNodeType.CustomFunction) {
      syntaxErrorWithArgument("ParserError_KeywordExpected", "function");
    }
    ExpressionNode functionToken = token;
    ParentNode parameters = parseParameterList();
    ExpressionNode body = parseSequence(null);
    if (body.isEmptyExpression()) {
      syntaxError("ParserError_FactorExpected");
    }
    CustomFunctionDefinitionNode definitionNode = new CustomFunctionDefinitionNode(functionToken, (CustomFunctionDefinition)environment.getFormula(), null, parameters, body);
    parseAnnotations(definitionNode.argumentDefinitions(), functionToken.startLocation);
    return definitionNode;
  }
  
  /**
   * Parses a parenthesised, comma-separated list of typed parameters. Each becomes a LOCAL
   * variable in variables, so the body that follows can refer to it. A name already known as a
   * variable is refused as a redeclared argument. An empty list "()" never enters the loop.
   */
  private ParentNode parseParameterList()
    throws FormulaException
  {
    nextToken();
    if (token.nodeType != ExpressionNodeType.LParenthesis) {
      syntaxError("ParserError_LParenthesisExpected");
    }
    OperatorNode parameters = OperatorNode.makeCommaNode(token);
    boolean optionalSeen = false;
    parameters.startLocation = token.startLocation;
    nextToken();
    while (token.nodeType != ExpressionNodeType.RParenthesis)
    {
      // From the second parameter on, the current token is the comma that ended the previous one,
      // so it is skipped here.
      if (parameters.size() > 0) {
        nextToken();
      }
      ExpressionNode parameterToken = token;
      // Once an optional parameter appears, all following ones must be optional too.
      if (token.nodeType == ExpressionNodeType.Optional)
      {
        optionalSeen = true;
        nextToken();
      }
      else if (optionalSeen)
      {
        syntaxErrorWithArgument("ParserError_KeywordExpected", "optional");
      }
      FormulaValueType valueType = parseVarType();
      if (valueType == null) {
        syntaxErrorWithArgument("ParserError_VarTypeExpected", "numberVar");
      }
      if (token.nodeType == ExpressionNodeType.VariableValue) {
        syntaxError("ParserError_ArgRedeclaration");
      }
      String name = nameOf(token);
      if (name == null) {
        syntaxError("ParserError_VarNameExpected");
      }
      VariableNode parameter = new VariableNode(parameterToken, name, FormulaVariable.Scope.LOCAL, valueType, true, false, false);
      parameter.endLocation = token.endLocation;
      variables.put(name.toLowerCase(FormulaParser.NAME_LOCALE), parameter);
      ExpressionNode parameterNode = parameter;
      nextToken();
      if (optionalSeen)
      {
        if (token.nodeType != ExpressionNodeType.Assign) {
          syntaxError("ParserError_AssignExpected");
        }
        // Setting the flag makes variable references and declarations in the default value fail.
        // It is cleared again once parseAssignment returns.
        constantExpressionRequired = true;
        parameterNode = parseAssignment(parameterNode);
        constantExpressionRequired = false;
      }
      // Only a comma or ")" may follow a parameter. Neither is consumed here: the loop condition
      // stops on ")", and the next pass skips a comma.
      if ((token.nodeType != ExpressionNodeType.Comma) && (token.nodeType != ExpressionNodeType.RParenthesis)) {
        syntaxError("ParserError_RParenthesisExpected");
      }
      parameters.add(parameterNode);
    }
    parameters.endLocation = token.endLocation;
    nextToken();
    return parameters;
  }
}
