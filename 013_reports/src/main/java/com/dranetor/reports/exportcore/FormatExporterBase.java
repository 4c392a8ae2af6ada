/*
 * Drives a format export through a ContentFormatter chosen by ExporterBase.prepareToExport, which
 * calls setFormatter and then setCurrentFormat. The expected order is prepareToExport, then
 * setExportDestination to attach a destination exporter to that formatter, then startExport, which
 * checks both parts. After that, exportContent passes models to the formatter, and the inherited
 * termExport closes the session. The formatter is the shared state across these calls, and the
 * destination is stored on the formatter, not here.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.exceptions.ExportDestinationNotInitializedException;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.ExportFormatterNotInitializedException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

public abstract class FormatExporterBase extends ExporterBase implements IFormatExporter {

  /**
   * an instance of the specified ContentFormatter
   */
  protected ContentFormatter formatter = null;

  /**
   * an instance of the currently used format
   */
  protected FileFormat currentFormat = null;

  public FormatExporterBase(Version version) {
    super(version);
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#getCurrentFormat()
   */
  protected Format getCurrentFormat() {
    return currentFormat;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#setCurrentFormat(Format)
   */
  protected void setCurrentFormat(Format format) {
    // The format registered for the index must be a FileFormat, or prepareToExport fails here with
    // ClassCastException.
    this.currentFormat = (FileFormat) format;
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FormatExporterBase : SetCurrentFormat  format = ")
          .append(format.toString()));
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#getFormatter()
   */
  protected FormatterBase getFormatter() {
    return formatter;
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#setFormatter(FormatterBase)
   */
  protected void setFormatter(FormatterBase formatter) {
    // Formats used with this exporter must return a ContentFormatter from getFormatter, or this
    // cast throws ClassCastException.
    this.formatter = (ContentFormatter) formatter;
  }

  /**
   * @see IFormatExporter#startExport()
   */
  public void startExport() throws ExportException {
    logger.logInfo("FormatExporterBase.startExport()");
    // The formatter is checked before the destination, because the destination is read from the
    // formatter itself.
    if (null == getFormatter()) {
      ExportFormatterNotInitializedException ex = new ExportFormatterNotInitializedException();
      logger.logThrowable("FormatExporterBase : startExport() formatter not initialized", ex);
      throw ex;
    }
    if (null == formatter.getDestinationExporter()) {
      ExportDestinationNotInitializedException ex = new ExportDestinationNotInitializedException();
      logger.logThrowable("FormatExporterBase : startExport() destination not initialized", ex);
      throw ex;
    }
    formatter.startExport();
  }

  /**
   * @see IFormatExporter#setExportDestination(IDestinationExporter)
   */
  public void setExportDestination(IDestinationExporter dest) throws ExportFormatterNotInitializedException {
    logger.logInfo("FormatExporterBase : setExportDestination()");
    // A destination can only be attached after prepareToExport, since it is stored on the
    // formatter chosen there.
    if (null == formatter) {
      ExportFormatterNotInitializedException ex = new ExportFormatterNotInitializedException();
      logger.logThrowable("FormatExporterBase : formatter not initialized", ex);
      throw ex;
    }

    formatter.setDestinationExporter(dest);
  }

  /**
   * @see IFormatExporter#exportContent(IFCMModeller)
   */
  public boolean exportContent(IFCMModeller model) throws ExportException {
    logger.logInfo("FormatExporterBase : exportContent()");
    // No null check is made here, so this relies on prepareToExport and startExport having already
    // set up the formatter.
    return formatter.exportModel(model);
  }

  /**
   * @see com.dranetor.reports.exportcore.ExporterBase#isFormatExport()
   */
  protected boolean isFormatExport() {
    // Makes termExport report a failed termination as UnknownExportFormatException.
    return true;
  }
}
