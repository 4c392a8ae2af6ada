package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.reportdefinition.FieldCollection;

/**
* Represents Printer settings. All of the properties are delegated to
* the printer settings of the report definition
*/
class PrinterInfoAdapter implements IFCMPrinterInfo
{

    /**
     *Convenience reference to the report definition
     */
    final FieldCollection reportDefinition;

    /**
     * Convenience reference to the printer settings
     */
    final PrinterSettings printerSettings;

    /**
     * Class logger
     */
    protected final ILoggerService logger;

    /**
     * Construtor for this object. This does nothing but initialize the entry-points.
     * @param modelSource from which to model the object, supplying the printer settings
     * @param repLogger logger to use
     */
    PrinterInfoAdapter(ReportDataSource modelSource, ILoggerService repLogger)
    {


        // get the report definition
        reportDefinition = modelSource.getReportDefinition();

        // get the printer settings from this object
        printerSettings = reportDefinition.getPrinterSettings();
        // logging the passed logger
        logger = repLogger;
        // trace
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            // The DEBUG check avoids building the message when tracing is off.
            logger.logDebugMessage("FCM: printer info object is being created");
        }

    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#isDefaultPrinter
     */
    public boolean isDefaultPrinter()
    {
        return this.printerSettings.isDefaultPrinter();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPageOrientation
    */
    public PageOrientation getPageOrientation()
    {
        return this.printerSettings.getPageOrientation();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPaperLength
    */
    public int getPaperLength()
    {
        // Paper sizes are returned in whatever units the printer settings store, with no
        // conversion here.
        return this.printerSettings.getPaperLength();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPaperWidth
    */
    public int getPaperWidth()
    {
        return this.printerSettings.getPaperWidth();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPrinterName
    */
    public String getPrinterName()
    {
        return this.printerSettings.getPrinterName();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getDriverName
    */
    public String getDriverName()
    {
        return this.printerSettings.getDriverName();
    }


    /**
    * @return the empty string
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPortName();
    */
    public String getPortName()
    {
        // The port is never taken from the printer settings; callers always get an empty string,
        // never null.
        return "";
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPaperSize
    */
    public int getPaperSize()
    {
        return this.printerSettings.getPaperSize();
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo#getPageSize
    */
    public TwipSize getPageSize()
    {
        return this.printerSettings.getPageSize();
    }




}
