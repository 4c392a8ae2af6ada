/*
 * Compiles the environment's current formula in one pass. It resets the compiled state in the
 * formula info, parses the source into an expression tree, type-checks it, simplifies it, stores
 * the result as the compiled code and then resets the formula. The type checker and simplifier are
 * built once per compiler and reused by every compile call.
 */
package com.dranetor.reports.formulas;

import org.apache.log4j.Logger;

class FormulaCompiler
{
  private static final Logger LOG;
  private final FormulaEnvironment environment;
  final FormulaTypeChecker expressionBuilder;
  final Simplifier optimizer;
  
  public FormulaCompiler(final FormulaEnvironment formulaEnvironment) {
    this.environment = formulaEnvironment;
    this.expressionBuilder = new FormulaTypeChecker(this.environment);
    this.optimizer = new Simplifier(this.environment, false);
  }
    
  public void compile() throws FormulaException {
    final FormulaInfo formulaInfo = this.environment.getFormulaInfo();
    final FormulaElement formula = this.environment.getFormula();
    // These are labels for the log lines: a custom function named Foo logs as "Custom function
    // 'Foo' compiled.", while other formulas are named without quotes.
    String s = "Formula";
    String string = "";
    if (formula instanceof CustomFunctionFormula) {
      s = "Custom function";
      string = "'";
    }
    if (FormulaCompiler.LOG.isDebugEnabled()) {
      FormulaCompiler.LOG.debug(new StringBuffer().append("Compiling ").append(s.toLowerCase()).append(" ").append(string).append(formula.getOperandFieldName()).append(string).append("...").toString());
    }
    // Clears earlier results before parsing. Because setCode runs only on success, a failed
    // compile leaves the code invalidated.
    formulaInfo.clearOperandFields();
    formulaInfo.clearVariables();
    formulaInfo.clearFunctions();
    formulaInfo.dependsOnDateTime(false);
    formulaInfo.dependsOnStringComparison(false);
    formulaInfo.invalidateCode();
    try {
      TokenText tokenText = TokenText.create(this.environment);
      ExpressionNode code = tokenText.evaluate();
      code = this.expressionBuilder.validateFormula(code);
      formulaInfo.setCode(this.optimizer.simplify(code));
      formula.reset();
      if (FormulaCompiler.LOG.isInfoEnabled()) {
        FormulaCompiler.LOG.info(new StringBuffer().append(s).append(" ").append(string).append(formula.getOperandFieldName()).append(string).append(" compiled.").toString());
      }
    }
    catch (FormulaException ex) {
      if (FormulaCompiler.LOG.isInfoEnabled()) {
        FormulaCompiler.LOG.info(new StringBuffer().append(s).append(" ").append(string).append(formula.getOperandFieldName()).append(string).append(" did not compile: ").append(ex).toString());
      }
      // The failure is logged and then rethrown unchanged.
      throw ex;
    }
  }
  
  static {
    LOG = Logger.getLogger("com.dranetor.reports.formulas.Compiler");
  }
}
