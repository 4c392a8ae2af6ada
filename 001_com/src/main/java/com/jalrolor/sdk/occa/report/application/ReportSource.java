/*
 * Turns report-viewing requests (pages, totaller trees, text and group search, drilling, export,
 * report parts and prompting) into request objects and sends each through sendRequest under its
 * own numeric request id. Before building a request, most entry points first apply the caller's
 * report state (connection infos, record, group and view-time formulas, parameter values) to the
 * database and data-definition controllers inside one undo unit, so the request reads the updated
 * parameter fields. Replies are checked by type: byte arrays become in-memory streams or parsed
 * integers, property bags become node IDs or result bags, and other replies raise
 * ReportSDKException. The controllers and report options are supplied through setters after
 * construction. Prompting units saved by resolveParamPromptingResult are merged into the next
 * resolveParamPromptingInfo reply.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.FetchPageNumberFormat;
import com.jalrolor.proxy.remoteagent.FetchReportPartRequest;
import com.jalrolor.proxy.remoteagent.FetchReportViewingRequest;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.SearchReportRecordRequest;
import com.jalrolor.proxy.remoteagent.SearchReportRecordResult;
import com.jalrolor.sdk.occa.report.data.Alerts;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.Filter;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.definition.IReportPartID;
import com.jalrolor.sdk.occa.report.definition.ReportPartID;
import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;
import com.jalrolor.sdk.occa.report.document.IReportOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ExportOptions;
import com.jalrolor.sdk.occa.report.exportoptions.IExportOptions;
import com.jalrolor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.jalrolor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.jalrolor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.jalrolor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IPageRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IReportSource;
import com.jalrolor.sdk.occa.report.reportsource.IReportStateInfo;
import com.jalrolor.sdk.occa.report.reportsource.IRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IRequestContextBase;
import com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.jalrolor.sdk.occa.report.reportsource.ReportInfo;
import com.jalrolor.sdk.occa.report.reportsource.ReportPartNavigationResult;
import com.jalrolor.sdk.occa.report.reportsource.ReportStateInfo;
import com.jalrolor.sdk.occa.report.reportsource.SearchMode;
import com.jalrolor.sdk.occa.report.reportsource.TotallerNodeID;
import com.jalrolor.sdk.prompting.IPrompt;
import com.jalrolor.sdk.prompting.IPromptEngine;
import com.jalrolor.sdk.prompting.IPromptGroup;
import com.jalrolor.sdk.prompting.IPromptPickList;
import com.jalrolor.sdk.prompting.IPromptingFeedback;
import com.jalrolor.sdk.prompting.IPromptingInfoProvider;
import com.jalrolor.sdk.prompting.IPromptingOption;
import com.jalrolor.sdk.prompting.IPromptingResolveUnit;
import com.jalrolor.sdk.prompting.IPromptingResolveUnits;
import com.jalrolor.sdk.prompting.IPromptingResult;
import com.jalrolor.sdk.prompting.IPromptingUnit;
import com.jalrolor.sdk.prompting.IPromptingUnitConstraint;
import com.jalrolor.sdk.prompting.IPromptingUnitPromptConstraint;
import com.jalrolor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.jalrolor.sdk.prompting.IPromptingUnits;
import com.jalrolor.sdk.prompting.IPrompts;
import com.jalrolor.sdk.prompting.IValues;
import com.jalrolor.sdk.prompting.PromptingException;
import com.jalrolor.sdk.prompting.PromptingUnit;
import com.jalrolor.sdk.prompting.PromptingUnitConstraint;
import com.jalrolor.sdk.prompting.PromptingUnitPromptConstraint;
import com.jalrolor.sdk.prompting.PromptingUnitPromptConstraints;
import com.jalrolor.sdk.prompting.PromptingUnits;
import com.jalrolor.sdk.prompting.report.PromptingInfoProvider;
import com.jalrolor.sdk.prompting.report.PromptingInfoProviderFactory;
import com.jalrolor.undomanager.UndoManager;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Methods called here but not declared in this class (sendRequest with three arguments,
 * checkEditRights, checkExportRights, checkRefreshRights, getRemoteAgent, getLocale) come from
 * ActionController or the implemented interfaces.
 */
public class ReportSource extends ActionController implements IReportSource, IAdvancedReportSource, IPromptEngine
{
	/**
	 * Holds nothing to release, so disposing does nothing.
	 */
	public void dispose()
	{
	}

