package com.dranetor.sdk.occa.report.application;

/**
 * Why the rowset cache of a RowsetController changes: its local cache is cleared, or the data is
 * refreshed.
 */
enum CacheStatusChangeType
{
    clearLocalCache,
    refresh
}
