/*
 * Answers report-viewing requests for one report document: pages, the group tree, page counts,
 * text search, drill-down hit tests, report parts, navigation and exports. Each result is returned
 * as a ByteArray or a PropertyBag. Most requests first go through buildViewParams, which turns the
 * request's page numbers, group paths and subreport data into a ViewParams. They then call
 * getPageFormatter, which refreshes the report, reuses or rebuilds the cached page formatter for
 * the view context, and positions it or a subreport or drilldown formatter derived from it. The
 * cached pageFormatter field is shared by all requests: refreshData and document modification
 * clear it, and navigateToReportPart may replace it. Formatted output is written into a
 * memory-backed record archive and copied out as bytes.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMParameterFieldBuilder;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DiscardSavedDataCommand;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.formatter.export2.IExportSupervisorEx;
import com.dranetor.reports.formatter.formatter.FindTextHandler;
import com.dranetor.reports.formatter.formatter.FindTextResults;
import com.dranetor.reports.formatter.formatter.GroupPathUtil;
import com.dranetor.reports.formatter.formatter.IXGroupPath;
import com.dranetor.reports.formatter.formatter.NavigationResult;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulatedPageArchive;
import com.dranetor.reports.formatter.formatter.lightmodel.XGroupPath;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.HitTestInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatterBase;
import com.dranetor.reports.formatter.formatter.paginator.ReportPartFetchOptions;
import com.dranetor.reports.formatter.formatter.paginator.ReportPartsFormatter;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IEditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

/**
 * Request handler bound to one ReportDocument; currentDocument, log, executeCommand and
 * findSubreport are inherited from BaseRequestHandler, since none of them is declared here.
 */
public class ReportViewingRequestHandler extends BaseRequestHandler {

	/**
	 * Formatter for the most recent view context, kept between requests so consecutive pages of
	 * the same view reuse it; null until the first request and after refreshData or a detected
	 * document modification.
	 */
	private IPageFormatter pageFormatter = null;
	/**
	 * Supplies the list of export formats and their format info, and performs every export; set
	 * once at construction.
	 */
	private final IExportSupervisorEx exportSupervisor;

	/**
	 * Only way to build a handler, because the constructor is private.
	 */
	public static ReportViewingRequestHandler create(ReportDocument reportDocument, IExportSupervisorEx exportSupervisor) {
		return new ReportViewingRequestHandler(reportDocument, exportSupervisor);
	}

	private ReportViewingRequestHandler(ReportDocument reportDocument, IExportSupervisorEx exportSupervisor) {

		super(reportDocument);

		this.exportSupervisor= exportSupervisor;

		if (log.isDebugEnabled()) {
			log.debug("PageViewRequestHandler has been successfully created");
		}
	}

	/**
	 * Page numbers below 1 are clamped to 1, so a request for page 0 or -3 views page 1. Without a
	 * subreport name, the request's group path (or the root context) is the view context and pageN
	 * is the viewed page. With a subreport name, the roles shift: the request's group path becomes
	 * the drilldown context, the containing group path becomes the view context, the containing
	 * offsets become the hit-test position, and the two page numbers swap places. For example,
	 * page 3 of a subreport on containing page 0 gives pageN 1 and subreportPageN 3.
	 */
	private ViewParams buildViewParams(FetchReportViewingRequest requestInfo) {

		int viewedPageN = (requestInfo.getPageN() < 1 ? 1 : requestInfo.getPageN());
		int drilldownPageN = (requestInfo.getContainingPageN() < 1 ? 1 : requestInfo.getContainingPageN());

		ViewContext viewContext = ViewContext.ROOT_CONTEXT;
		ViewParams vParams = new ViewParams();

		if (requestInfo.getGroupPath() != null) {
			viewContext = new ViewContext(new GroupPath(requestInfo.getGroupPath().toIntArray()));
		}
		vParams.viewContext = viewContext;
		vParams.pageN = viewedPageN;
		
		String subreportName = requestInfo.getSubreportName();

		// The subreport name must be non-null; an empty name means the request targets the main
		// report.
		if (!subreportName.equalsIgnoreCase("")) {
			vParams.drilldownContext = viewContext;
			// A subreport request must carry a containing group path, since it is converted
			// without a null check.
			vParams.viewContext = new ViewContext(new GroupPath(requestInfo.getContainingGroupPath().toIntArray()));
			
			int xOffset = requestInfo.getContainingXOffset();
			int yOffset =  requestInfo.getContainingYOffset();
			vParams.position = new TwipPoint(xOffset, yOffset);
			vParams.subreportPageN = viewedPageN;
			vParams.pageN = drilldownPageN;
			vParams.subreportName = subreportName;
			// A negative record number later sends getPageFormatter and exportReport down the
			// hit-test branch, which locates the subreport at the position instead of by name.
			vParams.recordNumber = requestInfo.getSubreportPrintRecordNumber();
		}
		return vParams;
	}

	/**
	 * Discards the report's saved data through a command and then drops the cached formatter, so
	 * the next request builds a new formatter instead of paging through one made from the old
	 * data.
	 */
	public void refreshData(RefreshDataRequest requestInfo) throws CrystalException {
		this.executeCommand(DiscardSavedDataCommand.create(currentDocument, true));
		pageFormatter = null;
	}

