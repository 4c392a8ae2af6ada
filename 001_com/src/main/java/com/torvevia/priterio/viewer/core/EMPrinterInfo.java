package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMPrinterInfo contains information about a default printer
 * setting.
 */
public class EMPrinterInfo extends EM_Object
{
    /**
     * Name of printer.
     */
    private String printerName;

    /**
     * Name of port printer is assigned to.
     */
    private String portName;

    /**
     * Name of printer driver.
     */
    private String driverName;

    /**
     * Default page width.
     */
    private int pageWidth;

    /**
     * Default page height.
     */
    private int pageHeight;

    /**
     * Initialize object from printer information record.
     */
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        try
        {
            printerName = rec.readUTF8String();
            portName   = rec.readUTF8String();
            driverName = rec.readUTF8String();
            pageWidth  = rec.readShort();
            pageHeight = rec.readShort();
        }
        catch (IOException e)
        {
            return false;
        }
        return init(writer);
    }

    /**
     * Initialize the object.
     */
    @Override
    public boolean init(EMWriter writer)
    {
        return true;
    }
}
