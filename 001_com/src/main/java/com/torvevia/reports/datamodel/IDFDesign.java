package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.ValueType;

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
     * The tableType argument is a DFTableType code. The validate flag asks for the table to be
     * checked as it is created.
     */
    IDFMTable createTable(IDFConnection connection, String name, String alias, String schema, String owner, int tableType, boolean validate);

    IDFMParameterizedTable createParameterizedTable(IDFConnection connection, String name, String alias, String schema, String owner, int tableType, boolean validate);

    IDFMSQLCommandTable createSQLCommandTable(IDFConnection connection, String name, String alias, String schema, String owner, int tableType, boolean validate);

    IDFMSQLExpressionField createSQLExpressionField(String name, String text, ValueType valueType, int length, boolean validate);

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
}
