package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;

import java.util.HashMap;

/**
 * The rowsets a RowsetBuffer holds per table, keyed by table alias, so two tables with the same
 * alias share one entry.
 */
class ReportFieldManager extends HashMap<String, IRowset>
{
    boolean containsTable(ITable table)
    {
        if (table == null)
            throw new NullPointerException();
        return containsKey(table.getAlias());
    }

    IRowset getRowset(ITable table)
    {
        if (table == null)
            throw new NullPointerException();
        return get(table.getAlias());
    }
}
