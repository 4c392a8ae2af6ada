package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * A PrinterDriver that represents an unknown (i.e. not set up) printer,
 * namely the display.
 */
class DefaultPage extends PrinterDriver
{
    /**
     * Default constructor - just passes to superclass implementation
     */
    DefaultPage()
    {
        super();
    }

    /**
     * Copy constructor - just passes the settings up to the parent class
     */
    DefaultPage(PrintSettings pi)
    {
        super(pi);
    }

    /**
     * Always returns true.
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * The default instance does not represent an open printer
     */
    public boolean isPrinterOpen()
    {
        return false;
    }

    /**
     * The default instance does not support printing
     */
    public boolean supportsPrinting()
    {
        return false;
    }



    /**
     * Creates and returns a new instance of the internal PageFormat object.
     */
    PageFormat createPageFormat()
    {
        Paper printerPaper = new Paper();
        // The size is in points, 72 to the inch: 612 x 792 is 8.5 x 11 inches.
        printerPaper.setSize(612.0, 792.0);   // "Letter" size paper
        PageFormat tPage = new PageFormat();
        tPage.setPaper(printerPaper);

        // Set the orientation to Portrait
        tPage.setOrientation(PageFormat.PORTRAIT);

        return tPage;
    }

    /**
     * Zero margins on every side; the same shared instance is returned to every caller.
     */
    private static final PageMargins DEFAULT_SIZE = new PageMargins(0, 0, 0, 0);

    /**
     * Gets the current user settings (size and margins) for this page
     * @return the page user settings
     */
    public PageMargins getPageSettings()
    {
        return DEFAULT_SIZE;
    }


    /**
     * Save the contents of this Printer Driver object to the stream as an
     * object.  This is the logical inverse of the load method.
     * The logical format is:  01,[optpinfo],end
     * @param objectWriter the ObjectWriter to save to
     */
    public void save(ObjectWriter objectWriter) throws CommonException,
        ReaderException
    {
        // Opens the record; readFrom expects a boolean next and the end header with the same 0x700
        // tag.
        objectWriter.writeRecordHeader(5, 0x700, 1);
        PrinterInfo pInfo = getPrinterInfo();
        boolean optPInfo = (pInfo != null);
        // A flag tells the reader whether printer info follows. Aligning after it keeps both sides
        // on the same byte boundary.
        objectWriter.writeBoolean(optPInfo);
        objectWriter.align();
        if (optPInfo)
        {
            saveInfo(objectWriter);
        }

        // Finally, a code to tell us the end of the stream
        objectWriter.writeRecordHeader(6, 0x700, 0);
        objectWriter.align();
    }

    /*-----------------------
     |   Deserialization   |
    -----------------------*/

    /**
     * Static constructor that creates an instance of this class from its
     * serialized representation in the ByteReader.
     * This is the logical inverse of save.
     * @param reader The ByteReader to read from
     */
    public static PrinterDriver fromReader(ByteReader reader)
            throws CommonException, ReaderException
    {
        DefaultPage primary = new DefaultPage();
        // fromReader does not read the opening header; it starts at the boolean flag.
        primary.readFrom(reader);
        return primary;
    }


    /**
     * Fill in the state of this DefaultPage from the supplied ByteReader
     * stream.
     */
    private void readFrom(ByteReader byteReader) throws CommonException, ReaderException
    {
        boolean optPInfo = byteReader.readBoolean();
        byteReader.align();
        if (optPInfo)
        {
            load(byteReader);
        }

        // Finally, the check that we're at the end of the stream
        byteReader.readRecordHeader(6, 0x700, 0x65);
        byteReader.align();
    }

    /**
     * Get the printer name of the default  (display) driver.
     * @return the printer name, always empty.
     */
    public String getPrinterName()
    {
        return "";
    }

    /**
     * Get the system name of the default  (display) driver.
     * @return the driver name, as a string.
     */
    public String getDriverName()
    {
        return "DISPLAY";
    }

    /**
     * Get the port name of the default  (display) driver.
     * @return the port name, always empty.
     */
    public String getPortName()
    {
        return "";
    }

    /**
     * Get the default paper format identifier (Letter size)
     */
    int getDefaultPaperKind()
    {
        // Paper kind 1 is taken to be Letter, matching the size set in createPageFormat.
        return 1;
    }
}
