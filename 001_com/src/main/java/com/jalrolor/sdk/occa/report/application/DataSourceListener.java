package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Listener registered on a document's database and data definition controllers. All of its event
 * callbacks are empty.
 */
class DataSourceListener
  implements IDatabaseControllerEventListener, IDataDefControllerEventListener
{
  RowsetController rowsetController = null;
  
  public DataSourceListener() {}
  
  public void onAdded(DatabaseControllerEvent event) {}
  
  public void onAdding(DatabaseControllerEvent event) throws ReportSDKException {}
  
  public void onAliasChanged(DatabaseControllerEvent event) {}
  
  public void onChanged(DatabaseControllerEvent event) {}
  
  public void onChanging(DatabaseControllerEvent event) throws ReportSDKException {}
  
  public void onRemoved(DatabaseControllerEvent event) {}
  
  public void onRemoving(DatabaseControllerEvent event) throws ReportSDKException {}
  
  public void onDataSourceChanged(DatabaseControllerEvent event) {}
  
  public void onDataSourceChanging(DatabaseControllerEvent event) {}
  
  public void onAdded(FormulaFieldChangeAction action) {}
  
  public void onAdding(FormulaFieldChangeAction action) throws ReportSDKException {}
  
  public void onChanged(FormulaFieldChangeAction action) {}
  
  public void onChanging(FormulaFieldChangeAction action) throws ReportSDKException {}
  
  public void onMoved(FormulaFieldChangeAction action) {}
  
  public void onMoving(FormulaFieldChangeAction action) throws ReportSDKException {}
  
  public void onRemoved(FormulaFieldChangeAction action) {}
  
  public void onRemoving(FormulaFieldChangeAction action) throws ReportSDKException {}
  
  void attach(IReportClientDocument document)
  {
    if (document != null)
    {
      DatabaseController databaseController = null;
      DataDefController dataDefController = null;
      // A ReportClientDocument exposes its internal controllers directly. Other documents go
      // through the public getters, which may throw.
      if ((document instanceof ReportClientDocument))
      {
        databaseController = ((ReportClientDocument)document).getInternalDatabaseController();
        dataDefController = ((ReportClientDocument)document).getInternalDataDefController();
      }
      else
      {
        try
        {
          databaseController = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e) {}
      }
      if (databaseController != null) {
        databaseController.attachListener(this);
      }
      if (dataDefController != null) {
        dataDefController.attachListener(this);
      }
    }
  }
  
  void detach(IReportClientDocument document)
  {
    if (document != null)
    {
      DatabaseController databaseController = null;
      DataDefController dataDefController = null;
      if ((document instanceof ReportClientDocument))
      {
        databaseController = ((ReportClientDocument)document).getInternalDatabaseController();
        dataDefController = ((ReportClientDocument)document).getInternalDataDefController();
      }
      else
      {
        try
        {
          databaseController = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e) {}
        if (databaseController != null) {
          databaseController.detachListener(this);
        }
        if (dataDefController != null) {
          dataDefController.detachListener(this);
        }
      }
    }
  }
}
