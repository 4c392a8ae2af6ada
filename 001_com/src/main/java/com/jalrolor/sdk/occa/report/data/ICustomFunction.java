/*
 * Extends a formula with a name that can be read and written.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ICustomFunction extends IFormula {

  String getName();

  void setName(String name);
}
