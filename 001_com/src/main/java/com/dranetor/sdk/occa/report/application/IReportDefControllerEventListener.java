package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

/**
 * Interface IReportDefControllerEventListener
 *
 */
interface IReportDefControllerEventListener
    extends EventListener
{

    /**
     * ReportDefController's onAdded event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onAdded(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onAdding event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onAdding(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onRemoved event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onRemoved(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onRemoving event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onRemoving(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onChanged event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onChanged(ReportDefControllerEvent reportDefControllerEvent)
        throws ReportSDKException;

    /**
     * ReportDefController's onChanging event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onChanging(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onObjectBoundChanged event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onObjectBoundChanged(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onMoving event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onMoving(ReportDefControllerEvent reportDefControllerEvent);

    /**
     * ReportDefController's onMoved event.
     *
     * @param reportDefControllerEvent ReportDefControllerEvent 
     */
    public void onMoved(ReportDefControllerEvent reportDefControllerEvent);
}
