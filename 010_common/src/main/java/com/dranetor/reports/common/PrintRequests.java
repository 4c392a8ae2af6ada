package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;

/**
 * Collects requests from the Java 1.4 API and dispatches them as
 * PrintRequestAttributeSet.
 */
class PrintRequests
{
    /**
     * Dispatches a page request a PrintRequestAttributeSet.
     * @param printable printable
     * @param numCopies Copies
     * @param jobName JobName, or null
     * @param pageRanges PageRanges, or null
     * @param printQuality added if it is an instance of the Java 1.4 Destination
     * @param sheetCollate added if it is an instance of the Java 1.4 SheetCollate
     * @param printerSupport specifies the printer job
     */
    static void dispatch(Printable printable,
                         int numCopies, String jobName,
                         int[][] pageRanges,
                         Object printQuality, Object sheetCollate,
                         PrinterSupport printerSupport)
            throws PrinterException
    {
        // only used with Java 1.4 and above
        Assertions.check(JavaVersionCheck.isJava14OrLater());
        PrintRequestAttributeSet printRequestAttrSet = new HashPrintRequestAttributeSet();
        // Copies accepts only values of at least 1; as on the pre-1.4 path, the count is raised
        // to one here.
        printRequestAttrSet.add(new Copies(Math.max(1, numCopies)));
        // The remaining attributes are optional; a null jobName or pageRanges leaves the print
        // system's default.
        if (jobName != null)
            printRequestAttrSet.add(new JobName(jobName, Locale.getDefault()));
        // Each inner array is one page {n} or one range {lower, upper}. PageRanges rejects an
        // empty array, bounds below 1 and lower above upper.
        if(pageRanges != null)
            printRequestAttrSet.add(new PageRanges(pageRanges));
        
        // add destination?
        if(printQuality instanceof Destination)
            printRequestAttrSet.add((Destination)printQuality);
        // add collating sheet value?
        if(sheetCollate instanceof SheetCollate)
            printRequestAttrSet.add((SheetCollate)sheetCollate);
        PrintAttributeHelper.print(printable, printRequestAttrSet, printerSupport);
    }
}
