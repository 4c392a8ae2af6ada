/*
 * Declares a cloneable formula-language object that is identified by a name.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFormulaLanguageObject extends IClone
{
    String getName();
}
