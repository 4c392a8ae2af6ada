/*
 * A cloneable function filter holding a name and two formula syntax settings, one general and one
 * for visibility, each readable and writable.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.lib.IClone;

public interface IFormulaLanguageFunctionFilter extends IClone {
   String getName();

   void setName(String name);

   FormulaSyntax getSyntax();

   void setSyntax(FormulaSyntax syntax);

   FormulaSyntax getVisibleSyntax();

   void setVisibleSyntax(FormulaSyntax syntax);
}
