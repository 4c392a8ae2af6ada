/*
 * Declares a cloneable alert: a name, an enable flag, a condition filter, and a message held as
 * text or as a formula, with parseMessageFormula returning a string array.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IAlert extends IClone {
  IFilter getConditionFilter();

  String getMessage();

  IFormulaField getMessageFormula();

  String getName();

  boolean isEnable();

  String[] parseMessageFormula();

  void setConditionFilter(IFilter iFilter);

  void setEnable(boolean enable);

  void setMessage(String sMessage);

  void setMessageFormula(IFormulaField iFormulaField);

  void setName(String sName);
}
