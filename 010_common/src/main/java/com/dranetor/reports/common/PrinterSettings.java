package com.dranetor.reports.common;

import com.dranetor.reports.common.format.PageOrientation;
import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Abstraction for a printer device.
 */
public abstract class PrinterSettings
{
    private PrintSettings settings;

    public static PrinterSettings createDefault()
    {
        return new DefaultPrinterSettings();
    }

    public static PrinterSettings fromName(String name)
    {
        return new NamedPrinterSettings(name);
    }

    public static PrinterSettings createDisplay()
    {
        return new DisplayPrinterSettings();
    }

    public abstract boolean isDisplay();

    public abstract boolean isPrinting();

    /**
     * The base implementation always throws, so subclasses that can print must override it.
     */
    public void printPage(Printable printable,
                          int unused,
                          String jobName,
                          int[][] pageRanges,
                          Object context,
                          Object options) throws PrinterException
    {
        throw new PrinterException();
    }

    public abstract boolean usesDefaultService();

    /**
     * PageFormat sizes are in points, so a 612 x 792 point page becomes 12240 x 15840 twips.
     */
    public TwipSize getPageSize()
    {
        PageFormat pf = this.createPageFormat();
        double w = pf.getWidth();
        double h = pf.getHeight();
        return new TwipSize(Twips.fromPoints(w),
                                        Twips.fromPoints(h));
    }

    public PageOrientation getOrientation2()
    {
        PageFormat pf = this.createPageFormat();
        return PageOrientation.fromValue(pf.getOrientation());
    }

    public abstract Margins getMargins();

    /**
     * 12240 x 15840 twips is 8.5 x 11 inches at 1440 twips per inch.
     */
    protected static TwipSize defaultPageSize()
    {
        return new TwipSize(12240, 15840);
    }

    public abstract void write(RecordWriter writer)
            throws ReportException,
            RecordException;

    public static PrinterSettings load(RecordReader reader)
            throws ReportException,
            RecordException 
    {
        PrinterSettings r;
        // The record type of the header selects the subclass; any type other than 1, 3 or 5 fails
        // the load with ErrorLoadingPrinterInfo.
        switch (reader.readHeader(null).type)
        {
            case 1:
                r = DefaultPrinterSettings.load(reader);
                break;
            case 3:
                // A type 3 record is read as named settings only on Java 1.4 or later; earlier
                // runtimes read it with the legacy default-settings layout instead.
                if (JavaVersionCheck.isJava14OrLater())
                {
                    r = NamedPrinterSettings.load(reader);
                }
                else
                {
                    r = DefaultPrinterSettings.loadLegacy(reader);
                }
                break;
            case 5:
                r = DisplayPrinterSettings.load(reader);
                break;
            default:
                throw new ReportException(CommonResources.getFactory(),
                                               "ErrorLoadingPrinterInfo");
        }

        return r;
    }

    /**
     * Never returns null: stored settings come first, then the subclass default, then a plain
     * PageFormat.
     */
    PageFormat createPageFormat()
    {
        PageFormat pf = null;
        if (this.settings != null)
        {
            pf = this.settings.toPageFormat();
        }
        if (pf == null)
        {
            pf = this.createDefaultPageFormat();
        }
        if (pf == null)
        {
            pf = new PageFormat();
        }
        return pf;
    }

    abstract PageFormat createDefaultPageFormat();

    PrintSettings getSettings()
    {
        return this.settings;
    }

    /**
     * Writes nothing when there are no settings, so callers must record a presence flag before
     * calling this.
     */
    protected void writeSettings(RecordWriter writer)
            throws ReportException, RecordException
    {
        if (this.settings != null)
        {
            this.settings.writeTo(writer);
        }
    }

    protected void readSettings(RecordReader reader)
            throws ReportException, RecordException
    {
        this.settings = PrintSettings.fromStream(reader);
    }

    /**
     * getCopies reads getPaperHeight and getPrintQuality reads getPaperWidth; both return 0 when
     * there are no settings.
     */
    public int getCopies()
    {
        return this.settings != null ? this.settings.getPaperHeight() : 0;
    }

    public int getPrintQuality()
    {
        return this.settings != null ? this.settings.getPaperWidth() : 0;
    }

    /**
     * Returns 1, not 0, when there are no settings.
     */
    public int getPaperSource()
    {
        return this.settings != null ? this.settings.getPaperSize() : 1;
    }

    public abstract String getName();

    public String getTypeName()
    {
        return "";
    }
}
