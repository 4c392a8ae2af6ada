/*
 * Abstract base for the printers a report prints to, together with the static factories that pick
 * one. The create methods try a system or named printer first. When isPrintable says it cannot
 * print, they fall back to a DisplayPrinter, or return null when noEmptyIfDisplay forbids that
 * fallback. Each instance holds an optional PrinterSettings that overrides page format,
 * orientation, copies, print mode, paper source and paper size; subclasses supply the rest through
 * createPageFormat and the abstract getters. load reads a record type id and lets the matching
 * subclass read the rest, while writeCommonSettings and readCommonSettings let subclasses store
 * the shared settings in the same archive.
 */
package com.jalrolor.reports.common;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.PageOrientationType;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public abstract class Printer
{
    /**
     * May be null; the getters below then fall back to the page format or to a fixed default.
     */
    private PrinterSettings settings;

    
    // Falls back to a display printer when no system printer is available, unless noEmptyIfDisplay is set.
    public static Printer createPrinter(boolean noEmptyIfDisplay)
    {
        Object printer = null;
        Printer rval = new DefaultSystemPrinter();
        if (rval.isPrintable()) 
        {
            printer = rval;
        } 
        else if (!noEmptyIfDisplay)
        {
            printer = new DisplayPrinter();
        }
        // Null only when the system printer cannot print and noEmptyIfDisplay is true.
        return (Printer)printer;
    }

    
    /**
     * Makes the same choice as createPrinter, passing printerSettings to whichever printer is
     * built, and likewise returns null when the system printer cannot print and noEmptyIfDisplay
     * is true.
     */
    public static Printer createPrinterWithSettings(PrinterSettings printerSettings, boolean noEmptyIfDisplay)
    {
        Object printer = null;
        Printer rval = new DefaultSystemPrinter(printerSettings);
        if (rval.isPrintable()) 
        {
            printer = rval;
        } 
        else if (!noEmptyIfDisplay)
        {
            printer = new DisplayPrinter(printerSettings);
        }
        return (Printer)printer;
    }


    /**
     * A null or empty name goes straight to createPrinterWithSettings with noEmptyIfDisplay false,
     * so those paths always yield a printer. For a non-empty name, a printable NamedPrinter is
     * returned. Otherwise noEmptyIfDisplay gives null, and without it the call falls back to the
     * system or display printer built from the same settings, ignoring the port and driver names.
     */
    public static Printer createPrinterByName(String printerName, String portName, String driverName, PrinterSettings printerSettings, boolean noEmptyIfDisplay)
    {
        Object printer = null;
        if (printerName != null)
        {
            if (!printerName.equals("")) 
            {
                // The name is non-null and non-empty here, as createNamedPrinter asserts.
                Printer p = createNamedPrinter(printerName, portName, driverName, printerSettings);
                if (p.isPrintable())
                {
                    printer = p;
                }
                else if (noEmptyIfDisplay)
                {
                    printer = null;
                }
                else
                {
                    printer = createPrinterWithSettings(printerSettings, false);
                }
            }
            else
            {
                printer = createPrinterWithSettings(printerSettings, false);
            }
        }
        else
        {
            printer = createPrinterWithSettings(printerSettings, false);
        }
        return (Printer)printer;
    }


    /**
     * Port and driver are empty strings and noEmptyIfDisplay is false, so every branch of
     * createPrinterByName ends with a printer rather than null.
     */
    public static Printer createPrinterByNameDefault(String printerName, PrinterSettings printerSettings)
    {
        return createPrinterByName(printerName, "", "", printerSettings, false);
    }


    /**
     * Unlike createPrinter, this never probes for a system printer.
     */
    public static Printer createDefaultPrinter()
    {
        return new DisplayPrinter((PrinterSettings)null);
    }


    public static Printer createPrinterFromSettings(PrinterSettings printerSettings)
    {
        return new DisplayPrinter(printerSettings);
    }


    static NamedPrinter createNamedPrinter(String printerName, String portName, String driverName, PrinterSettings printerSettings)
    {
        CrystalAssert.assertTrue(printerName != null && !printerName.equals(""));
        return new NamedPrinter(printerName, portName, driverName, printerSettings);
    }


    Printer()
    {
        this.settings = null;
    }


    Printer(PrinterSettings printerSettings)
    {
        this.settings = PrinterSettings.copy(printerSettings);
        // normalize runs only on a non-null copy, so settings can still be null after
        // construction.
        if (this.settings != null) this.settings.normalize();
    }


    public abstract boolean isPrintable();


    public abstract boolean isDefaultPrinter();


    /**
     * The base class cannot print. Subclasses that answer true from usesPrintService are expected
     * to override this.
     */
    public void print(Printable printable, int numPages, String description, int[][] pageRanges, Object printStatusListener, Object jobAttributes) throws PrinterException
    {
        throw new PrinterException();
    }


    public abstract boolean usesPrintService();


    /**
     * A 612 by 792 point page becomes 12240 by 15840 twips at 20 twips per point, the same size as
     * defaultPageSize.
     */
    public TwipSize getPageSize()
    {
        PageFormat pf = getPageFormat();
        return new TwipSize(Twip.PointsToTwips(pf.getWidth()), Twip.PointsToTwips(pf.getHeight()));
    }


    public PageOrientationType getOrientation()
    {
        PageOrientationType orientation = null;
        // An orientation held in the settings wins; only when it is absent is the PageFormat
        // orientation int mapped through PageOrientationType.fromInt.
        if (this.settings != null) orientation = this.settings.getOrientation();
        if (orientation != null)
        {
            return orientation;
        }
        else
        {
            PageFormat pf = getPageFormat();
            return PageOrientationType.fromInt(pf.getOrientation());
        }
    }


    public abstract Margins getMargins();


    protected static TwipSize defaultPageSize()
    {
        // 12240 by 15840 twips is 8.5 by 11 inches at 1440 twips per inch, a letter page.
        return new TwipSize(12240, 15840);
    }


    public abstract void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException;


    public static Printer load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        Printer rval;
        // The record's type id picks the reader. 1 is a default system printer. 3 is a named
        // printer, or a legacy default system printer on runtimes older than Java 1.4. 5 is a
        // display printer. 4, 6 and any other id raise SaveLoadException.
        switch (archive.readRecordType(null).typeId)
        {
            case 1:
                rval = DefaultSystemPrinter.load(archive);
                break;

            case 3:
                if (JREInfo.isJava14OrLater())
                {
                    rval = NamedPrinter.load(archive);
                }
                else
                {
                    rval = DefaultSystemPrinter.loadLegacy(archive);
                }
                break;

            case 4:
            case 6:
            default:
                throw new SaveLoadException(CommonResources.getFactory(), "ErrorLoadingPrinterInfo");

            case 5:
                rval = DisplayPrinter.load(archive);
                break;
        }
        return rval;
    }


    PageFormat getPageFormat()
    {
        PageFormat pf = null;
        // Fallbacks in order: the settings' page format, the subclass's createPageFormat, then a
        // plain PageFormat, so the result is never null.
        if (this.settings != null) pf = this.settings.toPageFormat();
        if (pf == null) pf = createPageFormat();
        if (pf == null) pf = new PageFormat();
        return pf;
    }


    abstract PageFormat createPageFormat();


    /**
     * Hands back the stored object itself, while copySettings goes through PrinterSettings.copy.
     */
    PrinterSettings getSettings()
    {
        return this.settings;
    }


    public PrinterSettings copySettings()
    {
        return PrinterSettings.copy(this.settings);
    }


    protected void writeCommonSettings(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        if (this.settings != null) this.settings.writeRecords(archive);
    }


    protected void readCommonSettings(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // Replaces the current settings with whatever PrinterSettings.read returns, without the
        // normalize call the constructor makes.
        this.settings = PrinterSettings.read(archive);
    }


    public int getCopies()
    {
        // Zero without settings; otherwise the settings' value as is.
        int copies = 0;
        if (this.settings != null) copies = this.settings.getCopies();
        return copies;
    }


    public int getPrintMode()
    {
        int colourMode = 0;
        if (this.settings != null) colourMode = this.settings.getPrintMode();
        return colourMode;
    }


    public int getPaperSource()
    {
        int paperSource = 0;
        if (this.settings != null) paperSource = this.settings.getPaperSource();
        // A missing or zero paper source is reported as 1.
        if (paperSource != 0)
        {
            return paperSource;
        }
        else
        {
            return 1;
        }
    }


    public abstract String getPrinterName();


    public abstract String getDriverName();


    public abstract String getPortName();


    public int getPaperSize()
    {
        int paperSize = 0;
        if (this.settings != null) paperSize = this.settings.getPaperCode();
        // A missing or zero paper code is replaced by getDefaultPaperSize.
        if (paperSize != 0)
        {
            return paperSize;
        }
        else
        {
            return getDefaultPaperSize();
        }
    }


    /**
     * The paper size used when the settings hold none: letter, as defaultPageSize.
     */
    int getDefaultPaperSize()
    {
        return PrinterSettings.PAPER_LETTER;
    }


    public boolean isSameSettings(PrinterSettings other)
    {
        // Two nulls count as the same; a null against a non-null never does; otherwise
        // PrinterSettings.sameAs decides.
        if (other == null && this.settings == null)
        {
            return true;
        }
        else
        {
            if (other != null)
            {
                if (this.settings != null)
                {
                    return this.settings.sameAs(other);
                }
            }
            return false;
        }
    }


    public String getDisplayName()
    {
        return getPrinterName();
    }
}
