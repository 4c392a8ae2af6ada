package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PageMargins;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.document.PrintReportOptions;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.dranetor.sdk.occa.report.lib.IPrintProgressListener;
import com.dranetor.sdk.occa.report.lib.IReportPrinter;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.RequestContext;

import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Provides access to the report print engine capabilities.
 */
public class PrintOutputController extends ReportDocumentAction {
	/**
	 * The owning client document; supplies both the ReportDocument whose print options are read
	 * and changed, and the internal report source used for export and printing.
	 */
	private ReportClientDocument clientDocument = null;

	// the printer bean to be used
	private IReportPrinter reportPrinter = null;

	/**
	 * Progress of the current print job, written by PrintProgressRelay and returned by reference
	 * from getState; every access in this class is synchronized on the controller.
	 */
	private final Map<String, Object> printState = new HashMap<String, Object>();

	/**
	 * Exclusive upper bound for custom paper height and width; a value equal to it is already
	 * rejected by modifyUserPaperSize.
	 */
	private static int maxPaperSize = 185789;

	PrintOutputController(ReportClientDocument clientDoc) {
		super(clientDoc);
		this.clientDocument = clientDoc;
	}

	/**
	 * Exports the report to the stipulated report export format. Default
	 * exportOptions are used for the export operation.
	 * 
	 * @param exportFormat  The ReportExportFormat which the report needs to be exported in.
	 * 
	 * @return              The InputStream containing the report, which is exported to the stipulated format.
	 * 
	 * @throws              ReportSDKException, in case of any errors during the export operation.
	 */
	public InputStream export(ReportExportFormat exportFormat)
			throws ReportSDKException {
		
		InputStream inputStream = null;

		if (exportFormat == null)
			throw new IllegalArgumentException();

		IExportOptions defaultExportOptions = PrintOutputController
				.createDefaultExportOptions(exportFormat);
		inputStream = export(defaultExportOptions);
		return inputStream;
	}

	/**
	 * Exports the report to the stipulated report export format. The
	 * exportOptions are used for the export operation.
	 * 
	 * @param exportOptions contains the options that provide more specific control over
	 * the report export operation. The user can use createDefaultExportOptions, provided by
	 * this class, to get the export options object. Then, (depending on which format is being exported to) 
	 * the various properties of the object have to be modified through methods provided by the 
	 * appropriate FormatOptions classes.
	 * 
	 * @return         The InputStream of the report thus generated.
	 * 
	 * @throws         ReportSDKException, in case of any errors during the export operation.
	 */
	public InputStream export(IExportOptions exportOptions)
			throws ReportSDKException {
		IRequestContext context = null;
		return export(exportOptions, context);
	}

	/**
	 * Exports the report to the stipulated report export format. The
	 * exportOptions are used for the export operation.
	 * 
	 * @param exportOptions contains the options that provide more specific control over
	 * 	the report export operation. The user can use createDefaultExportOptions, provided by
	 * 	this class, to get the export options object. Then, (depending on which format is being exported to) 
	 *  the various properties of the object have to be modified through methods provided by the 
	 *  appropriate FormatOptions classes.
	 * @param context the context for the current user request
	 * 
	 * @return     The InputStream of the report thus generated.
	 * 
	 * @throws     ReportSDKException, in case of errors during the export operation.
	 */
	public InputStream export(IExportOptions exportOptions,
			IRequestContext context) throws ReportSDKException {
		return exportReport(exportOptions, context, null);
	}

