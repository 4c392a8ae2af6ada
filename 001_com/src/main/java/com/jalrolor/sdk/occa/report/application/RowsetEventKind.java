package com.jalrolor.sdk.occa.report.application;

/**
 * Kind of the rowset controller's batch events (a batch was fetched), carried in the RowsetEvent
 * mode slot.
 */
final class RowsetEventKind
{
    static final Mode BATCH = Mode.fromValue(0);

    private RowsetEventKind()
    {
    }
}
