/*
 * Adapts the IReportPrinter interface onto one lazily created Printer, and every getter and setter
 * delegates to it after normalizing or checking its argument. Empty printer names, job titles and
 * page-range arrays become null, and null selection formulas become empty strings. Null duplex,
 * paper size, paper source, locale and report name are rejected. Log-on infos, parameter fields
 * and both selection formulas need setReportSource to be called first. print(PrintReportOptions)
 * copies a whole option set onto the Printer and then prints, and the static helpers look up a
 * javax.print service by name and list its media trays.
 */
package com.torvevia.priterio.printer.bean;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PaperSource;
import com.dranetor.sdk.occa.report.document.PrintReportOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.lib.IPrintProgressListener;
import com.dranetor.sdk.occa.report.lib.IReportPrinter;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PrinterName;

public class ReportPrinter implements IReportPrinter
{
    /**
     * Created on the first call to getPrinter and then reused, so every setting made through this
     * bean lands on the same instance.
     */
    private Printer printer;

    public ReportPrinter()
    {
    }

    private Printer getPrinter()
    {
        if (printer == null)
        {
            printer = new Printer();
        }
        return printer;
    }

    public IReportSource getReportSource()
    {
        return getPrinter().getReportSource();
    }

    public void setReportSource(IReportSource reportSource)
    {
        getPrinter().setReportSource(reportSource);
    }

    public String getPrinterName()
    {
        return getPrinter().getPrinterName();
    }

    public void setPrinterName(String printerName)
        throws ReportSDKPrinterException
    {
        // An empty name is passed on as null, so it is handled the same as no name at all.
        if (printerName != null && printerName.length() == 0)
        {
            printerName = null;
        }
        getPrinter().setPrinterName(printerName);
    }

    public int getNCopies()
    {
        return getPrinter().getCopies();
    }

    public void setNCopies(int nCopies)
    {
        // Zero and negative counts throw before the Printer is touched, so a rejected call leaves
        // the previous count in place.
        if (nCopies < 1)
        {
            throw new IllegalArgumentException("The number of copies must be at least 1.");
        }
        getPrinter().setCopies(nCopies);
    }

    public boolean isCollated()
    {
        return getPrinter().getCollate();
    }

    public void setCollated(boolean collated)
        throws ReportSDKPrinterException
    {
        getPrinter().setCollate(collated);
    }

    public PrinterDuplex getDuplex()
    {
        return getPrinter().getDuplex();
    }

    public void setDuplex(PrinterDuplex printerDuplex)
        throws ReportSDKPrinterException
    {
        if (printerDuplex == null)
        {
            throw new NullPointerException("Duplex cannot be null.");
        }
        getPrinter().setDuplex(printerDuplex);
    }

    public PaperSize getPaperSize()
    {
        return getPrinter().getPaperSize();
    }

    public void setPaperSize(PaperSize paperSize)
        throws ReportSDKPrinterException
    {
        if (paperSize == null)
        {
            throw new NullPointerException("Paper size cannot be null.");
        }
        getPrinter().setPaperSize(paperSize);
    }

    public PaperSource getPaperSource()
    {
        return getPrinter().getPaperSource();
    }

    public void setPaperSource(PaperSource paperSource)
        throws ReportSDKPrinterException
    {
        if (paperSource == null)
        {
            throw new NullPointerException("Paper source cannot be null.");
        }
        // A PaperSource goes to applyPaperSource, while a MediaTray reaches the separate
        // setPaperSource through applyMediaTray.
        getPrinter().applyPaperSource(paperSource);
    }

    /**
     * Has no null check of its own; print(PrintReportOptions) calls it only with a non-null tray.
     */
    private void applyMediaTray(MediaTray mediaTray)
    {
        getPrinter().setPaperSource(mediaTray);
    }

    public PrintReportOptions.PageRange[] getPageRangeLimits()
    {
        return getPrinter().getPageRanges();
    }

