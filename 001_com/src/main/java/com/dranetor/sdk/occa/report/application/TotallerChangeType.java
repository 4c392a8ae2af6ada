package com.dranetor.sdk.occa.report.application;

/**
 * Change to the group tree (totaller) of a RowsetController: a node was fetched.
 */
enum TotallerChangeType
{
    nodeFetched
}
