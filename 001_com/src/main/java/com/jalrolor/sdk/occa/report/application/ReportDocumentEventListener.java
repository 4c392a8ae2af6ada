/*
 * Bridges controller and remote-agent events to the ReportClientDocument. Most handlers with a
 * body first invalidate the document's cached part that matches the event source (database, data
 * definition, report definition, groups or report state), then fire a matching client-document
 * event built by EventFactory. Some also refresh the whole document. Subreport inserts and
 * removals keep the document's subreport name list in step. Field and group-condition changes
 * refresh the text objects that show them. Many "-ing" and rowset handlers have empty bodies and
 * take no action.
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

class ReportDocumentEventListener implements ICommunicationChannelEventListener, IRemoteAgentEventListener, IDatabaseControllerEventListener, IDataDefControllerEventListener, IReportDefControllerEventListener, IRowsetControllerEventListener, ICustomFunctionControllerEventListener, IPrintOutputControllerEventListener {
  /**
   * Until reportDocument is assigned, every handler with a body ignores its event.
   */
  ReportClientDocument reportDocument = null;

  public ReportDocumentEventListener() {
  }

  public void onRemoteAgentResponse(RemoteAgentEvent event) {
    if (this.reportDocument != null) {
      // Remote-agent responses are forwarded unchanged; requests, errors, connects and disconnects
      // are not acted on.
      this.reportDocument.handleRemoteAgentResponse(event);
    }

  }

  public void onRemoteAgentRequest(RemoteAgentEvent event) {
  }

  public void onAdded(MappingEvent event) {
    if (this.reportDocument != null) {
      // Invalidation comes before the event is fired here. The same order holds for the other
      // added and removed handlers.
      this.reportDocument.invalidateDatabase();
      this.reportDocument.fireDocumentAdded(EventFactory.createDatabaseEvent(this.reportDocument, "", event));
    }
  }

  public void onAdded(GroupFilterAction event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDataDefinition();
      this.reportDocument.fireDocumentAdded(EventFactory.createDataDefEvent(this.reportDocument, "", event));
    }
  }

  public void onAdded(ReportDefEvent event) {
    if (this.reportDocument != null) {
      Object eventObject = event.getObject();
      if (eventObject instanceof PropertyBag) {
        // Only a property bag holding the "InsDelGeneric_Object" key whose value is an
        // ISubreportObject affects the subreport name list.
        if (((PropertyBag)eventObject).containsKey("InsDelGeneric_Object")) {
          Object inserted = ((PropertyBag)eventObject).get("InsDelGeneric_Object");
          if (inserted instanceof ISubreportObject) {
            ISubreportObject subreport = (ISubreportObject)inserted;
            String subreportName = subreport.getSubreportName();
            IStrings subreportNames = this.reportDocument.getSubreportNames();
            // The indexOf check stops duplicates. Inserting a subreport whose name is already
            // listed leaves the list unchanged, and a null list is skipped.
            if (subreportNames != null && subreportNames.indexOf(subreportName) < 0) {
              subreportNames.add(subreportName);
            }
          }
        }
      }

      // The report definition is invalidated even when the event did not describe a subreport.
      this.reportDocument.invalidateReportDefinition();
      this.reportDocument.fireDocumentAdded(EventFactory.createReportDefEvent(this.reportDocument, "", event));
    }
  }

  public void onAdded(GroupEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateGroups();
      this.reportDocument.fireDocumentAdded(EventFactory.createGroupEvent(this.reportDocument, "", event));
    }
  }

  public void onAdding(MappingEvent event) throws ReportSDKException {
  }

  public void onAdding(GroupFilterAction event) throws ReportSDKException {
  }

  public void onAdding(ReportDefEvent event) {
    if (this.reportDocument != null) {
      // Before an add, the report definition is invalidated but no client event is fired.
      this.reportDocument.invalidateReportDefinition();
    }
  }

  public void onAdding(GroupEvent event) {
  }

  /**
   * An alias change is announced as an added event rather than a changed one, and is followed by a
   * full document refresh.
   */
  public void onAliasChanged(MappingEvent event) throws ReportSDKException {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDatabase();
      this.reportDocument.fireDocumentAdded(EventFactory.createDatabaseEvent(this.reportDocument, "", event));
      this.reportDocument.refreshReportDocument();
    }

  }

  public void onBrowseValuesChanged(RowsetEvent event) {
  }

  public void onCacheStatusChanged(RowsetEvent event) {
    if (this.reportDocument != null) {
      // The old and new cache status are passed through unchanged.
      this.reportDocument.fireCacheStatusChanged(event.getOldCacheStatus(), event.getNewCacheStatus());
    }

  }

  public void onCacheStatusChanging(RowsetEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.fireCacheStatusChanging(event.getOldCacheStatus(), event.getNewCacheStatus());
    }

  }

  public void onChanged(GroupEvent event) throws ReportSDKException {
    if (this.reportDocument != null) {
      // Unlike the database and data-definition handlers, this one fires the changed event before
      // invalidating the groups.
      this.reportDocument.fireDocumentChanged(EventFactory.createGroupEvent(this.reportDocument, "", event));
      this.reportDocument.invalidateGroups();
      // Only a definition change triggers a full document refresh; other group changes just fire
      // the event.
      if (event.getChangeType() == ChangeType3.definition) {
        this.reportDocument.refreshReportDocument();
      }
    }

  }

  public void onChanged(MappingEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDatabase();
      // Only record-kind mapping events carrying an IDatabase refresh the document's database; the
      // changed event is fired in every case.
      if (event.getType() == MappingKind.RECORD && event.getData() instanceof IDatabase) {
        this.reportDocument.refreshDatabase((IDatabase)event.getData());
      }

      this.reportDocument.fireDocumentChanged(EventFactory.createDatabaseEvent(this.reportDocument, "", event));
    }

  }

  public void onChanged(GroupFilterAction event) throws ReportSDKException {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDataDefinition();
      // Three branches. groupCondition and fieldName changes fire the data-definition event, then
      // refresh the document and the affected text objects. reportDefinition and groupOptions
      // changes fire an AdvancedClientDocumentEvent carrying the index as a string; for example,
      // index 3 with groupOptions gives a group-type event with "3". Any other kind gets the plain
      // data-definition event.
      if (event.getChangeKind() != DataChangeKind.groupCondition && event.getChangeKind() != DataChangeKind.fieldName) {
        if (event.getChangeKind() == DataChangeKind.reportDefinition) {
          this.reportDocument.fireDocumentChanged(new AdvancedClientDocumentEvent(this.reportDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(event.getIndex()), (String)null, (String)null));
        } else if (event.getChangeKind() == DataChangeKind.groupOptions) {
          this.reportDocument.fireDocumentChanged(new AdvancedClientDocumentEvent(this.reportDocument, ClientDocumentChangeType.group, Integer.toString(event.getIndex()), (String)null, (String)null));
        } else {
          this.reportDocument.fireDocumentChanged(EventFactory.createDataDefEvent(this.reportDocument, "", event));
        }
      } else {
        this.reportDocument.fireDocumentChanged(EventFactory.createDataDefEvent(this.reportDocument, "", event));
        this.reportDocument.refreshReportDocument();
        if (event.getChangeKind() == DataChangeKind.fieldName) {
          // The field name comes from the event's property bag, and text objects that reference it
          // are refreshed.
          String fieldName = EventFactory.getFieldName((PropertyBag)event.getObject());
          this.reportDocument.getReportDefController().refreshTextObjectsForField(fieldName);
        } else if (event.getChangeKind() == DataChangeKind.groupCondition) {
          // refresh text objects showing the changed group's name
          IGroup group = (IGroup)event.getObject();
          // The group is looked up again in the data definition by its index. The formula is
          // therefore built from the group held there after the change, not from the object
          // carried by the event.
          group = this.reportDocument.getDataDefController().getDataDefinition().getGroups().getGroup(group.getGroupIndex());
          GroupNameField nameField = new GroupNameField();
          nameField.setGroup(group);
          String formula = nameField.getFormulaForm();
          this.reportDocument.getReportDefController().refreshTextObjectsForField(formula);
        }
      }
    }

  }

  public void onChanged(ReportDefEvent event) throws ReportSDKException {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateReportDefinition();
      this.reportDocument.fireDocumentChanged(EventFactory.createReportDefEvent(this.reportDocument, "", event));
      // A structure change refreshes the document and then fires a second, report-definition-typed
      // event with no index or names.
      if (event.getModifyKind() == ModifyKind.structure) {
        this.reportDocument.refreshReportDocument();
        this.reportDocument.fireDocumentChanged(new AdvancedClientDocumentEvent(this.reportDocument, ClientDocumentChangeType.reportDefinition, (String)null, (String)null, (String)null));
      }
    }

  }

  public void onChanging(GroupEvent event) {
  }

  public void onChanging(MappingEvent event) throws ReportSDKException {
  }

  public void onChanging(GroupFilterAction event) throws ReportSDKException {
  }

  public void onChanging(ReportDefEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateReportDefinition();
    }

  }

  public void onMoving(ReportDefEvent event) {
  }

  public void onMoved(ReportDefEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateReportDefinition();
      // Moves are announced through a move event from EventFactory, not a changed event.
      this.reportDocument.fireDocumentChanged(EventFactory.createMoveEvent(this.reportDocument, "", event));
    }

  }

  public void onCommunicationChannelEvent(CommunicationChannelEvent event) {
  }

  public void onDataSourceChanged(MappingEvent event) throws ReportSDKException {
    // A null event, or any event whose data is not FieldMappingInfos, triggers
    // handleDataSourceChanged(true). Events carrying FieldMappingInfos are ignored.
    if (event == null || !(event.getData() instanceof FieldMappingInfos)) {
      if (this.reportDocument != null) {
        this.reportDocument.handleDataSourceChanged(true);
      }

    }
  }

  public void onDataSourceChanging(MappingEvent event) {
    // A null event returns early, and only data that is an IReportDocument is passed on as the new
    // source.
    if (event == null) {
      return;
    }

    Object newSource = event.getData();
    if (this.reportDocument != null && newSource instanceof IReportDocument) {
      this.reportDocument.handleDataSourceChanging((IReportDocument)newSource, true);
    }

  }

  public void onMoved(GroupFilterAction event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDataDefinition();
      // Data-definition moves invalidate the data definition and fire a move event, mirroring the
      // report-definition version.
      this.reportDocument.fireDocumentChanged(EventFactory.createMoveEvent(this.reportDocument, "", event));
    }

  }

  public void onMoving(GroupFilterAction event) throws ReportSDKException {
  }

  public void onObjectBoundChanged(ReportDefEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateReportDefinition();
      // Bound changes are announced as report-definition changed events.
      this.reportDocument.fireDocumentChanged(EventFactory.createReportDefEvent(this.reportDocument, "", event));
    }

  }

  public void onRemoved(MappingEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDatabase();
      this.reportDocument.fireDocumentRemoved(EventFactory.createDatabaseEvent(this.reportDocument, "", event));
    }
  }

  public void onRemoved(GroupFilterAction event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateDataDefinition();
      this.reportDocument.fireDocumentRemoved(EventFactory.createDataDefEvent(this.reportDocument, "", event));
    }
  }

  public void onRemoved(ReportDefEvent event) {
    if (this.reportDocument != null) {
      Object eventObject = event.getObject();
      if (eventObject instanceof PropertyBag) {
        if (((PropertyBag)eventObject).containsKey("InsDelGeneric_Object")) {
          Object removed = ((PropertyBag)eventObject).get("InsDelGeneric_Object");
          if (removed instanceof ISubreportObject) {
            ISubreportObject subreport = (ISubreportObject)removed;
            String subreportName = subreport.getSubreportName();
            IStrings subreportNames = this.reportDocument.getSubreportNames();
            // This mirrors onAdded: a name is removed only when it is present, so removing an
            // unlisted subreport leaves the list unchanged.
            if (subreportNames != null && subreportNames.indexOf(subreportName) >= 0) {
              subreportNames.remove(subreportName);
            }
          }
        }
      }

      // As on insert, the report definition is invalidated whether or not a subreport was
      // involved.
      this.reportDocument.invalidateReportDefinition();
      this.reportDocument.fireDocumentRemoved(EventFactory.createReportDefEvent(this.reportDocument, "", event));
    }

  }

  public void onRemoved(GroupEvent event) {
    if (this.reportDocument != null) {
      this.reportDocument.invalidateGroups();
      this.reportDocument.fireDocumentRemoved(EventFactory.createGroupEvent(this.reportDocument, "", event));
    }
  }

  public void onRemoving(MappingEvent event) throws ReportSDKException {
  }

  public void onRemoving(GroupFilterAction event) throws ReportSDKException {
  }

  public void onRemoving(ReportDefEvent event) {
    if (this.reportDocument != null) {
      // Before a removal, only the report definition is invalidated; no client event is fired.
      this.reportDocument.invalidateReportDefinition();
    }

  }

  public void onRemoving(GroupEvent event) {
  }

  public void onRemoteAgentError(RemoteAgentEvent event) {
  }

  public void onRemoteAgentNotification(RemoteAgentEvent event) {
    if (this.reportDocument != null) {
      // Notifications are forwarded to the document, unlike agent errors, which are not acted on.
      this.reportDocument.handleRemoteAgentNotification(event);
    }

  }

  public void onRowsetBatchChanged(RowsetEvent event) {
  }

  public void onRowsetChanged(RowsetEvent event) {
  }

  public void onSearchResultChanged(RowsetEvent event) {
  }

  public void onTotallerChanged(RowsetEvent event) {
  }

  public void onRemoteAgentConnected(RemoteAgentEvent event) {
  }

  public void onRemoteAgentDisconnected(RemoteAgentEvent event) {
  }

  public void onChanged(ReportEvent event) {
    if (this.reportDocument != null) {
      // A report event only invalidates the report state; no client-document event is fired for
      // it.
      this.reportDocument.invalidateReportState();
    }

  }

  public void onChanging(ReportEvent event) {
  }
}
