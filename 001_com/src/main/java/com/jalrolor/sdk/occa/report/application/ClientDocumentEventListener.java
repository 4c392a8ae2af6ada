/*
 * Passes notifications from the remote agent and from the database, data definition, report
 * definition, rowset, custom function and print output controllers on to the ReportClientDocument
 * held in document. Each handler that acts checks first that document is set, so until a caller
 * assigns it every notification is dropped. A typical after-change handler tells the document
 * which area changed (database, data definition, report definition or print options) and then
 * dispatches a DocumentEventFactory event through fireAdded, fireChanged or fireRemoved, sometimes
 * followed by refreshReportDocument. Report definition adds and removes also keep the document's
 * subreport name list in step with inserted or deleted subreport objects, and rowset cache status
 * changes are forwarded as group changes.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.CommunicationChannelEvent;
import com.jalrolor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.jalrolor.proxy.remoteagent.IRemoteAgentEventListener;
import com.jalrolor.proxy.remoteagent.RemoteAgentEvent;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.definition.ISubreportObject;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ClientDocumentEventListener implements ICommunicationChannelEventListener,
	IRemoteAgentEventListener, IDatabaseControllerEventListener, IDataDefControllerEventListener,
	IReportDefControllerEventListener, IRowsetControllerEventListener, ICustomFunctionControllerEventListener,
	IPrintOutputControllerEventListener
{
	public ClientDocumentEventListener()
	{
	}

	// Document
	ReportClientDocument document = null;

	@Override
	public void onStart(RemoteAgentEvent event)
	{
		// Only the start of a remote agent operation is forwarded here; resume goes to onResume,
		// and stop, update, complete and pause are ignored.
		if(this.document != null)
		{
			this.document.onRemoteAgentEvent(event);
		}
	}

	@Override
	public void onStop(RemoteAgentEvent event)
	{
		//nothing to do
	}


	// == Mapping ==
	@Override
	public void onAdded(MappingEvent event)
	{
		if(this.document != null)
		{
			// As in the other mapping handlers, fireDatabaseChanged runs before the table event is dispatched.
			this.document.fireDatabaseChanged();
			// tableEvent builds the dispatched event from the mapping event; onAdded,
			// onAliasChanged, onChanged and onRemoved all pass an empty string as its second
			// argument.
			this.document.fireAdded(DocumentEventFactory.tableEvent(this.document, "", event));
		}// if
	}

	/**
	 * Empty, so nothing is reported before a mapping is added, and the declared ReportSDKException
	 * is never thrown here.
	 */
	@Override
	public void onAdding(MappingEvent event) throws ReportSDKException
	{
	}

	@Override
	public void onAliasChanged(MappingEvent event) throws ReportSDKException
	{
		if(this.document != null)
		{
			this.document.fireDatabaseChanged();
			// The alias change goes out through fireAdded, as in onAdded; unlike onAdded,
			// refreshReportDocument then runs after the listeners have been notified.
			this.document.fireAdded(DocumentEventFactory.tableEvent(this.document, "", event));
			this.document.refreshReportDocument();
		}
	}

	@Override
	public void onChanged(MappingEvent event)
	{
		if(this.document != null)
		{
			this.document.fireDatabaseChanged();

			// Only RECORD changes carrying an IDatabase reach setDatabaseDocument; every change still
			// dispatches the table event.
			if(event.getType() == MappingKind.RECORD)
			{
				Object changedData = event.getData();
				if(changedData instanceof IDatabase)
				{
					// setDatabaseDocument runs before the table event is dispatched below, so
					// listeners are notified only after the database has been handed to the
					// document.
					this.document.setDatabaseDocument((IDatabase)changedData);
				}
			}
			this.document.fireChanged(DocumentEventFactory.tableEvent(this.document, "", event));
		}
	}

	@Override
	public void onChanging(MappingEvent event) throws ReportSDKException
	{
	}

	@Override
	public void onDataSourceChanged(MappingEvent event) throws ReportSDKException
	{
		// changes of the field mapping infos are ignored
		Object changedData = null;
		if(event != null)
		{
			changedData = event.getData();

			if(changedData instanceof FieldMappingInfos)
			{
				// Returning here skips verifyDatabaseInternal entirely, even when a document is
				// attached.
				return;
			}
		}

		// A null event still reaches verifyDatabaseInternal; only FieldMappingInfos payloads are filtered out.
		if(this.document != null)
		{
			// Unlike the other mapping handlers, this one neither calls fireDatabaseChanged nor
			// dispatches a table event; the verification call is its only reaction.
			this.document.verifyDatabaseInternal(true);
		}// if
	}

	@Override
	public void onDataSourceChanging(MappingEvent event)
	{
		// A null event is ignored here, whereas onDataSourceChanged still verifies the database
		// when its event is null.
		if(event == null)
		{
			return;
		}

		Object changedData = event.getData();
		// Only an IReportDocument payload replaces the document contents; any other payload,
		// including null, is ignored.
		if(this.document != null && changedData instanceof IReportDocument)
		{
			this.document.replaceDocumentContents((IReportDocument)changedData, true);
		}// if
	}

	@Override
	public void onRemoved(MappingEvent event)
	{
		if(this.document != null)
		{
			// Removal follows the same order as onAdded: the database notification comes first,
			// then fireRemoved with a table event.
			this.document.fireDatabaseChanged();
			this.document.fireRemoved(DocumentEventFactory.tableEvent(this.document, "", event));
		}

	}

	@Override
	public void onRemoving(MappingEvent event) throws ReportSDKException
	{
	}

	// == DataDefinition ==
	@Override
	public void onAdded(DataDefEvent event)
	{
		if(this.document != null)
		{
			// Data definition handlers call fireDataDefinitionUpdated before dispatching, the counterpart of fireDatabaseChanged for
			// mappings.
			this.document.fireDataDefinitionUpdated();
			this.document.fireAdded(DocumentEventFactory.fieldEvent(this.document, "", event));
		}
	}

	@Override
	public void onAdding(DataDefEvent event) throws ReportSDKException
	{
	}

	@Override
	public void onChanged(DataDefEvent event) throws ReportSDKException
	{
		if(this.document != null)
		{
			this.document.fireDataDefinitionUpdated();
			// Group condition and field name changes share the fire-then-refresh path; the branch
			// below then decides what is passed to refreshTextObjects.
			if(event.getAction() == RequestKind.groupCondition
				|| event.getAction() == RequestKind.fieldName)
			{
				this.document.fireChanged(DocumentEventFactory.fieldEvent(this.document, "", event));

				// The report document is refreshed after listeners have received the field event
				// and before the text objects are refreshed.
				this.document.refreshReportDocument();

				if(event.getAction() == RequestKind.fieldName)
				{
					// created a new group.
					PropertyBag additionalInfo = (PropertyBag)event.getValue();
					// getNewName reads the group name out of the bag, and that name is handed to
					// refreshTextObjects.
					String groupName = DocumentEventFactory.getNewName(additionalInfo);

					this.document.getReportDefController().refreshTextObjects(groupName);
				}
				else if(event.getAction() == RequestKind.groupCondition)
				{
					// For a group condition change the value must be an IGroup; only its group
					// index is used, to look up the live group.
					IGroup modifiedGroup = (IGroup)event.getValue();

					// look up the appropriate group in the live dataDefinition
					modifiedGroup = this.document.getDataDefController().getDataDefinition().getGroups().
						getGroup(modifiedGroup.getGroupIndex());

					// have GNF find the appropriate group field
					GroupNameField gnf = new GroupNameField();
					// The GroupNameField is built only to produce the formula form of the live
					// group, which is what refreshTextObjects receives.
					gnf.setGroup(modifiedGroup);

					this.document.getReportDefController().refreshTextObjects(gnf.getFormulaForm());
				}
			}

			else if(event.getAction() == RequestKind.reportDefinition)
			{
				// Report definition level change

				this.document.fireChanged(new AdvancedClientDocumentEvent(this.document,
					ClientDocumentChangeType.reportDefinition,
					Integer.toString(event.getRow()),
					null,
					null));
			}
			else if(event.getAction() == RequestKind.groupOptions)
			{
				// Group level change

				this.document.fireChanged(new AdvancedClientDocumentEvent(this.document,
					ClientDocumentChangeType.group,
					Integer.toString(event.getRow()),
					null,
					null));
			}

			else
			{
				// Any other action reaches listeners as a plain field event, with no refresh.
				this.document.fireChanged(DocumentEventFactory.fieldEvent(this.document, "", event));
			}
		}
	}

	@Override
	public void onChanging(DataDefEvent event) throws ReportSDKException
	{
	}

	@Override
	public void onMoved(DataDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireDataDefinitionUpdated();
			// A move in the data definition is dispatched through fireChanged with a group event;
			// there is no separate move dispatch.
			this.document.fireChanged(DocumentEventFactory.groupEvent(this.document, "", event));
		}// if
	}

	@Override
	public void onMoving(DataDefEvent moveInfo) throws ReportSDKException
	{
	}

	@Override
	public void onRemoved(DataDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireDataDefinitionUpdated();
			this.document.fireRemoved(DocumentEventFactory.fieldEvent(this.document, "", event));
		}
	}

	@Override
	public void onRemoving(DataDefEvent event) throws ReportSDKException
	{
	}

	// == Report Definition ==
	@Override
	public void onAdded(ReportDefEvent event)
	{
		if(this.document != null)
		{
			// check for a subreport object and update the subreport names
			Object payload = event.getPayload();
			if(payload instanceof PropertyBag)
			{
				PropertyBag pb = (PropertyBag)payload;
				// Only the key InsDelGeneric_Object is inspected; other payloads skip the name
				// update but still fire below.
				if(pb.containsKey("InsDelGeneric_Object"))
				{
					Object o = pb.get("InsDelGeneric_Object");
					if(o instanceof ISubreportObject)
					{
						// Update the subreport names if needed.
						String subreportName = ((ISubreportObject)o).getSubreportName();
						IStrings subreportNames = this.document.getSubreportNames();
						// The name is added only when the list exists and does not already contain
						// it, so adding the same subreport twice leaves one entry.
						if(subreportNames != null && subreportNames.indexOf(subreportName) < 0)
						{
							subreportNames.add(subreportName);
						}// if
					}// if
				}// if
			}// if

			// fireReportDefinitionChanged runs after the name list update and before the event is dispatched.
			this.document.fireReportDefinitionChanged();
			this.document.fireAdded(DocumentEventFactory.reportEvent(this.document, "", event));
		}// if
	}

	@Override
	public void onAdding(ReportDefEvent event)
	{
		if(this.document != null)
		{
			// Unlike other controllers' pre-change handlers, the report definition adding,
			// changing and removing handlers call fireReportDefinitionChanged.
			this.document.fireReportDefinitionChanged();
		}
	}

	@Override
	public void onChanged(ReportDefEvent event) throws ReportSDKException
	{
		if(this.document != null)
		{
			// Listeners get the general report event first; on DEFINITION_CHANGED they get a
			// second, definition-level event after the refresh, so one change can produce two
			// fireChanged calls.
			this.document.fireReportDefinitionChanged();
			this.document.fireChanged(DocumentEventFactory.reportEvent(this.document, "", event));

			// refresh needed?
			if(event.getKind() == StateKind.DEFINITION_CHANGED)
			{
				// refresh.
				this.document.refreshReportDocument();

				// Report definition level change

				this.document.fireChanged(new AdvancedClientDocumentEvent(this.document,
					ClientDocumentChangeType.reportDefinition,
					null,
					null,
					null));

			}// if
		}// if
	}

	@Override
	public void onChanging(ReportDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireReportDefinitionChanged();
		}
	}

	@Override
	public void onRemoved(ReportDefEvent event)
	{
		if(this.document != null)
		{
			// check for a subreport object and update the subreport names
			Object payload = event.getPayload();
			if(payload instanceof PropertyBag)
			{
				PropertyBag pb = (PropertyBag)payload;
				if(pb.containsKey("InsDelGeneric_Object"))
				{
					Object o = pb.get("InsDelGeneric_Object");
					if(o instanceof ISubreportObject)
					{
						// Update the subreport names if needed.
						String subreportName = ((ISubreportObject)o).getSubreportName();
						IStrings subreportNames = this.document.getSubreportNames();
						// The name is removed only when it is present; a missing name or a null
						// list leaves the names untouched.
						if(subreportNames != null && subreportNames.indexOf(subreportName) >= 0)
						{
							subreportNames.remove(subreportName);
						}// if
					}// if
				}// if
			}// if

			// As in onAdded, the name list is updated before fireReportDefinitionChanged and the
			// dispatched event.
			this.document.fireReportDefinitionChanged();
			this.document.fireRemoved(DocumentEventFactory.reportEvent(this.document, "", event));
		}
	}

	@Override
	public void onRemoving(ReportDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireReportDefinitionChanged();
		}
	}

	//==================================================
	//IRemoteAgentEventListener
	//==================================================

	@Override
	public void onUpdate(RemoteAgentEvent event)
	{
		//nothing to do
	}

	@Override
	public void onComplete(RemoteAgentEvent event)
	{
		//nothing to do
	}

	//nothing to do
	@Override
	public void onPause(RemoteAgentEvent event)
	{

	}

	@Override
	public void onResume(RemoteAgentEvent event)
	{
		if(this.document != null)
		{
			// The resume event is handed to discardUndoOnEvent; this and onStart are the only
			// remote agent notifications this listener acts on.
			this.document.discardUndoOnEvent(event);
		}
	}

	/**
	 * Empty, unlike onAdding, onChanging and onRemoving for the report definition, which do notify
	 * the document.
	 */
	@Override
	public void onMoving(ReportDefEvent event)
	{
	}

	@Override
	public void onMoved(ReportDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireReportDefinitionChanged();
			// Moves in the report definition are built with sectionOrObjectEvent rather than
			// reportEvent and are dispatched as changes.
			this.document.fireChanged(DocumentEventFactory.sectionOrObjectEvent(this.document, "", event));
		}
	}

	@Override
	public void onObjectBoundChanged(ReportDefEvent event)
	{
		if(this.document != null)
		{
			this.document.fireReportDefinitionChanged();
			// A change of an object's bounds goes out as an ordinary report change event.
			this.document.fireChanged(DocumentEventFactory.reportEvent(this.document, "", event));
		}
	}

	//==================================================
	//ICommunicationChannelEventListener
	//==================================================
	@Override
	public void onCommunicationEvent(CommunicationChannelEvent event)
	{
		//nothing to do
	}

	//==================================================
	//IRowsetControllerEventListener
	//==================================================
	@Override
	public void onSearchResultChanged(RowsetEvent event)
	{
		//nothing to do
	}

	@Override
	public void onBrowseValuesChanged(RowsetEvent event)
	{
		//nothing to do
	}

	@Override
	public void onCacheStatusChanged(RowsetEvent event)
	{
		if(this.document != null)
		{
			// Cache status changes are forwarded with the event's action kind and group path; the
			// changing variant below goes to onGroupPathChanged instead.
			this.document.onGroupChanged(event.getActionKind(), event.getGroupPath());
		}
	}

	@Override
	public void onCacheStatusChanging(RowsetEvent event)
	{
		if(this.document != null)
		{
			this.document.onGroupPathChanged(event.getActionKind(), event.getGroupPath());
		}
	}

	@Override
	public void onTotallerChanged(RowsetEvent event)
	{
		//nothing to do
	}

	@Override
	public void onRowsetChanged(RowsetEvent event)
	{
		//nothing to do
	}

	@Override
	public void onRowsetBatchChanged(RowsetEvent event)
	{
		//nothing to do
	}

	//==================================================
	//ICustomFunctionControllerEventListener
	//==================================================
	@Override
	public void onAdded(CustomFunctionEvent event)
	{
		if(this.document != null)
		{
			// Custom function handlers call fireDataDefinitionChanged, not the
			// fireDataDefinitionUpdated used by the data definition handlers.
			this.document.fireDataDefinitionChanged();
			this.document.fireAdded(DocumentEventFactory.customFunctionEvent(this.document, "", event));
		}
	}

	@Override
	public void onAdding(CustomFunctionEvent event)
	{
	}

	@Override
	public void onChanged(CustomFunctionEvent event) throws ReportSDKException
	{
		if(this.document != null)
		{
			// Here the event goes out before fireDataDefinitionChanged, the reverse of the added and removed handlers.
			this.document.fireChanged(DocumentEventFactory.customFunctionEvent(this.document, "", event));
			this.document.fireDataDefinitionChanged();
			// Only a target of ToggleState.ON triggers a refresh; OFF leaves the report document
			// as it is.
			if(event.getTarget() == ToggleState.ON)
			{
				this.document.refreshReportDocument();
			}
		}// if
	}

	@Override
	public void onChanging(CustomFunctionEvent event)
	{
	}

	@Override
	public void onRemoved(CustomFunctionEvent event)
	{
		if(this.document != null)
		{
			this.document.fireDataDefinitionChanged();
			this.document.fireRemoved(DocumentEventFactory.customFunctionEvent(this.document, "", event));
		}
	}

	@Override
	public void onRemoving(CustomFunctionEvent event)
	{
	}

	//==================================================
	//IPrintOutputControllerEventListener
	//==================================================

	@Override
	public void onChanged(PrintOutputEvent event)
	{
		if(this.document != null)
		{
			// Print output changes only call firePrintOptionsChanged; no document event is dispatched.
			this.document.firePrintOptionsChanged();
		}
	}

	/**
	 * Empty, so print output changes notify the document only after they happen.
	 */
	@Override
	public void onChanging(PrintOutputEvent event)
	{
	}

}
