/*
 * Declares cloneable formula state as three get/set pairs: the text, its syntax and its null
 * treatment.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFormula extends IClone {

  String getText();
  void setText( String sText );

  FormulaSyntax getSyntax();
  void setSyntax( FormulaSyntax syntax );

  FormulaNullTreatment getFormulaNullTreatment();
  void setFormulaNullTreatment( FormulaNullTreatment nullTreatmentBehavior );
}
