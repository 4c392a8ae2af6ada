/*
 * Answers one viewer record request against an IReportSource and feeds the results to a
 * RecordConsumer. startRequest dispatches on the request's command code. Stream commands hand the
 * work to a reader that is given this object, and openInputStream serves the streams for those
 * same codes. Find, drill and last-page commands are answered at once as records, followed by a
 * closing null. Every SDK failure goes through handleError, which sets hasError, stores the
 * exception on the channel, pushes logon or parameter prompt records where that applies, and then
 * pushes an error record. The nested request contexts adapt the RecordRequest to the SDK's context
 * interfaces.
 */
package com.torvevia.priterio.viewer.core.rs;

import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.EMGroupPath;
import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.torvevia.priterio.viewer.core.EMPageNumber;
import com.torvevia.priterio.viewer.core.EMParameterValue;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.EMServerError;
import com.torvevia.priterio.viewer.core.ExportFileReader;
import com.torvevia.priterio.viewer.core.ExportSource;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.RecordSourceBase;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.StringResultReader;
import com.torvevia.priterio.viewer.core.StringResultSource;
import com.torvevia.priterio.viewer.core.TSLVReader;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.ImageFormat;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IGetExportInfoRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implementation of RecordSource that uses IReportSource
 */

public class RSRecordSource extends RecordSourceBase implements ExportSource, StringResultSource {

	/**
	 * Receives the pending exception in handleError and supplies the report state used when asking
	 * for logon and parameter prompts.
	 */
	private RSReportChannel channel;		

	private IReportSource reportSource;		

	private RecordRequest request;

	/**
	 * State passed into every request context built for the page, totaller, find, drill and export
	 * calls; the prompt requests use the channel's state instead.
	 */
	private IReportStateInfo reportStateInfo;
	
	/**
	 * Set when the current request failed with a server error.
	 */
	
	private boolean hasError;
	
	public RSRecordSource(RSReportChannel channel, ReportClient reportClient, IReportSource reportSource, RecordRequest request, IReportStateInfo reportStateInfo, RecordConsumer consumer) {
		super(reportClient, request, consumer);
		this.channel = channel;
		this.reportSource = reportSource;
		this.request = request;
		this.reportStateInfo = reportStateInfo;
	}
	
	/**
	 * Starts the request. Stream based commands hand the work to a reader; all other
	 * commands are answered directly and finished with a null record.
	 */

	public void startRequest() {
		// Cleared first so that isExportFileStream and isStringResultStream reflect only errors
		// from this request.
		hasError = false;

		// Consumer wiring happens before any reader is created and before the direct answers below
		// push their records.
		consumer.setRequest(request);
		consumer.setProducer(this);

		request.start();

		// Commands 1, 2, 5, 10 and 12 go to a reader that takes this object as its source; the
		// remaining codes are answered right here in the default branch.
		switch (request.getCommand()) {
			
		case 1: // page
		case 2: // totaller children
		case 5: // refresh
			new TSLVReader(request, this, consumer, reportClient.getCoreStrings());
			break;

		case 10: // export
			new ExportFileReader(request, this, consumer, reportClient.getCoreStrings());
			break;

		default:
			try {
				// On success, codes 3, 4 and 6 each push one page number record and code 8 pushes
				// at most one group path; any other code pushes nothing before the closing null.
				switch (request.getCommand()) {
					case 3:
						sendFindGroupResult();
						break;
					case 6:
						sendFindTextResult();
						break;
					case 8:
						sendDrillGraphResult();
						break;
					case 4:
						sendLastPageNumber();
						break;
				}
			} catch (ReportSDKExceptionBase ex) {
				// An SDK failure becomes prompt and error records instead of propagating, so the
				// closing null below is still sent.
				handleError(ex);
			}
			// A null record ends the stream for every directly answered command, including one
			// that failed.
			consumer.putNextRecord(null);
			break;

		case 12: // export info
			new StringResultReader(request, this, consumer, reportClient.getCoreStrings());
			break;
		
		}
	}

	/**
	 * Opens the response stream for the current request. Returns an empty stream on a
	 * server error and null for commands that have no stream.
	 */
	
