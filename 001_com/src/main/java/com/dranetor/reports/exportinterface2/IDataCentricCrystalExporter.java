/*
 * Declares an exporter that receives report output as a record content modeller, adding one
 * processing call to the shared exporter contract.
 */
package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;

import java.io.IOException;

public
interface IDataCentricCrystalExporter extends ICrystalExporter
{
  void processRecordContent(IRCMModeller recContentModeller)
      throws IOException, ExportException;
}
