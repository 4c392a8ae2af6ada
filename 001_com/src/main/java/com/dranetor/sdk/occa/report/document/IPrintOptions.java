/*
 * Cloneable print settings covering printer name, page margins, paper orientation, size and
 * source, duplex mode, and a flag that dissociates page size from the printer's paper size. Driver
 * name, port name, content width and height, and printer type have getters only, so they can't be
 * changed through this interface.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IPrintOptions extends IClone
{

    String getDriverName();

    String getPortName();

    String getPrinterName();

    IPageMargins getPageMargins();

    int getContentWidth();

    int getContentHeight();

    PaperOrientation getPaperOrientation();

    PaperSize getPaperSize();

    PaperSource getPaperSource();

    PrinterDuplex getPrinterDuplex();

    PrinterType getPrinterType();

    boolean getDissociatePageSizeAndPrinterPaperSize();

    void setPrinterName(String s);

    void setPageMargins(IPageMargins ipagemargins);

    void setPaperOrientation(PaperOrientation paperorientation);

    void setPaperSize(PaperSize papersize);

    void setPaperSource(PaperSource papersource);

    void setPrinterDuplex(PrinterDuplex printerduplex);

    void setDissociatePageSizeAndPrinterPaperSize(boolean flag);

    /**
     * Returned by getPrinterType, which has no matching setter in this interface.
     */
    public static enum PrinterType
    {
        noPrinter, defaultPrinter, chosenPrinter;

        private PrinterType()
        {
        }

    }
}