    public void setPageRangeLimits(PrintReportOptions.PageRange pageRanges[])
        throws ReportSDKPrinterException
    {
        // An empty array is handled like null, and null clears the limits. Every range must have
        // non-negative ends, and start may exceed end only when end is 0: start 5 with end 0
        // passes, while start 5 with end 3 throws. All checks finish before anything is stored, so
        // a bad array leaves the old ranges in place.
        if (pageRanges != null && pageRanges.length == 0)
        {
            pageRanges = null;
        }
        if (pageRanges != null)
        {
            for (int i = 0; i < pageRanges.length; i++)
            {
                if (pageRanges[i].start < 0 || pageRanges[i].end < 0)
                {
                    throw new IllegalArgumentException("Page numbers cannot be negative.");
                }
                if (pageRanges[i].start > pageRanges[i].end
                    && pageRanges[i].end > 0)
                {
                    throw new IllegalArgumentException("The starting page number cannot be bigger than the ending page number.");
                }
            }

        }
        getPrinter().setPageRanges(pageRanges);
    }

    public void setPageRangeLimits(PrintReportOptions.PageRange pageRange)
        throws ReportSDKPrinterException
    {
        // A null range becomes a null array, which clears the limits through the array overload;
        // that overload also validates a single range.
        PrintReportOptions.PageRange pageRanges[] = null;
        if (pageRange != null)
        {
            pageRanges = new PrintReportOptions.PageRange[] {
                pageRange
            };
        }
        setPageRangeLimits(pageRanges);
    }

    public String getJobTitle()
    {
        return getPrinter().getReportName();
    }

    public void setJobTitle(String jobTitle)
    {
        // An empty title is stored as null, like an empty printer name.
        if (jobTitle != null && jobTitle.length() == 0)
        {
            jobTitle = null;
        }
        getPrinter().setReportName(jobTitle);
    }

    public ConnectionInfos getDatabaseLogOnInfos()
        throws ReportSDKExceptionBase
    {
        return getPrinter().getDatabaseLogOnInfos();
    }

    public void setDatabaseLogOnInfos(ConnectionInfos logOnInfos)
    {
        // Checks the report source through getReportSource, so setReportSource must come first;
        // parameter fields and both selection formulas follow the same rule.
        if (getReportSource() == null)
        {
            throw new IllegalStateException("The report source has not yet been set.");
        } else
        {
            getPrinter().setDatabaseLogOnInfos(logOnInfos);
            return;
        }
    }

    public Fields getParameterFields()
        throws ReportSDKExceptionBase
    {
        return getPrinter().getParameterFields();
    }

    public void setParameterFields(Fields parameterFields)
    {
        if (getReportSource() == null)
        {
            throw new IllegalStateException("The report source has not yet been set.");
        } else
        {
            getPrinter().setParameterFields(parameterFields);
            return;
        }
    }

    public String getSelectionFormula()
    {
        return getPrinter().getSelectionFormula();
    }

    public void setSelectionFormula(String selectionFormula)
    {
        if (getReportSource() == null)
        {
            throw new IllegalStateException("The report source has not yet been set.");
        }
        // Unlike names and titles, a null formula is stored as an empty string rather than as
        // null.
        if (selectionFormula == null)
        {
            selectionFormula = "";
        }
        getPrinter().setSelectionFormula(selectionFormula);
    }

    public String getViewTimeSelectionFormula()
    {
        return getPrinter().getViewTimeSelectionFormula();
    }

    public void setViewTimeSelectionFormula(String viewTimeSelectionFormula)
    {
        if (getReportSource() == null)
        {
            throw new IllegalStateException("The report source has not yet been set.");
        }
        if (viewTimeSelectionFormula == null)
        {
            viewTimeSelectionFormula = "";
        }
        getPrinter().setViewTimeSelectionFormula(viewTimeSelectionFormula);
    }

    public Locale getLocale()
    {
        return getPrinter().getReportLocale();
    }

    public void setLocale(Locale locale)
    {
        if (locale == null)
        {
            throw new NullPointerException("Locale cannot be null.");
        }
        getPrinter().setReportLocale(locale);
    }

    /**
     * The protected report name reads and writes the Printer's report location.
     */
    protected String getReportName()
    {
        return getPrinter().getReportLocation();
    }

    protected void setReportName(String reportName)
    {
        if (reportName == null)
        {
            throw new NullPointerException("Report name cannot be null.");
        }
        getPrinter().setReportLocation(reportName);
    }

    public void setContexts(List contexts)
    {
        getPrinter().setContexts(contexts);
    }

