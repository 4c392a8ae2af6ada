/*
 * Compiles the environment's formula or custom function by parsing, optimizing and binding it,
 * then stores the bound tree as the formula's root node and notifies the formula. The optimizer
 * and binder are created once per compiler, bound to the same environment. The compiled state is
 * invalidated before any work starts and again on failure, and the exception is rethrown after it
 * is logged.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class FormulaCompiler
{
  private final FormulaEnvironment environment;
  final ExpressionOptimizer optimizer;
  final ExpressionBinder binder;


  public FormulaCompiler( FormulaEnvironment environment )
  {
    this.environment = environment;
    this.optimizer   = new ExpressionOptimizer( this.environment );
    this.binder      = new ExpressionBinder( this.environment, false );
  }


  public void compile() throws FormulaException
  {
    FormulaInfo formulaInfo = environment.getFormulaInfo();
    FormulaDefinitionBase formula = environment.getFormula();

    // The label and quoting only shape the log text; custom functions have their name quoted.
    String formulaType = "Formula";
    String quote = "";
    if ( formula instanceof CustomFunctionDefinition )
    {
      formulaType = "Custom function";
      quote = "'";
    }
    if ( log.isDebugEnabled() )
    {
      log.debug( "Compiling " + StringUtil.toLowerCaseEng( formulaType ) + " " + quote + formula.getFormulaForm() + quote + "..." );
    }

    // Invalidating first means a formula being recompiled never keeps its previous compiled code
    // while this attempt runs or after it fails.
    formulaInfo.invalidate();
    try
    {
      // Parse:
      ExpressionNode parsetree;
      parsetree = ExpressionParser.create( environment ).parse();

      // Optimize:
      ExpressionNode optimized = optimizer.optimize( parsetree );

      // Bind:
      ExpressionNode bound = binder.bind( optimized );

      // Store as compiled code:
      formulaInfo.setRootNode( bound );
      formula.formulaInfoUpdated();

      if ( log.isInfoEnabled() )
      {
        log.info( formulaType + " " + quote + formula.getFormulaForm() + quote + " compiled." );
      }
    }
    catch ( FormulaException ex )
    {
      if ( log.isInfoEnabled() )
      {
        log.info( formulaType + " " + quote + formula.getFormulaForm() + quote + " did not compile: " + ex );
      }
      // Invalidating again clears anything stored earlier in this attempt, for example a root node
      // set before formulaInfoUpdated failed.
      formulaInfo.invalidate();
      throw ex;
    }
  }


  private static final Logger log = LogManager.getLogger( "com.jalrolor.reports.formulas.Compiler" );
}
