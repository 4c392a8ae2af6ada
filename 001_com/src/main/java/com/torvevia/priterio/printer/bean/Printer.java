package com.torvevia.priterio.printer.bean;

import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.EMCMSLogonInfo;
import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.EM_Object;
import com.torvevia.priterio.viewer.core.InfoPrompter;
import com.torvevia.priterio.viewer.core.JobObserver;
import com.torvevia.priterio.viewer.core.PrintObserver;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.torvevia.priterio.viewer.core.ReportPagePrinter;
import com.torvevia.priterio.viewer.core.Stoppable;
import com.torvevia.priterio.viewer.core.rs.RSReportChannel;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PaperSource;
import com.dranetor.sdk.occa.report.document.PrintReportOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.lib.IPrintProgressListener;
import com.dranetor.sdk.occa.report.lib.ReportSDKEnterpriseLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterException;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterNotFoundException;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterPaperSizeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterPaperSourceException;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;

import java.awt.print.Paper;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

/**
 * Headless Report printer bean.
 */
public class Printer implements ReportClient, PrintObserver, JobObserver, InfoPrompter {

	/** The printer job associated with this instance. */
	private PrinterJob printerJob;

	/** The report source being printed. */
	private IReportSource reportSource;

	/** The location of the report being printed. */
	private String reportLocation = "";

	/** The name of the printer. */
	private String printerName;

	/** The name of the report (to display in the spool file). */
	private String reportName;

	/** The number of copies of the report to print. */
	private int copies = 1;

	/** Is collation required? */
	private boolean collate = true;

	/** Which sides are to be printed: both or one? */
	private PrinterDuplex duplex = PrinterDuplex.useDefault;

	/** The size of paper being printed onto. */
	private PaperSize paperSize = PaperSize.useDefault;

	/** From which tray should the print be poured. */
	private MediaTray paperTray = null;

	/** The pages to be printed. */
	private PrintReportOptions.PageRange[] pageRanges;

	/** Context objects handed to the page printer. */
	private List contexts;

	/** The object responsible for communicating with the report source. */
	private RSReportChannel rsReportChannel;

	/** The report document that is associated with this Printer instance. */
	private ReportDocument reportDocument;

	/** An object for looking up localized strings. */
	private CoreStrings coreStrings = new CoreStrings(Locale.getDefault());

	/**
	 * An exception that needs to be thrown after the print job terminates.
	 */
	private ReportSDKExceptionBase pendingError;

	/**
	 * All the listeners that have been registered to be notified of printing progress.
	 */
	private List progressListeners = new ArrayList();

	/** Is a print in progress? */
	private boolean printing;

	/** Has the print job been cancelled? */
	private boolean cancelRequested;

	/** Used for outputting pages of the report. */
	private ReportPagePrinter pagePrinter;

	/**
	 * The job only affects page printers created after this call.
	 */
	void setPrinterJob(PrinterJob printerJob) {
		this.printerJob = printerJob;
	}

	/**
	 * Get the report source being printed.
	 * @return The report source being printed.  Null might be returned if the report's location
	 * was set instead.  Use getReportLocation().
	 */
	IReportSource getReportSource() {
		return reportSource;
	}

	/**
	 * Set the report source to be printed.
	 * @param reportSource An object specifying the report to be printed.
	 */
	void setReportSource(IReportSource reportSource) {
		this.reportSource = reportSource;

		// Clearing the location and the old channel makes the source the only identification of
		// the report.
		reportLocation = "";
		resetReportChannel();

		if (this.reportSource == null) {
			// A null source leaves no channel or document, so print() will throw
			// IllegalStateException.
			reportName = null;
		} else {
			// The report name in effect at this moment is what the channel receives.
			openReportChannel(new ReportChannel.Specification(this.reportSource, reportLocation, reportName, null, null, null));
		}
	}

	/**
	 * Get a report channel.
	 * @param spec The basic report identification settings.
	 */
	private void openReportChannel(ReportChannel.Specification spec) {
		// If no channel is returned, the document stays null and print() will refuse to run.
		ReportChannel reportChannel = ReportChannel.getReportChannel(this, spec, false);
		if (reportChannel != null) {
			// The printer acts as its own info prompter, so logon and parameter requests become
			// pending errors instead of dialogs.
			reportChannel.setInfoPrompter(this);
			// Only a channel of this kind gives access to the report state. The other report state
			// accessors depend on it being set.
			if (reportChannel instanceof RSReportChannel)
				rsReportChannel = (RSReportChannel)reportChannel;
			reportDocument = ReportDocument.getReportDocument(this, this, reportChannel);
		}
	}

	/** Reset the current report channel. */
	private void resetReportChannel() {
		rsReportChannel = null;
		reportDocument = null;
	}

