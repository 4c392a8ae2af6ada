package com.jalrolor.sdk.occa.report.application;

/**
 * How much of a record batch the client holds, as RowsetController.getBatchStatus reports it:
 * nothing known yet, every field of the metadata, only the one special field, or some fields.
 */
enum BatchStatus
{
    UNKNOWN,
    COMPLETE,
    SPECIAL_ONLY,
    PARTIAL
}
