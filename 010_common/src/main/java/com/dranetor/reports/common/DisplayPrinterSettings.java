package com.dranetor.reports.common;

import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

class DisplayPrinterSettings extends PrinterSettings
{
    /**
     * A display has no physical margins, so one shared instance of all-zero margins is returned.
     */
    private static final Margins defaultMargins = new Margins(0, 0, 0, 0);

    public boolean isDisplay()
    {
        return true;
    }

    public boolean isPrinting()
    {
        return false;
    }

    public boolean usesDefaultService()
    {
        return false;
    }

    PageFormat createDefaultPageFormat()
    {
        Paper p = new Paper();
        // 612 x 792 points is 8.5 x 11 inches; orientation 1 is PageFormat.PORTRAIT.
        p.setSize(612.0D, 792.0D);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);
        pf.setOrientation(1);
        return pf;
    }

    public Margins getMargins()
    {
        return DisplayPrinterSettings.defaultMargins;
    }

    public void write(RecordWriter o)
            throws ReportException, RecordException
    {
        // Same layout as the default settings, but using records 5 and 6; load expects record 6 to
        // close the block.
        o.startRecord(5, 1792, 1);
        boolean hasSettings = this.getSettings() != null;
        o.writeBoolean(hasSettings);
        o.endRecord();
        if (hasSettings)
        {
            this.writeSettings(o);
        }
        o.startRecord(6, 1792, 0);
        o.endRecord();
    }

    public static PrinterSettings load(RecordReader i)
            throws ReportException, RecordException
    {
        DisplayPrinterSettings r = new DisplayPrinterSettings();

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
        i.expectHeader(6, 1792, 101);
        i.endRecord();
    }

    public String getName()
    {
        return "";
    }

    public String getTypeName()
    {
        return "DISPLAY";
    }
}