	/**
	 * Exports the report to the stipulated report export format. Default
	 * exportOptions are used for the export operation.
	 * 
	 * @param exportFormat  The ReportExportFormat in which the report needs to be exported.
	 * 
	 * @param outputStream  The OutputStream to which the report, thus exported, is to be written.
	 * 
	 * @throws              ReportSDKException, in case of any errors during the export operation.
	 */
	public void export(ReportExportFormat exportFormat, OutputStream outputStream)
			throws ReportSDKException {
		if (exportFormat == null)
			throw new IllegalArgumentException();

		IExportOptions defaultExportOptions = PrintOutputController
				.createDefaultExportOptions(exportFormat);
		export(defaultExportOptions, outputStream);
	}
	/**
	 * Exports the report to the stipulated report export format. The
	 * exportOptions are used for the export operation.
	 * @param exportOptions     contains the options that provide more specific control over
	 * 	the report export operation. The user can use createDefaultExportOptions, provided by
	 * 	this class, to get the export options object. Then, (depending on which format is being exported to) 
	 *  the various properties of the object have to be modified through methods provided by the 
	 *  appropriate FormatOptions classes.
	 * @param outputStream      the OutputStream for writing the data to
	 * 
	 * @throws ReportSDKException, in case of errors during the export operation.
	 */
	public void export(IExportOptions exportOptions, OutputStream outputStream)
			throws ReportSDKException {
		export(exportOptions, null, outputStream);
	}

	/**
	 * Exports the report to the stipulated report export format. The
	 * exportOptions are used for the export operation.
	 * 
	 * @param exportOptions contains the options that provide more specific control over
	 *  the report export operation. The user can use createDefaultExportOptions, provided by
	 *  this class, to get the export options object. Then, (depending on which format is being exported to) 
	 *  the various properties of the object have to be modified through methods provided by the 
	 *  appropriate FormatOptions classes.
	 *   
	 * @param context the context for the current user request
	 * @param outputStream    the OutputStream for writing the data  to
	 * 
	 * @throws ReportSDKException, in case of errors during the export operation.
	 */
	public void export(IExportOptions exportOptions, IRequestContext context,
			OutputStream outputStream) throws ReportSDKException {
		if (outputStream == null) 
        {
            throw new IllegalArgumentException();
        }
		exportReport(exportOptions, context, outputStream);
	}

	private InputStream exportReport(IExportOptions exportOptions,
			IRequestContext context, OutputStream outputStream)
			throws ReportSDKException {
		if (exportOptions == null)
			throw new IllegalArgumentException();
		if (context == null)
			context = new RequestContext();
		
		// Runs before the report source is fetched, so the request is prepared even if the export
		// then fails.
		checkExportRights();
		
		try {
			IReportSource reportSource = clientDocument.getDefaultReportSource();
			// A ReportSource handles both the stream-returning and the write-to-stream cases in
			// one call; other sources need the matching export overload, and the write-to-stream
			// path returns null.
			if (reportSource instanceof ReportSource) {
				return ((ReportSource) reportSource).exportToStream(exportOptions,
						context, outputStream);
			} else if (outputStream == null) {
				return reportSource.export(exportOptions, context);
			} else {
				reportSource.export(exportOptions, context, outputStream);
				return null;
			}

		} catch (ReportSDKExceptionBase exception) {
			// The catch accepts any ReportSDKExceptionBase and converts it to a
			// ReportSDKException; fillInStackTrace makes the rethrown trace point at this method.
			ReportSDKException rse = toSdkException(exception);
			rse.fillInStackTrace();
			throw rse;
		}
	}

	/**
	 * <p>
	 * A static factory function that creates default exportOptions. This method
	 * takes a required parameter of the ReportExport format. The reason for this
	 * is that the different export formats have different format options and
	 * hence the user has to choose through the ReportExportFormat. Then,
	 * (depending on which format is selected) the various properties can be
	 * modified through methods provided by the appropriate FormatOptions class.
	 * </p>
	 * 
	 * @param exportFormat The ReportExportFormat for which the default
	 * IExportOptions object needs to be created.
	 * 
	 * @return A IExportOptions object containing the default options for the
	 * stipulated report export format, or null if the format is null.
	 */
	public static IExportOptions createDefaultExportOptions(
			ReportExportFormat exportFormat) {
		if (exportFormat == null)
			return null;
		ExportOptions exportOptions = new ExportOptions();
		exportOptions.setExportFormatType(exportFormat);

		IExportFormatOptions formatOptions = createFormatOptions(exportFormat);
		// Formats with no options class in createFormatOptions still get an ExportOptions, just
		// without format options.
		if (formatOptions != null)
			exportOptions.setFormatOptions(formatOptions);

		exportOptions.setUseDefault(true);
		return exportOptions;
	}

