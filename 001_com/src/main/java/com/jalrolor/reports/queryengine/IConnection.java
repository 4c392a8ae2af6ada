/*
 * Contract for a connection to a data source: naming and credentials, property sets, the database
 * driver, opening and closing, and the tables, fields, links, expression fields and parameters it
 * exposes. ResyncChanges is a plain result holder with counts of inserted, updated and deleted
 * items, plus flag masks for the connection, its properties and its parameters.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.Parameters;

public interface IConnection extends IQEBase {
  String getName() throws QueryEngineException;

  void setName(String connectionName) throws QueryEngineException;

  void setDescription(String description);

  String getUserId() throws QueryEngineException;

  String getPassword() throws QueryEngineException;

  IProperties getProperties() throws QueryEngineException;

  /**
   * The properties the connection logs on with.
   */
  IProperties getLogonProperties();

  /**
   * The logon data kept in binary form, null when there is none.
   */
  byte[] getBinaryLogonData();

  String getServerName() throws QueryEngineException;
  String getDatabaseDriverName() throws QueryEngineException;
  String getDatabaseType() throws QueryEngineException;
  OpenState getOpenState() throws QueryEngineException;
  String getCurrentDirectory() throws QueryEngineException;

  void setUserId(String userId) throws QueryEngineException;

  void setServerName(String serverName);

  void changeDatabaseDriver(String driverName) throws QueryEngineException;

  void setTimeout(int timeoutSeconds) throws QueryEngineException;

  void connect() throws QueryEngineException;

  void disconnect() throws QueryEngineException;

  ITables getTables() throws QueryEngineException;

  ICollectionBase getFields() throws QueryEngineException;

  IExpressionField createExpressionField(String name, String sourceText,
                                         FieldInfo fieldInfo) throws
      QueryEngineException;

  ICollectionBase getLinks(Object objTable1Name,
                                  Object objTable2Name) throws
      QueryEngineException;


  IProperties loadProperties(int loadType, String name, IProperties properties) throws QueryEngineException;

  ITable createTable(String name,
                     String desc,
                     String qualifier,
                     String owner,
                     TableType type,
                     boolean modifyExisting) throws QueryEngineException;

  String getSource() throws QueryEngineException;

  void setSource(String source) throws QueryEngineException;

  IProperties getSettings();

  boolean isCompatible(IConnection connection, int compatibilityCheckLevel) throws
      QueryEngineException;

  Parameters getParameters() throws QueryEngineException;

  void applyParameterValues(ParameterValues params) throws QueryEngineException;

  /**
   * The flag values are distinct powers of two, so several combine into one mask; for example,
   * insertFlag | refreshFlag gives 9, and noChanges is the empty mask.
   */
  public static class ResyncChanges {
    public static final int noChanges = 0;
    public static final int insertFlag = 1;
    public static final int updateFlag = 2;
    public static final int deleteFlag = 4;
    public static final int refreshFlag = 8;
    public static final int reloadFlag = 16;
    /**
     * Counts of items inserted, updated and deleted.
     */
    public int insertCount;
    public int updateCount;
    public int deleteCount;
    /** Bits of what changed in the connection, its properties and its parameters. */
    public int connectionFlags;
    /**
     * Masks built from the same flag bits, for the properties and for the parameters.
     */
    public int propertyFlags;
    public int parameterFlags;

    /**
     * Only the counts are set here; the three flag masks start at Java's default of 0, which
     * equals noChanges.
     */
    public ResyncChanges() {
      this.insertCount = 0;
      this.updateCount = 0;
      this.deleteCount = 0;
    }
  }
}
