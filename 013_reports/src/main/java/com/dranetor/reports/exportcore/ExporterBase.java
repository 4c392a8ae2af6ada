package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.IExporter;
import com.dranetor.reports.exportinterface.IFormat;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.ExportFormatterNotInitializedException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportDestinationException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;

import java.util.HashMap;

/**
 * Holds the formats registered by subclasses, keyed by index. Subclasses supply where the active
 * formatter and format are stored.
 */
public abstract class ExporterBase implements IExporter {
    private HashMap     formats                     = new HashMap();

    protected final Version  version;
    protected Version        activeVersion;

    /** Logger for diagnostic messages */
    protected final ILoggerService logger           = new LoggerServiceProvider();

    /**
     * Creates a new <code>ExporterBase</code> object.
     * 
     * @param version
     *        the exporter version; defaults to 1.0 when null.
     */
    protected ExporterBase(Version version) {
        // A null version becomes 1.0.
        if (null == version) {
            version = new Version(1, 0);
        }

        this.version = version;
    }

    /**
     * Retrieves the current formatter used by this exporter.
     * 
     * @return the current formatter.
     */
    protected abstract FormatterBase getFormatter();

    /**
     * Determines if the exporter exports to a specific format.
     * 
     * @return a boolean value indicating whether the exporter exports to a specific format.
     */
    protected abstract boolean isFormatExport();

    /**
     * Sets the current formatter being used by this exporter.
     * 
     * @param formatter
     *        the current formatter.
     */
    protected abstract void setFormatter(FormatterBase formatter);

    /**
     * Retrieves the current format being used by the exporter.
     * 
     * @return the current format.
     */
    protected abstract Format getCurrentFormat();

    /**
     * Sets the current format being used by this exporter.
     * 
     * @param format
     *        the current format.
     */
    protected abstract void setCurrentFormat(Format format);

    /**
     * Registers the specified format.
     * 
     * @param index
     *        is the format's unique identifier.
     * @param format
     *        is the <code>Format</code> object to be added.
     */
    protected void registerFormat(int index, Format format) {
        // Registering a second format at the same index replaces the first.
        formats.put(new Integer(index), format);
    }

    /**
     * Returns the # of formats supported by this exporter.
     * 
     * @return an integer # indicating the # of formats supported by this exporter.
     */
    public int getFormatCount() {
        return formats.size();
    }

    /**
     * Retrieves the nth export format.
     * 
     * @param formatNum
     *        is the unique index of the format to be returned.
     * @return the nth export format.
     */
    public IFormat getNthExportFormat(int formatNum) {
        // Only indices below the format count are looked up, so formats need contiguous indices
        // from 0. With formats at 0 and 5 the count is 2, and index 5 gives null here.
        if (formatNum >= 0 && formatNum < getFormatCount()) {
            return (IFormat) formats.get(new Integer(formatNum));
        }
        return null;
    }

    /**
     * Returns the active export format.
     * 
     * @return the active export format.
     */
    public IFormat getActiveExportFormat() {
        return getCurrentFormat();
    }

    /**
     * Returns the supported version.
     * 
     * @return the supported version.
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Returns a particular format's properties, based an index.
     * 
     * @param formatIndex
     *        format's unique index.
     * @return the requested format's properties.
     */
    public IExportFormatProperties getFormatProperties(int formatIndex) {
        // The same bounds rule as getNthExportFormat applies.
        if (formatIndex >= 0 && formatIndex < getFormatCount()) {
            Format format = (Format) formats.get(new Integer(formatIndex));

            return format.getFormatProperties();

        }
        return null;
    }

    public ILoggerService getLogger() {
        return logger;
    }

    /**
     * Initalizes the export.
     * <p>
     * 
     * @param minorVersion
     *        specifies the version.
     * @return a boolean value indicating if the setup was applied correctly.
     */
    public boolean initExport(int minorVersion) {
        // determine the exporter version
        activeVersion = new Version(minorVersion, 0);
        // Always returns true. activeVersion becomes Version(minorVersion, 0), for example 3 gives
        // 3.0.
        return true;
    }

    public void prepareToExport(int formatIndex, IExportFormatProperties formatOptions) throws UnknownExportFormatException {
        logger.logInfo("ExporterBase: preparing to export");
        // This lookup is not range-checked, so any registered index is accepted. An unknown index
        // is logged and then thrown.
        Format format = (Format) formats.get(new Integer(formatIndex));
        if (null == format) {
            UnknownExportFormatException ex = new UnknownExportFormatException();
            logger.logThrowable("ExporterBase: Unknown format", ex);
            throw ex;
        }

        // The formatter is stored before the format, and the options go to the formatter just
        // stored. The subclass setters cast, so a mismatched formatter or format throws
        // ClassCastException.
        setFormatter(format.getFormatter());
        setCurrentFormat(format);
        getFormatter().setFormatProperties(formatOptions);

        if (logger.isEnabled(LogLevel.DEBUG)) {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExporterBase : formatIndex = ").append(formatIndex)
                    .append("formatOptions = ").append(formatOptions.toString()));
        }
    }

    /**
     * @see IExporter#startExport()
     */
    public void startExport() throws ExportException {
        logger.logInfo("ExporterBase: starting export");
        // prepareToExport must have run first to install a formatter.
        if (null == getFormatter()) {
            ExportFormatterNotInitializedException ex = new ExportFormatterNotInitializedException();
            logger.logThrowable("ExporterBase : null formatter", ex);
            throw ex;
        }
        getFormatter().startExport();
    }

    /**
     * Indicates the end of the export.
     * 
     * @throws ExportException
     */
    public void termExport() throws ExportException {
        logger.logInfo("ExporterBase: terminating export");
        // A false result becomes an exception chosen by isFormatExport: format exporters throw
        // UnknownExportFormatException, destination exporters throw
        // UnknownExportDestinationException.
        if (getFormatter().terminateExport() == false) {
            Throwable ex;
            if (isFormatExport()) {
                ex = new UnknownExportFormatException();
            } else {
                ex = new UnknownExportDestinationException();
            }
            getLogger().logThrowable("ExporterBase: failed to terminate export:", ex);
            throw (ExportException) ex;
        }
    }

}