	/**
	 * Get the name of the printer to be used.  If no name has been set, the page printer's
	 * name is returned, or null if it cannot be determined.
	 * @see #setPrinterName(String)
	 */
	String getPrinterName() {
		if (printerName != null)
			return printerName;

		try {
			// With no name set, this may create a page printer as a side effect, and print() will
			// then reuse it.
			return getOrCreatePagePrinter(false).getPrinterName();
		} catch (PrinterException e) {
			return null;
		}
	}

	/**
	 * Set the name of the printer to be used.
	 * @see #getPrinterName()
	 */
	void setPrinterName(String printerName) throws ReportSDKPrinterException {
		// A null name discards the page printer, so the next one is created without a name and the
		// default printer is used.
		if (printerName == null) {
			pagePrinter = null;
		} else {
			try {
				// The name is applied before it is stored. If the printer is not found,
				// printerName keeps its old value.
				getOrCreatePagePrinter(false).setPrinterName(printerName);
			} catch (PrinterException e) {
				throw new ReportSDKPrinterNotFoundException("Printer name could not be set: " + printerName, e);
			}
		}

		this.printerName = printerName;
	}

	/**
	 * Get the number of copies to be printed.  By default, this is set to 1.
	 * @see #setCopies(int)
	 */
	int getCopies() {
		return copies;
	}

	/**
	 * Set the number of copies to be printed.  By default, this is set to 1.
	 * @see #getCopies()
	 */
	void setCopies(int copies) {
		this.copies = copies;
	}

	/**
	 * Is collation to be applied to the report's copies?
	 * If it should, then they will appear in the order: 1, 2, 3, ..., 1, 2, 3, ..., 1, 2, 3.
	 * @see #setCollate(boolean)
	 */
	boolean getCollate() {
		return collate;
	}

	/**
	 * Set whether collation should be applied to the report's copies.
	 * If it should, then they will appear in the order: 1, 2, 3, ..., 1, 2, 3, ..., 1, 2, 3. 
	 * @see #getCollate()
	 */
	void setCollate(boolean collate) {
		this.collate = collate;
	}

	/**
	 * Which sides of paper are to be printed on: both, one.
	 * @see #setDuplex(PrinterDuplex)
	 */
	PrinterDuplex getDuplex() {
		return duplex;
	}

	/**
	 * Set which sides of paper are to be printed on.
	 * @see #getDuplex()
	 */
	void setDuplex(PrinterDuplex duplex) {
		this.duplex = duplex;
	}

	/**
	 * Get the report's paper size.
	 * @see #setPaperSize(PaperSize)
	 */
	PaperSize getPaperSize() {
		return paperSize;
	}

	/**
	 * Set the report's paper size.
	 * @see #getPaperSize()
	 */
	void setPaperSize(PaperSize paperSize) throws ReportSDKPrinterException {
		// Construct a print request attribute set indicating the print specifications.
		// This will also validate the specifications fed to this Printer instance.
		createPrintAttributes(collate, duplex, paperSize, paperTray, pageRanges);

		this.paperSize = paperSize;
	}

	/**
	 * Get the Report's paper source: where paper is fed from.
	 * @see #applyPaperSource(PaperSource)
	 */
	PaperSource getPaperSource() {
		// Trays with no matching paper source give null here and are reported as automatic.
		final PaperSource source = toPaperSource(paperTray);
		// Autoselect if the paper source has been set to something unknown.
		if (source == null)
			return PaperSource.auto;

		return source;
	}

	/**
	 * Set where paper is fed from.
	 * @param paperSource Where paper is fed from.
	 * @throws ReportSDKPrinterException paperSource has an unknown value.
	 * @see #getPaperSource()
	 */
	void applyPaperSource(PaperSource paperSource) throws ReportSDKPrinterException {
		// Use automatic if the paper source has been set to something that actually indicates automatic.
		if (paperSource.value() == 7)
			paperTray = null;
		else {
			final MediaTray paperSource2 = toMediaTray(paperSource);
			if (paperSource2 == null)
				throw new ReportSDKPrinterPaperSourceException("Unknown paper source: " + paperSource, null);
			paperTray = paperSource2;
		}
	}

	/**
	 * Set the tray from which paper is to be fed.
	 */
	public void setPaperSource(final MediaTray paperSource) {
		// The tray is stored without checks. Trays that toPaperSource cannot map are still used
		// for printing but read back as automatic.
		paperTray = paperSource;
	}

	/**
	 * Get the page ranges to be printed.
	 * @see #setPageRanges(PrintReportOptions.PageRange[])
	 */
	PrintReportOptions.PageRange[] getPageRanges() {
		return pageRanges;
	}

