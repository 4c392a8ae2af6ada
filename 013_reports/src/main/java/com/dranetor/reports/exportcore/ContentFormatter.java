/*
 * Defines a formatter that renders an IFCMModeller content model and passes output to a
 * destination exporter. FormatExporterBase checks that the destination is set before it starts an
 * export, and hands over the model.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

public abstract class ContentFormatter extends FormatterBase {
  /**
   * Stays null until setDestinationExporter is called, and FormatExporterBase.startExport refuses
   * to run while it is null.
   */
  protected IDestinationExporter destinationExporter = null;

  public ContentFormatter(Format format) {
    super(format);
  }

  public abstract boolean exportModel(IFCMModeller model) throws ExportException;

  public IDestinationExporter getDestinationExporter() {
    return destinationExporter;
  }

  public void setDestinationExporter(IDestinationExporter exporter) {
    destinationExporter = exporter;
  }
}
