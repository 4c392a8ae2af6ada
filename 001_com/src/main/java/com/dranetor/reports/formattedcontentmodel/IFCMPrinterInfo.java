/*
 * Printer settings: orientation, paper size, length and width as ints, printer, driver and port
 * names, a default-printer flag, and the page size in twips.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.PageOrientationType;

public interface IFCMPrinterInfo
{
    public abstract PageOrientationType getPageOrientation();

    public abstract int getPaperSize();

    public abstract int getPaperLength();

    public abstract int getPaperWidth();

    public abstract String getPrinterName();

    public abstract String getDriverName();

    public abstract String getPortName();

    public abstract boolean isDefaultPrinter();

    public abstract TwipSize getPageSize();
}
