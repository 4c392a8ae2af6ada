/*
 * Declares a cloneable filter that carries a name and two FormulaSyntax values, a syntax and a
 * visible syntax, each with a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFormulaLanguageFunctionFilter extends IClone
{
    String getName();

    void setName(String name);

    FormulaSyntax getSyntax();

    void setSyntax(FormulaSyntax syntax);

    FormulaSyntax getVisibleSyntax();

    void setVisibleSyntax(FormulaSyntax visibleSyntax);
}
