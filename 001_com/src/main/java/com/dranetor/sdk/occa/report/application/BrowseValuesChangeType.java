package com.dranetor.sdk.occa.report.application;

/**
 * What a browse-values change of a RowsetController refreshed: the values of single fields, or
 * the values of the fields of one table.
 */
enum BrowseValuesChangeType
{
    fieldValues,
    tableValues
}