	/**
	 * Shared by drillGraph, where msg is the request id to send. It builds a viewing request from
	 * the context's group path, page number and x/y position, plus any subreport context. A null
	 * reply returns null, a PropertyBag reply is converted by toTotallerNodeID, and any other
	 * reply type raises ReportSDKException. This method does not check edit rights itself; the
	 * public caller does that first.
	 */
	private ITotallerNodeID drillDown(IDrillDownRequestContext context, int msg) throws ReportSDKException
	{
		if ( context == null )
			throw new NullPointerException();
		// The state is applied before the request is built so that
		// getParameterFieldsFromDefinition below reads the parameter values the caller just
		// supplied.
		applyReportState(context.getReportStateInfo());

		FetchReportViewingRequest req = new FetchReportViewingRequest();
		ITotallerNodeID totNodeID = context.getTotallerNodeID();
		IGroupPath groupPath = null;
		if ( totNodeID != null )
			groupPath = totNodeID.getGroupPath();
		// A missing node ID and a node ID without a path both fall back to an empty GroupPath, so
		// the request always carries a path object.
		if ( groupPath == null )
			groupPath = new GroupPath();

		req.setGroupPath(groupPath);
		req.setParameterFields(getParameterFieldsFromDefinition());
		req.setPageN(context.getPageNumber());
		req.setXOffset(context.getXPosition());
		req.setYOffset(context.getYPosition());
		// set subreport info
		applySubreportContext(context, req);

		// Request fields that are not set here keep whatever defaults FetchReportViewingRequest
		// has.
		Object obj = sendRequest(msg, req);

		ITotallerNodeID result = null;
		if ( obj != null )
		{
			if ( obj instanceof PropertyBag )
				result = toTotallerNodeID((PropertyBag) obj);
			else
				ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return result;
	}

	/**
	 * Checks edit rights before delegating, because drillDown does not check them.
	 */
	public ITotallerNodeID drillGraph(IDrillDownRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		return drillDown(context,208);
	}

	/**
	 * Follows the same pattern as drillDown, but the request is a FetchReportPartRequest built
	 * from the context's report part IDs plus its x/y offsets, and it is sent under a different
	 * request id. The reply handling is the same: null gives null, a PropertyBag becomes a node
	 * ID, and anything else raises ReportSDKException.
	 */
	public ITotallerNodeID drillReportPart(IDrillReportPartRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		if ( context == null )
			throw new NullPointerException();

		applyReportState(context.getReportStateInfo());

		FetchReportPartRequest traverseReq = buildDrillReportPartRequest(context);
		Object obj = sendRequest(263, traverseReq);
		ITotallerNodeID result = null;

		if ( obj != null )
		{
			if ( obj instanceof PropertyBag )
				result = toTotallerNodeID((PropertyBag)obj);
			else
				ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return result;

	}

	/**
	 * Copies only the keys present in the bag; an absent key leaves the TotallerNodeID default.
	 * GroupPath is copied only when the stored object is an IGroupPath. Both drill replies and
	 * navigation replies pass through here.
	 */
	private ITotallerNodeID toTotallerNodeID(PropertyBag bag)
	{
		TotallerNodeID nodeID = new TotallerNodeID();

		Object obj = bag.get("GroupName");
		if ( obj != null )
			nodeID.setGroupName(obj.toString());

		obj = bag.get("GroupNamePath");
		if ( obj != null )
		{
			nodeID.setGroupNamePath(obj.toString());
		}

		obj = bag.get("GroupPath");
		if ( obj != null && obj instanceof IGroupPath )
			nodeID.setGroupPath((IGroupPath) obj);
		return nodeID;
	}

	/**
	 * For ExportOptions the use-default flag is forced to true before delegating;
	 * exportWithContext then copies that flag into the request. Other IExportOptions
	 * implementations pass through unchanged and set no use-default flag.
	 */
	public InputStream export(IExportOptions options, IRequestContext context) throws ReportSDKException
	{
		if ( options == null )
			throw new NullPointerException();

		if ( options instanceof ExportOptions )
			((ExportOptions) options).setUseDefault(true);
		return exportWithContext(options, context);
	}

	/**
	 * Package-private, so callers in the package can export without export() forcing the
	 * use-default flag. It checks export rights, not edit rights. A null context throws
	 * NullPointerException, but only after the rights check.
	 */
	InputStream exportWithContext(IExportOptions options, IRequestContext context) throws ReportSDKException
	{
		checkExportRights();
		if ( context == null )
			throw new NullPointerException();

		applyReportState(context.getReportStateInfo());
		FetchReportViewingRequest req = new FetchReportViewingRequest();
		req.setExportFormat(options.getExportFormatType().value());

		ITotallerNodeID nodeID = context.getTotallerNodeID();
		IGroupPath groupPath = null;
		if ( nodeID != null )
			groupPath = nodeID.getGroupPath();
		if ( groupPath == null )
			groupPath = new GroupPath();

		req.setGroupPath(groupPath);
		req.setParameterFields(getParameterFieldsFromDefinition());
		applySubreportContext(context, req);
		Object o = options.getFormatOptions();
		// at this point we only check for invalid page numbers
		if ( o instanceof IPageBasedExportFormatOptions )
		{
			IPageBasedExportFormatOptions pbOptions = (IPageBasedExportFormatOptions) o;
			if ( pbOptions.getEndPageNumber() < 0 || pbOptions.getStartPageNumber() < 0
				|| pbOptions.getEndPageNumber() < pbOptions.getStartPageNumber() )
			{
				String errorDesc = SDKResourceManager.getString("Error_InvalidPageRange", getLocale());
				ReportSDKException.throwReportSDKException(-2147213264, errorDesc);
			}
		}

		// The format options object is passed as is, whatever its type, after the page check.
		req.setExportFormatOptions(o);
		if ( options instanceof ExportOptions )
			req.setUseDefaultExportOptions(((ExportOptions) options).getUseDefault());
		// The reply must be a byte array; its bytes are wrapped in a ByteArrayInputStream, so the
		// stream is served from memory.
		Object obj = sendRequest(134, req);
		InputStream result = null;
		if ( obj instanceof IByteArray )
			result = new ByteArrayInputStream(((IByteArray) obj).getBytes());
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");

		return result;
	}

	/**
	 * Reuses the plain report-part request and only adds the drill offsets, so the drill and fetch
	 * requests carry identical part IDs, bookmark and paging fields.
	 */
	private FetchReportPartRequest buildDrillReportPartRequest(IDrillReportPartRequestContext context) throws ReportSDKException
	{
		if ( context == null )
			throw new NullPointerException();

		FetchReportPartRequest traverseReq = buildReportPartRequest((IReportPartRequestContext) context);
		if ( traverseReq == null )
			ReportSDKException.throwReportSDKException(-2147215357, "");

		traverseReq.setXOffset(context.getXOffset());
		traverseReq.setYOffset(context.getYOffset());

		return traverseReq;
	}

	/**
	 * Copies bookmark, search direction, page number and page size from the context. The data
	 * context comes from the first report part ID only. The names are joined with ';'; the first
	 * name is always included, and later names are added only when non-empty. For example, IDs
	 * "A", "" and "B" give "A;B". With a null or empty ID list, neither the data context nor the
	 * object names are set.
	 */
	FetchReportPartRequest buildReportPartRequest(IReportPartRequestContext context)
	{
		if ( context == null )
			throw new NullPointerException();

		FetchReportPartRequest req = new FetchReportPartRequest();
		req.setBookmarkDataContext(context.getBookmark());
		req.setIsSearchForward(context.getIsSearchForward());
		req.setPageNumber(context.getPageNumber());
		req.setPageSize(context.getPageSize());
		ReportPartIDs tags = context.getReportPartIDs();
		if ( tags != null )
		{
			int count = tags.size();
			if ( count > 0 )
			{
				String separator = ";";
				IReportPartID id = tags.getReportPartID(0);
				req.setDataContext(id.getDataContext());
				String name = id.getName();
				for ( int i = 1; i < count; i++ )
				{
					id = tags.getReportPartID(i);
					String tmpName = id.getName();
					if ( tmpName.length() > 0 )
					{
						name += separator;
						name += tmpName;
					}
				}
				req.setObjectNames(name);
			}
		}
		return req;
	}

	/**
	 * Only acts when the context names a subreport; otherwise the request is left untouched. It
	 * copies the containing page, group path (empty when absent), group name ("" when there is no
	 * node), subreport name and containing offsets.
	 */
	private void applySubreportContext(IRequestContext context, FetchReportViewingRequest req)
	{
		ISubreportRequestContext sc = context.getSubreportRequestContext();
		if ( sc != null )
		{
			req.setContainingPageN(sc.getPageNumber());
			ITotallerNodeID totNodeID = sc.getTotallerNodeID();
			IGroupPath groupPath = null;
			if ( totNodeID != null )
				groupPath = totNodeID.getGroupPath();
			if ( groupPath == null )
				groupPath = new GroupPath();
			req.setContainingGroupPath(groupPath);
			String grpName = "";
			if ( totNodeID != null )
				grpName = totNodeID.getGroupName();
			req.setContainingGroupName(grpName);
			String subreportName = sc.getSubreportName();
			req.setSubreportName(subreportName);
			req.setContainingXOffset(sc.getXOffset());
			req.setContainingYOffset(sc.getYOffset());
		}
	}

	/**
	 * Overridden as a no-op, so events are not raised from this class.
	 */
	@Override
	void fireEvent(MappingEventType type, EventObject event) throws ReportSDKException
	{
	}

	/**
	 * Returns a fixed factory class name regardless of state.
	 */
	public String getClassFactoryName()
	{
		return "com.jalrolor.sdk.occa.report.application.RASReportSourceFactory";
	}

	/**
	 * Splits the report options' initial report part name on ';' into separate IDs that all share
	 * the same initial data context; this is the inverse of the join in buildReportPartRequest.
	 * StringTokenizer skips empty tokens, so "A;;B" yields two IDs. It returns null when no
	 * options are set or the name is null or empty.
	 */
	public ReportPartIDs getInitialReportPart() throws ReportSDKException
	{
		checkEditRights();
		ReportPartIDs id = null;

		if ( reportOptions != null )
		{
			String name = reportOptions.getInitialReportPartName();
			if ( name != null && name.length() > 0 )
			{
				id = new ReportPartIDs();
				StringTokenizer tokenizer = new StringTokenizer(name, ";");
				while ( tokenizer.hasMoreTokens() )
				{
					ReportPartID tag = new ReportPartID();
					tag.setName(tokenizer.nextToken());
					tag.setDataContext(reportOptions.getInitialDataContext());
					id.add(tag);
				}
			}
		}
		return id;
	}

	/**
	 * The request context is ignored; the result is the same as getInitialReportPart.
	 */
	public ReportPartIDs getInitialReportPartEx(IRequestContextBase requestContext) throws ReportSDKExceptionBase
	{
		return getInitialReportPart();
	}

	/**
	 * Asks the server for the page count in the RAW page-number format and parses the returned
	 * bytes with parseIntFromBytes. A reply that is not a byte array raises ReportSDKException.
	 */
	public int getLastPageNumber(IRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		if ( context == null )
			throw new NullPointerException();

		applyReportState(context.getReportStateInfo());
		FetchReportViewingRequest req = new FetchReportViewingRequest();
		ITotallerNodeID totNodeID = context.getTotallerNodeID();
		IGroupPath groupPath = null;
		if ( totNodeID != null )
			groupPath = totNodeID.getGroupPath();
		if ( groupPath == null )
			groupPath = new GroupPath();

		req.setGroupPath(groupPath);
		req.setParameterFields(getParameterFieldsFromDefinition());
		req.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);
		applySubreportContext(context, req);

		Object obj = sendRequest(131, req);

		int result = 0;
		if ( obj instanceof IByteArray )
		{
			IByteArray bytes = (IByteArray) obj;
			result = parseIntFromBytes(bytes);
		}
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");
		return result;
	}

	/**
	 * Searches for text starting at the context's page and returns the page number the server
	 * reports, parsed from the reply bytes. The forward flag is true only for SearchMode.forward;
	 * every other mode sends false.
	 */
	public int findText(IFindTextRequestContext context) throws ReportSDKException 
    {
        checkEditRights();
        if (context == null) 
        {
            throw new NullPointerException();
        }
        
        this.applyReportState(context.getReportStateInfo());
        FetchReportViewingRequest fetchReportViewingRequest = new FetchReportViewingRequest();
        IGroupPath groupPath = null;
        ITotallerNodeID totallerNodeID = context.getTotallerNodeID();
        if (totallerNodeID != null) 
        {
            groupPath = totallerNodeID.getGroupPath();
        }
        
        if (groupPath == null) 
        {
            groupPath = new GroupPath();
        }
        
        fetchReportViewingRequest.setGroupPath(groupPath);
        fetchReportViewingRequest.setParameterFields(this.getParameterFieldsFromDefinition());
        fetchReportViewingRequest.setPageN(context.getPageNumber());
        fetchReportViewingRequest.setSearchString(context.getText());
        fetchReportViewingRequest.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);
        fetchReportViewingRequest.setSearchForward(context.getSearchDirection() == SearchMode.forward);
        this.applySubreportContext(context, fetchReportViewingRequest);
        Object sendRequest = this.sendRequest(132, fetchReportViewingRequest);
        if (sendRequest instanceof IByteArray) 
        {
            return this.parseIntFromBytes((IByteArray)sendRequest);
        }
        
        ReportSDKException.throwReportSDKException(-2147215357, "");

        return 0;
    }
	
