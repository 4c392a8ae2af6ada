package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.proxy.remoteagent.CommunicationChannelEvent;
import com.dranetor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.dranetor.proxy.remoteagent.IRemoteAgentEventListener;
import com.dranetor.proxy.remoteagent.RemoteAgentEvent;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Forwards controller and remote agent events to the client document. Until clientDocument is set,
 * every handler except onDataSourceChanged does nothing.
 */
class ReportClientDocumentListener implements ICommunicationChannelEventListener, IRemoteAgentEventListener, IDatabaseControllerEventListener, IDataDefControllerEventListener, IReportDefControllerEventListener, IRowsetControllerEventListener, ICustomFunctionControllerEventListener, IPrintOutputControllerEventListener {
	/**
	 * Target of all forwarded notifications. It must be set before onDataSourceChanged can be
	 * called, because that handler reads it without a null check.
	 */
	ReportClientDocument clientDocument = null;

	/**
	 * Constructs a ReportClientDocumentListener.
	 */
	public ReportClientDocumentListener() {
	}

	/**
	 * Passes the remote agent event on to the client document.
	 * @param event  the remote agent event.
	 */
	public void handleRemoteAgentEvent(RemoteAgentEvent event) {
		// This goes to onRemoteEventIgnored. forwardRemoteAgentEvent is the path that reaches
		// onRemoteAgentEvent.
		if (clientDocument != null)
			clientDocument.onRemoteEventIgnored(event);
	}

	/**
	 * Does nothing.
	 * @param event    The remote agent event
	 */
	public void onRemoteAgentClosed(RemoteAgentEvent event) {
	}

