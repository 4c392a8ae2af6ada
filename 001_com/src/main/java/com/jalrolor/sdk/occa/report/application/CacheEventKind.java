package com.jalrolor.sdk.occa.report.application;

/**
 * Kinds of the rowset controller's cache-status events, carried in the RowsetEvent action-kind
 * slot: CLEAR when the local cache is cleared, REFRESH when the rowset is refreshed.
 */
final class CacheEventKind
{
    static final ActionKind CLEAR = ActionKind.of(1);
    static final ActionKind REFRESH = ActionKind.of(2);

    private CacheEventKind()
    {
    }
}
