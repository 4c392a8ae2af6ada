/*
 * Receives the database, data definition, rowset, report definition, print output and custom
 * function controller events raised for one subreport. Most handlers for a finished change first
 * return when no subreport document is set. They then mark the matching part of the subreport
 * document as modified and, if a main report document is set, re-raise the change on it as a
 * client document event built by ClientEventFactory and tagged with the subreport's name. Some
 * handlers also repair dependent state by renaming or removing subreport links, applying field
 * mappings, refreshing field names and text objects, or replacing the subreport's database or data
 * source. Both document fields are set from outside and either may be null; most handlers called
 * before a change have empty bodies.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

// Passes controller events of a subreport on to its subreport document and to the main report document.
 class ControllerContext implements IDatabaseControllerEventListener, IDataDefControllerEventListener, IRowsetControllerEventListener, IReportDefControllerEventListener, IPrintOutputControllerEventListener, ICustomFunctionControllerEventListener
{
    /**
     * Subreport whose controllers raise these events; while it is null, every handler that uses it
     * returns without doing anything.
     */
    SubreportClientDocument subreportDocument;
   /**
    * Main report document that receives the re-raised events; when it is null the subreport is
    * still marked modified, but nothing is forwarded.
    */
   ReportClientDocument reportDocument = null;
   
   public void onAdded(ObjectChangeEvent changeevent)
   {
      if (subreportDocument == null)
         return;
      // Marking comes before the null check on the main document, so the subreport is flagged
      // modified even when nothing is forwarded.
      subreportDocument.markDatabaseModified();
      if (reportDocument != null)
         reportDocument.fireAdded( ClientEventFactory.createDataSourceEvent(reportDocument, subreportDocument.getName(), changeevent));
   }

   public void onAdding(ObjectChangeEvent changeevent) throws ReportSDKException
   {
   }

   public void onAliasChanged(ObjectChangeEvent changeevent) throws ReportSDKException
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDatabaseModified();
      // Field names are refreshed at once, before the main report's links are touched or any event
      // is fired.
      subreportDocument.refreshFieldNames();
      if (reportDocument != null)
      {
         String subreportName = subreportDocument.getName();
         // The event's name holds the old alias and its label the new one; links are renamed only
         // when both are present, but the changed event is fired either way.
         String oldName = changeevent.getName();
         String newName = changeevent.getLabel();
         if ((oldName != null) && (newName != null))
            reportDocument.getReportDefController().renameSubreportLinks(subreportName, oldName, newName);
         reportDocument.fireChanged(ClientEventFactory.createDataSourceEvent(reportDocument, subreportName, changeevent));
      }
   }

   public void onChanged(ObjectChangeEvent changeevent) throws ReportSDKException
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDatabaseModified();
      if (reportDocument != null)
      {
         // Field mappings carried as event data are applied to the main report before the changed
         // event is fired, so listeners see the links already updated.
         String subreportName = subreportDocument.getName();         
         Object data = changeevent.getData();
         if ((data != null) && (data instanceof FieldMappingInfos)) //update field object mappings
            reportDocument.getReportDefController().applyFieldMappings(subreportName, (FieldMappingInfos)data);         
         
         reportDocument.fireChanged(ClientEventFactory.createDataSourceEvent(reportDocument, subreportName, changeevent));
      }

      // pass the changed database on to the subreport document
      if ((changeevent.getItem() == ChangeType2.ONE) && (changeevent.getData() instanceof IDatabase))
      {
         // This runs even when no main report document is set, because it sits outside the null
         // check above; it needs an event item of ChangeType2.ONE and database data.
         subreportDocument.updateDatabase((IDatabase)changeevent.getData());
      }
   }

   public void onChanging(ObjectChangeEvent changeevent) throws ReportSDKException
   {
   }

   public void onDataSourceChanged(ObjectChangeEvent changeevent) throws ReportSDKException
   {
      // Nothing happens unless the subreport's data source is linked; a null event passes the
      // field-mapping test below and still triggers the update.
      if ((subreportDocument == null) || (!subreportDocument.isDataSourceLinked()))
         return;
      // if the change is due to field mapping, do nothing
      if ((changeevent != null) && (changeevent.getData() instanceof FieldMappingInfos))
         return;
      subreportDocument.updateDataSource(true);

   }

   public void onRemoved(ObjectChangeEvent changeevent)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDatabaseModified();
      if (reportDocument != null)
         reportDocument.fireRemoved(ClientEventFactory.createDataSourceEvent(reportDocument, subreportDocument.getName(), changeevent));
   }

   public void onRemoving(ObjectChangeEvent changeevent) throws ReportSDKException
   {
   }

   public void onDataSourceChanging(ObjectChangeEvent changeevent)
   {
      if (subreportDocument == null)
         return;
      if (changeevent == null)
         return;
      // Only a report document carried as event data is taken up, becoming the subreport's report
      // document with true as the second argument; any other data is ignored.
      Object tempObject = changeevent.getData();
      if (tempObject instanceof IReportDocument)
      {
          subreportDocument.setReportDocument((IReportDocument)tempObject, true);
      }
   }

   
   public void onAdded(DataDefEvent datadefevent)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDataDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireAdded(ClientEventFactory.createDataDefinitionEvent(reportDocument, subreportDocument.getName(), datadefevent));
   }

   public void onAdding(DataDefEvent datadefevent) throws ReportSDKException
   {
   }

   public void onChanged(DataDefEvent datadefevent) throws ReportSDKException
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDataDefinitionModified();
      if (reportDocument == null)
         return;
      
      // Group condition and field name changes refresh field names and text objects but fire no
      // event on the main document; each other target fires exactly one changed event.
      if (datadefevent.getTarget() == EventKind.groupCondition || datadefevent.getTarget() == EventKind.fieldName)
      {
         subreportDocument.refreshFieldNames();
         if (datadefevent.getTarget() == EventKind.fieldName)
         {
            // For a field name change the value is a property bag, and the name that
            // ClientEventFactory.getNewName reads from it selects the text objects to refresh.
            PropertyBag pb = (PropertyBag)datadefevent.getValue();
            String subreportName = ClientEventFactory.getNewName(pb);
            subreportDocument.getReportDefController().refreshTextObjects(subreportName);
         }
         // refresh text objects that use the default group name formula
         else if (datadefevent.getTarget() == EventKind.groupCondition)
         {
            IGroup modifiedGroup = (IGroup)datadefevent.getValue();
            // The group at the same index is looked up in the subreport's current data definition,
            // and the formula form of its group name field selects the text objects to refresh.
            IGroup defModifiedGroup = subreportDocument.getDataDefController().getDataDefinition().getGroups().getGroup(modifiedGroup.getGroupIndex());
            GroupNameField groupNameField = new GroupNameField();
            groupNameField.setGroup(defModifiedGroup);
            String oldDefGroupName = groupNameField.getFormulaForm();
            subreportDocument.getReportDefController().refreshTextObjects(oldDefGroupName);
         }
      }
      else if(datadefevent.getTarget() == EventKind.reportDefinition)
      {
         // Report definition and group targets are forwarded as an AdvancedClientDocumentEvent
         // whose identifier is the event index as text (for example, index 2 becomes "2"), with a
         // null value and the subreport's name.
         reportDocument.fireChanged(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(datadefevent.getIndex()), null, subreportDocument.getName()));
      }
      else if(datadefevent.getTarget() == EventKind.group)
      {
         reportDocument.fireChanged(new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(datadefevent.getIndex()), null, subreportDocument.getName()));
      }
      else
      {
         reportDocument.fireChanged(ClientEventFactory.createDataDefinitionEvent(reportDocument, subreportDocument.getName(), datadefevent));
      }
   }

   public void onChanging(DataDefEvent datadefevent) throws ReportSDKException
   {
   }

   public void onMoved(DataDefEvent datadefevent)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDataDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireChanged(ClientEventFactory.createGroupEvent(reportDocument, subreportDocument.getName(), datadefevent));
   }

   public void onMoving(DataDefEvent datadefevent) throws ReportSDKException
   {
   }

   public void onRemoved(DataDefEvent datadefevent)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markDataDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireRemoved(ClientEventFactory.createDataDefinitionEvent(reportDocument, subreportDocument.getName(), datadefevent));
   }

   public void onRemoving(DataDefEvent datadefevent) throws ReportSDKException
   {
      // Only a string value with a field name target is acted on: the main report's subreport
      // links that use that field are removed before the removal happens. Other targets,
      // non-string values or missing documents do nothing.
      Object val = datadefevent.getValue();
      if (val != null && val instanceof String)
      {
         if (datadefevent.getTarget() == EventKind.fieldName && subreportDocument != null && reportDocument != null)
         {
            String reportName = subreportDocument.getName();
            String pfn = (String)val;
            reportDocument.getReportDefController().removeSubreportLinks(reportName, pfn);
         }
      }
   }

   

   public void onBrowseValuesChanged(RowsetControllerEvent rowsetcontrollerevent)
   {
   }

   public void onCacheStatusChanged(RowsetControllerEvent e)
   {
      if (subreportDocument == null)
         return;
      // Group state and path go to the subreport unchanged; no event reaches the main document.
      subreportDocument.cacheStatusChanged(e.getGroupState(), e.getGroupPath());
   }

   public void onCacheStatusChanging(RowsetControllerEvent e)
   {
      if (subreportDocument == null)
         return;
      // The same pass-through happens before the cache status changes, again without informing the
      // main document.
      subreportDocument.cacheStatusChanging(e.getGroupState(), e.getGroupPath());
   }

   public void onRowsetBatchChanged(RowsetControllerEvent rowsetcontrollerevent)
   {
   }

   public void onRowsetChanged(RowsetControllerEvent rowsetcontrollerevent)
   {
   }

   public void onSearchResultChanged(RowsetControllerEvent rowsetcontrollerevent)
   {
   }

   public void onTotallerChanged(RowsetControllerEvent rowsetcontrollerevent)
   {
   }

   
   public void onAdded(ReportElementEvent e)
   {
      if (subreportDocument == null)
         return;
      
      subreportDocument.markReportDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireAdded(ClientEventFactory.createReportDefinitionEvent(reportDocument, subreportDocument.getName(), e));
   }

   public void onAdding(ReportElementEvent controllervent1)
   {
      
   }

   public void onChanged(ReportElementEvent controllervent2) throws ReportSDKException
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markReportDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireChanged(ClientEventFactory.createReportDefinitionEvent(reportDocument, subreportDocument.getName(), controllervent2));
   }

   public void onChanging(ReportElementEvent controllervent3)
   {
      
   }

   public void onObjectBoundChanged(ReportElementEvent r)
   {
      if (subreportDocument == null)
         return;
      
      subreportDocument.markReportDefinitionModified();
      if (reportDocument != null)
       reportDocument.fireChanged(ClientEventFactory.createReportDefinitionEvent(reportDocument, subreportDocument.getName(), r));
   }

   public void onRemoved(ReportElementEvent e)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markReportDefinitionModified();
      if (reportDocument != null)
       reportDocument.fireRemoved(ClientEventFactory.createReportDefinitionEvent(reportDocument, subreportDocument.getName(), e));
   }
   
   public void onRemoving(ReportElementEvent e)
   {
     
   }
   
   public void onMoving(ReportElementEvent e)
   {
       
   }

   public void onMoved(ReportElementEvent e)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markReportDefinitionModified();
      if (reportDocument != null)
         reportDocument.fireChanged(ClientEventFactory.createReportElementEvent(reportDocument, subreportDocument.getName(), e));
   }

          
     
   public void onChanged(ReportChangeEvent reportchangeevent)
   {
      if (subreportDocument == null)
         return;
      // Print output changes are only marked on the subreport and are never forwarded.
      subreportDocument.markPrintOutputModified();
   }

   public void onChanging(ReportChangeEvent firstpassinfo)
   {
   }

   public void onAdded(CustomFunctionEvent customfunctionevent)
   {
      if (subreportDocument == null)
         return;
      
      subreportDocument.markCustomFunctionsModified();
      if (reportDocument != null)
         reportDocument.fireAdded(ClientEventFactory.createCustomFunctionEvent(reportDocument, subreportDocument.getName(), customfunctionevent));
   }

   public void onAdding(CustomFunctionEvent customfunctionevent)
   {
   }

   public void onChanged(CustomFunctionEvent customfunctionevent) throws ReportSDKException
   {
      if (subreportDocument == null)
         return;
      
      // Here the event is fired before the subreport is marked modified, the reverse of the other
      // handlers. Only a name change also refreshes field names.
      if (reportDocument != null)
         reportDocument.fireChanged(ClientEventFactory.createCustomFunctionEvent(reportDocument, subreportDocument.getName(), customfunctionevent));
      subreportDocument.markCustomFunctionsModified();
      if (customfunctionevent.getAction() == ChangeAction.nameChanged)
      {
         subreportDocument.refreshFieldNames();            
      }
   }

   public void onChanging(CustomFunctionEvent rejectinfo)
   {
   }

   public void onRemoved(CustomFunctionEvent customfunctionevent)
   {
      if (subreportDocument == null)
         return;
      subreportDocument.markCustomFunctionsModified();
      if (reportDocument != null)
       reportDocument.fireRemoved(ClientEventFactory.createCustomFunctionEvent(reportDocument, subreportDocument.getName(), customfunctionevent));
   }

    
   public void onRemoving(CustomFunctionEvent customfunctionevent)
   {
   }
   
    
}
