/*
 * A Printer for on-screen display only. It reports no printing and no orientation support, one
 * copy, zero margins, a one-page limit, the screen's DPI on both axes and a fixed portrait page.
 * Its state is saved as three parts: a record holding a flag that says whether a cached page
 * format exists, then that cached format when present, then an empty closing record.
 * loadDisplayPrinter reads the same sequence back into a new instance.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

class DisplayPrinter extends Printer
{
   
   DisplayPrinter()
   {
   }

   
   DisplayPrinter( PrinterSettings printerSettings )
   {
      super(printerSettings);
   }

   
   @Override
   public boolean isScreenOnly()
   {
      return true;
   }

   
   @Override
   public boolean supportsPrinting()
   {
      return false;
   }

   
   @Override
   public boolean supportsPageOrientation()
   {
      
      return false;
   }

   
   @Override
   public int[] getResolution()
   {
      
      int screenResolutionInDPI = CrystalGraphicsUtil.GetScreenResolution();

      
      return new int[] {screenResolutionInDPI, screenResolutionInDPI};
   }

   
   @Override
   public int getCopies()
   {
      return 1;
   }

   
   @Override
   PageFormat createPageFormat()
   {
      
      Paper paper = new Paper();
      // Paper units are 1/72 inch, so 612 × 792 gives an 8.5 × 11 inch page.
      paper.setSize(612, 792);

      
      PageFormat pageFormat = new PageFormat();

      
      pageFormat.setPaper(paper);

      
      pageFormat.setOrientation(PageFormat.PORTRAIT);

      return pageFormat;
   }

   
   @Override
   public Margins getMargins()
   {
      return NO_MARGINS;
   }

   
   @Override
   public void saveState(ITslvOutputRecordArchive output) throws SaveLoadException, ArchiveException {
      // The order must match loadRecords: the flag record first, then the cached format only when
      // the flag is true, then the closing record.
      output.startRecord(5, 1792, 1 );

      boolean cachedFormat = getCachedPageFormat() != null;
      output.storeBoolean( cachedFormat );

      output.endRecord();

      if( cachedFormat )
      {
         saveCachedPageFormat(output);
      }

      output.startRecord(6, 1792, 0);
      output.endRecord();
   }

 
   public static Printer loadDisplayPrinter(ITslvInputRecordArchive input) throws SaveLoadException, ArchiveException {
      DisplayPrinter printer = new DisplayPrinter();
      printer.loadRecords(input);
      return printer;
   }

   
   /**
    * Reads the flag without opening a record first, so input must already be inside the first
    * record written by saveState. The closing record is then opened explicitly and skipped.
    */
   private void loadRecords(ITslvInputRecordArchive input) throws SaveLoadException, ArchiveException {
    boolean cachedFormat = input.loadBoolean();
    input.skipRestOfRecord();

    if (cachedFormat)
    {
        loadCachedPageFormat(input);
    }

    input.loadNextRecord(6, 1792, 101);
    input.skipRestOfRecord();
}


   
   @Override
   public String getDriverName()
   {
      return "";
   }

   
   @Override
   public String getPortName()
   {
      return "DISPLAY";
   }

   
   @Override
   public String getPrinterName()
   {
      return "";
   }

   
   @Override
   int getPageCountLimit()
   {
      return 1;
   }

   
   private static final Margins NO_MARGINS = new Margins(0, 0, 0, 0);
}
