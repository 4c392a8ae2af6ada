/*
 * Declares two cloneable boolean switches, one for select-distinct records and one for async
 * query, each with a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IQueryDefinitionOptions extends IClone {
  boolean getEnableSelectDistinctRecords();

  boolean getEnableAsyncQuery();

  void setEnableSelectDistinctRecords(boolean newVal);

  void setEnableAsyncQuery(boolean newVal);
}
