package com.torvevia.reports.jdbinterface.connection;

import com.torvevia.reports.jdbinterface.common.DBException;

public interface IConnectionMetadata extends IConnection
{
     /**
      * Returns table metadata as a TableNode tree, shaped by the include flags in fetchOptions.
      */
     public TableNode GetTables(TableNode node, FetchTableOptions fetchOptions) throws DBException;
     /**
     * Returns a valid table alias for the given name.
     * @param name name of alias
     */
    public String GetValidTableAlias(String name);
}
