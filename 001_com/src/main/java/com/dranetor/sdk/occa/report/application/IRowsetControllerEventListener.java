package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Interface IRowsetControllerEventListener
 *
 */
interface IRowsetControllerEventListener
    extends EventListener
{

    /**
     * RowsetController's onSearchResultChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onSearchResultChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onRowsetChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onRowsetChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onBrowseValuesChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onBrowseValuesChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onRowsetBatchChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onRowsetBatchChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onTotallerChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onTotallerChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onCacheStatusChanged event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onCacheStatusChanged(RowsetChangeEvent rowsetChangeEvent);

    /**
     * RowsetController's onCacheStatusChanging event.
     *
     * @param rowsetChangeEvent RowsetChangeEvent 
     */
    public void onCacheStatusChanging(RowsetChangeEvent rowsetChangeEvent);
}