	/**
	 * Creates the default format options for the given export format.
	 * 
	 * @param reportExportFormat
	 * @return the format options, or null if the format has none
	 */
	private static IExportFormatOptions createFormatOptions(
			ReportExportFormat reportExportFormat) {
		if (reportExportFormat == null)
			return null;
		// Values 1 and 3 both map to RTFWordExportFormatOptions; any value not listed here yields
		// null.
		if (reportExportFormat.value() == 1) {
			return new RTFWordExportFormatOptions();
		}
		if (reportExportFormat.value() == 2) {
			return new ExcelExportFormatOptions();
		}
		if (reportExportFormat.value() == 5) {
			return new PDFExportFormatOptions();
		}
		if (reportExportFormat.value() == 3) {
			return new RTFWordExportFormatOptions();
		}
		if (reportExportFormat.value() == 7) {
			return new TextExportFormatOptions();
		}
		if (reportExportFormat.value() == 8) {
			return new CharacterSeparatedValuesExportFormatOptions();
		}
		if (reportExportFormat.value() == 6) {
			return new DataOnlyExcelExportFormatOptions();
		}
		if (reportExportFormat.value() == 10) {
			return new EditableRTFExportFormatOptions();
		}
		return null;
	}

	/**
	 * Forwards a controller event to every registered
	 * IPrintOutputControllerEventListener.
	 * 
	 * @see com.dranetor.sdk.occa.report.application.IPrintOutputControllerEventListener
	 */
	@Override
	void dispatchEvent(ControllerEventType eventType, EventObject eventObject)
			throws ReportSDKException {
		// Only PrintOutputEvent objects can be forwarded; anything else is rejected before any
		// listener is called.
		if (!(eventObject instanceof PrintOutputEvent))
			throw new IllegalArgumentException();
		PrintOutputEvent event = (PrintOutputEvent) eventObject;

		for (EventListener eventListener : getListeners()) {
			// Every registered listener is assumed to implement
			// IPrintOutputControllerEventListener; any other type fails this cast.
			IPrintOutputControllerEventListener listener = (IPrintOutputControllerEventListener) eventListener;
			// 3 = changed, 4 = changing
			switch (eventType.value()) {
			case 3:
				listener.onChanged(event);
				break;
			case 4:
				listener.onChanging(event);
				break;
			}
		}
	}

	public IPrintOptions getPrintOptions() throws ReportSDKException {
		ReportDocument clientDocument = this.clientDocument
				.getReportDocument();
		if (clientDocument != null)
			return clientDocument.getPrintOptions();
		else
			return null;
	}

	/**
	 * Updates the ReportDocument with the supplied IPrintOptions which contains a
	 * property-bag of named values that override and are applied to the
	 * existing document's print options.
	 * 
	 * @param printOptions
	 *          An IPrintOptions object which contains a property-bag of named values that override and are
	 *          applied to the existing document's printoptions.
	 * @throws ReportSDKException
	 * @see IPrintOptions
	 */
	public void modifyPrintOptions(IPrintOptions printOptions)
			throws ReportSDKException {
		IPrintOptions oldPrintOptions = getPrintOptions();
		if (oldPrintOptions != null) {
			// nothing to do when the current options already have this content
			if (oldPrintOptions.hasContent(printOptions))
				return;
		}

		PropertyBag newProperties = new PropertyBag();
		newProperties.put("PrintOptions", printOptions);

		// check if any of the margin values has been set through the batch
		// method or
		// not. If they have been set, then set the
		// IsPageMarginValuesInitialized value
		// to true, else set it to false.
		boolean pageMarginsInitialized = false;
		// Margins count as initialized only if at least one side is positive; all-zero or negative
		// margins leave the flag false.
		IPageMargins margins = printOptions.getPageMargins();
		if (margins != null) {
			if ((margins.getTop() > 0 || margins.getBottom() > 0
					|| margins.getLeft() > 0 || margins.getRight() > 0)) {
				pageMarginsInitialized = true;
			}
		}
		newProperties.putBooleanValue("IsPageMarginValuesInitialized",
				pageMarginsInitialized);

		PropertyBag oldProperties = new PropertyBag();
		// The old options are read again here and stored as the values the change replaces.
		oldProperties.put("PrintOptions", getPrintOptions());
		applyPrintChange(newProperties, oldProperties);
	}

