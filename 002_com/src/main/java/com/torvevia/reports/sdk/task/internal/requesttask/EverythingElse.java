/*
 * Dispatches one request, chosen by its numeric ID, to the matching handler obtained from
 * RequestHandlers, and returns a ResultImpl holding whatever that handler answered. Before the
 * switch, the request detail is read once and also converted into a PropertyBag by
 * JRCTaskFromRequest. Most branches take their typed payload from that bag's "RequestObject"
 * entry, while others cast the raw detail directly. Branches that only change document state leave
 * the result as created, and branches that return data store the handler's answer or wrap a
 * boolean or string in a new PropertyBag. A helper flattens the client progress status map for one
 * branch, and requestName turns the ID into its RequestID text.
 */
package com.torvevia.reports.sdk.task.internal.requesttask;

import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.sdk.builder.EROMDatabaseBuilder;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.internal.ExecutionContext;
import com.torvevia.reports.sdk.internal.RequestHandlers;
import com.torvevia.reports.sdk.requesthandler.EnterpriseRequestHandler;
import com.torvevia.reports.sdk.requesthandler.InternalDynamicExportFormatsHelper;
import com.torvevia.reports.sdk.requesthandler.ReportDocumentRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ReportViewingRequestHandler;
import com.torvevia.reports.sdk.task.Request;
import com.torvevia.reports.sdk.task.Result;
import com.torvevia.reports.sdk.task.internal.JRCTaskFromRequest;
import com.torvevia.reports.sdk.task.internal.ResultImpl;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.ConnectionNameTableRequest;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.FormulaLanguageRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.ModifyFilterRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.proxy.remoteagent.SQLStatementResult;
import com.dranetor.proxy.remoteagent.ValidateFieldForGroupingRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.datafoundation.fieldmapping.FieldMappingException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.audit.AuditResult;
import com.dranetor.sdk.occa.report.application.audit.IAuditResult;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.PushDataReportDescription;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Task bound to a single Request; it declares no fields of its own and reaches the request through
 * the inherited getRequest() on every call.
 */
public class EverythingElse extends RequestTaskBase
{
	/**
	 * Only hands the request to RequestTaskBase; nothing is checked or converted at construction
	 * time.
	 */
	public EverythingElse(Request inRequest)
	{
		super(inRequest);
	}

	/**
	 * Runs the branch picked by getRequest().getRequestId() and returns a single ResultImpl. The
	 * raw detail and its bag form are computed before the switch for every ID, including IDs whose
	 * branch ignores both. Handler exceptions propagate to the caller unchanged, except in the
	 * field mapping branch, which turns one kind of GeneralException into a result object instead
	 * of throwing.
	 */
	@Override
	public Result executeRequest( RequestHandlers inRequestHandlers, ExecutionContext context ) throws Exception
	{
		// Branches that only mutate state return this object untouched, so the caller then sees
		// whatever result code and object createDefault() put in it.
		ResultImpl result = ResultImpl.createDefault();
		// Raw payload of the request; several branches cast this directly to their request type
		// instead of reading the bag, so for those IDs the detail itself must have that type.
		IXMLSerializable request = getRequest().getRequestDetail();
		// Bag view whose "RequestObject" entry holds the typed request for most branches; each
		// branch casts that entry, so a value of another type fails with ClassCastException inside
		// the branch.
		PropertyBag requestBag = JRCTaskFromRequest.getObjectRequest(request);

		switch(getRequest().getRequestId())
		{
		// IDs listed with assert false are not served here: with assertions enabled (-ea) they
		// throw AssertionError, and without them the branch just breaks and returns the default
		// result, code included.
		case -1:    assert false; break;
		case 1:     assert false; break;
		case 2:     assert false; break;
		case 3:     assert false; break;
		case 4:     assert false; break;
		case 6:     assert false; break;
		case 7:     assert false; break;
		case 103:   assert false; break;

		case 108:
		{
			// Apply the parameter values carried by the request before fetching the rowset.
			RowsetRequest rowsetRequest = (RowsetRequest)requestBag.get("RequestObject");
			// A null list skips the loop entirely, so a rowset request without parameters goes
			// straight to the fetch.
			Fields parameterFields = rowsetRequest.getParameterFields();
			if (parameterFields != null)
			{
				int parmFieldCount = parameterFields.size();
				// The size is read once and the values are applied in list order; entries that are
				// not IParameterField are skipped, so a mixed Fields list is tolerated.
				for (int index = 0; index < parmFieldCount; index++)
				{
					final Object obj = parameterFields.get(index);
					if (obj instanceof IParameterField)
					{
						inRequestHandlers.getParameterHandler().handleModifyParameterValue((IParameterField) obj);
					}
				}
			}
			// The handler's answer is cast to IXMLSerializable before it is stored; an answer of
			// another type fails here with ClassCastException.
			result.setResultObject(
				(IXMLSerializable)inRequestHandlers.getDatabaseHandler().handleFetchRowsetRequest( rowsetRequest ));
			break;
		}

		case 109:
		{
			// Adding a table returns the handler's answer as the result object, as does removing
			// one in the next branch.
			AddObjectRequest tableRequest = (AddObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(
				inRequestHandlers.getDatabaseHandler().handleAddTableRequest(tableRequest));
			break;
		}

		case 110:
		{
			RemoveObjectRequest tableRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(
				inRequestHandlers.getDatabaseHandler().handleRemoveTableRequest(tableRequest));
			break;
		}

		case 117:
		{
			ModifyResultFieldRequest modifyRequest = (ModifyResultFieldRequest)requestBag.get("RequestObject");
			// State change only; no result object is set, so the default result goes back.
			inRequestHandlers.getResultFieldHandler().handleModifyResultFieldRequest(modifyRequest);
			break;
		}

		case 121:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			// Group modification is delegated whole to the group handler and sets no result
			// object.
			inRequestHandlers.getGroupHandler().handleModifyGroupRequest(modifyRequest);
			break;
		}

		case 122:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// The record sort branches for add, remove, reorder and modify all forward the typed
			// request to the sort handler and return nothing of their own.
			inRequestHandlers.getSortHandler().handleAddRecordSortRequest(addRequest);
			break;
		}

		case 123:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getSortHandler().handleRemoveRecordSortRequest(removeRequest);
			break;
		}

		case 124:
		{
			ReorderObjectRequest orderRequest = (ReorderObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getSortHandler().handleReorderRecordSortRequest(orderRequest);
			break;
		}

		case 125:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getSortHandler().handleModifyRecordSortRequest(modifyRequest);
			break;
		}

		case 126:
		{
			ModifyFilterRequest modifyRequest = (ModifyFilterRequest)requestBag.get("RequestObject");
			// Only the filter text leaves the request; false is passed as given, and the group
			// filter branch below passes the same flag to its own handler method.
			inRequestHandlers.getFormulaHandler().handleModifyRecordFilterRequest(modifyRequest.getFilterText(), false);
			break;
		}

		case 127:
		{
			ModifyFilterRequest modifyRequest = (ModifyFilterRequest)requestBag.get("RequestObject");
			// Same shape as the record filter branch, but routed to the group filter method of the
			// formula handler.
			inRequestHandlers.getFormulaHandler().handleModifyGroupFilterRequest(modifyRequest.getFilterText(), false);
			break;
		}

