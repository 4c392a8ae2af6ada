/*
 * Declares a cloneable formula error carrying a message and integer start and end locations, each
 * with a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFormulaError extends IClone {

  String getErrorMessage();

  void setErrorMessage( final String sErrorMessage );

  int getStartLocation();

  void setStartLocation( final int nStartLocation );

  int getEndLocation();

  void setEndLocation( final int nEndLocation );

}
