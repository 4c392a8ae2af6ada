/*
 * Declares a cloneable rowset made of metadata describing its fields and record batches holding
 * the rows. It also holds a batch size, a first record key and a total record count, plus flags
 * for consecutive keys and for whether the total is known. Contents can move through XML as a
 * string, or through load and save methods.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

public interface IRowset extends IClone {
  int getBatchSize();

  int getFirstRecordKey();

  boolean getIsRecordKeyConsecutive();

  boolean getIsTotalRecordKnown();

  IRowsetMetaData getMetaData();

  RecordBatches getRecordBatches();

  int getTotalRecordCount();

  String getXMLData() throws IOException;

  /**
   * The source is typed as Object, so implementations decide which kinds of input they accept;
   * failures surface as IO or SAX exceptions.
   */
  void loadFromXML(Object source) throws FileNotFoundException, IOException, SAXException;

  void saveToXML(Object target) throws IOException, ReportSDKException;

  void setBatchSize(int batchSize);

  void setFirstRecordKey(int firstRecordKey);

  void setIsRecordKeyConsecutive(boolean isRecordKeyConsecutive);

  void setMetaData(IRowsetMetaData metaData);

  void setRecordBatches(RecordBatches recordBatches);

  void setTotalRecordCount(int totalRecordCount);

  void setXMLData(String xmlData) throws IOException;
}
