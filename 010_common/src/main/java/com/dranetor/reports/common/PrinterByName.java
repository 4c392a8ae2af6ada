package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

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
    public boolean usesDefaultService()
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

    public void write(RecordWriter recordWriter) throws ReportException, BaseRecordException
    {
        // The order here must match readFields: flag, driver, name, port, end of element, optional
        // settings, closing record.
        recordWriter.writeRgb(3, 1792, 2);

        // hasSettings -- if true then call writeSettings
        boolean hasSettings = getSettings() != null;
        recordWriter.writeBoolean(hasSettings);

        // printerDriver (not saved)
        recordWriter.writeString("");

        // printerName
        recordWriter.writeString(printerName);

        // portName (not saved)
        recordWriter.writeString("");
        recordWriter.endElement();

        // The actual mode values
        if (hasSettings) writeSettings(recordWriter);

        recordWriter.writeRgb(4, 1792, 0);
        recordWriter.endElement();
    }

    /**
     * @return a new PrinterByName from the given recordReader.
     */
    public static PrinterSettings load(RecordReader2 recordReader) throws ReportException, BaseRecordException
    {
        PrinterByName printer = new PrinterByName();
        printer.readFields(recordReader);
        return printer;
    }

    /**
     * Reads in the fields from this record.
     */
    private void readFields(RecordReader2 recordReader) throws ReportException, BaseRecordException
    {
        // Mirrors write. Driver and port are read and discarded so that the name is taken from the
        // right position.
        boolean hasSettings = recordReader.readBoolean();
        // printerDriver (not used)
        recordReader.readString();
        String printerName = recordReader.readString();
        // portName (not used)
        recordReader.readString();
        this.printerName = printerName;
        recordReader.endRecord();

        if (hasSettings) readSettings(recordReader);

        // Skips any remaining records up to the closing one before ending this record.
        recordReader.skipUntil(4, 1792, 101);
        recordReader.endRecord();
    }

    /**
     * Gets the printer name.
     * @return printerName
     */
    public String getName()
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
