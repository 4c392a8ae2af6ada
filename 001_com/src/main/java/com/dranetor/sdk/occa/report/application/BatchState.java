package com.dranetor.sdk.occa.report.application;

/**
 * How much of one record batch of a rowset the client holds: none, only the record keys, some
 * records, or all of them. RowsetController fetches a batch again unless it is fully or partially
 * fetched.
 */
enum BatchState
{
    notFetched,
    keyOnly,
    partiallyFetched,
    fullyFetched
}
