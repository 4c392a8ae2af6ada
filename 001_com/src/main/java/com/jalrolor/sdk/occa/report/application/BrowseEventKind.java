package com.jalrolor.sdk.occa.report.application;

/**
 * Kinds of the rowset controller's browse-values events, carried in the RowsetEvent change-kind
 * slot: FIELD when a field's values were browsed, TABLE when a table's values were.
 */
final class BrowseEventKind
{
    static final ChangeKind FIELD = ChangeKind.fromValue(0);
    static final ChangeKind TABLE = ChangeKind.fromValue(1);

    private BrowseEventKind()
    {
    }
}
