/*
 * Registers one object as a listener on a report document's database and data-definition
 * controllers. Every mapping and data-definition callback here has an empty body, so the listener
 * takes no action on any event. attach looks up both controllers and adds itself to each one it
 * finds, and detach repeats the same lookup.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DataSourceListener
  implements IDatabaseControllerEventListener, IDataDefControllerEventListener
{
  RowsetController rowsetController = null;
  
  public DataSourceListener() {}
  
  public void onAdded(MappingEvent event) {}
  
  public void onAdding(MappingEvent event) throws ReportSDKException {}
  
  public void onAliasChanged(MappingEvent event) {}
  
  public void onChanged(MappingEvent event) {}
  
  public void onChanging(MappingEvent event) throws ReportSDKException {}
  
  public void onRemoved(MappingEvent event) {}
  
  public void onRemoving(MappingEvent event) throws ReportSDKException {}
  
  public void onDataSourceChanged(MappingEvent event) {}
  
  public void onDataSourceChanging(MappingEvent event) {}
  
  public void onAdded(DataDefEvent action) {}
  
  public void onAdding(DataDefEvent action) throws ReportSDKException {}
  
  public void onChanged(DataDefEvent action) {}
  
  public void onChanging(DataDefEvent action) throws ReportSDKException {}
  
  public void onMoved(DataDefEvent action) {}
  
  public void onMoving(DataDefEvent action) throws ReportSDKException {}
  
  public void onRemoved(DataDefEvent action) {}
  
  public void onRemoving(DataDefEvent action) throws ReportSDKException {}
  
  void attach(IReportClientDocument document)
  {
    // A null document is ignored, and no listener is registered.
    if (document != null)
    {
      DatabaseController databaseController = null;
      DataDefController dataDefController = null;
      // A concrete ReportClientDocument hands over its controllers through internal getters that
      // declare no checked exception, so this branch needs no try block.
      if ((document instanceof ReportClientDocument))
      {
        databaseController = ((ReportClientDocument)document).getDatabaseControllerInternal();
        dataDefController = ((ReportClientDocument)document).getDataDefControllerInternal();
      }
      else
      {
        // Any other IReportClientDocument goes through the public getters, and their
        // ReportSDKException is swallowed. If the first getter throws, neither controller is
        // obtained; if only the second throws, the database controller is still used.
        try
        {
          databaseController = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e) {}
      }
      // Each controller is registered on its own, so a document that yields only one of them still
      // gets that one listener.
      if (databaseController != null) {
        databaseController.addListener(this);
      }
      if (dataDefController != null) {
        dataDefController.addListener(this);
      }
    }
  }
  
  void detach(IReportClientDocument document)
  {
    // A null document is ignored here too.
    if (document != null)
    {
      DatabaseController databaseController = null;
      DataDefController dataDefController = null;
      if ((document instanceof ReportClientDocument))
      {
        databaseController = ((ReportClientDocument)document).getDatabaseControllerInternal();
        dataDefController = ((ReportClientDocument)document).getDataDefControllerInternal();
      }
      else
      {
        // Same lookup as in attach, with the same swallowed exception and the same null results.
        try
        {
          databaseController = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e) {}
        if (databaseController != null) {
          databaseController.removeListener(this);
        }
        if (dataDefController != null) {
          dataDefController.removeListener(this);
        }
      }
    }
  }
}
