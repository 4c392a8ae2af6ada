package com.dranetor.sdk.occa.report.application;

/**
 * Change to the record batches of a rowset: a batch was fetched and merged in.
 */
enum RowsetBatchChangeType
{
    batchFetched
}
