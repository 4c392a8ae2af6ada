/*
 * Represents a non-local printer known by printer, driver and port names, and derives a UNC-style
 * path from the printer name to find a matching Java print service. It writes those names, plus
 * the base class's settings when present, to a record archive, and readFrom reads them back in the
 * same order.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterName;

class SharedPrinter extends PrinterBase
{
   private String printerName;
   private String driverName;
   private String portName;


   /**
    * Used only by readFrom, which fills the fields from the archive.
    */
   private SharedPrinter() {
   }

   SharedPrinter(String printerName, String driverName, String portName, PrinterSettings settings) {
      super(settings);

      this.printerName = printerName;
      this.driverName = driverName;
      this.portName = portName;
   }



   @Override
   public boolean isLocal() {
      return false;
   }

   @Override
   public String getUncPath() {
      // Short circuit if already have UncPath
      if (printerName.matches("\\\\\\\\.+\\\\.+")) {
         return printerName;
      }

      StringBuilder uncpath = new StringBuilder("\\\\");

      // Splits on a space-wrapped word or on " (" plus one character, so "Laser on SERVER" gives
      // ["Laser", "SERVER"] and then "\\SERVER\Laser".
      String[] pieces = printerName.split(" \\w+ | \\(.");

      // We need 2 pieces - the printer name and the remote Host, suppress
      // printers with bad names
      if (pieces.length < 2) {
         return null;
      }

      uncpath.append(pieces[1]);
      uncpath.append("\\");
      uncpath.append(pieces[0]);

      return uncpath.toString();
   }

   @Override
   PrintService findPrintService()
   {
      String uncPath = getUncPath();
      // With no derivable path, the service lookup is skipped.
      if (uncPath == null || uncPath.length() == 0) {
         return null;
      }
      PrintService[] pss = PrinterJob.lookupPrintServices();
      for (int i = 0; i < pss.length; i += 1) {
         PrintService ps = pss[i];
         PrintServiceAttribute psa = ps.getAttribute(PrinterName.class);
         // The match is case-insensitive and returns the first service whose PrinterName equals
         // the UNC path.
         if (psa != null && uncPath.equalsIgnoreCase(((PrinterName) psa).getValue())) {
            return ps;
         }
      }
      return null;
   }

   @Override
   public void writeTo(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {

      // Record 3 holds the settings flag and the three names, in the order that readOwnFields
      // expects.
      archive.startRecord(3, 0x700, 2);

      boolean hasSettings = getSettings() != null;

      archive.storeBoolean(hasSettings);

      archive.storeString(driverName);
      archive.storeString(printerName);
      archive.storeString(portName);

      archive.endRecord();

      if (hasSettings) {
         writeFields(archive);
      }

      // An empty record 4 ends the printer data, and readOwnFields requires it.
      archive.startRecord(4, 0x700, 0);

      archive.endRecord();
   }

   public static Printer readFrom(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      SharedPrinter printer = new SharedPrinter();
      printer.readOwnFields(archive);
      return printer;
   }

   /**
    * Reads without loading a record first, so the caller must already have the archive positioned
    * inside record 3.
    */
   private void readOwnFields(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      boolean hasSettings = archive.loadBoolean();

      this.driverName = archive.loadString();
      this.printerName = archive.loadString();
      this.portName = archive.loadString();

      // Skips any trailing data in record 3 before the optional settings fields.
      archive.skipRestOfRecord();

      if (hasSettings) {
         readFields(archive);
      }

      archive.loadNextRecord(4, 0x700, 101);

      archive.skipRestOfRecord();
   }

   @Override
   public String getPrinterName() {
      CrystalAssert.assertTrue(printerName != null);
      return printerName;
   }

   @Override
   public String getDriverName() {
      return driverName;
   }

   @Override
   public String getPortName() {
      return portName;
   }

}
