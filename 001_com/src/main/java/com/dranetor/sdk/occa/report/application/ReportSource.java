/*
 * Serves report viewing, drilling, searching, exporting and prompting calls by turning each one
 * into a request to a remote agent and converting the reply. Public methods typically check rights
 * and push the caller's report state through applyReportState (database credentials, parameter
 * values, record, group and view-time selection formulas, interactive sorts). They then build a
 * FetchReportViewingRequest, FetchReportPartRequest, SearchReportRecordRequest or PropertyBag and
 * send it with a fixed numeric request ID through sendRequest. Byte-array replies are wrapped in
 * an InputStream or parsed into an int, and property-bag replies are unpacked into typed results.
 * The bound ReportClientDocument is shared state: it supplies report options, groups and sorts,
 * receives parameter values and interactive sort results while its built-in controllers are
 * disabled, and must be bound with setClientDocument before any method that reads it.
 */
package com.dranetor.sdk.occa.report.application;

import com.torvevia.sdk.erom.remoteagent.commands.SetDBCredentialCommand;
import com.torvevia.sdk.erom.remoteagent.commands.SetParameterValuesCommand;
import com.torvevia.sdk.erom.remoteagent.commands.SetSelectionFormulasCommand;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.FetchPageNumberFormat;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.SearchReportRecordRequest;
import com.dranetor.proxy.remoteagent.SearchReportRecordResult;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKInvalidParameterFieldCurrentValueException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.dranetor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IGetExportInfoRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IRequestContextBase;
import com.dranetor.sdk.occa.report.reportsource.ISortInfo;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;
import com.dranetor.sdk.occa.report.reportsource.TotallerNodeID;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Report source backed by a ReportClientDocument.
 */
public class ReportSource extends ReportController implements IReportSource, IAdvancedReportSource
{
    /**
     * Bound by setClientDocument and null until then, so any method that reads it, such as
     * getInitialReportPart, refresh, getReportTitle or the sort and parameter helpers, throws a
     * NullPointerException if called before binding.
     */
    private ReportClientDocument clientDocument;

    private XMLObjectSerializer xmlSerializer = null;

    /**
     * Constructs a ReportSource object.
     */
    ReportSource() {}

    /**
     * Bind this ReportSource object to the ReportClientDocument object.
     *
     * @param clientDocument the document to bind to.
     */
    void setClientDocument(final ReportClientDocument clientDocument)
    {
        // Only the reference is kept, so this source reads whatever state the document has at call
        // time, and its parameter and sort updates land in that same document.
        this.clientDocument = clientDocument;
    }
    
    /**
     * Turns a reply that holds a number as text into an int for findGroup, findText and
     * getLastPageNumber. Each byte from 48 to 57 adds the digit curByte - 48, byte 45 adds a minus
     * sign, and every other byte is dropped, so bytes 45, 49, 50 give "-12" and -12, while 49, 32,
     * 55 give "17".
     */
    private int parseIntegerBytes(final IByteArray intValue)
    {
        final StringBuffer sb = new StringBuffer();
        
        final byte[] rawBytes = intValue.getBytes();
        for (final byte curByte : rawBytes) {
            if (curByte == 45) { 
                sb.append('-');
            }
            else if ((curByte >= 48) && (curByte <= 57)) { 
                sb.append(curByte - 48);
            }
        }
        
        // Integer.parseInt throws NumberFormatException when nothing was kept (an empty reply or
        // one with only skipped bytes), when a minus sign comes after a digit, or when the digits
        // exceed the int range, for example eleven 9s.
        return Integer.parseInt(sb.toString());
    }

