package com.jalrolor.reports.common;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.PrintableWithPageRanges;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Pseudo-abstract parent for both printers identified by name, and the default printer. Implements all interface
 * methods which are actually relevant, but re-implementation is not forbidden for subclasses.
 */
abstract class PrintJobPrinter extends Printer {
	private Object printService;
	private PrinterJob printerJob;
	private Margins margins;
	private PageFormat pageFormat;

	PrintJobPrinter() {
	}

	PrintJobPrinter(PrinterSettings settings) {
		super(settings);
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public boolean usesPrintService() {
		return true;
	}

	@Override
	PageFormat createPageFormat() {
		// A null result is not cached, so the lookup is retried on the next call.
		if (this.pageFormat == null) {
			this.pageFormat = this.createDefaultPageFormat();
		}

		return this.pageFormat;
	}

	/**
	 * Returns the default page of this printer's job, or null when there is no job.
	 */
	private PageFormat createDefaultPageFormat() {
		PrinterJob job = this.getPrinterJob();
		// getPrinterJob returns null when the print service cannot be found.
		return job == null ? null : job.defaultPage();
	}

	@Override
	public Margins getMargins() {
		if (this.margins == null) {
			this.margins = this.computeMargins();
		}

		return this.margins;
	}

	/** Forces an imageable margin of 0 and calls validatePage **/
	private static PageFormat applyImageableArea(PrinterJob job, PageFormat format) {
		Paper paper = format.getPaper();
		paper.setImageableArea(0.0D, 0.0D, paper.getWidth(), paper.getHeight());
		format.setPaper(paper);
		return job.validatePage(format);
	}

	/** Attribute-less printing, used when print services are not supported **/
	private void printJob(Printable printable, int copies, String jobName) throws PrinterException {
		// Fewer than one copy is raised to one.
		if (copies < 1) {
			copies = 1;
		}

		PrinterJob job = this.createPrinterJob();
		job.setPrintable(printable, applyImageableArea(job, this.getPageFormat()));
		job.setCopies(copies);
		job.setJobName(jobName);
		job.print();
	}

	@Override
	public void print(Printable printable, int copies, String jobName, int[][] pageRanges, Object destination,
			Object collate) throws PrinterException {
		// With print services the request goes through attributes; otherwise page ranges are
		// passed straight to a printable that accepts them, and other printables print all pages.
		if (JREInfo.supportsPrintServices()) {
			PrintRequestBuilder.printWithAttributes(printable, copies, jobName, pageRanges, destination, collate,
					this);
		} else {
			if (printable instanceof PrintableWithPageRanges) {
				((PrintableWithPageRanges)printable).setPageRanges(pageRanges);
			}

			this.printJob(printable, copies, jobName);
		}

	}

	/**
	 * Margins in twips, taken from the gap between the validated imageable area and the paper
	 * edges; with no job all four margins are 0.
	 */
	private Margins computeMargins() {
		PrinterJob job = this.getPrinterJob();
		if (job == null) {
			return new Margins(0, 0, 0, 0);
		} else {
			PageFormat format = applyImageableArea(job, this.getPageFormat());
			int left = Twip.PointsToTwips(format.getImageableX());
			int top = Twip.PointsToTwips(format.getImageableY());
			// Right margin = width - (imageable x + imageable width); bottom is worked the same
			// way from y and height.
			int right = Twip.PointsToTwips(format.getWidth() - (format.getImageableX() + format.getImageableWidth()));
			int bottom = Twip.PointsToTwips(format.getHeight() - (format.getImageableY() + format.getImageableHeight()));
			// Margins takes left, right, top, bottom, not the order computed above.
			return new Margins(left, right, top, bottom);
		}
	}

	/**
	 * Finds the print service this printer stands for, or null if there is none.
	 */
	abstract PrintService lookupPrintService();

	private PrintService getPrintService() {
		// A null lookup is not cached, so a missing service is searched for again on each call.
		if (this.printService == null) {
			this.printService = this.lookupPrintService();
		}

		return (PrintService)this.printService;
	}

	private PrinterJob getPrinterJob() {
		if (this.printerJob == null) {
			this.printerJob = this.createPrinterJob();
		}

		return this.printerJob;
	}

	/**
	 * Creates a printer job; when print services are supported it is bound to this printer's print service, and
	 * null is returned if that service cannot be found or set.
	 */
	PrinterJob createPrinterJob() {
		if (JREInfo.supportsPrintServices()) {
			PrintService service = this.getPrintService();
			if (service == null) {
				return null;
			} else {
				// A fresh job each call; only getPrinterJob caches one.
				PrinterJob job = PrinterJob.getPrinterJob();

				try {
					job.setPrintService(service);
					return job;
				} catch (PrinterException e) {
					// A service that rejects the job fails the assertion and null is returned.
					CrystalAssert.assertTrue(false, "Unable to create printer job");
					return null;
				}
			}
		} else {
			return PrinterJob.getPrinterJob();
		}

	}

	@Override
	public int getCopies() {
		if (this.cachedCopies != 0) {
			return this.cachedCopies;
		} else {
			int copies = 1;
			PrintService service = this.getPrintService();
			if (service == null) {
				return copies;
			} else {
				return copies;
			}
		}
	}

	private int cachedCopies = 0;
}
