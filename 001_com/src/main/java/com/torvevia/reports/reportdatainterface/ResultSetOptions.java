/*
 * Mutable options for one result set: the selected column indexes, null by default, and
 * forward-only or scrollable access.
 */
package com.torvevia.reports.reportdatainterface;

public class ResultSetOptions
{
    public static final int TYPE_FORWARD_ONLY = 0;
    public static final int TYPE_SCROLLABLE = 1;

    public int[] selectedColumns = null;
    public int resultSetType = TYPE_FORWARD_ONLY;
}
