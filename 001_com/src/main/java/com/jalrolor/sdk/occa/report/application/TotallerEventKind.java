package com.jalrolor.sdk.occa.report.application;

/**
 * Kind of the rowset controller's totaller events (a totaller node was fetched), carried in the
 * RowsetEvent flags slot.
 */
final class TotallerEventKind
{
    static final BitFlags NODE = BitFlags.fromValue(1);

    private TotallerEventKind()
    {
    }
}