	/**
	 * Called when a database item has been added; notifies the client document of the database change
	 * and fires the added event.
	 * @param item	The database event.
	 */
	public void onAdded(DatabaseTable item) {
		if (clientDocument != null) {
			// The general change notification fires before the specific event, as in the other
			// handlers. Keep that order when adding cases.
			clientDocument.fireDatabaseChanged();
			// Every event here gets an empty source string. createDataSourceEvent returns null for
			// item codes it does not map, and that null is passed to fireAdded as is.
			clientDocument.fireAdded(ClientEventFactory.createDataSourceEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a data definition item has been added; notifies the client document of the data definition change
	 * and fires the added event.
	 * @param item	The data definition event.
	 */
	public void onAdded(DataDefRequest item) {
		if (clientDocument != null) {
			// Data definition requests use fireDataDefinitionChangedAgain. Custom function events
			// use fireDataDefinitionChanged.
			clientDocument.fireDataDefinitionChangedAgain();
			clientDocument.fireAdded(ClientEventFactory.createFieldEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a report definition item has been added. An added subreport object has its name
	 * recorded in the client document's subreport names.
	 * @param item	The report definition event.
	 */
	public void onAdded(ModifySectionCommand item) {
		if (clientDocument != null) {
			// A name is recorded only when the value is a PropertyBag holding an ISubreportObject
			// under "InsDelGeneric_Object". Any other value goes straight to the notifications.
			Object value = item.getValue();
			if (value instanceof PropertyBag) {
				PropertyBag bag = (PropertyBag) value;
				if (bag.containsKey("InsDelGeneric_Object")) {
					Object o = bag.get("InsDelGeneric_Object");
					if (o instanceof ISubreportObject) {
						ISubreportObject subrep = (ISubreportObject) o;
						String subrepName = subrep.getSubreportName();
						IStrings subreportNames = clientDocument.getSubreportNamesField();
						// The indexOf check keeps each name once, so repeated adds do not
						// duplicate it. If the document has no name list, nothing is recorded.
						if (subreportNames != null && subreportNames.indexOf(subrepName) < 0)
							subreportNames.add(subrepName);
					}
				}
			}
			// This fires whether or not a subreport was found. onAdding has already fired it once
			// for the same add.
			clientDocument.fireReportDefinitionChanged();
			clientDocument.fireAdded(ClientEventFactory.createReportDefinitionEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a custom function has been added; notifies the client document and fires the added event.
	 * @param item	The custom function event.
	 */
	public void onAdded(CustomFunctionEvent item) {
		if (clientDocument != null) {
			clientDocument.fireDataDefinitionChanged();
			clientDocument.fireAdded(ClientEventFactory.createCustomFunctionEvent(clientDocument, "", item));
		}
	}

	/**
	 * Does nothing.
	 * @param item	The database event.
	 */
	public void onAdding(DatabaseTable item) throws ReportSDKException {
	}

	/**
	 * Does nothing.
	 * @param item	The data definition event.
	 */
	public void onAdding(DataDefRequest item) throws ReportSDKException {
	}

	/**
	 * Called before a report definition item is added; notifies the client document of the report definition change.
	 * @param item	The report definition event.
	 */
	public void onAdding(ModifySectionCommand item) {
		// Fires before the add; onAdded fires the same notification again afterwards.
		if (clientDocument != null)
			clientDocument.fireReportDefinitionChanged();
	}

	/**
	 * Does nothing.
	 * @param item	The custom function event.
	 */
	public void onAdding(CustomFunctionEvent item) {
	}

	/**
	 * Called when a database alias has changed; notifies the client document, fires the added event
	 * and refreshes the report document.
	 * @param item	The database event.
	 */
	public void onAliasChanged(DatabaseTable item) throws ReportSDKException {
		if (clientDocument != null) {
			clientDocument.fireDatabaseChanged();
			// An alias change is reported as an added event, not a changed one. The report
			// document is refreshed only after both notifications.
			clientDocument.fireAdded(ClientEventFactory.createDataSourceEvent(clientDocument, "", item));
			clientDocument.refreshReportDocument();
		}
	}

	/**
	 * Does nothing.
	 * @param item	The rowset event.
	 */
	public void onBrowseValuesChanged(RowsetEvent item) {
	}

	/**
	 * Called when the cache status has changed; passes the group state and group path to the client document.
	 * @param item	The rowset event.
	 */
	public void onCacheStatusChanged(RowsetEvent item) {
		if (clientDocument != null)
			clientDocument.onReportChange(item.getGroupState(), item.getGroupPath());
	}

	/**
	 * Called before the cache status changes; passes the group state and group path to the client document.
	 * @param item	The rowset event.
	 */
	public void onCacheStatusChanging(RowsetEvent item) {
		if (clientDocument != null)
			clientDocument.onReportChangeIgnored(item.getGroupState(), item.getGroupPath());
	}

	/**
	 * Called when a custom function has changed; fires the changed event and notifies the client document.
	 * @param item	The custom function event.
	 */
	public void onChanged(CustomFunctionEvent item) throws ReportSDKException {
		if (clientDocument != null) {
			// For custom functions the changed event fires before the data definition
			// notification, which is the reverse of the add and remove handlers.
			clientDocument.fireChanged(ClientEventFactory.createCustomFunctionEvent(clientDocument, "", item));
			clientDocument.fireDataDefinitionChanged();
			// Only ActionKind.ONE also refreshes the report document.
			if (item.getAction() == ActionKind.ONE) {
				clientDocument.refreshReportDocument();
			}
		}
	}

	/**
	 * Called when a database item has changed. A changed database is set on the client document.
	 * @param item	The database event.
	 */
	public void onChanged(DatabaseTable item) throws ReportSDKException {
		if (clientDocument != null) {
			clientDocument.fireDatabaseChanged();
			// The database is replaced only when the item kind is DATABASE and the data really is
			// an IDatabase. The replacement happens between the change notification and the
			// changed event.
			if (item.getItem() == DatabaseItemKind.DATABASE && item.getData() instanceof IDatabase)
				clientDocument.setDatabase((IDatabase) item.getData());
			clientDocument.fireChanged(ClientEventFactory.createDataSourceEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a data definition item has changed. Group and field name changes also refresh the
	 * report document and update the formula on the report definition controller.
	 * @param item	The data definition event.
	 */
	public void onChanged(DataDefRequest item) throws ReportSDKException {
		if (clientDocument != null) {
			clientDocument.fireDataDefinitionChangedAgain();
			// Group and field name changes take the refresh path below. All other targets only
			// fire an event.
			if (item.getTarget() != DataChangeCategory.GROUP && item.getTarget() != DataChangeCategory.FIELD_NAME) {
				if (item.getTarget() == DataChangeCategory.REPORT_DEFINITION) {
					// REPORT_DEFINITION and GROUP_INDEX events carry the request index as a
					// decimal string, e.g. index 2 gives "2".
					clientDocument.fireChanged(new AdvancedClientDocumentEvent(clientDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(item.getIndex()), null, null));
				} else if (item.getTarget() == DataChangeCategory.GROUP_INDEX) {
					clientDocument.fireChanged(new AdvancedClientDocumentEvent(clientDocument, ClientDocumentChangeType.group, Integer.toString(item.getIndex()), null, null));
				} else
					clientDocument.fireChanged(ClientEventFactory.createFieldEvent(clientDocument, "", item));
			} else {
				clientDocument.fireChanged(ClientEventFactory.createFieldEvent(clientDocument, "", item));
				// The refresh runs before setFormula in both branches below.
				clientDocument.refreshReportDocument();
				if (item.getTarget() == DataChangeCategory.FIELD_NAME) {
					// FIELD_NAME requests must carry a PropertyBag. The name comes from
					// ModifyGeneric_NewName, else MoveGeneric_ObjectName, else "".
					String newName = ClientEventFactory.getNewName((PropertyBag) item.getValue());
					clientDocument.getReportDefController().setFormula(newName);
				} else if (item.getTarget() == DataChangeCategory.GROUP) {
					// GROUP requests must carry an IGroup. Only its index is used.
					IGroup group = (IGroup) item.getValue();
					// The formula is built from the document's own group at that index, not from
					// the group object in the event.
					IGroup localGroup = clientDocument.getDataDefController().getDataDefinition().getGroups().getGroup(group.getGroupIndex());
					GroupNameField gnField = new GroupNameField();
					gnField.setGroup(localGroup);
					clientDocument.getReportDefController().setFormula(gnField.getFormulaForm());
				}
			}
		}
	}

	/**
	 * Called when a report definition item has changed; notifies the client document and fires the changed event.
	 * @param item	The report definition event.
	 */
	public void onChanged(ModifySectionCommand item) throws ReportSDKException {
		if (clientDocument != null) {
			clientDocument.fireReportDefinitionChanged();
			clientDocument.fireChanged(ClientEventFactory.createReportDefinitionEvent(clientDocument, "", item));
			// Whole-definition changes also refresh the document and fire a second changed event
			// that has no name.
			if (item.getChangedObject() == ChangeKind.REPORT_DEFINITION) {
				clientDocument.refreshReportDocument();
				clientDocument.fireChanged(new AdvancedClientDocumentEvent(clientDocument, ClientDocumentChangeType.reportDefinition, null, null, null));
			}
		}
	}

	/**
	 * Does nothing.
	 * @param item	The custom function event.
	 */
	public void onChanging(CustomFunctionEvent item) {
	}

	/**
	 * Does nothing.
	 * @param item	The database event.
	 */
	public void onChanging(DatabaseTable item) throws ReportSDKException {
	}

	/**
	 * Does nothing.
	 * @param item	The data definition event.
	 */
	public void onChanging(DataDefRequest item) throws ReportSDKException {
	}

	/**
	 * Called before a report definition item changes; notifies the client document of the report definition change.
	 * @param item	The report definition event.
	 */
	public void onChanging(ModifySectionCommand item) {
		if (clientDocument != null) {
			clientDocument.fireReportDefinitionChanged();
		}
	}

	/**
	 * Does nothing.
	 * @param item	The report definition event.
	 */
	public void onMoving(ModifySectionCommand item) {
	}

	/**
	 * Moves use createReportElementEvent, which maps only section and report object codes and
	 * returns null for anything else.
	 */
	public void onMoved(ModifySectionCommand item) {
		if (clientDocument != null) {
			clientDocument.fireReportDefinitionChanged();
			clientDocument.fireChanged(ClientEventFactory.createReportElementEvent(clientDocument, "", item));
		}
	}

	/**
	 * Does nothing.
	 * @param event	The communication channel event.
	 */
	public void onCommunicationChannelEvent(CommunicationChannelEvent event) {
	}

	/**
	 * Called after the data source has changed. When the client document verifies on setting the data source,
	 * the database is verified, unless the event carries field mapping information.
	 * @param item    The database event.
	 */
	public void onDataSourceChanged(DatabaseTable item) throws ReportSDKException {
		// No null check here, so clientDocument must already be set. Verification runs only when
		// the document asks for it on set-data-source.
		if (clientDocument.isVerifyOnSetDataSource()) {
			// Events that carry field mapping infos skip verification entirely.
			if (item != null && item.getData() instanceof FieldMappingInfos)
				return;
			clientDocument.verifyDatabaseInternal(true);
		}
	}

	/**
	 * Called before the data source changes. A report document carried by the event is copied into the client document.
	 * @param item    The database event.
	 */
	public void onDataSourceChanging(DatabaseTable item) throws ReportSDKException {
		// A null item is ignored. The copy happens before the data source change, not after it.
		if (item == null)
			return;
		Object document = item.getData();
		if (clientDocument != null && document instanceof IReportDocument)
			clientDocument.copyReportDocument((IReportDocument) document, true);
	}

	/**
	 * Called when a data definition item has moved; notifies the client document and fires the changed event.
	 * @param item    The data definition event.
	 */
	public void onMoved(DataDefRequest item) {
		if (clientDocument != null) {
			clientDocument.fireDataDefinitionChangedAgain();
			// createGroupEvent names the event by the request length, not the index, and returns
			// null for non-group targets.
			clientDocument.fireChanged(ClientEventFactory.createGroupEvent(clientDocument, "", item));
		}
	}

	/**
	 * Does nothing.
	 * @param item    The data definition event.
	 */
	public void onMoving(DataDefRequest item) throws ReportSDKException {
	}

	/**
	 * Called when a report object's bound has changed; notifies the client document and fires the changed event.
	 * @param item    The report definition event.
	 */
	public void onObjectBoundChanged(ModifySectionCommand item) {
		if (clientDocument != null) {
			clientDocument.fireReportDefinitionChanged();
			clientDocument.fireChanged(ClientEventFactory.createReportDefinitionEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a database item has been removed; notifies the client document and fires the removed event.
	 * @param item    The database event.
	 */
	public void onRemoved(DatabaseTable item) {
		if (clientDocument != null) {
			clientDocument.fireDatabaseChanged();
			clientDocument.fireRemoved(ClientEventFactory.createDataSourceEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a data definition item has been removed; notifies the client document and fires the removed event.
	 * @param item    The data definition event.
	 */
	public void onRemoved(DataDefRequest item) {
		if (clientDocument != null) {
			clientDocument.fireDataDefinitionChangedAgain();
			clientDocument.fireRemoved(ClientEventFactory.createFieldEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a report definition item has been removed. A removed subreport object has its name
	 * taken out of the client document's subreport names.
	 * @param item    The report definition event.
	 */
	public void onRemoved(ModifySectionCommand item) {
		if (clientDocument != null) {
			Object value = item.getValue();
			if (value instanceof PropertyBag) {
				PropertyBag bag = (PropertyBag) value;
				if (bag.containsKey("InsDelGeneric_Object")) {
					Object o = bag.get("InsDelGeneric_Object");
					if (o instanceof ISubreportObject) {
						ISubreportObject subrep = (ISubreportObject) o;
						String subrepName = subrep.getSubreportName();
						IStrings subreportNames = clientDocument.getSubreportNamesField();
						// The name is removed only if present, so removing an unrecorded subreport
						// leaves the list unchanged.
						if (subreportNames != null && subreportNames.indexOf(subrepName) >= 0)
							subreportNames.remove(subrepName);
					}
				}
			}
			clientDocument.fireReportDefinitionChanged();
			clientDocument.fireRemoved(ClientEventFactory.createReportDefinitionEvent(clientDocument, "", item));
		}
	}

	/**
	 * Called when a custom function has been removed; notifies the client document and fires the removed event.
	 * @param item    The custom function event.
	 */
	public void onRemoved(CustomFunctionEvent item) {
		if (clientDocument != null) {
			clientDocument.fireDataDefinitionChanged();
			clientDocument.fireRemoved(ClientEventFactory.createCustomFunctionEvent(clientDocument, "", item));
		}
	}

	/**
	 * Does nothing.
	 * @param item    The database event.
	 */
	public void onRemoving(DatabaseTable item) throws ReportSDKException {
	}

	/**
	 * Does nothing.
	 * @param item    The data definition event.
	 */
	public void onRemoving(DataDefRequest item) throws ReportSDKException {
	}

	/**
	 * Called before a report definition item is removed; notifies the client document of the report definition change.
	 * @param item    The report definition event.
	 */
	public void onRemoving(ModifySectionCommand item) {
		if (clientDocument != null)
			clientDocument.fireReportDefinitionChanged();
	}

	/**
	 * Does nothing.
	 * @param item    The custom function event.
	 */
	public void onRemoving(CustomFunctionEvent item) {
	}

	/**
	 * Does nothing.
	 * @param event    The remote agent event
	 */
	public void onRemoteAgentStarted(RemoteAgentEvent event) {
	}

	/**
	 * Passes the remote agent event on to the client document.
	 * @param event  the remote agent event.
	 */
	public void forwardRemoteAgentEvent(RemoteAgentEvent event) {
		// This is the only handler that reaches onRemoteAgentEvent.
		if (clientDocument != null)
			clientDocument.onRemoteAgentEvent(event);
	}

	/**
	 * Does nothing.
	 * @param item  The rowset event.
	 */
	public void onRowsetBatchChanged(RowsetEvent item) {
	}

	/**
	 * Does nothing.
	 * @param item  The rowset event.
	 */
	public void onRowsetChanged(RowsetEvent item) {
	}

	/**
	 * Does nothing.
	 * @param item  The rowset event.
	 */
	public void onSearchResultChanged(RowsetEvent item) {
	}

	/**
	 * Does nothing.
	 * @param item  The rowset event.
	 */
	public void onTotallerChanged(RowsetEvent item) {
	}

	/**
	 * Does nothing.
	 * @param event  The remote agent event.
	 */
	public void onRemoteAgentIdle(RemoteAgentEvent event) {
	}

	/**
	 * Does nothing.
	 * @param event  The remote agent event.
	 */
	public void onRemoteAgentError(RemoteAgentEvent event) {
	}

	/**
	 * Called when the print options have changed; notifies the client document.
	 * @param item  The report change event.
	 */
	public void onChanged(ReportChangeEvent item) {
		// Every print output change triggers this notification. onChanging does nothing.
		if (clientDocument != null)
			clientDocument.firePrintOptionsChanged();
	}

	/**
	 * Does nothing.
	 * @param item    The report change event.
	 */
	public void onChanging(ReportChangeEvent item) {
	}

}
