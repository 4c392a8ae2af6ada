/*
 * Combines field and formula into one type and adds readable and writable integer options.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IFormulaField extends IField, IFormula {
  int getOptions();
  void setOptions( int value );
}