	/**
	 * Set the pages to be printed.
	 * @param pageRanges The page ranges to be printed.
	 * @see #getPageRanges()
	 */
	void setPageRanges(PrintReportOptions.PageRange[] pageRanges) {
		this.pageRanges = pageRanges;
	}

	/**
	 * Get the report's display name (for the spool file).
	 * @see #setReportName(String)
	 */
	String getReportName() {
		return reportName;
	}

	/**
	 * Set the name of the report (to be displayed in the spool file).
	 * @param reportName The report's display name.
	 * @see #getReportName()
	 */
	void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Get the connections to be used for retrieving the report's data.
	 * @see #setDatabaseLogOnInfos(ConnectionInfos)
	 */
	ConnectionInfos getDatabaseLogOnInfos() throws ReportSDKExceptionBase {
		if (reportSource == null)
			return null;

		// If the connections are available, return them.
		final ConnectionInfos connectionInfos = rsReportChannel.getReportStateInfo().getDatabaseLogOnInfos();
		// Connections already in the report state are returned as they are. Only when there are
		// none is the report source asked.
		if (connectionInfos != null)
			return connectionInfos;

		// Otherwise, ask the report source for them.

		final IPromptingRequestInfo promptingRequestInfo = new PromptingRequestInfo();
		// The request covers all connections, including those of on-demand subreports.
		promptingRequestInfo.setAll(true);
		promptingRequestInfo.setIncludeOndemandSubreport(true);
		promptingRequestInfo.setReportStateInfo(rsReportChannel.getReportStateInfo());
		return reportSource.getPromptDatabaseLogOnInfos(promptingRequestInfo);
	}

	/**
	 * Set the connections to be used for retrieving the report's data.
	 * @param connectionInfos The collection of connections to be used by this report.
	 * @see #getDatabaseLogOnInfos()
	 */
	void setDatabaseLogOnInfos(ConnectionInfos connectionInfos) {
		rsReportChannel.getReportStateInfo().setDatabaseLogOnInfos(connectionInfos);
	}

	/**
	 * Get the parameters of the report.
	 */
	Fields getParameterFields() throws ReportSDKExceptionBase {
		if (reportSource == null)
			return null;

		// If the parameters are available, return them.
		final Fields parameterFields = rsReportChannel.getReportStateInfo().getParameterFields();
		// Parameters already in the report state are returned as they are. Only when there are
		// none is the report source asked.
		if (parameterFields != null)
			return parameterFields;

		// Otherwise, ask the report source for them.

		final IPromptingRequestInfo promptingRequestInfo = new PromptingRequestInfo();
		promptingRequestInfo.setAll(true);
		promptingRequestInfo.setIncludeOndemandSubreport(true);
		promptingRequestInfo.setReportStateInfo(rsReportChannel.getReportStateInfo());
		return reportSource.getPromptParameterFields(promptingRequestInfo);
	}

	/**
	 * Set the parameters to be used by the report.
	 * @param parameterFields The parameters to be used by this report.
	 * @see #getParameterFields()
	 */
	void setParameterFields(Fields parameterFields) {
		rsReportChannel.getReportStateInfo().setParameterFields(parameterFields);
	}

	/**
	 * Get the report's data filter.
	 * @see #setSelectionFormula(String)
	 * @see #getViewTimeSelectionFormula()
	 */
	String getSelectionFormula() {
		if (reportSource == null)
			return null;

		final String selectionFormula = rsReportChannel.getReportStateInfo().getSelectionFormula();
		// A missing formula is returned as an empty string, so null means only that no report
		// source is set.
		if (selectionFormula == null)
			return "";

		return selectionFormula;
	}

	/**
	 * Apply an additional filter to the contents of the report.
	 * @param selectionFormula The report's data filter.
	 * @see #getSelectionFormula()
	 */
	void setSelectionFormula(String selectionFormula) {
		rsReportChannel.getReportStateInfo().setSelectionFormula(selectionFormula);
	}

	/**
	 * Get the view-time selection formula.
	 * @see #setViewTimeSelectionFormula(String)
	 * @see #getSelectionFormula()
	 */
	String getViewTimeSelectionFormula() {
		if (reportSource == null)
			return null;

		final String selectionFormula = rsReportChannel.getReportStateInfo().getViewTimeSelectionFormula();
		// A missing view-time formula is returned as an empty string, so null means only that no
		// report source is set.
		if (selectionFormula == null)
			return "";

		return selectionFormula;
	}

	/**
	 * Apply the specified view-time filter to the report's contents.
	 * @see #setSelectionFormula(String)
	 * @param viewTimeSelectionFormula The filter to apply to the report.
	 * @see #getViewTimeSelectionFormula()
	 */
	void setViewTimeSelectionFormula(String viewTimeSelectionFormula) {
		rsReportChannel.getReportStateInfo().setViewTimeSelectionFormula(viewTimeSelectionFormula);
	}

