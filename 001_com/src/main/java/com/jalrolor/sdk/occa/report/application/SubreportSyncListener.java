/*
 * Keeps a subreport and its parent document in step, acting as a listener for database,
 * data-definition, rowset, report-definition, print-output and custom-function events. Most
 * after-events refresh one view of the subreport and then, when a parent is set, re-raise the
 * event on the parent tagged with the subreport's name through EventFactory. Some events also
 * carry changes across: alias and field-mapping changes and removed formula fields go to the
 * parent's report definition, and data-source changes go back into the subreport. With subreport
 * null every handler does nothing. With parentDocument null the subreport is still refreshed, but
 * nothing is forwarded.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SubreportSyncListener
  implements IDatabaseControllerEventListener, IDataDefControllerEventListener, IRowsetControllerEventListener, IReportDefControllerEventListener, IPrintOutputControllerEventListener, ICustomFunctionControllerEventListener
{
  SubreportClientDocument subreport;
  ReportClientDocument parentDocument = null;
  
  public void onAdded(MappingEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDatabaseView();
      if (this.parentDocument != null) {
        // The event given to the parent is built from the parent, the subreport's name and the
        // original event.
        this.parentDocument.notifyAdded(EventFactory.createDatabaseEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onAdding(MappingEvent event) throws ReportSDKException {}
  
  public void onAliasChanged(MappingEvent event)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDatabaseView();
      if (this.parentDocument != null)
      {
        String name = this.subreport.getName();
        // The event carries the old alias as its name and the new alias as its tag. The parent's
        // alias update is skipped unless both are present, but the change notice is still
        // forwarded.
        String oldAlias = event.getName();
        String newAlias = event.getTag();
        if ((oldAlias != null) && (newAlias != null)) {
          this.parentDocument.getReportDefController().updateTableAlias(name, oldAlias, newAlias);
        }
        this.parentDocument.notifyChanged(EventFactory.createDatabaseEvent(this.parentDocument, name, event));
      }
    }
  }
  
  public void onChanged(MappingEvent event)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDatabaseView();
      if (this.parentDocument != null)
      {
        String name = this.subreport.getName();
        Object changedObject = event.getData();
        // Only a FieldMappingInfos payload is applied to the parent's report definition; any other
        // payload is only forwarded.
        if ((changedObject != null) && ((changedObject instanceof FieldMappingInfos))) {
          this.parentDocument.getReportDefController().applyFieldMappings(name, (FieldMappingInfos)changedObject);
        }
        this.parentDocument.notifyChanged(EventFactory.createDatabaseEvent(this.parentDocument, name, event));
      }
    }
    // This check does not depend on the parent: a RECORD-type change whose data is an IDatabase is
    // installed on the subreport after the view refresh above.
    if ((this.subreport != null) && (event.getType() == MappingKind.RECORD) && ((event.getData() instanceof IDatabase))) {
      this.subreport.setDatabase((IDatabase)event.getData());
    }
  }
  
  public void onChanging(MappingEvent event) throws ReportSDKException {}
  
  public void onDataSourceChanged(MappingEvent event)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      // A data-source change carrying field mappings does not reload the subreport's data. Any
      // other event, null included, calls refreshData(true).
      if ((event != null) && ((event.getData() instanceof FieldMappingInfos))) {
        return;
      }
      this.subreport.refreshData(true);
    }
  }
  
  public void onRemoved(MappingEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDatabaseView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyRemoved(EventFactory.createDatabaseEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onRemoving(MappingEvent event)
    throws ReportSDKException
  {}
  
  public void onDataSourceChanging(MappingEvent event)
  {
    if (this.subreport != null)
    {
      // A null event, or a payload that is not an IReportDocument, is ignored.
      if (event == null) {
        return;
      }
      Object source = event.getData();
      if ((source instanceof IReportDocument)) {
        this.subreport.updateFromDocument((IReportDocument)source, true);
      }
    }
  }
  
  public void onAdded(FormulaFieldChangeAction action)
  {
    if (this.subreport != null)
    {
      // Formula-field additions and removals refresh the data view and forward the matching added
      // or removed event built by EventFactory.
      this.subreport.refreshDataView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyAdded(EventFactory.createFormulaFieldEvent(this.parentDocument, this.subreport.getName(), action));
      }
    }
  }
  
  public void onAdding(FormulaFieldChangeAction action)
    throws ReportSDKException
  {}
  
  public void onChanged(FormulaFieldChangeAction action)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDataView();
      if (this.parentDocument != null) {
        // Field and group-name changes reload the subreport and rewrite its own field references,
        // and they send no notice to the parent. Report-definition and group changes are forwarded
        // as AdvancedClientDocumentEvents keyed by the action's index as text, so index 3 becomes
        // "3". Every other kind is forwarded as a formula field event.
        if ((action.getKind() == FormulaChangeKind.groupName) || (action.getKind() == FormulaChangeKind.field))
        {
          this.subreport.reloadDocument();
          if (action.getKind() == FormulaChangeKind.field)
          {
            // For a field change the payload must be a PropertyBag, from which EventFactory
            // derives the formula form whose references are updated.
            Object properties = action.getObject();
            String formulaForm = EventFactory.getFormulaForm((PropertyBag)properties);
            this.subreport.getReportDefController().updateFieldReferences(formulaForm);
          }
          else if (action.getKind() == FormulaChangeKind.groupName)
          {
            // The payload group's index picks the subreport's own group at that index. References
            // are then updated using the formula form of a group-name field built on that group.
            IGroup changedGroup = (IGroup)action.getObject();
            IGroup subreportGroup = this.subreport.getDataDefController().getDataDefinition().getGroups().getGroup(changedGroup.getGroupIndex());
            GroupNameField groupNameField = new GroupNameField();
            groupNameField.setGroup(subreportGroup);
            this.subreport.getReportDefController().updateFieldReferences(groupNameField.getFormulaForm());
          }
        }
        else if (action.getKind() == FormulaChangeKind.reportDefinition)
        {
          this.parentDocument.notifyChanged(new AdvancedClientDocumentEvent(this.parentDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(action.getIndex()), null, this.subreport.getName()));
        }
        else if (action.getKind() == FormulaChangeKind.group)
        {
          this.parentDocument.notifyChanged(new AdvancedClientDocumentEvent(this.parentDocument, ClientDocumentChangeType.group, Integer.toString(action.getIndex()), null, this.subreport.getName()));
        }
        else
        {
          this.parentDocument.notifyChanged(EventFactory.createFormulaFieldEvent(this.parentDocument, this.subreport.getName(), action));
        }
      }
    }
  }
  
  public void onChanging(FormulaFieldChangeAction action)
    throws ReportSDKException
  {}
  
  public void onMoved(FormulaFieldChangeAction action)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDataView();
      if (this.parentDocument != null) {
        // Formula moves reach the parent as change events built by the move-specific factory
        // method.
        this.parentDocument.notifyChanged(EventFactory.createFormulaFieldMoveEvent(this.parentDocument, this.subreport.getName(), action));
      }
    }
  }
  
  public void onMoving(FormulaFieldChangeAction action)
    throws ReportSDKException
  {}
  
  public void onRemoved(FormulaFieldChangeAction action)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshDataView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyRemoved(EventFactory.createFormulaFieldEvent(this.parentDocument, this.subreport.getName(), action));
      }
    }
  }
  
  public void onRemoving(FormulaFieldChangeAction action)
    throws ReportSDKException
  {
    Object removedObject = action.getObject();
    // Handled in the before-event. It acts only on field-kind removals with a String payload and
    // with both documents set, and it removes the parent's references to that string under the
    // subreport's name.
    if ((this.subreport != null) && (this.parentDocument != null) && (removedObject != null) && ((removedObject instanceof String)) && (action.getKind() == FormulaChangeKind.field))
    {
      String name = this.subreport.getName();
      this.parentDocument.getReportDefController().removeFieldReferences(name, (String)removedObject);
    }
  }
  
  public void onBrowseValuesChanged(RowsetEvent event) {}
  
  public void onCacheStatusChanged(RowsetEvent event)
  {
    if (this.subreport != null) {
      // Cache status and cache info are handed straight to the subreport, and these rowset events
      // are not forwarded to the parent.
      this.subreport.cacheStatusChanged(event.getCacheStatus(), event.getCacheInfo());
    }
  }
  
  public void onCacheStatusChanging(RowsetEvent event)
  {
    if (this.subreport != null) {
      this.subreport.cacheStatusChanging(event.getCacheStatus(), event.getCacheInfo());
    }
  }
  
  public void onRowsetBatchChanged(RowsetEvent event) {}
  
  public void onRowsetChanged(RowsetEvent event) {}
  
  public void onSearchResultChanged(RowsetEvent event) {}
  
  public void onTotallerChanged(RowsetEvent event) {}
  
  public void onAdded(ReportDefEvent event)
  {
    if (this.subreport != null)
    {
      // Report-definition additions, changes, bound changes, removals and moves all refresh the
      // group view before they are forwarded.
      this.subreport.refreshGroupView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyAdded(EventFactory.createReportDefEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onAdding(ReportDefEvent event) {}
  
  public void onChanged(ReportDefEvent event)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      this.subreport.refreshGroupView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyChanged(EventFactory.createReportDefEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onChanging(ReportDefEvent event) {}
  
  public void onObjectBoundChanged(ReportDefEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshGroupView();
      if (this.parentDocument != null) {
        // Object-bound changes reach the parent as ordinary change events.
        this.parentDocument.notifyChanged(EventFactory.createReportDefEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onRemoved(ReportDefEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshGroupView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyRemoved(EventFactory.createReportDefEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onRemoving(ReportDefEvent event) {}
  
  public void onMoving(ReportDefEvent event) {}
  
  public void onMoved(ReportDefEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshGroupView();
      if (this.parentDocument != null) {
        // Moves reach the parent as change events built by the move-specific factory method.
        this.parentDocument.notifyChanged(EventFactory.createReportDefMoveEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onChanged(ReportEvent event)
  {
    if (this.subreport != null) {
      // Report events only refresh the formula view and are never forwarded.
      this.subreport.refreshFormulaView();
    }
  }
  
  public void onChanging(ReportEvent event) {}
  
  public void onAdded(GroupEvent event)
  {
    if (this.subreport != null)
    {
      // Group additions and removals refresh the sort view and forward the matching added or
      // removed event.
      this.subreport.refreshSortView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyAdded(EventFactory.createGroupEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onAdding(GroupEvent event) {}
  
  public void onChanged(GroupEvent event)
    throws ReportSDKException
  {
    if (this.subreport != null)
    {
      // Unlike the other group handlers, this one notifies the parent before the sort view is
      // refreshed. A reloadRequired change type also reloads the whole subreport afterwards.
      if (this.parentDocument != null) {
        this.parentDocument.notifyChanged(EventFactory.createGroupEvent(this.parentDocument, this.subreport.getName(), event));
      }
      this.subreport.refreshSortView();
      if (event.getChangeType() == ChangeType3.reloadRequired) {
        this.subreport.reloadDocument();
      }
    }
  }
  
  public void onChanging(GroupEvent event) {}
  
  public void onRemoved(GroupEvent event)
  {
    if (this.subreport != null)
    {
      this.subreport.refreshSortView();
      if (this.parentDocument != null) {
        this.parentDocument.notifyRemoved(EventFactory.createGroupEvent(this.parentDocument, this.subreport.getName(), event));
      }
    }
  }
  
  public void onRemoving(GroupEvent event) {}
}
