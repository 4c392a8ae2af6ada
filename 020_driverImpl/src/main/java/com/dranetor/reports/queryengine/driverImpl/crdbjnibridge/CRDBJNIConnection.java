/*
 * Wraps one native driver handle behind the reporting connection, logon-UI and execute interfaces,
 * and passes almost every call straight to static CRDBJNIBridge methods along with crdbDriver and,
 * for connection-level work, connectionID. Logon properties come in through SetLogonProperties,
 * lose the three entries in propertyFilter before they reach native code, and are replaced by
 * whatever the native open hands back when that list is non-empty. connectionID is set by Open, or
 * for some drivers by fetchLogonUI, and then used by the alias, capability, table, command and
 * query calls. The rowset calls use only crdbDriver and a rowsetID. The driver's DLL name decides
 * how the logon UI is built: open a connection first, return an empty UI, or delegate to
 * CRDBJNILogonUI.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.LogonProperty;
import com.torvevia.reports.jdbinterface.connection.TableList;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.crdbjnibridge.logonui.CRDBJNILogonUI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CRDBJNIConnection
  implements ILogonUI, IConnectionMetadataAdvanced, IExecute
{
  private static final Logger logger = Logger.getLogger(CRDBJNIConnection.class);
  /**
   * Owning driver; its crdbDriverName is what fetchLogonUI matches against the three DLL name
   * lists.
   */
  protected CRDBJNIDriver crdbJNIDriver;
  private CRDBJNILogonUI logonUI;
  /**
   * Native driver handle received from the creating driver, passed as the first argument of every
   * bridge call here.
   */
  protected long crdbDriver;
  /**
   * Shared logon state read by Open, fetchLogonUI, GetLogonProperties(ForSave) and Matches;
   * SetLogonProperties refills it in place, while Open may swap in a new list.
   */
  protected List<ParameterInfo> logonProperties = new ArrayList();
  
  /**
   * Native connection handle; a value of 0 after OpenConnection means Open does not mark the
   * connection as open.
   */
  protected long connectionID;
  
  protected List<ConnectionOptions> connectionOptions = null;
  
  /**
   * Set true only by Open on a nonzero handle; Close clears it only when CloseConnection returns
   * without throwing.
   */
  protected boolean isOpen = false;
  
  /**
   * Driver DLL names for which fetchLogonUI opens a native connection and gives its handle to the
   * logon UI before building the UI.
   */
  private String[] SAP_DLL_NAMES = {
    "crdb_bwmdx.dll", 
    "crdb_bwquery.dll", 
    "crdb_infoset.dll", 
    "crdb_ods.dll", 
    "crdb_opensql.dll", 
    "crdb_psenterprise.dll" };
  
  /**
   * Driver DLL names for which fetchLogonUI returns an empty property list.
   */
  private String[] FILE_BASE_DLL_NAMES = {
    "crdb_p2bbtrv.dll", 
    "crdb_p2bbde.dll", 
    "crdb_p2bxbse.dll", 
    "crdb_p2bact3.dll" };
  
  /**
   * Driver DLL names that also get an empty list from fetchLogonUI; matching ignores case, so the
   * mixed-case last entry still matches.
   */
  private String[] NATIVE_DIALOG_DLL_NAMES = {
    "crdb_p2sacl.dll", 
    "crdb_p2sexsrm.dll", 
    "crdb_p2sexsrp.dll", 
    "crdb_p2srepl.dll", 
    "crdb_p2strack.dll", 
    "crdb_p2strack5.dll", 
    "crdb_p2smapi.dll", 
    "crdb_p2smapilegacy.dll", 
    "crdb_p2sevta.dll", 
    "crdb_p2sevtc.dll", 
    "crdb_p2smsiis.dll", 
    "crdb_p2swblg.dll", 
    "crdb_p2ssyb10.dll", 
    "crdb_p2soutlk.dll", 
    "crdb_P2sifmx.dll" };
  
  // Logon properties that are never passed on to the native driver
  private static final String[] propertyFilter = 
  
  {"Database DLL", 
    "QE_ServerDescription", 
    "Server Type"};
  
  /**
   * When created through CRDBJNIDriver.CreateConnection, both handles handed to CRDBJNILogonUI are
   * the same driver value, since getDriver returns the crdbDriver that is passed in.
   */
  public CRDBJNIConnection(CRDBJNIDriver crdbJNIDriver_, long crdbDriver_, List<ConnectionOptions> options)
  {
    crdbJNIDriver = crdbJNIDriver_;
    crdbDriver = crdbDriver_;
    connectionOptions = options;
    logonUI = new CRDBJNILogonUI(crdbJNIDriver.getDriver(), crdbDriver);
  }
  
  /**
   * Sends the filtered logon properties to native code, which fills outLogonProperties; the handle
   * it returns becomes connectionID.
   */
  public void Open()
    throws DBException
  {
    List<ParameterInfo> outLogonProperties = new ArrayList();
    try
    {
      connectionID = CRDBJNIBridge.OpenConnection(crdbDriver, getFilteredLogonProperties(logonProperties).toArray(), outLogonProperties);
    }
    catch (DBException e)
    {
      throw e;
    }
    finally
    {
      // Runs even when the open throws, so any properties the native side wrote back still replace
      // the stored list before the exception propagates.
      if (!outLogonProperties.isEmpty()) {
        logonProperties = outLogonProperties;
      }
    }
    // A zero handle leaves isOpen unchanged rather than forcing it to false.
    if (connectionID != 0L) {
      isOpen = true;
    }
  }
  
  /**
   * Failures are logged, not thrown; if CloseConnection throws, isOpen keeps its old value.
   */
  public void Close()
  {
    try
    {
      CRDBJNIBridge.CloseConnection(crdbDriver, connectionID);
      isOpen = false;
    }
    catch (Throwable t)
    {
      logger.error(t.getLocalizedMessage(), t);
    }
  }
  
  public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
  {
    if (isSAPDllNames(crdbJNIDriver.crdbDriverName)) {
      // The open is attempted only while the UI reports equal driver and connection values, which
      // is how a UI built by the constructor starts out.
      if (logonUI.getDriver() == logonUI.getJNIConn()) {
        try
        {
          List<ParameterInfo> outLogonProperties = new ArrayList();
          // Uses the stored logonProperties, not the existingLogonProperties argument, and
          // discards the properties the native side returns, unlike Open.
          connectionID = CRDBJNIBridge.OpenConnection(crdbDriver, getFilteredLogonProperties(logonProperties).toArray(), outLogonProperties);
          // Only a successful open hands the handle to the UI, so a failed open is tried again
          // on the next call.
          logonUI.setJNIConn(connectionID);
        }
        catch (DBException e)
        {
          logger.error(e.getLocalizedMessage(), e);
        }
      }
    }
    // The name lists are disjoint, so at most one of these branches applies; a name from the first
    // list still falls through to the full UI below.
    if (isFileBaseDllNames(crdbJNIDriver.crdbDriverName)) {
      return new ArrayList();
    }
    if (isNativeDialogDllNames(crdbJNIDriver.crdbDriverName)) {
      return new ArrayList();
    }
    // Filtering the caller's properties keeps "Database DLL", "QE_ServerDescription" and "Server
    // Type" out of the UI request.
    List<UIProperty> uiProperties = logonUI.fetchLogonUI(getFilteredLogonProperties(existingLogonProperties));
    return addEssentialPageProperty(uiProperties);
  }
  
  public List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI)
  {
    return logonUI.handleUIRequest(handlerID, uiMessage, currentLogonUI);
  }
  
  /**
   * ForLogon returns four fixed string properties (Server, Database, UserID, Password) with no
   * values set; ForSave copies the stored properties; any other option gives null.
   */
  public List<ParameterInfo> GetLogonProperties(LogonOptions options)
  {
    if (options == LogonOptions.ForLogon)
    {
      List<ParameterInfo> requiredLogonProperties = new ArrayList();
      
      ParameterInfo logonPropServer = new ParameterInfo();
      logonPropServer.m_Name = "Server";
      logonPropServer.dataType = ValueType.string;
      requiredLogonProperties.add(logonPropServer);
      
      ParameterInfo logonPropDatabase = new ParameterInfo();
      logonPropDatabase.m_Name = "Database";
      logonPropDatabase.dataType = ValueType.string;
      requiredLogonProperties.add(logonPropDatabase);
      
      ParameterInfo logonPropUser = new ParameterInfo();
      logonPropUser.m_Name = "UserID";
      logonPropUser.dataType = ValueType.string;
      requiredLogonProperties.add(logonPropUser);
      
      ParameterInfo logonPropPassword = new ParameterInfo();
      logonPropPassword.m_Name = "Password";
      logonPropPassword.dataType = ValueType.string;
      requiredLogonProperties.add(logonPropPassword);
      
      return requiredLogonProperties;
    }
    if (options == LogonOptions.ForSave)
    {
      List<ParameterInfo> props = new ArrayList();
      for (ParameterInfo logonProperty : logonProperties)
      {
        String propertyName = logonProperty.m_Name;
        // Passwords and database DLL names are not saved
        if ((propertyName.equalsIgnoreCase("PASSWORD")) || 
          (hasPropertyName(propertyName, LogonProperty.DatabaseDLLPseudonyms)))
          continue;
        // Each saved entry is a new ParameterInfo built field by field, so the returned list and
        // its entries are separate objects from the stored ones.
        ParameterInfo logonPropertyForSave = new ParameterInfo();
        logonPropertyForSave.m_Name = propertyName;
        logonPropertyForSave.dataType = logonProperty.dataType;
        logonPropertyForSave.currentValue = logonProperty.currentValue;
        logonPropertyForSave.m_Attributes = logonProperty.m_Attributes;
        props.add(logonPropertyForSave);
      }
      return props;
    }
    return null;
  }
  
  /**
   * Drops properties whose name matches a propertyFilter entry, ignoring case, and keeps the order
   * of the rest; for example [Server, server type, Password] becomes [Server, Password].
   */
  private List<ParameterInfo> getFilteredLogonProperties(List<ParameterInfo> param)
  {
    ArrayList<ParameterInfo> result = new ArrayList();
    
    for (ParameterInfo para : param)
    {
      boolean isFilter = false;
      for (int i = 0; i < propertyFilter.length; i++)
      {
        if (propertyFilter[i].compareToIgnoreCase(para.m_Name) == 0)
        {
          isFilter = true;
          break;
        }
      }
      
      if (!isFilter) {
        result.add(para);
      }
    }
    return result;
  }
  
  // Adds a "PropInfo_TabProperties" child to every tab page property that lacks one
  private List<UIProperty> addEssentialPageProperty(List<UIProperty> uiProperties)
  {
    // Only the outer list is new; the UIProperty objects are the caller's, so added children also
    // show up in the list that was passed in.
    List<UIProperty> newUIProperties = new ArrayList(uiProperties);
    
    for (UIProperty props : newUIProperties) {
      boolean isPageProp = false;
      
      for (UIProperty childProp : props.getChildProperties())
      {
        if ("PropInfo_Tab".equalsIgnoreCase(childProp.getName()))
        {
          isPageProp = true;
          break;
        }
      }
      // A property counts as a tab page when one of its children is named "PropInfo_Tab", ignoring
      // case; only those pages get the extra child, and at most one.
      if (isPageProp)
      {
        boolean needPageInfoTabProperty = true;
        
        for (UIProperty childProp : props.getChildProperties())
        {
          if ("PropInfo_TabProperties".equalsIgnoreCase(childProp.getName()))
          {
            needPageInfoTabProperty = false;
            break;
          }
        }
        
        if (needPageInfoTabProperty)
        {
          UIProperty pageProperty = UIProperty.newProperty("PropInfo_TabProperties");
          props.addChildProperty(pageProperty);
        }
      }
    }
    return newUIProperties;
  }
  
  /**
   * Case-insensitive membership test; a null name or a null candidate array gives false.
   */
  private boolean hasPropertyName(String propName, String[] candidates)
  {
    if ((null == candidates) || (null == propName)) {
      return false;
    }
    
    for (int i = 0; i < candidates.length; i++)
    {
      if (propName.equalsIgnoreCase(candidates[i])) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Clears in place, so a null argument leaves the connection with no logon properties.
   */
  public void SetLogonProperties(List<ParameterInfo> logonParams)
  {
    logonProperties.clear();
    
    if (logonParams == null)
    {
      return;
    }
    
    logonProperties.addAll(logonParams);
  }
  
  /**
   * Only another CRDBJNIConnection can match; the native side compares the two property arrays
   * using this connection's driver handle.
   */
  public boolean Matches(IConnection anotherConnection, boolean matchAuthenications)
    throws DBException
  {
    if ((anotherConnection instanceof CRDBJNIConnection))
    {
      CRDBJNIConnection otherJNIConnection = (CRDBJNIConnection)anotherConnection;
      if (CRDBJNIBridge.MatchLogonInfo(crdbDriver, logonProperties.toArray(), 
        otherJNIConnection.logonProperties.toArray(), matchAuthenications)) {
        return true;
      }
    }
    return false;
  }
  
  public String GetAlias()
  {
    try
    {
      // Returns the native server name for the current connectionID; a DBException is swallowed
      // and null is returned.
      return CRDBJNIBridge.GetServerName(crdbDriver, connectionID);
    }
    catch (DBException exp) {}
    return null;
  }
  
  public void SetAlias(String alias) {}
  
  public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities()
  {
    Map<ConnectionProperty, CrystalValue> capabilitiesMap = new HashMap();
    try
    {
      CrystalValue[] capabilities = CRDBJNIBridge.GetConnectionCapabilities(crdbDriver, connectionID);
      
      // Capability indices are 1-based in ConnectionProperty
      for (int i = 0; i < capabilities.length; i++)
      {
        // Array element 0 maps to ConnectionProperty.fromInt(1), element 1 to fromInt(2), and so
        // on.
        capabilitiesMap.put(ConnectionProperty.fromInt(i + 1), capabilities[i]);
      }
    }
    catch (DBException dbe)
    {
      // When the bridge call throws, the error is logged and an empty map is returned.
      logger.error(dbe.getLocalizedMessage(), dbe);
    }
    
    return capabilitiesMap;
  }
  
  public List<Method> GetServerSQLInformation()
  {
    return null;
  }
  
  /**
   * For a Qualifier node it lists child qualifiers first and then tables; for a Table node it
   * fetches that one table by qualified name. Results are chained into a TableList, and its head
   * is returned, which is null for other node types or when nothing is found.
   */
  public TableNode GetTables(TableNode node, FetchTableOptions options)
    throws DBException
  {
    TableList nodeList = new TableList();
    String[] qualifiers = node.qualifiers;
    if (node.nodeType == TableNodeType.Qualifier)
    {
      // Changes the caller's node: an empty name becomes null.
      if ((node.name != null) && (node.name.equals(""))) {
        node.name = null;
      }
      try
      {
        TableNode rootQNode = CRDBJNIBridge.FetchTableQualifiers(crdbDriver, 
          connectionID, options, qualifiers);
        
        // The native call returns the first qualifier node; the rest are reached through each
        // node's sibling link.
        for (; rootQNode != null; rootQNode = rootQNode.sibling)
        {
          nodeList.addNode(rootQNode);
        }
      }
      catch (DBException e)
      {
        // A driver that reports "DbErr_NotImplemented" for qualifiers is treated as having none,
        // and table listing goes on; any other error propagates.
        if (!e.getMessage().equalsIgnoreCase("DbErr_NotImplemented"))
        {
          throw e;
        }
      }
      TableInfo[] tableInfo = CRDBJNIBridge.FetchTableList(crdbDriver, connectionID, qualifiers, options, false);
      // Only when neither qualifiers nor tables came back is the table list requested again, with
      // the final flag set to true.
      if ((nodeList.headNode == null) && ((tableInfo == null) || (tableInfo.length == 0))) {
        tableInfo = CRDBJNIBridge.FetchTableList(crdbDriver, connectionID, qualifiers, options, true);
      }
      if (tableInfo != null)
      {
        for (int i = 0; i < tableInfo.length; i++)
        {
          TableNode rootNode = new TableNode();
          // Each table node wraps its TableInfo in a CRDBJNITable that keeps this connection for
          // later native calls.
          rootNode.nodeObj = new CRDBJNITable(this, tableInfo[i]);
          rootNode.name = tableInfo[i].m_Name;
          rootNode.nodeType = TableNodeType.Table;
          nodeList.addNode(rootNode);
        }
      }
    }
    else if (node.nodeType == TableNodeType.Table)
    {
      TableInfo tableInfo = CRDBJNIBridge.FetchTableInfo(crdbDriver, connectionID, node.qualifiedName);
      TableNode rootNode = new TableNode();
      rootNode.nodeObj = new CRDBJNITable(this, tableInfo);
      rootNode.name = tableInfo.m_Name;
      rootNode.nodeType = TableNodeType.Table;
      nodeList.addNode(rootNode);
    }
    return nodeList.headNode;
  }
  
  public String GetValidTableAlias(String proposedAlias)
  {
    return null;
  }
  
  public DbFieldInfo[] FetchTableFields(TableInfo tableInfo, List<ParameterInfo> parameters)
    throws DBException
  {
    // Parameters are passed to native code as an array in list order.
    return CRDBJNIBridge.FetchTableFields(crdbDriver, connectionID, tableInfo, parameters.toArray());
  }
  
  public ParameterInfo[] FetchTableParameters(TableInfo tableInfo)
    throws DBException
  {
    return CRDBJNIBridge.FetchTableParameters(crdbDriver, connectionID, tableInfo);
  }
  
  public IQueryDefinition GetQueryDefinition()
  {
    return new CRDBJNIQueryDefinition(this);
  }
  
  public String BuildCommand(List<FieldInfo> requiredFields, List<TableInfo> requiredTables, JoinNode rootNode, List<ParameterInfo> parameters, RangeInfoNodeJDB rangeInfo, List<FieldInfo> groupFields, List<SortFieldInfo> sortFields, CRDBJNIQueryOptions options)
    throws DBException
  {
    // Asks the native driver to build the command text from the query parts without running it;
    // every list is converted to an array.
    return CRDBJNIBridge.BuildCommand(crdbDriver, connectionID, requiredFields.toArray(), requiredTables.toArray(), rootNode, parameters.toArray(), rangeInfo, groupFields.toArray(), sortFields.toArray(), options);
  }
  
  public long Execute(QueryType queryType, List<FieldInfo> requiredFields, List<TableInfo> requiredTables, JoinNode rootNode, List<ParameterInfo> parameters, RangeInfoNodeJDB rangeInfo, List<FieldInfo> groupFields, List<SortFieldInfo> sortFields, CRDBJNIQueryOptions options)
    throws DBException
  {
    return CRDBJNIBridge.ExecuteQuery(crdbDriver, connectionID, queryType, requiredFields.toArray(), requiredTables.toArray(), rootNode, parameters.toArray(), rangeInfo, groupFields.toArray(), sortFields.toArray(), options);
  }
  
  public long Execute(String command, CRDBJNIQueryOptions options)
    throws DBException
  {
    return CRDBJNIBridge.ExecuteCommand(crdbDriver, connectionID, command, options);
  }
  
  /**
   * The rowset calls below pass only the driver handle and rowsetID, not connectionID.
   */
  public FieldInfo[] FetchRowsetFields(long rowsetID)
    throws DBException
  {
    return CRDBJNIBridge.FetchRowsetFields(crdbDriver, rowsetID);
  }
  
  public long BindField(long rowsetID, FieldBindingInfo bindInfo)
    throws DBException
  {
    return CRDBJNIBridge.BindToField(crdbDriver, rowsetID, bindInfo);
  }
  
  public void SetFieldOrder(long rowsetID, long[] bindingHandles)
    throws DBException
  {
    CRDBJNIBridge.SetFieldOrder(crdbDriver, rowsetID, bindingHandles);
  }
  
  public CrystalValue[] ReadNext(long rowsetID)
    throws DBException
  {
    return CRDBJNIBridge.ReadNext(crdbDriver, rowsetID);
  }
  
  public void CloseRowset(long rowsetID)
    throws DBException
  {
    CRDBJNIBridge.CloseRowset(crdbDriver, rowsetID);
  }
  
  public String ConvertValueToString(CrystalValue value, ValueType type, int attributes, boolean quoteStringValues)
    throws DBException
  {
    // Formatting is done natively for this connection, so the result follows that driver's rules
    // and the quoteStringValues flag.
    return CRDBJNIBridge.ConvertValueToString(crdbDriver, connectionID, value, type, attributes, quoteStringValues);
  }
  
  public List<TableForeignKey> GetForeignKeyInfo(TableInfo primaryKeyTable, TableInfo foreignKeyTable)
    throws DBException
  {
    List<TableForeignKey> foreignKeys = null;
    TableForeignKey[] keys = CRDBJNIBridge.FetchForeginKeys(crdbDriver, connectionID, 
      primaryKeyTable, foreignKeyTable);
    // Returns null when the native call gives null or an empty array; null entries are dropped, so
    // [k1, null, k2] yields [k1, k2] and an all-null array yields an empty list.
    if ((keys != null) && (keys.length > 0))
    {
      foreignKeys = new ArrayList();
      for (int i = 0; i < keys.length; i++) {
        if (keys[i] != null) {
          foreignKeys.add(keys[i]);
        }
      }
    }
    return foreignKeys;
  }
  
  /**
   * Exact, case-insensitive match against the list; a null name matches nothing.
   */
  private boolean isSAPDllNames(String dllName)
  {
    for (int i = 0; i < SAP_DLL_NAMES.length; i++)
    {
      if (SAP_DLL_NAMES[i].equalsIgnoreCase(dllName)) {
        return true;
      }
    }
    return false;
  }
  
  private boolean isFileBaseDllNames(String dllName)
  {
    for (int i = 0; i < FILE_BASE_DLL_NAMES.length; i++)
    {
      if (FILE_BASE_DLL_NAMES[i].equalsIgnoreCase(dllName)) {
        return true;
      }
    }
    return false;
  }
  
  private boolean isNativeDialogDllNames(String dllName)
  {
    for (int i = 0; i < NATIVE_DIALOG_DLL_NAMES.length; i++)
    {
      if (NATIVE_DIALOG_DLL_NAMES[i].equalsIgnoreCase(dllName)) {
        return true;
      }
    }
    return false;
  }
}