	/**
	 * Get the locale in which the report is presented.
	 * @see #setReportLocale(Locale)
	 */
	Locale getReportLocale() {
		return coreStrings.getReportLocale();
	}

	/**
	 * Set the locale in which the report is to be presented.
	 * @see #getReportLocale()
	 */
	void setReportLocale(Locale reportLocale) {
		coreStrings.setLocale(reportLocale);
	}

	/**
	 * Get the location (file path or URL) of the report.
	 * @see #setReportLocation(String)
	 */
	String getReportLocation() {
		return reportLocation;
	}

	/**
	 * Set the location (file path or URL) of the report.
	 * If a report source has been set, it will be forgotten.
	 * @param reportLocation The location (file path or a URL) of the report.
	 * @see #getReportLocation()
	 */
	void setReportLocation(String reportLocation) {
		// Setting a location always forgets any report source. The location must not be null,
		// because its length is read below.
		reportSource = null;
		this.reportLocation = reportLocation;
		resetReportChannel();

		// An empty location clears the report name and opens no channel.
		if (this.reportLocation.length() == 0)
			reportName = null;
		else {
			// Extract the name of the report: the URL's path, or else the file's name.
			String reportName = "";
			String path;
			try {
				// A valid URL supplies its path, and anything else is treated as a file path whose
				// last name part is used.
				path = new URL(this.reportLocation).getPath();
			} catch (MalformedURLException e) {
				path = new File(this.reportLocation).getName();
			}
			// The name worked out from the location, not the reportName field, is what the channel
			// receives.
			openReportChannel(new ReportChannel.Specification(reportSource, this.reportLocation, path, null, null, null));
		}
	}

	/**
	 * Add a listener to the list of those to be notified of printing progress.
	 * A null listener is ignored.
	 * @param listener The object to be notified of printing progress.
	 * @see #removeProgressListener(IPrintProgressListener)
	 * @see #clearProgressListeners()
	 */
	void addProgressListener(IPrintProgressListener listener) {
		// Null is never stored, and the same listener may be added twice and is then notified
		// twice.
		if (listener != null)
			progressListeners.add(listener);
	}

	/**
	 * Remove a listener from the list of those to be notified of printing progress.
	 * @param listener The listener to be removed.
	 * @see #addProgressListener(IPrintProgressListener)
	 * @see #clearProgressListeners()
	 */
	void removeProgressListener(IPrintProgressListener listener) {
		progressListeners.remove(listener);
	}

	/**
	 * Clear the list of those listeners to be notified of printing progress.
	 * @see #addProgressListener(IPrintProgressListener)
	 * @see #removeProgressListener(IPrintProgressListener)
	 */
	void clearProgressListeners() {
		progressListeners.clear();
	}

	/** Notify all listeners that printing is beginning. */
	private void notifyPrintingStarted() {
		// Iterate over a copy so that listeners may change the list while being notified.
		for (Iterator iterator = new ArrayList(progressListeners).iterator(); iterator.hasNext();) {
			final IPrintProgressListener listener = (IPrintProgressListener)iterator.next();
			try {
				listener.printingStarted(reportSource);
			} catch (ThreadDeath e) {
				throw e;
			} catch (Throwable t) {
				// Report the problem and carry on with the remaining listeners.
				System.err.println("Problem notifying print progress listeners (started):");
				t.printStackTrace();
			}
		}
	}

	/** Notify all listeners that printing is in-progress. */
	private void notifyPrintingProgress(int pageNumber, float percentage) {
		// Iterate over a copy so that listeners may change the list while being notified.
		for (Iterator iterator = new ArrayList(progressListeners).iterator(); iterator.hasNext();) {
			final IPrintProgressListener listener = (IPrintProgressListener)iterator.next();
			try {
				listener.printingProgress(reportSource, pageNumber, percentage);
			} catch (ThreadDeath e) {
				throw e;
			} catch (Throwable t) {
				// Report the problem and carry on with the remaining listeners.
				System.err.println("Problem notifying print progress listeners (progress):");
				t.printStackTrace();
			}
		}
	}

	/** Notify all listeners that printing has been cancelled. */
	private void notifyPrintingCancelled() {
		// Iterate over a copy so that listeners may change the list while being notified.
		for (Iterator iterator = new ArrayList(progressListeners).iterator(); iterator.hasNext();) {
			final IPrintProgressListener listener = (IPrintProgressListener)iterator.next();
			try {
				listener.printingCancelled(reportSource);
			} catch (ThreadDeath e) {
				throw e;
			} catch (Throwable t) {
				// Report the problem and carry on with the remaining listeners.
				System.err.println("Problem notifying print progress listeners (cancelled):");
				t.printStackTrace();
			}
		}
	}

