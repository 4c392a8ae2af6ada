/*
 * A printer identified by name, port and driver strings that it writes to and reads from the
 * record format. findPrintService matches the name against the installed print services.
 * readFields consumes the fields in the same order writeTo emits them: a settings flag, port,
 * name, driver, the optional settings, and then a closing record. The order has to stay matched on
 * both sides.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterName;

class NamedPrinterDriver extends BasePrinter {
    private String printerName;

    private String printerPort;

    private String printerDriver;

    
    /**
     * Only read uses this; readFields then fills every field.
     */
    private NamedPrinterDriver()
    {
    }

    NamedPrinterDriver(String name, String port, String driver, PrintSettings settings)
    {
        super(settings);
        printerName = name;
        printerPort = port;
        printerDriver = driver;
    }

    public boolean isSelectable()
    {
        return false;
    }

    PrintService findPrintService()
    {
        // A null or empty name finds no service and returns null.
        if (printerName != null && printerName.length() != 0)
        {
            PrintService[] printServices = PrinterJob.lookupPrintServices();
            for (int i = 0; i < printServices.length; i++)
            {
                PrintService printService = printServices[i];
                // The PrinterName class is resolved once and cached in a static field. Services
                // that lack the attribute are skipped, and the first case-insensitive name match
                // wins.
                PrinterName currentPrinterName = (PrinterName) printService.getAttribute(printerNameClass == null ? (printerNameClass = classForName("javax.print.attribute.standard.PrinterName")) : printerNameClass);
                if (currentPrinterName == null)
                {
                    continue;
                }
                if (printerName.equalsIgnoreCase(currentPrinterName.getValue()))
                {
                    return printService;
                }
            }
        }
        return null;
    }

    public void writeTo(ObjectWriter writer) throws CommonException, ReaderException
    {
        writer.writeRecord(3, 1792, 2);
        boolean hasPrinterSettings;
        // The flag is written first so that readFields knows whether saved settings follow the
        // strings.
        hasPrinterSettings = getPrinterInfo() != null;
        
        writer.writeBoolean(hasPrinterSettings);
        
        // The order is port, name, then driver, and readFields must read them back in exactly this
        // order.
        writer.writeString(printerPort);
        writer.writeString(printerName);
        writer.writeString(printerDriver);
        writer.endElement();
        if (hasPrinterSettings)
        {
            saveInfo(writer);
        }

        // This closing record is the one that readFields seeks to after the optional settings.
        writer.writeRecord(4, 1792, 0);
        writer.endElement();
    }

    public static PrinterDriver read(ByteReader reader) throws CommonException, ReaderException
    {
        NamedPrinterDriver namedPrinterDriver = new NamedPrinterDriver();
        namedPrinterDriver.readFields(reader);
        return namedPrinterDriver;
    }

    private void readFields(ByteReader reader) throws CommonException, ReaderException
    {
        boolean hasPrinterSettings = reader.readBoolean();
        printerPort = reader.readString();
        String name = reader.readString();
        printerDriver = reader.readString();
        printerName = name;
        reader.discardRecord();
        if (hasPrinterSettings)
        {
            load(reader);
        }
        // Skips any remaining records up to the closing record and then discards it.
        reader.seekRecordTo(4, 1792, 101);
        reader.discardRecord();
    }

    public String getPrinterName()
    {
        Assert.assertTrue(printerName != null);
        return printerName;
    }

    public String getPrinterPort()
    {
        return printerPort;
    }

    public String getPrinterDriver()
    {
        return printerDriver;
    }

    
    /**
     * Cached by findPrintService on first use; it starts out null.
     */
    static Class printerNameClass;

    
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is rethrown as NoClassDefFoundError carrying the original message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
