/*
 * Exposes a report's output printer settings to the content model. The report definition and its
 * output settings are fetched once, in the constructor. Every getter except the port name reads
 * from those settings.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.reportdefinition.ReportDefinition;

class PrinterInfoAdapter implements IFCMPrinterInfo
{

	final ReportDefinition reportDefinition ;
	final PrinterSettings printerSettings;
	protected final ILoggerService logger;
	
	PrinterInfoAdapter( RowSource dataEngine, ILoggerService sharedLogger )
		{
		 // dataEngine must not be null; the settings read here back all later getters.
		 this.reportDefinition = dataEngine.getReportDefinition();
		 this.printerSettings = this.reportDefinition.getOutputSettings();
		 this.logger = sharedLogger;
		 if (this.logger.isEnabled(LogLevel.DEBUG))
			this.logger.logDebugMessage("FCM: printer info object is being created");
		}
	
	public boolean isDefaultPrinter()
		{
		return this.printerSettings.isDefaultPrinter();
		}

	public PageOrientation getPageOrientation()
		{
		return this.printerSettings.getPageOrientation();
		}

	public int getPaperLength()
		{
		return this.printerSettings.getPaperLength();
		}

	public int getPaperWidth()
		{
		return this.printerSettings.getPaperWidth();
		}

	public String getPrinterName()
		{
		return this.printerSettings.getPrinterName();
		}

	public String getDriverName()
		{
		return this.printerSettings.getDriverName();
		}

	public String getPortName()
		{
		// The port name is a constant rather than a value taken from the printer settings.
		return "";
		}

	public int getPaperSize()
		{
		return this.printerSettings.getPaperSize();
		}

}
