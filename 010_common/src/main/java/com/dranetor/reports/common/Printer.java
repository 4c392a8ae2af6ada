package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Abstraction for a printer device.
 */
public abstract class Printer
{
    private PrinterSettings settings;

    public static Printer createDefault()
    {
        return new DefaultPrinterSettings();
    }

    public static Printer fromName(String name)
    {
        return new PrinterByName(name);
    }

    public static Printer createDisplay()
    {
        return new DisplayPrinterSettings();
    }

    /**
     * The default printer when it can print, else the display printer unless noEmptyIfDisplay
     * asks for null.
     */
    public static Printer GetDefaultPrinter(boolean noEmptyIfDisplay)
    {
        return GetDefaultPrinter(null, noEmptyIfDisplay);
    }

    public static Printer GetDefaultPrinter(PrinterSettings printerSettings, boolean noEmptyIfDisplay)
    {
        Printer printer = new DefaultPrinterSettings();
        printer.setSettings(printerSettings);
        if (printer.validate())
        {
            return printer;
        }
        return noEmptyIfDisplay ? null : GetUnPrinter(printerSettings);
    }

    /**
     * The display printer ("no printer"), carrying a copy of the given settings.
     */
    public static Printer GetUnPrinter(PrinterSettings printerSettings)
    {
        Printer printer = new DisplayPrinterSettings();
        printer.setSettings(printerSettings);
        return printer;
    }

    /**
     * A named printer that cannot print gives null only when noEmptyIfDisplay is set; a null or
     * empty name, or a failure without noEmptyIfDisplay, falls back to the default printer and
     * never gives null.
     */
    public static Printer GetPrinter(String printerName, String driverName, String portName,
                                     PrinterSettings printerSettings, boolean noEmptyIfDisplay)
    {
        if (printerName != null && printerName.length() != 0)
        {
            Printer printer = new PrinterByName(printerName);
            printer.setSettings(printerSettings);
            if (printer.validate())
            {
                return printer;
            }
            if (noEmptyIfDisplay)
            {
                return null;
            }
        }
        return GetDefaultPrinter(printerSettings, false);
    }

    /**
     * True when the printer can be used: a print service is found (always true for the display).
     */
    public abstract boolean validate();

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

    public abstract boolean isDefaultPrinter();

    /**
     * PageFormat sizes are in points, so a 612 x 792 point page becomes 12240 x 15840 twips.
     */
    public TwipSize getPageSize()
    {
        PageFormat pf = this.createPageFormat();
        double w = pf.getWidth();
        double h = pf.getHeight();
        return new TwipSize(DimensionUtil.pointsToTwips(w),
                                        DimensionUtil.pointsToTwips(h));
    }

    /**
     * An orientation set in the settings wins over the one of the page format.
     */
    public PageOrientationType getOrientation()
    {
        PageOrientationType orientation = this.settings != null ? this.settings.getOrientation() : null;
        if (orientation != null)
        {
            return orientation;
        }
        PageFormat pf = this.createPageFormat();
        return PageOrientationType.fromInt(pf.getOrientation());
    }

    public abstract Margins getDefaultMargins();

    /**
     * 12240 x 15840 twips is 8.5 x 11 inches at 1440 twips per inch.
     */
    protected static TwipSize defaultPageSize()
    {
        return new TwipSize(12240, 15840);
    }

    public abstract void store(ITslvOutputRecordArchive writer)
            throws SaveLoadException,
            ArchiveException;

    public static Printer Load(ITslvInputRecordArchive reader)
            throws SaveLoadException,
            ArchiveException 
    {
        Printer r;
        // The record type of the header selects the subclass; any type other than 1, 3 or 5 fails
        // the load with ErrorLoadingPrinterInfo.
        switch (reader.loadAnyRecord(null).id)
        {
            case 1:
                r = DefaultPrinterSettings.load(reader);
                break;
            case 3:
                // A type 3 record is read as named settings only on Java 1.4 or later; earlier
                // runtimes read it with the legacy default-settings layout instead.
                if (JavaVersionCheck.isJava14OrLater())
                {
                    r = PrinterByName.load(reader);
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
                throw new SaveLoadException(CommonResources.getFactory(),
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

    PrinterSettings getSettings()
    {
        return this.settings;
    }

    /**
     * Keeps a normalized private copy, so later changes to the caller's settings do not reach
     * this printer.
     */
    void setSettings(PrinterSettings printerSettings)
    {
        this.settings = PrinterSettings.copyOf(printerSettings);
        if (this.settings != null)
        {
            this.settings.normalize();
        }
    }

    public PrinterSettings cloneSettings()
    {
        return PrinterSettings.copyOf(this.settings);
    }

    /**
     * Two missing settings count as the same; one missing does not.
     */
    public boolean compareSettings(PrinterSettings other)
    {
        if (other == null || this.settings == null)
        {
            return other == null && this.settings == null;
        }
        return this.settings.matchesSettings(other);
    }

    /**
     * Writes nothing when there are no settings, so callers must record a presence flag before
     * calling this.
     */
    protected void writeSettings(ITslvOutputRecordArchive writer)
            throws SaveLoadException, ArchiveException
    {
        if (this.settings != null)
        {
            this.settings.writeTo(writer);
        }
    }

    protected void readSettings(ITslvInputRecordArchive reader)
            throws SaveLoadException, ArchiveException
    {
        this.settings = PrinterSettings.readFrom(reader);
    }

    /**
     * Returns 0 when there are no settings or they hold no copy count.
     */
    public int getCopies()
    {
        return this.settings != null ? this.settings.getCopies() : 0;
    }

    /**
     * Returns 1, not 0, when there are no settings or they hold no paper source.
     */
    public int getPaperSource()
    {
        int source = this.settings != null ? this.settings.getPaperSource() : 0;
        return source != 0 ? source : 1;
    }

    /**
     * The duplex mode of the settings, 0 when not set.
     */
    public int getDuplex()
    {
        return this.settings != null ? this.settings.getDuplex() : 0;
    }

    /**
     * The paper size id of the settings; 0 (unset) gives PAPER_LETTER, the size of the default
     * page.
     */
    public int getPaperSize()
    {
        int paperSize = this.settings != null ? this.settings.getPaperSizeId() : 0;
        return paperSize != 0 ? paperSize : PrinterSettings.PAPER_LETTER;
    }

    /**
     * Paper width in tenths of a millimetre, as the settings hold it; 0 without settings.
     */
    public int getPaperWidth()
    {
        return this.settings != null ? this.settings.getPaperWidth() : 0;
    }

    /**
     * Paper length in tenths of a millimetre, as the settings hold it; 0 without settings.
     */
    public int getPaperLength()
    {
        return this.settings != null ? this.settings.getPaperHeight() : 0;
    }

    public abstract String getPrinterName();

    public String getDriverName()
    {
        return "";
    }

    /**
     * The port is not kept; it is always empty.
     */
    public String getPortName()
    {
        return "";
    }
}
