/*
 * Declares an XML data set that holds its data and its schema as IByteArray values, each with a
 * setter and a getter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IByteArray;

public interface IXMLDataSet {
  void setXMLData(IByteArray xmlData);

  IByteArray getXMLData();

  void setXMLSchema(IByteArray xmlSchema);

  IByteArray getXMLSchema();
}
