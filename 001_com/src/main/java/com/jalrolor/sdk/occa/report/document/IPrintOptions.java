/*
 * Cloneable printer settings. Printer name, margins, paper orientation, size, source and duplex
 * can be read and set, while driver name, port name, content width and content height are only
 * readable through this interface.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IPrintOptions extends IClone {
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

   void setPrinterName(String printerName);

   void setPageMargins(IPageMargins pageMargins);

   void setPaperOrientation(PaperOrientation paperOrientation);

   void setPaperSize(PaperSize paperSize);

   void setPaperSource(PaperSource paperSource);

   void setPrinterDuplex(PrinterDuplex printerDuplex);
}
