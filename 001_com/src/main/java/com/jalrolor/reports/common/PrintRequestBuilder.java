package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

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
 * Builds the print request attributes for a print job and prints it through {@link PrintAttributes}.
 * Only used when print services are supported.
 */
class PrintRequestBuilder {

	/**
	 * A print method that handles the addition of any and all print attribute parameters.
	 *
	 * @param printable
	 * @param copies   The number of copies to print
	 * @param jobName  Sets the name of the job, can be null
	 * @param ranges   This is a 2D array which is in the form of {{start1,end1},{start2,end2}...}, can be null
	 * @param dest     The destination of the print job, used only if it is a Destination
	 * @param collate  The collation, used only if it is a SheetCollate
	 */
	static void printWithAttributes(Printable printable, int copies, String jobName, int[][] ranges, Object dest,
			Object collate, PrintJobPrinter printer) throws PrinterException {

		// Callers must check print-service support first.
		CrystalAssert.assertTrue(JREInfo.supportsPrintServices());
		PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		// Copies throws IllegalArgumentException for values below 1; as on the attribute-less
		// path, the count is raised to one here.
		attrs.add(new Copies(Math.max(1, copies)));
		if (jobName != null) {
			attrs.add(new JobName(jobName, Locale.getDefault()));
		}
		if (ranges != null) {
			// Each inner pair is {start, end}; PageRanges rejects empty, reversed or non-positive
			// ranges.
			attrs.add(new PageRanges(ranges));
		}

		if (dest instanceof Destination) {
			attrs.add((Destination)dest);
		}
		if (collate instanceof SheetCollate) {
			attrs.add((SheetCollate)collate);
		}
		// Attributes other than copies, destination, page ranges, collation and job name are
		// stripped there, so only these survive.
		PrintAttributes.print(printable, attrs, printer);
	}

}