    public void addPrintProgressListener(IPrintProgressListener printProgressListener)
    {
        getPrinter().addProgressListener(printProgressListener);
    }

    public void removePrintProgressListener(IPrintProgressListener printProgressListener)
    {
        getPrinter().removeProgressListener(printProgressListener);
    }

    public void removeAllPrintProgressListeners()
    {
        getPrinter().clearProgressListeners();
    }

    public void print()
        throws ReportSDKExceptionBase
    {
        getPrinter().print();
    }

    public void print(PrintReportOptions reportOptions)
        throws ReportSDKExceptionBase
    {
        // Applies the options in a fixed order through the public setters, so their checks apply
        // here too. A copy count below 1, or a null duplex or paper size, throws partway through
        // without printing, and the settings applied up to that point stay on the Printer.
        setPrinterName(reportOptions.getPrinterName());
        setJobTitle(reportOptions.getJobTitle());
        setNCopies(reportOptions.getNumberOfCopies());
        setCollated(reportOptions.getCollated());
        setDuplex(reportOptions.getPrinterDuplex());
        setPaperSize(reportOptions.getPaperSize());
        // A media tray in the options takes precedence; the paper source is used only when no tray
        // is given, and it must then be non-null.
        MediaTray mediaTray = reportOptions.getMediaTray();
        if (mediaTray != null)
        {
            applyMediaTray(mediaTray);
        } else
        {
            setPaperSource(reportOptions.getPaperSource());
        }
        PrintReportOptions.PageRange ranges[] = null;
        // Copies the ranges one by one into an array. A count of 0 leaves the array null, which
        // clears any earlier limits.
        int nPageRanges = reportOptions.getPrinterPageRangeCount();
        if (nPageRanges > 0)
        {
            ranges = new PrintReportOptions.PageRange[nPageRanges];
            for (int i = 0; i < nPageRanges; i++)
            {
                ranges[i] = reportOptions.getNthPrinterPageRange(i);
            }

        }
        setPageRangeLimits(ranges);
        print();
    }

    /**
     * Returns null when no service matches the name or when the service reports no supported Media
     * values. Otherwise it returns a list, possibly empty, holding only the Media values that are
     * MediaTray instances.
     */
    public static List findAvailableMediaTrays(String printerName)
    {
        List mediaTrays = null;
        PrintService service = findPrintService(printerName);
        if (service != null)
        {
            Media mediaList[] = (Media[])service.getSupportedAttributeValues(javax.print.attribute.standard.Media.class, null, null);
            if (mediaList == null)
            {
                return mediaTrays;
            }
            mediaTrays = new ArrayList();
            for (int i = 0; i < mediaList.length; i++)
            {
                if (mediaList[i] instanceof MediaTray)
                {
                    mediaTrays.add(mediaList[i]);
                }
            }

        }
        return mediaTrays;
    }

    static PrintService findPrintService(String printerName)
    {
        // A null or empty name selects the print service of a new default PrinterJob.
        if (printerName == null || printerName.length() == 0)
        {
            PrinterJob job = PrinterJob.getPrinterJob();
            return job.getPrintService();
        }
        // Scans every print service and returns the first one whose PrinterName matches ignoring
        // case, so "office" matches "OFFICE". Services without a name attribute are skipped, and
        // null is returned when none match.
        PrintService services[] = PrinterJob.lookupPrintServices();
        int i = 0;
        do
        {
            if (i >= services.length)
            {
                break;
            }
            PrintService service = services[i];
            PrintServiceAttribute nameAttr = service.getAttribute(javax.print.attribute.standard.PrinterName.class);
            if (nameAttr != null && printerName.equalsIgnoreCase(((PrinterName)nameAttr).getValue()))
            {
                return service;
            }
            i++;
        } while (true);
        return null;
    }

    public void print(PrinterJob printerJob)
        throws ReportSDKExceptionBase
    {
        // The job is set only for this call and cleared in finally, so a later print() does not
        // reuse it, even when printing threw.
        try
        {
            getPrinter().setPrinterJob(printerJob);
            print();
        }
        finally
        {
            getPrinter().setPrinterJob(null);
        }
    }

    public void cancel()
        throws ReportSDKExceptionBase
    {
        getPrinter().cancel();
    }
}
