/*
 * Exposes a report's printer settings to the record content model. The constructor takes the
 * report definition from the view info and reads its printer once. Every getter delegates to that
 * printer except the port name.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.recordcontentmodel.IRCMPrinterInfo;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.priterio.sdk.enums.PageOrientationType;

class RCMPrinterInfo implements IRCMPrinterInfo {

    final IReportDefinition reportDefinition;
    final Printer printer;

    RCMPrinterInfo(IReportViewInfo reportViewInfo) {
        this.reportDefinition = reportViewInfo.getReportDefinition();
        // The printer reference is taken only here; later getters never ask reportDefinition for
        // it again.
        this.printer = reportDefinition.getPrinter();
    }

    public boolean isDefaultPrinter() {
        return printer.isDefaultPrinter();
    }

    public PageOrientationType getPageOrientation() {
        return printer.getOrientation();
    }

    public int getPaperLength() {
        return printer.getPaperLength() ;
    }

    public int getPaperWidth() {
        return printer.getPaperWidth() ;
    }

    public String getPrinterName() {
        return printer.getPrinterName();
    }

    public String getDriverName() {
        return printer.getDriverName();
    }

    /**
     * Always the empty string; the printer is not consulted.
     */
    public String getPortName() {
        return "";
    }

    public int getPaperSize() {
        return printer.getPaperSize();
    }

    public TwipSize getPageSize() {
        return printer.getPageSize();
    }

}
