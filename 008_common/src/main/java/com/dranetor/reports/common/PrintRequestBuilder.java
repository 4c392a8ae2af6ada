package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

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
 * A helper class that has specific methods for retrieving or creating objects only exist in Java1.4. 
 */
class PrintRequestBuilder
{
    /**
     * Builds the print request attrs based on the passed info and then prints.
     * Special on Java1.4.
     */
    static void printWithAttributes(Printable pageRenderer, int numCopies, String jobName, int[][] pageRange, Object destination, Object collate, BasePrinter printer) throws PrinterException
    {
        // Only called from the Java 1.4 path; Copies and the other attribute classes come from
        // javax.print.
        Assert.assertTrue(JavaVersionInfo.isJava14OrLater());

        PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
        // Copies rejects values below 1; as on the attribute-less path, the count is raised to one.
        attrs.add(new Copies(Math.max(1, numCopies)));
        if (jobName != null)
        {
            attrs.add(new JobName(jobName, Locale.getDefault()));
        }
        // A null range prints every page; each inner array holds a lower and an upper page bound.
        if( pageRange != null )
        {
            attrs.add(new PageRanges(pageRange));
        }

        // Objects of any other type, including null, are skipped, so callers can pass them
        // untyped.
        if( destination instanceof Destination )
        {
            attrs.add((Destination)destination);
        }

        if( collate instanceof SheetCollate )
        {
            attrs.add((SheetCollate)collate);
        }

        PrintDispatcher.print(pageRenderer, attrs, printer);
    }

}