    /**
     * Disposes of any resources currently owned by this object.
     */
    public void dispose()
    {

    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#drillGraph
     */
    private ITotallerNodeID fetchTotallerNodeID(final IDrillDownRequestContext ctx, final int requestId) throws ReportSDKException
    {
        // Used by drillGraph with its request ID. A null context fails here, before any state is
        // sent or any request is built.
        if(ctx == null) throw new NullPointerException();        
        // The report state goes out before the drill request, so any credentials, parameters,
        // formulas and sorts it holds reach the server first. A null state is skipped inside
        // applyReportState.
        applyReportState(ctx.getReportStateInfo());        

        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        // A missing totaller node, or a node without a group path, falls back to an empty
        // GroupPath, so the request never carries a null group path.
        if(groupPath == null) groupPath = new GroupPath();                
        request.setGroupPath(groupPath);
        
        request.setParameterFields(emptyParameterFields());
        // Page number and x/y position are copied from the context unchanged.
        // applySubreportContext then adds the containing-report coordinates only when a subreport
        // context is present.
        request.setPageN(ctx.getPageNumber());
        request.setXOffset(ctx.getXPosition());
        request.setYOffset(ctx.getYPosition());
        applySubreportContext(ctx, request);

        final Object resultObj = sendRequest(requestId, request);        
        // A null reply returns null to the caller and a PropertyBag is unpacked by
        // toTotallerNodeID. Any other reply type raises a ReportSDKException with the error code
        // this class uses for every unexpected reply type.
        if(resultObj != null)
        {
            if(resultObj instanceof PropertyBag)
            {
                return toTotallerNodeID((PropertyBag)resultObj);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
        }
        return null;        
    }
    
    // drill a graph
    public ITotallerNodeID drillGraph(final IDrillDownRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        // Apart from the rights check, request ID 208 is the only thing this method adds to
        // fetchTotallerNodeID.
        return fetchTotallerNodeID(ctx, 208);        
    }
    
    // drill a report part
    public ITotallerNodeID drillReportPart(final IDrillReportPartRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        // Unlike drillGraph, the request is a FetchReportPartRequest built from report part IDs
        // plus x/y offsets and is sent as request 263. The reply is handled the same way: null
        // gives null, a bag gives a node ID, and anything else raises the unexpected-reply error.
        if(ctx == null) throw new NullPointerException();
        
        applyReportState(ctx.getReportStateInfo());
        
        // createDrillReportPartRequest copies bookmark, page, page size, search direction and
        // report part names, then adds the context's x and y offsets.
        final FetchReportPartRequest req = createDrillReportPartRequest(ctx);
        final Object resultObj = sendRequest(263, req);
        if(resultObj != null)
        {
            if(resultObj instanceof PropertyBag)
            {
                return toTotallerNodeID((PropertyBag)resultObj);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
        }
        return null;
    }

    /**
     * Make a ITotallerNodeID object out of a PropertyBag object.
     * @param pb a PropertyBag object.
     * @return a ITotallerNodeID object.
     */
    private ITotallerNodeID toTotallerNodeID(final PropertyBag pb)
    {
        // Every key is optional. A missing GroupName or GroupNamePath leaves that property unset,
        // and both are taken through toString, so any value type is accepted. GroupPath is used
        // only when it is an IGroupPath and is ignored otherwise.
        final TotallerNodeID tnID = new TotallerNodeID();
        Object obj;

        obj = pb.get("GroupName");
        if(obj != null) tnID.setGroupName(obj.toString());

        obj = pb.get("GroupNamePath");
        if(obj != null) tnID.setGroupNamePath(obj.toString());

        obj = pb.get("GroupPath");
        if(obj != null && obj instanceof IGroupPath) tnID.setGroupPath((IGroupPath)obj);

        return tnID;
    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#export
     */
    public InputStream export(final IExportOptions options, final IRequestContext ctx) throws ReportSDKException
    {
        // Both export overloads set useDefault on a concrete ExportOptions before delegating, so
        // exportToStream copies true into the request's useDefaultExportOptions. Other
        // IExportOptions implementations go through without that flag.
        if(options instanceof ExportOptions) ((ExportOptions)options).setUseDefault(true);
        return exportToStream(options, ctx, null);
    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#export(IExportOptions,IRequestContext,OutputStream)
     */
    public void export(final IExportOptions options, final IRequestContext ctx, final OutputStream outStream) throws ReportSDKException
    {
        if(options instanceof ExportOptions) ((ExportOptions)options).setUseDefault(true);
        // The value returned by exportToStream is not used here. With a non-null outStream the
        // bytes are written to that stream and null is returned anyway.
        exportToStream(options, ctx, outStream);
    }

    /**
     * Package-private core of both export overloads. Export rights are checked first, and context
     * must be non-null because its report state is read and applied before the request is built.
     */
    InputStream exportToStream(final IExportOptions options, final IRequestContext context, final OutputStream outStream) throws ReportSDKException
    {
        checkExportRights();
        applyReportState(context.getReportStateInfo());
        
        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        
        // The export format travels as the enum's numeric value. The group path comes from
        // getGroupPath, which falls back to an empty path.
        request.setExportFormat(options.getExportFormatType().value());
        request.setGroupPath(getGroupPath(context));
        request.setParameterFields(emptyParameterFields());
        applySubreportContext(context, request);
        
        IExportFormatOptions formatOptions = (IExportFormatOptions)options.getFormatOptions();
        
        // Format options, when present, run their own validity check against this source's locale
        // before any request is sent. Null options skip the check and are sent as null.
        if(formatOptions != null)
        {
            formatOptions.checkValidity(getLocale());
        }
        
        request.setExportFormatOptions(formatOptions);

        // Only a concrete ExportOptions carries the useDefault flag. For any other implementation,
        // the request's setting is left as the request object starts out.
        if (options instanceof ExportOptions) {
            request.setUseDefaultExportOptions(((ExportOptions)options).getUseDefault());
        }
        
        // if we're exporting to an outputstream, tell the server
        request.setExportOutputStream(outStream);
        
        // send request
        final Object resultObj = sendRequest(134, request);
        
        // if result object is non-null, assume that it's the byte array of the export
        if(null != resultObj)
        {
            try
            {
                // The cast sits inside the try, so a reply that is not an IByteArray becomes a
                // ReportSDKException instead of an escaping ClassCastException.
                final byte[] bytes = ((IByteArray)resultObj).getBytes();
                // With an output stream the bytes are written there and null is returned. Without
                // one they are wrapped in a ByteArrayInputStream. A null reply skips both and also
                // returns null.
                if (outStream != null)
                {
                    outStream.write(bytes);
                    return null;
                }
                else
                {
                    return new ByteArrayInputStream(bytes);
                }
            }
            // if what we get is not expected type, raise error
            catch(IOException ioe)
            {
                // A write failure on the caller's stream is reported with the same error code as a
                // wrong reply type, and the IOException itself is not attached.
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
            catch (ClassCastException e) 
            {
                ReportSDKException.throwReportSDKException(-2147215357, "");                
            }
        }
        return null;   
    }

    /**
     * Extract the group path from a request context.
     * @param ctx the request context from which to extract the group path.
     * @return an IGroupPath object: when <code>ctx</code> contains a totaller node id,
     * return the group path from the totaller node id; otherwise, return an empty
     * group path.
     */
    private static final IGroupPath getGroupPath(final IRequestContext ctx)
    {
        // Same fallback as the inline code in the viewing methods: a null totaller node and a node
        // with a null group path both yield a new empty GroupPath.
        final ITotallerNodeID tnID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(tnID != null) groupPath = tnID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();
        return groupPath;
    }

    /**
     * Create a FetchReportPartRequest object from a IDrillReportPartRequestContext object.
     * @param ctx a IDrillReportPartRequestContext context.
     * @return a FetchReportPartRequest object.
     * @throws ReportSDKException 
     */
    private FetchReportPartRequest createDrillReportPartRequest(final IDrillReportPartRequestContext ctx) throws ReportSDKException
    {
        // A null context is rejected before createReportPartRequest, which would also reject it.
        if(ctx == null) throw new NullPointerException();
        
        FetchReportPartRequest request = createReportPartRequest(ctx);
        if(request == null) ReportSDKException.throwReportSDKException(-2147215357, "");
        
        // The offsets are added after the shared part-request fields and are the only
        // drill-specific values in the request.
        request.setXOffset(ctx.getXOffset());
        request.setYOffset(ctx.getYOffset());
        return request;
    }
    
    /**
     * Create a FetchReportPartRequest from a IReportPartRequestContext object.
     * @param ctx a IReportPartRequestContext object.
     * @return a FetchReportPartRequest object.
     */
    FetchReportPartRequest createReportPartRequest(final IReportPartRequestContext ctx)
    {
        // Shared by getReportParts and createDrillReportPartRequest. Bookmark, search direction,
        // page number and page size are copied as given. Report part IDs add a data context and an
        // object-name list only when there is at least one ID; otherwise neither is set.
        if(ctx == null) throw new NullPointerException();
        
        final FetchReportPartRequest request = new FetchReportPartRequest();
        final String bookmark = ctx.getBookmark();
        request.setBookmarkDataContext(bookmark);        
        request.setIsSearchForward(ctx.getIsSearchForward());
        request.setPageNumber(ctx.getPageNumber());
        
        request.setPageSize(ctx.getPageSize());        
        
        final ReportPartIDs rptPartIDs = ctx.getReportPartIDs();
        if(rptPartIDs != null)
        {
            final int rptPartCount = rptPartIDs.size();
            if(rptPartCount > 0)
            {
                final String SEMICOLON = ";";
                // Use the first data context for the whole request.
                final IReportPartID id = rptPartIDs.getReportPartID(0);
                final String dataContext = id.getDataContext();
                request.setDataContext(dataContext);
                // The first name is used as it is, even when empty, and later names are appended
                // after a semicolon only when non-empty. IDs named A, an empty name and B give
                // "A;B".
                String objNames = id.getName();
                for(int i = 1; i < rptPartCount; i++)
                {
                    final String name = rptPartIDs.getReportPartID(i).getName();            
                    if(name.length() > 0)
                    {
                        objNames += SEMICOLON + name;
                    }
                }
                request.setObjectNames(objNames);
            }
        }
        return request;
    }

    /**
     * Applied a request context to a FetchReportViewingRequest object, if the request
     * context has a subreport request context.
     * @param ctx the request context to be applied.
     * @param request the FetchReportViewingRequest object to which to apply.
     */
    private void applySubreportContext(final IRequestContext ctx, final FetchReportViewingRequest request)
    {
        // Leaves the request untouched for a main-report context. With a subreport context it
        // copies the containing page number, x/y offsets, subreport name and print record number,
        // and takes the containing group path and name from the subreport context's totaller node.
        final ISubreportRequestContext subreportCtx = ctx.getSubreportRequestContext();
        if(subreportCtx != null)
        {
            request.setContainingPageN(subreportCtx.getPageNumber());
            IGroupPath containingGroupPath = null;
            final ITotallerNodeID tnID = subreportCtx.getTotallerNodeID();
            if(tnID != null) containingGroupPath = tnID.getGroupPath();
            // Without a totaller node, the containing group path becomes an empty GroupPath and
            // the group name an empty string. With a node, its group name is passed on as
            // returned.
            if(containingGroupPath == null)containingGroupPath = new GroupPath();
            request.setContainingGroupPath(containingGroupPath);                
            String containingGroupName = "";
            if(tnID != null) containingGroupName = tnID.getGroupName();
            request.setContainingGroupName(containingGroupName);                
            request.setSubreportName(subreportCtx.getSubreportName());
            request.setContainingXOffset(subreportCtx.getXOffset());
            request.setContainingYOffset(subreportCtx.getYOffset());
            request.setSubreportPrintRecordNumber(subreportCtx.getPrintRecordNumber());
        }     
    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#findGroup
     */
    public int findGroup(final IFindGroupRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        if(ctx == null) throw new NullPointerException();
        
        applyReportState(ctx.getReportStateInfo());
        
        // Two group paths are involved: the current view's path from the totaller node, which
        // defaults to empty, and the target group taken from the context's group path and sent as
        // the search path.
        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();            
        request.setGroupPath(groupPath);
        request.setParameterFields(emptyParameterFields());
        // the group path of the group to search for
        request.setSearchPath(ctx.getGroupPath());
        
        // findText and getLastPageNumber request the same RAW page number format, and all three
        // replies are parsed by parseIntegerBytes.
        request.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);                    

        applySubreportContext(ctx, request);
        
        final Object resultObj = sendRequest(130, request);   
        
        // A null reply fails the instanceof test and so is reported as an error, unlike the drill
        // methods, which return null for it.
        if(resultObj instanceof IByteArray)
        {
            return parseIntegerBytes((IByteArray)resultObj);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return 0;
    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#findText
     */
    public int findText(final IFindTextRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        if(ctx == null) throw new NullPointerException();
        applyReportState(ctx.getReportStateInfo());
        
        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();
        request.setGroupPath(groupPath);
        request.setParameterFields(emptyParameterFields());
        // The search starts from the context's page number with the given text. The direction flag
        // is true only for SearchMode.forward, and any other mode sends false.
        request.setPageN(ctx.getPageNumber());
        request.setSearchString(ctx.getText());
        request.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);
        request.setSearchForward(ctx.getSearchDirection() == SearchMode.forward);
        applySubreportContext(ctx, request);
        // Request 132. The reply is parsed like findGroup's, and a null or non-byte reply raises
        // the unexpected-reply error.
        final Object resultObj = sendRequest(132, request);

        if(resultObj instanceof IByteArray)
        {
            return parseIntegerBytes((IByteArray)resultObj);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return 0;
    }

    /**
     * @see ReportController#dispatchEvent
     */
    @Override
    void dispatchEvent(final ControllerEventType target, final EventObject event) throws ReportSDKException
    {
        
    }

    /**
     * Names the factory class as a fixed string. Nothing here loads the class or checks that it
     * exists.
     */
    public String getClassFactoryName()
    {
        return "com.dranetor.sdk.occa.report.application.RASReportSourceFactory";
    }

    /**
     * Builds the starting report parts from the document's report options. The initial part name
     * may list several parts separated by semicolons, and every resulting ID gets the same initial
     * data context: "Chart1;Table2" with context D gives two IDs, both with D.
     */
    public ReportPartIDs getInitialReportPart() throws ReportSDKException
    {
        checkDefaultRights();
        
        final IReportOptions reportOptions = clientDocument.getReportOptions();
        if(reportOptions != null)
        {
            final String IDString = reportOptions.getInitialReportPartName();
            // Null options, a null name or an empty name all return null rather than an empty
            // collection. StringTokenizer skips empty tokens, so "A;;B" yields just A and B.
            if((IDString != null) && (IDString.length() > 0))
            {
                final ReportPartIDs ids = new ReportPartIDs();
                final StringTokenizer stringTokenizer = new StringTokenizer(IDString, ";");
                while(stringTokenizer.hasMoreTokens())
                {
                    final ReportPartID id = new ReportPartID();
                    id.setName(stringTokenizer.nextToken());
                    id.setDataContext(reportOptions.getInitialDataContext());
                    ids.add(id);                    
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * The context is ignored. The result is the same as getInitialReportPart, including its rights
     * check.
     */
    public ReportPartIDs getInitialReportPartEx(final IRequestContextBase ctx) throws ReportSDKExceptionBase
    {
        return getInitialReportPart();
    }    

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#getLastPageNumber
     */
    public int getLastPageNumber(final IRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        // Same request as findGroup and findText but without a search target or page number. The
        // reply to request 131 is parsed into an int by parseIntegerBytes.
        if(ctx == null) throw new NullPointerException();
        
        applyReportState(ctx.getReportStateInfo());
        
        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();
        request.setGroupPath(groupPath);
        request.setParameterFields(emptyParameterFields());
        request.setFetchPageNumberFormat(FetchPageNumberFormat.RAW);
        applySubreportContext(ctx, request);
        final Object resultObj = sendRequest(131, request);
        
        if(resultObj instanceof IByteArray)
        {
            return parseIntegerBytes((IByteArray)resultObj);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return 0;        
    }

    /**
     * @see com.dranetor.sdk.occa.report.reportsource.IReportSource#getPage
     */
    public InputStream getPage(final IPageRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        if(ctx == null) throw new NullPointerException();
        
        // Builds a viewing request for one page from the current group path (empty by default),
        // the context's page number, any subreport coordinates and the client capability, and
        // sends it as request 128.
        applyReportState(ctx.getReportStateInfo());
        
        final FetchReportViewingRequest request = new FetchReportViewingRequest();
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();
        request.setGroupPath(groupPath);
        request.setParameterFields(emptyParameterFields());
        // Set the page number field in the request.
        request.setPageN(ctx.getPageNumber());
        applySubreportContext(ctx, request);
        request.setClientCapability(ctx.getClientCapability());
        final Object resultObj = sendRequest(128, request);
        
        // The page bytes are wrapped in a ByteArrayInputStream. A null or non-byte reply raises
        // the unexpected-reply error instead of returning an empty stream.
        if(resultObj instanceof IByteArray)
        {
            final byte[] bytes = ((IByteArray)resultObj).getBytes();
            return new ByteArrayInputStream(bytes);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return null;
    }

    /**
     * Every viewing request in this class takes its parameter fields from here. Parameter values
     * reach the server separately, through the SetParameterValuesCommand requests that
     * applyParameterFields sends.
     */
    private Fields emptyParameterFields() throws ReportSDKException
    {
        // No parameter fields are sent with the request.
        return null;
    }


    /**
     * The context is optional. With null, no state is applied and buildPromptBag supplies
     * All=false, IncludeOndemandSubreport=true and an empty report name.
     */
    public ConnectionInfos getPromptDatabaseLogOnInfos(final IPromptingRequestInfo ctx) throws ReportSDKException
    {
        if(ctx != null)
        {
            applyReportState(ctx.getReportStateInfo());
        }

        return getConnectionInfos(buildPromptBag(ctx));
    }

    /**
     * Each key is optional and falls back to a default when absent: All true,
     * IncludeOndemandSubreport false, IncludeMetaDataSubConnections true, IncludeOlapConnections
     * true and ReportName empty. A null bag uses all the defaults. The resolved values are sent as
     * request 212, and the reply's collections are merged into one ConnectionInfos.
     */
    ConnectionInfos getConnectionInfos(final PropertyBag requestBag) throws ReportSDKException
    {
        boolean includeOndemandSubreport;
        boolean includeMetaDataSubConnections;
        boolean all;
        boolean includeOlapConnections;
        String subreportName;
        Boolean value;

        if(requestBag != null)
        {
            all = true;
            // Values are cast straight to Boolean or String, so a key that is present with another
            // type throws ClassCastException.
            value = (Boolean)requestBag.get("All");
            if(value != null) all = value.booleanValue();
            
            includeOndemandSubreport = false;
            value = (Boolean)requestBag.get("IncludeOndemandSubreport");
            if(value != null) includeOndemandSubreport = value.booleanValue();
            
            includeMetaDataSubConnections = true;
            value = (Boolean)requestBag.get("IncludeMetaDataSubConnections");
            if(value != null) includeMetaDataSubConnections = value.booleanValue();

            includeOlapConnections = true;
            value = (Boolean)requestBag.get("IncludeOlapConnections");
            if(value != null) includeOlapConnections = value.booleanValue();

            subreportName = "";
            final String subreportNameTmp = (String)requestBag.get("ReportName");
            if(subreportNameTmp != null) subreportName = subreportNameTmp;                
        }
        else
        {
            all = true;            
            includeOndemandSubreport = false;
            subreportName = "";
            includeMetaDataSubConnections = true;
            includeOlapConnections = true;
        }

        final ConnectionInfos ids = new ConnectionInfos();
        
        final PropertyBag pb = new PropertyBag();                               
        // SubreportOnly is always sent as false. The other entries echo the values resolved above.
        pb.putBooleanValue("SubreportOnly", false);
        pb.putBooleanValue("All", all);
        pb.putBooleanValue("IncludeOndemandSubreport", includeOndemandSubreport);
        pb.put("ReportName", subreportName);
        pb.putBooleanValue("IncludeMetaDataSubConnectionInfos", includeMetaDataSubConnections);
        pb.putBooleanValue("IncludeOlapConnections", includeOlapConnections);
        
        // The reply bag may hold three collections: the main connection infos, the meta data
        // sub-connection infos and the OLAP connection infos. Any of them may be absent.
        final PropertyBag rader = (PropertyBag)sendRequest(212,0,pb).getResultObj();
        final ConnectionInfos infos = (ConnectionInfos)rader.get("ConnInfos");
        final ConnectionInfos metaDataConnectionInfos = (ConnectionInfos)rader.get("MetaDataSubConnectionInfos");
        final ConnectionInfos olapConnectionInfos = (ConnectionInfos)rader.get("OlapConnectionInfos");

        // The appends run in the order main, meta data, OLAP, all through this one
        // physical-connection filter instance.
        final DatabaseController.CPhysicalConnectionInfoFilter filter = new DatabaseController.CPhysicalConnectionInfoFilter();
        if (infos != null)
        {
            DatabaseController.appendConnectionInfos(infos, ids, filter);
        }        
        // Meta data and OLAP infos are added only when their flags are true. buildPromptBag never
        // sets those keys, so calls from getPromptDatabaseLogOnInfos include both whenever the
        // reply has them.
        if (includeMetaDataSubConnections)
        {
            if (metaDataConnectionInfos != null)
            {            
                DatabaseController.appendConnectionInfos(metaDataConnectionInfos, ids, filter);
            }
        }
        if (includeOlapConnections)
        {
            if (olapConnectionInfos != null)
            {            
                DatabaseController.appendConnectionInfos(olapConnectionInfos, ids, filter);            
            }
        }
                
        return ids;
    }

    public Fields<IParameterField> getPromptParameterFields(final IPromptingRequestInfo ctx) throws ReportSDKException
    {
        // Any other ReportSDKException propagates. When a parameter field error is swallowed, the
        // selection formulas and sorts of the same state are not sent, because applyReportState
        // stops at applyParameterFields.
        try
        {
            if(ctx != null)
            {
                applyReportState(ctx.getReportStateInfo());
            }
        }
        catch(ReportSDKParameterFieldException e)
        {
            // Parameter field errors are ignored here.
        }        
        return toParameterFields(buildPromptBag(ctx));
    }

    /**
     * Resolves a PromptOption from requestBag, asks the server for parameter infos with request
     * 211, and copies the ParameterFields of every info bag in the reply into one Fields list.
     */
    private Fields<IParameterField> toParameterFields(final PropertyBag requestBag) throws ReportSDKException
    {
        PromptOption options;
        boolean mainOnly;
        boolean includeOndemandSubreport;
        String subreportName;
        Boolean value;

        // An explicit "All" key overrides "Options". Without either key, the default is
        // PromptOption.ALL.
        if(requestBag != null)
        {
            value = (Boolean)requestBag.get("All");
            if(value != null)
            {
                // From getPromptParameterFields the bag always carries All, set by buildPromptBag,
                // so true gives ALL and false gives ONLY_ALLOW_NULL.
                options = value.booleanValue() ? PromptOption.ALL : PromptOption.ONLY_ALLOW_NULL;
            }
            else
            {
                options = (PromptOption)requestBag.get("Options");
                if(options == null) options = PromptOption.ALL;
            }

            includeOndemandSubreport = false;
            value = (Boolean)requestBag.get("IncludeOndemandSubreport");
            if(value != null) includeOndemandSubreport = value.booleanValue();

            subreportName = (String)requestBag.get("ReportName");
            if(subreportName == null) subreportName = "";
        }
        else
        {
            options = PromptOption.ALL;
            includeOndemandSubreport = false;
            subreportName = "";
        }

        final Fields<IParameterField> parameterFields = new Fields<IParameterField>();

        // ONLY_ALLOW_NULL and ONLY_USED send All=false, and every other option sends All=true.
        mainOnly = !(options == PromptOption.ONLY_ALLOW_NULL || options == PromptOption.ONLY_USED);
        // ReportName and IncludeOndemandSubreport are passed through unchanged. A missing report
        // name was already turned into an empty string above.
        final PropertyBag requestPacket = new PropertyBag();
        requestPacket.putBooleanValue("All", mainOnly);
        requestPacket.put("ReportName", subreportName);
        requestPacket.putBooleanValue("IncludeOndemandSubreport", includeOndemandSubreport);

        final PropertyBag rader = (PropertyBag)sendRequest(211,0,requestPacket).getResultObj();
        final PropertyBags panelInfos = (PropertyBags)rader.get("ParameterInfos");

        ICopyFieldFilter parameterFieldsToSkip = null;
        // Only ONLY_ALLOW_NULL filters the copy, keeping the fields without a current value. A
        // null filter means every field is copied.
        if(options == PromptOption.ONLY_ALLOW_NULL)
        {
            parameterFieldsToSkip = new ParameterFieldNoValueFilter();
        }

        // The ParameterFields of each info bag are copied into the single result list in reply
        // order, through the filter chosen above.
        final int infoCount = panelInfos.size();
        Fields prompts;

        for(int i=0;i<infoCount; i++)
        {
            prompts = (Fields)panelInfos.get(i).get("ParameterFields");
            ParameterFieldController.copyFields(parameterFields, prompts, parameterFieldsToSkip);
        }

        return parameterFields;
    }

    /**
     * Checks interactive sort infos against the document before they are sent. With 2 groups and 3
     * sorts there is a record sort, so group numbers -1, 0 and 1 are accepted. With 2 groups and 2
     * sorts, only 0 and 1 are.
     */
    private boolean isValidSortInfos(final SortInfos sortInfos) throws ReportSDKException
    {
        //empty is a legal input
        if ((sortInfos == null) || (sortInfos.size() == 0))
        {
            return true;
        }

        // The input may not have more items than the report's sorts
        final Sorts sorts = clientDocument.getDataDefController().getDataDefinition().getSorts();
        // More sort infos than the report has sorts, or a report with no sort collection, fails at
        // once.
        if (sorts == null || sorts.size() < sortInfos.size()) return false;

        final int groupCount = clientDocument.getDataDefController().getDataDefinition().getGroups().size();
        final boolean hasRecordSort = (sorts.size() - groupCount) > 0;

        SortDirection curSortDirection;

        final int numberOfSorts = sortInfos.size();
        for (int i = 0; i < numberOfSorts; i++)
        {
            final ISortInfo sortInfo = sortInfos.getSortInfo(i);

            // make sure all orders are either ascending or descending: can't be none
            curSortDirection = sortInfo.getSortDirection();
            // Only ascending and descending pass. Any other direction fails the whole set.
            if ((curSortDirection != SortDirection.ascendingOrder) && (curSortDirection != SortDirection.descendingOrder))
                return false;

            // Group number is valid either within the set of numbers of groups
            // in the report (which go from 0 to (groups - 1) and within the set:
            // -1 for record sort

            final int groupNumber = sortInfo.getGroupNumber();
            if (hasRecordSort)
            {
                if(groupNumber < -1 || groupNumber > groupCount - 1) return false;
            }
            else
            {
                if(groupNumber < 0 || groupNumber > groupCount - 1) return false;
            }

            // The last entry has no later entry to compare with, so the duplicate scan stops here.
            if (i == numberOfSorts - 1) break;

            // make sure no sort info is duplicated

            int compareInt;
            // Each pair is compared once, each entry against the entries after it. Infos with
            // group numbers 0, -1, 0 fail because entries 0 and 2 match.
            for (int j = i + 1; j < numberOfSorts; j++)
            {
                compareInt = sortInfos.getSortInfo(j).getGroupNumber();

                if(groupNumber == compareInt) return false;
            }
        }

        return true;
    }

    // Applies the direction and sort field of each new group sort to the
    // matching group of the document.
    //
    // @param newSorts the new sorts, group sorts first
    // @throws ReportSDKException if there are fewer new sorts than groups, or a
    //							sort field differs and is not a summary field
    private void applySortOrder(final Sorts newSorts) throws ReportSDKException
    {
        // Rewrites each group's sort in place from the first groupCount entries of newSorts. The
        // direction is always copied, and the sort field is changed only when its formula form
        // differs.
        this.clientDocument.disableBuiltinControllers();

        //set the sort order for group sorting
        Groups groups = null;
        groups = clientDocument.getDataDefController().getDataDefinition().getGroups();

        // newSorts must list the group sorts first, in group order. A set with fewer entries than
        // groups throws before any group is changed.
        final int groupCount = groups.size();

        // must be AT LEAST as many sorts here as groups
        // however there can be more since there can also be record sorts as well
        if (newSorts.size() < groupCount) throw new ReportSDKException(-2147213300, null);

        ISort oldSort;
        ISort newSort;
        IField oldSortField;
        IField newSortField;
        IField corrField;

        for (int i = 0; i < groupCount; i++)
        {
            oldSort = groups.getGroup(i).getSort();
            oldSortField = oldSort.getSortField();

            newSort = newSorts.getSort(i);
            newSortField = newSort.getSortField();

            // The direction is copied even when the two fields match.
            oldSort.setDirection(newSort.getDirection());

            // Formula forms are compared without regard to case, so forms that differ only in
            // letter case keep the old field.
            if (!oldSortField.getFormulaForm().equalsIgnoreCase(newSortField.getFormulaForm()))
            {
                //If this condition is true and newSortField is not a summary field,
                //then this report is invalid.  It's not possible that only the summary
                //field used for summary and group can differ
                if (!(newSortField instanceof ISummaryField))
                    throw new ReportSDKException(-2147213309, null);

                // A differing summary field is replaced by the document's own field with the same
                // formula form when one exists, so the sort refers to the document's object.
                // Otherwise the field object from the reply is used directly.
                corrField = clientDocument.getDataDefController().findFieldByFormulaForm(newSortField.getFormulaForm());
                if (corrField != null) oldSort.setSortField(corrField);
                else oldSort.setSortField(newSortField);
            }
        }

        clientDocument.enableBuiltinControllers();
    }

    // The record sorts are replaced separately: the new sorts after the group
    // sorts become the document's record sorts, provided their number matches
    // the existing number of record sorts.
    private void applyRecordSorts(final Sorts newSorts) throws ReportSDKException
    {
        // set the sort order for record sorting
        this.clientDocument.disableBuiltinControllers();

        // Replaces the document's record sorts with the entries of newSorts from index groupCount
        // onwards. The counts must match: with 2 groups, 4 new sorts and 2 existing record sorts,
        // entries 2 and 3 replace them, while 3 existing record sorts would throw.
        final int groupCount = clientDocument.getDataDefController().getDataDefinition().getGroups().size();
        //If the new collection of sorts is missing at least one group sort
        //then applySortOrder will have thrown an exception.  At this point
        //there is no special handling required for group sorts

        final Sorts oldRecordSorts = clientDocument.getDataDefController().getDataDefinition().getRecordSorts();
        if (oldRecordSorts.size() != newSorts.size() - groupCount) throw new ReportSDKException(-2147213300, null);

        // Clearing happens only after the size check, so a mismatch leaves the old record sorts
        // intact.
        oldRecordSorts.clear();

        final int newSortSize = newSorts.size();

        for (int i = groupCount; i < newSortSize; i++)
        {
            oldRecordSorts.add(newSorts.get(i));
        }

        this.clientDocument.enableBuiltinControllers();
    }

    /**
     * Validates the infos locally, sends them as request 400 and applies the returned Sorts to the
     * document. A null or empty set does nothing. An invalid set raises a localized error before
     * anything is sent.
     */
    private void applyInteractiveSorts(final SortInfos sortInfos) throws ReportSDKException
    {
        if (sortInfos == null || sortInfos.size() == 0)
            return;

        if (!isValidSortInfos(sortInfos))
        {
            final String errorMsg = SDKResourceManager.getString("Error_InvalidInteractiveSort", getLocale());
            ReportSDKException.throwReportSDKException(-2147213300, errorMsg);
        }

        final Object resultObj = sendRequest(400, sortInfos);


        // With a null reply the document is left as it was: no sorts change and it is not marked
        // modified.
        if (resultObj == null) return;

        // The assert runs only when assertions are enabled. Otherwise a wrong reply type shows up
        // as a ClassCastException on the next line.
        assert (resultObj instanceof Sorts);
        final Sorts sorts = (Sorts)resultObj;

        this.clientDocument.disableBuiltinControllers();
        // applySortOrder rejects a set shorter than the group count, and applyRecordSorts then
        // treats the remaining entries as record sorts. The sort collection is rebuilt and the
        // document marked modified only after both succeed.
        applySortOrder(sorts);
        applyRecordSorts(sorts);
        ((DataDefinition)this.clientDocument.getDataDefController().getDataDefinition()).rebuildSortCollection();
        this.clientDocument.setIsModifiedUntilSaved();
        this.clientDocument.enableBuiltinControllers();
    }

    /**
     * Asks the server for the current interactive sort state with request 402 and no input. A null
     * reply returns null, and a reply of another type throws ClassCastException.
     */
    private SortInfos getInteractiveSortInfos() throws ReportSDKException
    {
        checkDefaultRights();
        
        final Object resultObj = sendRequest(402, null);
        if (resultObj == null) return null;

        return (SortInfos)resultObj;
    }

    /**
     * Builds the bag read by getConnectionInfos and toParameterFields. All three keys are always
     * present. A null promptingInfo gives All=false, IncludeOndemandSubreport=true and an empty
     * ReportName, and a null report name from promptingInfo also becomes empty.
     */
    PropertyBag buildPromptBag(final IPromptingRequestInfo promptingInfo)
    {
        final PropertyBag pb = new PropertyBag();

        boolean all = false;
        boolean includeOndemandSubreport = true;
        String reportName = null;

        if (promptingInfo != null)
        {
            all = promptingInfo.getAll();
            includeOndemandSubreport = promptingInfo.getIncludeOndemandSubreport();
            reportName = promptingInfo.getReportName();
        }
        if (reportName == null)
        {
            reportName = "";
        }

        pb.put("All", all ? Boolean.TRUE : Boolean.FALSE);
        pb.put("IncludeOndemandSubreport", includeOndemandSubreport ? Boolean.TRUE : Boolean.FALSE);
        pb.put("ReportName", reportName);

        return pb;
    }


    /**
     * Gets the ReportInfo
     */
    public ReportInfo getReportInfo(final IRequestContextBase ctx) throws ReportSDKException
    {
        // Collects the current state instead of applying one: connection infos and parameter
        // fields with All and IncludeOndemandSubreport both true and an empty report name, then
        // the record filter text and the interactive sorts, then the page size from request 267.
        final IReportStateInfo stateInfo = new ReportStateInfo();
        final ReportInfo reportInfo = new ReportInfo();

        // Use the current report state.
        final IPromptingRequestInfo promptInfo = new PromptingRequestInfo();
        promptInfo.setAll(true);
        promptInfo.setIncludeOndemandSubreport(true);
        promptInfo.setReportName("");

        // getPromptDatabaseLogOnInfos and getPromptParameterFields each apply promptInfo's report
        // state when it has one and then send their own requests. The local stateInfo is only
        // filled in here and is never applied.
        final ConnectionInfos connectionInfos = getPromptDatabaseLogOnInfos(promptInfo);

        final Fields parameterFields = getPromptParameterFields(promptInfo);

        // The record filter text is computed from the document's data definition, not fetched from
        // the server.
        stateInfo.setDatabaseLogOnInfos(connectionInfos);
        stateInfo.setParameterFields(parameterFields);
        // Get the current selection formula.
        stateInfo.setSelectionFormula(clientDocument.getDataDefController().getDataDefinition().getRecordFilter().computeText());

        // Get the current interacive sort state.
        stateInfo.setInteractiveSortInfos(getInteractiveSortInfos());
        reportInfo.setReportStateInfo(stateInfo);

        // get page information
        // remote call
        final Object resultObj = sendRequest(267, null);
        // PageWidth and PageHeight are unboxed from Integer values in the reply bag. A reply that
        // is not a bag raises the unexpected-reply error.
        if(resultObj instanceof PropertyBag)
        {
            final PropertyBag bag = (PropertyBag)resultObj;
            final int pageWidth = ((Integer)bag.get("PageWidth")).intValue();
            final int pageHeight = ((Integer)bag.get("PageHeight")).intValue();
            reportInfo.setPageWidth(pageWidth);
            reportInfo.setPageHeight(pageHeight);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        return reportInfo;
    }

    public InputStream getReportParts(final IReportPartRequestContext ctx) throws ReportSDKException
    {
        // Returns the raw bytes of the requested report parts. The request from
        // createReportPartRequest gets the client capability and is sent as request 262, and a
        // byte reply is wrapped in a stream.
        checkDefaultRights();
                
        if(ctx == null) throw new NullPointerException();               
        applyReportState(ctx.getReportStateInfo());        

        final FetchReportPartRequest request = createReportPartRequest(ctx);         
        request.setClientCapability(ctx.getClientCapability());
        final Object resultObj = sendRequest(262, request);  
                
        if(resultObj instanceof IByteArray)
        {
            final byte[] bytes = ((IByteArray)resultObj).getBytes();
            return new ByteArrayInputStream(bytes); 
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return null;
    }


    public InputStream getTotaller(final ITotallerRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        
        if(ctx == null) throw new NullPointerException();

        applyReportState(ctx.getReportStateInfo());                 
        final FetchReportViewingRequest request = new FetchReportViewingRequest();   
        final ITotallerNodeID totallerID = ctx.getTotallerNodeID();
        IGroupPath groupPath = null;
        if(totallerID != null) groupPath = totallerID.getGroupPath();
        if(groupPath == null) groupPath = new GroupPath();
        request.setGroupPath(groupPath);
        request.setParameterFields(emptyParameterFields());        
        // The root of the totaller branch comes from the context, separately from the current
        // group path, which defaults to empty.
        request.setTotallerBranch(ctx.getRootGroupPath());
        final ArrayList nodeMaxes = ctx.getMaxNodeCounts();
        IGroupPath maxNodes = null;
        // Per-level node limits are packed into a GroupPath of numbers in list order, so limits 10
        // and 5 become a path holding 10 then 5. A null or empty list sends no limit, and a
        // non-Number element throws ClassCastException.
        if(nodeMaxes != null && nodeMaxes.size() > 0)
        {
            maxNodes = new GroupPath();
            for(int i = 0; i < nodeMaxes.size(); i++)
            {
                maxNodes.add((Number)nodeMaxes.get(i));
            }
            request.setMaxNodes(maxNodes);
        }
        // The number of levels below the root and the first child number are copied unchanged. The
        // byte reply to request 129 becomes the returned stream.
        request.setNumberOfLevelPastRoot(ctx.getNumberLevelsPastRoot());
        request.setStartChildNumber(ctx.getStartingChildNumber());

        applySubreportContext(ctx, request);
        final Object resultObj = sendRequest(129, request);        

        if(resultObj instanceof IByteArray)
        {
            final byte[] bytes = ((IByteArray)resultObj).getBytes();
            return new ByteArrayInputStream(bytes);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        } 
        return null; 
    }


    public Alerts getTriggeredAlerts(final IRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();

        // A null context is allowed here and only skips applying state.
        if(ctx != null)
        {
           applyReportState(ctx.getReportStateInfo());
        }

        // Get the first alert trigged event.
        final PropertyBag pb = new PropertyBag();
        pb.putIntValue("AlertInstanceN", 1);

        // Send request
        final Object resultObj = sendRequest(273, pb);

        // Process result
        if(resultObj == null) return null;

        // A non-null reply is cast to Alerts directly, so a reply of another type throws
        // ClassCastException rather than the unexpected-reply error.
        return (Alerts)resultObj;                                        
    }


    public void loadState(final String state) 
    {
        
    }

    /**
     * Locates the page for a record. The search context path defaults to an empty GroupPath, while
     * totallerLevels and searchFormula go into the request unchanged, even when null.
     */
    public DestinationPageInfo mapRecordToPage(final IGroupPath searchContextPath, final int recordKey, final IGroupPath totallerLevels, final String searchFormula) throws ReportSDKException
    {
        checkDefaultRights();                
        
        // Without a remote agent, a localized server error is raised before the request is built.
        if(getRemoteAgent() == null) 
            ReportSDKServerException.throwReportSDKServerException(-2147217387,SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        
        final SearchReportRecordRequest rasRequest = new SearchReportRecordRequest();
        rasRequest.setID(RequestID.searchReportRecordRequest);
        IGroupPath searchPath = searchContextPath;
        if(searchPath == null) searchPath = new GroupPath();
        rasRequest.setSearchContextGroupPath(searchPath);        
        rasRequest.setGroupPath(totallerLevels);
        rasRequest.setRecordKey(recordKey);
        rasRequest.setSearchFormula(searchFormula);

        Object resultObj = null;
        resultObj = sendRequest(161, rasRequest);
        
        DestinationPageInfo resultInfo = null;
        // A null reply yields page and section -1, no group path and fullMatch false. Otherwise
        // the reply's page, section, group path and match flag are copied.
        if (resultObj != null) 
        {
            final SearchReportRecordResult result = (SearchReportRecordResult)resultObj;
            resultInfo = new DestinationPageInfo(result.getPageNumber(), result.getSectionNumber(), result.getGroupPath(), result.getFullMatch());
        }
        else 
        {
            resultInfo = new DestinationPageInfo(-1, -1, null, false);
        }
        return resultInfo;
    }
    
    /**
     * ctx and its report part must be non-null, as both are dereferenced without checks. The part
     * is identified to the server by name and data context in a bag sent as request 271.
     */
    public IReportPartNavigationResult navigateToReportPart(final IReportPartNavigationRequestContext ctx) throws ReportSDKException
    {
        checkDefaultRights();
        applyReportState(ctx.getReportStateInfo());
        
        final PropertyBag pb = new PropertyBag();
        pb.put("ObjectName", ctx.getReportPart().getName());
        pb.put("DataContext", ctx.getReportPart().getDataContext());     
        final Object resultObj = sendRequest(271, pb);
        
        if(resultObj != null)
        {
            if(resultObj instanceof PropertyBag)
            {
                // PageNumber and SectionNumber are read from the reply bag, and the drill-down
                // context is built through toTotallerNodeID from the GroupName, GroupNamePath and
                // GroupPath keys of the same bag.
                final PropertyBag bag = (PropertyBag)resultObj;
                final IReportPartNavigationResult result = new ReportPartNavigationResult();                
                result.setPageNumber(((Integer)bag.get("PageNumber")).intValue());
                result.setSectionNumber(((Integer)bag.get("SectionNumber")).intValue());
                result.setDrillDownContext(toTotallerNodeID(bag));
                return result;
            }
            // A non-null reply that is not a bag raises the unexpected-reply error. A null reply
            // returns null.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        } 
        return null;       
    }


    /**
     * Needs refresh rights and delegates the refresh to the document's rowset controller. No
     * report state is applied.
     */
    public void refresh() throws ReportSDKException
    {
        checkRefreshRights();
        clientDocument.getRowsetController().refresh();
    }

    public String saveState()
    {
        return null;
    }

    /**
     * Single-argument form used throughout this class. It passes 0 as the middle argument to the
     * inherited three-argument sendRequest and returns the unwrapped result object, which may be
     * null.
     */
    private Object sendRequest(final int requestID, final IXMLSerializable inputObj) throws ReportSDKException
    {
        return sendRequest(requestID,0, inputObj).getResultObj();
    }

    // Apply the parameter field values then set them in the engine.
    //
    private void applyParameterFields(final Fields pfields) throws ReportSDKException
    {
        // Updates each parameter field both in the local document and on the server, and continues
        // past failures. With three fields where the second fails, the first and third are
        // applied, the second's local current values are reset to an empty Values, and the second
        // field's exception is thrown after the loop.
        ReportSDKException firstException = null;

        final int fieldCount = pfields.size();
        IParameterField engineField;
        IParameterField docField;
        IReportClientDocument clientDoc;
        for (int i = 0; i < fieldCount; i++) {
            docField = (IParameterField) pfields.getField(i);
            engineField = null;
            try
            {
                clientDoc = findReportDocument(docField.getReportName());
                // A field whose report cannot be found, including when the document is not open,
                // skips the local update but is still sent to the server below. A report that
                // exists but lacks the field throws before anything is sent for that field.
                if (clientDoc != null)
                {
                    final String name = docField.getFormulaForm();
                    engineField = (IParameterField) clientDoc.getDataDefController().findFieldByFormulaForm(name);

                    if (engineField == null)
                    {
                        final String errorMsg = SDKResourceManager.getString("Error_FieldNotFound", getLocale());
                        ReportSDKInvalidParameterFieldCurrentValueException.throwInvalidParameterFieldCurrentValueException(-2147213310, errorMsg);
                    }
                }

                // The current value on the client side's parameter field.
                //
                if (engineField != null)
                {
                    // The local current values are replaced while the controllers are disabled,
                    // and the document is flagged as modified.
                    this.clientDocument.disableBuiltinControllers();
                    engineField.setCurrentValues(docField.getCurrentValues());
                    this.clientDocument.setModified(true);
                    this.clientDocument.enableBuiltinControllers();
                }

                // Tell the RAS server to set the current value on its parameter field.
                //
                final SetParameterValuesCommand  cmd = new SetParameterValuesCommand(docField);
                // The server command is sent even when the local update was skipped. A failure
                // here is caught below and also clears the local values that were just set.
                sendRequest(cmd.getID(), (IXMLSerializable)cmd.getInput());
            }
            catch (final ReportSDKException e)
            {
                // Save the first exception and clear the current values
                // of the parameter field on the client.
                //
                if(firstException == null)
                {
                    firstException = e;
                }

                if (engineField != null)
                {
                    engineField.setCurrentValues(new Values());
                }
            }
        }

        if (firstException != null)
        {
            // Only the first failure is rethrown. Later failures are dropped after their local
            // values are cleared.
            throw firstException;
        }
    }


    /**
     * Resolves the report name of a parameter field. It gives null when the document is not open,
     * the main document for a null or empty name, the named subreport when the document has one,
     * and null for an unknown name.
     */
    private IReportClientDocument findReportDocument(final String reportName) throws ReportSDKException
    {
        if (!clientDocument.isOpen())
        {
            return null;
        }

        if (reportName == null || reportName.length() == 0)
        {
            return this.clientDocument;
        }
        else if(clientDocument.hasSubreport(reportName))
        {
            return clientDocument.getSubreport(reportName);
        }
        else
        {
            return null;
        }
    }

    // set the DatabaseLogOnInfos, parameter fields, selection formulas
    // and interactive sorts from the report state
    private void applyReportState(final IReportStateInfo reportStateInfo)
                                                 throws ReportSDKException
    {
        // Pushes a caller's report state to the server in a fixed order: database credentials,
        // parameter values, the record, group and view-time selection formulas, then interactive
        // sorts. A null state does nothing. A failure in one step throws before the later steps
        // run, so a parameter failure means no formulas or sorts are sent.
        if(reportStateInfo == null)
            return;

        // The cast needs the concrete ReportStateInfo, so another IReportStateInfo implementation
        // throws ClassCastException.
        final ReportStateInfo stateInfo = (ReportStateInfo)reportStateInfo;

        // Passively set the logon info if it is available.
        final ConnectionInfos ids  = stateInfo.getDatabaseLogOnInfos();
        if (ids != null)
        {
            SetDBCredentialCommand cmd = null;
            // Each connection info gets its own SetDBCredentialCommand, sent as a separate
            // request.
            for(final IConnectionInfo connectionInfo : ids) {
                cmd = new SetDBCredentialCommand(connectionInfo);
                sendRequest( cmd.getID(), (IXMLSerializable)cmd.getInput());
            }
        }

        final Fields parameterFields = stateInfo.getParameterFields();

        if (parameterFields != null)
        {
            applyParameterFields(parameterFields);
        }

        // Check for the presence of selection formulas set on the
        // state info object and send selection formulas to the server.
        final SetSelectionFormulasCommand cmd = new SetSelectionFormulasCommand();

        //Record filter
        if (stateInfo.getSelectionFormula() != null)
        {
            // One command object is reused for all three filters, with its type and text
            // overwritten before each send. A filter whose formula is null is not sent at all,
            // while an empty string is still sent.
            cmd.setFilterType(FilterType.record);
            cmd.setFilterText(stateInfo.getSelectionFormula());
            sendRequest(cmd.getID(), (IXMLSerializable)cmd.getInput());
        }

        //Group filter
        if (stateInfo.getGroupSelectionFormula() != null)
        {
            cmd.setFilterType(FilterType.group);                
            cmd.setFilterText(stateInfo.getGroupSelectionFormula());
            sendRequest(cmd.getID(), (IXMLSerializable)cmd.getInput());
        }

        //View-time filter
        if (stateInfo.getViewTimeSelectionFormula() != null)
        {
            cmd.setFilterType(FilterType.viewTime);                
            cmd.setFilterText(stateInfo.getViewTimeSelectionFormula());
            sendRequest(cmd.getID(), (IXMLSerializable)cmd.getInput());
        }

        // Set the computed interactive sort info onto the server.
        final SortInfos interactiveSortInfos = stateInfo.getInteractiveSortInfos();
        // Only a non-empty sort set is applied, and applyInteractiveSorts validates it against the
        // document before sending.
        if (interactiveSortInfos != null && interactiveSortInfos.size() > 0)
        {
            applyInteractiveSorts(interactiveSortInfos);
        }
    }

    // not supported by this report source
    public Object getDocument()
    {
        return null;
    }

    public Object newReportSource(final Object o, final Locale locale) throws ReportSDKExceptionBase
    {
        return null;
    }

    public void setReportSourceFactory(final Object factory)
    {

    }

    /**
     * Gets the capabilities of the RAS server.
     *
     * @return A PropertyBag containing key values indicating capabilities.
     */
    public PropertyBag getServerCapabilities() throws ReportSDKException
    {
        // A connected agent answers request 309 with a capability bag, and IsJRCPromptingSDK=true
        // is added to that bag before it is returned. A reply that is not a bag raises the
        // unexpected-reply error.
        final PropertyBag pb = new PropertyBag();
        
        // When the agent has no connection to ask, an empty bag is returned with no
        // IsJRCPromptingSDK flag.
        if (!getRemoteAgent().isConnected())
            return pb;

        final Object resultObj = sendRequest(309,pb);        
        if(!(resultObj instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        ((PropertyBag)resultObj).putBooleanValue("IsJRCPromptingSDK", true);
        
        return (PropertyBag)resultObj;
    }

    private XMLObjectSerializer getXmlSerializer()
    {
        if(xmlSerializer == null) 
        {
            xmlSerializer = new XMLObjectSerializer();
            // Skip null objects and identical objects when writing.
            xmlSerializer.getSaveOption().setExcludeNullObjects(true);
            xmlSerializer.getSaveOption().setSkipWritingIdenticalObject(true);
        }
        else 
        {
            xmlSerializer.reset();
        }
        return xmlSerializer;
    }

    /**
     * Delegates with no runtime report options.
     */
    public PropertyBag getParamPromptingInfo(final IPromptingRequestInfo promptingRequestInfo) throws ReportSDKException
    {
        return getParamPromptingInfoInternal(promptingRequestInfo, null);
    }

    /**
     * The report state comes from the prompting info, if there is one, and parameter field errors
     * raised while applying it are swallowed. The request bag carries ShowOnPanelOnly,
     * WithoutCurrentValueOnly and SubreportDelegateName from the prompting info. With a null
     * prompting info, an empty bag is sent as request 287.
     */
    private PropertyBag getParamPromptingInfoInternal(final IPromptingRequestInfo promptingRequestInfo
            ,final PropertyBag runtimeReportOptions) throws ReportSDKException
    {
        IReportStateInfo stateInfo = null;

        if(promptingRequestInfo != null)
        {
            stateInfo = promptingRequestInfo.getReportStateInfo();
        }

        if(stateInfo != null)
        {
            try
            {
                applyReportState(stateInfo);
            }
            catch(ReportSDKParameterFieldException e)
            {
                // Parameter field errors are ignored here.
            }
        }

        final PropertyBag pb = new PropertyBag();// request bag

        if (promptingRequestInfo!=null)
        {
            pb.putBooleanValue("ShowOnPanelOnly",promptingRequestInfo.getShowOnPanelOnly());
            pb.putBooleanValue("WithoutCurrentValueOnly", promptingRequestInfo.getWithoutCurrentValueOnly());
            pb.putStringValue("SubreportDelegateName", promptingRequestInfo.getReportName());
        }

        final Object resultObj = sendRequest(287,pb);

        if(!(resultObj instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return (PropertyBag)resultObj;
    }

    public PropertyBag getParamPromptingInfo(final IReportStateInfo repStateInfo, final Fields valueFields, final PropertyBag controlBag) throws ReportSDKException
    {
        // Not Implemented
        return null;
    }
    
    /**
     * Applies the prompting info's report state, then sends the caller's prompting result as
     * Units, with SubreportDelegateName, in request 288. promptingRequestInfo must be non-null
     * because it is dereferenced without a check.
     */
    public PropertyBag resolveParamPromptingResult(final IPromptingRequestInfo promptingRequestInfo
            ,final Object paramPromptingResult) throws ReportSDKException
    {
        if (paramPromptingResult==null &&!(paramPromptingResult instanceof IXMLSerializable))
            return null;

        final IReportStateInfo stateInfo = promptingRequestInfo.getReportStateInfo();

        if (stateInfo!=null)
        {
            try
            {
                applyReportState(stateInfo);
            }
            catch(ReportSDKParameterFieldException e)
            {
                // Parameter field errors are ignored here.
            }
        }

        final PropertyBag requestPacket = new PropertyBag();
        requestPacket.put("Units", paramPromptingResult);
        requestPacket.putStringValue("SubreportDelegateName", promptingRequestInfo.getReportName());

        final Object resultObj = sendRequest(288,requestPacket);

        if(!(resultObj instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        // The document is marked as modified once the server has answered the prompting result
        // with a bag.
        this.clientDocument.setIsModifiedUntilSaved();
        return (PropertyBag)resultObj;
    }

    public int getUserRights() throws ReportSDKException
    {
        // Read from the remote agent's security context, not from the document.
        return getRemoteAgent().getSecurityContext().getUserRights();
    }
    
    public java.lang.String getReportTitle() throws ReportSDKException
    {
        String reportTitle = null;
        reportTitle = getRemoteAgent().getSecurityContext().getRptInfoObjectTitle();

        if (reportTitle == null || reportTitle.length() == 0)
        {
            reportTitle = clientDocument.getReportDocument().getSummaryInfo().getTitle();
            // When no source gives a title, the result is the null or empty value the summary info
            // returned.
            if (reportTitle == null || reportTitle.length() == 0)
            {
                final PropertyBag pb = clientDocument.UID();
                if(pb != null)
                {
                    String path = pb.getStringValue("path");
                    if(path != null && path.endsWith(".rpt"))
                    {
                        // remove the protocol path
                        if(path.startsWith("rassdk://"))
                        {
                            path = path.substring("rassdk://".length());
                        }
                        else if(path.startsWith("ras://"))
                        {
                            path = path.substring("ras://".length());
                        }
                        // remove the parent directories and leave the file name
                        String seps = File.separator;
                        // The platform separator is tried first and "/" only when the platform
                        // separator is absent, so on a system whose separator is a backslash, a
                        // path with forward slashes still has its directories removed.
                        int ind = path.lastIndexOf(seps);
                        if(ind < 0)
                        {
                            seps = "/";
                            ind = path.lastIndexOf(seps);
                        }
                        if(ind >= 0)
                        {
                            path = path.substring(ind + seps.length());
                        }
                        reportTitle = path;
                    }
                }
            }
        }
        return reportTitle;
    }

    /**
     * The locale only chooses the display language sent under ExportFormatsDisplayLanguage.
     * getDisplayLanguage names that language in the JVM's default locale, so a French locale on an
     * English default sends "French". A null locale sends an empty bag as request 351.
     */
    public PropertyBag getAvailableExportFormats(final Locale aLocale) throws ReportSDKExceptionBase
    {
        final PropertyBag request = new PropertyBag();
        if( null != aLocale )
        {
            final String exportLangString = aLocale.getDisplayLanguage();
            request.put("ExportFormatsDisplayLanguage", exportLangString);
        }
        final Object resultObj = sendRequest(351, request);
        if(!(resultObj instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        // cast resultObject as a PropertyBag, it should not be null at this point
        return (PropertyBag)resultObj;
    }
      
    /**
     * Returns the inherited controller locale, which this class uses for format option checks and
     * localized error messages.
     */
    public Locale getLocale()
    {
    	return super.getLocale();
    }

    /**
     * Needs export rights and a non-null context. The report state is applied, the export format
     * name, info type and any subreport coordinates are sent as request 403, and the ExportInfo
     * string of the reply bag is returned, or null if that key is missing.
     */
    public String getExportInfo(final IGetExportInfoRequestContext ctx) throws ReportSDKException
    {
        checkExportRights();
        
        if(ctx == null)
            throw new NullPointerException();
        
        applyReportState(ctx.getReportStateInfo());
        
        final FetchReportViewingRequest expInfoRequestFetchInfo = new FetchReportViewingRequest();        
        expInfoRequestFetchInfo.setExportFormatName(ctx.getExportFormatName());
        expInfoRequestFetchInfo.setExportInfoType(ctx.getExportInfoType());
        applySubreportContext(ctx, expInfoRequestFetchInfo);

        final Object resultObj = sendRequest(403, expInfoRequestFetchInfo);

        String strValue = null;
        if(resultObj instanceof PropertyBag)
        {   
            final PropertyBag bag = (PropertyBag)resultObj;
            strValue = (String)bag.get("ExportInfo");
        }
        else
            ReportSDKException.throwReportSDKException(-2147215357, "");
        
        return strValue;
    }
}
