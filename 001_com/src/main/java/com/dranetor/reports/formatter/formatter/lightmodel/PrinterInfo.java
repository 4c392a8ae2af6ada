package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.priterio.sdk.enums.PageOrientationType;

/**
 * Lightweight model printer information.
 *
 */
class PrinterInfo implements IFCMPrinterInfo
{
    /**
     * The report definition providing the printer.
     */
    final IReportDefinition reportDefinition;

    /**
     * The printer data which is requested
     */
    final Printer printer;

    /**
     * Logger service
     */
    protected final ILoggerService logger;

    /**
     * Constructs the printer information.
     *
     * @param  dataEngine Report view info which provides the report definition
     * @param logger Logger service
     */
    PrinterInfo(IReportViewInfo dataEngine, ILoggerService logger)
    {
        // The definition and printer are fetched once. If the definition's printer is replaced
        // later, it is not seen, but values are read from the kept printer on every call.
        this.reportDefinition = dataEngine.getReportDefinition();
        this.printer = this.reportDefinition.getPrinter();

        this.logger = logger;

        // The message is logged only when debug is enabled.
        if (this.logger.isEnabled(LogLevel.DEBUG)){
            this.logger.logDebugMessage("FCM: printer info object is being created");
        }
    }

    /**
     * Is the report printed to the default printer or a distinct one.
     *
     * @see IFCMPrinterInfo
     *
     * @return true if the report is for the default printer; false otherwise
     */
    @Override
    public boolean isDefaultPrinter()
    {
        return printer.isDefaultPrinter();
    }

    /**
     * Returns the orientation of the report, portrait or landscape.
     *
     * @see IFCMPrinterInfo
     * @see PageOrientationType
     *
     * @return An enumerated value indicating the printing orientation for the page
     */
    @Override
    public PageOrientationType getPageOrientation()
    {
        return printer.getOrientation();
    }

    /**
     * Returns the length of the paper on which the report will be printed.
     *
     * @see IFCMPrinterInfo
     * @see #getPaperWidth()
     *
     * @return The paper length
     */
    @Override
    public int getPaperLength()
    {
        // This is passed through from the printer unchanged. Only getPageSize is documented as
        // twips.
        return printer.getPaperLength();
    }

    /**
     * Returns the width of the paper on which the report will be printed.
     *
     * @see IFCMPrinterInfo
     * @see #getPaperLength()
     *
     * @return The paper width
     */
    @Override
    public int getPaperWidth()
    {
        return printer.getPaperWidth();
    }

    /**
     * Returns the printer name.
     *
     * @see IFCMPrinterInfo
     *
     * @return The printer name
     */
    @Override
    public String getPrinterName()
    {
        return printer.getPrinterName();
    }

    /**
     * Returns the printer driver name.
     *
     * @return The driver name.
     */
    @Override
    public String getDriverName()
    {
        return printer.getDriverName();
    }

    /**
     * Returns the current printer port. This method is currently not supported.
     *
     * @see IFCMPrinterInfo
     *
     * @return Not null (empty) string
     */
    @Override
    public String getPortName()
    {
        // This is always an empty string and never null, whatever the printer holds.
        return "";
    }

    /**
     * Returns the current paper size.
     *
     * @return  An integer value representing the current paper size
     */
    @Override
    public int getPaperSize()
    {
        return printer.getPaperSize();
    }

    /**
     * Returns the size of the page in twips.
     *
     * @see IFCMPrinterInfo
     *
     * @return An object representing the twip size of the page.
     *
     * @see TwipSize
     */
    @Override
    public TwipSize getPageSize()
    {
        // This is the page size as held by the printer object.
        return printer.getPageSize();
    }
}
