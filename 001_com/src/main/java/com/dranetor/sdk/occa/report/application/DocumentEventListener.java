/*
 * Relays changes raised by a subreport's controllers to the main report document. Each handler
 * that does work first checks that subreportDocument is set and marks the main report changed
 * through it. Then, only if reportDocument is also set, it builds an event through
 * ClientDocumentEventFactory and fires it on the main document as added, changed or removed. Some
 * changes also update state: aliases and removals rewrite subreport links, renames refresh text
 * objects, field mappings are applied, a replacement document or database is handed to the
 * subreport, and rowset cache status is forwarded. Most pre-change (-ing) handlers do nothing.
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

class DocumentEventListener implements
  IDatabaseControllerEventListener, IDataDefControllerEventListener,
  IRowsetControllerEventListener, IReportDefControllerEventListener, 
  IPrintOutputControllerEventListener, ICustomFunctionControllerEventListener
{
  /**
   * The subreport whose controllers raise the events; while it is null, the handlers that check it
   * skip all work.
   */
  SubreportClientDocument subreportDocument;
  /**
   * The main document that receives the relayed events and whose report definition controller
   * holds the subreport links.
   */
  ReportClientDocument reportDocument = null;

  // IDatabaseControllerEventListener
  public void onAdded(DatabaseControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        // The subreport's name becomes the event's source name, identifying which subreport the
        // change came from.
        reportDocument.fireAdded(ClientDocumentEventFactory.createDatabaseEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }
  
  public void onAdding(DatabaseControllerEvent event) throws ReportSDKException
  {
  }
  
  public void onAliasChanged(DatabaseControllerEvent event) throws ReportSDKException
  {
    // An alias change marks the main report both changed and updated, and rewrites links before
    // firing, so the links already use the new alias when the event is fired.
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      subreportDocument.notifyMainReportUpdated();
      if( reportDocument != null ) {
        String sourceName = subreportDocument.getName();
        String oldAlias = event.getOldObjectName();
        String newAlias = event.getObjectName();
        // Links are renamed only when both the old and new alias are known; the changed event is
        // fired either way.
        if(((oldAlias != null)&&(newAlias != null))) {
            reportDocument.getReportDefController().renameSubreportLinks(sourceName, oldAlias, newAlias);
        }
        reportDocument.fireChanged(ClientDocumentEventFactory.createDatabaseEvent(reportDocument, sourceName, event));
      }
    }   
    
  }
  
  public void onChanged(DatabaseControllerEvent event) throws ReportSDKException
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        String sourceName = subreportDocument.getName();
        Object obj = event.getData();
        // A FieldMappingInfos payload is applied to the main report's definition under the
        // subreport's name before the change event is fired.
        if(((obj != null)&&(obj instanceof FieldMappingInfos))) {
          reportDocument.getReportDefController().applyFieldMappings(sourceName, (FieldMappingInfos)obj);
        }
        reportDocument.fireChanged(ClientDocumentEventFactory.createDatabaseEvent(reportDocument, sourceName, event));
      }
    }
    // The new database is handed on only while a subreport document is attached.
    if( subreportDocument != null && event.getKind() == ChangeType2.KIND_5 ) {
      // setDatabase runs after the changed event has been fired, and only for an IDatabase
      // payload.
      if( event.getData() instanceof IDatabase ) {
        subreportDocument.setDatabase((IDatabase) event.getData() );
      }
    }
  }
  
  public void onChanging(DatabaseControllerEvent event) throws ReportSDKException
  {
  }
  
  public void onDataSourceChanged(DatabaseControllerEvent event) throws ReportSDKException
  {
    // Field mapping payloads neither mark the main report modified nor verify.
    if( subreportDocument != null ) {
      if(event != null){
        if(event.getData() instanceof FieldMappingInfos) {
          return;
        }
      }
      
      subreportDocument.notifyMainReportChanged();
      // As the main report's own change is (ReportDocumentListener), the changed data sources are
      // verified through the main report, so a table given new data takes its fields from it; the
      // verify discards the undo history, so the report stays modified until saved.
      if( reportDocument != null ) {
        reportDocument.verifyDatabaseInternal(true);
        reportDocument.setIsModifiedUntilSaved();
      }
    }
  }
  
  public void onRemoved(DatabaseControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireRemoved(ClientDocumentEventFactory.createDatabaseEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }
  
  public void onRemoving(DatabaseControllerEvent event) throws ReportSDKException
  {
  }
  

  public void onDataSourceChanging(DatabaseControllerEvent event)
  {
    if( subreportDocument != null ) {
      if(event == null){
        return;
      }
      Object obj = event.getData();
      // When the payload is a whole IReportDocument, the subreport's document is replaced with it
      // before the change completes; other payloads are ignored.
      if(obj instanceof IReportDocument) {
        subreportDocument.replaceDocument((IReportDocument)obj, true);
      }
    }
  }

  // IDataDefControllerEventListener
  public void onAdded(DataDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireAdded(ClientDocumentEventFactory.createFieldEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }
  
  public void onAdding(DataDefControllerEvent event) throws ReportSDKException
  {
  }
  
  public void onChanged(DataDefControllerEvent event) throws ReportSDKException
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        // ActionKind.KIND_11 and KIND_12 mark the main report updated and refresh text objects in
        // the subreport, but fire no event on the main document. KIND_9 and KIND_2 are fired with
        // explicit identifiers, and every other kind goes through createFieldEvent.
        if( event.getChangeType() == ActionKind.KIND_12 || event.getChangeType() == ActionKind.KIND_11) {
          subreportDocument.notifyMainReportUpdated();
          if(event.getChangeType() == ActionKind.KIND_11) {
            // For KIND_11 the payload is a PropertyBag, and its new name from getNewName is passed
            // to refreshTextObjects.
            PropertyBag bag = (PropertyBag)event.getData();
            String newName = ClientDocumentEventFactory.getNewName(bag);             
            subreportDocument.getReportDefController().refreshTextObjects(newName);
          }
          else if(event.getChangeType() == ActionKind.KIND_12) {
            // For KIND_12 the payload's group index is looked up in the subreport's own data
            // definition, and the formula form of a GroupNameField for that group is what gets
            // refreshed.
            IGroup groupEvent = (IGroup)event.getData();
            IGroup group = subreportDocument.getDataDefController().getDataDefinition().getGroups().getGroup(groupEvent.getGroupIndex() );
            GroupNameField nameField = new GroupNameField();
            nameField.setGroup(group);
            subreportDocument.getReportDefController().refreshTextObjects(nameField.getFormulaForm());
          }
          
        }
        else if( event.getChangeType() == ActionKind.KIND_9 ) {
          // KIND_9 is reported as a reportDefinition change identified by the event index, built
          // directly rather than through the factory.
          reportDocument.fireChanged(
            new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.reportDefinition, Integer.toString(event.getIndex()), null, subreportDocument.getName())
          );
        }
        else if( event.getChangeType() == ActionKind.KIND_2 ) {
          // KIND_2 is reported as a group change by index, the same shape createFieldEvent gives
          // change type 2.
          reportDocument.fireChanged(
            new AdvancedClientDocumentEvent(reportDocument, ClientDocumentChangeType.group, Integer.toString(event.getIndex()), null, subreportDocument.getName())
          );
        }
        else {
          reportDocument.fireChanged(ClientDocumentEventFactory.createFieldEvent(reportDocument, subreportDocument.getName(), event));
        }
      }
    }
  }
  
  public void onChanging(DataDefControllerEvent event) throws ReportSDKException
  {
  }
  
  public void onMoved(DataDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        // Moves go through createGroupEvent, which maps only change type 2; any other moved change
        // gives a null event.
        reportDocument.fireChanged(ClientDocumentEventFactory.createGroupEvent(reportDocument, subreportDocument.getName(), event));
      }
    } 
  }
  
  public void onMoving(DataDefControllerEvent event) throws ReportSDKException
  {
  }
  
  public void onRemoved(DataDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireRemoved(ClientDocumentEventFactory.createFieldEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }

  public void onRemoving(DataDefControllerEvent event) throws ReportSDKException
  {
    // Neither document is checked here, so both must be set whenever a String payload arrives with
    // KIND_11. That String is passed with this subreport's name to removeSubreportLinks before the
    // removal completes.
    Object obj = event.getData();
    if( obj != null && obj instanceof String && event.getChangeType() == ActionKind.KIND_11) {
      String currentReportName = subreportDocument.getName();
      reportDocument.getReportDefController().removeSubreportLinks(currentReportName, (String)obj);
    }    
  }
  
  // IRowsetControllerEventListener
  public void onBrowseValuesChanged(RowsetChangeEvent event)
  {
    // no-op
  }

  public void onCacheStatusChanged(RowsetChangeEvent event)
  {
    // Cache status is forwarded only when both documents are set, and without marking the main
    // report changed.
    if( subreportDocument != null && reportDocument != null ) {
      reportDocument.setCacheStatus(event.getGroupPath(), event.getGroupState());
    }
  }

  public void onCacheStatusChanging(RowsetChangeEvent event)
  {
    if( subreportDocument != null && reportDocument != null ) {
      // The pending variant forwards the same group path and state before the change takes effect.
      reportDocument.setCacheStatusPending(event.getGroupPath(), event.getGroupState());
    }
  }

  public void onRowsetBatchChanged(RowsetChangeEvent event)
  {
    // no-op
  }

  public void onRowsetChanged(RowsetChangeEvent event)
  {
    // no-op
  }

  public void onSearchResultChanged(RowsetChangeEvent event)
  {
    // no-op
  }

  public void onTotallerChanged(RowsetChangeEvent event)
  {
    // no-op
  }

  // IReportDefControllerEventListener
  public void onAdded(ReportDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        // Added, changed, bound-changed and removed report-definition events all go through
        // createReportSectionEvent, which reads most payloads as a PropertyBag.
        reportDocument.fireAdded(ClientDocumentEventFactory.createReportSectionEvent(reportDocument, subreportDocument.getName(), event));
      }
    } 
  }

  public void onAdding(ReportDefControllerEvent event)
  {
    // no-op
  }

  public void onChanged(ReportDefControllerEvent event) throws ReportSDKException
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireChanged(ClientDocumentEventFactory.createReportSectionEvent(reportDocument, subreportDocument.getName(), event));
      }
    } 
  }

  public void onChanging(ReportDefControllerEvent event)
  {
    // no-op
  }

  public void onObjectBoundChanged(ReportDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireChanged(ClientDocumentEventFactory.createReportSectionEvent(reportDocument, subreportDocument.getName(), event));
      }
    } 
  }

  public void onRemoved(ReportDefControllerEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireRemoved(ClientDocumentEventFactory.createReportSectionEvent(reportDocument, subreportDocument.getName(), event));
      }
    } 
  }

  public void onRemoving(ReportDefControllerEvent event)
  {
  }

   public void onMoving(ReportDefControllerEvent event)
   {
   }
   
   public void onMoved(ReportDefControllerEvent event)
   {
     if( subreportDocument != null ) {
       subreportDocument.notifyMainReportChanged();
       if( reportDocument != null ) {
         // Moves use createObjectEvent instead, which expects the section or report object itself
         // as the payload.
         reportDocument.fireChanged(ClientDocumentEventFactory.createObjectEvent(reportDocument, subreportDocument.getName(), event));
       }
     } 
   }


  // IPrintOutputControllerEventListener
  public void onChanged(PrintOutputEvent event)
  {
    // Print output changes only mark the main report changed; no event is fired.
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
    } 
  }
  public void onChanging(PrintOutputEvent event)
  {
    // no-op
  }


  // ICustomFunctionControllerEventListener
  public void onAdded(CustomFunctionEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireAdded(ClientDocumentEventFactory.createFunctionEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }

  public void onAdding(CustomFunctionEvent event)
  {
    // no-op
  }

  public void onChanged(CustomFunctionEvent event) throws ReportSDKException
  {
    // The order differs from the other handlers: the event is fired before the main report is
    // marked changed, and only ToggleMode.modeIf also marks it updated.
    if( subreportDocument != null ) {
      if( reportDocument != null ) {
        reportDocument.fireChanged(ClientDocumentEventFactory.createFunctionEvent(reportDocument, subreportDocument.getName(), event));
      }
      subreportDocument.notifyMainReportChanged();

      if (event.getMode() == ToggleMode.modeIf){
        subreportDocument.notifyMainReportUpdated();
      }
    }
  }

  public void onChanging(CustomFunctionEvent event)
  {
    // no-op
  }

  public void onRemoved(CustomFunctionEvent event)
  {
    if( subreportDocument != null ) {
      subreportDocument.notifyMainReportChanged();
      if( reportDocument != null ) {
        reportDocument.fireRemoved(ClientDocumentEventFactory.createFunctionEvent(reportDocument, subreportDocument.getName(), event));
      }
    }
  }

  public void onRemoving(CustomFunctionEvent event)
  {
    // no-op
  }

}
