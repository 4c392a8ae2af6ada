package com.torvevia.reports.jdbinterface.common;

import java.util.List;

/**
 * A table whose driver can also describe its indexes and foreign keys.
 */
public interface ITableAdvanced extends ITable
{
    List<TableIndex> GetIndexes() throws DBException;

    List<TableForeignKey> GetForeignKeys(ITable parentTable) throws DBException;
}
