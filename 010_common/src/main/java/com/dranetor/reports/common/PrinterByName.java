package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterName;

/**
 * Stores the name of a printer.
 */
class PrinterByName extends PrinterSupport
{
    /** The printer name */
    private String printerName;

    /**
     * Creates empty printer settings, to be filled in by load.
     */
    private PrinterByName()
    {        
    }
    
    /**
     * Creates a printer settings base on a printer name.
     * @param printerName the symbolic name of a printer
     */
    PrinterByName(String printerName)
    {
        this.printerName = printerName;
    }

    
    /**
     * The service is always looked up by printerName instead of using the default.
     */
    public boolean isDefaultPrinter()
    {
        return false;
    }
    
    /** @return a PrintService if found given our printer name, null otherwise */
    PrintService findService()
    {
        // Must specify a name
        if (printerName == null || printerName.length() == 0)
            return null;

        // Names match ignoring case, and the first service in lookup order with that name wins. A
        // null or empty name never matches, and PrinterSupport repeats the lookup on each call
        // because null is not cached.
        PrintService services[] = PrinterJob.lookupPrintServices();
        for (int i = 0; i < services.length; ++i)
        {
            PrintService service = services[i];
            // Resolves PrinterName.class reflectively and keeps it in printerNameClass. Concurrent
            // first calls at most load the same Class twice.
            PrinterName serviceName =
                (PrinterName)service.getAttribute(printerNameClass == null ? (printerNameClass = classForName("javax.print.attribute.standard.PrinterName")) : printerNameClass);
            if (serviceName != null &&
                printerName.equalsIgnoreCase(serviceName.getValue()))
            {
                return service;
            }
        }
        return null;
    }

    public void store(ITslvOutputRecordArchive recordWriter) throws SaveLoadException, ArchiveException
    {
        // The order here must match readFields: flag, driver, name, port, end of element, optional
        // settings, closing record.
        recordWriter.startRecord(3, 1792, 2);

        // hasSettings -- if true then call writeSettings
        boolean hasSettings = getSettings() != null;
        recordWriter.storeBoolean(hasSettings);

        // printerDriver (not saved)
        recordWriter.storeString("");

        // printerName
        recordWriter.storeString(printerName);

        // portName (not saved)
        recordWriter.storeString("");
        recordWriter.endRecord();

        // The actual mode values
        if (hasSettings) writeSettings(recordWriter);

        recordWriter.startRecord(4, 1792, 0);
        recordWriter.endRecord();
    }

    /**
     * @return a new PrinterByName from the given recordReader.
     */
    public static Printer load(ITslvInputRecordArchive recordReader) throws SaveLoadException, ArchiveException
    {
        PrinterByName printer = new PrinterByName();
        printer.readFields(recordReader);
        return printer;
    }

    /**
     * Reads in the fields from this record.
     */
    private void readFields(ITslvInputRecordArchive recordReader) throws SaveLoadException, ArchiveException
    {
        // Mirrors write. Driver and port are read and discarded so that the name is taken from the
        // right position.
        boolean hasSettings = recordReader.loadBoolean();
        // printerDriver (not used)
        recordReader.loadString();
        String printerName = recordReader.loadString();
        // portName (not used)
        recordReader.loadString();
        this.printerName = printerName;
        recordReader.skipRestOfRecord();

        if (hasSettings) readSettings(recordReader);

        // Skips any remaining records up to the closing one before ending this record.
        recordReader.loadNextRecord(4, 1792, 101);
        recordReader.skipRestOfRecord();
    }

    /**
     * Gets the printer name.
     * @return printerName
     */
    public String getPrinterName()
    {
        // printerName is null when this was built with null.
        Assertions.check(printerName != null);
        return printerName;
    }

    static Class printerNameClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