	/** Notify all listeners that printing is complete. */
	private void notifyPrintingComplete() {
		// Iterate over a copy so that listeners may change the list while being notified.
		for (Iterator iterator = new ArrayList(progressListeners).iterator(); iterator.hasNext();) {
			final IPrintProgressListener listener = (IPrintProgressListener)iterator.next();
			try {
				listener.printingComplete(reportSource);
			} catch (ThreadDeath e) {
				throw e;
			} catch (Throwable t) {
				// Report the problem and carry on with the remaining listeners.
				System.err.println("Problem notifying print progress listeners (complete):");
				t.printStackTrace();
			}
		}
	}

	/**
	 * Print the report, notifying the progress listeners along the way.
	 */
	void print() throws ReportSDKExceptionBase {
		// The flags are set before listeners are told, so cancel() called from within
		// printingStarted takes effect.
		printing = true;
		cancelRequested = false;
		notifyPrintingStarted();

		try {
			// The document only exists after a report source or location has opened a channel
			// successfully.
			if (reportDocument == null)
				throw new IllegalStateException("The report source has not yet been set.");

			// The result is null when the paper size has no matching media size.
			final Paper paper = createPaper(paperSize);

			// Create a page-printer.
			final ReportPagePrinter pagePrinter = getOrCreatePagePrinter(true);
			pagePrinter.setContexts(contexts);

			// Without a supplied PrinterJob, copies, paper and the attribute set built from the
			// current settings are passed on. With a supplied job, none of these are passed, so
			// the job's own settings apply.
			if (printerJob == null)
				pagePrinter.print(reportDocument, reportName, copies, paper, createPrintAttributes(collate, duplex, paperSize, paperTray, pageRanges), this);
			else
				pagePrinter.print(reportDocument, reportName, this);

			// Re-throw ReportSDKExceptions if they occurred.
			if (rsReportChannel != null)
				rsReportChannel.throwReportSDKExceptionIfAny();

			// Re-throw anything else as well.
			throwPendingError();


		} catch (PrinterAbortException e) {
			// PrinterAbortException is a subclass of PrinterException, so this catch must come
			// first. Otherwise a user abort would be reported as a print failure instead of a
			// CancellationException.
			final CancellationException cancellationException = new CancellationException();
			// The abort is kept as the cause so callers can still see the printer's own exception.
			cancellationException.initCause(e);
			throw cancellationException;
		} catch (PrinterException e) {
			// Any other printer failure is wrapped in the SDK's printer exception, with the
			// original kept as the cause.
			throw new ReportSDKPrinterException(-2147467259, "Report could not be printed.", e);
		} finally {
			// The page printer is dropped after every print, so the next print builds a new one
			// from the current printerJob and printerName.
			pagePrinter = null;
			printing = false;
			pendingError = null;

			// A cancelled print sends the cancelled notice and then the complete notice. Listeners
			// always get printingComplete, whether the print worked, failed or was cancelled.
			if (cancelRequested)
				notifyPrintingCancelled();

			notifyPrintingComplete();
		}
	}

	/** Cancel the print job.  This will do nothing if not printing. */
	void cancel() throws ReportSDKExceptionBase {
		// When nothing is printing, this call does nothing and cancelRequested stays unchanged.
		if (printing) {
			cancelRequested = true;
			try {
				// During a print this returns the page printer in use, because print() only drops
				// it in its finally block.
				getOrCreatePagePrinter(false).stop();
			} catch (PrinterException e) {
				throw new ReportSDKPrinterException(-2147467259, "Report could not be cancelled.", e);
			}
		}
	}

	/**
	 * Get the object responsible for outputting pages in the report.
	 * @param applyName If true and a printer name has been set, a newly created page printer
	 * will be given that name.
	 */
	private ReportPagePrinter getOrCreatePagePrinter(boolean applyName) throws PrinterException {
		// An existing page printer is reused as is, even if printerJob has changed since it was
		// created.
		if (pagePrinter == null) {
			// Create a new page printer.
			if (printerJob == null)
				pagePrinter = new ReportPagePrinter();
			else
				pagePrinter = new ReportPagePrinter(printerJob);

			// Apply the printer name.
			if (applyName && printerName != null)
				pagePrinter.setPrinterName(printerName);
		}
		return pagePrinter;
	}

