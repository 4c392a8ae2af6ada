/*
 * Listener contract for rowset controller notifications, covering browse values, batches, search
 * results, totallers and the rowset itself, with a before and after pair only for cache status.
 */
package com.jalrolor.sdk.occa.report.application;

import java.util.EventListener;

interface IRowsetControllerEventListener extends EventListener
{
    void onBrowseValuesChanged(RowsetEvent rowsetevent);
    void onCacheStatusChanged(RowsetEvent rowsetevent);
    void onCacheStatusChanging(RowsetEvent rowsetevent);
    void onRowsetBatchChanged(RowsetEvent rowsetevent);
    void onRowsetChanged(RowsetEvent rowsetevent);
    void onSearchResultChanged(RowsetEvent rowsetevent);
    void onTotallerChanged(RowsetEvent rowsetevent);
}
