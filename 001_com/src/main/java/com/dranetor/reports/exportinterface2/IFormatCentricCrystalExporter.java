/*
 * Declares an exporter that receives report output as a formatted content modeller, adding one
 * processing call to the shared exporter contract.
 */
package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

import java.io.IOException;

public 
interface IFormatCentricCrystalExporter extends ICrystalExporter
{
  void processFormattedContent(IFCMModeller formattedContentModeller)
      throws IOException, ExportException;
}