		case 128:   assert false; break;
		case 129:   assert false; break;

		case 130:
 		{
			// Cast from the raw detail, not from the bag, so for this ID the detail itself must be
			// a FetchReportViewingRequest.
			FetchReportViewingRequest viewingRequest = (FetchReportViewingRequest)request;
			result.setResultObject(
				inRequestHandlers.getPageViewHandler().handleNavigateToGroupRequest(viewingRequest));
			break;
		}

		case 131:   assert false; break;
		case 132:   assert false; break;
		case 134:   assert false; break;
		
		case 137:
		{
			RowsetRequest browseRequest = (RowsetRequest)requestBag.get("RequestObject");
			result.setResultObject(
				(IXMLSerializable)inRequestHandlers.getDatabaseHandler().handleBrowseDataRequest(browseRequest));
			break;
		}

		case 139:
		{
			AddObjectRequest parmRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// Parameter field add, remove and modify each store the parameter handler's answer as
			// the result object.
			result.setResultObject(inRequestHandlers.getParameterHandler().handleAddParameterFieldRequest(parmRequest));
			break;
		}

		case 140:
		{
			RemoveObjectRequest parmRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getParameterHandler().handleRemoveParameterFieldRequest(parmRequest));
			break;
		}

		case 141:
		{
			ModifyObjectRequest parmRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getParameterHandler().handleModifyParameterFieldRequest(parmRequest));
			break;
		}

		case 142:
		{
			AddObjectRequest formulaRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// Formula field add, remove and modify follow the same pattern with the formula
			// handler.
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleAddFormulaFieldRequest(formulaRequest));
			break;
		}

		case 143:
		{
			RemoveObjectRequest formulaRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleRemoveFormulaFieldRequest(formulaRequest));
			break;
		}

		case 144:
		{
			ModifyObjectRequest formulaRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleModifyFormulaFieldRequest(formulaRequest));
			break;
		}
	
		case 145:
		{
			PropertyBag totallerRequest = null;
			// The detail can arrive as a GenericRequest wrapping a PropertyBag or as the
			// PropertyBag itself; either path leaves totallerRequest pointing at the bag holding
			// "GroupPath" and "ParameterFields".
			if (request instanceof GenericRequest)
			{
				totallerRequest = (PropertyBag)((GenericRequest)request).getObject();
				assert totallerRequest != null;
			}
			else
			{
				// With assertions off, a detail of any other type reaches the cast below and fails
				// with ClassCastException.
				assert request instanceof PropertyBag;
				totallerRequest = (PropertyBag)request;
			}
			// The group path is read before any parameter value is applied, but it is only used by
			// the fetch after the loop.
			IGroupPath groupPath = (IGroupPath)totallerRequest.get("GroupPath");
			// Apply the parameter values carried by the request before fetching the totaller node.
			Fields parameterFields = (Fields)totallerRequest.get("ParameterFields");
			// Same parameter loop as the rowset fetch branch: a null list skips it and
			// non-parameter entries are ignored.
			if (parameterFields != null)
			{
				int parmFieldCount = parameterFields.size();
				for (int index = 0; index < parmFieldCount; index++)
				{
					final Object obj = parameterFields.get(index);
					if (obj instanceof IParameterField)
					{
						inRequestHandlers.getParameterHandler().handleModifyParameterValue((IParameterField) obj);
					}
				}
			}

			// The totaller node is fetched only after the parameter values are in place, and it is
			// cast to IXMLSerializable for storage.
			result.setResultObject(
				(IXMLSerializable)inRequestHandlers.getDatabaseHandler().handleFetchSimpleTotallerNodeRequest( groupPath ));
			break;
		}

		case 146:   assert false; break;
		case 147:   assert false; break;
		case 152:
		{
			SQLLogonInfoRequest logonRequest = (SQLLogonInfoRequest)requestBag.get("RequestObject");

			// The three Boe values are read through inherited helpers from the enterprise
			// repository handler and sent with the logon request, so the database logon receives
			// the repository session values alongside the request's own logon info.
			String logonToken = this.getBoeLogonToken(inRequestHandlers.getEnterpriseRepositoryHandler());
			String serverLogonToken = this.getBoeServerLogonToken(inRequestHandlers.getEnterpriseRepositoryHandler());
			String serializedSession = this.getBoeSerializedSession(inRequestHandlers.getEnterpriseRepositoryHandler());
			result.setResultObject(
				inRequestHandlers.getDatabaseHandler().handleLogonRequest(logonRequest, logonToken, serverLogonToken, serializedSession));
			break;
		}
		case 154:   assert false; break;
		case 156:
		{
			ModifyObjectRequest optionsRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			// The report options answer is cast to IXMLSerializable before being stored.
			result.setResultObject((IXMLSerializable)inRequestHandlers.getReportDocumentHandler().handleModifyReportOptionsRequest(optionsRequest));
			break;
		}

		case 162:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			// handleSortPrompoteRequest is called as named; its answer becomes the result object.
			result.setResultObject(inRequestHandlers.getSortHandler().handleSortPrompoteRequest(modifyRequest));
			break;
		}

		case 163:
		{
			RefreshDataRequest refreshRequest = (RefreshDataRequest)requestBag.get("RequestObject");
			// The refresh returns nothing, so this branch sets result code 0 explicitly rather
			// than relying on the default code.
			inRequestHandlers.getPageViewHandler().handleRefreshRequest(refreshRequest);
			result.setResultCode( 0 );
			break;
		}
		// Answers without calling any handler: a null object and result code -2147467231, the same
		// pair branch 209 sets and the same code the default branch sets.
		case 168:   result.setResultObject(null); result.setResultCode( -2147467231 ); break;
		case 169:
		{
			SQLStatementResult sqlResult = new SQLStatementResult();
			// The handler returns the statement as a plain string, and a fresh SQLStatementResult
			// is built around it.
			String statement = inRequestHandlers.getDatabaseHandler().handleFetchSQLStatementRequest();
			sqlResult.setStatement( statement );
			// The same string fills both the statement and the special statement, so the two
			// fields always match in this answer.
			sqlResult.setSpecialStatement( statement );
			result.setResultObject( sqlResult );
			break;
		}

		case 170:
		{
			CheckFormulaRequest formulaRequest = (CheckFormulaRequest)requestBag.get("RequestObject");
			// The older formula check takes a CheckFormulaRequest; branch 301 handles the
			// CheckFormulaNewRequest form.
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleCheckFormulaFieldRequest(formulaRequest));
			break;
		}
		case 192:
		{
			// The bag entry is the summary info itself, not a request wrapper, and the handler
			// applies it without returning anything.
			ISummaryInfo summaryInfo = (ISummaryInfo)requestBag.get("RequestObject");
			inRequestHandlers.getReportDocumentHandler().handleModifySummaryInfoRequest(summaryInfo);
			break;
		}

		case 200:
		{
			IXMLSerializable dsRequest = (IXMLSerializable)requestBag.get("RequestObject");
			// Typed only as IXMLSerializable, so any serializable data source description is
			// passed through to the database handler.
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleAddDataSourceRequest(dsRequest));
			break;
		}

		case 201:
		{
			ModifyAliasRequest aliasRequest = (ModifyAliasRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleModifyAliasRequest(aliasRequest));
			break;
		}

		case 202:
		{
			// Cast from the raw detail, so for this ID the detail must itself be a PropertyBag;
			// the three flags are read from it by key.
			PropertyBag verifyRequest = (PropertyBag)request;
			final boolean updateOnly = verifyRequest.getBooleanValue( "UpdateOnly" );
			final boolean verifyChangedOnly = verifyRequest.getBooleanValue( "VerifyChangedDataSourceOnly" );
			final boolean refreshRepository = verifyRequest.getBooleanValue( "RefreshRepository" );
			// Three outcomes: updateOnly false runs a full verify (limited to changed data sources
			// when verifyChangedOnly is set); updateOnly true with refreshRepository true
			// refreshes all repository objects; updateOnly true alone does neither.
			if ( !updateOnly )
			{
				// A full verify never asks for a repository refresh
				assert !refreshRepository;
				inRequestHandlers.getDatabaseHandler().handleVerifyDatabaseRequest( verifyChangedOnly );
			}
			else if ( refreshRepository )
			{
				// True is passed as given to the repository refresh; no database verify runs on
				// this path.
				inRequestHandlers.getEnterpriseRepositoryHandler().refreshAllRepositoryObjects( true );
			}
			// Every path ends by building a fresh report document view from the context's
			// document, with 0 passed as given, so the caller receives the state after any verify
			// or refresh.
			result.setResultObject( (IXMLSerializable)EROMReportDocumentBuilder.newBuilder(context.getDocument(), 0).build());
			break;
		}

		// IDs 203 and 509 share an empty body: no handler runs, no assertion fires, and the
		// default result is returned.
		case 203:
		case 509:   break;
		case 206:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchReportStatisticsRequest());
			break;
		}
		case 208:
		{
			// Like branch 130, this casts the raw detail, so the detail must be a
			// FetchReportViewingRequest.
			FetchReportViewingRequest viewingRequest = (FetchReportViewingRequest)request;
			result.setResultObject(inRequestHandlers.getPageViewHandler().handleChartDrilldownRequest(viewingRequest));
			break;
		}

		case 209:
		{
			// Same fixed answer as branch 168: null object with result code -2147467231, and no
			// handler is called.
			result.setResultObject(null);
			result.setResultCode( -2147467231 );
			break;
		}

		case 210:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// The running total branches for add, remove and modify only change state and set no
			// result object.
			inRequestHandlers.getRunningTotalHandler().handleAddRunningTotalFieldRequest(addRequest);
			break;
		}

		case 211:
		{
			PropertyBag parmRequest = null;
			// The PropertyBag form is tested first and used as is; the GenericRequest form must
			// carry a PropertyBag whose "sdr_object" entry is itself the parameter bag.
			if (request instanceof PropertyBag)
			{
				parmRequest = (PropertyBag)request;
			}
			else if (request instanceof GenericRequest)
			{
				Object obj = ((GenericRequest)request).getObject();
				// If the GenericRequest payload is not a PropertyBag, or the detail is of neither
				// type, parmRequest stays null and null is what the parameter handler receives.
				if (obj instanceof PropertyBag)
				{
					obj = ((PropertyBag)obj).get("sdr_object");
					assert obj instanceof PropertyBag;
					parmRequest = (PropertyBag)obj;
				}
			}
			// The fetched parameters become the result object whichever form the request arrived
			// in.
			result.setResultObject(inRequestHandlers.getParameterHandler().handleFetchParametersRequest(parmRequest));
			break;
		}

		case 212:
		{
			PropertyBag infoRequest = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleFetchLogOnInfoRequest(infoRequest));
			break;
		}

		case 215:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// The layout branches for area modify and section modify, insert and delete each
			// forward a GenericRequest and return nothing.
			inRequestHandlers.getReportLayoutHandler().handleModifyAreaRequest(modifyRequest);
			break;
		}

		case 216:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getReportLayoutHandler().handleModifySectionRequest(modifyRequest);
			break;
		}

		case 217:
		{
			GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getReportLayoutHandler().handleInsertSectionRequest(insertRequest);
			break;
		}

		case 218:
		{
			GenericRequest deleteRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getReportLayoutHandler().handleDeleteSectionRequest(deleteRequest);
			break;
		}
		case 219:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// Unlike the layout branches, modifying a report object returns the handler's answer.
			result.setResultObject(inRequestHandlers.getReportObjectHandler().handleModifyObjectRequest(modifyRequest));
			break;
		}

		case 220:
		{
            GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
            // The insert always runs, whatever type the object it returns turns out to be.
            IXMLSerializable obj = inRequestHandlers.getReportObjectHandler().handleInsertObjectRequest(insertRequest);

            // Only flash, chart, field or text objects are handed back; any other type, or null,
            // leaves the result object unset. Branch 269 runs the same insert without this filter.
            if (obj instanceof IFlashObject || obj instanceof IChartObject || obj instanceof IFieldObject || obj instanceof ITextObject)
                result.setResultObject(obj);
			break;
		}

		case 221:
		{
            GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
            // The variable is named insertRequest, but the handler called deletes the object;
            // branch 270 calls the same handler method.
            inRequestHandlers.getReportObjectHandler().handleDeleteReportObjectRequest(insertRequest);
            break;
		}

		case 222:
		{
			GenericRequest moveRequest = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getReportObjectHandler().handleMoveReportObjectRequest(moveRequest));
			break;
		}
		case 249:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleHasSavedDataRequest());
			break;
		}

		case 250:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// The table location answer is cast to IXMLSerializable before being stored.
			result.setResultObject((IXMLSerializable)inRequestHandlers.getDatabaseHandler().handleSetTableLocationRequest(modifyRequest));
			break;
		}

		case 251:   assert false; break;
		case 252:
		{
			// The raw detail is fetched again through getRequest() rather than the local request
			// variable, then cast to PropertyBag.
			PropertyBag fetchRequest = (PropertyBag)getRequest().getRequestDetail();
			result.setResultObject((IXMLSerializable)inRequestHandlers.getReportDocumentHandler().handleFetchSubreportDatabase( fetchRequest ));
			break;
		}

		case 261:   assert false; break;

		case 262:
		{
			// Cast from the raw detail; the page view handler's report part answer is stored as
			// the result.
			FetchReportPartRequest partRequest = (FetchReportPartRequest)request;
			result.setResultObject(inRequestHandlers.getPageViewHandler().handleReportPartRequest(partRequest));
			break;
		}

		case 263:
		{
			FetchReportPartRequest partRequest = (FetchReportPartRequest)request;
			// Drill on a report part uses the same raw cast as the fetch branch above.
			result.setResultObject(inRequestHandlers.getPageViewHandler().handleDrillReportPartRequest(partRequest));
			break;
		}

		case 264:
		{
			GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
			// Adding a group area pair sets result code 0 explicitly; the remove and move branches
			// below do not.
			inRequestHandlers.getGroupHandler().handleAddGroupAreaPairRequest(insertRequest);
			result.setResultCode( 0 );
			break;
		}

		case 265:
		{
			GenericRequest deleteRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getGroupHandler().handleRemoveGroupAreaPairRequest(deleteRequest);
			break;
		}

		case 266:
		{
			GenericRequest moveRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getGroupHandler().handleMoveGroupAreaPairRequest(moveRequest);
			break;
		}

		case 267:
		{
			// No input is read; the report info comes entirely from the report document handler.
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetReportInfoRequest());
			break;
		}
		case 268:
		{
			ModifyObjectRequest parmRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
 			// Applies parameter values from a ModifyObjectRequest in a single call, unlike
 			// branches 108 and 145, which apply them one field at a time.
 			inRequestHandlers.getParameterHandler().handleModifyParameterValueRequest(parmRequest);
			break;
		}

		case 269:
		{
            GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
            // Same insert as branch 220 but the returned object is stored whatever its type,
            // including null.
            IXMLSerializable obj = inRequestHandlers.getReportObjectHandler().handleInsertObjectRequest(insertRequest);
			result.setResultObject(obj);
			break;
		}

		case 270:
		{
			GenericRequest deleteRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getReportObjectHandler().handleDeleteReportObjectRequest(deleteRequest);
			break;
		}

		case 271:
		{
			// Cast from the raw detail, so the detail must be a PropertyBag here.
			result.setResultObject(inRequestHandlers.getPageViewHandler().handleNavigateToReportPart((PropertyBag)request));
			break;
		}

		case 272:
		{
			PropertyBag transferRequest = (PropertyBag)requestBag.get("RequestObject");
			inRequestHandlers.getDatabaseHandler().handleSetDataSourceRequest( transferRequest );
			break;
		}

		case 273:
		{
			// No input is read; the triggered alerts list comes straight from the alert handler.
			result.setResultObject(inRequestHandlers.getAlertHandler().handleGetTriggeredAlertsRequest());
			break;
		}

		case 275:
		{
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleFetchCustomFunctionsRequest());
			break;
		}
		case 276:
		{
			ModifyObjectRequest objectRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getFormulaHandler().handleModifyCustomFunctionsRequest(objectRequest);
			break;
		}

		case 278:
		{
			RowsetRequest browseRequest = (RowsetRequest)requestBag.get("RequestObject");
			// The handler answers with a primitive boolean, which is boxed below.
			final boolean isBrowsable = inRequestHandlers.getDatabaseHandler().canBrowseData(browseRequest);

			PropertyBag bag = new PropertyBag();
			// The answer is boxed under "CanBrowseData" in a new bag so the caller reads it by
			// key; Boolean.TRUE and Boolean.FALSE constants are used rather than new instances.
			bag.put("CanBrowseData", isBrowsable ? Boolean.TRUE : Boolean.FALSE);
			result.setResultObject(bag);
			break;
		}

		case 279:
		{
			ModifyFilterRequest modifyRequest = (ModifyFilterRequest)requestBag.get("RequestObject");
			// Only the filter text is passed, with no second flag, unlike the record and group
			// filter branches.
			inRequestHandlers.getFormulaHandler().handleModifyViewTimeFilterRequest(modifyRequest.getFilterText());
			break;
		}

		case 280:
		{
			PropertyBag testRequest = (PropertyBag)requestBag.get("RequestObject");
			// Same boxing pattern as branch 278, under the key "Connected".
			final boolean connected = inRequestHandlers.getDatabaseHandler().handleTestTableConnectivityRequest(testRequest);
			PropertyBag resultBag = new PropertyBag();
			resultBag.put("Connected", connected ? Boolean.TRUE : Boolean.FALSE);
			result.setResultObject(resultBag);
			break;
		}

		case 281:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// The print options are the payload of the GenericRequest found in the bag, cast to
			// PropertyBag before the print handler sees them.
			PropertyBag options = (PropertyBag)modifyRequest.getObject();
			result.setResultObject(inRequestHandlers.getPrintHandler().handleModifyPrintOptionsRequest(options));
			break;
		}

		case 282:   assert false; break;

		case 283:
		{
			GenericRequest insertRequest = (GenericRequest)requestBag.get("RequestObject");
			// The imported picture object, as returned by the handler, becomes the result object.
			IXMLSerializable obj = inRequestHandlers.getReportObjectHandler().handleImportPictureObjectRequest(insertRequest);
			result.setResultObject( obj );
			break;
		}
		case 284:
		{
            // Cast from the raw detail fetched again through getRequest(), so the detail must be a
            // GenericRequest.
            GenericRequest importRequest = (GenericRequest) getRequest().getRequestDetail();
			result.setResultObject( inRequestHandlers.getReportDocumentHandler().handleImportSubreportRequest( importRequest ) );
			break;
		}

		case 287:
		{
			PropertyBag requestBlob = (PropertyBag)request;
			String subreportDelegateName = requestBlob.getStringValue( "SubreportDelegateName" );
			// setRequestDocument is called first with the "SubreportDelegateName" value; the
			// prompting call that follows goes to the same parameter handler, so this order
			// carries the selection into it.
			inRequestHandlers.getParameterHandler().setRequestDocument( subreportDelegateName );
			// The whole request bag, not only the name, is passed on to the prompting info call.
			result.setResultObject( inRequestHandlers.getParameterHandler().handleGetParameterPromptingInfoRequest( requestBlob ) );
			break;
		}

		case 288:
		{
			PropertyBag requestBlob = (PropertyBag)request;
			String subreportDelegateName = requestBlob.getStringValue( "SubreportDelegateName" );
			// Same selection step as branch 287, made before the prompting values are resolved.
			inRequestHandlers.getParameterHandler().setRequestDocument( subreportDelegateName );
			result.setResultObject( inRequestHandlers.getParameterHandler().handleResolveParameterPromptingRequest( requestBlob ));
			break;
		}

		case 290:
		{
			IXMLSerializable exportOptions = inRequestHandlers.getReportDocumentHandler().handleGetSavedExportOptionsRequest((PropertyBag)request);
			// A null answer leaves the default result object in place rather than writing null
			// into it.
			if (null != exportOptions)
			{
				result.setResultObject( exportOptions );
			}
			break;
		}
		case 291:
		{
			// The raw detail is cast to PropertyBag and stored by the handler; no result object is
			// set.
			inRequestHandlers.getReportDocumentHandler().handleSetSavedExportOptionsRequest((PropertyBag)request);
			break;
		}

		case 293:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getRunningTotalHandler().handleRemoveRunningTotalFieldRequest(removeRequest);
			break;
		}

		case 294:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getRunningTotalHandler().handleModifyRunningTotalFieldRequest(modifyRequest);
			break;
		}

		case 295:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// The table join branches for add, remove and modify change state only and return the
			// default result.
			inRequestHandlers.getDatabaseHandler().handleAddTableJoinRequest(addRequest);
			break;
		}

		case 296:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getDatabaseHandler().handleRemoveTableJoinRequest(removeRequest);
			break;
		}

		case 297:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getDatabaseHandler().handleModifyTableJoinRequest(modifyRequest);
			break;
		}
		
		case 298:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// Adding and removing a custom function set no result object; the rename branch below
			// behaves the same way.
			inRequestHandlers.getFormulaHandler().handleAddCustomFunctionRequest(addRequest);
			break;
		}
		
		case 299:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getFormulaHandler().handleRemoveCustomFunctionRequest(removeRequest);
			break;
		}
		
		case 300:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// Renaming a result field takes a GenericRequest, not a ModifyResultFieldRequest as
			// branch 117 does.
			inRequestHandlers.getResultFieldHandler().handleModifyFieldNameRequest(modifyRequest);
			break;
		}
		
		case 301:
		{
			CheckFormulaNewRequest checkRequest = (CheckFormulaNewRequest)requestBag.get("RequestObject");
			// Formula checking returns the handler's verdict as the result object; the language
			// branch below returns its answer the same way.
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleCheckFormulaRequest(checkRequest));
			break;
		}
		
		case 302:
		{
			FormulaLanguageRequest languageRequest = (FormulaLanguageRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleFormulaLanguageRequest(languageRequest));
			break;
		}
		
		case 303:
		{
			GenericRequest renameRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getFormulaHandler().handleRenameCustomFunctionRequest(renameRequest);
			break;
		}

		case 307:
		{
			ReorderObjectRequest reorderRequest = (ReorderObjectRequest)requestBag.get("RequestObject");
			// Reordering report objects and reordering sections use different handlers but the
			// same ReorderObjectRequest type.
			inRequestHandlers.getReportObjectHandler().handleReorderReportObjectRequest(reorderRequest);
			break;
		}

		case 308:
		{
			ReorderObjectRequest reorderRequest = (ReorderObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getReportLayoutHandler().handleReorderSectionRequest(reorderRequest);
			break;
		}

		case 309:
		{
			boolean fetchActions = false;
			// fetchActions becomes true only when the detail is a GenericRequest whose payload is
			// a Boolean holding true; any other detail, null included, leads to the server
			// capabilities branch.
			if ((null != request) && (request instanceof GenericRequest))
			{
				final Object object = ((GenericRequest) request).getObject();
				if (object instanceof Boolean)
				{
					// instanceof has already excluded null here, so the unboxing never sees a null
					// value.
					fetchActions = (Boolean)object;
				}
			}
			final PropertyBag resultObject;
			// Both answers are PropertyBags from different handlers, so a caller tells them apart
			// only by what it asked for.
			if (fetchActions)
			{
				resultObject = inRequestHandlers.getReportDocumentHandler().handleFetchReportTakeActionInfos();
			}
			else
			{
				resultObject = inRequestHandlers.getExportHandler().handleServerCapabilitiesRequest();
			}
			result.setResultObject( resultObject );
			break;
		}
		
		case 310:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			// Branches 310 to 321 all take a GenericRequest from the bag, forward it to the cross
			// tab sub-handler of the report object handler, and store its answer.
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleInsertCrossTabGroupRequest( obj ) );
			break;
		}

		case 311:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleRemoveCrossTabGroupRequest( obj ) );
			break;
		}

		case 312:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleModifyCrossTabGroupRequest( obj ) );
			break;
		}

		case 313:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleModifyEmbeddedObjectRequest( obj ) );
			break;
		}

		case 314:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleInsertCrossTabSummaryRequest( obj ) );
			break;
		}

		case 315:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleModifyCrossTabSummaryRequest( obj ) );
			break;
		}

		case 316:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleRemoveCrossTabSummaryRequest( obj ) );
			break;
		}

		case 317:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleModifyCrossTabGroupFormatRequest( obj ) );
			break;
		}

		case 318:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleModifyCrossTabStyle( obj ) );
			break;
		}

		case 319:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handlePivotRequest( obj ) );
			break;
		}

		case 320:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleMoveCrossTabGroup( obj ) );
			break;
		}

		case 321:
		{
			GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject( inRequestHandlers.getReportObjectHandler().getCrossTabObjectRequestHandler().handleMoveCrossTabSummary( obj ) );
			break;
		}
		
		case 322:
		{
	        GenericRequest obj = (GenericRequest)requestBag.get("RequestObject");
	        // Identical in effect to branch 269: the inserted object is returned with no type
	        // filter.
	        result.setResultObject( inRequestHandlers.getReportObjectHandler().handleInsertObjectRequest(obj) );
	        break;
		}
		
		case 323:   assert false; break;
		
		case 324:
		{
			// On success the handler's mapping answer is returned; a GeneralException with a
			// FieldMappingException somewhere in its cause chain is turned into a result, and any
			// other one is rethrown as it came.
			GenericRequest mapRequest = (GenericRequest)requestBag.get("RequestObject");
			try
			{
				IXMLSerializable  resultObj = inRequestHandlers.getDatabaseHandler().handleMapFieldsRequest(mapRequest);
				result.setResultObject(resultObj);
			}
			catch (GeneralException exc)
			{
				// findCause searches the exception's chain for the given class, and a null answer
				// means no mapping failure is involved.
				FieldMappingException cause = (FieldMappingException)exc.findCause(FieldMappingException.class);
				if (null != cause)
				{
					List unmatchedFields = cause.getUnmappedFields();
					// A null unmapped list means the exception is absorbed with no result object
					// set, so the caller gets the default result and no error.
					if (null != unmatchedFields)
					{
						Strings fieldList = new Strings();
						Iterator iter = unmatchedFields.iterator();
						// Each unmapped field is added as its full name wrapped in braces, in
						// iterator order; for example a field with full name Orders.ID is added as
						// {Orders.ID}.
						while (iter.hasNext())
						{
							IDatabaseField field = (IDatabaseField)iter.next();
							fieldList.add("{" + field.getFullName() + "}");
						}
						PropertyBag resultObj = new PropertyBag();
						// The names go under "MapFieldsResultUnmappedFields" in a fresh bag that
						// replaces any result object set earlier.
						resultObj.put("MapFieldsResultUnmappedFields", fieldList);
						result.setResultObject(resultObj);
					}
				}
				else
				{
					// Rethrown unchanged, so the caller sees the same exception object.
					throw exc;
				}
			}
			break;
		}
		case 326:
		{
			DBField blobField = (DBField)requestBag.get("RequestObject");
			// The bag entry is the DBField itself, and its attributes come back as the result.
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleFetchBlobFieldAttributesRequest(blobField));
			break;
		}
		case 327:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchUnsupportedFeatureRequest());
			break;
		}
		
		case 329:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchDesignerProperties());
			break;
		}
		
		case 330:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			// Designer properties are changed through a ModifyObjectRequest; the fetch branch
			// above reads them back.
			inRequestHandlers.getReportDocumentHandler().handleModifyDesignerPropertiesRequest(modifyRequest);
			break;
		}
		case 331:
		{
			// Cast from the raw detail, whose payload must be a PropertyBag holding
			// "ConnectionInfo" and possibly "newOptionalName".
			GenericRequest generic = (GenericRequest)request;
			PropertyBag bag = (PropertyBag)generic.getObject();
			Object connectionInfo = bag.get( "ConnectionInfo" );
			String newOptionalName = bag.getStringValue("newOptionalName");
			// Nothing happens without a connection info value. A null name is replaced by an empty
			// string, so the handler never receives null for it.
			if ( connectionInfo != null )
			{
				if ( newOptionalName == null )
				{
					newOptionalName = "";
				}
				inRequestHandlers.getDatabaseHandler().handleModifyJNDIOptionalName( connectionInfo, newOptionalName );
			}
			break;
		}
		case 338:
		{
			PropertyBag checkRequest = (PropertyBag)requestBag.get("RequestObject");
			// The configuration value is read from the default Engine at call time, so a
			// configuration change applies to the next request.
			Boolean doNotForceVerify = Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.DO_NOT_FORCE_VERIFY_ON_CHECK_DATABASE);
			// The value is inverted before it is passed: true in the configuration makes the
			// database check run without forcing a verify.
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleCheckDatabaseRequest(checkRequest, !doNotForceVerify));
			break;
		}
		
		case 342:
		{
	       	AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
    	    // The cast and assertion only check that the payload is a non-null IAlert before the
    	    // whole request goes to the handler; with assertions off a null payload still reaches
    	    // the handler, while a payload of another type fails the cast.
    	    IAlert newAlert = (IAlert) addRequest.getReqObject();
        	assert newAlert != null;
        	inRequestHandlers.getAlertHandler().handleAddAlertRequest(addRequest);
			break;
		}
		
		case 343:
		{
	       	RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
    	    // Same payload check as the add branch, applied to the alert being removed.
    	    IAlert removeAlert = (IAlert) removeRequest.getReqObject();
    	    assert removeAlert != null;
    	    inRequestHandlers.getAlertHandler().handleRemoveAlertRequest(removeRequest);
			break;
		}
		
		case 344:
		{
	       	ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
    	    // Same payload check as the add branch, applied to the modified alert.
    	    IAlert modifyAlert = (IAlert) modifyRequest.getReqObject();
    	    assert modifyAlert != null;
    	    inRequestHandlers.getAlertHandler().handleModifyAlertRequest(modifyRequest);
			break;
		}

		case 345:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchThumbnail());
			break;
		}
		
		case 346:
		{
			PropertyBag loginBag = (PropertyBag)requestBag.get("RequestObject");
			final EnterpriseRequestHandler repositoryHandler = inRequestHandlers.getEnterpriseRepositoryHandler();
			// Logging on must come first, because the three Boe values are read from the
			// repository handler only afterwards and so reflect the session just opened.
			repositoryHandler.handleLogOnToRepositoryRequest( loginBag );
			
			final String logonToken = repositoryHandler.getBoeLogonToken();
			final String serverLogonToken = repositoryHandler.getBoeServerLogonToken();
			final String serializedSession = repositoryHandler.getBoeSerializedSession();
			// Unlike branch 152, the values are read from the repository handler directly and
			// handed to setLogonTokensIntoAllConnections rather than sent with a single logon
			// request.
			inRequestHandlers.getDatabaseHandler().setLogonTokensIntoAllConnections(logonToken, serverLogonToken, serializedSession);
			break;
		}
		
		case 347:
		{
			PropertyBag repoRequest = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getEnterpriseRepositoryHandler().handleRefreshRepositoryObjectsRequest(repoRequest));
			break;
		}

		case 348:
		{
			PropertyBag repoRequest = (PropertyBag)requestBag.get("RequestObject");
			final EnterpriseRequestHandler epHandler = inRequestHandlers.getEnterpriseRepositoryHandler();
			// Setting the report package ID changes state only, so no result object is set.
			epHandler.handleSetReportPackageIDRequest(repoRequest);
			break;
		}

		case 350:
		{
			ReorderObjectRequest reorderRequest = (ReorderObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getParameterHandler().handleReorderParameterRequest(reorderRequest);
			break;
		}
		
		case 351:
		{
			// A static helper builds the format list from the export supervisor; no request data
			// is read.
			result.setResultObject(InternalDynamicExportFormatsHelper.fetchAvailableExportFormats( inRequestHandlers.getExportSupervisor() ));
			break;
		}
		
		case 353:
		{
			PropertyBag customFcnRequest = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getFormulaHandler().handleFetchCustomFunctionRelationsRequest(customFcnRequest));
			break;
		}
		
		case 361:
		{
			PropertyBag closeRequest = (PropertyBag)requestBag.get("RequestObject");
			// After closing the connection, result code 0 is set explicitly.
			inRequestHandlers.getDatabaseHandler().handleCloseConnection(closeRequest);
			result.setResultCode( 0 );
			break;
		}

		case 379:
		{
			// The context's document must not be null here; its client progress status map is
			// flattened by statusMapToPropertyBag before being returned.
			result.setResultObject(statusMapToPropertyBag(context.getDocument().getClientProgress().getAllStatus(), context));
			break;
		}
		
		case 381:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			inRequestHandlers.getFormulaHandler().handleSetSQLExpressionFieldType(modifyRequest);
			break;
		}
		
		case 400:
		{
			SortInfos sortInfos = (SortInfos)requestBag.get("RequestObject");
			// The bag entry is the SortInfos itself, and the sort handler's answer becomes the
			// result object.
			result.setResultObject(inRequestHandlers.getSortHandler().setInteractiveSortsRequest(sortInfos));
			break;
		}
		
		case 401:
		{
			ModifyFilterRequest modifyRequest = (ModifyFilterRequest)requestBag.get("RequestObject");
			// As in branch 279, only the filter text is passed, here to the saved data filter.
			inRequestHandlers.getFormulaHandler().handleModifySavedDataFilterRequest(modifyRequest.getFilterText());
			break;
		}

		case 402:
		{
			result.setResultObject(inRequestHandlers.getSortHandler().handleGetPrimaryInteractiveSortsRequest());
			break;
		}
		
		case 405:
		{
			PropertyBag keyBag = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleFetchForeignKeyInfoRequest(keyBag));
			break;
		}
		
		case 406:
		{
			PropertyBag linksBag = (PropertyBag)requestBag.get("RequestObject");
			// Reading the link order returns the handler's answer; the next branch writes an order
			// and returns nothing.
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleGetOrderedLinks(linksBag));
			break;
		}
		case 407:
		{
			PropertyBag linksBag = (PropertyBag)requestBag.get("RequestObject");
			inRequestHandlers.getDatabaseHandler().handleSetLinksOrder(linksBag);
			break;
		}
		
		case 408:
		{
			// Cast from the raw detail, which must be a GenericRequest for this ID.
			inRequestHandlers.getReportDocumentHandler().handleSetStoredXMLExportFormatsRequest((GenericRequest)request);
			break;
		}
		
		case 409:
		{
			PropertyBag generic = (PropertyBag)requestBag.get("RequestObject");
			// The variable named generic is a PropertyBag taken from the bag, not a
			// GenericRequest.
			result.setResultObject(inRequestHandlers.getDatabaseHandler().handleGetConnectionProperties(generic));
			break;
		}
		
		case 500:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetIsPrintDateAndTimeLockedRequest());
			break;
		}
		
		case 501:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchPrintDateAndTimeRequest());
			break;
		}
		
		case 502:
		{
			PropertyBag printDateTimeBag = (PropertyBag)requestBag.get("RequestObject");
			// Changing the print date and time returns nothing; the two branches above read the
			// lock state and the current value.
			inRequestHandlers.getReportDocumentHandler().handleModifyPrintDateAndTimeRequest(printDateTimeBag);
			break;
		}

		case 503:
		{
			PropertyBag parmRequestBag = (PropertyBag)requestBag.get("RequestObject");
			// The connection name is read under "QuerySpecConnName"; the answer is wrapped under
			// "QuerySpecString", the same key branch 504 reads on the way in.
			final String querySpecConnectionName = (String) parmRequestBag.get("QuerySpecConnName");
			final String xmlResource = inRequestHandlers.getDatabaseHandler().handleFetchQuerySpecRequest(querySpecConnectionName);

			PropertyBag resultBag = new PropertyBag();
			resultBag.put("QuerySpecString", xmlResource);
			result.setResultObject(resultBag);
			break;
		}
		
		case 504:
		{
			PropertyBag parmRequestBag = (PropertyBag)requestBag.get("RequestObject");
			final String querySpecConnectionName = (String) parmRequestBag.get("QuerySpecConnName");
			// Both strings are read from the same bag, and the handler's answer is cast to
			// IXMLSerializable before being stored.
			final String xmlResource = (String) parmRequestBag.get("QuerySpecString");
			result.setResultObject((IXMLSerializable)inRequestHandlers.getDatabaseHandler().handleSetQuerySpecRequest(
				querySpecConnectionName, xmlResource));

			break;
		}
		
		case 506:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetRecordSelectionFilterRequest());
			break;
		}
		
		case 507:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetInitialReportPartInfo());
			break;
		}
		
		case 508:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetGroupSelectionFilterRequest());
			break;
		}
         
		case 510:
		{
			IFlashObject flashObject = (IFlashObject)requestBag.get("RequestObject");
			// The bag entry is the flash object itself, passed to the flash sub-handler of the
			// report object handler.
			result.setResultObject(inRequestHandlers.getReportObjectHandler().getFlashObjectRequestHandler().handleInitFlashObjectRequest(flashObject));
			break;
		}
		
		case 511:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// The parameter group definition branches from 511 to 516 forward their payload to the
			// parameter handler; only 514 and 515 store an answer.
			inRequestHandlers.getParameterHandler().handleAddParameterGroupDefinition(addRequest);
			break;
		}
		
		case 512:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getParameterHandler().handleRemoveParameterGroupDefinition(removeRequest);
			break;
		}
		
		case 513:
		{
			ModifyObjectRequest addRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getParameterHandler().handleModifyParameterGroupDefinition(addRequest);
			break;
		}
		
		case 514:
		{
			ModifyObjectRequest modifyRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getParameterHandler().handleModifyParameterGroupDefinitions(modifyRequest));
			break;
		}
		
		case 515:
		{
			PropertyBag inputTypeBag = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getParameterHandler().handleAddParameterToGroupDefinition(inputTypeBag));
			break;
		}
		
		case 516:
		{
			ModifyObjectRequest addRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getParameterHandler().handleReorderParameterGroupDefinition(addRequest);
			break;
		}
		
		case 517:
		{
			// The page view handler is fetched first and passed in, so the design time data fetch
			// can use the viewing handler.
			ReportViewingRequestHandler pageViewHandler = inRequestHandlers.getPageViewHandler();
			PropertyBag fetchRequest = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getReportObjectHandler().getFlashObjectRequestHandler().handleFetchDesignTimeDataRequest(fetchRequest, pageViewHandler));
			break;
		}
		
		case 520:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchInUseFieldsNames());
			break;
		}
		
		case 522:
		{
			final PropertyBag generic = (PropertyBag)requestBag.get("RequestObject");
			// The locale is read under "ReportPreferredViewingLocale" and cast to Locale; the
			// product locale branch below reads "ReportProductLocale" the same way.
			Locale locale = (Locale)generic.get("ReportPreferredViewingLocale");
			inRequestHandlers.getReportDocumentHandler().handleSetPreferredViewingLocale(locale);
			break;
		}
		
		case 523:
		{
			final PropertyBag generic = (PropertyBag)requestBag.get("RequestObject");
			Locale locale = (Locale)generic.get("ReportProductLocale");
			inRequestHandlers.getReportDocumentHandler().handleSetProductLocale(locale);
			break;

		}
		
		// Bursting index cases
		case 528:
		{
			// Same pattern as the alert branches: the payload is checked to be a non-null IField,
			// then the whole request goes to the bursting index handler.
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
      	    IField newIndexField = (IField) addRequest.getReqObject();
        	assert newIndexField != null;
        	inRequestHandlers.getBurstingIndexHandler().handleAddBurstingIndexRequest(addRequest);
        	break;
		}
		
		case 529:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
    	    // Same check for the field being removed; with assertions off a null payload still
    	    // reaches the handler.
    	    IField oldIndexField = (IField) removeRequest.getReqObject();
    	    assert oldIndexField != null;
    	    inRequestHandlers.getBurstingIndexHandler().handleRemoveBurstingIndexRequest(removeRequest);
			break;
		}
		
		case 530:
		{
			result.setResultObject(inRequestHandlers.getBurstingIndexHandler().handleGetBestFieldForBurstingIndexRequest());
			break;
		}
		
		case 533:
		{
			result.setResultObject(inRequestHandlers.getReportMigrationHandler().getUnsupportedDatasources());
			break;
		}
		
		case 534:
		{
			PropertyBag printBag = (PropertyBag)requestBag.get("RequestObject");
			// Printing uses the page view handler together with the print options bag and sets no
			// result object.
			inRequestHandlers.getPrintHandler().print(inRequestHandlers.getPageViewHandler(), printBag);
			break;
		}
		
		case 535:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetUserSpecificInfoUsageRequest());
			break;
		}

		case 537:
		{
			// Cast from the raw detail fetched again through getRequest(), so the detail must be a
			// FetchDataDocumentRequest.
			FetchDataDocumentRequest fetchDataReq = (FetchDataDocumentRequest)getRequest().getRequestDetail();
			ReportDocument document = context.getDocument();
			// An existing document in the context is used as it is; only when there is none is one
			// built from the fetch request with the context's locales.
			if (document == null)
			{
				inRequestHandlers.getReportDocumentHandler();
				document = ReportDocumentRequestHandler.handleFetchContentsRequest(
						fetchDataReq,
						context.getPreferredViewingLocale(),
						context.getProductLocale());
	            // A newly built document has redo support turned off, commands set to aggregate,
	            // and the context time zone applied before it is used.
	            document.setDocumentToNotSupportRedoCommands();
	            document.setDocumentToAggregateCommand();
	            document.setExternalTimeZone( context.getTimeZone() );
			}

			// The answer is the database built from the document by EROMDatabaseBuilder, cast to
			// IXMLSerializable.
			result.setResultObject((IXMLSerializable)EROMDatabaseBuilder.newBuilder(document).build());

			break;
		}
		
		case 538:
		{
			// Loads the document exactly as branch 537 does; only the final answer differs.
			FetchDataDocumentRequest fetchDataReq = (FetchDataDocumentRequest)getRequest().getRequestDetail();
			ReportDocument document = context.getDocument();
			if (document == null)
			{
				inRequestHandlers.getReportDocumentHandler();
				document = ReportDocumentRequestHandler.handleFetchContentsRequest(
						fetchDataReq,
						context.getPreferredViewingLocale(),
						context.getProductLocale());
	            document.setDocumentToNotSupportRedoCommands();
	            document.setDocumentToAggregateCommand();
	            document.setExternalTimeZone( context.getTimeZone() );
			}

			// Fields are fetched from the document with the request's own options and returned.
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().fetchFields(document, fetchDataReq.getOptions()));

			break;
		}

		case 539:
		{
			// Cast from the raw detail; the bag is passed whole to the subreport field fetch.
			PropertyBag requestBlob = (PropertyBag)getRequest().getRequestDetail();
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchFieldsInSubreport(requestBlob));
			break;
		}

		case 544:
		{
			ValidateFieldForGroupingRequest validateRequest = (ValidateFieldForGroupingRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleValidateFieldForGrouping(validateRequest));
			break;
		}
		
		case 545:
		{
			// Called with null and true as given, then result code 0 is set explicitly.
			inRequestHandlers.getDatabaseHandler().handleRuntimeModeVerifyOnFirstRefresh(null, true);
			result.setResultCode( 0 );
			break;
		}
		
		case 546:
		{
			// The audit is taken in the context's time zone; a null audit gives a null result
			// object, otherwise AuditResult.create wraps it.
			final IAuditResult auditInfo = inRequestHandlers.getReportDocumentHandler().getAuditResult(context.getTimeZone());
			result.setResultObject(auditInfo == null ? null : AuditResult.create( auditInfo ));
			break;
		}
		
		case 547:
		{
			PropertyBag req = (PropertyBag)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getReportObjectHandler().handleGetReportObjectDependencies(req));
			break;
		}

		case 548:
		{
			// Reads "Rowset" from the raw detail, which must be a PropertyBag holding an IRowset
			// under that key.
			IRowset rowset = (IRowset)((PropertyBag)getRequest().getRequestDetail()).get("Rowset");
			result.setResultObject(inRequestHandlers.getDatabaseHandler().addProvidedRowset(rowset));
			break;
		}

		case 549:
		{
			AddObjectRequest addRequest = (AddObjectRequest)requestBag.get("RequestObject");
			// Adding and removing styles only change state; the object style branch below returns
			// the report object handler's answer.
			inRequestHandlers.getStyleHandler().handleAddStyleRequest(addRequest);
			break;
		}

		case 550:
		{
			RemoveObjectRequest removeRequest = (RemoveObjectRequest)requestBag.get("RequestObject");
			inRequestHandlers.getStyleHandler().handleRemoveStyleRequest(removeRequest);
			break;
		}

		case 551:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			result.setResultObject(inRequestHandlers.getReportObjectHandler().handleModifyObjectStyle(modifyRequest));
			break;
		}

		case 552:
		{
			GenericRequest styleSetRequest = (GenericRequest)requestBag.get("RequestObject");
			// Changing the style set takes a GenericRequest and sets no result object.
			inRequestHandlers.getStyleHandler().handleChangeStyleSetRequest(styleSetRequest);
			break;
		}
				
		case 553:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetXMLExportFormatsRequest());
			break;
		}

		case 554:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleGetExtendedSummaryInfoRequest());
			break;
		}

		case 556:
		{
			GenericRequest nameRequest = (GenericRequest)requestBag.get("RequestObject");
			// The name check returns nothing, so only an exception from the handler can report a
			// problem to the caller.
			inRequestHandlers.getFormulaHandler().handleCheckCustomFunctionNameRequest(nameRequest);
			break;
		}

		case 557:
		{
			ModifyObjectRequest parmRequest = (ModifyObjectRequest)requestBag.get("RequestObject");
			// Clearing a parameter value changes state only and sets no result object.
			inRequestHandlers.getParameterHandler().handleClearParameterValueRequest(parmRequest);
			break;
		}
			
		case 558:
		{
			// Cast from the raw detail, whose payload must be a PushDataReportDescription.
			GenericRequest opaqueRequest = (GenericRequest)request;
			final PushDataReportDescription pushDataReportDescription = (PushDataReportDescription)opaqueRequest.getObject();
			inRequestHandlers.getReportDocumentHandler().handleSetColumnInfo(pushDataReportDescription);
			break;
		}

		case 564:
		{
			// No input is read, and no result object is set.
			inRequestHandlers.getDatabaseHandler().handleCheckVerifyOnFirstRefreshDone();
			break;
		}

		case 565:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchInUseByCanvasFieldNames());
			break;
		}
		
		case 566:
		{
			result.setResultObject(inRequestHandlers.getReportDocumentHandler().handleFetchInUseFieldNamesForDataSourceMapping());
			break;
		}
		
		case 567:
		{
			// No input is read; the parameter handler's verification answer is returned.
			result.setResultObject(inRequestHandlers.getParameterHandler().handleVerifyParameterFieldsRequest());
			break;
		}
		
		case 568:
		{
			ConnectionNameTableRequest connectionNameTableRequest = (ConnectionNameTableRequest)requestBag.get("RequestObject");
			// The bag entry is the ConnectionNameTableRequest itself, and no result object is set.
			inRequestHandlers.getDatabaseHandler().handleSetConnectionNameTableRequest(connectionNameTableRequest);
			break;
		}

		case 602:
		{
			GenericRequest modifyRequest = (GenericRequest)requestBag.get("RequestObject");
			// The visualization properties answer from the report object handler becomes the
			// result object.
			result.setResultObject(inRequestHandlers.getReportObjectHandler().handleModifyVisualizationPropertiesRequest(modifyRequest));
			break;
		}

		case 1000:  assert false; break;
		case 1001:  assert false; break;
		case 1003:  assert false; break;
		
		// Unlisted IDs fail the assertion when assertions are enabled; without them result code
		// -2147467231 is set, unlike the listed assert-false IDs, which keep the default code.
		default: assert false; result.setResultCode( -2147467231 ); break;
		}

		// One result object per call, whichever branch ran.
		return result;
	}

	/**
	 * Copies each status entry into a new bag under the same key: LocalizableMessage values become
	 * their localized text, GroupPath values become their level indexes, and every other value is
	 * stored as it is. An empty map gives an empty bag.
	 */
	private PropertyBag statusMapToPropertyBag(final Map<String, Object> map, final ExecutionContext context)
	{
		PropertyBag resultPropertyBag = new PropertyBag();

		final Set<Map.Entry<String, Object>> mapEntries = map.entrySet();
		for (Iterator it = mapEntries.iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// Checks run in this order, so a value that matched an earlier type is never passed
			// through raw.
			if (value instanceof LocalizableMessage)
			{
				LocalizableMessage localizableMessage = (LocalizableMessage) value;
				// Stored as text through putStringValue, so the caller receives the already
				// localized message rather than the message object.
				resultPropertyBag.putStringValue((String) entry.getKey(), localizableMessage.getLocalizedMessage());
			}
			else if (value instanceof GroupPath)
			{
				GroupPath groupPath = (GroupPath) value;
				resultPropertyBag.put((String) entry.getKey(), groupPath.getLevelIndexes());
			}
			else
			{
				resultPropertyBag.put((String) entry.getKey(), value);
			}
		}
		return resultPropertyBag;
	}

	/**
	 * Turns the numeric ID into its RequestID form through from_int and returns that form's
	 * toString text.
	 */
	@Override
	public String requestName()
	{
		return RequestID.from_int( getRequest().getRequestId() ).toString();
	}
}