	/**
	 * Two group paths are involved: the current node's path sets the viewing position, and the
	 * context's target group path is sent as the separate search path. The reply bytes are parsed
	 * as an integer.
	 */
	public int findGroup(IFindGroupRequestContext context) throws ReportSDKException 
    {
        checkEditRights();
        if (context == null) 
        {
            throw new NullPointerException();
        }
        
        this.applyReportState(context.getReportStateInfo());
        FetchReportViewingRequest fetchReportViewingRequest = new FetchReportViewingRequest();
        IGroupPath groupPath = null;
        ITotallerNodeID totallerNodeID = context.getTotallerNodeID();
        if (totallerNodeID != null) 
        {
            groupPath = totallerNodeID.getGroupPath();
        }
        
        if (groupPath == null) 
        {
            groupPath = new GroupPath();
        }
        
        fetchReportViewingRequest.setGroupPath(groupPath);
        fetchReportViewingRequest.setParameterFields(this.getParameterFieldsFromDefinition());
        fetchReportViewingRequest.setSearchPath(context.getGroupPath());
        fetchReportViewingRequest.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);
        this.applySubreportContext(context, fetchReportViewingRequest);
        Object sendRequest = this.sendRequest(130, fetchReportViewingRequest);
        if (sendRequest instanceof IByteArray) 
        {
            return this.parseIntFromBytes((IByteArray)sendRequest);
        }
        ReportSDKException.throwReportSDKException(-2147215357, "");
        return 0;
    }
	
	/**
	 * Passes the context's client capability along with the page number, and returns the reply
	 * bytes as an in-memory stream.
	 */
	public InputStream getPage(IPageRequestContext context) throws ReportSDKException 
	{
        checkEditRights();
        if (context == null) 
        {
            throw new NullPointerException();
        }
        
        this.applyReportState(context.getReportStateInfo());
        FetchReportViewingRequest req = new FetchReportViewingRequest();
        IGroupPath groupPath = null;
        ITotallerNodeID totallerNodeID = context.getTotallerNodeID();
        if (totallerNodeID != null) 
        {
            groupPath = totallerNodeID.getGroupPath();
        }
        
        if (groupPath == null) 
        {
            groupPath = new GroupPath();
        }
        
        req.setGroupPath(groupPath);
        req.setParameterFields(this.getParameterFieldsFromDefinition());
        req.setPageN(context.getPageNumber());
        this.applySubreportContext(context, req);
        req.setClientCapability(context.getClientCapability());
        Object sendRequest = this.sendRequest(128, req);
        if (sendRequest instanceof IByteArray) 
        {
            return new ByteArrayInputStream(((IByteArray)sendRequest).getBytes());
        }
        ReportSDKException.throwReportSDKException(-2147215357, "");
        return null;
    }

	/**
	 * Returns null when either the data-definition controller or its definition is missing, so
	 * requests then carry no parameter fields.
	 */
	private Fields getParameterFieldsFromDefinition()
	{
		Fields b = null;
		if ( dataDefController != null )
		{
			IDataDefinition dd = dataDefController.getDataDefinition();
			if ( dd != null )
			{
				b = dd.getParameterFields();
			}
		}
		return b;
	}

	/**
	 * The report state is applied only when info is non-null, while buildPromptingInfoBag supplies
	 * defaults for a null info. The caller receives a clone made with clone(true) rather than the
	 * controller's list.
	 */
	public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo info) throws ReportSDKException
	{
		if ( info != null )
			applyReportState(info.getReportStateInfo());

		PropertyBag openParamsBag = buildPromptingInfoBag(info);
		ConnectionInfos cis = databaseController.getConnectionInfos(openParamsBag);

		return (ConnectionInfos)cis.clone(true);

	}

	/**
	 * Parameter-field errors raised while applying state are swallowed so the fields can still be
	 * listed for prompting even when the supplied current values were rejected; other exceptions
	 * still propagate. Because applyReportState closes its undo unit in a finally block, the unit
	 * is ended even on that swallowed failure.
	 */
	public Fields getPromptParameterFields(IPromptingRequestInfo info) throws ReportSDKException
	{
		try
		{
			if ( info != null )
				applyReportState(info.getReportStateInfo());
		}
		catch ( ReportSDKParameterFieldException pfExc )
		{
		}
		PropertyBag openParamsBag = buildPromptingInfoBag(info);
		return (Fields) dataDefController.getParameterFieldController().getSubreportFields(openParamsBag).clone(true);
	}

	/**
	 * Defaults are All false, IncludeOndemandSubreport true and ReportName "". They apply when
	 * info is null, and the empty name also applies when info returns a null name. The flags are
	 * stored as Boolean objects.
	 */
	PropertyBag buildPromptingInfoBag(IPromptingRequestInfo info)
	{
		PropertyBag bag = new PropertyBag();
		boolean all = false;
		boolean includeOnDemandSubreport = true;
		String reportName = null;
		if ( info != null )
		{
			all = info.getAll();
			includeOnDemandSubreport = info.getIncludeOndemandSubreport();
			reportName = info.getReportName();
		}
		if ( reportName == null )
			reportName = "";
		bag.put("All", all ? Boolean.TRUE : Boolean.FALSE);
		bag.put("IncludeOndemandSubreport", includeOnDemandSubreport ? Boolean.TRUE : Boolean.FALSE);
		bag.put("ReportName", reportName);
		return bag;
	}

	/**
	 * Gathers log-on infos and parameter fields for all reports, including on-demand subreports,
	 * and the record selection formula text into a fresh ReportStateInfo. It then asks the server
	 * for the page size, which is read from Integer values under PageWidth and PageHeight. The
	 * requestContext argument is not used.
	 */
	public ReportInfo getReportInfo(IRequestContextBase requestContext) throws ReportSDKException
	{
		IReportStateInfo repStateInfo = new ReportStateInfo();
		ReportInfo reportInfo = new ReportInfo();
		IPromptingRequestInfo requestInfo = new PromptingRequestInfo();

		requestInfo.setAll(true);
		requestInfo.setIncludeOndemandSubreport(true);
		requestInfo.setReportName("");

		ConnectionInfos cis = getPromptDatabaseLogOnInfos(requestInfo);
		Fields f = getPromptParameterFields(requestInfo);
		repStateInfo.setDatabaseLogOnInfos(cis);
		repStateInfo.setParameterFields(f);

		IDataDefinition ddf = dataDefController.getDataDefinition();
		IFilter recordfilter = ddf.getRecordFilter();
		String formulaRecordfilter = recordfilter.computeText();
		repStateInfo.setSelectionFormula(formulaRecordfilter);

		reportInfo.setReportStateInfo(repStateInfo);

		Object obj = sendRequest(267, null);
		if ( obj instanceof PropertyBag )
		{
			PropertyBag propBag = (PropertyBag) obj;
			int pageWidth = (Integer)propBag.get("PageWidth");
			int pageHeight = (Integer)propBag.get("PageHeight");
			reportInfo.setPageWidth(pageWidth);
			reportInfo.setPageHeight(pageHeight);
		}
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");

		return reportInfo;
	}

	/**
	 * Builds the same request as buildReportPartRequest, adds the client capability, and returns
	 * the reply bytes as a stream.
	 */
	public InputStream getReportParts(IReportPartRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		if ( context == null )
			throw new NullPointerException();

		applyReportState(context.getReportStateInfo());

		FetchReportPartRequest traverseReq = buildReportPartRequest(context);
		traverseReq.setClientCapability(context.getClientCapability());

		Object obj = sendRequest(262, traverseReq);
		InputStream result = null;
		if ( obj instanceof IByteArray )
		{
			result = new ByteArrayInputStream(((IByteArray) obj).getBytes());
		}
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");

		return result;

	}

	/**
	 * Fetches a totaller branch: the root group path, the number of levels past the root and the
	 * starting child number come from the context.
	 */
	public InputStream getTotaller(ITotallerRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		if ( context == null )
			throw new NullPointerException();

		applyReportState(context.getReportStateInfo());

		FetchReportViewingRequest req = new FetchReportViewingRequest();

		ITotallerNodeID nodeID = context.getTotallerNodeID();
		IGroupPath groupPath = null;
		if ( nodeID != null )
			groupPath = nodeID.getGroupPath();
		if ( groupPath == null )
			groupPath = new GroupPath();

		req.setGroupPath(groupPath);

		req.setParameterFields(getParameterFieldsFromDefinition());
		req.setTotallerBranch(context.getRootGroupPath());

		// Each entry is cast to Number and appended in list order, so a GroupPath carries the
		// counts; for example, [10, 5] becomes a two-entry path. An entry that is not a Number
		// throws ClassCastException. MaxNodes stays unset when the list is null or empty.
		ArrayList maxNodeCounts = context.getMaxNodeCounts();
		IGroupPath path = null;
		if ( maxNodeCounts != null && maxNodeCounts.size() > 0 )
		{
			path = new GroupPath();
			int cnt = maxNodeCounts.size();
			for ( int i = 0; i < cnt; i++ )
			{
				path.add((java.lang.Number) maxNodeCounts.get(i));
			}
			req.setMaxNodes(path);
		}

		req.setNumberOfLevelPastRoot(context.getNumberLevelsPastRoot());
		req.setStartChildNumber(context.getStartingChildNumber());
		applySubreportContext(context, req);

		Object obj = sendRequest(129, req);
		InputStream result = null;
		if ( obj instanceof IByteArray )
			result = new ByteArrayInputStream(((IByteArray) obj).getBytes());
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");
		return result;
	}

	/**
	 * State is applied only for a non-null context. A null reply returns null; any other reply is
	 * cast straight to Alerts.
	 */
	public Alerts getTriggeredAlerts(IRequestContext requestContext) throws ReportSDKException
	{
		checkEditRights();
		if ( requestContext != null )
			applyReportState(requestContext.getReportStateInfo());

		Object obj = sendRequest(273, null);
		if ( obj == null )
			return null;

		return (Alerts) obj;
	}

	/**
	 * Keeps no state: loading ignores the cookie, and saveState returns null.
	 */
	public void loadState(String cookie)
	{
	}
	
	/**
	 * Hands the infos straight to the database controller; applyReportState calls it only for a
	 * non-empty list.
	 */
	private void applyConnectionInfos(ConnectionInfos cis) throws ReportSDKException
	{
		databaseController.setConnectionInfos(cis);
	}

	/**
	 * Fails with a server exception before building anything when no remote agent is set. A null
	 * search context becomes an empty path, while initialGroupContext is passed as given.
	 */
	public DestinationPageInfo mapRecordToPage(IGroupPath searchContextGroupPath, int recordKey, IGroupPath initialGroupContext, String searchFormula) throws ReportSDKException
	{
		checkEditRights();

		if ( getRemoteAgent() == null )
			ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));

		SearchReportRecordRequest req = new SearchReportRecordRequest();
		req.setID(RequestID.searchReportRecordRequest);

		if ( searchContextGroupPath == null )
			searchContextGroupPath = new GroupPath();

		req.setSearchContextGroupPath(searchContextGroupPath);
		req.setGroupPath(initialGroupContext);
		req.setRecordKey(recordKey);
		req.setSearchFormula(searchFormula);

		DestinationPageInfo info = null;
		SearchReportRecordResult result = (SearchReportRecordResult) sendRequest(161, req);
		if ( result != null )
		{
			// A null reply is not an error; it maps to page -1, section -1, no path and no full
			// match, so callers must check for -1.
			info = new DestinationPageInfo(result.getPageNumber(), result.getSectionNumber(), result.getGroupPath(), result.getFullMatch());
		}
		else
		{
			//simulate dummy objects to emulate failure in searching by record
			info = new DestinationPageInfo(-1, -1, null, false);
		}

		return info;

	}

	/**
	 * Sends the target part's name and data context. A PropertyBag reply gives the page and
	 * section numbers, read as Integer values, plus a drill-down context built from the same bag
	 * by toTotallerNodeID. A null reply returns null, and any other type raises
	 * ReportSDKException.
	 */
	public IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext context) throws ReportSDKException
	{
		checkEditRights();
		applyReportState(context.getReportStateInfo());

		PropertyBag bag = new PropertyBag();
		bag.put("ObjectName", context.getReportPart().getName());
		bag.put("DataContext", context.getReportPart().getDataContext());

		Object result = sendRequest(271, bag);

		if ( result != null )
		{
			if ( result instanceof PropertyBag )
			{
				PropertyBag rbag = (PropertyBag) result;
				IReportPartNavigationResult navResult = new ReportPartNavigationResult();
				navResult.setPageNumber(((Integer) rbag.get("PageNumber")).intValue());
				navResult.setSectionNumber(((Integer) rbag.get("SectionNumber")).intValue());
				navResult.setDrillDownContext(toTotallerNodeID(rbag));
				return navResult;
			}
			else
				ReportSDKException.throwReportSDKException(-2147215357, "");
		}

		return null;

	}

	/**
	 * Checks refresh rights, then delegates to the rowset controller; no report state is applied.
	 */
	public void refresh() throws ReportSDKException
	{
		checkRefreshRights();
		rowsetController.refresh();
	}

	public String saveState()
	{
		return null;
	}

	/**
	 * Calls the inherited three-argument sendRequest with 0 as the middle argument and returns
	 * only the unwrapped result object, which may be null.
	 */
	private Object sendRequest(int requestID, IXMLSerializable objReq) throws ReportSDKException
	{
		return sendRequest(requestID, 0, objReq).getResultObj();
	}

	/**
	 * Package-level wiring. The database controller must be set before any method that reads
	 * connection infos or applies report state with connection infos.
	 */
	void setDatabaseController(DatabaseController controller)
	{
		databaseController = controller;
	}

	/**
	 * Package-level wiring. Almost every request path reads the data-definition controller through
	 * applyReportState or getParameterFieldsFromDefinition.
	 */
	void setDataDefController(DataDefController controller)
	{
		dataDefController = controller;
	}

	/**
	 * Sets each field's current values on the parameter field controller, keyed by report name and
	 * field name, with the values object wrapped in a one-element array. Failures do not stop the
	 * loop, so later fields are still applied, and only the first failure is thrown afterwards.
	 * For example, if the second and third of three fields fail, the first and third still get the
	 * attempt, and the second's exception is thrown.
	 */
	private void applyParameterFields(Fields paramFields) throws ReportSDKException
	{
		ReportSDKException lastExcep = null;

		ParameterFieldController controller = dataDefController.getParameterFieldController();

		int size = paramFields.size();
		for ( int i = 0; i < size; i++ )
		{
			IParameterField field = (IParameterField) paramFields.getField(i);
			Object[] objs = new Object[1];
			objs[0] = field.getCurrentValues();
			String reportName = field.getReportName();
			try
			{
				controller.setCurrentValues(reportName, field.getName(), objs);
			}
			catch ( ReportSDKException exc )
			{
				if ( lastExcep == null )
					lastExcep = exc;
			}
			catch ( Exception e )
			{
				// Non-SDK exceptions are converted to a ReportSDKParameterFieldException with the
				// localized incompatible-value message, so callers that swallow parameter-field
				// errors also swallow these.
				ReportSDKParameterFieldException temp = new ReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", getLocale()));
				if ( lastExcep == null )
					lastExcep = temp;
			}
		}

		if ( lastExcep != null )
			throw lastExcep;
	}

	/**
	 * Read only by getInitialReportPart; with no options set, that method returns null.
	 */
	public void setReportOptions(IReportOptions options)
	{
		reportOptions = options;
	}

	/**
	 * A null state changes nothing. Otherwise the steps run in a fixed order: connection infos
	 * (only when non-empty), then the record filter, group filter, view-time filter and parameter
	 * values.
	 */
	private void applyReportState(IReportStateInfo reportState) throws ReportSDKException
	{
		if ( reportState == null )
			return;
		// Opens an undo unit so the filter and parameter changes below are grouped into one
		// unit; endUndoUnit in the finally block closes it, even if a step between them throws.
		if ((dataDefController != null ) && (dataDefController.getUndoManager() != null))
		((UndoManager)dataDefController.getUndoManager()).beginUndoUnit(null);
		try
		{
		boolean isFormulaDiff = false;
		ConnectionInfos cis = reportState.getDatabaseLogOnInfos();
		if ( cis != null )
		{
			if ( cis.size() > 0 )
			{
				applyConnectionInfos(cis);
			}
		}

		// A null formula in the state leaves the record filter untouched. A formula that matches
		// the current text ignoring case also causes no change; for example, "{A} > 1" against
		// "{a} > 1" is treated as equal. When it differs, a Filter built from the existing one
		// with the new text goes through the filter controller.
		String tempFormula = reportState.getSelectionFormula();
		IDataDefinition ddf = dataDefController.getDataDefinition();
		IFilter recordfilter = ddf.getRecordFilter();
		String formulaRecordfilter = recordfilter.computeText();
		isFormulaDiff = false;
		if ( tempFormula != null )
		{
			if ( formulaRecordfilter == null )
				isFormulaDiff = true;
			else if ( !tempFormula.equalsIgnoreCase(formulaRecordfilter) )
				isFormulaDiff = true;
		}
		if ( isFormulaDiff )
		{
			FilterController filterController = dataDefController.getRecordFilterController();
			Filter filter1 = new Filter(recordfilter);
			filter1.setText(tempFormula);
			filterController.modify(filter1);
		}

		// The group filter follows the same compare-then-modify rule as the record filter, using
		// its own controller.
		tempFormula = reportState.getGroupSelectionFormula();
		IFilter filter2 = ddf.getGroupFilter();
		formulaRecordfilter = filter2.computeText();
		isFormulaDiff = false;
		if ( tempFormula != null )
		{
			if ( formulaRecordfilter == null )
				isFormulaDiff = true;
			else if ( !tempFormula.equalsIgnoreCase(formulaRecordfilter) )
				isFormulaDiff = true;
		}
		if ( isFormulaDiff )
		{
			FilterController filterController = dataDefController.getGroupFilterController();
			Filter filter1 = new Filter(filter2);
			filter1.setText(tempFormula);
			filterController.modify(filter1);
		}

		// Unlike the two filters above, the view-time formula is applied whenever it is non-null,
		// with no comparison, using a new viewTime-type Filter.
		tempFormula = reportState.getViewTimeSelectionFormula();
		if ( tempFormula != null )
		{
			FilterController filterController = dataDefController.getFilterController(FilterType.viewTime);
			Filter filter = new Filter(FilterType.viewTime);
			filter.setText(tempFormula);
			filterController.modify(filter);
		}
		//Apply the new current values.
		Fields paramFields = reportState.getParameterFields();
		// Parameter values are applied last; their first failure propagates after the earlier
		// filter changes were already made within the undo unit.
		if ( paramFields != null )
		{
			if ( paramFields.size() > 0 )
				applyParameterFields(paramFields);
		}
		}
		finally
		{
		if ( dataDefController != null && dataDefController.getUndoManager() != null ) {
			
		    ((UndoManager)dataDefController.getUndoManager()).endUndoUnit(true);
		}
		}

	}

	/**
	 * Package-level wiring; refresh uses this controller.
	 */
	void setRowsetController(RowsetController controller)
	{
		rowsetController = controller;
	}

	/**
	 * None of these three methods uses a document, parent or factory: getDocument and
	 * newReportSource return null, and setReportSourceFactory ignores its argument.
	 */
	public Object getDocument()
	{
		return null;
	}

	public Object newReportSource(Object parent, Locale locale) throws ReportSDKExceptionBase
	{
		return null;
	}

	public void setReportSourceFactory(Object factory)
	{
	}

	/**
	 * The request is sent only when the adapter runs in the same process. The empty bag is sent as
	 * the request body, and a PropertyBag reply replaces it as the result.
	 */
	public PropertyBag getServerCapabilities() throws ReportSDKException
	{
		PropertyBag result = new PropertyBag();
		if ( !getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess() )
		{
			// not in the same process: report no capabilities
			return result;
		}

		Object obj = sendRequest(309, result);
		if ( obj instanceof PropertyBag )
			result = (PropertyBag) obj;
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");
		return result;
	}
	
	/**
	 * Creates a single serializer on first use and shares it among callers. The save options are
	 * set again on every call, so each caller gets null objects excluded and identical objects
	 * written once.
	 */
	private XMLObjectSerializer getXmlSerializer()
	{
		if ( xmlSerializer == null )
			xmlSerializer = new XMLObjectSerializer();

		xmlSerializer.getSaveOption().setExcludeNullObjects(true);
		xmlSerializer.getSaveOption().setSkipWritingIdenticalObject(true);

		return xmlSerializer;
	}

	/**
	 * Passes no extra bag; resolveParamPromptingInfo does not read its second argument.
	 */
	public PropertyBag getParamPromptingInfo(IPromptingRequestInfo promptingInfo) throws ReportSDKException
	{
		return resolveParamPromptingInfo(promptingInfo, null);
	}

	/**
	 * The request type is fixed to RESOLVE_PROMPTINGUNITS. State is applied first, with
	 * parameter-field errors swallowed. An empty bag is then sent, and the reply's Units and
	 * InfoProvider byte arrays are deserialized from XML. If neither key is present the result is
	 * null; otherwise the result bag holds whichever objects were found.
	 */
	private PropertyBag resolveParamPromptingInfo(IPromptingRequestInfo promptingInfo, PropertyBag propBag) throws ReportSDKException
	{
		final int RESOLVE_PROMPTINGUNITS = 1;
		int bRequestType = RESOLVE_PROMPTINGUNITS;

		//first thing is we need to set the current systems state
		IReportStateInfo sti = null;
		if ( promptingInfo != null )
			sti = promptingInfo.getReportStateInfo();
		if ( sti != null )
		{
			try
			{
				applyReportState(sti);
			}
			catch ( ReportSDKParameterFieldException pfExc )
			{
			}
		}

		PropertyBag bag = new PropertyBag();
		Object obj = sendRequest(287, bag);

		if ( obj instanceof PropertyBag )
			bag = (PropertyBag) obj;
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");

		PropertyBag result = null;
		try
		{

			if ( bRequestType == RESOLVE_PROMPTINGUNITS )
			{
				Object infoProvider = null;
				Object dataObj = null;

				// reset() is called before each load because the same serializer instance is
				// reused for both entries.
				ByteArray orgbs = (ByteArray) bag.get("Units");
				if ( orgbs != null )
				{
					XMLObjectSerializer deserializer = getXmlSerializer();
					deserializer.reset();
					dataObj = deserializer.load(new ByteArrayInputStream(orgbs.getBytes()));
				}

				orgbs = (ByteArray) bag.get("InfoProvider");
				if ( orgbs != null )
				{
					XMLObjectSerializer deserializer = getXmlSerializer();
					deserializer.reset();
					infoProvider = deserializer.load(new ByteArrayInputStream(orgbs.getBytes()));

					// The deserialized provider is given the remote agent's security token before
					// it is returned.
					PromptingInfoProviderFactory.setEnterpriseToken((PromptingInfoProvider) infoProvider, getRemoteAgent().getSecurityContext().getToken());
				}

				if ( dataObj == null && infoProvider == null )
					return null;

				result = new PropertyBag();
				if ( dataObj != null )
					result.put("Units", dataObj);
				if ( infoProvider != null )
					result.put("InfoProvider", infoProvider);

				// Merges values saved by the last resolveParamPromptingResult into the matching
				// response units by name, creating any missing constraint or prompt constraint.
				// Saved values are copied only where the response has none, so server values win.
				// For example, if saved prompt P holds [1] and the response's P is empty, P gets
				// [1]; if the response's P holds [2], it stays [2].
				if ( promptingUnits != null && dataObj != null )
				{
					IPromptingUnits tempUnits = (IPromptingUnits) dataObj;
					int size = promptingUnits.size();
					for ( int j = 0; j < size; j++ )
					{
						IPromptingUnit requestUnit = (IPromptingUnit) promptingUnits.get(j);
						if ( requestUnit == null )
							continue;
						IPromptingUnit responseUnit = tempUnits.find(requestUnit.getName(), null);
						if ( responseUnit == null )
							continue;
						IPromptingUnitConstraint requestUnitConstraint = requestUnit.getConstraint();
						if ( requestUnitConstraint == null )
							continue;
						IPromptingUnitPromptConstraints requestPromptConstraints = requestUnitConstraint.getPromptConstraints();
						if ( requestPromptConstraints == null )
							continue;

						IPromptingUnitConstraint responseUnitConstraint = responseUnit.getConstraint();
						if ( responseUnitConstraint == null )
						{
							responseUnitConstraint = new PromptingUnitConstraint();
							responseUnit.setConstraint(responseUnitConstraint);
						}
						IPromptingUnitPromptConstraints responsePromptConstraints = responseUnitConstraint.getPromptConstraints();
						if ( responsePromptConstraints == null )
						{
							responsePromptConstraints = new PromptingUnitPromptConstraints();
							responseUnitConstraint.setPromptConstraints(responsePromptConstraints);
						}

						int pSize = requestPromptConstraints.size();
						for ( int i = 0; i < pSize; i++ )
						{
							IPromptingUnitPromptConstraint requestPromptConstraint = (IPromptingUnitPromptConstraint) requestPromptConstraints.get(i);
							if ( requestPromptConstraint == null )
								continue;
							String name = requestPromptConstraint.getPromptName();
							IPromptingUnitPromptConstraint responsePromptConstraint = responsePromptConstraints.find(name);
							if ( responsePromptConstraint == null )
							{
								responsePromptConstraint = new PromptingUnitPromptConstraint();
								responsePromptConstraint.setPromptName(name);
								responsePromptConstraints.add(responsePromptConstraint);
							}
							IValues responseValues = responsePromptConstraint.getCurrentValues();
							if ( responseValues == null || responseValues.size() == 0 )
								responsePromptConstraint.setCurrentValues(requestPromptConstraint.getCurrentValues());
						}
					}
				}
			}
			else
			{
				Object fields = null;
				if ( bag.containsKey("ParamFields") )
					fields = bag.get("ParamFields");
				if ( fields == null )
					return null;
				result = new PropertyBag();
				result.put("ParamFields", fields);
			}
		}
		catch ( Exception e )
		{
			// Any exception from the deserialization or merge, including a failed cast, is
			// rethrown as a ReportSDKException with the original as its cause.
			throw new ReportSDKException(-2147467259, "", e);
		}

		return result;
	}

	/**
	 * A null result returns null before any state is applied. Otherwise the state is applied, with
	 * parameter-field errors swallowed, and the result is serialized and sent to the server.
	 */
	public PropertyBag resolveParamPromptingResult(IPromptingRequestInfo promptingInfo, Object promptingResult) throws ReportSDKException
	{
		if ( promptingResult == null )
			return null;

		//first thing is we need to set the current systems state
		IReportStateInfo sti = promptingInfo.getReportStateInfo();
		if ( sti != null )
		{
			try
			{
				applyReportState(sti);
			}
			catch ( ReportSDKParameterFieldException pfExc )
			{
			}
		}

		//Save the promptingUnits to client;
		if ( promptingResult instanceof IPromptingResolveUnits )
		{
			IPromptingResolveUnits objUnits = (IPromptingResolveUnits) promptingResult;
			int size = objUnits.size();
			// The saved units are replaced only when the result is an IPromptingResolveUnits; any
			// other type leaves the previous units in place for resolveParamPromptingInfo.
			promptingUnits = new PromptingUnits();
			for ( int i = 0; i < size; i++ )
			{
				IPromptingResolveUnit objUnit = (IPromptingResolveUnit) objUnits.get(i);
				if ( objUnit == null )
					continue;
				IPromptingUnit unit = new PromptingUnit();
				unit.setName(objUnit.getName());
				IPromptingUnitConstraint constraint = new PromptingUnitConstraint();
				unit.setConstraint(constraint);
				IPromptingUnitPromptConstraints constraints = new PromptingUnitPromptConstraints();
				constraint.setPromptConstraints(constraints);
				IPromptGroup promptGroup = objUnit.getPromptGroup();
				// Only units with a prompt group are saved, each holding one constraint per prompt
				// with that prompt's name and values; units without a group are dropped.
				if ( promptGroup != null )
				{
					IPrompts prompts = promptGroup.getPrompts();
					int pSize = prompts.size();
					for ( int j = 0; j < pSize; j++ )
					{
						IPrompt prompt = (IPrompt) prompts.get(j);
						if ( prompt == null )
							continue;
						IPromptPickList pickList = prompt.getPickList();
						// Pick-list rows are removed from each prompt; only the prompt names and
						// values are kept in the saved constraints.
						if ( pickList != null )
							pickList.removeAllRows();
						IPromptingUnitPromptConstraint pconstraint = new PromptingUnitPromptConstraint();
						pconstraint.setPromptName(prompt.getName());
						pconstraint.setCurrentValues(prompt.getValues());

						constraints.add(pconstraint);
					}
					promptingUnits.add(unit);
				}

			}
		}

		//Send the result to the server
		PropertyBag bag = new PropertyBag();

		ByteArrayOutputStream bytesOutStream = new ByteArrayOutputStream();
		if ( bytesOutStream == null )
			ReportSDKException.throwReportSDKException(-2147215357, "");
		XMLObjectSerializer serializer = getXmlSerializer();

		try
		{
			// The result is cast to IXMLSerializable, so a result of another type throws
			// ClassCastException here. An IOException is turned into a ReportSDKException.
			serializer.save((IXMLSerializable) promptingResult, bytesOutStream);
			bytesOutStream.close();
		}
		catch ( IOException exc )
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		// The XML bytes are sent under the same Units key that resolveParamPromptingInfo reads
		// from its reply; the reply must be a PropertyBag.
		bag.put("Units", new ByteArray(bytesOutStream.toByteArray()));

		Object obj = sendRequest(288, bag);

		PropertyBag result = null;
		if ( obj instanceof PropertyBag )
		{
			result = (PropertyBag) obj;
		}
		else
			ReportSDKException.throwReportSDKException(-2147215357, "");

		return result;

	}

	/**
	 * Sends the units, info provider and option, and expects an IPromptingResult under the Result
	 * key of a PropertyBag reply. Any other reply shape raises PromptingException 15001 with the
	 * localized start-failure message. A ReportSDKException from sending is rethrown as
	 * PromptingException 15001 that keeps its message, or uses the localized default when the
	 * message is empty.
	 */
	public IPromptingResult startPrompting(IPromptingUnits origUnits, IPromptingInfoProvider prompingInfoProvider, IPromptingOption promptingOption) throws PromptingException
	{
		PropertyBag bag = new PropertyBag();
		bag.put("Units", origUnits);
		bag.put("InfoProvider", prompingInfoProvider);
		bag.put("Option", promptingOption);
		try
		{
			Object obj = sendRequest(285, bag);
			if ( !(obj instanceof PropertyBag) )
				PromptingException.throwPromptingException(15001, SDKResourceManager.getString("Error_StartPromptingFail", getLocale()));
			obj = ((PropertyBag) obj).get("Result");
			if ( !(obj instanceof IPromptingResult) )
				PromptingException.throwPromptingException(15001, SDKResourceManager.getString("Error_StartPromptingFail", getLocale()));
			return (IPromptingResult) obj;
		}
		catch ( ReportSDKException ex )
		{
			String errString = ex.getLocalizedMessage();
			if ( errString == null || errString.length() == 0 )
				errString = SDKResourceManager.getString("Error_StartPromptingFail", getLocale());
			PromptingException.throwPromptingException(15001, errString, ex);
		}
		return null;
	}

	/**
	 * Mirrors startPrompting for the feedback step, with its own request id, code 15002 and the
	 * process-failure message.
	 */
	public IPromptingResult processPrompting(IPromptingFeedback passBackInfo) throws PromptingException
	{
		PropertyBag bag = new PropertyBag();
		bag.put("Feedback", passBackInfo);
		try
		{
			Object obj = sendRequest(286, bag);
			if ( !(obj instanceof PropertyBag) )
				PromptingException.throwPromptingException(15002, SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale()));
			obj = ((PropertyBag) obj).get("Result");
			if ( !(obj instanceof IPromptingResult) )
				PromptingException.throwPromptingException(15002, SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale()));
			return (IPromptingResult) obj;
		}
		catch ( ReportSDKException ex )
		{
			String errString = ex.getLocalizedMessage();
			if ( errString == null || errString.length() == 0 )
				errString = SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale());
			PromptingException.throwPromptingException(15002, errString, ex);
		}
		return null;
	}

	/**
	 * Keeps every '-' and every digit and drops all other bytes, then parses the remaining text.
	 * For example, the bytes " 12 pages" give 12, and "-3" gives -3. If no digits remain,
	 * Integer.parseInt throws NumberFormatException.
	 */
	private int parseIntFromBytes(IByteArray bytes)
	{
		byte[] buf = bytes.getBytes();
		StringBuilder str = new StringBuilder();
		for ( byte b : buf )
		{
			if ( b == '-' ) // preserve the negative sign, if any
				str.append('-');
			else if ( b >= '0' && b <= '9' ) // keep the digits, strip the rest
				str.append(b - '0');
		}
		return Integer.parseInt(str.toString());
	}

	private IReportOptions reportOptions;
	private RowsetController rowsetController;
	private DatabaseController databaseController = null;
	private DataDefController dataDefController = null;
	private XMLObjectSerializer xmlSerializer = null;
	/**
	 * Written by resolveParamPromptingResult and read by the next resolveParamPromptingInfo call;
	 * stays null until a resolve-units result has been processed.
	 */
	private IPromptingUnits promptingUnits = null;
	private static final String startPromptingErrorKey = "Error_StartPromptingFail";
	private static final String processPromptingErrorKey = "Error_ProcessPromptingFail";

	/**
	 * Package-private, so instances are created inside the package, and the controllers and
	 * options are then supplied through the setters.
	 */
	ReportSource()
	{
	}
}
