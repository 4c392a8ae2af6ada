/*
 * Attaches one listener object to a report document's database and data definition controllers,
 * and detaches it again. registerListeners and unregisterListeners look up the controllers the
 * same way, so removal targets the objects that registration added to. Every event callback here
 * has an empty body, so being registered triggers no work from these events.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class DocumentEventRegistrar
  implements IDatabaseControllerEventListener, IDataDefControllerEventListener
{
  RowsetController rowsetController;
  
  public DocumentEventRegistrar()
  {
    this.rowsetController = null;
  }
  
  void registerListeners(IReportClientDocument document)
  {
    if (document != null)
    {
      DatabaseController dbcontroller = null;
      DataDefController dataDefController = null;
      // A ReportClientDocument hands over its controllers through the internal getters, and any
      // other document goes through the public getters, where a ReportSDKException is swallowed.
      // If the database controller comes back but the data definition getter throws, only the
      // database controller gets the listener, because each controller is checked for null on its
      // own below.
      if (document instanceof ReportClientDocument)
      {
        dbcontroller = ((ReportClientDocument)document).getDatabaseControllerInternal();
        dataDefController = ((ReportClientDocument)document).getDataDefControllerInternal();
      }
      else
      {
        try
        {
          dbcontroller = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e)
        {
        }
      }
      if (dbcontroller != null)
      {
        dbcontroller.addListener(this);
      }
      if (dataDefController != null)
      {
        dataDefController.addListener(this);
      }
    }
  }
  
  /**
   * Mirrors registerListeners step by step; a null document, or a controller that cannot be
   * obtained, is skipped silently rather than raising an error.
   */
  void unregisterListeners(IReportClientDocument document)
  {
    if (document != null)
    {
      DatabaseController dbcontroller = null;
      DataDefController dataDefController = null;
      if (document instanceof ReportClientDocument)
      {
        dbcontroller = ((ReportClientDocument)document).getDatabaseControllerInternal();
        dataDefController = ((ReportClientDocument)document).getDataDefControllerInternal();
      }
      else
      {
        try
        {
          dbcontroller = document.getDatabaseController();
          dataDefController = document.getDataDefController();
        }
        catch (ReportSDKException e)
        {
        }
      }
      if (dbcontroller != null)
      {
        dbcontroller.removeListener(this);
      }
      if (dataDefController != null)
      {
        dataDefController.removeListener(this);
      }
    }
  }
  
  /**
   * The handlers declared to throw ReportSDKException never do, so this listener never vetoes an
   * add, change, move or remove.
   */
  public void onAdding(DatabaseControllerEvent table)
    throws ReportSDKException
  {
  }
  
  public void onDataSourceChanging(DatabaseControllerEvent table)
  {
  }
  
  public void onAdded(DatabaseControllerEvent table)
  {
  }
  
  public void onAliasChanged(DatabaseControllerEvent table)
  {
  }
  
  public void onChanging(DatabaseControllerEvent table)
    throws ReportSDKException
  {
  }
  
  public void onChanged(DatabaseControllerEvent table)
  {
  }
  
  public void onDataSourceChanged(DatabaseControllerEvent table)
  {
  }
  
  public void onRemoving(DatabaseControllerEvent table)
    throws ReportSDKException
  {
  }
  
  public void onRemoved(DatabaseControllerEvent table)
  {
  }
  
  public void onAdded(DataDefControllerEvent request)
  {
  }
  
  public void onAdding(DataDefControllerEvent request)
    throws ReportSDKException
  {
  }
  
  public void onChanging(DataDefControllerEvent request)
    throws ReportSDKException
  {
  }
  
  public void onChanged(DataDefControllerEvent request)
  {
  }
  
  public void onRemoving(DataDefControllerEvent request)
    throws ReportSDKException
  {
  }
  
  public void onRemoved(DataDefControllerEvent request)
  {
  }
  
  public void onMoving(DataDefControllerEvent request)
    throws ReportSDKException
  {
  }
  
  public void onMoved(DataDefControllerEvent request)
  {
  }
}
