/*
 * Saves and restores settings for the system default print service in a tagged record archive.
 * store writes an opening record with a has-settings flag, then the settings only when that flag
 * is true, then an empty closing record. load and loadLegacy read that shape back in the same
 * order. They take the flag from the current record at once, so the caller must already be inside
 * the opening record.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

class DefaultPrinterSettings extends PrinterSupport
{
    public boolean isDefaultPrinter()
    {
        return true;
    }

    /**
     * Holding the PrintServiceLookup class lock serializes this lookup with any other code that
     * synchronizes on that class.
     */
    PrintService findService()
    {
        synchronized ( PrintServiceLookup.class )
        {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
    }

    public void store(ITslvOutputRecordArchive o)
            throws SaveLoadException, ArchiveException
    {
        o.startRecord(1, 1792, 1);
        boolean hasSettings = this.getSettings() != null;
        o.storeBoolean(hasSettings);
        o.endRecord();
        if (hasSettings)
        {
            this.writeSettings(o);
        }
        // readHeader asks for record 2 next, so this record must be written even when there are no
        // settings.
        o.startRecord(2, 1792, 0);
        o.endRecord();
    }

    public static Printer load(ITslvInputRecordArchive i)
            throws SaveLoadException, ArchiveException
    {
        DefaultPrinterSettings r = new DefaultPrinterSettings();
        
            r.readHeader(i);
        
        return r;
    }

    private void readHeader(ITslvInputRecordArchive i)
            throws SaveLoadException, ArchiveException
    {
        boolean hasSettings = i.loadBoolean();
        i.skipRestOfRecord();
        if (hasSettings)
        {
            this.readSettings(i);
        }
        i.loadNextRecord(2, 1792, 101);
        i.skipRestOfRecord();
    }

    
       public static Printer loadLegacy(ITslvInputRecordArchive i ) 
               throws SaveLoadException, ArchiveException
       {
           DefaultPrinterSettings r = new DefaultPrinterSettings();
           r.readLegacyHeader(i);
           return r;
       }
       
       /**
        * Legacy records carry three strings after the flag, which are read and thrown away, and
        * they close with record 4 instead of 2.
        */
       private void readLegacyHeader(ITslvInputRecordArchive i ) 
               throws SaveLoadException, ArchiveException
       {
           boolean hasSettings = i.loadBoolean();

           // skip three strings
           i.loadString();

           i.loadString();

           i.loadString();

           i.skipRestOfRecord();

           if ( hasSettings )
           {
               readSettings(i);
           }

           // check the closing tag
           i.loadNextRecord(4, 1792, 101);
           i.skipRestOfRecord();
       }
   

    public String getPrinterName()
    {
        return "";
    }
   
}