	public void modifyPageMargins(int left, int right, int top, int bottom)
			throws ReportSDKException {
		PageMargins pageMargins = new PageMargins();
		pageMargins.setBottom(bottom);
		pageMargins.setTop(top);
		pageMargins.setLeft(left);
		pageMargins.setRight(right);
		// if old margins are the same as new margins, do nothing
		IPrintOptions oldPrintOptions = getPrintOptions();
		// Assumes the document has print options; a null from getPrintOptions fails here.
		PageMargins oldPageMargins = (PageMargins) oldPrintOptions
				.getPageMargins();
		if (oldPageMargins != null) {
			if (oldPageMargins.hasContent(pageMargins))
				return;
		}

		PropertyBag newProperties = new PropertyBag();
		newProperties.put("PageMargins", pageMargins);

		PropertyBag oldProperties = new PropertyBag();
		oldProperties.put("PageMargins", oldPrintOptions
				.getPageMargins());
		applyPrintChange(newProperties, oldProperties);
	}

	public void modifyUserPaperSize(int height, int width)
			throws ReportSDKException {
		// Both dimensions are checked against the same bound before any property is built; the
		// error is thrown through throwReportSDKException.
		if (width >= PrintOutputController.maxPaperSize
				|| height >= PrintOutputController.maxPaperSize) {
			ReportSDKException
					.throwReportSDKException(
							-2147215366,
							SDKResourceManager
									.getString(
											"Error_PrinterPaperSizeError",
											getLocale()));
		} else {
			PropertyBag newProps = new PropertyBag();
			newProps.putIntValue("CustomPaperHeight", height);
			newProps.putIntValue("CustomPaperWidth", width);

			int paperHeightExcludingMargins = 0;
			int paperWidthExcludingMargins = 0;
			boolean printerDissociatePageSizeFromPrinterPaper = false;

			IPrintOptions options = getPrintOptions();
			//if the printingoptions is not null
			if (options != null) {
				boolean landscape = false;
				printerDissociatePageSizeFromPrinterPaper = options
						.getDissociatePageSizeAndPrinterPaperSize();
				landscape = (options.getPaperOrientation() == (PaperOrientation.landscape)) ? true
						: false;
				// In landscape the given height runs across the page, so width and height swap
				// before margins are compared. Example: landscape, height 1000, width 800 gives
				// paperwt 1000 and paperhgt 800.
				int paperwt = (landscape ? height : width);
				int paperhgt = (landscape ? width : height);
				if (options.getPageMargins() != null) // if pagemargins not null
				{
					PageMargins margins = (PageMargins) options.getPageMargins();

					//checking to see if the paperwith and height, excluding the margins, are above zero
					if (paperwt <= margins.getLeft() + margins.getRight()
							|| paperhgt <= margins.getTop() + margins.getBottom()) {
						ReportSDKException
								.throwReportSDKException(
										-2147215366,
										SDKResourceManager
												.getString(
														"Error_PrinterPaperSizeError",
														getLocale()));
						// Reached only if throwReportSDKException returns without throwing; no
						// change is then applied.
						return;
					}
				}
				// Get the current content size
				paperHeightExcludingMargins = options.getContentHeight();
				paperWidthExcludingMargins = options.getContentWidth();
				// add margins if there are any. Otherwise its the same thing.
				if (options.getPageMargins() != null) {
					// The old size is rebuilt as content plus margins. Example: content height
					// 10000 with top 500 and bottom 500 stores 11000.
					paperHeightExcludingMargins += options.getPageMargins()
							.getTop()
							+ options.getPageMargins().getBottom();
					paperWidthExcludingMargins += options.getPageMargins()
							.getLeft()
							+ options.getPageMargins().getRight();
				}
			}

			// Create props to undo the change
			PropertyBag oldProperties = new PropertyBag();
			oldProperties.putIntValue("CustomPaperHeight",
					paperHeightExcludingMargins);
			oldProperties.putIntValue("CustomPaperWidth",
					paperWidthExcludingMargins);

			// The current dissociate flag is sent unchanged with the new size.
			newProps.putBooleanValue("DissociatePageSizeAndPrinterPaperSize",
					printerDissociatePageSizeFromPrinterPaper);
			applyPrintChange(newProps, oldProperties);
		}
	}

