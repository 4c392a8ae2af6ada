package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.util.Locale;

/**
 * Bound to one non-null format for its lifetime. Each formatter has its own LoggerServiceProvider,
 * separate from the exporter's.
 */
public abstract class FormatterBase {

  protected IExportFormatProperties formatProperties;

  protected final Format format;

  /**
   * the locale
   */
  protected final Locale locale;

  /** Logger for diagnostic messages */
  protected final ILoggerService logger = new LoggerServiceProvider();

  /**
   * Constructor
   * 
   * @param format
   *          the format of this formatter; must not be null.
   */
  public FormatterBase(Format format) {
    // Fails at construction rather than on first use of the format.
    if (null == format) {
      throw new NullPointerException();
    }

    this.format = format;
    // The default locale is read once, so a later Locale.setDefault does not affect this
    // formatter.
    locale = Locale.getDefault();

  }

  /**
   * get the format
   */
  public Format getFormat() {
    return format;
  }

  /**
   * get the locale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * ExporterBase.prepareToExport passes the caller's options object here.
   */
  public abstract void setFormatProperties(IExportFormatProperties newFormatProperties);

  /**
   * Initializes a new exporting session.
   * 
   * @return TRUE if successful
   * @throws ExportException
   */
  public abstract boolean startExport() throws ExportException;

  /**
   * Ends the export.
   * 
   * @return TRUE if successful.
   */
  public abstract boolean terminateExport() throws ExportException;

  /**
   * return the logger for this class
   * 
   * @return the logger
   */
  public com.dranetor.reports.common.logging.ILoggerService getLogger() {
    return this.logger;
  }

  /**
   * Return a shared buffer of the logger.
   * 
   * @return the shared buffer
   */
  public StringBuffer getSharedBuffer() {
    return logger.getSharedStringBuffer().getBuffer();
  }

  /**
   * Return shared buffer for generation of debug messages for the specified logger
   * 
   * @return the debug string buffer
   */
  public StringBuffer getDebugBuffer() {
    return logger.getSharedStringBuffer().getClearedBuffer();
  }
}
