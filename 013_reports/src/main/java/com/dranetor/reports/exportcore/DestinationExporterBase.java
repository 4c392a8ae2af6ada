/*
 * Exports to a destination through a DestinationFormatter that ExporterBase.prepareToExport
 * installs with setFormatter and setCurrentFormat. After that, exportToDestination hands the
 * target file to that formatter. ExporterBase's startExport and termExport reach the same
 * formatter through getFormatter.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.exceptions.ExportDestinationNotInitializedException;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.io.File;

public abstract class DestinationExporterBase extends ExporterBase implements IDestinationExporter {

  /**
   * an instance of the used DestinationFormatter
   */
  protected DestinationFormatter destinationFormatter = null;

  /**
   * an instance of the currenty used DestinationFormat
   */
  protected DestinationFormat destinationFormat = null;

  /**
   * Constructor
   * 
   * @param version
   *          the exporter version.
   */
  protected DestinationExporterBase(Version version) {
    super(version);
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#getFormatter()
   */
  protected FormatterBase getFormatter() {
    return destinationFormatter;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#getCurrentFormat()
   */
  protected Format getCurrentFormat() {
    return destinationFormat;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#setFormatter(FormatterBase)
   */
  protected void setFormatter(FormatterBase formatter) {
    // The format registered for the chosen index must supply a DestinationFormatter, or this cast
    // throws ClassCastException during prepareToExport.
    this.destinationFormatter = (DestinationFormatter) formatter;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#setCurrentFormat(Format)
   */
  protected void setCurrentFormat(Format format) {
    this.destinationFormat = (DestinationFormat) format;
  }

  /**
   * @see IDestinationExporter#exportToDestination(java.io.File)
   */
  public boolean exportToDestination(File destFile) throws ExportException {
    boolean ok = false;

    // prepareToExport must run first, because that is the only place in the shown code that sets
    // the formatter.
    if (null == destinationFormatter) {
      ExportDestinationNotInitializedException ex = new ExportDestinationNotInitializedException();
      logger.logThrowable("DestinationExporterBase: null destination formatter", ex);
      throw ex;
    }
    logger.logInfo("DestinationExporterBase:exportToDestination()");
    // The formatter's result is returned unchanged, so false means the formatter reported failure
    // without throwing.
    ok = destinationFormatter.exportToFile(destFile);

    return ok;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#isFormatExport()
   */
  protected boolean isFormatExport() {
    // Makes termExport report a failed termination as UnknownExportDestinationException rather
    // than UnknownExportFormatException.
    return false;
  }
}
