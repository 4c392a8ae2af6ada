/*
 * A formula language object that also reports its formula value type.
 */
package com.dranetor.sdk.occa.report.formulaservice;

public interface IFormulaLanguageFunctionArgumentObject extends IFormulaLanguageObject {
   FormulaValueType getFormulaValueType();
}
