package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFMSQLExpressionField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Connections can be found by name, alias or identifier; makeUniqueAlias maps a key to a name.
 */
public interface IReportDataFoundation {
   IDFMConnection getConnection(String name);

   IDFMConnection getConnectionByAlias(String alias);

   String makeUniqueAlias(String key);

   void removeConnection(String name);

   IDFMTable createTable(IDFConnection connection, String name, String alias, String qualifiedName, String description, int index, boolean flag);

   IDFMParameterizedTable createParameterizedTable(IDFConnection connection, String name, String alias, String qualifiedName, String description, int index, boolean flag);

   /**
    * Unlike the other two create methods, commandText comes before index, so every later
    * positional argument shifts by one.
    */
   IDFMSQLCommandTable createCommandTable(IDFConnection connection, String name, String alias, String qualifiedName, String description, String commandText, int index, boolean flag);

   /**
    * addTable declares CrystalException; addTableJoin declares none.
    */
   void addTable(IDFTable table) throws CrystalException;

   /**
    * Joins run from fromTable to toTable; getTableJoin takes its tables in the same order.
    */
   IDFMTableJoin createTableJoin(IDFTable fromTable, IDFTable toTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType);

   void addTableJoin(IDFTableJoin tableJoin);

   void setConnectionAlias(String name, String alias);

   /**
    * The wildcard return type prevents callers from adding any table except null to this list.
    */
   List<? extends IDFMTable> getTables();

   Collection<IDFMTableJoin> getTableJoins();

   Collection<? extends IDFMConnection> getConnections();

   IDFMConnection findConnection(String identifier);

   IDFMSQLExpressionField createSQLExpressionField(SQLExpressionFieldDefinition expressionField, boolean flag) throws CrystalException;

   IDFConnection getActiveConnection();

   IDFMTable getTableByName(String name);

   IDFField getFieldByTableAndName(String tableName, String fieldName);

   IDFField getDataField(String name);

   /**
    * getParameters and one form of getAllParameters take a flag; the other getAllParameters takes none.
    */
   List<IDFParameter> getParameters(boolean flag);

   List<IDFParameter> getAllParameters();

   List<IDFParameter> getAllParameters(boolean flag);

   boolean connectIfNeeded(IDFTable table) throws LogonFailureException;

   /**
    * Logon, table verification and table mapping each declare LogonFailureException.
    */
   void connectTableByAlias(String name, boolean flag) throws LogonFailureException;

   void connectAllTables() throws LogonFailureException;

   IReportDefinition getReportDefinition();

   void removeTable(String name, boolean firstOption, boolean secondOption) throws CrystalException;

   List<String> applyFieldMapping(FieldMapping fieldMapping) throws CrystalException;

   boolean isTableInUse(IDFTable table);

   void setTableConnection(String name, String alias, IDFMConnection connection);

   /**
    * Property values are typed Object, so the caller must know each property's actual type and
    * cast accordingly.
    */
   Object getConnectionProperty(IDFMConnection connection, DataConnectionProperty property);

   void setConnectionProperty(IDFMConnection connection, DataConnectionProperty property, Object value);

   void refreshFields();

   IDFParameter getParameterByName(String name);

   IDFMTableJoin getTableJoin(IDFTable fromTable, IDFTable toTable);

   int indexOfTable(IDFTable table);

   /**
    * Takes the table names as a list and the replacement tables as a name-keyed map.
    */
   void applyTableMapping(boolean flag, List<String> tableNames, Map<String, IDFTable> tableMap) throws LogonFailureException;

   void setTableFields(IDFTable table, List<IDFField> fields);

   boolean isCompatibleType(ValueType firstType, ValueType secondType);

   IDFDesign getDesign();

   /**
    * The table of the given alias, or null when the design holds none.
    */
   IDFMTable findTable(String alias);

   /**
    * Makes a connection under the given name, or under a numbered variant when the name is taken.
    */
   IDFMConnection createConnection(String name);

   /**
    * Opens the connection of the given name, as the design holds it.
    */
   default IDFMConnection openConnection(String name)
   {
      return getDesign().openConnection(name);
   }

   /**
    * Gives a table a new alias; fails when no table has the old alias or another has the new one.
    */
   void renameTable(String oldTableAlias, String newTableAlias);

   /**
    * The given alias when no table has it yet, else the alias with the first free number appended.
    */
   String getUniqueAlias(String alias);

   /**
    * The parameters of the report's connections.
    */
   List<IDFParameter> getConnectionParameters();

   /**
    * The parameters of the report's parameterized tables; with doPromptingOnly only those that
    * are prompted for.
    */
   List<IDFParameter> getTableParameters(boolean doPromptingOnly);
}
