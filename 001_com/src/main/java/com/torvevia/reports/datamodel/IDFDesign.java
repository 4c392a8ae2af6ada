package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Design-time, changeable view of a report's data model: connections, tables, joins and SQL
 * expression fields.
 */
public interface IDFDesign {
    IDFMConnection findConnection(String name);

    IDFMConnection openConnection(String name);

    void removeConnection(String name);

    /**
     * Takes its arguments in the order of addDatabaseTable, as its callers pass them: the alias, the
     * table name, the qualified name, the description, the position (-1 appends) and whether the
     * alias is set through the checking setter.
     */
    IDFMTable createTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    /** A stored procedure table; the arguments are those of createTable. */
    IDFMParameterizedTable createParameterizedTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    /** A command table; the arguments are those of createTable. */
    IDFMSQLCommandTable createSQLCommandTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    /** The SQL text comes first and the field name second, as callers pass them. */
    IDFMSQLExpressionField createSQLExpressionField(String text, String name, ValueType valueType, int length, boolean validate);

    IDFMTableJoin createTableJoin(IDFTable leftTable, IDFTable rightTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType);

    void removeTableJoin(IDFTableJoin tableJoin);

    void removeTable(IDFTable table);

    void removeParameter(String name);

    void renameTable(String oldName, String newName);

    void reset();

    Collection<? extends IDFMConnection> getConnections();

    IDFMConnection getConnection(String name);

    IDFMConnection getDefaultConnection();

    List<? extends IDFMTable> getTables();

    IDFMTable getTable(String name);

    /**
     * The table of the given alias (case and surrounding spaces ignored), or null.
     */
    IDFMTable findTable(String alias);

    Collection<IDFSQLExpressionField> getSQLExpressionFields();

    IDFParameter getParameter(String name);

    Collection<IDFMTableJoin> getTableJoins();

    IDFRuntime getRuntime();

    /** Creates a new runtime over this design. */
    IDFRuntime createRuntime();

    /** Releases what the design holds (its tables, joins and unused connections). */
    void dispose();

    boolean isNameInUse(String name);

    /**
     * Brings the design back in line with the database. The names and the map say which tables
     * take part.
     */
    void resync(boolean verify, List<String> tableNames, Map<String, IDFTable> tables) throws LogonFailureException;

    void setModified(boolean modified);

    /** Removes the tables, the joins and the connections that no table references. */
    void clear();

    void addTable(IDFTable table);

    /** Index -1 appends; asAlias sets the alias through the checking setter. */
    IDFMTable addDatabaseTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    IDFMParameterizedTable addStoredProcedure(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    IDFMSQLCommandTable addCommandTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias);

    IDFMSQLExpressionField addSQLExpressionField(String text, String name, ValueType valueType, int length, boolean flag);

    void removeTable(String alias);

    /** One join per ordered table pair; an existing join is updated in place. */
    IDFMTableJoin addTableJoin(IDFTable fromTable, IDFTable toTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType);

    IDFParameter findParameter(String name);

    /** Whether a join references the table of the given alias. */
    boolean isTableInUse(String alias);

    /** The connection of the first table, or null when there are no tables. */
    IDFMConnection getFirstConnection();

    void resyncTables(boolean onlyWithDataSource, List<String> removedTables, Map<String, IDFTable> changedTables) throws LogonFailureException;

    /** When true, the field links keep the order the user gave them. */
    void setUserOrdered(boolean userOrdered);

    /** The report the design belongs to (its definition model); DFAdapter sets it when it wraps the design. */
    void setReportContext(ReportDefinitionModel reportContext);
}
