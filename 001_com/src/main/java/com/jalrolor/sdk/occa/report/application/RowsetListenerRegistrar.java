/*
 * Hooks this object into a report document's database and data-definition controllers as an event
 * listener, and takes it off again. registerListener and unregisterListener find the controllers
 * the same way, then add or remove this object on each one found. Every event callback has an
 * empty body.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RowsetListenerRegistrar implements IDatabaseControllerEventListener, IDataDefControllerEventListener
{

    RowsetController rowsetController = null;

    public RowsetListenerRegistrar()
    {
    }

    /**
     * A null document is ignored and nothing is registered.
     */
    void registerListener(IReportClientDocument reportClientDocument)
    {
        if(null != reportClientDocument)
        {
            DatabaseController databaseController = null;
            DataDefController dataDefController = null;
            // A ReportClientDocument hands out its controllers through the internal getters; any
            // other document goes through the public getters, whose ReportSDKException is
            // swallowed.
            if((reportClientDocument instanceof ReportClientDocument))
            {
                databaseController = ((ReportClientDocument)reportClientDocument).getDatabaseControllerInternal();
                dataDefController = ((ReportClientDocument)reportClientDocument).getDataDefControllerInternal();
            } else
            {
                try
                {
                    // If the first getter throws, both controllers stay null; if only the second
                    // throws, the database controller is still registered below.
                    databaseController = reportClientDocument.getDatabaseController();
                    dataDefController = reportClientDocument.getDataDefController();
                }
                catch(ReportSDKException reportsdkexception) { }
            }
            // Each controller is handled on its own, so a missing one does not stop the other from
            // being registered.
            if(null != databaseController)
                databaseController.addListener(this);
            if(null != dataDefController)
                dataDefController.addListener(this);
        }
    }

    public void onAdded(MappingEvent mappingEvent)
    {
    }

    public void onAdded(DataDefEvent dataDefEvent)
    {
    }

    /**
     * The callbacks for pending changes declare ReportSDKException but throw nothing.
     */
    public void onAdding(MappingEvent mappingEvent)
        throws ReportSDKException
    {
    }

    public void onAdding(DataDefEvent dataDefEvent)
        throws ReportSDKException
    {
    }

    public void onAliasChanged(MappingEvent mappingEvent)
    {
    }

    public void onChanged(MappingEvent mappingEvent)
    {
    }

    public void onChanged(DataDefEvent dataDefEvent)
    {
    }

    public void onChanging(MappingEvent mappingEvent)
        throws ReportSDKException
    {
    }

    public void onChanging(DataDefEvent dataDefEvent)
        throws ReportSDKException
    {
    }

    public void onDataSourceChanged(MappingEvent mappingEvent)
    {
    }

    public void onDataSourceChanging(MappingEvent mappingEvent)
    {
    }

    public void onMoved(DataDefEvent dataDefEvent)
    {
    }

    public void onMoving(DataDefEvent dataDefEvent)
        throws ReportSDKException
    {
    }

    public void onRemoved(MappingEvent mappingEvent)
    {
    }

    public void onRemoved(DataDefEvent dataDefEvent)
    {
    }

    public void onRemoving(MappingEvent mappingEvent)
        throws ReportSDKException
    {
    }

    public void onRemoving(DataDefEvent dataDefEvent)
        throws ReportSDKException
    {
    }

    void unregisterListener(IReportClientDocument reportClientDocument)
    {
        // Uses the same lookup and null handling as registerListener, with removeListener in place
        // of addListener.
        if(null != reportClientDocument)
        {
            DatabaseController databaseController = null;
            DataDefController dataDefController = null;
            if((reportClientDocument instanceof ReportClientDocument))
            {
                databaseController = ((ReportClientDocument)reportClientDocument).getDatabaseControllerInternal();
                dataDefController = ((ReportClientDocument)reportClientDocument).getDataDefControllerInternal();
            } else
            {
                try
                {
                    databaseController = reportClientDocument.getDatabaseController();
                    dataDefController = reportClientDocument.getDataDefController();
                }
                catch(ReportSDKException reportsdkexception) { }
            }
            if(null != databaseController)
                databaseController.removeListener(this);
            if(null != dataDefController)
                dataDefController.removeListener(this);
        }
    }
}