	public void modifyPrinterName(String name) throws ReportSDKException {
		if (name == null) {
			return;
		}
		String oldPrinterName = getPrintOptions().getPrinterName();
		// must be case-insensitive comparison
		if (name.equalsIgnoreCase(oldPrinterName))
			return;

		PropertyBag newProperties = new PropertyBag();
		newProperties.putStringValue("PrinterName", name);

		PropertyBag oldProperties = new PropertyBag();
		oldProperties.put("PrinterName", oldPrinterName);
		applyPrintChange(newProperties, oldProperties);
	}

	public void modifyPaperOrientation(PaperOrientation orientation)
			throws ReportSDKException {
		if (orientation == null)
			return;
		IPrintOptions printOptions = getPrintOptions();
		// if the new value is same as the old value then just exit
		if (orientation.value() == printOptions.getPaperOrientation().value())
			return;
		PropertyBag newprops = new PropertyBag();
		newprops.putIntValue("PaperOrientation", orientation.value());
		// create the old props object.
		PropertyBag oldProps = new PropertyBag();
		oldProps.putIntValue("PaperOrientation", printOptions
				.getPaperOrientation().value());
		applyPrintChange(newprops, oldProps);
	}

	/**
	 * Wraps the new and old property values in a PrintOptionsRequest and
	 * executes it on this controller.
	 * 
	 * @param newProps
	 * @param oldProps
	 * @throws ReportSDKException
	 */
	private void applyPrintChange(PropertyBag newProps, PropertyBag oldProps)
			throws ReportSDKException {
		PrintOptionsRequest ppc = new PrintOptionsRequest();
		ppc.setController(this);
		// Print changes go through recordAction and send the real request, not a null server
		// action; both the new and the old values are recorded.
		ppc.setNullAction(false);
		ppc.setBags(newProps, oldProps);
		recordAction(ppc, true);
	}

	/**
	 * Sets the width of the sections in every report area. Areas with
	 * multi-column formatting narrower than the given width keep their
	 * detail width.
	 *
	 * @param detailWidth
	 * @throws ReportSDKException
	 */
	private void setDetailSectionWidth(int detailWidth)
			throws ReportSDKException {

		int width = 0;

		ReportDocument report = clientDocument
				.getReportDocument();
		Areas areas = report.getReportDefinition().getAreas();
		int areaCount = areas.size();
		for (int areaIter = 0; areaIter < areaCount; areaIter++) {
			//if this area's format implements IDetailAreaFormat
			if (areas.getArea(areaIter).getFormat() instanceof IDetailAreaFormat) {
				// cast to the type of the format
				IDetailAreaFormat detailFormat = (IDetailAreaFormat) areas
						.getArea(areaIter).getFormat();
				// single-column layouts, and multi-column layouts at least as wide,
				// take the full width
				if ((detailFormat.getEnableMultipleColumnFormatting() == false)
						|| (detailFormat.getDetailWidth() >= detailWidth)) {
					width = detailWidth;
				} else {
					width = detailFormat.getDetailWidth();
				}
			} else {
				/* no IDetailAreaFormat implemented? Then, for all sections in this
			   area stretch them to detailWidth*/
				width = detailWidth;
			}
			Sections secs = areas.getArea(areaIter).getSections();
			int secCount = secs.size();
			for (int secIter = 0; secIter < secCount; secIter++) {
				// Every section in the area gets the same width, including headers and footers.
				secs.getSection(secIter).setWidth(width);
			}
		}
	}

