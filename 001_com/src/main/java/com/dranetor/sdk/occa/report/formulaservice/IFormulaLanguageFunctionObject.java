/*
 * A formula language function exposing its arguments, its syntaxes and its visible syntaxes.
 */
package com.dranetor.sdk.occa.report.formulaservice;

public interface IFormulaLanguageFunctionObject extends IFormulaLanguageObject {
   FormulaLanguageObjects getArguments();

   FormulaSyntaxes getSyntaxes();

   FormulaSyntaxes getVisibleSyntaxes();
}
