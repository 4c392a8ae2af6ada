package com.dranetor.reports.common;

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
 * Builds the print request attribute set used by the Java 1.4 printing API
 * and hands the job over for printing.
 */
class PrintRequestBuilder
{
		
	/**
	 * Prints using a print request built from the given settings.
	 * @param printable The object that performs the rendering operations.
	 * @param copies The number of copies the job should print.
	 * @param name The name to label the job with.
	 * @param pageRanges The page ranges to be printed.
	 * @param destination Added to the print request if it is a <code>Destination</code>.
	 * @param collate Added to the print request if it is a <code>SheetCollate</code>.
	 * @param printer The printer that prints the job.
	 */
	static void printWithAttributes(Printable printable,
									int copies,
									String name,
									int[][] pageRanges,
									Object destination, 
									Object collate, AbstractPrinter printer
									) throws PrinterException
	{
		// Checked only with assertions enabled. The javax.print attribute classes used here exist
		// from Java 1.4.
		assert JREInfo.isJava14OrLater(); 
			
		PrintRequestAttributeSet printRequest = new HashPrintRequestAttributeSet();
		// Copies rejects values below 1 with IllegalArgumentException; as on the attribute-less
		// path, the count is raised to one here.
		printRequest.add (new Copies(Math.max(1, copies)));
		if (null != name)
		{
			printRequest.add (new JobName(name, Locale.getDefault()));
		}
		if ( null != pageRanges )
		{
			// PageRanges rejects empty or malformed ranges with IllegalArgumentException.
			printRequest.add(new PageRanges(pageRanges));
		}
		// Values of any other type, including null, are left out of the request without notice.
		if ( destination instanceof Destination )
		{
			printRequest.add((Destination) destination);
		}

		if ( collate instanceof SheetCollate )
		{
			printRequest.add((SheetCollate) collate );
		}
		
		PrintRunner.run(printable, printRequest, printer ); 
		
	}
}