	/**
	 * look in the incoming PropertyBag for the "PrintOptions" key; if found
	 * then apply the values in those printoptions to this report's printoptions
	 * 
	 * @param newProps
	 * @throws ReportSDKException
	 */
	void applyPrintOptions(PropertyBag newProps) throws ReportSDKException {
		// look for an IPrintOptions key
		final String KEY = "PrintOptions";
		if (newProps.containsKey(KEY)) {
			IPrintOptions expandedOptions = (IPrintOptions) newProps.get(KEY);

			IPrintOptions op = getPrintOptions();

			// if the content width changes, the section widths follow it
			if (op.getContentWidth() != expandedOptions.getContentWidth())
				setDetailSectionWidth(expandedOptions.getContentWidth());
			// The incoming options are copied onto the document's own options object rather than
			// replacing it.
			expandedOptions.copyTo(op, true);
		}
	}

	/**
	 * Searches for media trays on the specified printer and returns a list.
	 * 
	 * @param printerName
	 *            The name of the printer in question
	 * 
	 * @return The list of media trays on the specified printer
	 * 
	 * @throws ReportSDKPrinterException
	 *             if the printer bean cannot be loaded or the lookup fails.
	 */
	public List findAvailableMediaTrays(String printerName) throws ReportSDKPrinterException { 
		Throwable exception = null;
		try {
	  // The printer bean is loaded by reflection, so this class needs no compile-time dependency
	  // on it.
	  Class clazz = Class.forName( "com.torvevia.priterio.printer.bean.ReportPrinter" );
	  String methodName = "findAvailableMediaTrays";
	  Object instance = clazz.newInstance();
	  Method method = clazz.getMethod( methodName, new Class[] { String.class } );
			
	  return (List) method.invoke(instance, new Object[] { printerName }); // Execute it.
		}
		catch ( ClassNotFoundException e ) 
		{ 
			exception = e;
		}
		catch ( InstantiationException e ) 
		{
			exception = e;
		}
		catch ( IllegalAccessException e ) 
		{ 
			exception = e;
		}
		catch ( NoSuchMethodException e ) 
		{
			exception = e;
		}
		catch ( InvocationTargetException e ) {
			// The exception raised inside the bean is reported rather than the reflection wrapper,
			// unless it has no target.
			exception = e.getTargetException();
			if ( exception == null ) { 
				exception = e;
			}
		}
		finally {
			if ( exception != null ) {
				// Any failure becomes a ReportSDKPrinterException carrying the original cause and
				// its message.
				ReportSDKPrinterException.throwReportSDKPrinterException(
							-2147215357,
					exception.getMessage(), // message as usual
					exception
					);
			}
		}

		// Not to be executed if there was an exception
		return new ArrayList();
	}

	/**
	 * Printing.
	 * 
	 * @param printerJobParam  PrinterJob object on which the print has to be done.
	 * 
	 * @param reportRequestContexts  the list of report request contexts for the report
	 * 
	 * @throws ReportSDKPrinterException,  if printing errors occur.
	 * 
	 * @throws CancellationException, if the print job is cancelled by the user.
	 * 
	 */
	public void printReport(PrinterJob printerJobParam, List<IRequestContext> reportRequestContexts)
			throws ReportSDKPrinterException, CancellationException {
		IReportPrinter rp = createPrinter();
		// The contexts are set before printing starts; the bean decides how a null list is
		// handled.
		rp.setContexts(reportRequestContexts);
		try {
			// A null PrinterJob lets the bean choose its own job.
			if (printerJobParam==null) {
				rp.print();
			} else {
				rp.print(printerJobParam);
					}
		}
		catch (CancellationException e) {
			// in case user has cancelled the print job
			throw e;
		}
		catch (Exception e) {
			ReportSDKPrinterException.throwReportSDKPrinterException(
						-2147215357, 
				e.getMessage(), // message as usual
						e
				);
			}
		}
	
