/*
 * Describes the on-screen display as a printer. It never prints, always validates, reports the
 * driver name DISPLAY, and supplies a fixed portrait letter-size page with zero margins. Its
 * settings round-trip through the archive as records 5 and 6, in the same order as the default
 * printer: flag, optional settings, closing record.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

class DisplayPrinterSettings extends Printer
{
    private static final Margins defaultMargins = new Margins(0, 0, 0, 0);

    public boolean validate()
    {
        return true;
    }

    public boolean isPrinting()
    {
        return false;
    }

    public boolean isDefaultPrinter()
    {
        return false;
    }

    /**
     * Paper sizes are in units of 1/72 inch, so 612 x 792 is 8.5 x 11 inches; orientation 1 is
     * PageFormat.PORTRAIT.
     */
    PageFormat createDefaultPageFormat()
    {
        Paper p = new Paper();
        p.setSize(612.0D, 792.0D);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);
        pf.setOrientation(1);
        return pf;
    }

    /**
     * Every call returns the same static Margins instance.
     */
    public Margins getDefaultMargins()
    {
        return DisplayPrinterSettings.defaultMargins;
    }

    public void store(ITslvOutputRecordArchive o)
            throws SaveLoadException, ArchiveException
    {
        o.startRecord(5, 1792, 1);
        boolean hasSettings = this.getSettings() != null;
        o.storeBoolean(hasSettings);
        o.endRecord();
        if (hasSettings)
        {
            this.writeSettings(o);
        }
        o.startRecord(6, 1792, 0);
        o.endRecord();
    }

    public static Printer load(ITslvInputRecordArchive i)
            throws SaveLoadException, ArchiveException
    {
        DisplayPrinterSettings r = new DisplayPrinterSettings();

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
        // The record number 6 here must match the one store writes; if the two differ, loading
        // breaks.
        i.loadNextRecord(6, 1792, 101);
        i.skipRestOfRecord();
    }

    public String getPrinterName()
    {
        return "";
    }

    public String getDriverName()
    {
        return "DISPLAY";
    }
}