	/**
	 * Formats the current page of whichever formatter getPageFormatter positioned, which may be a
	 * subreport or drilldown formatter, and encapsulates it with that formatter's view info. An
	 * IOException from encapsulation becomes a GeneralException that carries the exception's
	 * localized message as its single parameter.
	 */
	public ByteArray fetchPage(FetchReportViewingRequest requestInfo) throws CrystalException {

		ViewParams vParams = this.buildViewParams(requestInfo);
		
		if (log.isDebugEnabled()) {
			if (vParams.subreportName != "") {
				log.debug("Requesting page " + vParams.subreportPageN + "of subreport " + vParams.subreportName);
			} else {
				log.debug("Requesting page " + vParams.pageN);
			}
		}

		try {
			// This local formatter can differ from the cached field: for subreport requests it is
			// the derived subreport or drilldown formatter.
			IPageFormatter pageFormatter = this.getPageFormatter(vParams);//retrieve page formatter
			IFormattedPage frmPage = pageFormatter.formatPage(false);

			return this.encapsulatePage(pageFormatter.getViewInfo(), frmPage);
		} catch (IOException e) {
			log.error("Error encapsulating page", e);
			String[] parameters = new String[1];
			parameters[0] = e.getLocalizedMessage();
			throw new com.dranetor.reports.common.GeneralException("JRC00001865", "",
				  JRCAdapterResources.getFactory(), "ErrorFormattingPage", parameters);
		}
	}

	/**
	 * Serializes part of the group tree: the request gives the child number to start at and how
	 * many levels past the root to return, and an optional totaller branch becomes the root path
	 * (null when absent). The formatter writes into a record archive over a memory file, and the
	 * written bytes are copied into the returned ByteArray.
	 */
	public ByteArray fetchGroupTree(FetchReportViewingRequest requestInfo) throws CrystalException {

		ViewParams vParams = this.buildViewParams(requestInfo);

		IPageFormatter pageFormatter = this.getPageFormatter(vParams);//retrieve page formatter
		RandomAccessMemoryFile dataCont = new RandomAccessMemoryFile();
		// Same archive type and estimated length that encapsulatePage uses for pages.
		TslvOutputRecordArchive archive = new TslvOutputRecordArchive(dataCont, 0x550);

		int findingLevelNr = requestInfo.getStartChildNumber();
		int requestedLevel = requestInfo.getNumberOfLevelPastRoot();

		int[] rootPath = null;
		if (requestInfo.getTotallerBranch() != null) {
			rootPath = requestInfo.getTotallerBranch().toIntArray();
		}
		int[] resLevelsNrs = new int[50 / 2];

		try {
			pageFormatter.fetchGroupTree(archive, rootPath != null ? new GroupPath(rootPath) : null,
				findingLevelNr, requestedLevel, resLevelsNrs);
			// The archive is closed before the memory file is opened for reading, the same order
			// encapsulatePage uses.
			archive.close();

			InputStream is = dataCont.openInputStream();

			// The memory file is closed after its input stream is opened, and the stream is still
			// read below.
			dataCont.close();

			// The result buffer is sized from what the stream reports as available and filled with
			// one read call.
			byte[] result = new byte[is.available()];

			is.read(result);//fetch results

			return new ByteArray(result);
		} catch (IOException e) {
			log.error("Error encapsulating group tree");
			String[] parameters = new String[1];
			parameters[0] = e.getLocalizedMessage();
			throw new com.dranetor.reports.common.GeneralException("JRC00001867", "",
				  JRCAdapterResources.getFactory(), "ErrorFetchingGroupTree", parameters);
		}
	}

	/**
	 * Returns the formatter's page count as decimal text encoded with the platform default
	 * charset; for example, 12 pages gives the bytes of "12".
	 */
	public ByteArray fetchPageCount(FetchReportViewingRequest requestInfo) throws CrystalException {

		ViewParams vParams = this.buildViewParams(requestInfo);

		IPageFormatter pageFormatter = this.getPageFormatter(vParams);

		String pageCount = Integer.toString(pageFormatter.getPageCount());

		return new ByteArray(pageCount.getBytes());
	}

	/**
	 * Moves the positioned formatter to the group named by the search path, which must be
	 * non-null, and returns the page number moveToGroupPath reports, encoded as decimal text like
	 * fetchPageCount.
	 */
	public ByteArray fetchPageForGroupPath(FetchReportViewingRequest requestInfo) throws CrystalException {

		ViewParams viewParams = this.buildViewParams(requestInfo);
		IPageFormatter pageFormatter = this.getPageFormatter(viewParams);
		GroupPath path = new GroupPath(requestInfo.getSearchPath().toIntArray());
		int pageNr = pageFormatter.moveToGroupPath(path);
		String pageCount = Integer.toString(pageNr);

		return new ByteArray(pageCount.getBytes());
	}

	/**
	 * Text search is always case-insensitive and never skips spaces or hyphens; only the direction
	 * comes from the request. The reply is the found page as decimal text, or "0" when nothing
	 * matched.
	 */
	public ByteArray searchText(FetchReportViewingRequest requestInfo) throws CrystalException {
		
		String phrase = requestInfo.getSearchString();

		if (log.isDebugEnabled()) {
			log.debug("Searching for text '" + phrase + "'");
		}

		boolean caseSensitiveSearch = false;
		boolean skipsSpacesAndHyphens = false;
		boolean searchDirection = requestInfo.IsSearchForward();
		
		// The third option is the negation of the forward flag, so it is true for a backward
		// search.
		FindTextOptions options = new FindTextOptions(caseSensitiveSearch, skipsSpacesAndHyphens, !searchDirection);

		FindTextResults results = new FindTextResults();
		ViewParams parameters = this.buildViewParams(requestInfo);
		
		IPageFormatter pageFormatterLoc = this.getPageFormatter(parameters);

		// The raw request page seeds the search, not the clamped one from buildViewParams, so a
		// request page of 0 is pushed as 0.
		int pageNFrom = requestInfo.getPageN();

		FindTextHandler ftHandler = new FindTextHandler(pageFormatterLoc);
		Stack candidates = new Stack();

		candidates.push(new Integer(pageNFrom));

		boolean wasFound = ftHandler.search(candidates, options, phrase, results);

		String pageNumber;

		if (wasFound) {
			// The found page is taken from the top of the results' page stack.
			pageNumber = Integer.toString(((Integer)results.pageStack.pop()).intValue());
		} else {
			// 0 cannot be a viewed page, because buildViewParams clamps pages to at least 1, so it
			// marks "not found".
			pageNumber = Integer.toString(0);
		}

		return new ByteArray(pageNumber.getBytes());
	}