	/** 
	 * Printing.
	 *  
	 * @param options  a printing options object used to define the page selection.
	 *  
	 * @throws ReportSDKPrinterException,  if printing errors occur.
	 *  
	 * @throws CancellationException, if the print job is cancelled by the user.
	 *  
	 */
	public void printReport(PrintReportOptions options) 
	throws ReportSDKPrinterException
	{	
		IReportPrinter rp = createPrinter();
		try {
			// Null options print with the bean's defaults.
			if ( options == null ) {
				rp.print();
			}
			else{
				rp.print(options);
			}
		}
		catch (CancellationException e) {
			// in case user has cancelled the print job
			throw e;
		}
		catch (Exception e) {
			ReportSDKPrinterException.throwReportSDKPrinterException(
					-2147215357, 
					e.getMessage(), // message as usual
					e
			);
		}	
	}	

	/**
	 * Mirrors print progress into printState; cancel and complete both clear it, so an empty map
	 * means no job is active.
	 */
	private class PrintProgressRelay implements IPrintProgressListener {

		public void printingStarted(IReportSource reportSource) {
			// -1 marks a job that has started but has not reached any page yet.
			putState("print_current_page", Integer.valueOf(-1)); 
			putState("print_precentage_complete", Double.valueOf(0));
		}

		public void printingProgress(
				IReportSource reportSource,
				int currentPageNumber,
				float percentageComplete) {
			putState("print_current_page", Integer.valueOf(currentPageNumber));
			// The float percentage is widened to Double before storing.
			putState("print_precentage_complete", Double.valueOf(percentageComplete));
		}

		public void printingCancelled(IReportSource reportSource) {
			clearState();
		}

		public void printingComplete(IReportSource reportSource) {
			clearState();
		}
	}	
	
	/**
	 * Creates a new printer bean.
	 */
	private synchronized IReportPrinter createPrinter() throws ReportSDKPrinterException {
  	Throwable exception = null;
  	try {
  		Class clazz = Class.forName( "com.torvevia.priterio.printer.bean.ReportPrinter" );
  		reportPrinter = (IReportPrinter) clazz.newInstance();
  	}
  	catch ( ClassNotFoundException e ) {
  		exception = e;
  	}
  	catch ( InstantiationException e ) {
  		exception = e;
  	}
  	catch ( IllegalAccessException e ) {
  		exception = e;
  	}
  	if ( exception != null )
  		ReportSDKPrinterException.throwReportSDKPrinterException(
							-2147215357,
  			exception.getMessage(), // message as usual
  			exception
  		);

		reportPrinter.setReportSource(clientDocument.getDefaultReportSource());
		// A new relay is attached to each bean, so progress from the latest job is what fills
		// printState.
		reportPrinter.addPrintProgressListener(new PrintProgressRelay());
		return reportPrinter;
	}

	private synchronized void putState(String key, Object value) {
		printState.put(key, value);
	}
	
	private synchronized void clearState() {
		printState.clear();
	}

	private static ReportSDKException toSdkException(ReportSDKExceptionBase exception) {
		ReportSDKException result;
		// ReportSDKException instances pass through as is; other subclasses are rebuilt with the
		// same code, message, cause and stack trace.
		if (exception instanceof ReportSDKException) {
			result = (ReportSDKException)exception;
		} else {
			result = new ReportSDKException(exception.errorCode(), exception.getMessage(), exception.getCause());
			result.setStackTrace(exception.getStackTrace());
		}
		return result;
	}
	
	synchronized void cancelPrint()  throws ReportSDKException {
		if (reportPrinter != null) {
			try {
				reportPrinter.cancel();
			} catch (ReportSDKExceptionBase e) {
				throw toSdkException(e);
			}
		}
	}

	synchronized Map<String, Object> getState() {
		// Returns the live map, not a copy; later progress updates show through it.
		return printState;
	}

}
