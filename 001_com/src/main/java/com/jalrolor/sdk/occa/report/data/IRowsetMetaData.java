/*
 * Declares cloneable rowset metadata whose one property is a Fields collection.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IRowsetMetaData extends IClone {
  Fields getDataFields();

  void setDataFields(Fields dataFields);
}