	public InputStream openInputStream() {   
		try {
			switch (request.getCommand()) {
				case 1:
					return reportSource.getPage(new PageRequestContext(request, reportStateInfo));
				case 2:
					return reportSource.getTotaller(new TotallerRequestContext(request, reportStateInfo));
				case 10:
					return reportSource.export(buildExportOptions(), new PageRequestContext(request, reportStateInfo));
				case 5:
					// The report is refreshed before the page is fetched; a refresh failure skips
					// the fetch and lands in the catch below.
					reportSource.refresh();
					return reportSource.getPage(new PageRequestContext(request, reportStateInfo));
				case 12:
					ExportInfoRequestContext exportInfoRequestContext = new ExportInfoRequestContext(request, reportStateInfo);
					exportInfoRequestContext.setExportFormatName(request.getExportFormatName());
					exportInfoRequestContext.setExportInfoType(request.getExportInfoType());
					String exportInfo = reportSource.getExportInfo(exportInfoRequestContext);
					// The export info string is encoded with the same charset that
					// getContentEncoding reports, so the reader can decode it with that charset.
					return new ByteArrayInputStream(exportInfo.getBytes(encoding));
				default:
					return null;
			}
		} catch (ReportSDKExceptionBase ex) {
			// By now the error records are pushed and hasError is set, so the reader gets no bytes
			// and both stream checks return false.
			handleError(ex);
			return new ByteArrayInputStream(new byte[0]);
		} catch (UnsupportedEncodingException ex) {
			// An encoding failure yields an empty stream without setting hasError or pushing an
			// error record.
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	public void dispose() {}

	/**
	 * Returns true if 
	 * the response is an export file stream.
	 */
	
	public boolean isExportFileStream() {
		// False after any SDK error in the current request, including when openInputStream
		// replaced the response with an empty stream.
		return !hasError;
	}
	
	private void sendLastPageNumber() throws ReportSDKExceptionBase {
		int lastPageNumber = reportSource.getLastPageNumber(new PageRequestContext(request, reportStateInfo));
		consumer.putNextRecord(new EMPageNumber(lastPageNumber));
	}

	private void sendFindGroupResult() throws ReportSDKExceptionBase {
		// The found page number is pushed as a single EMPageNumber, the same record type used for
		// find text and for the last page.
		int pageNumber = reportSource.findGroup(new FindGroupRequestContext(request, reportStateInfo));
		consumer.putNextRecord(new EMPageNumber(pageNumber));
	}

	private void sendFindTextResult() throws ReportSDKExceptionBase {
		int pageNumber = reportSource.findText(new FindTextRequestContext(request, reportStateInfo));
		consumer.putNextRecord(new EMPageNumber(pageNumber));
	}
	
	private void sendDrillGraphResult() throws ReportSDKExceptionBase {
		// A null result pushes nothing here, so only the closing null record from startRequest
		// follows.
		ITotallerNodeID result = reportSource.drillGraph(new DrillDownRequestContext(request, reportStateInfo));
		if (result == null)
			return;
		// The SDK group path is turned back into plain ints; a null path gives a null array.
		int[] pathElements = TotallerNodeIdHolder.toIntArray(result.getGroupPath());
		consumer.putNextRecord(new EMGroupPath(pathElements, result.getGroupName()));
	}

	private IExportOptions buildExportOptions() {
		// Maps the request's format number to an SDK format and its options. For example, 4
		// becomes PDF with PDFExportFormatOptions, while any number outside 0 to 7 returns null
		// export options.
		int formatN = request.getExportFormatN();
		
		ReportExportFormat format = null;
		Object formatOptions = null;
		
		switch (formatN) {
			// Format 0 sets no format options, so the page range step below is skipped for it.
			case 0: format = ReportExportFormat.priteRio; break;
			case 1: format = ReportExportFormat.MSWord; formatOptions = new RTFWordExportFormatOptions(); break;
			case 2: format = ReportExportFormat.MSExcel; formatOptions = new ExcelExportFormatOptions(); break;
			case 3: format = ReportExportFormat.RTF; formatOptions = new RTFWordExportFormatOptions(); break;
			case 4: format = ReportExportFormat.PDF; formatOptions = new PDFExportFormatOptions(); break;
			case 5: format = ReportExportFormat.recordToMSExcel; formatOptions = new DataOnlyExcelExportFormatOptions(); break;
			case 6: format = ReportExportFormat.editableRTF; formatOptions = new EditableRTFExportFormatOptions(); break;
			case 7: format = ReportExportFormat.characterSeparatedValues; formatOptions = new CharacterSeparatedValuesExportFormatOptions(); break;
			default: return null;
		}
		
		// Only option objects that are page based get the start and end pages, and a null options
		// object fails instanceof.
		if (formatOptions instanceof PageBasedExportFormatOptions) {
			PageBasedExportFormatOptions pboFormatOptions = (PageBasedExportFormatOptions) formatOptions;
			
			int startPageNumber = request.getExportStartPageN();
			int endPageNumber = request.getExportEndPageN();
			
			pboFormatOptions.setStartPageNumber(startPageNumber);
			pboFormatOptions.setEndPageNumber(endPageNumber);
		}
		
		IExportOptions exportOptions = new ExportOptions();
		exportOptions.setExportFormatType(format);
		exportOptions.setFormatOptions(formatOptions);
		return exportOptions;
	}
	
	/**
	 * Informs the consumer of the server error specified in the given exception.
	 */

	private void handleError(ReportSDKExceptionBase ex) {
		// Set first so the later stream checks see the failure; the exception is also kept on the
		// channel.
		hasError = true;
		channel.setPendingException(ex);
		// Logon and parameter failures keep 54 and leave the request suspended by the prompt
		// methods; any other exception gets -1 and ends the request with it.
		int errorCode = 54;
		if (ex instanceof ReportSDKLogonException) {
			// Postpone informing the caller of the error until the logon information is received.
			sendLogonPrompts();
		} else if (ex instanceof ReportSDKParameterFieldException) {
			// Postpone informing the caller of the error until the parameter prompt info is received.
			sendParameterPrompts();
		} else {
			errorCode = -1;
			request.end(ex);
		}
		// Sent for every exception kind, after any prompt records pushed above.
		consumer.putNextRecord(new EMServerError(errorCode, ex.getMessage()));
		return;
	}

	/**
	 * Calls IReportSource.getPromptDatabaseLogOnInfos and creates EMLogonInfo objects
	 * for the results.
	 */
	
	private void sendLogonPrompts() {
		// The request is suspended before the prompts are gathered; if fetching them fails, the
		// request is ended with that newer exception.
		request.suspend();

		IPromptingRequestInfo reqInfo = new PromptingRequestInfo();
		// setAll is false and on-demand subreports are included; the state comes from the channel
		// rather than from this source's reportStateInfo.
		reqInfo.setAll(false);
		reqInfo.setIncludeOndemandSubreport(true);
		reqInfo.setReportStateInfo(channel.getReportStateInfo());

		try {
			for (IConnectionInfo connInfo : reportSource.getPromptDatabaseLogOnInfos(reqInfo)) {
				// Server, database and report names are read from the connection's attribute bag
				// under these keys, and one EMLogonInfo record is pushed per connection.
				String serverName = connInfo.getAttributes().getStringValue("Server Name");
				String databaseName = connInfo.getAttributes().getStringValue("Database Name");
				String reportName = connInfo.getAttributes().getStringValue("ReportName");
				String userName = connInfo.getUserName();
				EMLogonInfo loginInfo = new EMLogonInfo(serverName, databaseName, reportName, userName);
				consumer.putNextRecord(loginInfo);
			}
		} catch (ReportSDKExceptionBase ex) {
			request.end(ex);
		}
	}

	/**
	 * Uses reportSource.getPromptParameterFields to get all parameter fields and creates
	 * EMPromptInfo and EMParameterValue objects.
	 */

	private void sendParameterPrompts() {
		request.suspend();
		
		CoreStrings coreStrings = reportClient.getCoreStrings();

		IPromptingRequestInfo reqInfo = new PromptingRequestInfo();
		reqInfo.setAll(false);
		reqInfo.setIncludeOndemandSubreport(true);
		reqInfo.setReportStateInfo(channel.getReportStateInfo());

		try {
			for (IParameterField field : reportSource.getPromptParameterFields(reqInfo)) {

				// Called on the SDK field before buildRangeLimits reads its minimum and maximum
				// below.
				RSReportChannel.clearInvalidBounds(field);

				// The SDK field type is mapped to the viewer's value kind, which is used for the
				// prompt record, its limits and every value record.
				int valueType = RSReportChannel.toValueKind(field.getType());

				// The counts are read once and used both in the prompt record and as the loop
				// bounds, so the two always agree.
				Values defaultValues = field.getDefaultValues();
				int defaultValuesLength = defaultValues.size();
				Values currentValues = field.getCurrentValues();
				int currentValuesLength = currentValues.size();

				// The prompt record carries the default and current value counts, and exactly that
				// many value records follow it, defaults first; a field with 2 defaults and 1
				// current value yields 4 records.
				EMPromptInfo promptInfo = new EMPromptInfo(coreStrings,
						field.getName(),
						field.getReportName(),
						valueType,
						toRangeKindCode(field.getValueRangeKind()),
						field.getAllowMultiValue(),
						field.getAllowNullValue(),
						field.getDescription(),
						field.getDefaultValueDisplayType() == ParameterDefaultValueDisplayType.displayDescriptionOnly,
						field.getAllowCustomCurrentValues(),
						field.getEditMask(),
						field.getIsOptionalPrompt(),
						
						buildRangeLimits(field, valueType),
						defaultValuesLength,
						currentValuesLength);

				consumer.putNextRecord(promptInfo);

				{ for (int j = 0; j < defaultValuesLength; j++) {
					IParameterFieldValue pfv = (IParameterFieldValue) defaultValues.getValue(j);
					consumer.putNextRecord(buildParameterValue(pfv, valueType));
				} }

				{ for (int j = 0; j < currentValuesLength; j++) {
					IParameterFieldValue pfv = (IParameterFieldValue) currentValues.getValue(j);
					consumer.putNextRecord(buildParameterValue(pfv, valueType));
				} }
			}
		} catch (ReportSDKExceptionBase ex) {
			request.end(ex);
		}
	}

	/**
	 * Range kind values 0 and 2 pass through unchanged, and every other value, for example 1 or 3,
	 * becomes 1.
	 */
	private static int toRangeKindCode(ParameterValueRangeKind rangeKind) {
		switch (rangeKind.value()) {
			case 0: return 0;
			case 2: return 2;
			default: return 1;
		}
	}

	/**
	 * Packs the field's minimum and maximum into one range value; a missing bound is passed as
	 * null with its inclusive flag false, and no descriptions are given.
	 */
	private EMParameterValue buildRangeLimits(IParameterField field, int valueType) {
		// range limits of value type 4 are passed as type 0
		if (valueType == 4)
			valueType = 0;
		java.lang.Object minimum = null;
		IParameterFieldDiscreteValue discreteMin = field.getMinimumValue();
		if (discreteMin != null)
			minimum = discreteMin.getValue();
		java.lang.Object maximum = null;
		IParameterFieldDiscreteValue discreteMax = field.getMaximumValue();
		if (discreteMax != null)
			maximum = discreteMax.getValue();
		return EMParameterValue.fromObjects(reportClient.getCoreStrings(), valueType, minimum, minimum != null, null, maximum, maximum != null, null);
	}

	private EMParameterValue buildParameterValue(IParameterFieldValue pfv, int valueType) {
		// Discrete values keep their description; range values carry both ends with inclusive
		// flags taken from their bound types; any other value kind yields null.
		if (pfv instanceof IParameterFieldDiscreteValue) {
			IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue) pfv;
			return EMParameterValue.fromObject(reportClient.getCoreStrings(), valueType, discreteValue.getValue(), discreteValue.getDescription());
		} else if (pfv instanceof IParameterFieldRangeValue) {
			IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) pfv;
			return EMParameterValue.fromObjects(reportClient.getCoreStrings(), valueType,
					rangeValue.getBeginValue(), rangeValue.getLowerBoundType() == RangeValueBoundType.inclusive, null, 
					rangeValue.getEndValue(), rangeValue.getUpperBoundType() == RangeValueBoundType.inclusive, null);
		} else
			return null;
	}

