/*
 * The base cloneable formula language object, exposing a name and a description.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IFormulaLanguageObject extends IClone {
   String getName();

   String getDescription();
}
