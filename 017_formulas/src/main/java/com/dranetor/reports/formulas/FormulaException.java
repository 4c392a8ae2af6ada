/*
 * Extends the report exception with the place in a formula where the error happened: the formula's
 * name, the source excerpt and text of the offending node, and its start and end positions. The
 * constructors form groups by how the location is given: none, an expression node, or an operand
 * field, a function definition or a variable. The last three are resolved to a node by searching
 * the compiled tree and then a freshly parsed one. getMessage wraps the base message with the
 * formula name and excerpt when they are known.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.ErrorCode;
import com.dranetor.reports.common.ReportException;
import java.util.Locale;

public class FormulaException extends ReportException
{
  /**
   * Name of the formula, taken from the environment; getMessage adds context only when it is set.
   */
  private String formulaName;
  /**
   * Source excerpt under the failing node, shown by getMessage when present.
   */
  private String excerpt;
  private String detail;
  /**
   * Both stay -1 when no node is available, marking the position as unknown.
   */
  private int errorLine;
  private int errorColumn;
  
  /**
   * The shorter constructors pass null for any missing message arguments, cause and node, and
   * delegate to the full form of their group.
   */
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final FormulaEnvironment formulaEnvironment) {
    this(formulaErrorCode, s, null, null, formulaEnvironment, (ExpressionNode)null);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final FormulaEnvironment formulaEnvironment) {
    this(formulaErrorCode, s, array, null, formulaEnvironment, (ExpressionNode)null);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final Throwable t, final FormulaEnvironment formulaEnvironment) {
    this(formulaErrorCode, s, null, t, formulaEnvironment, (ExpressionNode)null);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final Throwable t, final FormulaEnvironment formulaEnvironment) {
    this(formulaErrorCode, s, array, t, formulaEnvironment, (ExpressionNode)null);
  }
  
  /**
   * Wraps an existing report exception without locating a node.
   */
  public FormulaException(final ReportException exception, final FormulaEnvironment formulaEnvironment) {
    this(exception, formulaEnvironment, (ExpressionNode)null);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    this(formulaErrorCode, s, null, null, formulaEnvironment, expressionNode);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    this(formulaErrorCode, s, array, null, formulaEnvironment, expressionNode);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final Throwable t, final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    this(formulaErrorCode, s, null, t, formulaEnvironment, expressionNode);
  }
  
  /**
   * Every error-code constructor ends here: the base class gets the code, message, arguments and
   * cause, and then the location is captured from the environment and node.
   */
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final Throwable t, final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    super(formulaErrorCode, s, array, t);
    this.errorLine = -1;
    this.errorColumn = -1;
    this.captureLocation(formulaEnvironment, expressionNode);
  }
  
  /**
   * Wraps another report exception, then captures the location in the same way.
   */
  public FormulaException(final ReportException exception, final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    super(exception);
    this.errorLine = -1;
    this.errorColumn = -1;
    this.captureLocation(formulaEnvironment, expressionNode);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final FormulaEnvironment formulaEnvironment, final OperandField operandField) {
    this(formulaErrorCode, s, null, null, formulaEnvironment, operandField);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final FormulaEnvironment formulaEnvironment, final OperandField operandField) {
    this(formulaErrorCode, s, array, null, formulaEnvironment, operandField);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final Throwable t, final FormulaEnvironment formulaEnvironment, final OperandField operandField) {
    this(formulaErrorCode, s, null, t, formulaEnvironment, operandField);
  }
  
  /**
   * The node lookup runs before this object exists, so the finders must be static, because
   * arguments to this(...) cannot use the instance.
   */
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final Throwable t, final FormulaEnvironment formulaEnvironment, final OperandField operandField) {
    this(formulaErrorCode, s, array, t, formulaEnvironment, findFieldNode(operandField, formulaEnvironment));
  }
  
  public FormulaException(final ReportException exception, final FormulaEnvironment formulaEnvironment, final OperandField operandField) {
    this(exception, formulaEnvironment, findFieldNode(operandField, formulaEnvironment));
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final FormulaEnvironment formulaEnvironment, final FormulaFunctionDefinition formulaFunctionDefinition) {
    this(formulaErrorCode, s, null, null, formulaEnvironment, formulaFunctionDefinition);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final FormulaEnvironment formulaEnvironment, final FormulaFunctionDefinition formulaFunctionDefinition) {
    this(formulaErrorCode, s, array, null, formulaEnvironment, formulaFunctionDefinition);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final Throwable t, final FormulaEnvironment formulaEnvironment, final FormulaFunctionDefinition formulaFunctionDefinition) {
    this(formulaErrorCode, s, null, t, formulaEnvironment, formulaFunctionDefinition);
  }
  
  /**
   * Resolves the definition to the first call node with the same identifier, ignoring case.
   */
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final Throwable t, final FormulaEnvironment formulaEnvironment, final FormulaFunctionDefinition formulaFunctionDefinition) {
    this(formulaErrorCode, s, array, t, formulaEnvironment, findFunctionNode(formulaFunctionDefinition, formulaEnvironment));
  }
  
  public FormulaException(final ReportException exception, final FormulaEnvironment formulaEnvironment, final FormulaFunctionDefinition formulaFunctionDefinition) {
    // The function forms mirror the field forms but search by call name.
    this(exception, formulaEnvironment, findFunctionNode(formulaFunctionDefinition, formulaEnvironment));
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final FormulaEnvironment formulaEnvironment, final FormulaVariable formulaVariable) {
    this(formulaErrorCode, s, null, null, formulaEnvironment, formulaVariable);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final FormulaEnvironment formulaEnvironment, final FormulaVariable formulaVariable) {
    this(formulaErrorCode, s, array, null, formulaEnvironment, formulaVariable);
  }
  
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final Throwable t, final FormulaEnvironment formulaEnvironment, final FormulaVariable formulaVariable) {
    this(formulaErrorCode, s, null, t, formulaEnvironment, formulaVariable);
  }
  
  /**
   * Resolves the variable to the first variable node whose symbol is this exact object.
   */
  public FormulaException(final ErrorCode formulaErrorCode, final String s, final String[] array, final Throwable t, final FormulaEnvironment formulaEnvironment, final FormulaVariable formulaVariable) {
    this(formulaErrorCode, s, array, t, formulaEnvironment, findSymbolNode(formulaVariable, formulaEnvironment));
  }
  
  public FormulaException(final ReportException exception, final FormulaEnvironment formulaEnvironment, final FormulaVariable formulaVariable) {
    this(exception, formulaEnvironment, findSymbolNode(formulaVariable, formulaEnvironment));
  }
  
  /**
   * Each part is optional. A null environment or formula leaves the name null, and a null node
   * leaves the excerpt and detail null and the positions at -1.
   */
  private void captureLocation(final FormulaEnvironment formulaEnvironment, final ExpressionNode expressionNode) {
    if (formulaEnvironment != null) {
      final FormulaElement formula = formulaEnvironment.getFormula();
      if (formula != null) {
        this.formulaName = formula.getOperandFieldName();
      }
    }
    if (expressionNode != null) {
      this.excerpt = expressionNode.getSubstring();
      this.detail = expressionNode.text;
      this.errorLine = expressionNode.startIndex;
      this.errorColumn = expressionNode.endIndex;
    }
  }
  
  /**
   * Each finder wraps its target in a matcher and uses the same two-tree search.
   */
  private static ExpressionNode findFieldNode(final OperandField operandField, final FormulaEnvironment formulaEnvironment) {
    return findNode(new FieldMatcher(operandField), formulaEnvironment);
  }
    
  private static ExpressionNode findFunctionNode(final FormulaFunctionDefinition formulaFunctionDefinition, final FormulaEnvironment formulaEnvironment) {
    return findNode(new FunctionNameMatcher(formulaFunctionDefinition), formulaEnvironment);
  }
    
  private static ExpressionNode findSymbolNode(final FormulaVariable formulaVariable, final FormulaEnvironment formulaEnvironment) {
    return findNode(new FormulaSymbolMatcher(formulaVariable), formulaEnvironment);
  }
    
  /**
   * Returns null when there is no environment. A parse failure is swallowed, so the result is
   * simply null when neither tree has a match.
   */
  private static ExpressionNode findNode(final NodeMatcher nodeMatcher, final FormulaEnvironment formulaEnvironment) {
    if (formulaEnvironment == null) {
      return null;
    }
    // findInTree returns null for a null tree, so a missing compiled tree falls through to the
    // parse.
    ExpressionNode expressionNode = findInTree(formulaEnvironment.getFormulaInfo().getCode(), nodeMatcher);
    if (expressionNode != null) {
      return expressionNode;
    }
    // Not in the compiled code; search a freshly parsed tree instead.
    try {
      expressionNode = findInTree(formulaEnvironment.getFormulaService().parseFormula(formulaEnvironment.getFormula()), nodeMatcher);
    }
    catch (FormulaException ex) {}
    return expressionNode;
  }
    
  /**
   * Searches depth-first in pre-order and returns the first matching node. Children are visited in
   * index order, so earlier subtrees win.
   */
  private static ExpressionNode findInTree(final ExpressionNode expressionNode, final NodeMatcher nodeMatcher) {
    if (expressionNode == null) {
      return null;
    }
    if (nodeMatcher.matches(expressionNode)) {
      return expressionNode;
    }
    // Exit nodes are leaves for this search, so it stops at them.
    if (expressionNode instanceof ExitNode) {
      return null;
    }
    // Any node that is not an ExitNode is treated as an ArrayNode holding children.
    final ArrayNode list = (ArrayNode)expressionNode;
    for (int i = 0; i < list.getChildCount(); ++i) {
      final ExpressionNode found = findInTree(list.getChild(i), nodeMatcher);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  /**
   * Chooses a template by what was captured. With no formula name, the base message is returned
   * alone. A name without an excerpt uses "FormulaException" with (name, message). A name with an
   * excerpt uses "FormulaExceptionWithExcerpt" with (name, excerpt, message).
   */
  public String getMessage(final Locale locale) {
    final String message = super.getMessage(locale);
    if (this.formulaName == null) {
      return message;
    }
    if (this.excerpt == null) {
      return ReportException.formatMessage(locale, ErrorMessages.getResources(), "FormulaException", new String[] { this.formulaName, message });
    }
    return ReportException.formatMessage(locale, ErrorMessages.getResources(), "FormulaExceptionWithExcerpt", new String[] { this.formulaName, this.excerpt, message });
  }
  
  /**
   * Matches variable nodes by the identity of their symbol, not by name.
   */
  private static class FormulaSymbolMatcher implements NodeMatcher
  {
    private FormulaVariable symbol;
    
    public FormulaSymbolMatcher(final FormulaVariable symbol) {
      this.symbol = symbol;
    }
    
    public boolean matches(final ExpressionNode expressionNode) {
      return expressionNode instanceof VariableNode && ((VariableNode)expressionNode).symbol == this.symbol;
    }
  }
  
  /**
   * Matches function call nodes whose name equals the definition's identifier, ignoring case, e.g.
   * "Sum" matches the identifier "sum".
   */
  private static class FunctionNameMatcher implements NodeMatcher
  {
    private FormulaFunctionDefinition definition;
    
    public FunctionNameMatcher(final FormulaFunctionDefinition definition) {
      this.definition = definition;
    }
    
    public boolean matches(final ExpressionNode expressionNode) {
      return expressionNode instanceof FunctionCallNode && ((FunctionCallNode)expressionNode).functionName.equalsIgnoreCase(this.definition.getIdentifier());
    }
  }
  
  /**
   * Matches field nodes whose field is the very same object.
   */
  private static class FieldMatcher implements NodeMatcher
  {
    private OperandField field;
    
    public FieldMatcher(final OperandField field) {
      this.field = field;
    }
    
    public boolean matches(final ExpressionNode expressionNode) {
      return expressionNode instanceof FieldNode && ((FieldNode)expressionNode).field == this.field;
    }
  }
  
  /**
   * The test that findInTree applies to each visited node.
   */
  private interface NodeMatcher
  {
    boolean matches(final ExpressionNode p0);
  }
}