	/**
	 * Formats the current page, hit-tests it at the request's x and y offsets against the
	 * formatter's root path, and maps the hit to a group context node through the visualization
	 * regions. Returns null when the point is not on a visualization or no region under it
	 * resolves to a group. The formatter is cast to PageFormatterBase, so it must be one.
	 */
	public PropertyBag fetchDrillDown(FetchReportViewingRequest requestInfo) throws CrystalException {

		ViewParams parameters = this.buildViewParams(requestInfo);

		IPageFormatter pageFormatterLoc= this.getPageFormatter(parameters);

		IFormattedPage frmPage = pageFormatterLoc.formatPage(false);

		int x = requestInfo.getXOffset();
		int y = requestInfo.getYOffset();

		TwipPoint point = new TwipPoint(x, y);
		GroupPath path = pageFormatterLoc.getRootPath();
		IReportContextNode node = ReportViewingRequestHandler.findVisualizationContextNode(frmPage
			.hitTest(point, path), (PageFormatterBase)pageFormatterLoc);

		if (node == null) {
			return null;
		}
		return buildDrillDownBag(node);
	}

	/**
	 * Resolves the export format prefix, fails with UnsupportedExportFormat when there is none,
	 * and builds exporter properties from the request options. It then exports either the whole
	 * report or one subreport instance through the export supervisor, writing to out.
	 */
	private void exportReport(FetchReportViewingRequest req, OutputStream out) throws CrystalException {
		
		String formatName = ExportOptionsMapper.getFormatPrefix(req.getExportFormat());
		
		// A null or empty prefix means the mapper has no exporter for the requested format.
		if (null == formatName || 0 == formatName.length()) {
			log.error("Export format is not known/supported");
			throw new com.dranetor.reports.common.GeneralException("JRC00001872", "",
				  JRCAdapterResources.getFactory(), "UnsupportedExportFormat");
		}
		
		Properties exportOptions = new Properties();
		final IExportFormatOptions reqOptions = req.getExportFormatOptions();
		
		//Generic options	
		if (!req.getUseDefaultExportOptions()) {
			// Only the first matching options type contributes keys. Data-only Excel is tested
			// before plain Excel, so an object implementing both gets the data-only keys. Any
			// other options type adds no format-specific keys.
			if (reqOptions instanceof IEditableRTFExportFormatOptions) {
				//Get RTF options
				IEditableRTFExportFormatOptions options = (IEditableRTFExportFormatOptions)reqOptions;
		
				exportOptions.put("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks",
					Boolean.toString(options.getInsertPageBreaks()));
			} else if (reqOptions instanceof ICharacterSeparatedValuesExportFormatOptions) {
				//Get SepV options
				ICharacterSeparatedValuesExportFormatOptions options = 
					(ICharacterSeparatedValuesExportFormatOptions)reqOptions;
				
				// A null separator or delimiter leaves its key unset rather than storing null,
				// which Properties would not accept.
				String str_prop = options.getSeparator();
				if (null != str_prop) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.fieldSeparator", str_prop);
				}
		
				str_prop = options.getDelimiter();
				if (null != str_prop) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.fieldDelimiter", str_prop);
				}
		
				// Modes other than legacy and standard leave the mode key unset.
				ICharacterSeparatedValuesExportFormatOptions.ExportMode modePropValue = options.getExportMode();
				
				if (ICharacterSeparatedValuesExportFormatOptions.ExportMode.legacyMode == modePropValue) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.mode", "Legacy");
				} else if (ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode == modePropValue) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.mode", "Standard");
				}
		
				ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption ose = 
					options.getReportSectionsOption();
				
				// Only the three known section options are mapped; any other value leaves the key
				// unset. The same variable is reused below for the group area.
				if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
						"DoNotExport");
				} else if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
						"ExportIsolated");
				} else if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
						"Export");
				}
		
				ose = options.getGroupSectionsOption();
				if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportGroupArea", "DoNotExport");
				} else if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportGroupArea", "ExportIsolated");
				} else if (ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export == ose) {
					exportOptions.put("com.torvevia.priterio.exporter.sepv.exportGroupArea", "Export");
				}
		
				// Boolean options are stored as the strings "true" or "false", because exporter
				// properties are carried as text.
				exportOptions.put("com.torvevia.priterio.exporter.sepv.useReportDateFormat",
					Boolean.toString(options.getPreserveDateFormatting()));
		
				exportOptions.put("com.torvevia.priterio.exporter.sepv.useReportNumberFormat",
					Boolean.toString(options.getPreserveNumberFormatting()));
			} else if (reqOptions instanceof IDataOnlyExcelExportFormatOptions) {
				//Get data-only Excel options
				IDataOnlyExcelExportFormatOptions options = 
					(IDataOnlyExcelExportFormatOptions)reqOptions;
		
				AreaSectionKind aea = options.getBaseAreaType();
				
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth",
					Boolean.toString(options.getUseConstantColWidth()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth",
					Integer.toString(options.getConstantColWidth()));
		
				// Group headers and footers get their group number appended: group 2 gives the
				// area's text followed by " # 2". The whole report is mapped to the detail area's
				// text, and every other area uses its own text.
				if (aea == AreaSectionKind.groupFooter || aea == AreaSectionKind.groupHeader) {
					exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn",
						aea.toString() + " # " + options.getBaseAreaGroupNumber());
				} else if (aea == AreaSectionKind.wholeReport) {
					exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn",
						AreaSectionKind.detail.toString());
				} else {
					exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn",
						aea.toString());
				}
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.exportImages",
					Boolean.toString(options.getExportImages()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting", 
					Boolean.toString(options.getExportObjectFormatting()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries", 
					Boolean.toString(options.getUseWorksheetFunctionsForSummaries()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition", 
					Boolean.toString(options.getMaintainRelativeObjectPosition()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment", 
					Boolean.toString(options.getMaintainColumnAlignment()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines", 
					Boolean.toString(options.getShowGroupOutlines()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders", 
					Boolean.toString(options.getSimplifyPageHeaders()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines", 
					Boolean.toString(options.getShowGroupOutlines()));
				
				exportOptions.put("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas", 
					Boolean.toString(options.getExportPageHeaderAndFooter()));
			} else if (reqOptions instanceof IExcelExportFormatOptions) {
		
				//Get Excel options
				IExcelExportFormatOptions options = (IExcelExportFormatOptions)reqOptions;
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97.useConstantColumnWidth", 
					Boolean.toString(options.getUseConstantColWidth()));
		
				// The SDK area kind is converted by numeric code into the exporter's ReportArea
				// type together with the group number, and stored as that object's text.
				IExportProperty.ReportArea area = new IExportProperty.ReportArea(
					IExportProperty.ReportArea.Type.fromCode(options.getBaseAreaType().value()),
				options.getBaseAreaGroupNumber());
				exportOptions.setProperty("com.torvevia.priterio.exporter.excel97.columnWidthBasedOnArea",
					area.toString());
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97.constantColumnWidth", 
					Integer.toString(options.getConstantColWidth()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97.createPageBreaksForEachPage", 
					Boolean.toString(options.getExportPageBreaks()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97.convertDateValuesToStrings", 
					Boolean.toString(options.getConvertDatesToStrings()));
		
				exportOptions.put("com.torvevia.priterio.exporter.excel97.showGridLines", 
					Boolean.toString(options.getShowGridlines()));
		
				exportOptions.setProperty("com.torvevia.priterio.exporter.excel97.pageAreaExportType", 
					options.getExportPageAreaPairType().toPageAreaExportTypeString());
			}
		
		}
		
		//Page-based options
		if (reqOptions instanceof IPageBasedExportFormatOptions) {
			// Page-based options are applied even when default export options are requested, since
			// this block sits outside that check.
			IPageBasedExportFormatOptions pbOptions = (IPageBasedExportFormatOptions)reqOptions;
		
			int startPageNumber = pbOptions.getStartPageNumber();
			int endPageNumber = pbOptions.getEndPageNumber();
		
			String range;
			// Start and end both 0 give the literal range "0". Otherwise any non-positive bound
			// becomes 1 and the range is written with a leading space. For example, start 0 and
			// end 5 give " 1-5"; start 3 and end 0 give " 3-1".
			if (0 == startPageNumber && 0 == endPageNumber) {
				range = "0";
			} else {
				if (startPageNumber <= 0) {
					startPageNumber = 1;
				}
		
				if (endPageNumber <= 0) {
					endPageNumber = 1;
				}
		
				range = " " + startPageNumber + "-" + endPageNumber;
			}
		
			exportOptions.put("com.torvevia.priterio.exporter.pageRange", range);
		}
		
		try {
			// View parameters are built from the export request the same way as for viewing
			// requests.
			ViewParams parameters = this.buildViewParams(req);
			SubreportObject subreportObject = null;
			DataPosition drillDownDP = null;
			ViewContext drilldownViewContext = null;
			ViewContext viewContext = null;
		
			// Uses the same branch test as getPageFormatter: with no subreport name or a negative
			// record number, a subreport is only exported when a position was given and a hit test
			// finds one there.
			if (parameters.subreportName == null || parameters.subreportName.length() <= 0 || parameters.recordNumber < 0) {
				if (parameters.position != null) {
					// A fresh formatter is built here, so the cached pageFormatter field is not
					// moved by an export. If the hit object is not a subreport, subreportObject
					// stays null and the whole report is exported.
					IPageFormatter pageFormatterLoc =
						PageFormatter.createPageFormatter(currentDocument.getReportDefinition(), parameters.viewContext);
					pageFormatterLoc.moveToPageN(parameters.pageN);
					IFormattedPage frmPageLoc = pageFormatterLoc.formatPage(false);
					IFormattedObject obj = frmPageLoc.hitTest(parameters.position,
						pageFormatterLoc.getRootPath()).formattedObject;
		
					subreportObject = getSubreportObject(obj);
					drillDownDP = obj.getDataPosition(true);
					drilldownViewContext = parameters.drilldownContext;
					viewContext = parameters.viewContext;
				}
			} else {
				// A named subreport's data position is built from the record number, the subreport
				// section's code, 0 and the containing page. A name that matches no subreport
				// leaves both values null, which also falls back to a whole-report export.
				subreportObject = this.currentDocument.getReportDefinition().getSubreportObject(parameters.subreportName);
		
				if (subreportObject != null) {
					drillDownDP = new DataPosition(parameters.recordNumber, 
						subreportObject.getSection().getSectionCode(), 0, parameters.pageN);
				}
		
				// As in the hit-test branch, the containing group path is the view context and
				// the subreport's own path is the drilldown context.
				drilldownViewContext = parameters.drilldownContext;
				viewContext = parameters.viewContext;
			}
		
			// useSavedOptions is true exactly when the request does not ask for default export
			// options.
			IExportSupervisorEx.ExportInfo exportInfo = new IExportSupervisorEx.ExportInfo();
			exportInfo.formatInfo = exportSupervisor.getFormatInfo(formatName);
			exportInfo.properties = exportOptions;
			exportInfo.useSavedOptions = !req.getUseDefaultExportOptions();
			exportInfo.outputStream = out;
		
			// Whole-report export refreshes only the main report and exports it under the
			// parameters' view context.
			if (subreportObject == null || drillDownDP == null) {
				logOnSubreport("");
		
				exportSupervisor.exportReport(exportInfo, currentDocument, parameters.viewContext);
			} else {
				assert drilldownViewContext != null && viewContext != null;
		
				logOnSubreport(subreportObject.getSubreportName());
				// The subreport export is given the containing view context, the subreport's data
				// position and its drilldown context.
				exportSupervisor.exportReport(exportInfo, currentDocument, viewContext, subreportObject, drillDownDP, drilldownViewContext);
			}
		
		} catch (IOException e) {
			log.error("Error serializing exported file");
			throw new com.dranetor.reports.common.GeneralException("JRC99999999", "", JRCAdapterResources.getFactory(),
				"FailedToExportReport");
		}
	}

	/**
	 * If the request carries its own output stream, the export is written straight to it and null
	 * is returned. Otherwise the export is buffered in a temporary stream, copied into a byte
	 * array sized from that buffer, and returned. The temporary stream is closed in the finally
	 * block, whether the export succeeds or fails.
	 */
	public ByteArray exportReportBytes(FetchReportViewingRequest requestInfo) throws CrystalException {

		if (requestInfo.getExportOutputStream() != null) {
			this.exportReport(requestInfo, requestInfo.getExportOutputStream());
			return null;
		} else {
			try {
				TempOutputStream exportDataContainer = new TempOutputStream();
		
				try {
					this.exportReport(requestInfo, exportDataContainer);
		
					ByteArrayOutputStream os = new ByteArrayOutputStream((int)exportDataContainer.size());
					exportDataContainer.writeTo(os);
		
					return new ByteArray(os.toByteArray());
				} finally {
					exportDataContainer.close();
				}
			} catch (IOException e) {
				log.error("Error serializing exported file");
				throw new com.dranetor.reports.common.GeneralException("JRC00001875", "",
					JRCAdapterResources.getFactory(), "FailedToExportReport");
			}
		}
	}

	/**
	 * Default ViewParams select the root context, page 1 and no subreport, so getting the parts
	 * formatter can replace a cached formatter that held another view context. getPageFormatter
	 * refreshes the main report again with the same empty name.
	 */
	private ReportPartsFormatter createReportPartsFormatter() throws CrystalException {
		ViewParams viewParams = new ViewParams();
		logOnSubreport("");

		return this.getPageFormatter(viewParams).getReportPartsFormatter();
	}

	/**
	 * Builds the part description from the object names and data context, plus fetch options for
	 * page size, direction, bookmark and page number. It formats that part with a root-context
	 * parts formatter and encapsulates it like a normal page.
	 */
	public ByteArray fetchReportPart(FetchReportPartRequest requestInfo) throws CrystalException {

		String objectName = requestInfo.getObjectNames();
		String dataContext = requestInfo.getDataContext();
		ReportPartInfo reportPartInfo = new ReportPartInfo(objectName, dataContext);
		
		String bookmarkDataContext = requestInfo.getBookmarkDataContext();
		// The bookmark must be non-null; an empty bookmark is passed as null.
		ReportPartFetchOptions options = new ReportPartFetchOptions(requestInfo.getPageSize(), requestInfo
			.getIsSearchForward(),
			bookmarkDataContext.equals("") ? null : bookmarkDataContext, requestInfo.getPageNumber());

		try {
			ReportPartsFormatter rpFormatter = this.createReportPartsFormatter();

			IFormattedPage page = rpFormatter.formatPart(reportPartInfo, options);

			return this.encapsulatePage(rpFormatter.getViewInfo(), page);
		} catch (IOException e) {
			log.error("Error encapsulating report part page", e);

			String[] parameters = new String[1];

			parameters[0] = e.getLocalizedMessage();
			throw new com.dranetor.reports.common.GeneralException("JRC00001878", "",
				JRCAdapterResources.getFactory(), "ErrorFormattingPage", parameters);
		}
	}

	/**
	 * Returns null when the request names no part. Otherwise it formats the part, takes the child
	 * object carrying the part name, and builds hit-test info at the request's offsets with the
	 * parts formatter's root path. It then resolves the point through the same visualization
	 * lookup fetchDrillDown uses.
	 */
	public PropertyBag getReportPartDrillDown(FetchReportPartRequest client_obj) throws CrystalException {

		String objectName = client_obj.getObjectNames();
		String dataContext = client_obj.getDataContext();
		ReportPartInfo reportPartInfo = new ReportPartInfo(objectName, dataContext);

		if (reportPartInfo.partName == null || reportPartInfo.partName.length() == 0) {
			return null;
		}

		String bookmarkDataContext = client_obj.getBookmarkDataContext();
		ReportPartFetchOptions options = new ReportPartFetchOptions(client_obj.getPageSize(), client_obj
			.getIsSearchForward(),
			bookmarkDataContext.equals("") ? null : bookmarkDataContext, client_obj.getPageNumber());
		ReportPartsFormatter doc = this.createReportPartsFormatter();

		IFormattedPage frmPage = doc.formatPart(reportPartInfo, options);
		IFormattedObject obj = frmPage.getChildByName(reportPartInfo.partName);
		TwipPoint point = new TwipPoint(client_obj.getXOffset(), client_obj.getYOffset());
		IReportContextNode node = ReportViewingRequestHandler.findVisualizationContextNode(new HitTestInfo(obj, point, doc
			.getRootPath()), doc);

		if (node == null) {
			return null;
		}
		return buildDrillDownBag(node);
	}

	/**
	 * Reads ObjectName and DataContext as strings from the bag and returns null when there is no
	 * part name or no section instance for the part. Otherwise it navigates the cached formatter
	 * to the part and returns a drill-down bag (or an empty bag when no node was found), with
	 * PageNumber set from the result's index and SectionNumber set from its depth.
	 */
	public PropertyBag navigateToReportPart(PropertyBag parameters) throws CrystalException {

		String objectName = (String)parameters.get("ObjectName");
		String dataContext = (String)parameters.get("DataContext");

		ReportPartInfo reportPartInfo = new ReportPartInfo(objectName, dataContext);

		if (reportPartInfo.partName == null || reportPartInfo.partName.length() == 0) {
			return null;
		}

		ReportPartsFormatter doc = this.createReportPartsFormatter();
		SectionInstance sectionInstance = doc.getSectionInstance(reportPartInfo);
		if (sectionInstance == null) {
			return null;
		}

		PropertyBag results;
		GroupPath viewGroupPath = doc.getRootPath();

		// createReportPartsFormatter has just gone through getPageFormatter, which always leaves
		// this.pageFormatter set. If the parts formatter's root differs from the cached one's, the
		// cached formatter is replaced with one for that root.
		if (!viewGroupPath.equals(this.pageFormatter.getRootPath())) {
			//refresh formatter
			ViewContext viewContext = new ViewContext(viewGroupPath);

			this.pageFormatter = PageFormatter.createPageFormatter(this.currentDocument.getReportDefinition(), viewContext);
		}

		NavigationResult result = this.pageFormatter.navigateToReportPart(sectionInstance, reportPartInfo);

		results = null;

		if (result.node != null) {
			results = buildDrillDownBag(result.node);
		} else {
			results = new PropertyBag();
		}

		results.put("PageNumber", new Integer(result.index));

		results.put("SectionNumber", new Integer(result.depth));

		return results;
	}

	/**
	 * Returns a bag whose ExportFormats entry is itself a bag keyed by each format the mapper
	 * recognizes, with null values. Format IDs the mapper cannot parse are left out, and two IDs
	 * that parse to the same format collapse into one key.
	 */
	public PropertyBag getExportFormats() {

		PropertyBag resultsBag = new PropertyBag();


		PropertyBag formatsBag = new PropertyBag();

		ICrystalExportFormatInfo[] fi = this.exportSupervisor.getFormatInfos();

		Object svoid = null;
		for (ICrystalExportFormatInfo entry : fi) {
			ReportExportFormat reType = ExportOptionsMapper.parseExportFormat(entry.getFormatId());

			if (reType != null) {
				formatsBag.put(reType, svoid);
			}
		}

		resultsBag.put("ExportFormats", formatsBag);

		return resultsBag;
	}

	/**
	 * Only visualization objects can be drilled into; any other hit returns null. The hit's group
	 * path is cut back to the visualization's region level when it is deeper: a level-3 path with
	 * region level 1 becomes its level-1 prefix. The first region containing the point whose data
	 * context resolves to a group path supplies the context node; regions that contain the point
	 * but do not resolve are skipped.
	 */
	private static IReportContextNode findVisualizationContextNode(HitTestInfo hitTestInfo, PageFormatterBase pageFormatter)
		throws CrystalException {

		IFormattedObject obj = hitTestInfo.formattedObject;
		
		if (!(obj instanceof FormattedVisualizationObject)) {
			return null;
		}
		
		FormattedVisualizationObject vizObj = (FormattedVisualizationObject)obj;
		GroupPath objectGroupPath = hitTestInfo.groupPath;
		int vizObjDataContextLevel = vizObj.getRegionLevel();

		if (vizObjDataContextLevel < objectGroupPath.getGroupLevel()) {
			objectGroupPath = objectGroupPath.getLevelGroupPath(vizObjDataContextLevel);
		}
		IXGroupPath xobjectGroupPath = GroupPathUtil.getXGroupPath(objectGroupPath, pageFormatter);
		IReportContextNode node = null;

		@SuppressWarnings("unchecked")
		Iterator<VisualizationRegion> it = vizObj.getRegions().iterator();

		while (it.hasNext()) {
			VisualizationRegion region = it.next();
			
			// Regions are tried in iteration order, and the first that contains the point and
			// resolves ends the loop.
			if (region.getShape().contains(hitTestInfo.location.x, hitTestInfo.location.y)) {
				
				XGroupPath drillPath = GroupPathUtil.resolveDataContext(xobjectGroupPath,
					region.getDataContext(), pageFormatter);
				if (drillPath != null) {
					GroupPath lightDrillPath = GroupPathUtil.getGroupPath(drillPath, pageFormatter);
					assert lightDrillPath != null : drillPath + " does not map to a data-dependent group path.";
					
					node = pageFormatter.getContextNode(lightDrillPath);
					
					assert node != null : "Failed to fetch context node for " + lightDrillPath;
					break;
				}
			}
		}
		
		return node;
	}
	

	/**
	 * The group name is the node's group value text, the localized DrillDown text when the node
	 * has no value, or the localized ChartDrillDown text when fetching the value fails. The group
	 * path is converted to the SDK type through its dash-joined text, and GroupNamePath comes from
	 * the node's path.
	 */
	private PropertyBag buildDrillDownBag(IReportContextNode node) throws FieldFetchException {
		GroupPath contextPath = node.getGroupPath();
		String contextName = "";

		try {
			StringValue value = node.getGroupValue();

			if (value == null) {
				contextName = DataEngineResources.loadString(currentDocument.getLocale(), "DrillDown");
			} else {
				contextName = value.getString();
			}
		} catch (FieldFetchException ffe) {
			contextName = DataEngineResources.loadString(currentDocument.getLocale(), "ChartDrillDown");
		}

		PropertyBag resultsBag = new PropertyBag();
		resultsBag.putStringValue("GroupName", contextName);

		String pathString = formatGroupPath(contextPath);
		IGroupPath gp = new com.dranetor.sdk.occa.report.data.GroupPath();
		
		gp.fromString(pathString);
		resultsBag.put("GroupPath", gp);
		resultsBag.putStringValue("GroupNamePath", node.getPath());

		return resultsBag;

	}

	/**
	 * An empty name refreshes only the main report. A non-empty name must match a subreport of the
	 * document, or SubreportNotFound is thrown before anything is refreshed. The name must be
	 * non-null.
	 */
	private void logOnSubreport(String subreportName) throws LogonFailureException, ReportDefinitionException {

		if (!subreportName.equals("")) {
			ReportDocument subDoc = this.findSubreport(subreportName);

			if (subDoc == null) {
				log.error("needToLogOnServer - unknown subreport name: " + subreportName);
				String[] parameters = new String[1];
				parameters[0] = subreportName;
				throw new com.dranetor.reports.common.GeneralException("JRC00001879", "",
					JRCAdapterResources.getFactory(), "SubreportNotFound", parameters);
			} else {
				// The subreport's formatter is positioned through the main report's, so the main
				// report is refreshed first, as for its own pages: a logon given again with the
				// request resets the main report's data sources too.
				ReportHelper.refreshSubreports(this.currentDocument);
				ReportHelper.refreshSubreports(subDoc);
			}
		} else {
			ReportHelper.refreshSubreports(this.currentDocument);
		}
	}

	/**
	 * Null parameters are rejected. The report or subreport is refreshed first, then the cached
	 * formatter is dropped if the document was modified and rebuilt when missing or when its view
	 * context differs. Every rebuild checks that each on-demand subreport's unlinked parameters
	 * have values. Finally the formatter is positioned: the cached one for plain requests, or a
	 * subreport formatter, possibly a drilldown one, derived from it.
	 */
	private IPageFormatter getPageFormatter(ViewParams parameters) throws CrystalException {

		if (parameters == null) {
		throw ExceptionFactory.invalidArgumentException("JRC00001881");
		}

		String subjectName = parameters.subreportName;
		this.logOnSubreport(subjectName);

		ViewContext viewContext = parameters.viewContext;

		// A modified document discards the formatter even when the view context matches, so the
		// next step always rebuilds it.
		if (this.pageFormatter != null && this.currentDocument.isModified()) {
			if (log.isDebugEnabled()) {
				log.debug("Report modification detected - throwing out current page formatter");
			}

			this.pageFormatter = null;
		}

		// Reuse depends on view-context equality, so moving between group paths rebuilds the
		// formatter and repeats the parameter check below.
		if (this.pageFormatter == null || !this.pageFormatter.getViewInfo().getViewContext().equals(viewContext)) {
			this.pageFormatter = PageFormatter.createPageFormatter(this.currentDocument.getReportDefinition(), viewContext);

			if (log.isDebugEnabled()) {
				log.debug("New page formatter created with view context: " + viewContext.toString());
			}

			ReportDefinitionModel report = currentDocument.getReportDefinition();

			//Make sure that on-demand subreports have been supplied parameter values
			Iterator subreports = ReportHelper.getSubreportObjects(report).iterator();

			// The on-demand parameter check only runs when a formatter is built, not when the
			// cached one is reused.
			while (subreports.hasNext()) {
				SubreportObject sro = (SubreportObject)subreports.next();

				if (!sro.isOnDemand()) {
					continue;
				}

				IReportDefinition subdoc = sro.getSubreportDefinition();
				int numFormulas = subdoc.getFieldManager().getParameterFieldCount();

				if (numFormulas > 0) {
					IParameterManager subParmMgr = subdoc.getReportDocument().getDataSourceManager().getParameterManager();

					for (int i = 0; i < numFormulas; i++) {
						ParameterFieldDefinition fld = subdoc.getFieldManager().getParameterFieldAt(i);

						// Parameters that isSubreportLinked reports as linked to the main report
						// are not checked.
						if (!EROMParameterFieldBuilder.isSubreportLinked(report, fld)) {
							//check if this parameter has a value
							java.util.List pv = subParmMgr.getParameterValues(fld.getName());

							// A null or empty value list counts as missing, and the first missing
							// parameter aborts the request.
							if (pv == null || pv.isEmpty()) {
								throw new MissingParameterValuesException("JRC00001882");
							}

						}
					}
				}
			}//foreach subreport
		}

		// A named subreport with a record number of 0 or more takes the second branch; a record
		// number of -1, or no name, uses the hit test at the position when one is given, or plain
		// paging otherwise.
		if (parameters.subreportName == null || parameters.subreportName.length() <= 0 || parameters.recordNumber < 0) {
			if (parameters.position != null) {
				//analyze drill down
				this.pageFormatter.moveToPageN(parameters.pageN);
				IFormattedPage frmPage = this.pageFormatter.formatPage(false);
				boolean isFastPagingMode = this.pageFormatter.formattingWidePages();
				GroupPath rootPath = this.pageFormatter.getRootPath();
				IPageFormatter subreportFormatter = getSubreportFormatterAt(frmPage, rootPath, parameters.position,
					isFastPagingMode);

				// In the hit-test branch the drilldown context defaults to ViewContext.ROOT_CONTEXT, so
				// it is only applied when it is a real drilldown context.
				if (parameters.drilldownContext.isGrouped()) {
					subreportFormatter = subreportFormatter.getDrilldownPageFormatter(parameters.drilldownContext);
				}
				// Only the derived formatter is moved to the subreport page; the cached formatter
				// stays on the containing page.
				subreportFormatter.moveToPageN(parameters.subreportPageN);

				return subreportFormatter;
			}

			// Plain main-report paging returns the cached formatter itself, positioned on the
			// clamped page.
			this.pageFormatter.moveToPageN(parameters.pageN);

			return this.pageFormatter;
		} else {

			//analyze drill down
			SubreportObject subreportObject = this.currentDocument.getReportDefinition().getSubreportObject(
				parameters.subreportName);

			// When the name matches no subreport, a null subreport and a null data position are
			// passed on.
			DataPosition drillDownDP = null;

			if (subreportObject != null) {
				drillDownDP = new DataPosition(parameters.recordNumber, subreportObject.getSection()
					.getSectionCode(), 0, parameters.pageN);
			}

			boolean isFastPagingMode = this.pageFormatter.formattingWidePages();
			boolean inplaceTopLevel = false;
			IPageFormatter subreportFormatter =
				this.pageFormatter.getSubreportPageFormatter(subreportObject, drillDownDP, inplaceTopLevel, isFastPagingMode);

			// Unlike the hit-test branch, this tests only for null, so a drilldown formatter is
			// requested even for a root context.
			if (parameters.drilldownContext != null) {
				subreportFormatter = subreportFormatter.getDrilldownPageFormatter(parameters.drilldownContext);
			}
			subreportFormatter.moveToPageN(parameters.subreportPageN);

			return subreportFormatter;
		}
	}


	/**
	 * Hit-tests the page at the position and derives the subreport formatter from the cached
	 * formatter using the hit object's data position. Any hit that is not an in-place or on-demand
	 * subreport fails with CannotDrilldownOnObject.
	 */
	private IPageFormatter getSubreportFormatterAt(IFormattedPage frmPage, GroupPath rootPath, TwipPoint position, boolean preferFastPagingMode) throws CrystalException {
		HitTestInfo hti = frmPage.hitTest(position, rootPath);
		IFormattedObject obj = hti.formattedObject;
		SubreportObject subreportObject = getSubreportObject(obj);

		if (subreportObject == null) {
			log.error("Unable to drilldown on subreport");
			throw new com.dranetor.reports.common.GeneralException("JRC00001883", "",
				JRCAdapterResources.getFactory(), "CannotDrilldownOnObject");
		}

		boolean inplaceTopLevel = false;
		DataPosition drillDownDp = obj.getDataPosition(true);

		return pageFormatter.getSubreportPageFormatter(subreportObject, drillDownDp, inplaceTopLevel, preferFastPagingMode);
	}

	/**
	 * The defaults describe a plain main-report request: root context, page 1, no hit-test
	 * position and no subreport name. createReportPartsFormatter relies on them.
	 */
	static class ViewParams {
		private ViewContext viewContext = ViewContext.ROOT_CONTEXT;
		private ViewContext drilldownContext = ViewContext.ROOT_CONTEXT;
		private int pageN = 1;
		private TwipPoint position = null;
		private String subreportName = "";
		private int subreportPageN = 1;
		/**
		 * Defaults to 0, which with a subreport name selects lookup by name; negative values
		 * select the hit-test path instead.
		 */
		private int recordNumber;

	}

	/**
	 * Writes the view info and formatted page into a record archive over a memory file, closes the
	 * archive, and copies the written bytes into a ByteArray, in the same order fetchGroupTree
	 * uses.
	 */
	private ByteArray encapsulatePage(IReportViewInfo viewInfo, IFormattedPage frmPage)
		throws CrystalException, IOException {

		// Passed as the archive's estimated length, the same value fetchGroupTree uses.
		int estimatedLength = 0x550;
		RandomAccessMemoryFile dataCont = new RandomAccessMemoryFile();
		TslvOutputRecordArchive archive = new TslvOutputRecordArchive(dataCont, estimatedLength);
		EncapsulatedPageArchive eArchive = new EncapsulatedPageArchive(viewInfo, archive, frmPage);

		eArchive.encapsulate();
		archive.close();

		InputStream is = dataCont.openInputStream();

		dataCont.close();

		byte[] result = new byte[is.available()];

		is.read(result);

		return new ByteArray(result);
	}

	/**
	 * In-place and on-demand formatted subreports both yield their underlying SubreportObject; any
	 * other object, including null, yields null.
	 */
	private SubreportObject getSubreportObject(IFormattedObject obj) {

		if (obj instanceof FormattedInPlaceSubreportObject) {
			FormattedInPlaceSubreportObject ipsso = (FormattedInPlaceSubreportObject)obj;

			return (SubreportObject)ipsso.getReportObject();
		} else if (obj instanceof FormattedOnDemandSubreportObject) {
			FormattedOnDemandSubreportObject odsso = (FormattedOnDemandSubreportObject)obj;

			return (SubreportObject) odsso.getReportObject();
		}

		return null;
	}

	/**
	 * Joins the level indexes with dashes: indexes 2, 0, 5 give "2-0-5", one index gives it alone,
	 * and no indexes give an empty string.
	 */
	private String formatGroupPath(GroupPath path) {
		int[] indexes = path.getLevelIndexes();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < indexes.length; i++) {
			sb.append(indexes[i]);

			if(i + 1 < indexes.length){
				sb.append("-");
			}
		}
		return sb.toString();
	}
}
