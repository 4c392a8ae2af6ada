package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

/**
 * Interface IDatabaseControllerEventListener
 *
 */
interface IDatabaseControllerEventListener
    extends EventListener
{

    /**
     * DatabaseController's onAdded event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onAdded(DatabaseControllerEvent databaseControllerEvent);

    /**
     * DatabaseController's onAdding event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onAdding(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onAliasChanged event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onAliasChanged(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onChanged event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onChanged(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onChanging event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onChanging(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onDataSourceChanged event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onDataSourceChanged(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onDataSourceChanging event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onDataSourceChanging(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;

    /**
     * DatabaseController's onRemoved event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onRemoved(DatabaseControllerEvent databaseControllerEvent);

    /**
     * DatabaseController's onRemoving event.
     *
     * @param databaseControllerEvent DatabaseControllerEvent 
     */
    public void onRemoving(DatabaseControllerEvent databaseControllerEvent)
        throws ReportSDKException;
}