	/**
	 * Create a print request attribute set to be used for printing.
	 * @param collate Should collation be performed while printing.
	 * @param duplex Which sides of paper should be printed on: both or just one.
	 * @param paperSize What size of media should be printed on.
	 * @param tray The tray from which paper is fed.
	 * @param range The pages to print.
	 * @throws ReportSDKPrinterPaperSizeException paperSize is unknown.
	 * @throws ReportSDKPrinterException duplex is unknown.
	 */
	private PrintRequestAttributeSet createPrintAttributes(boolean collate, PrinterDuplex duplex, PaperSize paperSize, MediaTray tray, PrintReportOptions.PageRange[] range) throws ReportSDKPrinterException {
		// Collation is always stated explicitly, while duplex, page ranges, paper size and tray
		// are added only when they are set.
		final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

		attributes.add(collate ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
		addDuplexAttribute(attributes, duplex);
		addPageRangeAttribute(attributes, range);
		addPaperSizeAttribute(attributes, paperSize);
		addTrayAttribute(attributes, tray);

		return attributes;
	}

	/**
	 * Add media TRAY (not type) information to the print attribute set, if applicable.
	 * @param tray The tray containing the media.
	 */
	private void addTrayAttribute(PrintRequestAttributeSet attributes, MediaTray tray) {
		if (tray != null)
			attributes.add(tray);
	}

	/**
	 * Add either ONE_SIDED, SHORT_EDGE, or LONG_EDGE to the print attribute set.
	 * Nothing will be added if the value of duplex is UseDefault.
	 * @param duplex Value indicating printing should be performed on both/one sides of the paper.
	 * @throws ReportSDKPrinterException When duplex is unknown.
	 */
	private void addDuplexAttribute(PrintRequestAttributeSet attributes, PrinterDuplex duplex) throws ReportSDKPrinterException {
		// Value 0 adds nothing, so the printer's default applies. 1 means one side, 2 long edge, 3
		// short edge, and anything else throws.
		switch (duplex.value()) {
			case 0:
				break;

			case 1:
				attributes.add(Sides.ONE_SIDED);
				break;

			case 2:
				attributes.add(Sides.TWO_SIDED_LONG_EDGE);
				break;

			case 3:
				attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
				break;

			default:
				throw new ReportSDKPrinterException(-2147467259, "Unknown duplex: " + duplex, null);
		}
	}

	/**
	 * Add paper size to the print attribute set.
	 * Nothing will be added if UseDefault is selected. 
	 * @param paperSize The size of paper upon which the printing will occur.
	 * @throws ReportSDKPrinterPaperSizeException If paperSize is unknown.
	 */
	private void addPaperSizeAttribute(PrintRequestAttributeSet attributes, PaperSize paperSize) throws ReportSDKPrinterPaperSizeException {
		// Value 0 leaves the size to the printer. Any other value must map to a media size or an
		// exception is thrown.
		if (paperSize.value() != 0) {
			final MediaSizeName mediaSizeName = toMediaSizeName(paperSize);
			if (mediaSizeName == null)
				throw new ReportSDKPrinterPaperSizeException("Unknown paper size: " + paperSize, null);

			attributes.add(mediaSizeName);
		}
	}

	/**
	 * Cast a BOE PaperSize value into the Java equivalent.
	 * @return null if paperSize has an unrecognized value.
	 */
	private static MediaSizeName toMediaSizeName(PaperSize paperSize) {
		// Null is returned both for value 0 and for any unmapped value, so callers must check for
		// 0 themselves.
		switch (paperSize.value()) {
			case 0:
				break; // Don't do anything.
			case 1:
				return MediaSizeName.NA_LETTER;
			case 3:
				return MediaSizeName.TABLOID;
			case 4:
				return MediaSizeName.LEDGER;
			case 5:
				return MediaSizeName.NA_LEGAL;
			case 7:
				return MediaSizeName.EXECUTIVE;
			case 8:
				return MediaSizeName.ISO_A3;
			case 9:
				return MediaSizeName.ISO_A4;
			case 11:
				return MediaSizeName.ISO_A5;
			case 12:
				return MediaSizeName.ISO_B4;
			case 13:
				return MediaSizeName.ISO_B5;
			case 14:
				return MediaSizeName.FOLIO;
			case 15:
				return MediaSizeName.QUARTO;
			case 19:
				return MediaSizeName.NA_NUMBER_9_ENVELOPE;
			case 20:
				return MediaSizeName.NA_NUMBER_10_ENVELOPE;
			case 21:
				return MediaSizeName.NA_NUMBER_11_ENVELOPE;
			case 22:
				return MediaSizeName.NA_NUMBER_12_ENVELOPE;
			case 23:
				return MediaSizeName.NA_NUMBER_14_ENVELOPE;
			case 24:
				return MediaSizeName.C;
			case 25:
				return MediaSizeName.D;
			case 26:
				return MediaSizeName.E;
			case 36:
				return MediaSizeName.ITALY_ENVELOPE;
			case 37:
				return MediaSizeName.MONARCH_ENVELOPE;
			case 38:
				return MediaSizeName.PERSONAL_ENVELOPE;
		}

		return null;
	}

	/**
	 * Cast a Java paper tray value into the Crystal Reports equivalent.
	 * @return null if paperTray has an unrecognized value.
	 */
	private static PaperSource toPaperSource(MediaTray paperTray) {
		// No tray means automatic feeding.
		if (paperTray == null)
			return PaperSource.auto;
		else if (paperTray.equals(MediaTray.TOP))
			return PaperSource.upper;
		else if (paperTray.equals(MediaTray.ENVELOPE))
			return PaperSource.envelope;
		else if (paperTray.equals(MediaTray.LARGE_CAPACITY))
			return PaperSource.largeCapacity;
		else if (paperTray.equals(MediaTray.BOTTOM))
			return PaperSource.lower;
		else if (paperTray.equals(MediaTray.MIDDLE))
			return PaperSource.middle;
		else if (paperTray.equals(MediaTray.MANUAL))
			return PaperSource.manual;

		// Indicate that the value was not recognized.
		return null;
	}

	/**
	 * Cast a Crystal Reports paper source into the Java equivalent.
	 * @param paperSource The tray from which paper should be fed.
	 * @return null if paperSource is not a known value.
	 */
	private static MediaTray toMediaTray(PaperSource paperSource) {
		// Only these values map to a tray, and every other value gives null.
		switch (paperSource.value()) {
			case 1:
				return MediaTray.TOP;
			case 2:
				return MediaTray.BOTTOM;
			case 3:
				return MediaTray.MIDDLE;
			case 4:
				return MediaTray.MANUAL;
			case 5:
				return MediaTray.ENVELOPE;
			case 11:
				return MediaTray.LARGE_CAPACITY;
		}

		// Unknown paper source.
		return null;
	}

	/** Create a paper object having the size that corresponds to the specified enum value. */
	private static Paper createPaper(PaperSize paperSize) {
		final MediaSize mediaSize = MediaSize.getMediaSizeForName(toMediaSizeName(paperSize));
		if (mediaSize == null)
			return null;

		// Acquire the paper's size in points (72 of which are in one inch).
		final double pointsPerInch = Math.min(mediaSize.getX(MediaSize.INCH), mediaSize.getY(MediaSize.INCH)) * 72.0F;
		final double pointsPerCm = Math.max(mediaSize.getX(MediaSize.INCH), mediaSize.getY(MediaSize.INCH)) * 72.0F;

		final Paper result = new Paper();
		result.setSize(pointsPerInch, pointsPerCm);
		// The imageable area covers the whole sheet, with no margins.
		result.setImageableArea(0, 0, pointsPerInch, pointsPerCm);
		return result;
	}

	/**
	 * Add page range information to the print attribute set, if applicable.
	 * @param ranges The ranges of pages to be printed.
	 */
	private void addPageRangeAttribute(PrintRequestAttributeSet attributes, PrintReportOptions.PageRange[] ranges) {
		// A null array adds no PageRanges attribute, so every page is printed.
		if (ranges == null)
			return;

		final int[][] range = new int[ranges.length][];
		for (int i = 0; i < ranges.length; i++) {
			// Each range is copied into a new array, so the caller's PageRange objects are never
			// changed.
			range[i] = new int[] {ranges[i].start, ranges[i].end};
			// Non-positive values indicate unconstrained.
			if (range[i][0] <= 0)
				range[i][0] = 1; // Page 1 is the lowest page.
			if (range[i][1] <= 0)
				range[i][1] = Integer.MAX_VALUE;
		}
		attributes.add(new PageRanges(range));
	}

	/**
	 * Throw the pending exception, if any, and clear it.
	 * @throws ReportSDKExceptionBase When an exception is pending.
	 */
	private void throwPendingError() throws ReportSDKExceptionBase {
		// The field is cleared before the throw, so an error from one print is never thrown again
		// by the next.
		final ReportSDKExceptionBase pendingError0 = pendingError;
		pendingError = null;

		if (pendingError0 != null)
			throw pendingError0;
	}

	// ReportClient, PrintObserver, JobObserver and InfoPrompter implementations.

	/** @see com.torvevia.priterio.viewer.core.ReportClient#isInteractive() */
	public boolean isInteractive() {
		// The printer is never interactive, so information is never asked of a user.
		return false;
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#getCoreStrings() */
	public CoreStrings getCoreStrings() {
		return coreStrings;
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#isRunningInBrowser() */
	public boolean isRunningInBrowser() {
		return false;
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#getDocumentURL() */
	public URL getDocumentURL() {
		return null;
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#showNormalMessage(String) */
	public void showNormalMessage(String message) {
		// Ignore the message.
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#showWarningMessage(String) */
	public void showWarningMessage(String message) {
		// Ignore the message.
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#showErrorMessage(String) */
	public void showErrorMessage(String message) {
		// Only the first error message is kept. Later messages during the same print are dropped
		// until throwPendingError clears the field.
		if (pendingError == null)
			pendingError = new ReportSDKPrinterException(-2147467259, message, null);
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#clearMessage() */
	public void clearMessage() {
		// Nothing to clear.
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#hyperlinkClicked(java.net.URL) */
	public void hyperlinkClicked(URL url) {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#showDocument(java.net.URL) */
	public void showDocument(URL url) {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.ReportClient#showDocument(java.net.URL, String) */
	public void showDocument(URL url, String target) {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.PrintObserver#reset() */
	public void reset() {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.PrintObserver#restart() */
	public void restart() {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.PrintObserver#requestStarted(int, java.net.URL, String) */
	public void requestStarted(int id, URL url, String post) {
		// Not interested.
	}

	/** @see com.torvevia.priterio.viewer.core.PrintObserver#requestEnded(int, java.net.URL, String, boolean, Exception, String) */
	public void requestEnded(int id, URL url, String post, boolean status, Exception exception, String message) {
		// Not interested.
	}

	/** @see com.torvevia.priterio.viewer.core.PrintObserver#printingPage(int, int, boolean) */
	public void printingPage(int page, int pageCount, boolean noLastPage) {
		// Count one more page unless the flag is set.
		if (!noLastPage)
			pageCount++;

		// Worked example: page 3 of 10 with noLastPage false counts 11 pages, giving (3 - 1) * 100
		// / 11 ≈ 18.2%. With noLastPage true it gives 20%. The percentage covers pages already
		// finished, so page 1 always reports 0%.
		notifyPrintingProgress(page, (page - 1) * 100.0F / pageCount);
	}

	/** @see com.torvevia.priterio.viewer.core.JobObserver#addJob(Stoppable) */
	public void addJob(Stoppable job) {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.JobObserver#removeJob(Stoppable) */
	public void removeJob(Stoppable job) {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.InfoPrompter#clearInfoObjects() */
	public void clearInfoObjects() {
		// Not needed.
	}

	/** @see com.torvevia.priterio.viewer.core.InfoPrompter#addInfoObject(com.torvevia.priterio.viewer.core.EM_Object) */
	public void addInfoObject(EM_Object infoObject) {
		// Keep the first pending error.
		if (pendingError == null) {
			// The types are tested in this order, so if an object matches more than one type, the
			// earlier branch decides the message. Objects of any other type leave no error.
			if (infoObject instanceof EMCMSLogonInfo) {
				final EMCMSLogonInfo emLogonInfo = (EMCMSLogonInfo)infoObject;
				pendingError = new ReportSDKEnterpriseLogonException(-2147467259, "Enterprise logon needed for \"" + emLogonInfo.getCMSName() + "\".");
			} else if (infoObject instanceof EMLogonInfo) {
				final EMLogonInfo emLogonInfo = (EMLogonInfo)infoObject;
				pendingError = new ReportSDKLogonException(-2147467259, "Logon needed for database \"" + emLogonInfo.getDatabaseName() + "\" on server \"" + emLogonInfo.getServerName() + "\".");
			} else if (infoObject instanceof EMPromptInfo) {
				final EMPromptInfo emPromptInfo = (EMPromptInfo)infoObject;
				pendingError = new ReportSDKParameterFieldException(-2147467259, "Value needed for parameter '" + emPromptInfo.getParameterName() + "'.");
			}
		}
	}

	/** @see com.torvevia.priterio.viewer.core.InfoPrompter#addInfoObjects(Enumeration) */
	public void addInfoObjects(Enumeration infoObjects) {
		// Every element must be an EM_Object, otherwise the cast throws ClassCastException.
		while (infoObjects.hasMoreElements())
			addInfoObject((EM_Object)infoObjects.nextElement());
	}

	/**
	 * Determine whether the user has supplied the requested information.
	 * @return Always false; this printer never prompts.
	 */
	public boolean prompt() {
		// Returning false means requested information is never supplied interactively, and it ends
		// up as a pending error instead.
		return false;
	}

	/**
	 * Set the context objects passed to the page printer.
	 * @param contexts A collection of context objects.
	 */
	public void setContexts(List contexts) {
		// The list is stored as given and handed to the page printer at the start of each print.
		this.contexts = contexts;
	}
}
