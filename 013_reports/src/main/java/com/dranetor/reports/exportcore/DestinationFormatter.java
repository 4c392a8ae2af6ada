/*
 * Formatters of this kind write finished output to a file given by
 * DestinationExporterBase.exportToDestination.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.io.File;

public abstract class DestinationFormatter extends FormatterBase {

  public DestinationFormatter(Format format) {
    super(format);
  }

  public abstract boolean exportToFile(File dest) throws ExportException;
}
