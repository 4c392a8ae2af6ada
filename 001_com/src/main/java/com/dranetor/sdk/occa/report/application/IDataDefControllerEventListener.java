package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

/**
 * Interface IDataDefControllerEventListener
 *
 */
interface IDataDefControllerEventListener
    extends EventListener
{

    /**
     * DataDefController's onMoved event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onMoved(DataDefControllerEvent dataDefControllerEvent);

    /**
     * DataDefController's onMoving event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onMoving(DataDefControllerEvent dataDefControllerEvent)
        throws ReportSDKException;

    /**
     * DataDefController's onChanged event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onChanged(DataDefControllerEvent dataDefControllerEvent)
        throws ReportSDKException;

    /**
     * DataDefController's onChanging event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onChanging(DataDefControllerEvent dataDefControllerEvent)
        throws ReportSDKException;

    /**
     * DataDefController's onAdded event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onAdded(DataDefControllerEvent dataDefControllerEvent);

    /**
     * DataDefController's onAdding event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onAdding(DataDefControllerEvent dataDefControllerEvent)
        throws ReportSDKException;

    /**
     * DataDefController's onRemoved event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onRemoved(DataDefControllerEvent dataDefControllerEvent);

    /**
     * DataDefController's onRemoving event.
     *
     * @param dataDefControllerEvent DataDefControllerEvent 
     */
    public void onRemoving(DataDefControllerEvent dataDefControllerEvent)
        throws ReportSDKException;
}
