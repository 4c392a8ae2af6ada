/*
 * Read-only view of printer settings. It gives the page orientation, paper size and dimensions,
 * printer, driver and port names, whether this is the default printer, and the page size in twips.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.PageOrientationType;

public interface IRCMPrinterInfo {
    PageOrientationType getPageOrientation();
    int getPaperSize();
    int getPaperLength();
    int getPaperWidth();
    //name of the printer
    String getPrinterName();
    String getDriverName();
    String getPortName();
    boolean isDefaultPrinter();
    TwipSize getPageSize();
}
