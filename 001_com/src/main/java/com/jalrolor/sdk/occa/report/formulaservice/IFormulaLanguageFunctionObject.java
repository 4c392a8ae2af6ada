/*
 * Extends the named formula-language object with syntaxes, visible syntaxes and an argument
 * collection.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

public interface IFormulaLanguageFunctionObject extends IFormulaLanguageObject
{
    FormulaSyntaxes getSyntaxes();
    FormulaSyntaxes getVisibleSyntaxes();
    FormulaLanguageObjects getArguments();
}
