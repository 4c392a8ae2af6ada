package com.dranetor.reports.common;

import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

class DefaultPrinterSettings extends ServicePrinterSettings
{
    public boolean usesDefaultService()
    {
        return true;
    }

    PrintService getDefaultPrintService()
    {
        synchronized ( PrintServiceLookup.class )
        {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
    }

    public void write(RecordWriter o)
            throws ReportException, RecordException
    {
        // Record 1 holds the presence flag, optional settings follow, and the empty record 2
        // closes the block; readHeader must mirror this order.
        o.startRecord(1, 1792, 1);
        boolean hasSettings = this.getSettings() != null;
        o.writeBoolean(hasSettings);
        o.endRecord();
        if (hasSettings)
        {
            this.writeSettings(o);
        }
        o.startRecord(2, 1792, 0);
        o.endRecord();
    }

    public static PrinterSettings load(RecordReader i)
            throws ReportException, RecordException
    {
        DefaultPrinterSettings r = new DefaultPrinterSettings();
        
            r.readHeader(i);
        
        return r;
    }

    private void readHeader(RecordReader i)
            throws ReportException, RecordException
    {
        boolean hasSettings = i.readBoolean();
        i.endRecord();
        if (hasSettings)
        {
            this.readSettings(i);
        }
        i.expectHeader(2, 1792, 101);
        i.endRecord();
    }

    
       /**
        * Reads the type 3 layout on runtimes before Java 1.4, ignoring the three name strings.
        */
       public static PrinterSettings loadLegacy(RecordReader i ) 
               throws ReportException, RecordException
       {
           DefaultPrinterSettings r = new DefaultPrinterSettings();
           r.readLegacyHeader(i);
           return r;
       }
       
       private void readLegacyHeader(RecordReader i ) 
               throws ReportException, RecordException
       {
           boolean hasSettings = i.readBoolean();

           // skip three strings
           i.readString();

           i.readString();

           i.readString();

           i.endRecord();

           if ( hasSettings )
           {
               readSettings(i);
           }

           // check the closing tag
           i.expectHeader(4, 1792, 101);
           i.endRecord();
       }
   

    public String getName()
    {
        return "";
    }
   
}