	/**
	 * Returns true if 
	 * the response is a string result stream.
	 */
	
	public boolean isStringResultStream() {
		// Mirrors isExportFileStream and returns false once the current request has hit an SDK
		// error.
		return !hasError;
	}

	/**
	 * The encoding used for the returned export info.
	 */
	
	private static String encoding = "UTF-8";

	/**
	 * Reports the charset used to encode the export info bytes in openInputStream.
	 */
	public String getContentEncoding() {
		return encoding;
	}

	/**
	 * Every getter returns a fixed value (no node counts, zero levels, no root path, child 0) and
	 * every setter is ignored, so only the base request state reaches getTotaller.
	 */
	private static class TotallerRequestContext extends RSRecordSource.BaseRequestContext implements ITotallerRequestContext {
		public TotallerRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
		}

		public ArrayList getMaxNodeCounts() { return null; }
		public void setMaxNodeCounts(ArrayList maxNodeCounts) {}
		public int getNumberLevelsPastRoot() { return 0; }
		public void setNumberLevelsPastRoot(int numLevelsPastRoot) {}
		public IGroupPath getRootGroupPath() { return null; }
		public void setRootGroupPath(IGroupPath rootGroupPath) {}
		public int getStartingChildNumber() { return 0; }
		public void setStartingChildNumber(int startingChildNumber) {}
	}

	/**
	 * Extends the page context, so a drill request also carries the page number, and adds the
	 * request's click coordinates.
	 */
	private static class DrillDownRequestContext extends RSRecordSource.PageRequestContext implements IDrillDownRequestContext {
		public DrillDownRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
		}

		public int getXPosition() { return request.getCoord().x; };
		public void setXPosition(int xPosition) {};
		public int getYPosition() { return request.getCoord().y; };
		public void setYPosition(int yPosition) {};
	};

	/**
	 * Search text comes from the request and the direction is always forward; setters are ignored.
	 */
	private static class FindTextRequestContext extends PageRequestContext implements IFindTextRequestContext {
		public FindTextRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
		}
		
		public String getText() { return request.getSearchString(); };
		public void setText(String text) {};
		public SearchMode getSearchDirection() { return SearchMode.forward; };
		public void setSearchDirection(SearchMode searchDirection) {};
	};

	private static class FindGroupRequestContext extends RSRecordSource.BaseRequestContext implements IFindGroupRequestContext {

		private final IGroupPath groupPath;
		
		public FindGroupRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
			// The search path is copied once, at construction, into an SDK GroupPath of boxed
			// Integers.
			int[] searchGroupPath = request.getSearchGroupPath();
			this.groupPath = new GroupPath();
			for (int i = 0; i < searchGroupPath.length; i++)
				this.groupPath.add(new Integer(searchGroupPath[i]));
		}

		public IGroupPath getGroupPath() {
			return groupPath;
		}
		public void setGroupPath(IGroupPath groupPath) {}
	}

	private static class PageRequestContext extends RSRecordSource.BaseRequestContext implements IPageRequestContext {

		public PageRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
		}

		/**
		 * Each getter reads the request when the SDK calls it and each setter is ignored, so the
		 * request is the only source of these values.
		 */
		public int getPageNumber() { return request.getPageN(); }
		public void setPageNumber(int pageNumber) {}
		public boolean IsAllowIncompletePage() { return request.pageCanHavePlaceholders(); }
		public void setAllowIncompletePage(boolean allowIncompletePage) {}
		public boolean IsAllowIncompletePageCount() { return request.pageCanOmitPageCount(); }
		public void setAllowIncompletePageCount(boolean allowIncompletePageCount) {}
	}

	/**
	 * Wraps an int path as an SDK node ID with empty group names; toIntArray does the reverse.
	 */
	private static class TotallerNodeIdHolder implements ITotallerNodeID {

		private final IGroupPath groupPath = new GroupPath();

		public TotallerNodeIdHolder(int[] groupPath) {
			for (int i = 0; i < groupPath.length; i++)
				this.groupPath.add(new Integer(groupPath[i]));
		}

		public String getGroupName() { return ""; }
		public void setGroupName(String groupName) {}
		public String getGroupNamePath() { return ""; }
		public void setGroupNamePath(String groupNamePath) {}
		public IGroupPath getGroupPath() { return groupPath; }
		public void setGroupPath(IGroupPath groupPath) {}

		public static int[] toIntArray(IGroupPath groupPath) {
			if (groupPath == null)
				return null;
			int n = groupPath.size();
			int[] intPath = new int[n];
			for (int i = 0; i < n; i++)
			    intPath[i] = ((Integer) groupPath.get(i)).intValue();
			return intPath;
		}
	}

	private static class SubreportRequestContext implements ISubreportRequestContext {

		private RecordRequest recordRequest;
		private final ITotallerNodeID totallerNodeID;

		public SubreportRequestContext(RecordRequest recordRequest) {
			this.recordRequest = recordRequest;
			// The node ID stays null when the subreport has no containing logical group path.
			totallerNodeID = this.recordRequest.getSubreportID().getContainingLogicalGroupPath() == null ? null : new TotallerNodeIdHolder(this.recordRequest.getSubreportID().getContainingLogicalGroupPath());
		}

		public int getPageNumber() { return recordRequest.getSubreportID().getContainingPageN(); }
		public void setPageNumber(int pageNumber) {}
		public String getSubreportName() { return recordRequest.getSubreportID().getSubreportName(); }
		public void setSubreportName(String subreportName) {}
		public ITotallerNodeID getTotallerNodeID() { return totallerNodeID; }

		public void setTotallerNodeID(ITotallerNodeID totallerNodeID) {}
		/**
		 * A subreport without a clicked point reports offsets of 0.
		 */
		public int getXOffset() { return recordRequest.getSubreportID().getClickedPoint() == null ? 0 : recordRequest.getSubreportID().getClickedPoint().x; }
		public void setXOffset(int xOffset) {}
		public int getYOffset() { return recordRequest.getSubreportID().getClickedPoint() == null ? 0 : recordRequest.getSubreportID().getClickedPoint().y; }
		public void setYOffset(int yOffset) {}
		public int getPrintRecordNumber() { return recordRequest.getSubreportID().getPrintRecordNumber(); }
		public void setPrintRecordNumber(int printRecordNumber) {}
	}

	/**
	 * The subreport and drill-down parts are built once from the request, and each stays null when
	 * the request has none.
	 */
	private static class BaseRequestContext implements IRequestContext {

		RecordRequest request;
		private IReportStateInfo reportStateInfo;
		private ISubreportRequestContext subreportContext;
		private ITotallerNodeID totallerNodeID;
		private PropertyBag clientCapability;
		
		public BaseRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			this.request = request;
			this.reportStateInfo = reportStateInfo;
			subreportContext = this.request.getSubreportID() == null ? null : new SubreportRequestContext(this.request);
			totallerNodeID = this.request.getDrillDownGroupPath() == null ? null : new TotallerNodeIdHolder(this.request.getDrillDownGroupPath());
			// When the request cannot omit redundant bitmaps, a capability bag asks for the bitmap
			// image format; otherwise no capability is sent.
			if (!this.request.pageCanOmitRedundantBitmaps()) {
				clientCapability = new PropertyBag();
				clientCapability.putIntValue("ImageFormat", ImageFormat.bitmap.value());
			}
		}

		public ISubreportRequestContext getSubreportRequestContext() { return subreportContext; }
		public void setSubreportRequestContext(ISubreportRequestContext subreportContext) {}
		public ITotallerNodeID getTotallerNodeID() { return totallerNodeID; }
		public void setTotallerNodeID(ITotallerNodeID totallerNodeID) {}
		public IReportStateInfo getReportStateInfo() { return reportStateInfo; }
		public void setReportStateInfo(IReportStateInfo reportState) {}
		public PropertyBag getClientCapability() { return clientCapability; }
		public void setClientCapability(PropertyBag clientCapability) {}
	}	

	/**
	 * The only context whose setters store values; openInputStream fills them right after
	 * construction.
	 */
	private static class ExportInfoRequestContext extends RSRecordSource.BaseRequestContext implements IGetExportInfoRequestContext {
		
		private String exportFormatName;
		private String exportInfoType;
		
		public String getExportInfoType() { return exportInfoType; }
		public void setExportInfoType(String exportInfoType) { this.exportInfoType = exportInfoType; }
		public String getExportFormatName() { return exportFormatName; }
		public void setExportFormatName(String exportFormatName) { this.exportFormatName = exportFormatName; }

		public ExportInfoRequestContext(RecordRequest request, IReportStateInfo reportStateInfo) {
			super(request, reportStateInfo);
		}
	}	
}
