package com.torvevia.reports.jdbinterface.connection;

import com.torvevia.reports.jdbinterface.common.TableType;

/**
 * Options passed to IConnectionMetadata.GetTables. All fields are public and mutable, and a new
 * instance turns on every include flag.
 */
public class FetchTableOptions
{
    public FetchTableOptions()
    {
        // default behavior is to include all tables
        includeBaseTables = true;
        includeViews = true;
        includeSystemTables = true;
        includeSynonyms = true;
        includeStoredProcedures = true;
        includeAliases = true;
        maxNTables = 0;
        matchTableName = "";
        matchOwnerName = "";
    };

    public boolean includeBaseTables;
    public boolean includeViews;
    public boolean includeSystemTables;
    public boolean includeSynonyms;
    public boolean includeStoredProcedures;
    public boolean includeAliases;
    public int maxNTables;
    public String matchTableName;
    public String matchOwnerName;
    /**
     * Type of the table asked for when one table is fetched by name; null when not given.
     */
    public TableType tableType;
}
