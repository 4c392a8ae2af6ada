/*
 * Pairs a parameter with a value; both setters may throw QueryEngineException.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.CrystalValue;

public interface IParameterValue extends IQEBase {
  IParameter getParameter();
  void setParameter(IParameter parameter) throws QueryEngineException;

  CrystalValue getValue() throws QueryEngineException;
  void setValue(CrystalValue value) throws QueryEngineException;

}
